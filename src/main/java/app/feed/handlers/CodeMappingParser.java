/*
 * Splits the payload on '#'. For each segment with at least three '|' fields, maps the first field
 * to the second in offerMap and the second back to the first in auctionMap. Shorter segments are
 * skipped. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.Arrays;
import java.util.List;

public final class CodeMappingParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] segments = payload.split("#");
		for (String segment : segments) {
			String[] tokens = segment.split("\\|");
			List<String> fields = Arrays.asList(tokens);
			if (fields.size() >= 3) {
				String key = fields.get(0);
				String offer = fields.get(1);
				store.offerMap.put(key, offer);
				// A second field shared by several segments maps back to the last first field
				// seen.
				store.auctionMap.put(offer, key);
			}
		}

		return null;
	}
}
