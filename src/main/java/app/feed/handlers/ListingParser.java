/*
 * Splits the payload on '#'. For each section with at least four '|' fields, maps the first field
 * to the third in sessionMap and the third back to the first in tradeMap, and appends the first to
 * pendingList. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListingParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();

		MarketDataStore store = this.getConfig().getScheduler();
		// Only pendingList is reset; the two maps keep entries from earlier calls.
		store.pendingList = new ArrayList<>();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] sections = payload.split("#");
		for (String section : sections) {
			String[] tokens = section.split("\\|");
			List<String> fields = Arrays.asList(tokens);

			// Sections with fewer than four fields are skipped without error.
			if (fields.size() >= 4) {
				String symbol = fields.get(0);
				String session = fields.get(2);
				store.sessionMap.put(symbol, session);
				store.tradeMap.put(session, symbol);
				store.pendingList.add(symbol);
			}
		}

		return null;
	}
}
