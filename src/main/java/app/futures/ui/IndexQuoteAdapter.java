package app.futures.ui;

import com.talrotia.library.components.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * The futures list rows for a logged-in user (LoginState): each cell also shows the change in
 * percent.
 */
public class IndexQuoteAdapter extends QuoteListController {

    public IndexQuoteAdapter(List left, List right, Map itemMap, QuoteListListener listener,
                             PullToRefreshLayout swipe) {
        super(itemMap, left, right, listener, swipe);
    }

    @Override
    protected CharSequence cellText(FuturesQuote quote) {
        return quote.getSymbol() + "  " + quote.getLastPrice() + "  " + quote.getChange()
                + " (" + quote.getChangePercent() + ")";
    }
}
