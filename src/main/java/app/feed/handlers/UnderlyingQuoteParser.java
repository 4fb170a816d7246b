/*
 * Parses '$'-separated segments of key:items into per-key code lists in priceMap. It then builds
 * symbol names from priceMap for both "FuturesQuote" and "DualFuturesQuote". The part of each item
 * after its first '.' is either "code,name" or a bare code. For "code,name", the code is added and
 * the name is stored under the key in askMap and dealMap. Unlike the other parsers, it reads the
 * payload only when it is a String and does nothing for blank input. Returns null.
 */
package app.feed.handlers;

import app.market.MarketUtils;
import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.List;

public final class UnderlyingQuoteParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		MarketDataStore store = this.getConfig().getScheduler();

		if (params.getPayload() instanceof String) {
			String payload = ((String) params.getPayload()).trim();

			if (!payload.isEmpty()) {
				String[] segments = payload.split("\\$");

				for (String segment : segments) {
					String[] parts = segment.split(":");
					String key = parts[0];
					// A segment without ':' throws ArrayIndexOutOfBoundsException at parts[1].
					String[] items = parts[1].split("\\|");
					List<String> bucket = new ArrayList<>();

					for (String item : items) {
						String value = item.split("\\.")[1];
						if (value.split(",").length == 2) {
							String code = value.split(",")[0];
							String name = value.split(",")[1];
							// Several named items in one segment leave the last name. Example:
							// "K:x.A1,Alpha|x.B2" gives priceMap K→[A1, B2] and dealMap K→Alpha.
							store.askMap.put(key, name);
							store.dealMap.put(key, name);
							bucket.add(code);
						} else {
							bucket.add(value);
						}
					}

					if (!bucket.isEmpty()) {
						store.priceMap.put(key, bucket);
					}
				}

				// Both builds run after every segment is merged, so each sees the full priceMap.
				MarketUtils.buildSymbolNames(store, store.priceMap, "FuturesQuote", false, this.getConfig());
				MarketUtils.buildSymbolNames(store, store.priceMap, "DualFuturesQuote", false, this.getConfig());
			}
		}

		return null;
	}
}
