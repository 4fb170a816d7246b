package app.quote2;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuoteTable {
Map entries;

/**
 * The Constructor.
 */
public QuoteTable() {
// LinkedHashMap keeps insertion order. Re-adding a price replaces its entry without moving it.
entries = new LinkedHashMap();
}

/**
 * Adds the entry.
 *
 * @param p the price key
 * @param q the entry
 */
public void addEntry(Double p, QuoteEntry q) {
	entries.put(p, q);
}
}
