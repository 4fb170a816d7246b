package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;

/**
 * Topic "19": the payload is a '|'-separated list of ETF codes, kept in the store's etfList.
 */
public final class EtfFeedHandler extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();
		store.etfList.clear();
		if (payload.trim().isEmpty()) {
			return null;
		}
		for (String part : payload.split("\\|")) {
			store.etfList.add(part);
		}
		return null;
	}
}
