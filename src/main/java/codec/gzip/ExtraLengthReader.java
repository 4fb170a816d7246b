/*
 * Reads the gzip extra-field length XLEN from two little-endian bytes, adding them to the header
 * CRC when flagged, then calls bufferParser.b with that length and an ExtraFieldSkipper.
 */
package codec.gzip;

import java.nio.ByteOrder;

import x5.a0_2;

class ExtraLengthReader implements a0_2.j_2 
{
	final HeaderParser parser;
	ExtraLengthReader(HeaderParser parser) 
	{
		this.parser = parser;
	}
	
	@Override
	public void a(Object result) 
	{
		readExtraLength((byte[])result);
	}
	
	public void readExtraLength(byte[] buffer) 
	{
		if (parser.hasCrc) 
		{
			parser.decoder.crc.update(buffer, 0, 2);
		}
		// & 0xFFFF makes the length unsigned: bytes FF FF give 65535, not -1.
		int len = GzipDecoder.readShort(buffer, 0, ByteOrder.LITTLE_ENDIAN) & 0xFFFF;
		// skip the extra buffer
		parser.bufferParser.b(len, new ExtraFieldSkipper(this));
	}
}
