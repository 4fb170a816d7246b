package codec.gzip;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Locale;

import x5.a0_2;
import x5.s_2;
import app.callback2.c_2;

/**
 * Initial 10 bytes: ID1(0x1f) ID2(0x8b) CM(flate) FLG(flags) MTIME(4-bytes int, 0) XFL HOS
 * see what optional fields are in flags
 * flag 0x4: read XLEN, then advance that
 * flag 0x08: read a null terminated string
 * flag 0x10: read a null terminated string
 * flag 0x02: read a CRC16
 */
class HeaderParser implements a0_2.j_2 
{
	final GzipDecoder decoder;
	final s_2 emitter;
	final a0_2 bufferParser;

	HeaderParser(GzipDecoder decoder, s_2 emitter, a0_2 bufferParser) 
	{
		this.decoder = decoder;
		this.emitter = emitter;
		this.bufferParser = bufferParser;
	}

	@Override
	public void a(Object result) 
	{
		parseHeader((byte[])result);
	}

	int flags;
	boolean hasCrc;
	boolean commentPending;
	
	/**
	 * Skips a comment still pending after the file name, or reads the 2-byte header CRC,
	 * or marks the header done and resumes the decoder.
	 */
	final void finishHeader()
	{
		if (commentPending)
		{
			commentPending = false;
			// consume the null terminated comment that follows the file name
			new a0_2(emitter).c((byte)0, new BodyCrcReader(this));
			return;
		}
		// check for header crc
		if (hasCrc) 
		{
			// the crc is the lower 16 bit of the header up to the crc
			bufferParser.b(2, new TrailerCrcCheck(this));
		}
		else 
		{
			decoder.headerPending = false;
			decoder.w(emitter);
		}
	}
	
	/**
	 * A null-terminated name or comment is hashed and dropped by BodyCrcReader, which then
	 * finishes the header.
	 */
	final void skipOptionalFields()
	{
		final a0_2 parser = new a0_2(emitter);
		final BodyCrcReader bodyReader = new BodyCrcReader(this);

		// is there a file name field?
		if ((flags & 0x08) != 0) 
		{
			// consume the null terminated file name
			commentPending = (flags & 0x10) != 0;
			parser.c((byte)0, bodyReader);

		}
		// is there a comment field?
		else if ((flags & 0x10) != 0) 
		{
			// consume the null terminated comment
			parser.c((byte)0, bodyReader);
		}
		else
		{
			finishHeader();
		}
	}
	
	public void parseHeader(byte[] buffer) 
	{
		// first 2 bytes are gzip magic.
		// 0x8b1f little endian
		short magic = GzipDecoder.readShort(buffer, 0, ByteOrder.LITTLE_ENDIAN);
		// The value is compared as a short because readShort sign-extends. The int 0x8b1f would
		// never match.
		if (magic != (short) 0x8b1f) 
		{
			decoder.v(new IOException(String.format(Locale.ENGLISH, "unknown format (magic number %x)", magic)));
			emitter.f(new c_2.a_2());
			return;
		}

		// byte at index 3 holds the flags
		flags = buffer[3];
		// FLG bit 0x02 means a 16-bit header CRC follows the optional fields.
		hasCrc = (flags & 0x02) != 0;
		if (hasCrc) 
		{
			// The fixed 10 bytes start the CRC that TrailerCrcCheck verifies.
			decoder.crc.update(buffer, 0, buffer.length);
		}

		// flag 0x04 marks an extra field
		if ((flags & 0x04) != 0) 
		{
			// XLEN is two little-endian bytes giving the size of the extra field.
			bufferParser.b(2, new ExtraLengthReader(this));
		}
		else
		{
			skipOptionalFields();
		}
	}
}
