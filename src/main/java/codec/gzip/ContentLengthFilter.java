package codec.gzip;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.FilteredDataEmitter;

public class ContentLengthFilter extends FilteredDataEmitter
{
	long contentLength;
	long bytesRead;
	ByteBufferList pending = new ByteBufferList();
	
	public ContentLengthFilter(long contentLength) 
	{
		this.contentLength = contentLength;
	}

	@Override
	public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) 
	{
		int remaining = bb.remaining();
		// Takes no more than the length still allows, so bytes beyond it stay in bb. Example:
		// length 100, read 90, 30 available gives 10.
		int toRead = (int)Math.min(contentLength - bytesRead, remaining);
		bb.get(pending, toRead);
		int before = pending.remaining();
		super.onDataAvailable(emitter, pending);
		int after = before - pending.remaining();
		bytesRead += after;
		// re add anything that wasn't consumed.
		pending.get(bb);
		if (bytesRead == contentLength)
			report(null);
	}
	
	@Override
	protected void report(Exception e) {
		// Ending before the full length is read becomes an EndOfDataException.
		if (e == null && bytesRead != contentLength)
			e = new EndOfDataException("End of data reached before content length was read: " + bytesRead + "/" + contentLength + " Paused: " + isPaused());
		super.report(e);
	}
}
