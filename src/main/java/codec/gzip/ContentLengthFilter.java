/*
 * Counts the bytes of contentLength that the parent filter consumes. bb.g gets a count capped at
 * what is still owed, bytesRead grows by the drop in pending.A() across super.l, and reaching
 * contentLength calls v(null). v reports an early end as EndOfDataException.
 */
package codec.gzip;

import x5.q_2;
import x5.s_2;
import x5.w_2;

public class ContentLengthFilter extends w_2
{
	long contentLength;
	long bytesRead;
	q_2 pending = new q_2();
	
	public ContentLengthFilter(long contentLength) 
	{
		this.contentLength = contentLength;
	}

	@Override
	public void l(s_2 emitter, q_2 bb) 
	{
		int remaining = bb.A();
		// Example: contentLength 100, bytesRead 90 and bb.A() of 30 give toRead 10.
		int toRead = (int)Math.min(contentLength - bytesRead, remaining);
		bb.g(pending, toRead);
		int before = pending.A();
		super.l(emitter, pending);
		int after = before - pending.A();
		bytesRead += after;
		// re add anything that wasn't consumed.
		pending.f(bb);
		if (bytesRead == contentLength)
			v(null);
	}
	
	@Override
	protected void v(Exception e) {
		if (e == null && bytesRead != contentLength)
			e = new EndOfDataException("End of data reached before content length was read: " + bytesRead + "/" + contentLength + " Paused: " + p());
		super.v(e);
	}
}
