/*
 * Shows, for the stock code in BrokerUtils.stockCode, three pinned-header sections of broker rows
 * (turnover, inflow and outflow leaders), along with the stock name and a footer. onCreateView
 * inflates the layout and wires the views in initViews. sendRequest queues footer and reset
 * messages for _refreshUI, then sends one name request and three data requests. Each data listener
 * parses comma-separated lines into maps and hands its list to the adapter as section 0, 1 or 2.
 * Tapping a row stores that row's broker code in BrokerUtils and switches TurnoverTabFragment to
 * menu 1. Tapping the code box opens a keyboard popup that changes the stock code and loads the
 * data again.
 */
package app.broker;

import app.res.AttrRes;
import app.res.IdRes;
import app.res.KeyboardPopup;
import app.res.ResIds;
import app.res.StringRes;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stock Fragment in Broker fragment.
 */
public class BrokerStockFragment extends RefreshContentFragment {

    /**
     * Static handle to the fragment that most recently built its view. It is set in onCreateView
     * and cleared in onDestroyView only while it still points at this instance, so an older
     * fragment's teardown does not clear a newer one.
     */
    public static BrokerStockFragment current;
    /**
     * Message codes that only _refreshUI consumes; msgUpdateFooter works out to 10001.
     */
    private final int msgReset = 10000;
    private final int msgUpdateFooter = msgReset + 1;
    private TransTextView codeView, nameView;
    private PinnedHeaderListView listView;
    private TurnoverListAdapter adapter;
    private String url;
    private TransTextView footerView;
    /**
     * The three section lists hold HashMap<String,String> rows. Each list is cleared and refilled
     * only by its own response listener, and the row-click handler reads it using the clicked
     * position as the index.
     */
    private ArrayList turnoverList = new ArrayList();
    private ArrayList inflowList = new ArrayList();
    private ArrayList outflowList = new ArrayList();
    private View rootView;

    /**
     * Hands a section list to the adapter, where position is the section index (0 turnover, 1
     * inflow, 2 outflow), with the localized no-data text as its empty label; the reset path in
     * _refreshUI passes an empty label instead.
     */
    private void updateList(ArrayList list, int position) {
        adapter.setData(list, position, AppStateHelper.getString(StringRes.noData));
    }


    /**
     * Every view is looked up from rootView, so this must run after inflation and before any
     * request or message touches codeView, nameView, footerView, adapter or swipe.
     */
    private void initViews() {
        ImageView search = (ImageView) rootView.findViewById(IdRes.searchIcon);
        AppStateHelper.setViewSize(search, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        search.setVisibility(View.VISIBLE);

        codeView = (TransTextView) rootView.findViewById(IdRes.stockCodeText);
        nameView = (TransTextView) rootView.findViewById(IdRes.stockNameText);
        listView = (PinnedHeaderListView) rootView.findViewById(IdRes.brokerList);
        swipe = (PullToRefreshLayout) rootView.findViewById(IdRes.swipeLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codeView.getLayoutParams();
        // The code box size is in pixels, scaled by both density factors; with a scale of 2 and a
        // multiplier of 1 the box is 160 by 50.
        params.width = (int) (80f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier);
        params.height = (int) (25f * AppStateHelper.getDensityScale() * AppStateHelper.densityMultiplier);
        codeView.setLayoutParams(params);
        // The code is shown through StringUtil.formatCode with width 5; the reset message repeats
        // the same call after the code changes.
        codeView.setText(StringUtil.formatCode(BrokerUtils.stockCode, 5));
        rootView.findViewById(IdRes.quoteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStateHelper.getQuoteNavigator() != null) {
                    AppStateHelper.getQuoteNavigator().openQuote(BrokerUtils.stockCode, true);
                }
            }
        });
        // Index 0 is textColor and index 1 is backgroundColor, following the order of the int
        // array. Both fall back to white when the theme lacks them, and the TypedArray is recycled
        // only after both colors are read.
        TypedArray ta = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.textColor, AttrRes.backgroundColor});
        footerView = new TransTextView(AppStateHelper.appContext, null);
        footerView.setBackgroundColor(ta.getColor(1, Color.WHITE));
        footerView.setTextColor(ta.getColor(0, Color.WHITE));
        footerView.setTextSize(14);
        ta.recycle();
        // Setting isRefreshing lets whichever response listener finishes next stop the
        // pull-to-refresh animation.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
            }
        });
        listView.addFooterView(footerView);
        adapter = new TurnoverListAdapter();
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section,
                          int position, long id) {
                // The section number selects which list the position indexes. The size and null
                // checks keep an empty list from being read. Otherwise brokerCode keeps whatever
                // value it had before.
                switch (section) {
                    case 0:
                        if (turnoverList.size() > 0 && turnoverList.get(position) != null) {
                            BrokerUtils.brokerCode = (String) ((Map) turnoverList.get(position)).get("code");
                        }
                        break;
                    case 1:
                        if (inflowList.size() > 0 && inflowList.get(position) != null) {
                            BrokerUtils.brokerCode = (String) ((Map) inflowList.get(position)).get("code");
                        }
                        break;
                    case 2:
                        if (outflowList.size() > 0 && outflowList.get(position) != null) {
                            BrokerUtils.brokerCode = (String) ((Map) outflowList.get(position)).get("code");
                        }
                        break;
                }
                // The switch to menu 1 happens for every row tap, including when no new broker
                // code was stored.
                TurnoverTabFragment.instance.changeMenu(1);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section,
                          long id) {
                // No action on section header click.
            }
        });
        // Tapping the stock code opens the code-entry keyboard popup.
        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });
        AppStateHelper.setTextSizeScaled(rootView.findViewById(IdRes.headerLabel1), 12f);
        AppStateHelper.setTextSizeScaled(rootView.findViewById(IdRes.headerLabel3), 12f);
        AppStateHelper.setTextSizeScaled(rootView.findViewById(IdRes.headerLabel5), 12f);
        AppStateHelper.setTextSizeScaled(rootView.findViewById(IdRes.headerLabel6), 12f);
        AppStateHelper.setTextSizeScaled(rootView.findViewById(IdRes.headerLabel2), 12f);
        AppStateHelper.setTextSizeScaled(rootView.findViewById(IdRes.headerLabel4), 12f);

    }

    @Override
    public void _refreshUI(Message msg) {
        // Only the two codes defined above are handled; any other message is ignored. Reset
        // empties all three lists and pushes them with an empty label, so old rows disappear
        // before new responses arrive.
        switch (msg.what) {
            case msgReset:
                turnoverList.clear();
                inflowList.clear();
                outflowList.clear();
                codeView.setText(StringUtil.formatCode(BrokerUtils.stockCode, 5));
                nameView.setText("");
                adapter.setData(turnoverList, 0, "");
                adapter.setData(inflowList, 1, "");
                adapter.setData(outflowList, 2, "");
                break;
            case msgUpdateFooter:
                // String concatenation turns a saved code that was never set into the text "null"
                // after the label.
                footerView.setText(AppStateHelper.getString(StringRes.footerLabel) + BrokerUtils.getSavedCode());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        current = this;
        // Code108 is the list that the keyboard callback passes to isContainCode before it loads
        // the data again.
        code108 = new String[]{"5"};

        // The layout is inflated without a parent; the inherited createView builds the view that
        // is actually returned.
        rootView = inflater.inflate(ResIds.brokerStockLayout, null);
        initViews();

        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the keyboard popup so it does not stay on screen after the view that anchors
        // it is gone.
        showPopupBar(false);
        if (current == this) {
            current = null;
        }
    }

    /**
     * When the list is scrolled away from the top, it jumps to the first row, loads the data again
     * and returns true. At the top it returns false so the caller can handle the action itself.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        // Both messages are queued on mHandler before any request is sent, so the footer update
        // and the clearing of the lists are queued ahead of the new data.
        mHandler.sendEmptyMessage(msgUpdateFooter);
        //Code view UI reset
        mHandler.sendEmptyMessage(msgReset);

        RequestCommand.getNameData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The name is the text after the first "|". If there is no "|", indexOf gives -1,
                // the substring starts at 0, and the whole string is shown.
                List objs = (List) response;
                String strRet = RequestCommand.retrieveName(objs);
                nameView.setText(strRet.substring(strRet.indexOf("|") + 1));
            }
        }, BrokerUtils.stockCode);


        //Turnover Leader
        url = BrokerUtils.buildUrl(false, "2");
        // The url field is rebuilt before each request with buildUrl(false, ...), so it carries
        // stockCode; broker type "2" fetches turnover, "3" inflow and "4" outflow.
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    turnoverList.clear();
                    // An empty body still pushes the cleared list, so the section shows the
                    // no-data label, and it ends the refresh and the loading indicator.
                    if (TextUtils.isEmpty(response)) {
                        updateList(turnoverList, 0);
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipe.refreshFinish(0);
                        }
                        setLoadingVisibility(false);
                        return;
                    }

                    // Each line must have at least 11 comma fields. count stops parsing once 5
                    // rows are stored: the check count > 4 breaks on the sixth line. A shorter row
                    // throws into the catch block, which hides loading but neither updates the
                    // adapter nor ends the refresh.
                    String[] ary = response.split("\\n");
                    int count = 0;
                    for (String row : ary) {
                        if (count > 4) {
                            break;
                        }
                        String[] cols = row.split(",");
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("code", cols[0]);
                        item.put("turnover", cols[1]);
                        item.put("trandedShares", cols[2]);
                        item.put("sellShares", cols[3]);
                        item.put("buyShares", cols[4]);
                        item.put("sellTurnover", cols[5]);
                        item.put("buyTurnover", cols[6]);
                        item.put("differTurnover", cols[7]);
                        item.put("differShare", cols[8]);
                        item.put("average", cols[9]);
                        item.put("cdate", cols[10]);
                        turnoverList.add(item);
                        count++;
                    }
                    updateList(turnoverList, 0);

                    // Whichever of the three listeners completes first clears isRefreshing and
                    // stops the swipe animation; the ones that finish later see false and skip it.
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }

                    setLoadingVisibility(false);

                } catch (Exception e) {
                    // Any parse failure only logs and hides the loading indicator; rows added
                    // before the failure stay in turnoverList.
                    e.printStackTrace();
                    setLoadingVisibility(false);

                }
            }
        }, new AppStateHelper.RefreshErrorListener(), url, "");

        //Inflow Leader
        url = BrokerUtils.buildUrl(false, "3");
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    inflowList.clear();
                    if (TextUtils.isEmpty(response)) {
                        updateList(inflowList, 1);
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipe.refreshFinish(0);
                        }
                        setLoadingVisibility(false);
                        return;
                    }

                    String[] ary = response.split("\\n");
                    int count = 0;
                    for (String row : ary) {
                        if (count > 4) {
                            break;
                        }
                        String[] cols = row.split(",");
                        HashMap<String, String> item = new HashMap<String, String>();
                        // Rows whose flow field contains "-" are skipped and not counted toward
                        // the five. For lines with flows 10, -3 and 8, the list holds the rows for
                        // 10 and 8.
                        if (!cols[1].contains("-")) {
                            item.put("code", cols[0]);
                            item.put("flow", cols[1]);
                            item.put("turnover", cols[2]);
                            item.put("tradedShares", cols[3]);
                            item.put("average", cols[4]);
                            item.put("shareRate", cols[5]);
                            item.put("turnRate", cols[6]);
                            item.put("cdate", cols[7]);
                            item.put("differShare", cols[8]);
                            inflowList.add(item);
                            count++;
                        }
                    }
                    updateList(inflowList, 1);

                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);

                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingVisibility(false);

                }
            }
        }, new AppStateHelper.RefreshErrorListener(), url, "");

        //Outflow Leader
        url = BrokerUtils.buildUrl(false, "4");
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    outflowList.clear();
                    if (TextUtils.isEmpty(response)) {
                        updateList(outflowList, 2);
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipe.refreshFinish(0);
                        }
                        setLoadingVisibility(false);
                        return;
                    }

                    String[] ary = response.split("\\n");
                    int count = 0;
                    for (String row : ary) {
                        if (count > 4) {
                            break;
                        }
                        String[] cols = row.split(",");
                        HashMap<String, String> item = new HashMap<String, String>();
                        // Uses the same filter as the inflow section: rows whose flow field
                        // contains "-" are dropped, and only the kept rows count toward the limit
                        // of five.
                        if (!cols[1].contains("-")) {
                            item.put("code", cols[0]);
                            item.put("flow", cols[1]);
                            item.put("turnover", cols[2]);
                            item.put("tradedShares", cols[3]);
                            item.put("average", cols[4]);
                            item.put("shareRate", cols[5]);
                            item.put("turnRate", cols[6]);
                            item.put("cdate", cols[7]);
                            item.put("differShare", cols[8]);
                            outflowList.add(item);
                            count++;
                        }
                    }
                    updateList(outflowList, 2);

                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);

                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadingVisibility(false);

                }
            }
        }, new AppStateHelper.RefreshErrorListener(), url, "");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the screen view only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            AppStateHelper.trackScreen("Broker_Stock");
        }

    }

    /**
     * Passing true builds the popup once and reuses it, calling reset on later opens; passing
     * false dismisses it if it was ever built.
     */
    protected void showPopupBar(boolean show) {
        if (show) {
            if (keyboard == null) {
                keyboard = (new KeyboardPopup.KeyboardPopupBuilder())
                        .setCodeListener(new KeyboardPopup.CodeListener() {
                            @Override
                            public void onCodeInput(String input) {
                                // Empty input keeps the previous stock code. The data loads again
                                // only while isContainCode(code108) is true.
                                if (!StringUtil.isEmpty(input)) {
                                    BrokerUtils.stockCode = input;
                                }
                                if (isContainCode(code108)) {
                                    performRequest();
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // Dismissal goes through showPopupBar(false), so closing the popup
                                // takes the same path as hiding it from code.
                                showPopupBar(false);
                            }
                        })
                        .setCodeMode(true)
                        .build();
                keyboard.setTitle(AppStateHelper.getString(StringRes.keyboardTitle));
            } else {
                keyboard.reset();
            }
            // The popup is anchored at the bottom of this fragment's view, so it can only be shown
            // while getView() returns a view.
            keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }

}
