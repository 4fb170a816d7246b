/*
 * Reads '|'-separated records of comma-separated columns whose first column is a dotted code. Each
 * code and its exchange suffix are inserted into the sorted lists through NumberUtils, and the
 * code is tagged "STOCK" in ratioMap. The code's StockInfo is then created or updated from columns
 * 2 to 4 and appended to stockInfoList. Records whose code has no dot are skipped. Returns null.
 */
package app.feed.handlers;

import app.market.NumberUtils;
import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import entity.StockInfo;
import quote.MarketDataStore;

import java.util.Arrays;
import java.util.List;

public final class StockInfoParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] records = payload.split("\\|");
		for (String record : records) {
			List<String> fields = Arrays.asList(record.split(","));
			if (fields.size() <= 0) {
				continue;
			}

			String code = fields.get(0);
			if (!code.contains(".")) {
				continue;
			}

			// Takes the text after the first dot; "700.HK" gives "HK".
			String exchange = code.split("\\.")[1];
			String type = fields.get(1);

			if (NumberUtils.indexOfSorted(store.sortedSymbols, code) == -1) {
				NumberUtils.insertSorted(store.sortedSymbols, code);
			}
			if (NumberUtils.indexOfSorted(store.sortedExchanges, exchange) == -1) {
				NumberUtils.insertSorted(store.sortedExchanges, exchange);
			}
			// The suffix is also inserted into sortedSymbols, so that list holds full codes and
			// suffixes side by side.
			if (NumberUtils.indexOfSorted(store.sortedSymbols, exchange) == -1) {
				NumberUtils.insertSorted(store.sortedSymbols, exchange);
			}

			store.ratioMap.put(code, "STOCK");

			type.equals("A");

			// A record needs at least five columns, or these reads throw
			// IndexOutOfBoundsException.
			String mid = (fields.get(2) != null) ? fields.get(2) : "";
			String high = (fields.get(3) != null) ? fields.get(3) : "";
			String low = (fields.get(4) != null) ? fields.get(4) : "";

			// An existing StockInfo is updated in place, so any other holder of that object sees
			// the new values.
			StockInfo entry = store.stockInfoMap.get(code);
			if (entry == null) {
				entry = new StockInfo(mid, low, high);
				store.stockInfoMap.put(code, entry);
			}
			entry.mid = mid;
			entry.high = high;
			entry.low = low;

			if (fields.size() == 6) {
				String lastTag = fields.get(5);
			}

			// The entry is appended for every record, so a code seen twice appears twice in
			// stockInfoList as the same object.
			store.stockInfoList.add(entry);
		}

		return null;
	}
}
