/*
 * Replaces hkTradeList with a new list and appends each '|'-separated token parsed as a base-10
 * Long. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;

public final class LongListParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		// The reset comes before the blank check, so a blank payload clears the list.
		store.hkTradeList = new ArrayList<>();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] parts = payload.split("\\|");
		for (String part : parts) {
			// An invalid token throws NumberFormatException partway through, leaving earlier
			// values in the list.
			Long value = Long.parseLong(part, 10);
			store.hkTradeList.add(value);
		}
		return null;
	}
}
