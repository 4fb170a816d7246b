/*
 * Callback HeaderParser uses for a zero-terminated field: when the header CRC flag is set, each
 * buffer's remaining bytes update the decoder's CRC32, and finishHeader then takes the next step.
 */
package codec.gzip;

import java.nio.ByteBuffer;

import x5.q_2;
import x5.s_2;
import app.callback2.c_2;

class BodyCrcReader implements c_2 
{
	final HeaderParser parser;
	BodyCrcReader(HeaderParser parser) 
	{
		this.parser = parser;
	}
	
	@Override
	public void l(s_2 emitter, q_2 bb) 
	{
		if (parser.hasCrc) 
			while (bb.C() > 0) 
			{
				ByteBuffer bfinal = bb.B();
				parser.decoder.crc.update(bfinal.array(), bfinal.arrayOffset() + bfinal.position(), bfinal.remaining());
				q_2.y(bfinal);
			}
		bb.z();

		parser.finishHeader();		
	}
}
