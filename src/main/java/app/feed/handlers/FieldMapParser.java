/*
 * Splits the payload on '$' into groups of the form key:fields, with fields separated by '|' and
 * sub-fields by '&'. Each sub-field is read as "name value". Names are appended to the key's list
 * in warrantMap, and name/value pairs go into the key's map in optionMap. Both containers are
 * created the first time a key appears and are reused on later calls. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import quote.MarketDataStore;

import java.util.ArrayList;
import java.util.HashMap;

public final class FieldMapParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();

		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] groups = payload.split("\\$");
		for (String group : groups) {
			String key = group.split(":")[0];
			if (!store.warrantMap.containsKey(key)) {
				store.warrantMap.put(key, new ArrayList<>());
			}
			if (!store.optionMap.containsKey(key)) {
				store.optionMap.put(key, new HashMap<>());
			}

			String[] fields = group.split(":")[1].split("\\|");
			for (int i = 0, len = fields.length; i < len; i++) {
				String[] subFields = fields[i].split("&");
				for (String sub : subFields) {
					// A sub-field containing commas is cut to its third comma-separated part
					// first; "a,b,x 5" becomes "x 5", giving name x and value 5.
					if (sub.contains(",")) {
						sub = sub.split(",")[2];
					}
					String fieldKey = sub.split(" ")[0];
					String fieldValue = sub.split(" ")[1];
					// Names are appended without a duplicate check, so a repeated name appears
					// twice in the list while the map keeps the later value.
					store.warrantMap.get(key).add(fieldKey);
					store.optionMap.get(key).put(fieldKey, fieldValue);
				}
			}
		}

		return null;
	}
}
