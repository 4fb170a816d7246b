package codec.gzip;

import com.koushikdutta.async.PushParser;

class ExtraFieldSkipper implements PushParser.ParseCallback 
{
	final ExtraLengthReader reader;
	ExtraFieldSkipper(ExtraLengthReader reader) 
	{
		this.reader = reader;
	}
	
	@Override
	public void parsed(Object result) 
	{
		skipExtra((byte[])result);
	}
	
	public void skipExtra(byte[] buffer) 
	{
		if (reader.parser.hasCrc) 
		{
			// Extra-field bytes count toward the header CRC before the name or comment is read.
			reader.parser.decoder.crc.update(buffer, 0, buffer.length);
		}

		reader.parser.skipOptionalFields();
	}
}
