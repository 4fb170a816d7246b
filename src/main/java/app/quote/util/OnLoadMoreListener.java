package app.quote.util;

/**
 * Told when a list is scrolled to its end and should load its next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
