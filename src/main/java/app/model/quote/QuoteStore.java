package app.model.quote;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class QuoteStore extends SymbolStore {
	/**
	 * Keyed by symbol in natural key order; a repeated symbol replaces the earlier record.
	 */
	private TreeMap quotes = new TreeMap();

	public void putQuote(String symbol, QuoteRecord record) {
		quotes.put(symbol, record);
	}

	private static final Map instances = new HashMap();

	/** The store of that name, made on first use. */
	public static synchronized QuoteStore getInstance(String name) {
		QuoteStore store = (QuoteStore) instances.get(name);
		if (store == null) {
			store = new QuoteStore();
			instances.put(name, store);
		}
		return store;
	}

	/** The live map of values by symbol. */
	public Map getDataMap() {
		return quotes;
	}
}
