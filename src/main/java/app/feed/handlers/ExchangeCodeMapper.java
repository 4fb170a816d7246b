/*
 * Rebuilds codeMap and exchangeFlagMap from '|'-separated records of three comma-separated
 * columns: key, value and exchange name. codeMap links each key to its value. exchangeFlagMap
 * gives each value an integer flag chosen by its exchange. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ExchangeCodeMapper extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();

		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] records = payload.split("\\|");
		// The maps are replaced only after the blank check, so a blank payload leaves the previous
		// maps in place.
		store.codeMap = new HashMap<>();
		store.exchangeFlagMap = new HashMap<>();

		for (String record : records) {
			List<String> fields = Arrays.asList(record.split(","));
			String key = fields.get(0);
			String value = fields.get(1);
			// A record with fewer than three columns throws IndexOutOfBoundsException here.
			String exchange = fields.get(2);

			// A repeated key keeps its first value.
			if (!store.codeMap.containsKey(key)) {
				store.codeMap.put(key, value);
			}

			// SSE values are flagged 1 and SZSE values 0; a repeated value keeps its first flag.
			// Other exchanges are ignored.
			if (exchange.equals("SSE")) {
				if (!store.exchangeFlagMap.containsKey(value)) {
					store.exchangeFlagMap.put(value, 1);
				}
			} else if (exchange.equals("SZSE")) {
				if (!store.exchangeFlagMap.containsKey(value)) {
					store.exchangeFlagMap.put(value, 0);
				}
			}
		}

		return null;
	}
}
