/*
 * Holds a snapshot cache plus a synchronized lookup map and a selected set, all handed out live;
 * sort key, label, filter, sorted flag and timestamp have no reader in this class.
 */
package app.model.quote;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SymbolStore {
	private SnapshotCache entries = new SnapshotCache();
	private Map lookup = Collections.synchronizedMap(new HashMap());
	private Set selected = new HashSet();
	private String sortKey = "";
	private String label = "";
	private String filter = "";
	private boolean sorted = true;
	private long timestamp = 0L;

	/**
	 * The keys come from a TreeMap, so the last two are the two greatest: keys a, b, c give {"b",
	 * "c"}; fewer than two keys give null.
	 */
	public String[] getLastTwoKeys() {
		String[] result = null;
		List keys = new Vector(entries.getSnapshots().keySet());
		int size = keys.size();
		if (size >= 2) {
			result = new String[]{null, null};
			result[1] = (String) keys.get(size - 1);
			result[0] = (String) keys.get(size - 2);
		}
		return result;
	}

	public SnapshotCache getEntries() {
		return entries;
	}

	public Set getSelected() {
		return selected;
	}

	public Map getLookup() {
		return lookup;
	}

	public void removeKey(String key) {
		entries.getSnapshots().remove(key);
	}

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setSortKey(String key) {
		sortKey = key;
	}
}
