/*
 * Replaces orderList with a new list and appends each '|'-separated token parsed as a base-10
 * Long. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IdListParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		// The reset comes before the blank check, so a blank payload leaves an empty list.
		store.orderList = new ArrayList<>();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		List<String> tokens = Arrays.asList(payload.split("\\|"));
		for (int i = 0; i < tokens.size(); i++) {
			// A non-numeric token throws NumberFormatException after earlier tokens were added.
			Long value = Long.parseLong(tokens.get(i), 10);
			store.orderList.add(value);
		}

		return null;
	}
}
