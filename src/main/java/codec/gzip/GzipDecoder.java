package codec.gzip;

import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import com.koushikdutta.async.PushParser;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

public class GzipDecoder extends InflaterFilter 
{
    public GzipDecoder() 
    {
    	// disable zlib headers in favor of gzip headers
        super(new Inflater(true));
    }

    boolean headerPending = true;

    /**
     * The low byte is masked so its sign extension can't overwrite the high byte. Example:
     * little-endian bytes 1f 8b give 0x8b1f.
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
    public void onDataAvailable(final DataEmitter emitter, final ByteBufferList bb) 
    {
        // While the header is pending, the fixed 10-byte gzip header is read before any inflating.
        if (headerPending) 
        {
            final PushParser parser = new PushParser(emitter);
            parser.readByteArray(10, new HeaderParser(this, emitter, parser));
        } 
        else 
        {
            super.onDataAvailable(emitter, bb);
        }
    }
}
