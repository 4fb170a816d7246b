/*
 * Loads and refreshes a two-column futures quote list. A pull-to-refresh calls sendRequest, which
 * fetches the HSI record, sets IntervalDataCache.mode from it, may rebuild the per-row sortFlags,
 * and puts the selected row's quotes back into the two side panels. Streamed quote lists arrive in
 * _refresh and are passed to AppStateHelper.singleWorker as a QuoteDataUpdateTask. That task
 * writes updates into the FuturesQuote objects in itemMap, and when any of them changed it sends
 * message 2 so _refreshUI hands leftCodes and rightCodes back to the adapter. Records outside the
 * list codes go to the onQuoteUpdated hook and may cause side-panel refreshes posted to mHandler.
 */
package app.futures.ui;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import quote.QuoteItem;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.volley.Response;
import model2.ItemContainer;
import model2.NamedStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QuoteListFragment extends RefreshContentFragment
        implements QuoteEventListener, QuoteListController.QuoteListListener {

    List sideViews;
    /**
     * Maps a quote code to its FuturesQuote. Rows reach entries through leftCodes and rightCodes,
     * which are parallel by row index.
     */
    protected Map itemMap = new HashMap();
    protected SparseIntArray sortFlags = new SparseIntArray();
    /**
     * Allows a single rebuild of sortFlags inside sendRequest's response handler, which clears it
     * before rebuilding.
     */
    protected boolean needsReset = false;
    protected String indexCode;
    /**
     * Passed to the adapter in the title position when initViews builds it.
     */
    protected String underlyCode;
    protected ViewPagerListView listView;
    protected QuoteListAdapter adapter;
    protected QuoteSidePanel leftPanel;
    protected QuoteSidePanel rightPanel;
    protected List rightCodes = new ArrayList();
    protected List leftCodes = new ArrayList();
    protected View rootView;
    protected String[] sideKeys = new String[2];
    /**
     * Set by QuoteDataUpdateTask when any list quote was updated, and cleared just before message
     * 2 is sent.
     */
    protected boolean dataChanged = false;
    String lastCode = "";
    String lastUnderlyCode = "";

    /**
     * Inflates two copies of the side panel: index 0 becomes the left panel and index 1 the right.
     * The adapter must already exist, since both views are bound to it at the end.
     */
    protected void setupSideViews() {
        sideViews = new ArrayList();
        sideViews.add(AppStateHelper.hostActivity.getLayoutInflater().inflate(ResIds.side_panel, null));
        sideViews.add(AppStateHelper.hostActivity.getLayoutInflater().inflate(ResIds.side_panel, null));

        ((View) sideViews.get(0)).setOnClickListener(new SideClickListener(true));
        ((View) sideViews.get(1)).setOnClickListener(new SideClickListener(false));

        // The margin is applied to the right edge of each panel's inner container.
        int margin = (int) IntervalDataCache.getMargin();
        for (View sv : (List<View>) sideViews) {
            View innerContainer = sv.findViewById(IdRes.inner_container);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, margin, 0);
            innerContainer.setLayoutParams(params);
        }

        rightPanel = new QuoteSidePanel((LinearLayout) sideViews.get(1), this);
        leftPanel = new QuoteSidePanel((LinearLayout) sideViews.get(0), this);

        adapter.bindSideViews((View) sideViews.get(0), (View) sideViews.get(1));
    }

    /**
     * Hook called by sendRequest's response handler after the mode and flags are set, just before
     * onDataLoaded.
     */
    public void onDataPrepared() {
    }

    /**
     * Hook called at the start of onPositionSelected, before the adapter's selection changes.
     */
    protected void onPositionChanged(int position, FuturesQuote leftItem,
                                     FuturesQuote rightItem) {

    }

    /**
     * Hook called from QuoteDataUpdateTask.run for each record that is not a list code. That
     * method runs on AppStateHelper.singleWorker rather than through mHandler.
     */
    public void onQuoteUpdated(NamedStore quoteData) {

    }

    @Override
    public void _refresh(List list) {
        super._refresh(list);
        QuoteDataUpdateTask task = new QuoteDataUpdateTask(list, codes);
        AppStateHelper.singleWorker.execute(task);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                if (adapter != null) {
                    adapter.updateLists(leftCodes, rightCodes);
                }
                break;
        }

    }

    public void onDataLoaded() {
    }

    /**
     * Does nothing until rootView is set. The adapter is built before setupSideViews, which binds
     * the side views to it.
     */
    public void initViews() {
        if (rootView == null) return;
        indexCode = AppStateHelper.getString(StringRes.index_code);
        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.pull_to_refresh);
        // A pull marks the fragment as refreshing, so the next message 2 ends the spinner.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                sendRequest();
            }
        });
        listView = (ViewPagerListView) rootView.findViewById(IdRes.list_view);
        listView.setSwipe(swipe);

        adapter = new QuoteListAdapter(itemMap, leftCodes, rightCodes, underlyCode, this, swipe);
        adapter.setSortFlags(sortFlags);
        listView.setAdapter(adapter);

        setupSideViews();

    }

    @Override
    public void onSideSelected(FuturesQuote futuresquote) {
        listView.smoothScrollToPosition(adapter.getSelectedPosition());
        adapter.notifyDataSetChanged();
        if (futuresquote.isLeftSide())
            leftPanel.setQuote(futuresquote);
        else
            rightPanel.setQuote(futuresquote);

    }

    @Override
    public void onPositionSelected(int position, FuturesQuote left, FuturesQuote right) {
        onPositionChanged(position, left, right);
        adapter.selectPosition(position);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(position);
        if (left != null && left.getLevel() <= 1) {
            if (leftPanel != null)
                leftPanel.setQuote(left);
            if (rightPanel != null)
                rightPanel.setQuote(right);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null) return false;
        if (listView.isListAtTop()) return false;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
        return true;

    }

    @Override
    public void sendRequest() {
        RequestCommand.requestWithData(new Response.Listener() {
                                   public void handleResponse(List list) {
                                       // The mode is computed before the flags are rebuilt,
                                       // because each row's flag depends on whether the mode is
                                       // the full one.
                                       IntervalDataCache.mode = IntervalDataCache.computeMode(list);
                                       if (needsReset) {
                                           needsReset = false;
                                           for (int i = 0; i < leftCodes.size(); i++) {
                                               if (rightCodes.size() > i && !TextUtils.isEmpty((CharSequence) rightCodes.get(i)))
                                                   sortFlags.put(i, IntervalDataCache.mode == IntervalDataCache.modeFull ? 1 : 0);
                                               else
                                                   sortFlags.put(i, 0);
                                           }
                                       }
                                       onDataPrepared();
                                       onDataLoaded();
                                       // Puts the selected row's quotes back into the panels,
                                       // checking the selection against each list's length. A code
                                       // missing from itemMap gives setQuote a null.
                                       int pos = adapter.getSelectedPosition();

                                       if (pos >= 0 && leftCodes.size() > pos) {
                                           leftPanel.setQuote((FuturesQuote) itemMap.get(leftCodes.get(pos)));
                                       }
                                       if (pos >= 0 && rightCodes.size() > pos) {
                                           rightPanel.setQuote((FuturesQuote) itemMap.get(rightCodes.get(pos)));
                                       }
                                       IntervalDataCache.refreshView(AppStateHelper.activeFragment.view);
                                   }

                                   @Override
                                   public void onResponse(Object response) {
                                       handleResponse((List) response);
                                   }
                               },
                new AppStateHelper.RefreshErrorListener(),
                new StringBuilder().append(AppStateHelper.getString(
                        StringRes.quote_request_url)).append("?code=HSI").toString(), null);
    }


    /**
     * Opens the chart for the quote shown in one side panel, using interval I5. The pending-login
     * flag is set before the panel checks.
     */
    class SideClickListener implements View.OnClickListener {
        private boolean isLeft;

        public SideClickListener(boolean isLeft) {
            this.isLeft = isLeft;
        }

        @Override
        public void onClick(View view) {
            if (adapter.getSelectedPosition() < 0) {
                return;
            }
            AppStateHelper.isPendingLogin = true;
            if (isLeft) {
                if (leftPanel == null)
                    return;
                if (leftPanel.quote == null)
                    return;

                AppStateHelper.chartCode = leftPanel.quote.getCode();

            } else {
                if (rightPanel == null)
                    return;
                if (rightPanel.quote == null)
                    return;

                AppStateHelper.chartCode = rightPanel.quote.getCode();

            }
            AppStateHelper.openChartActivity(AppStateHelper.hostActivity, AppStateHelper.chartCode, "I5");

        }
    }

    /**
     * Applies one batch of streamed records to itemMap and schedules redraws through mHandler.
     */
    class QuoteDataUpdateTask implements Runnable {

        private List quoteList;
        private List codeList;

        public QuoteDataUpdateTask(List quoteList, List codeList) {
            this.quoteList = quoteList;
            this.codeList = codeList;
        }

        @Override
        public void run() {
            for (QuoteItem item : (List<QuoteItem>) quoteList) {

                // Only ItemContainer entries are read. Other items are skipped, as are containers
                // with a count of 0 or less.
                if (item instanceof ItemContainer) {
                    ItemContainer inner = (ItemContainer) item;
                    if (inner.getCount() <= 0) continue;
                    for (NamedStore q : (List<NamedStore>) inner.getItems()) {
                        String quoteCode = q.getName();
                        // A record with an empty name or a name outside the list codes goes to the
                        // hook. It is then compared with the left panel's quote symbol.
                        if (TextUtils.isEmpty(quoteCode) || !codeList.contains(quoteCode)) {
                            onQuoteUpdated(q);
                            String compareCode = (leftPanel.quote == null ? null : leftPanel.quote.getSymbol());
                            // Only records for the left panel's symbol that carry attribute 49 or
                            // 34 lead to panel refreshes.
                            if (quoteCode != null && quoteCode.equals(compareCode) && (q.getAttributes().containsKey("49") || q.getAttributes().containsKey("34"))) {
                                if (rightPanel != null && adapter.getSelectedPosition() >= 0) {
                                    // The right panel is only redrawn in the full mode or when it
                                    // has no pending code, and only if a row is selected and the
                                    // panel holds a quote.
                                    if ((IntervalDataCache.mode == IntervalDataCache.modeFull || TextUtils.isEmpty(rightPanel.pendingCode)) && rightPanel.hasQuote()) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                rightPanel.refresh();
                                            }
                                        });

                                    }

                                }
                                // Attribute 49 alone is enough to redraw the left panel, provided
                                // it holds a quote.
                                if (q.getAttributes().containsKey("49") && leftPanel.hasQuote()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            leftPanel.refresh();
                                        }
                                    });

                                }

                            }
                            continue;
                        }
                        // List codes that have no entry in itemMap are ignored.
                        FuturesQuote fq = (FuturesQuote) itemMap.get(quoteCode);
                        if (fq == null) continue;
                        dataChanged = true;
                        fq.applyUpdate(q);

                    }
                }
            }
            // message 2 refreshes the list on the UI thread
            if (dataChanged) {
                // The flag is cleared before the message is sent, so the next batch starts clean.
                dataChanged = false;
                mHandler.sendEmptyMessage(2);
            }
        }
    }
}
