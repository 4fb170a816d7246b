/*
 * Splits the payload on ',' into symbol:code pairs. For each pair whose code RegexUtil.matches2
 * accepts against "[0-9]+", ensures boardMap holds a StockInfo for the symbol. An existing entry
 * is reused; otherwise a new StockInfo(null, null, null) is added. Chunks without ':' give one
 * part and are skipped. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import app.quote3.RegexUtil;
import entity.StockInfo;
import quote.MarketDataStore;

import java.util.Arrays;
import java.util.List;

public final class NumericCodeParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] chunks = payload.split(",");
		for (String chunk : chunks) {
			List<String> parts = Arrays.asList(chunk.split(":"));
			if (parts == null || parts.size() < 2) {
				continue;
			}

			String symbol = parts.get(0);
			String codeText = parts.get(1);

			if (RegexUtil.matches2("[0-9]+", codeText)) {
				int value = Integer.parseInt(codeText, 10);

				StockInfo entry;
				// An existing entry is kept as is, so a repeated symbol does not replace an object
				// stored earlier.
				if (store.boardMap.get(symbol) != null) {
					entry = (StockInfo) store.boardMap.get(symbol);
				} else {
					entry = new StockInfo(null, null, null);
				}

				store.boardMap.put(symbol, entry);
			}
		}

		return null;
	}
}
