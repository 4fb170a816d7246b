package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;

/**
 * Topic "62": the payload is a '|'-separated list of futures codes, kept in the store's futuresList.
 */
public final class SixtyTwoFeedHandler extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();
		store.futuresList.clear();
		if (payload.trim().isEmpty()) {
			return null;
		}
		for (String part : payload.split("\\|")) {
			store.futuresList.add(part);
		}
		return null;
	}
}
