package quote;

/**
 * One item of a quote batch that the streaming side hands to the screens (a message's obj is a
 * List of them): an ItemContainer with the updated stores, or a ListState.
 */
public interface QuoteItem {
}
