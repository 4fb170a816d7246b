package codec.gzip;

import java.nio.ByteBuffer;
import java.util.zip.Inflater;

import com.koushikdutta.async.Util;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.FilteredDataEmitter;

public class InflaterFilter extends FilteredDataEmitter 
{
    private Inflater inflater;
    public InflaterFilter() 
    {
        this(new Inflater());
    }

    public InflaterFilter(Inflater inflater) 
    {
        this.inflater = inflater;
    }
    
    ByteBufferList output = new ByteBufferList();
    
    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb)
    {
        try 
        {
        	// The output buffer starts at twice the input size and doubles each time it fills.
        	ByteBuffer ret = ByteBufferList.obtain(bb.remaining() * 2);
            while (bb.size() > 0) 
            {
                ByteBuffer b = bb.remove();
                // Empty buffers are recycled without calling setInput.
                if (!b.hasRemaining())
                {
                	ByteBufferList.reclaim(b);
                	continue;
                }
                
                int read = b.remaining();
                inflater.setInput(b.array(), b.arrayOffset() + b.position(), b.remaining());
                // Inflates until the inflater wants more input or the stream ends. A full buffer
                // is queued and replaced by one twice its size.
                do 
                {
                    int r = inflater.inflate(ret.array(), ret.arrayOffset() + ret.position(), ret.remaining());
                    ret.position(ret.position() + r);
                    if (!ret.hasRemaining()) 
                    {
                    	ret.flip();
                        output.add(ret);
                        ret = ByteBufferList.obtain(ret.capacity() * 2);
                    }
                } 
                while (!inflater.needsInput() && !inflater.finished());
                // The input buffer is recycled once the loop stops for it.
                ByteBufferList.reclaim(b);
            }
            ret.flip();
            // get whatever was left in the return buffer
            output.add(ret);
            Util.emitAllData(this, output);
        } 
        catch (Exception e) 
        {
            report(e);
        }
    }

    @Override
    protected void report(Exception e) 
    {
    	// Native inflater resources are freed on every completion, whether or not an error
    	// occurred.
    	inflater.end();

        // wrap the error when the inflater still holds unread input
        if (e != null && inflater.getRemaining() > 0)
            e = new DataException("data still remaining in inflater", e);
        super.report(e);
    }
}
