package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;

/**
 * Topic "90US": the payload is a '|'-separated list of US codes, kept in the store's fxList.
 */
public final class NinetyUsFeedHandler extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();
		store.fxList.clear();
		if (payload.trim().isEmpty()) {
			return null;
		}
		for (String part : payload.split("\\|")) {
			store.fxList.add(part);
		}
		return null;
	}
}
