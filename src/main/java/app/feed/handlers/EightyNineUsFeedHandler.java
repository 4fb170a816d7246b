package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;

/**
 * Topic "89US": the payload is a '|'-separated list of US fund codes, kept in the store's fundList.
 */
public final class EightyNineUsFeedHandler extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();
		store.fundList.clear();
		if (payload.trim().isEmpty()) {
			return null;
		}
		for (String part : payload.split("\\|")) {
			store.fundList.add(part);
		}
		return null;
	}
}
