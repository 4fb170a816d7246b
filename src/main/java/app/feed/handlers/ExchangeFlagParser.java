/*
 * Rebuilds hkexSzCodes and szseCodes from '|'-separated records of code, exchange and status. Each
 * code goes into the list for "HKEXSZ" or "SZSE", and every code gets a boolean in szFlags,
 * including codes from other exchanges. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ExchangeFlagParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();

		MarketDataStore store = this.getConfig().getScheduler();
		// The lists are reset before the blank check; szFlags is not cleared, so codes from
		// earlier calls keep their flags.
		store.hkexSzCodes = new ArrayList<>();
		store.szseCodes = new ArrayList<>();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] entries = payload.split("\\|");
		for (String entry : entries) {
			List<String> fields = Arrays.asList(entry.split(","));
			String code = fields.get(0);
			String exchange = fields.get(1);
			String status = fields.get(2);

			if (exchange.equals("HKEXSZ")) {
				store.hkexSzCodes.add(code);
			} else if (exchange.equals("SZSE")) {
				store.szseCodes.add(code);
			}

			// Only status "E" yields false; "C" and any other status leave true. Example:
			// "X,SZSE,E" adds X to szseCodes and puts X→false in szFlags.
			boolean isActive = true;
			if (status.equals("C")) {
				isActive = true;
			} else if (status.equals("E")) {
				isActive = false;
			}
			store.szFlags.put(code, isActive);
		}

		return null;
	}
}
