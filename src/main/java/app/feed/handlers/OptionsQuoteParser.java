/*
 * Parses '$'-separated groups of key:entries, with entries separated by '|', into per-key code
 * lists in levelMap. It then passes levelMap to MarketUtils.buildSymbolNames under "OptionsQuote".
 * The part of each entry after its first '.' is either "code,name" or a bare code. For
 * "code,name", the code is added and the name is recorded under the key in askMap and bidMap.
 * Returns null.
 */
package app.feed.handlers;

import app.market.MarketUtils;
import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.List;

public final class OptionsQuoteParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();

		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] groups = payload.split("\\$");
		for (String group : groups) {
			String key = group.split(":")[0];
			String[] entries = group.split(":")[1].split("\\|");
			List<String> bucket = new ArrayList<>();

			for (String entry : entries) {
				// An entry without '.' throws ArrayIndexOutOfBoundsException; text after a second
				// '.' is dropped.
				String value = entry.split("\\.")[1];
				if (value.split(",").length == 2) {
					String code = value.split(",")[0];
					String name = value.split(",")[1];
					// Several named entries in one group leave the last name. Example:
					// "K:x.A1,Alpha|x.B2" gives levelMap K→[A1, B2] and askMap K→Alpha.
					store.askMap.put(key, name);
					store.bidMap.put(key, name);
					bucket.add(code);
				} else {
					bucket.add(value);
				}
			}

			store.levelMap.put(key, bucket);
		}

		MarketUtils.buildSymbolNames(store, store.levelMap, "OptionsQuote", true, this.getConfig());

		return null;
	}
}
