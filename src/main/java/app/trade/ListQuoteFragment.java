/*
 * Base for quote fragments built around one list view: it ends the pull-to-refresh when a refresh
 * completes, scrolls the list back to the top on a child refresh, and drops itself as scroll
 * listener when the view is destroyed.
 */
package app.trade;

import android.widget.AbsListView;

import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.QuoteIntegrate;

public abstract class ListQuoteFragment extends QuoteIntegrate implements AbsListView.OnScrollListener {


    /**
     * Not assigned here; every use below checks it for null first.
     */
    protected MyListViewItemNoMove listView;

    @Override
    protected void compeleteRefresh() {
        isRefreshing = false;
        swipe.refreshFinish(0);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // The superclass refresh always runs, but true is returned only when a list exists and was
        // moved to position 0.
        super.refreshChildAndScrollTop();
        if (listView!=null){
            listView.setSelection(0);
            return true;
        }
        return false;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView!=null) {
            listView.setOnScrollListener(null);
        }
    }
}
