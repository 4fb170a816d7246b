/*
 * Parses '$'-separated groups of symbol:assets, with assets split on '|'. Each symbol's asset list
 * is stored in groupMap, and each asset is mapped back to its symbol in rateMap. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.Arrays;
import java.util.List;

public final class GroupReverseParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] groups = payload.split("\\$");
		for (String group : groups) {
			List<String> segments = Arrays.asList(group.split(":"));
			String symbol = segments.get(0);
			String[] assets = segments.get(1).split("\\|");
			List<String> assetList = Arrays.asList(assets);
			// Writes the same groupMap field as GroupMappingParser, so with a shared store the
			// later call wins for a repeated symbol.
			store.groupMap.put(symbol, assetList);
			for (String asset : assetList) {
				// An asset listed under several symbols maps to the last one.
				store.rateMap.put(asset, symbol);
			}
		}

		return null;
	}
}
