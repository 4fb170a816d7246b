package app.futures.ui;

/**
 * Marks a futures list screen shown to a logged-in user: its list shows the index rows
 * (IndexQuoteAdapter) rather than the plain futures rows.
 */
public interface LoginState {
}
