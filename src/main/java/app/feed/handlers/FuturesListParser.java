/*
 * Merges futures list data into flowMap, whose values are QuoteItem lists keyed by section name.
 * It then rebuilds the "DualFuturesQuote" and "FuturesQuote" lists from "FuturesPriceDepth". The
 * payload's second ':'-separated part holds '#'-separated key@groups sections. Groups are
 * '$'-separated name=items, items are ','-separated, and each item has at least five '|' fields.
 * New items are appended to the section's existing list, skipping ones already stored. The filter
 * calls run after parsing so they see the merged price-depth list.
 */
package app.feed.handlers;

import android.text.TextUtils;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import entity.QuoteItem;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FuturesListParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		// Only the text between the first and second colon is parsed; a payload without a colon
		// throws at get(1).
		String[] parts = payload.split(":");
		List<String> pairsList = Arrays.asList(parts);
		String content = pairsList.get(1);

		String[] segments = content.split("#");
		for (String segment : segments) {
			List<QuoteItem> entries = new ArrayList<>();
			String[] items = segment.split("@");
			List<String> itemList = Arrays.asList(items);
			String key = itemList.get(0);
			String[] subItems = itemList.get(1).split("\\$");

			// Gives a new key an empty list, so accumulator below refers to the list that stays in
			// flowMap.
			if (store.flowMap.get(key) != null) {
				store.flowMap.put(key, store.flowMap.get(key));
			} else {
				store.flowMap.put(key, new ArrayList<QuoteItem>());
			}
			List<QuoteItem> accumulator = store.flowMap.get(key);

			for (String subItem : subItems) {
				String[] pairs = subItem.split("=");
				List<String> pairList = Arrays.asList(pairs);
				String fieldName = pairList.get(0);
				String[] values = pairList.get(1).split(",");

				for (String val : values) {
					QuoteItem entry = new QuoteItem();
					String[] fields = val.split("\\|");
					List<String> fieldList = Arrays.asList(fields);

					String field0 = fieldList.get(0);
					String field1 = fieldList.get(1);
					String field2 = fieldList.get(2);
					String field3 = fieldList.get(3);
					// Five fields are read although only the first two are stored; an item with
					// fewer throws IndexOutOfBoundsException.
					String field4 = fieldList.get(4);

					entry.group = fieldName;
					entry.label = field0;
					entry.code = field1;

					// Duplicates are checked case-insensitively on code, group and label, but only
					// against items stored before this payload, since entries is not searched. Two
					// equal items within one payload are both added. Example: with group "Q",
					// label "L", code "C1" stored, an item "l|c1|..." in group "q" is skipped.
					boolean exists = false;
					for (QuoteItem existing : accumulator) {
						if (entry.code.equalsIgnoreCase(existing.code)
								&& entry.group.equalsIgnoreCase(existing.group)
								&& entry.label.equalsIgnoreCase(existing.label)) {
							exists = true;
						}
					}
					if (!exists) {
						entries.add(entry);
					}
				}
			}

			if (accumulator != null) {
				accumulator.addAll(entries);
			} else {
				accumulator = entries;
			}
			store.flowMap.put(key, accumulator);
		}

		filterPriceDepth("DualFuturesQuote");
		filterPriceDepth("FuturesQuote");

		return null;
	}

	// Copies the non-numeric price-depth entries into the given quote list.
	public final void filterPriceDepth(String targetKey) {
		MarketDataStore store = this.getConfig().getScheduler();
		if (store.flowMap.get("FuturesPriceDepth") != null) {
			store.flowMap.put("FuturesPriceDepth", store.flowMap.get("FuturesPriceDepth"));
		} else {
			store.flowMap.put("FuturesPriceDepth", new ArrayList<QuoteItem>());
		}
		// The target list is replaced on every call, so it holds only the current filtered copy,
		// or stays empty when the source is empty.
		store.flowMap.put(targetKey, new ArrayList<QuoteItem>());
		List<QuoteItem> source = store.flowMap.get("FuturesPriceDepth");
		List<QuoteItem> destination = store.flowMap.get(targetKey);
		if (source.size() > 0) {
			for (QuoteItem item : source) {
				// All-digit codes are left out; code "12345" is skipped while "HSIF" is copied.
				if (!TextUtils.isDigitsOnly(item.code)) {
					destination.add(item);
				}
			}
			store.flowMap.put(targetKey, destination);
		}
	}
}
