package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

/**
 * Topic "RFR": the payload is a '|'-separated list of "code,rate" rows, kept in the store's
 * yieldMap by code.
 */
public final class RfrFeedHandler extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();
		if (payload.trim().isEmpty()) {
			return null;
		}
		for (String row : payload.split("\\|")) {
			int comma = row.indexOf(',');
			if (comma > 0) {
				store.yieldMap.put(row.substring(0, comma), row.substring(comma + 1));
			}
		}
		return null;
	}
}
