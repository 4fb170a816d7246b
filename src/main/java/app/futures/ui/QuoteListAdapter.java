package app.futures.ui;

import com.talrotia.library.components.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * The futures list rows: each cell shows the contract's symbol, last price and change. The
 * title is the underlying the list is for.
 */
public class QuoteListAdapter extends QuoteListController {

    private final String title;

    public QuoteListAdapter(Map itemMap, List left, List right, String title,
                            QuoteListListener listener, PullToRefreshLayout swipe) {
        super(itemMap, left, right, listener, swipe);
        this.title = title;
    }

    @Override
    protected CharSequence cellText(FuturesQuote quote) {
        return quote.getSymbol() + "  " + quote.getLastPrice() + "  " + quote.getChange();
    }
}
