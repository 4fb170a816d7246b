/*
 * Keeps one snapshot per symbol in a synchronized TreeMap, ordered by symbol and handed out live.
 * mergeSnapshot folds new values into the stored snapshot and reports changes.
 */
package app.model.quote;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class SnapshotCache {
	private Map snapshots = Collections.synchronizedMap(new TreeMap());

	public void putSnapshot(String symbol, QuoteSnapshot snapshot) {
		snapshots.put(symbol, snapshot);
	}

	public Map getSnapshots() {
		return snapshots;
	}

	public QuoteSnapshot getSnapshot(String symbol) {
		return (QuoteSnapshot) snapshots.get(symbol);
	}

	/**
	 * Merges the incoming snapshot into the stored one and reports whether values differ.
	 */
	public boolean mergeSnapshot(String symbol, QuoteSnapshot incoming) {
		QuoteSnapshot existing = (QuoteSnapshot) snapshots.get(symbol);
		// A first snapshot is stored as the same object and counts as a change.
		if (existing == null) {
			putSnapshot(symbol, incoming);
			return true;
		}
		Double oldLast = existing.getLast();
		Double newLast = incoming.getLast();
		Double oldVwap = existing.getVwap();
		Double newVwap = incoming.getVwap();
		Long oldVolume = existing.getVolume();
		Long newVolume = incoming.getVolume();
		Double oldOpen = existing.getOpen();
		Double newOpen = incoming.getOpen();
		Double oldClose = existing.getClose();
		Double newClose = incoming.getClose();
		long oldCount = existing.getCount();
		long newCount = incoming.getCount();
		if (newCount > oldCount) {
			existing.setCount(newCount);
		}
		// Runs only on rising or zero incoming volume: last only rises, vwap keeps the smallest
		// positive value, any positive close replaces, open fills only while zero.
		if (newVolume > oldVolume || newVolume == 0L) {
			if (newVolume > oldVolume) {
				existing.setVolume(newVolume);
			}
			if (oldLast < newLast) {
				existing.setLast(newLast);
			}
			if (newVwap > 1.0E-7D && (oldVwap == 0.0D || oldVwap > newVwap)) {
				existing.setVwap(newVwap);
			}
			if (newClose > 1.0E-7D) {
				existing.setClose(newClose);
			}
			if (oldOpen == 0.0D && newOpen > 1.0E-7D) {
				existing.setOpen(newOpen);
			}
		}
		if (incoming.isFlagged() && newOpen > 1.0E-7D) {
			existing.setOpen(newOpen);
		}
		// Compares incoming values with old ones read before the updates: old last 10, new last 9
		// at volume 0 keeps 10 yet returns true.
		return differs(newClose, oldClose)
				|| differs(newLast, oldLast)
				|| differs(newVwap, oldVwap)
				|| differs(newVolume, oldVolume);
	}

	private static boolean differs(Object a, Object b) {
		return a == null ? b != null : !a.equals(b);
	}
}
