/*
 * Shares one ProcessorConfig across four holders through onResult and sends requests through the
 * socket reached from that config. Both send methods take a request id from the listener's
 * counter, then append a leading part, the codes joined with '|' and the fields joined with '|'.
 * sendRequest always leads with "3", and sendRequestWithParam leads with the decimal text of
 * param. Both read the config that onResult stored in counter.
 */
package app.network;

import java.util.List;

import app.callback.ResultCallback;
import app.market.LineBuffer;
import app.model2.ProcessorConfig;
import holder.CacheHolder;
import holder.QuoteHolder;
import holder.SessionHolder;
import holder.StatusHolder;
import app.quote3.StringUtil2;

public final class MarketDataStore extends ResultCallback 
{
	public final CacheHolder symbolCache;
	public final SessionHolder counter;
	public final QuoteHolder resultCache;
	public final StatusHolder flagCache;

	public MarketDataStore() 
	{
		this.symbolCache = new CacheHolder();
		this.counter = new SessionHolder();
		this.resultCache = new QuoteHolder();
		this.flagCache = new StatusHolder();
	}

	@Override
	public final void onResult(ProcessorConfig config)
	{
		this.symbolCache.config = config;
		this.counter.config = config;
		this.resultCache.config = config;
		this.flagCache.config = config;
	}

	public final void sendRequest(int mode, List codes, List fields) 
	{
		// Post-increment: with requestCounter at 7, the request uses id 7 and leaves the counter
		// at 8.
		int reqId = this.counter.config.getListener().requestCounter++;

		LineBuffer req = new LineBuffer(mode, reqId);
		// add value 3
		req.appendPart("3");
		// Add code part
		req.appendPart(StringUtil2.join(codes, "|"));			
		// field list
		req.appendPart(StringUtil2.join(fields,"|"));
		
		assert (codes != null && codes.size() > 0);
		assert (fields != null && fields.size() > 0);
        this.counter.config.getEventBus().socket.sendCommand(req.toString());
		String tt = req.toString();
	}

	public final void sendRequestWithParam(int mode, List codes, List fields, int param) {
		int reqId 		= this.counter.config.getListener().requestCounter++;

		LineBuffer req = new LineBuffer(mode, reqId);
		String temp = String.valueOf(param);
		req.appendPart(temp);
		req.appendPart(StringUtil2.join(codes, "|"));
		req.appendPart(StringUtil2.join(fields, "|"));

		assert (codes != null && codes.size() > 0);
		assert (fields.size() > 0);
		this.counter.config.getEventBus().socket.sendCommand(req.toString());
		String tt = req.toString();
	}
}
