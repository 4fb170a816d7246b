package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;

/**
 * Topic "17": the payload is a '|'-separated list of trading days (yyyyMMdd numbers), kept in the store's orderList.
 */
public final class SeventeenFeedHandler extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();
		store.orderList = new ArrayList<>();
		if (payload.trim().isEmpty()) {
			return null;
		}
		for (String part : payload.split("\\|")) {
			store.orderList.add(Long.parseLong(part.trim(), 10));
		}
		return null;
	}
}
