/*
 * For each '|'-separated record, reads its comma-separated columns and appends a newly constructed
 * EntryItem to entryList. The list is not cleared here, so repeated calls accumulate entries.
 * Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import entity.EntryItem;
import quote.MarketDataStore;

import java.util.Arrays;
import java.util.List;

public final class EntryListParser extends DataProvider {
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
			// Each record needs at least two columns, or get(1) throws IndexOutOfBoundsException.
			String marker = fields.get(0);
			String first = fields.get(1);
			String second = fields.get(1);
			if (fields.size() > 2) {
				String third = fields.get(2);
			}
			EntryItem entry = new EntryItem();
			store.entryList.add(entry);
		}

		return null;
	}
}
