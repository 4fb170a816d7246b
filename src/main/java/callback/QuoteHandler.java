package callback;

/**
 * Opens a stock's quote screen on request from lists, news and pushes. The main activity
 * registers one (MainHelper.setQuoteHandler); AppStateHelper hands it out.
 */
public interface QuoteHandler {

    /**
     * Opens the quote of the code.
     *
     * @param code     the stock code
     * @param expanded true to show the quote in full, false to show it in the collapsed panel
     */
    void openQuote(String code, boolean expanded);

    /** Expands or collapses the quote panel now showing. */
    void setExpanded(boolean expanded);
}
