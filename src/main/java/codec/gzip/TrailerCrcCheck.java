/*
 * Checks the header's 2-byte little-endian CRC16 against the low 16 bits of crc. On a mismatch it
 * passes an IOException to v and stops; otherwise it resets crc, clears headerPending and calls
 * decoder.w.
 */
package codec.gzip;

import java.io.IOException;
import java.nio.ByteOrder;

import x5.a0_2;

class TrailerCrcCheck implements a0_2.j_2 
{
	final HeaderParser parser;
	TrailerCrcCheck(HeaderParser parser) 
	{
		this.parser = parser;
	}
	
	@Override
	public void a(Object result) 
	{
		checkTrailerCrc((byte[])result);
	}
	
	public void checkTrailerCrc(byte[] buffer) 
	{
		short crcFromFile = GzipDecoder.readShort(buffer, 0, ByteOrder.LITTLE_ENDIAN);
		// The short cast keeps the low 16 bits, e.g. 0x1A2B3C4D gives 0x3C4D.
		short crcFromHeader = (short)(int)parser.decoder.crc.getValue();
		if (crcFromHeader != crcFromFile) 
		{
			parser.decoder.v(new IOException("CRC mismatch"));
			return;
		}

		parser.decoder.crc.reset();
		parser.decoder.headerPending = false;
		parser.decoder.w(parser.emitter);
	}
}
