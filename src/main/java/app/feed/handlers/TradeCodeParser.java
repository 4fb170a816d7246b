/*
 * Collects codes from '|'-separated rows of a type and two codes into list-valued maps. Rows of
 * type "c" add the first code to the "TC" list of forwardCodeMap and the second to its "SC" list.
 * Rows of type "re" fill reverseCodeMap the other way round. Lists are created on first use, kept
 * across calls, and skip codes they already hold. Other types are ignored. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TradeCodeParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] rows = payload.split("\\|");
		for (String row : rows) {
			List<String> parts = Arrays.asList(row.split(","));
			String type = parts.get(0);
			String code1 = parts.get(1);
			// Each row needs three columns, or get throws IndexOutOfBoundsException.
			String code2 = parts.get(2);

			if (type.equals("c")) {
				// Putting back the existing list changes nothing; the branch only creates an empty
				// list when none exists.
				if (store.forwardCodeMap.get("TC") != null) {
					store.forwardCodeMap.put("TC", store.forwardCodeMap.get("TC"));
				} else {
					store.forwardCodeMap.put("TC", new ArrayList<String>());
				}
				List<String> tcList = store.forwardCodeMap.get("TC");
				// The contains check keeps each list free of duplicates, at the cost of a linear
				// scan per row.
				if (!tcList.contains(code1)) {
					tcList.add(code1);
				}

				if (store.forwardCodeMap.get("SC") != null) {
					store.forwardCodeMap.put("SC", store.forwardCodeMap.get("SC"));
				} else {
					store.forwardCodeMap.put("SC", new ArrayList<String>());
				}
				List<String> scList = store.forwardCodeMap.get("SC");
				if (!scList.contains(code2)) {
					scList.add(code2);
				}
			} else if (type.equals("re")) {
				if (store.reverseCodeMap.get("SC") != null) {
					store.reverseCodeMap.put("SC", store.reverseCodeMap.get("SC"));
				} else {
					store.reverseCodeMap.put("SC", new ArrayList<String>());
				}
				List<String> scList = store.reverseCodeMap.get("SC");
				if (!scList.contains(code1)) {
					scList.add(code1);
				}

				if (store.reverseCodeMap.get("TC") != null) {
					store.reverseCodeMap.put("TC", store.reverseCodeMap.get("TC"));
				} else {
					store.reverseCodeMap.put("TC", new ArrayList<String>());
				}
				List<String> tcList = store.reverseCodeMap.get("TC");
				if (!tcList.contains(code2)) {
					tcList.add(code2);
				}
			}
		}

		return null;
	}
}
