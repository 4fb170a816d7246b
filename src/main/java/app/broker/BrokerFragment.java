/*
 * Shows a chosen broker's top rankings in three list sections, one of turnover and two of flow
 * data. sendRequest queues a footer update and a reset on the handler, then fires three string
 * requests; each response parses up to five comma-separated lines into maps held in turnoverList,
 * flowList or shareList, hands them to the adapter, and has fetchNames fill each row's display
 * name later. The code button opens a keyboard popup whose input sets BrokerUtils.brokerCode and
 * reloads; tapping a row stores that row's code in BrokerUtils.stockCode and switches the turnover
 * tab's menu. The static instance points at this fragment between onCreateView and onDestroyView.
 */
package app.broker;

import app.res.AttrRes;
import app.res.IdRes;
import app.res.KeyboardPopup;
import app.res.ResIds;
import app.res.StringRes;
import entity.StockInfo;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerFragment extends RefreshContentFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView only while it still points at this
     * fragment, so one instance's teardown does not clear a newer one.
     */
    public static BrokerFragment instance;
    private View rootView;
    private TransTextView codeView;
    private TransTextView codeNameView;
    private PinnedHeaderListView listView;
    private String requestParams;
    private BrokerAdapter adapter;
    private String codeName;
    private TransTextView footerView;
    /**
     * Message codes for _refreshUI: msgReset clears the lists and the broker name, msgUpdateFooter
     * rewrites the footer text.
     */
    private final int msgReset = 10000;
    private final int msgUpdateFooter = 10001;
    /**
     * The three lists are refilled by the request handlers and indexed by position in the click
     * listener; the adapter keeps its own copies of them.
     */
    private ArrayList turnoverList = new ArrayList();
    private ArrayList flowList = new ArrayList();
    private ArrayList shareList = new ArrayList();

    public BrokerFragment() {
    }

    /**
     * Each data-driven section update passes the no-data string as the placeholder text.
     */
    private void showSection(ArrayList items, int section) {
        this.adapter.updateSection(items, section, AppSession.getString(StringRes.no_data));
    }

    /**
     * Needs rootView to be inflated first; it creates adapter, listView and footerView, which the
     * handlers and request listeners use later.
     */
    private void initViews() {
        this.codeView = (TransTextView) this.rootView.findViewById(IdRes.code_button);
        this.codeNameView = (TransTextView) this.rootView.findViewById(IdRes.name_text);
        this.listView = (PinnedHeaderListView) this.rootView.findViewById(IdRes.list_view);
        this.rootView.findViewById(IdRes.optional_panel).setVisibility(View.GONE);
        this.swipe = (PullToRefreshLayout) this.rootView.findViewById(IdRes.swipe_layout);
        LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) this.codeView.getLayoutParams();
        // The code button becomes 80 by 25 units, scaled by the density scale and the session
        // multiplier.
        codeParams.width = (int) (80.0F * AppSession.getDensityScale() * AppSession.densityMultiplier);
        codeParams.height = (int) (25.0F * AppSession.getDensityScale() * AppSession.densityMultiplier);
        this.codeView.setLayoutParams(codeParams);
        this.codeView.setText(AppSession.getString(StringRes.code_button_label));
        this.codeNameView.setText(this.codeName);
        // Index 0 of the typed array is the theme text color and index 1 the background color,
        // each falling back to -1 (opaque white); the array is recycled once both are read.
        TypedArray colors = AppSession.hostActivity.obtainStyledAttributes(new int[]{AttrRes.themeTextColor, AttrRes.themeBackgroundColor});
        this.footerView = new TransTextView(AppSession.appContext, (AttributeSet) null);
        this.footerView.setBackgroundColor(colors.getColor(1, -1));
        this.footerView.setTextColor(colors.getColor(0, -1));
        this.footerView.setTextSize(14.0F);
        colors.recycle();
        // A pull sets isRefreshing so the response handlers know to end the refresh animation.
        this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                BrokerFragment.this.isRefreshing = true;
                BrokerFragment.this.performRequest();
            }
        });
        this.listView.addFooterView(this.footerView);
        this.adapter = new BrokerAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setSwipe(this.swipe);
        // The position indexes the fragment's own list for that section; the size check skips
        // empty sections, where the adapter shows only a placeholder. The menu switch runs on
        // every tap, whether or not a code was stored.
        this.listView.setOnItemClickListener(new PinnedHeaderListView.OnSectionItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int section, int position, long id) {
                switch (section) {
                    case 0:
                        if (BrokerFragment.this.turnoverList.size() > 0 && BrokerFragment.this.turnoverList.get(position) != null) {
                            BrokerUtils.stockCode = (String) ((Map) BrokerFragment.this.turnoverList.get(position)).get("code");
                        }
                        break;
                    case 1:
                        if (BrokerFragment.this.flowList.size() > 0 && BrokerFragment.this.flowList.get(position) != null) {
                            BrokerUtils.stockCode = (String) ((Map) BrokerFragment.this.flowList.get(position)).get("code");
                        }
                        break;
                    case 2:
                        if (BrokerFragment.this.shareList.size() > 0 && BrokerFragment.this.shareList.get(position) != null) {
                            BrokerUtils.stockCode = (String) ((Map) BrokerFragment.this.shareList.get(position)).get("code");
                        }
                }

                TurnoverTabFragment.instance.changeMenu(0);
            }

            @Override
            public void onSectionClick(AdapterView adapterView, View view, int section, long id) {

            }
        });
        this.codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrokerFragment.this.showPopupBar(true);
            }
        });
        AppSession.setTextSizeScaled((TextView) this.rootView.findViewById(IdRes.scaled_label_1), 12.0F);
        AppSession.setTextSizeScaled((TextView) this.rootView.findViewById(IdRes.scaled_label_3), 12.0F);
        AppSession.setTextSizeScaled((TextView) this.rootView.findViewById(IdRes.scaled_label_5), 12.0F);
        AppSession.setTextSizeScaled((TextView) this.rootView.findViewById(IdRes.scaled_label_6), 12.0F);
        AppSession.setTextSizeScaled((TextView) this.rootView.findViewById(IdRes.scaled_label_2), 12.0F);
        AppSession.setTextSizeScaled((TextView) this.rootView.findViewById(IdRes.scaled_label_4), 12.0F);
    }

    /**
     * Requests display names for the comma-joined codes and writes them into the row maps of
     * target once the answer arrives.
     */
    protected void fetchNames(String codes, int section, final ArrayList target) {
        RequestCommand.getNameData(new Response.Listener() {
            public void onResponse(Object response) {
                this.handleNames((List) response);
            }

            public void handleNames(List names) {
                if ((names != null && names.size() != 0) && target.size() != 0) {
                    // the first three lines are skipped, line n + 3 belongs to row n
                    for (int line = 0; line < names.size(); ++line) {
                        if (line >= 3) {
                            String[] fields = ((String) names.get(line)).split(",");
                            // Fields 1 to 3 go to pickLocalizedText; a null or empty pick falls
                            // back to field 3.
                            String name = AppSession.pickLocalizedText(fields[1], fields[2], fields[3]);
                            if (name == null || name.equals("")) {
                                name = fields[3];
                            }

                            HashMap row = (HashMap) target.get(line - 3);
                            row.put("name", StringUtil.formatCode(fields[0], 5) + "  " + name);
                        }
                    }

                    // The maps are the same objects the adapter copied into its sections, so
                    // notifying is enough for the names to appear.
                    BrokerFragment.this.adapter.notifyDataSetChanged();
                }
            }
        }, codes);
    }

    /**
     * Runs the two messages that sendRequest queues on mHandler.
     */
    public void _refreshUI(Message message) {
        switch (message.what) {
            case msgReset:
                this.turnoverList.clear();
                this.flowList.clear();
                this.shareList.clear();
                // The emptied lists reach the adapter through listView.post with an empty message,
                // so the sections show blank placeholders until responses arrive.
                this.listView.post(new Runnable() {
                    public void run() {
                        BrokerFragment.this.adapter.updateSection(BrokerFragment.this.turnoverList, 0, "");
                        BrokerFragment.this.adapter.updateSection(BrokerFragment.this.flowList, 1, "");
                        BrokerFragment.this.adapter.updateSection(BrokerFragment.this.shareList, 2, "");
                    }
                });
                // Looks up the broker code's stock info and picks a localized name, falling back
                // to the default name; with no info the name stays empty.
                StockInfo si = DataLoadScreen.getStockInfo(BrokerUtils.brokerCode, true);
                this.codeName = "";
                if (si != null) {
                    this.codeName = AppSession.pickLocalizedText(si.getPrimaryName(), si.getSecondaryName(), si.getDefaultName());
                    if (this.codeName == null || this.codeName.equals("")) {
                        this.codeName = si.getDefaultName();
                    }
                }

                this.codeNameView.setText(this.codeName);
                break;
            case msgUpdateFooter:
                // Footer shows the footer label followed by BrokerUtils.getSavedCode().
                this.footerView.setText(AppSession.getString(StringRes.footer_label) + BrokerUtils.getSavedCode());
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // code108 is the code list later handed to isContainCode in the keyboard listener.
        code108 = new String[]{"5"};
        this.rootView = inflater.inflate(ResIds.broker_fragment, (ViewGroup) null);
        this.initViews();
        return this.createView(this.rootView);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the popup so it does not stay on screen once the view is gone.
        this.showPopupBar(false);
        if (instance == this) {
            instance = null;
        }
    }

    public void onPause() {
        super.onPause();
        // Hides the soft keyboard tied to the popup's input view, only when the popup has been
        // built.
        InputMethodManager inputManager = (InputMethodManager) AppSession.hostActivity.getSystemService("input_method");
        if (this.keyboard != null) {
            inputManager.hideSoftInputFromWindow(this.keyboard.getInputView().getWindowToken(), 0);
        }

    }

    /**
     * Only acts when the list is scrolled: it jumps to the top, reloads and returns true;
     * otherwise it returns false and does nothing.
     */
    public boolean refreshChildAndScrollTop() {
        if (this.listView != null && this.listView.getScroll() != 0) {
            this.listView.setSelection(0);
            this.performRequest();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Footer then reset messages are queued first; the three requests follow, each URL built by
     * BrokerUtils.buildUrl with its own type argument and each response parsed by its own
     * listener. requestParams is overwritten before each send, so it ends holding the last URL.
     */
    public void sendRequest() {
        this.mHandler.sendEmptyMessage(this.msgUpdateFooter);
        this.mHandler.sendEmptyMessage(this.msgReset);
        this.requestParams = BrokerUtils.buildUrl(true, "9");
        RequestCommand.send4StringData(new Response.Listener() {
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    BrokerFragment.this.turnoverList.clear();
                    // An empty response first shows the no-data placeholder; parsing then runs on
                    // it and any failure lands in the catch.
                    if (TextUtils.isEmpty(response)) {
                        BrokerFragment.this.showSection(BrokerFragment.this.turnoverList, 0);
                    }

                    String codes = "";
                    int count = 0;
                    String[] lines;
                    int lineCount = (lines = response.split("\\n")).length;

                    // count stops the loop after five stored rows; here every line is stored, so
                    // the first five lines are used. A line with fewer than 11 fields throws and
                    // ends the whole parse in the catch.
                    for (int index = 0; index < lineCount; ++index) {
                        String line = lines[index];
                        if (count > 4) {
                            break;
                        }

                        String[] fields = line.split(",");
                        HashMap row = new HashMap();
                        row.put("code", fields[0]);
                        row.put("turnover", fields[1]);
                        row.put("trandedShares", fields[2]);
                        row.put("sellShares", fields[3]);
                        row.put("buyShares", fields[4]);
                        row.put("sellTurnover", fields[5]);
                        row.put("buyTurnover", fields[6]);
                        row.put("differTurnover", fields[7]);
                        row.put("differShare", fields[8]);
                        row.put("average", fields[9]);
                        row.put("cdate", fields[10]);
                        codes = codes + fields[0] + ",";
                        BrokerFragment.this.turnoverList.add(row);
                        ++count;
                    }

                    // Names are requested before the section is shown; they arrive later and
                    // update the same maps.
                    BrokerFragment.this.fetchNames(codes, 0, BrokerFragment.this.turnoverList);
                    BrokerFragment.this.showSection(BrokerFragment.this.turnoverList, 0);
                    // Only a pull-to-refresh sets isRefreshing, so only then is the refresh
                    // animation finished.
                    if (BrokerFragment.this.isRefreshing) {
                        BrokerFragment.this.isRefreshing = false;
                        BrokerFragment.this.swipe.refreshFinish(0);
                    }

                    BrokerFragment.this.setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    BrokerFragment.this.setLoadingVisibility(false);
                    if (BrokerFragment.this.isRefreshing) {
                        BrokerFragment.this.isRefreshing = false;
                        BrokerFragment.this.swipe.refreshFinish(0);
                    }
                }

            }
        }, new AppSession.RefreshErrorListener(), this.requestParams, "");
        this.requestParams = BrokerUtils.buildUrl(true, "6");
        RequestCommand.send4StringData(new Response.Listener() {
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    BrokerFragment.this.flowList.clear();
                    if (TextUtils.isEmpty(response)) {
                        BrokerFragment.this.showSection(BrokerFragment.this.flowList, 1);
                    }

                    String codes = "";
                    int count = 0;
                    String[] lines;
                    int lineCount = (lines = response.split("\\n")).length;

                    for (int index = 0; index < lineCount; ++index) {
                        String line = lines[index];
                        if (count > 4) {
                            break;
                        }

                        String[] fields = line.split(",");
                        HashMap row = new HashMap();
                        // Rows whose flow field contains a minus sign are skipped without
                        // counting, so up to five rows without a minus are kept; e.g. flows 5, -2,
                        // 7 keep the rows for 5 and 7.
                        if (!fields[1].contains("-")) {
                            row.put("code", fields[0]);
                            row.put("flow", fields[1]);
                            row.put("turnover", fields[2]);
                            row.put("tradedShares", fields[3]);
                            row.put("average", fields[4]);
                            row.put("shareRate", fields[5]);
                            row.put("turnRate", fields[6]);
                            row.put("cdate", fields[7]);
                            row.put("differShare", fields[8]);
                            codes = codes + fields[0] + ",";
                            BrokerFragment.this.flowList.add(row);
                            ++count;
                        }
                    }

                    BrokerFragment.this.fetchNames(codes, 1, BrokerFragment.this.flowList);
                    BrokerFragment.this.showSection(BrokerFragment.this.flowList, 1);
                    if (BrokerFragment.this.isRefreshing) {
                        BrokerFragment.this.isRefreshing = false;
                        BrokerFragment.this.swipe.refreshFinish(0);
                    }

                    BrokerFragment.this.setLoadingVisibility(false);
                } catch (Exception e) {
                    // A failure is logged and the loading indicator hidden.
                    e.printStackTrace();
                    BrokerFragment.this.setLoadingVisibility(false);
                }

            }
        }, new AppSession.RefreshErrorListener(), this.requestParams, "");
        this.requestParams = BrokerUtils.buildUrl(true, "7");
        RequestCommand.send4StringData(new Response.Listener() {
            public void onResponse(Object response) {
                this.handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    BrokerFragment.this.shareList.clear();
                    if (TextUtils.isEmpty(response)) {
                        BrokerFragment.this.showSection(BrokerFragment.this.shareList, 2);
                    }

                    String codes = "";
                    int count = 0;
                    String[] lines;
                    int lineCount = (lines = response.split("\\n")).length;

                    for (int index = 0; index < lineCount; ++index) {
                        String line = lines[index];
                        if (count > 4) {
                            break;
                        }

                        String[] fields = line.split(",");
                        HashMap row = new HashMap();
                        // Same skip rule and field layout as the flow request, stored in shareList
                        // for section 2.
                        if (!fields[1].contains("-")) {
                            row.put("code", fields[0]);
                            row.put("flow", fields[1]);
                            row.put("turnover", fields[2]);
                            row.put("tradedShares", fields[3]);
                            row.put("average", fields[4]);
                            row.put("shareRate", fields[5]);
                            row.put("turnRate", fields[6]);
                            row.put("cdate", fields[7]);
                            row.put("differShare", fields[8]);
                            codes = codes + fields[0] + ",";
                            BrokerFragment.this.shareList.add(row);
                            ++count;
                        }
                    }

                    BrokerFragment.this.fetchNames(codes, 2, BrokerFragment.this.shareList);
                    BrokerFragment.this.showSection(BrokerFragment.this.shareList, 2);
                    if (BrokerFragment.this.isRefreshing) {
                        BrokerFragment.this.isRefreshing = false;
                        BrokerFragment.this.swipe.refreshFinish(0);
                    }

                    BrokerFragment.this.setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    BrokerFragment.this.setLoadingVisibility(false);
                }

            }
        }, new AppSession.RefreshErrorListener(), this.requestParams, "");
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tracks the screen only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            AppSession.trackScreen("Broker_Broker");
        }
    }

    protected void showPopupBar(boolean show) {

        // Builds the popup once and reuses it, clearing old input on later shows; 80 is
        // Gravity.BOTTOM, so it appears at the bottom of the fragment's view.
        if (show) {
            if (this.keyboard == null) {
                (this.keyboard = (new KeyboardPopup.KeyboardPopupBuilder()).setCodeListener(new KeyboardPopup.CodeListener() {
                    @Override
                    public void onCodeInput(String code) {
                        // An empty code keeps the previous broker code; the reload runs whenever
                        // isContainCode accepts code108, whether or not the code changed.
                        if (!StringUtil.isNullOrEmpty(code)) {
                            BrokerUtils.brokerCode = code;
                        }

                        if (BrokerFragment.this.isContainCode(BrokerFragment.this.code108)) {
                            BrokerFragment.this.performRequest();
                        }

                    }

                    @Override
                    public void onDismiss() {
                        // Dismissal from the popup side goes through showPopupBar(false), the same
                        // path as onDestroyView.
                        BrokerFragment.this.showPopupBar(false);
                    }
                }).setAutoDismiss(true).build()).setTitle(AppSession.getString(StringRes.keyboard_title));
            } else {
                this.keyboard.clearInput();
            }

            this.keyboard.showAtLocation(this.getView(), 80, 0, 0);
        } else if (this.keyboard != null) {
            this.keyboard.dismiss();
        }

    }
}
