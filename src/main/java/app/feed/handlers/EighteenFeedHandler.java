package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;

/**
 * Topic "18": the payload is a '|'-separated list of values, kept in the store's supplyList.
 */
public final class EighteenFeedHandler extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();
		store.supplyList = new ArrayList<>();
		if (payload.trim().isEmpty()) {
			return null;
		}
		for (String part : payload.split("\\|")) {
			store.supplyList.add(part);
		}
		return null;
	}
}
