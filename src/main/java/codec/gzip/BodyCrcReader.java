package codec.gzip;

import java.nio.ByteBuffer;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

class BodyCrcReader implements DataCallback 
{
	final HeaderParser parser;
	BodyCrcReader(HeaderParser parser) 
	{
		this.parser = parser;
	}
	
	@Override
	public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) 
	{
		// Only hashed when a header CRC is present.
		if (parser.hasCrc) 
			while (bb.size() > 0) 
			{
				ByteBuffer bfinal = bb.remove();
				parser.decoder.crc.update(bfinal.array(), bfinal.arrayOffset() + bfinal.position(), bfinal.remaining());
				ByteBufferList.reclaim(bfinal);
			}
		// The field bytes are discarded in both branches.
		bb.recycle();

		parser.finishHeader();		
	}
}
