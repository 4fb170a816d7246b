/*
 * Parses a '|'-separated list of comma-separated firm records into the MarketDataStore returned by
 * getConfig().getScheduler(). Each record yields one BrokerFirm in depthList. For each
 * space-separated code in its sixth column, the record also yields one map in tickList and
 * code-to-firm lookups in symbolMap and indexMap. The record's sorted code list and the firm
 * replace values in sectorMap and marketMap only where the firm code is already a key. Returns
 * null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import entity.BrokerFirm;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class BrokerParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		// Both lists are reset before the blank check, so a blank payload leaves them empty rather
		// than holding the previous load.
		store.tickList = new ArrayList<>();
		store.depthList = new ArrayList<>();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] segments = payload.split("\\|");
		for (String segment : segments) {
			BrokerFirm bean = new BrokerFirm();
			List<String> cols = Arrays.asList(segment.split(","));

			bean.firmCode = cols.get(0);
			bean.engName = cols.get(1);
			bean.otherName = cols.get(2);
			bean.scName = cols.get(3);
			String enName = cols.get(4);
			// A record needs at least six columns, or get throws IndexOutOfBoundsException; a
			// sixth column of "A B" gives two broker codes.
			List<String> brokerCodes = Arrays.asList(cols.get(5).split(" "));

			store.depthList.add(bean);
			List<String> combined = new ArrayList<>();

			for (String code : brokerCodes) {
				HashMap<String, String> entry = new HashMap<>();
				entry.put("firmCode", bean.firmCode);
				entry.put("brokerCode", code);
				entry.put("scName", bean.scName);
				entry.put("engName", bean.engName);

				store.tickList.add(entry);
				String key = entry.get("brokerCode");
				// A broker code listed under two firms ends up mapped to the later firm.
				store.symbolMap.put(key, entry.get("firmCode"));
				store.indexMap.put(key, bean);
				combined.add(entry.get("brokerCode"));
			}

			Collections.sort(combined);
			String firmCode = bean.firmCode;

			// No key is added here; a firm code not already present leaves sectorMap unchanged.
			if (store.sectorMap.containsKey(firmCode)) {
				store.sectorMap.put(firmCode, combined);
			}

			if (store.marketMap.containsKey(firmCode)) {
				store.marketMap.put(firmCode, bean);
			}
		}

		return null;
	}
}
