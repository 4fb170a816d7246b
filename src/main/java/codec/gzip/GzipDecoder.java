/*
 * While headerPending is true, l starts a HeaderParser on a new a0_2 for the 10-byte gzip header
 * instead of inflating. Once the header callbacks clear that flag, data goes to InflaterFilter.
 * crc is shared by those callbacks.
 */
package codec.gzip;

import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import x5.a0_2;
import x5.q_2;
import x5.s_2;

public class GzipDecoder extends InflaterFilter 
{
    public GzipDecoder() 
    {
    	// disable zlib headers in favor of gzip headers
        super(new Inflater(true));
    }

    boolean headerPending = true;

    /**
     * Example: bytes 34 12 read little-endian give 0x1234. Masking the low byte keeps its sign
     * from spreading into the high byte.
     */
    static short readShort(byte[] b, int start, ByteOrder order) 
    {
    	if(order == ByteOrder.BIG_ENDIAN)
    	{
    		return (short)(((b[start] << 8) | (b[start + 1] & 0xFF)));
    	}
    	else
    	{
    		return (short)(((b[start + 1] << 8) | (b[start] & 0xFF)));
    	}
    }

    protected CRC32 crc = new CRC32();

    @Override
    public void l(final s_2 emitter, final q_2 bb) 
    {
        if (headerPending) 
        {
            final a0_2 parser = new a0_2(emitter);
            parser.b(10, new HeaderParser(this, emitter, parser));
        } 
        else 
        {
            super.l(emitter, bb);
        }
    }
}
