package app.model.quote;

import java.util.TreeMap;

public class QuoteStore extends SymbolStore {
	/**
	 * Keyed by symbol in natural key order; a repeated symbol replaces the earlier record.
	 */
	private TreeMap quotes = new TreeMap();

	public void putQuote(String symbol, QuoteRecord record) {
		quotes.put(symbol, record);
	}
}
