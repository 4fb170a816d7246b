package app.quote2;

import java.util.Vector;

public class BoundedHistory {
Vector items;
private Integer maxSize;

/**
 * The Constructor.
 */
public BoundedHistory() {
	maxSize = 20;
	items = new Vector();
}

/**
 * Push.
 *
 * @param quote the quote
 */
public void push(Quote quote) {
	// Holds at most 20 quotes. When full, the oldest entry at index 0 is dropped before appending,
	// so the last element is always the newest.
	if (items.size() < maxSize)
		items.add(quote);
	else {
		items.remove(0);
		items.add(quote);
	}
}

/**
 * Latest.
 *
 * @return the quote
 */
public Quote latest() {
	// Returns null when no quote has been pushed.
	if (items.size() > 0) {
		return (Quote)items.lastElement();
	} else {
		return null;
	}
}

/**
 * Gets the items.
 *
 * @return the items
 */
public Vector getItems() {
	return items;
}
}
