/*
 * Keeps a two-column quote list in step with streamed quote records. Each row pairs a left code
 * and a right code, the FuturesQuote objects for those codes live in itemMap, and the selected row
 * is mirrored in two side panels. handleQuoteStruct sorts each incoming NamedStore into one of
 * three cases: a list-code update, the HSI mode record, or a record that the subclass marks as
 * relevant. It records what must be redrawn as keys in the UIFunction map, and handleUI then reads
 * those keys to refresh the adapter and the panels. The mode is stored in the shared
 * IntervalDataCache.mode and drives the per-row sortFlags.
 */
package app.futures.ui;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;
import model2.NamedStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class QuoteListBaseFragment extends QuoteBaseFragment implements QuoteEventListener, QuoteListController.QuoteListListener {

    protected View rootView;
    /**
     * Maps a quote code to its FuturesQuote. Rows look entries up through leftCodes and
     * rightCodes, and incoming records look them up by name.
     */
    protected Map itemMap = new HashMap();
    /**
     * Holds one flag per row index, 1 or 0, written by updatePositionFlags and passed to the
     * adapter in initViews.
     */
    protected SparseIntArray sortFlags = new SparseIntArray();
    /**
     * Allows a single rebuild of sortFlags; updatePositionFlags clears it before rebuilding.
     */
    protected boolean needsReset = false;
    protected ViewPagerListView listView;
    protected QuoteListController adapter;
    protected QuoteSidePanel leftPanel;
    protected QuoteSidePanel rightPanel;
    public String indexCode;
    /**
     * Parallel to leftCodes by row index, but it may be shorter or hold empty entries, which read
     * as a row with no right side.
     */
    protected List rightCodes = new ArrayList();
    protected List leftCodes = new ArrayList();
    protected String listTitle = AppStateHelper.getString(StringRes.list_title);
    /**
     * These keys are put into UIFunction with null values, and handleUI only checks whether they
     * are present.
     */
    protected final String adapterKey = "adapter";
    protected final String underlyKey = "underly";
    protected final String statusKey = "status";
    protected final String dayKey = "day";
    protected final String chartKey = "chart";
    List sideViews;
    /**
     * Stays -1 through the first mode update, so on the next update any parsed mode other than -1
     * counts as a change.
     */
    int currentState = -1;
    boolean firstLoad = true;

    public void onAfterRefresh() {
    }

    public void onBeforeRefresh() {
    }

    private void dispatchToSides(NamedStore namedStore) {
        if (leftPanel != null)
            leftPanel.onNamedUpdate(namedStore);
        if (rightPanel != null)
            rightPanel.onNamedUpdate(namedStore);
    }

    /**
     * Does nothing unless needsReset is set. Example: with 3 left codes, rightCodes ["A", ""] and
     * the full mode, row 0 gets 1, row 1 gets 0 because its code is empty, and row 2 gets 0
     * because it has no right entry.
     */
    public void updatePositionFlags() {
        if (needsReset) {
            needsReset = false;
            for (int i = 0; i < leftCodes.size(); i++) {
                if (rightCodes.size() > i && !TextUtils.isEmpty((CharSequence) rightCodes.get(i)))
                    sortFlags.put(i, IntervalDataCache.mode == IntervalDataCache.modeFull ? 1 : 0);
                else
                    sortFlags.put(i, 0);
            }
        }
    }

    /**
     * Parses the HSI state, falling back to 0 when it cannot be parsed, and stores it as the
     * global mode before any UI work. The first call always rebuilds the flags and rebinds the
     * panels. Later calls only act when the mode differs from the last one seen, and they reset
     * the panels only while a row is selected.
     */
    public void onHsiUpdate(String state, HashMap uiFunction) {
        try {
            int tempMode = StringUtil.parseInt(state, 0);
            IntervalDataCache.mode = tempMode;

            if (firstLoad) {
                firstLoad = false;
                updatePositionFlags();
                refreshSides();
            } else if (currentState != tempMode) {
                currentState = tempMode;
                updatePositionFlags();
                if (adapter.getSelectedPosition() >= 0) {
                    leftPanel.reset();
                    rightPanel.reset();
                }
            }

            // The view refresh is posted to mHandler so it runs after the current record has been
            // handled. It runs on every call, even when the mode has not changed.
            mHandler.post(new Runnable() {
                public void run() {
                    IntervalDataCache.refreshView(AppStateHelper.activeFragment.view);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates two copies of the side panel: index 0 becomes the left panel and index 1 the right.
     * The adapter must already exist because both views are bound to it.
     */
    protected void setupSideViews() {
        sideViews = new ArrayList();
        sideViews.add(AppStateHelper.hostActivity.getLayoutInflater().inflate(ResIds.side_panel, null));
        sideViews.add(AppStateHelper.hostActivity.getLayoutInflater().inflate(ResIds.side_panel, null));
        ((View) sideViews.get(0)).setOnClickListener(new SideClickListener(true));
        ((View) sideViews.get(1)).setOnClickListener(new SideClickListener(false));
        // The margin is applied to the right edge of each panel's inner container.
        int margin = (int) IntervalDataCache.getMargin();
        for (Iterator iterator = sideViews.iterator(); iterator.hasNext(); ) {
            View innerContainer = ((View) iterator.next()).findViewById(IdRes.inner_container);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, margin, 0);
            innerContainer.setLayoutParams(params);
        }
        leftPanel = new QuoteSidePanel((LinearLayout) sideViews.get(0), this);
        rightPanel = new QuoteSidePanel((LinearLayout) sideViews.get(1), this);
        adapter.bindSideViews((View) sideViews.get(0), (View) sideViews.get(1));

        // With updateType 1, both panels are flagged for refresh from the start.
        if (SettingHelper.updateType == 1)
            rightPanel.needsRefresh = leftPanel.needsRefresh = true;
    }

    /**
     * Puts the selected row's quotes into the panels, checking the selection against each list's
     * length. A code missing from itemMap gives setQuote a null. The two hooks are then called
     * back to back.
     */
    protected void refreshSides() {
        int pos = adapter.getSelectedPosition();
        if (pos >= 0 && leftCodes.size() > pos) {
            leftPanel.setQuote((FuturesQuote) itemMap.get(leftCodes.get(pos)));
        }
        if (pos >= 0 && rightCodes.size() > pos) {
            rightPanel.setQuote((FuturesQuote) itemMap.get(rightCodes.get(pos)));
        }
        onBeforeRefresh();
        onAfterRefresh();
    }

    /**
     * Decides whether a record outside the list codes and other than the HSI mode record should
     * trigger an underlying-data refresh.
     */
    public abstract boolean isRelevantQuote(NamedStore namedStore);

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void handleQuoteStruct(NamedStore data, HashMap UIFunction) {
        String namedCode = data.getName();
        Map attrMap = data.getAttributes();
        if (!TextUtils.isEmpty(namedCode) && codes.contains(namedCode)) {
            FuturesQuote fq = (FuturesQuote) itemMap.get(namedCode);
            if (fq != null) {
                isNeedRefresh = true;
                fq.applyUpdate(data);
                UIFunction.put(adapterKey, null);
                // When attribute I5 is present, the matching side's panel is refreshed: the day
                // key for a left-side quote and the chart key for a right-side one.
                if (attrMap.get("I5") != null) {
                    if (fq.isLeftSide())
                        UIFunction.put(dayKey, null);
                    else
                        UIFunction.put(chartKey, null);
                }
            }
            dispatchToSides(data);
        } else if (namedCode.equals("HSI") && attrMap.containsKey("292")) {
            onHsiUpdate((String) attrMap.get("292"), UIFunction);
        } else {

            // Call abstract method for subclass-specific relevance check
            if (isRelevantQuote(data)) {
                isNeedRefresh = true;
                UIFunction.put(underlyKey, null);
                if (namedCode.equals(indexCode)) {
                    if (attrMap.containsKey("49") || attrMap.containsKey("34")) {
                        // The right panel's chart is only redrawn in the full mode or when it has
                        // no pending code, and only if a row is selected and the panel holds a
                        // quote.
                        if (IntervalDataCache.mode == IntervalDataCache.modeFull || TextUtils.isEmpty(rightPanel.pendingCode))
                            if (rightPanel != null && adapter.getSelectedPosition() >= 0 && rightPanel.hasQuote()) {
                                UIFunction.put(chartKey, null);
                            }
                        if (data.getAttributes().containsKey("49") && leftPanel.hasQuote()) {
                            UIFunction.put(dayKey, null);
                        }
                    }
                }
            }
            dispatchToSides(data);
            // Attribute I5 marks the left panel for refresh whether or not the record was
            // relevant.
            if (attrMap.containsKey("I5")) {
                UIFunction.put(dayKey, null);
            }
        }
    }

    @Override
    public void handleUI(HashMap UIFunction) {
        if (UIFunction.containsKey(adapterKey) && adapter != null)
            adapter.updateLists(leftCodes, rightCodes);
        if (UIFunction.containsKey(dayKey) && leftPanel.quote != null) {
            leftPanel.refresh();
        }

        if (UIFunction.containsKey(chartKey) && rightPanel.quote != null) {
            rightPanel.refresh();
        }
    }

    /**
     * Does nothing until rootView is set. The adapter is built before setupSideViews, which binds
     * the side views to it.
     */
    public void initViews() {
        if (rootView != null) {
            initPullToRefresh(rootView);
            listView = rootView.findViewById(IdRes.list_view);
            if (swipe.getPullable()) listView.setSwipe(swipe);
            // LoginState instances get an IndexQuoteAdapter, which takes its arguments in a
            // different order from QuoteListAdapter.
            if (this instanceof LoginState)
                adapter = new IndexQuoteAdapter(leftCodes, rightCodes, itemMap, this, swipe);
            else {
                adapter = new QuoteListAdapter(itemMap, leftCodes, rightCodes, listTitle, this, swipe);
            }
            adapter.setSortFlags(sortFlags);
            listView.setAdapter(adapter);
            adapter.setLoaded(true);
            setupSideViews();
        }
    }

    @Override
    public void onSideSelected(FuturesQuote futuresquote) {
        if (futuresquote.isLeftSide())
            leftPanel.setQuote(futuresquote);
        else
            rightPanel.setQuote(futuresquote);
    }

    @Override
    public void onPositionSelected(int position, FuturesQuote left, FuturesQuote right) {
        adapter.selectPosition(position);
        adapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(position);
        if (left != null && left.getLevel() <= 1) {
            if (leftPanel != null)
                leftPanel.setQuote(left);
            if (rightPanel != null)
                rightPanel.setQuote(right);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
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
    public void structList() {
        super.structList();
    }

    /**
     * Opens the chart for the quote shown in one side panel, using interval I5.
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
            // The pending-login flag is set before the panel checks, so it stays set even when the
            // click then returns without opening a chart.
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
}
