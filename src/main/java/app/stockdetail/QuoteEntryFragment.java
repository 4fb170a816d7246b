package app.stockdetail;

import app.core.ConstituentFragment;

/**
 * A tab of the A-share menu (92) that lists the stocks of one code, sorted by a field: a
 * ConstituentFragment whose code and sort a tapped row of a related list sets (WatchlistAdapter).
 */
public class QuoteEntryFragment extends ConstituentFragment {

    /** Lists the stocks of code from the next request on; the old code's subscriptions go. */
    public void setStockCode(String code) {
        removeRequest();
        category = code;
    }

    /** Sorts by field in order ("A" or "D") and asks for the list again. */
    public void placeOrder(String field, String order) {
        currentSortField = field;
        currentSortOrder = order;
        performRequest();
    }
}
