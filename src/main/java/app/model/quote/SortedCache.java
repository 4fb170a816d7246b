/*
 * Keeps one synchronized TreeMap, ordered by key, handed out live.
 */
package app.model.quote;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class SortedCache {
	private Map sortedMap = Collections.synchronizedMap(new TreeMap());

	public Map getSortedMap() {
		return sortedMap;
	}
}
