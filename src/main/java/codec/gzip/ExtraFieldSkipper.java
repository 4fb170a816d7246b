/*
 * Takes the gzip extra-field bytes, adds all of them to the header CRC when that flag is set, then
 * calls skipOptionalFields for the name and comment fields.
 */
package codec.gzip;

import x5.a0_2;

class ExtraFieldSkipper implements a0_2.j_2 
{
	final ExtraLengthReader reader;
	ExtraFieldSkipper(ExtraLengthReader reader) 
	{
		this.reader = reader;
	}
	
	@Override
	public void a(Object result) 
	{
		skipExtra((byte[])result);
	}
	
	public void skipExtra(byte[] buffer) 
	{
		if (reader.parser.hasCrc) 
		{
			reader.parser.decoder.crc.update(buffer, 0, buffer.length);
		}

		reader.parser.skipOptionalFields();
	}
}
