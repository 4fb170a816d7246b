package app.futures.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.IdRes;
import model2.NamedStore;

/**
 * One side panel of the futures list: the selected contract's symbol, last price, change (and
 * percent), high, low and volume. Pushed records for its contract mark it for refresh; refresh
 * redraws it on the UI thread.
 */
public class QuoteSidePanel {

    public FuturesQuote quote;
    /** Set when the shown values are stale. */
    public boolean needsRefresh;
    /** A code whose first record the panel still waits for, or null. */
    public String pendingCode;

    private final QuoteListController.QuoteListListener listener;
    private final TextView symbolText;
    private final TextView lastText;
    private final TextView changeText;
    private final TextView rangeText;
    private final TextView volumeText;

    public QuoteSidePanel(LinearLayout root, QuoteListController.QuoteListListener listener) {
        this.listener = listener;
        View inner = root.findViewById(IdRes.inner_container);
        LinearLayout container = inner instanceof LinearLayout ? (LinearLayout) inner : root;
        symbolText = add(container);
        lastText = add(container);
        changeText = add(container);
        rangeText = add(container);
        volumeText = add(container);
    }

    private static TextView add(LinearLayout container) {
        TextView t = new TextView(container.getContext());
        container.addView(t);
        return t;
    }

    public void setQuote(FuturesQuote quote) {
        this.quote = quote;
        pendingCode = quote == null ? null : quote.getCode();
        refresh();
    }

    public boolean hasQuote() {
        return quote != null;
    }

    /** Takes a pushed record: one for the shown contract marks the panel for refresh. */
    public void onNamedUpdate(NamedStore store) {
        if (quote == null || store == null || store.getName() == null) {
            return;
        }
        if (store.getName().equals(quote.getCode())) {
            needsRefresh = true;
            if (store.getName().equals(pendingCode)) {
                pendingCode = null;
            }
        }
    }

    public void refresh() {
        needsRefresh = false;
        if (quote == null) {
            reset();
            return;
        }
        symbolText.setText(quote.getSymbol());
        lastText.setText(quote.getLastPrice());
        changeText.setText(quote.getChange() + " (" + quote.getChangePercent() + ")");
        rangeText.setText(quote.getHigh() + " / " + quote.getLow());
        volumeText.setText(quote.getVolume());
    }

    /** Clears the shown values; the contract stays selected. */
    public void reset() {
        symbolText.setText("");
        lastText.setText("");
        changeText.setText("");
        rangeText.setText("");
        volumeText.setText("");
    }
}
