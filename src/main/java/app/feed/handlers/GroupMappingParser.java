/*
 * Reads '$'-separated sections of key:codes, with codes separated by '|'. Each key's code list is
 * stored in groupMap, and each code is mapped back to its key in volumeMap. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.Arrays;
import java.util.List;

public final class GroupMappingParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();
		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] sections = payload.split("\\$");
		for (String section : sections) {
			List<String> tokens = Arrays.asList(section.split(":"));
			String keyPart = tokens.get(0);
			// A section without ':' throws IndexOutOfBoundsException at get(1).
			List<String> groupItems = Arrays.asList(tokens.get(1).split("\\|"));
			store.groupMap.put(keyPart, groupItems);

			for (String code : groupItems) {
				// A code listed under several keys maps to the last key read.
				store.volumeMap.put(code, keyPart);
			}
		}

		return null;
	}
}
