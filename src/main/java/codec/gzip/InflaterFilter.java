/*
 * Inflates each incoming buffer with a java.util.zip.Inflater, then calls e0_2.a with this filter
 * and output. A full output buffer is flipped, passed to output.a and replaced by one of double
 * capacity. Any exception inside l goes to v, which ends the inflater and wraps the error in
 * DataException when input is still unread.
 */
package codec.gzip;

import java.nio.ByteBuffer;
import java.util.zip.Inflater;

import x5.e0_2;
import x5.q_2;
import x5.s_2;
import x5.w_2;

public class InflaterFilter extends w_2 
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
    
    q_2 output = new q_2();
    
    @Override
    public void l(s_2 emitter, q_2 bb)
    {
        try 
        {
        	// Starting capacity is twice bb.A(), e.g. 100 gives 200, then 400 and 800 as buffers
        	// fill.
        	ByteBuffer ret = q_2.t(bb.A() * 2);
            while (bb.C() > 0) 
            {
                ByteBuffer b = bb.B();
                if (!b.hasRemaining())
                {
                	q_2.y(b);
                	continue;
                }
                
                int read = b.remaining();
                inflater.setInput(b.array(), b.arrayOffset() + b.position(), b.remaining());
                do 
                {
                    int r = inflater.inflate(ret.array(), ret.arrayOffset() + ret.position(), ret.remaining());
                    ret.position(ret.position() + r);
                    if (!ret.hasRemaining()) 
                    {
                    	ret.flip();
                        output.a(ret);
                        ret = q_2.t(ret.capacity() * 2);
                    }
                } 
                while (!inflater.needsInput() && !inflater.finished());
                q_2.y(b);
            }
            ret.flip();
            // get whatever was left in the return buffer
            output.a(ret);
            e0_2.a(this, output);
        } 
        catch (Exception e) 
        {
            v(e);
        }
    }

    @Override
    protected void v(Exception e) 
    {
    	// After end() the Inflater cannot be used again, so this filter cannot inflate after any v
    	// call.
    	inflater.end();

        // wrap the error when the inflater still holds unread input
        if (e != null && inflater.getRemaining() > 0)
            e = new DataException("data still remaining in inflater", e);
        super.v(e);
    }
}
