/*
 * Shows a stock screener web page in a WebView and connects it to native features through
 * JavaScript bridge methods registered under the name "App". The page can save, rename, delete and
 * list named strategies, which are stored as one JSON array string in shared preferences. It can
 * also add chosen stock codes to the watch list or to a portfolio, open a quote, and push its sort
 * state. Native code answers by evaluating page functions such as sort, notice, refresh, back and
 * receiveMessage through messageHandler. Portfolio additions run on a single worker, and each
 * server reply posts message 1, which _refreshUI counts until the loading overlay can close.
 */
package com.talrotia.library.mq.market;

import app.res.ColorRes;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.android.iq.hybrid.MyWebView;
import com.talrotia.library.components.PortfolioPickerDialog;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.WatchListChoiceDialog;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchListManager;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import app.ui.AppBridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import callback.ResultCallback2;

public class ScreenerMainFM extends BaseFragment {
    public MyWebView webView;
    private ImageView refreshButton;
    private ImageView popupButton;
    /**
     * Scratch copy of the current watch-list codes, refilled on each addAllToWatchList call and
     * used only for its limit and duplicate checks.
     */
    private ArrayList pendingStockList = new ArrayList();
    /**
     * Codes picked on the page, replaced on every addToWatchList call; before a portfolio add,
     * codes already in that portfolio are removed from it.
     */
    private List selectedStocks = new ArrayList();
    /**
     * Portfolio index from the picker; used both to build AddStocksTask and to name the portfolio
     * in the completion toast.
     */
    private int selectedGroupIndex;
    private PortfolioPickerDialog groupPickerDialog;
    /**
     * Opened lazily by whichever strategy method runs first; every method that touches it first
     * checks for null.
     */
    private SharedPreferences strategyPrefs;
    private WatchListChoiceDialog watchListDialog;
    /**
     * Starts true and turns false once the page reports full progress; sendRequest and
     * reloadContent only talk to the page while it is false.
     */
    private boolean pageFinished = true;
    private ImageView sortIcon;
    private View rootView;
    private RelativeLayout loadingView;
    /**
     * Display labels keyed by sort value, while sortFieldValues keeps the order in which the
     * values are shown.
     */
    private HashMap<String, String> sortFieldLabels = new HashMap<>();
    private List<String> sortFieldValues = new ArrayList<>();
    private SortByFieldScreenerPopupWindow sortPopup;
    /**
     * Defaults restored by resetSortFields and by showSorting("hide"); setSortParam replaces them
     * with the page's current values.
     */
    public String sortOrder = "D";
    public String sortField = "36";
    /**
     * Follows the visibility hint; while true, each setLoadingVisibility call schedules the
     * overlay to hide itself after 20 seconds.
     */
    protected boolean autoHideLoading = true;
    // progress of the stocks added to a portfolio by AddStocksTask
    private int receivedCount = 0;
    /**
     * Both counters are reset at the start of each AddStocksTask run, so a new batch restarts the
     * count.
     */
    private int expectedCount = 0;

    /**
     * Shared by the popup, refresh and sort buttons and dispatched on view id.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.popup_button) {
                showPopupBar(true);
            } else if (id == IdRes.refresh_button) {
                sendRequest();
            } else if (id == IdRes.sort_button) {
                // The sort popup is built on first use from the default fields; resetSortFields
                // also puts sortField and sortOrder back to their defaults.
                if (sortPopup == null) {
                    resetSortFields();
                    initSortPopup();
                } else if (sortFieldValues.size() == 0 || sortFieldLabels.size() == 0) {
                    resetSortFields();
                    sortPopup.setSortFields(sortFieldLabels, sortFieldValues);
                    sortPopup.setSortFieldOrder(sortField, sortOrder);
                }
                sortPopup.show();
            }
        }
    };

    /**
     * For the defaults this evaluates sort({"curValue":"36","curOrder":"D"}), so the page applies
     * the sort chosen natively.
     */
    private void sendSortState() {
        JsonObject obj = new JsonObject();
        obj.add("curValue", new JsonPrimitive(this.sortField));
        obj.add("curOrder", new JsonPrimitive(this.sortOrder));
        evaluateJs("sort(" + new GsonBuilder().create().toJson(obj) + ")");
    }

    /**
     * Must run after rootView is inflated; it wires the three buttons, configures the WebView,
     * queues the page load and registers the bridge.
     */
    private void initViews() {
        refreshButton = rootView.findViewById(IdRes.refresh_button);
        popupButton = rootView.findViewById(IdRes.popup_button);
        popupButton.setOnClickListener(itemClickListener);
        refreshButton.setOnClickListener(itemClickListener);
        webView = rootView.findViewById(IdRes.web_view);
        sortIcon = rootView.findViewById(IdRes.sort_button);
        sortIcon.setOnClickListener(itemClickListener);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings s = webView.getSettings();
        s.setBlockNetworkImage(false);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setPluginState(WebSettings.PluginState.ON);
        s.setBuiltInZoomControls(false);
        s.setJavaScriptEnabled(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Identifies the app version, Android release, manufacturer and model to the screener
        // server.
        String userAgent = "MQ/" + AuthenticationUtils.getAppVersion() + " (Android " + android.os.Build.VERSION.RELEASE + ") " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        s.setUserAgentString(userAgent);


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire before loading is complete, so the overlay is hidden
                // only at 100 percent progress; this is also the only place that clears
                // pageFinished.
                if (webView.getProgress() == 100) {
                    setLoadingVisibility(false);
                    pageFinished = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links with the same scheme, host and port as the screener URL stay in the
                // WebView; anything else is handed to another app and the WebView load is
                // cancelled by returning true.
                if (isScreenerOrigin(url)) {
                    return false; // let the WebView load the screener page itself
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no application can open this link
                }
                return true;
            }
        });

        // The page URL is the configured screener address plus buildQueryString, and the overlay
        // is shown while it loads.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                String url = AppStateHelper.getString(StringRes.screener_url) + buildQueryString();
                setLoadingVisibility(true);
                webView.loadUrl(url);
            }
        });
        // Every @JavascriptInterface method of this fragment becomes callable from page script as
        // App.
        webView.addJavascriptInterface(this, "App");

    }

    /**
     * Compares only origin parts and ignores path and query. Uri.getPort returns -1 when no port
     * is written, so an address with an explicit port does not match one without. A null URL, or a
     * screener URL with no host or scheme, never matches.
     */
    private boolean isScreenerOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppStateHelper.getString(StringRes.screener_url));
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * Bridge callbacks and worker threads call this, so the evaluation is posted through
     * messageHandler; the script's return value is ignored.
     */
    private void evaluateJs(final String script) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:" + script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        });
    }

    /**
     * Builds {"opr":opr,"strategy_name":name} and leaves out the name key when name is null, as
     * the delete and rename notices do.
     */
    private void sendStrategyNotice(String opr, String name) {
        JsonObject notice = new JsonObject();
        notice.add("opr", new JsonPrimitive(opr));
        if (name != null) {
            notice.add("strategy_name", new JsonPrimitive(name));
        }
        sendNotice(new GsonBuilder().create().toJson(notice));
    }

    /**
     * Splits a comma list and keeps only entries that StringUtil.parseInt does not turn into -1. A
     * kept entry is stored as the int's decimal text, so a code with leading zeros is saved
     * without them.
     */
    private List parseStockCodes(String str) {
        String[] codes = str.split(",");
        List list = new ArrayList();
        if (codes != null || codes.length > 0) {
            for (String code : codes) {
                int num = StringUtil.parseInt(code);
                if (num != -1) {
                    list.add(num + "");
                }
            }
        } else {
            int num = StringUtil.parseInt(str);
            if (num != -1) {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * Runs on AppStateHelper.singleWorker. Each code is inserted into the local portfolio first,
     * and the server call then confirms or rolls it back.
     */
    public class AddStocksTask implements Runnable {
        private final List stockCodes;
        private final int groupIndex;

        public AddStocksTask(int i, List list) {
            this.stockCodes = list;
            groupIndex = i;
        }

        @Override
        public void run() {
            // The entry date is today's date written as yyyy-MM-dd in the fixed GMT+08:00 zone,
            // whatever the device zone is.
            Calendar ca = Calendar.getInstance();
            Date time = ca.getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            final String dateStr = format.format(time);

            // _refreshUI compares its count with expectedCount, so these values must be set before
            // any callback can post message 1.
            receivedCount = 0;
            expectedCount = stockCodes.size();
            for (int i = 0; i < expectedCount; i++) {
                final String code = (String) stockCodes.get(i);
                PorDataStruct por = new PorDataStruct();
                por.setCode(code);
                por.setDate(dateStr);

                WatchListManager.getPortfolioData(groupIndex).put(code, por);
                // Inserting at index 0 puts the newest codes at the top of the portfolio list.
                WatchListManager.getPortfolioCodes(groupIndex).add(0, code);

                WatchListManager.addPortfolioStock(groupIndex, AppStateHelper.appResources.getString(StringRes.portfolio_default_entry), getTokenUidParams(), code, "", "", "", dateStr, new ResultCallback2() {
                    @Override
                    public void onResult(int result) {
                        // undo the local insert when the server rejects the stock
                        if (result != 0) {
                            WatchListManager.getPortfolioData(groupIndex).remove(code);
                            WatchListManager.getPortfolioCodes(groupIndex).remove(code);
                        }
                        // Posted for every reply, success or failure, so the count can reach
                        // expectedCount even when some adds fail.
                        messageHandler.obtainMessage(1).sendToTarget();
                    }
                });
            }
        }
    }


    /**
     * Bridge methods are called on a WebView thread, not the UI thread, so the menu change is
     * posted through messageHandler.
     */
    @JavascriptInterface
    @Keep
    public void back() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                ModuleManager.changeMainMenu(20);
            }
        });
    }

    @Override
    public void _refresh(List list) {

    }

    /**
     * Counts message 1 replies with a pre-increment, so only the reply that makes the count equal
     * fires. With 3 codes, replies one and two do nothing and reply three hides the overlay and
     * shows the toast for the selected portfolio.
     */
    @Override
    public void _refreshUI(Message msg) {

        if (msg.what == 1 && ++receivedCount == expectedCount) {
            setLoadingVisibility(false);
            String title = AppStateHelper.getString(StringRes.stocks_added, AppStateHelper.getString(StringRes.portfolio_name, selectedGroupIndex));
            new ToastPopup(title, AppStateHelper.getDrawableById(DrawableIds.icon_popup_accept)).show();
        }
    }

    /**
     * A null name opens StrategyNameDialog to ask for one. A name that is already saved has its
     * info overwritten in place at the same index, after which the list is committed, a toast is
     * shown and saveNotice is sent. Any other name changes nothing.
     */
    @JavascriptInterface
    @Keep
    public void addOrUpdateStInfo(String name, final String info) {
        if (strategyPrefs == null) {
            strategyPrefs = AppStateHelper.appContext.getSharedPreferences("pref_strategy_json", 0);
        }
        JsonArray array = loadStrategyArray();
        if (name == null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    new StrategyNameDialog(null, info).show();
                }
            });
        } else if (findStrategyIndex(name) >= 0) {
            int i = findStrategyIndex(name);
            if (i >= 0) {
                // array was loaded before the lookup, and each load parses a fresh copy, so the
                // change persists only through the commit that follows.
                array.set(i, buildStrategyJson(name, info));
            }
            strategyPrefs.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(array)).commit();
            new ToastPopup( "    " + AppBridge.getFormattedString(StringRes.strategy_saved) + "    ", AppStateHelper.getDrawableById(DrawableIds.icon_popup_accept)).show();
            sendStrategyNotice("saveNotice", name);
        }
    }

    /**
     * An empty string, or one with no numeric codes, does nothing. Logged-in SS users choose
     * between the watch list and a portfolio; all other users go straight to the watch list.
     */
    @JavascriptInterface
    @Keep
    public void addToWatchList(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        selectedStocks.clear();
        selectedStocks.addAll(parseStockCodes(str));
        if (selectedStocks.size() == 0) {
            return;
        }
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MainHelper.isLoggedIn() && AccountState.isSsUser()) {
                    watchListDialog = new WatchListChoiceDialog(AppStateHelper.appContext, AppStateHelper.getString(StringRes.add_to_title), AppStateHelper.getString(StringRes.watchlist_title), AppStateHelper.getString(StringRes.portfolio_title));
                    watchListDialog.setOnChoiceListener(new WatchListChoiceDialog.OnChoiceListener() {
                        @Override
                        public void onWatchListChosen() {
                            addAllToWatchList();
                        }

                        @Override
                        public void onPortfolioChosen() {
                            showWatchListGroupDialog();
                        }
                    });
                    watchListDialog.showAt(getView());
                } else {
                    addAllToWatchList();
                }
            }
        });
    }

    /**
     * The limit counts existing plus selected codes, including ones already present: 45 existing
     * plus 6 selected is 51, which is over 50, so a red toast with the current count of 45 is
     * shown and nothing is added.
     */
    private void addAllToWatchList() {
        String name = AppStateHelper.getString(StringRes.watchlist_title);
        pendingStockList.clear();
        pendingStockList.addAll(WatchListManager.getWatchListCodes());
        int size = pendingStockList.size();
        if (selectedStocks.size() + size > 50) {
            new ToastPopup(AppStateHelper.getString(StringRes.stock_limit_exceeded, name, size + ""), AppStateHelper.getDrawableById(DrawableIds.icon_red_button)).show();
            return;
        }

        // If every selected code is already there, only the already-added toast appears; otherwise
        // the whole selection is passed to WatchListManager.
        if (pendingStockList.containsAll(selectedStocks)) {
            new ToastPopup(AppStateHelper.getString(StringRes.stocks_already_added, name), AppStateHelper.getDrawableById(DrawableIds.icon_popup_accept)).show();
        } else {
            WatchListManager.addWatchListCodes(selectedStocks);
            new ToastPopup(AppStateHelper.getString(StringRes.stocks_added, name), AppStateHelper.getDrawableById(DrawableIds.icon_popup_accept)).show();
        }
    }

    /**
     * Removes the first entry whose strategy_name equals strName. The list is rewritten and the
     * deleted toast and deleteNotice are sent even when nothing matched or strName is empty.
     */
    @JavascriptInterface
    @Keep
    public void deleteStrategy(String strName) {
        if (strategyPrefs == null) {
            strategyPrefs = AppStateHelper.appContext.getSharedPreferences("pref_strategy_json", 0);
        }
        JsonArray array = loadStrategyArray();
        Iterator it = array.iterator();
        JsonObject jo = null;
        while (true) {
            if (it.hasNext()) {
                JsonObject obj = ((JsonElement) it.next()).getAsJsonObject();
                if (!TextUtils.isEmpty(strName) && strName.equals(obj.get("strategy_name").getAsString())) {
                    jo = obj;
                    break;
                }
            } else {
                break;
            }
        }
        if (jo != null) {
            array.remove(jo);
        }
        strategyPrefs.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(array)).commit();
        new ToastPopup(AppBridge.getFormattedString(StringRes.strategy_deleted), AppStateHelper.getDrawableById(DrawableIds.icon_popup_accept)).show();
        sendStrategyNotice("deleteNotice", null);
    }

    /**
     * Returns the stored JSON array text as it is, or null when no strategy has ever been saved.
     */
    @JavascriptInterface
    @Keep
    public String getStrategyList() {
        if (strategyPrefs == null) {
            strategyPrefs = AppStateHelper.appContext.getSharedPreferences("pref_strategy_json", 0);
        }
        return strategyPrefs.getString("pref_strategy_list", null);
    }

    /**
     * Only codes that StringUtil.parseInt accepts are opened; anything it returns -1 for is
     * ignored.
     */
    @JavascriptInterface
    @Keep
    public void jumpToQuote(String str) {
        if (StringUtil.parseInt(str) != -1) {
            AppStateHelper.getQuoteNavigator().openQuote(str, true);
        }
    }

    /**
     * Always consumes the back press and asks the page to handle it by evaluating back(); the page
     * may then call App.back to leave.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            notifyBack();
        }
        return true;
    }

    /**
     * The inflated layout is wrapped by createView, which adds the loading overlay on top of it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(ResIds.fm_market_screener, container, false);
        initViews();
        // After 2 seconds this fragment registers itself as the current fragment, but only if no
        // other one is set.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppStateHelper.getCurrentFragment() == null) {
                    AppStateHelper.setCurrentFragment(ScreenerMainFM.this);
                }
            }
        }, 2000);

        return createView(rootView);
    }

    /**
     * Opens the name dialog prefilled with the old name and with no info, which puts the dialog in
     * rename mode.
     */
    @JavascriptInterface
    @Keep
    public void renameStrategy(final String oldname) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                new StrategyNameDialog(oldname, null).show();
            }
        });
    }

    /**
     * One dialog serves two modes: a null oldStrategyName saves strategyInfo under a new name, and
     * a non-null one renames that entry. Input is checked for blank, longer than 15 characters and
     * already used, in that order.
     */
    private class StrategyNameDialog extends Dialog {
        private View dialogView;
        private EditText nameInput;
        private TransTextView messageText;
        private String strategyInfo;
        private String oldStrategyName;
        private boolean errorShown = false;
        // what 3 shows an error, what 4 restores the normal prompt
        private Handler messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                final String str = (String) msg.obj;
                messageText.setText(str);
                if (msg.what == 3) {
                    errorShown = true;
                    messageText.setTextColor(getResources().getColor(ColorRes.throttle_text));
                } else if (msg.what == 4) {
                    errorShown = false;
                    messageText.setTextColor(getResources().getColor(ColorRes.no_change));
                }


            }
        };
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == IdRes.confirm_button) {
                    String name = nameInput.getText().toString();

                    // Only space characters are stripped for this check, so "   " counts as blank
                    // and shows the prompt as an error.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.replaceAll(" ", ""))) {
                        Message msg = messageHandler.obtainMessage(3);
                        msg.obj = AppBridge.getFormattedString(StringRes.strategy_name_prompt);
                        msg.sendToTarget();
                        return;
                    }
                    // A 16-character name closes this dialog and shows a confirm dialog;
                    // confirming opens a new dialog with the same mode and info, so the typed text
                    // is not kept.
                    if (nameInput.getText().toString().length() > 15) {
                        dismiss();
                        TradeMsgDialog dialog = new TradeMsgDialog(0);
                        dialog.setBothBtnText(AppBridge.getFormattedString(StringRes.msg_dialog_confirm), AppBridge.getFormattedString(StringRes.msg_dialog_cancel));
                        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                            @Override
                            public void doConfirm() {
                                new StrategyNameDialog(oldStrategyName, strategyInfo).show();
                            }
                        });
                        dialog.showMsg(AppBridge.getFormattedString(StringRes.strategy_name_too_long));
                        return;

                    }
                    // Renaming a strategy to its own current name also matches here and shows the
                    // already-exists error.
                    if (findStrategyIndex(name) >= 0) {
                        Message msg = messageHandler.obtainMessage(3);
                        msg.obj = AppBridge.getFormattedString(StringRes.strategy_name_exists);
                        msg.sendToTarget();
                    } else {
                        if (oldStrategyName == null) {
                            saveStrategy(name, strategyInfo);
                            new ToastPopup( "    " + AppBridge.getFormattedString(StringRes.strategy_saved) + "    ", AppStateHelper.getDrawableById(DrawableIds.icon_popup_accept)).show();
                        } else {
                            renameStrategyEntry(oldStrategyName, name);
                            new ToastPopup( "    " + AppBridge.getFormattedString(StringRes.strategy_renamed) + "    ", AppStateHelper.getDrawableById(DrawableIds.icon_popup_accept)).show();
                        }

                        dismiss();
                    }
                } else if (v.getId() == IdRes.cancel_button) {
                    dismiss();
                }
            }
        };

        public StrategyNameDialog(String oldName, String info) {
            super(ScreenerMainFM.this.getContext());

            oldStrategyName = oldName;
            strategyInfo = info;

            dialogView = LayoutInflater.from(ScreenerMainFM.this.getContext()).inflate(ResIds.trade_order_clearing_dialog, null);
            ((TransTextView) dialogView.findViewById(IdRes.confirm_button)).setOnClickListener(buttonClickListener);
            ((TransTextView) dialogView.findViewById(IdRes.cancel_button)).setOnClickListener(buttonClickListener);

            // Feature id 1 is Window.FEATURE_NO_TITLE, and it has to be requested before
            // setContentView.
            requestWindowFeature(1);
            setContentView(dialogView);
            messageText = dialogView.findViewById(IdRes.message_text);
            nameInput = (EditText) dialogView.findViewById(IdRes.name_input);
            if (oldName != null) {
                nameInput.setText(oldName);
                nameInput.setSelectAllOnFocus(true);
            }

            // Integer division comes first. For example, a screenWidth of 1080 gives (1080 / 5) * 3 =
            // 648.
            int width = (AppStateHelper.screenWidth / 5) * 3;
            // Height is a quarter of the screen, so a screenHeight of 1920 gives 480.
            int height = (int) (AppStateHelper.screenHeight / 4.0f);

            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                // The window background is made transparent so the dialog layout shows its own
                // shape, and whatever lies behind is dimmed to 60 percent.
                params.dimAmount = 0.6f;
                window.setAttributes(params);
            }

            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nameInput == null && TextUtils.isEmpty(nameInput.getText().toString())) {
                        return;
                    }
                    // After an error, any edit swaps the message back to the normal prompt in its
                    // usual color.
                    if (errorShown) {
                        Message msg = messageHandler.obtainMessage(4);
                        msg.obj = AppBridge.getFormattedString(StringRes.strategy_name_prompt);
                        msg.sendToTarget();
                    }
                }
            });

            nameInput.requestFocus();
            // Posted to the input view so the keyboard toggle runs after the dialog setup has
            // finished.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }
    }

    /**
     * A null info does nothing. The new entry is placed in front of the old ones, so the newest
     * strategy comes first. Names are not checked for duplicates here; the dialog does that before
     * calling.
     */
    private void saveStrategy(String name, String info) {
        if (info == null) {
            return;
        }
        if (strategyPrefs == null) {
            strategyPrefs = AppStateHelper.appContext.getSharedPreferences("pref_strategy_json", 0);
        }

        JsonArray oldStrArray = loadStrategyArray();
        JsonArray newStrArray = new JsonArray();

        JsonObject json = buildStrategyJson(name, info);
        newStrArray.add(json);
        if (oldStrArray.size() > 0) {
            newStrArray.addAll(oldStrArray);
        }
        strategyPrefs.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(newStrArray)).commit();
        sendStrategyNotice("saveNotice", name);
    }

    /**
     * Reads and parses preferences again on every call and returns the first index whose
     * strategy_name equals name. An empty or null name always gives -1.
     */
    private int findStrategyIndex(String name) {
        JsonArray arr = loadStrategyArray();
        for (int i = 0; i < arr.size(); i++) {
            JsonObject obj = arr.get(i).getAsJsonObject();
            if (!TextUtils.isEmpty(name) && name.equals(obj.get("strategy_name").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the stored info and replaces the entry at the same index, so the list order is
     * unchanged. An unknown old name writes nothing and sends no notice.
     */
    private void renameStrategyEntry(String oldName, String newName) {
        if (strategyPrefs == null) {
            strategyPrefs = AppStateHelper.appContext.getSharedPreferences("pref_strategy_json", 0);
        }
        JsonArray array = loadStrategyArray();
        JsonObject newJson = null;
        int index = findStrategyIndex(oldName);
        if (index >= 0) {
            JsonObject jo = array.get(index).getAsJsonObject();
            String info = jo.get("strategy_info").getAsString();
            newJson = buildStrategyJson(newName, info);
            array.set(index, newJson);
            strategyPrefs.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(array)).commit();
            sendStrategyNotice("renameNotice", null);
        }
    }

    /**
     * Before the page has fully loaded there is nothing to refresh, so the call is dropped.
     */
    public void sendRequest() {
        if (!pageFinished) {
            refreshWebPage();
        }
    }

    private void refreshWebPage() {
        evaluateJs("refresh()");
    }

    /**
     * Becoming visible also turns on the overlay auto-hide and refreshes the page if it has
     * loaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        autoHideLoading = isVisibleToUser;
        if (isVisibleToUser) {
            sendRequest();
        }
    }

    private void sendNotice(String json) {
        String fun = "notice(" + json + ")";
        evaluateJs(fun);
    }

    /**
     * Logged-in users get DLSS, RTSS or SS, checked in that order, or an empty type if none
     * applies; logged-out users get BMP. A logged-out user with English selected and updownColor 0
     * gets ?token=<code>&lang=en&userType=BMP&updownColor=0.
     */
    private String buildQueryString() {
        String userType = MainHelper.isLoggedIn() ? (AccountState.isDlssUser() ? "DLSS" : (AccountState.isRtssUser() ? "RTSS" : (AccountState.isSsUser() ? "SS" : "")))
                : "BMP";
        return "?token=" + AppStateHelper.getDefaultQuoteCode() + "&lang=" + (SettingHelper.checkLan(2) ? "en" : SettingHelper.getLanTopicCode()) + "&userType=" + userType + "&updownColor=" + (SettingHelper.upDownColor == 0 ? "0" : "1");

    }

    private JsonObject buildStrategyJson(String name, String info) {
        JsonObject json = new JsonObject();
        json.add("strategy_name", new JsonPrimitive(name));
        json.add("strategy_info", new JsonPrimitive(info));
        return json;
    }

    /**
     * Each call parses a new JsonArray from the stored text, so callers edit a copy and have to
     * write it back. No saved text gives an empty array.
     */
    private JsonArray loadStrategyArray() {
        if (strategyPrefs == null) {
            strategyPrefs = AppStateHelper.appContext.getSharedPreferences("pref_strategy_json", 0);
        }
        String data = strategyPrefs.getString("pref_strategy_list", null);
        if (data == null) {
            return new JsonArray();
        } else {
            return new JsonParser().parse(data).getAsJsonArray();
        }
    }

    /**
     * Starts with "&" so it can be added after other query parameters.
     */
    private String getTokenUidParams() {
        return "&token=" + AppStateHelper.getDefaultQuoteCode() + "&uid=" + MainHelper.getLinkUrl();
    }

    private void refreshStocks() {
        // The overlay goes up before the worker starts, and _refreshUI takes it down once every
        // reply has been counted.
        setLoadingVisibility(true);
        // The task gets its own copy of selectedStocks, so later changes to the list do not reach
        // the worker.
        AppStateHelper.singleWorker.execute(new AddStocksTask(selectedGroupIndex, new ArrayList(selectedStocks)));
    }

    /**
     * The picker is built once and reused, and it is only shown if it is not already showing.
     */
    private void showWatchListGroupDialog() {
        if (groupPickerDialog == null) {
            groupPickerDialog = new PortfolioPickerDialog(AppStateHelper.hostActivity);
            groupPickerDialog.setOnPortfolioSelectedListener(new PortfolioPickerDialog.OnPortfolioSelectedListener() {
                @Override
                public void onPortfolioSelected(int index) {
                    selectedGroupIndex = index;
                    // The portfolio is loaded first so the checks below see its current codes; a
                    // non-zero result ends the flow silently.
                    WatchListManager.loadPortfolio(getTokenUidParams(), selectedGroupIndex, new ResultCallback2() {
                        @Override
                        public void onResult(int result) {
                            if (result == 0) {
                                List stockList = WatchListManager.getPortfolioCodes(selectedGroupIndex);
                                int size = stockList.size();
                                // Same 50-code limit as the watch list. If the portfolio holds 10
                                // codes including "5" and the selection is "5","6", then 12 is
                                // within the limit, "5" is removed and only "6" is sent.
                                if (selectedStocks.size() + size > 50) {
                                    new ToastPopup(AppBridge.getFormattedString(StringRes.stock_limit_exceeded, AppStateHelper.getString(StringRes.portfolio_name, selectedGroupIndex), size + ""), AppStateHelper.getDrawableById(DrawableIds.icon_red_button)).show();
                                } else if (stockList.containsAll(selectedStocks)) {
                                    new ToastPopup(AppStateHelper.getString(StringRes.stocks_already_added, AppStateHelper.getString(StringRes.portfolio_name, selectedGroupIndex)), AppStateHelper.getDrawableById(DrawableIds.icon_popup_accept)).show();
                                } else {
                                    selectedStocks.removeAll(stockList);
                                    refreshStocks();
                                }
                            }
                        }
                    });
                }
            });
        }
        if (!groupPickerDialog.isShowing()) {
            groupPickerDialog.show();
        }
    }

    /**
     * The token object is serialized and then embedded as a string, so the page receives
     * receiveMessage({"opr":"update","message":"{\"token\":\"...\"}"}) and has to parse message
     * again.
     */
    private void sendTokenUpdate() {
        JsonObject json = new JsonObject();
        json.add("token", new JsonPrimitive(AppStateHelper.getDefaultQuoteCode()));
        String tokenStr = new GsonBuilder().create().toJson(json);
        JsonObject wrapper = new JsonObject();
        wrapper.add("opr", new JsonPrimitive("update"));
        wrapper.add("message", new JsonPrimitive(tokenStr));
        String message = new GsonBuilder().create().toJson(wrapper);
        String fun = "receiveMessage(" + message + ")";
        evaluateJs(fun);
    }

    /**
     * Refills the five default sort values in display order with their labels, and resets the
     * field and order to the defaults.
     */
    private void resetSortFields() {
        sortFieldValues.clear();
        sortFieldValues.add("1");
        sortFieldValues.add("2");
        sortFieldValues.add("40");
        sortFieldValues.add("34");
        sortFieldValues.add("36");
        sortFieldLabels.clear();
        sortFieldLabels.put("1", AppStateHelper.getString(StringRes.sort_label_1));
        sortFieldLabels.put("2", AppStateHelper.getString(StringRes.sort_label_2));
        sortFieldLabels.put("34", AppStateHelper.getString(StringRes.sort_label_34));
        sortFieldLabels.put("40", AppStateHelper.getString(StringRes.sort_label_40));
        sortFieldLabels.put("36", AppStateHelper.getString(StringRes.sort_label_36));
        sortOrder = "D";
        sortField = "36";
    }

    /**
     * Choosing a field in the popup updates both sort values, sends them to the page and closes
     * the popup; an empty field is ignored.
     */
    private void initSortPopup() {
        sortPopup = new SortByFieldScreenerPopupWindow(sortFieldLabels, sortFieldValues);
        sortPopup.setSortFieldOrder(sortField, sortOrder);
        sortPopup.setmCallback(new SortByFieldScreenerPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String newField, String arrangeOrder) {
                if (TextUtils.isEmpty(newField)) {
                    return;
                }
                sortField = newField;
                sortOrder = arrangeOrder;
                sendSortState();
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sortPopup.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The page sends {"sortFields":[{"text":..,"value":..}],"curOrder":..,"curValue":..}. The
     * parsing runs on the handler because it changes views and popup state.
     */
    @JavascriptInterface
    @Keep
    public void setSortParam(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                JsonObject jo = new JsonParser().parse(json).getAsJsonObject();
                if (jo != null) {
                    JsonArray sortFields = jo.get("sortFields").getAsJsonArray();
                    String curOrder = jo.get("curOrder").getAsString();
                    String curValue = jo.get("curValue").getAsString();
                    boolean hasSortFields = false;
                    boolean sortChangeChanged = false;
                    // The native lists are replaced only when the page sends at least one field;
                    // an empty array keeps the current lists.
                    if (sortFields != null && sortFields.size() > 0) {
                        sortFieldLabels.clear();
                        sortFieldValues.clear();
                        for (JsonElement e : sortFields) {
                            JsonObject jo2 = e.getAsJsonObject();
                            String text = jo2.get("text").getAsString();
                            String value = jo2.get("value").getAsString();
                            sortFieldLabels.put(value, text);
                            sortFieldValues.add(value);
                        }
                        hasSortFields = true;
                    }
                    if (!TextUtils.isEmpty(curOrder) && !sortOrder.equals(curOrder)) {
                        sortOrder = curOrder;
                        if (sortIcon != null && sortIcon.getVisibility() == View.VISIBLE) {
                            // "A" selects the ascending icon and any other order selects the
                            // descending one; the icon changes only while it is visible.
                            sortIcon.setImageDrawable(AppStateHelper.getDrawableById(sortOrder.equals("A") ? DrawableIds.icon_ascending : DrawableIds.icon_descending));
                        }
                        sortChangeChanged = true;
                    }
                    if (!TextUtils.isEmpty(curValue) && !sortField.equals(curValue)) {
                        sortField = curValue;
                        sortChangeChanged = true;
                    }
                    // The popup is created lazily if needed, otherwise it is updated only with
                    // what actually changed.
                    if (sortPopup == null) {
                        initSortPopup();
                    } else {
                        if (hasSortFields) {
                            sortPopup.setSortFields(sortFieldLabels, sortFieldValues);
                        }

                        if (sortChangeChanged) {
                            sortPopup.setSortFieldOrder(sortField, sortOrder);
                        }
                    }
                }
            }
        });
    }

    /**
     * Ignored when the state is empty or the sort view is not set up yet.
     */
    @JavascriptInterface
    @Keep
    public void showSorting(final String state) {
        if (TextUtils.isEmpty(state) || sortIcon == null) {
            return;
        }
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("show".equals(state)) {
                    sortIcon.setVisibility(View.VISIBLE);
                } else if ("hide".endsWith(state) && (sortIcon.getVisibility() == View.VISIBLE || sortFieldLabels.size() > 0)) {
                    sortIcon.setVisibility(View.GONE);
                    sortFieldValues.clear();
                    sortFieldLabels.clear();
                    sortOrder = "D";
                    sortField = "36";
                    if (sortPopup != null) {
                        sortPopup.release();
                        sortPopup = null;
                    }
                }
            }
        });
    }

    private void notifyBack() {
        evaluateJs("back()");
    }

    /**
     * Once the page has loaded, a reload sends it the current token instead of reloading the page.
     */
    @Override
    public void reloadContent() {
        super.reloadContent();
        if (!pageFinished) {
            sendTokenUpdate();
        }
    }

    /**
     * Does nothing until createView has created the overlay. While the overlay is shown, refresh
     * on the active fragment is disabled. Each call cancels any pending auto-hide, and when
     * autoHideLoading is on it schedules a new one 20000 ms later.
     */
    public void setLoadingVisibility(final boolean show) {
        if (loadingView == null) {
            return;
        }
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        loadingView.setVisibility(View.VISIBLE);
                        AppStateHelper.activeFragment.setRefreshEnabled(false);
                    }
                } else {
                    if (loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                        AppStateHelper.activeFragment.setRefreshEnabled(true);
                    }
                }
            }
        });
        messageHandler.removeCallbacks(hideLoadingRunnable);
        if (autoHideLoading) {
            messageHandler.postDelayed(hideLoadingRunnable, 1000 * 20);
        }
    }

    /**
     * Fallback that clears the overlay and turns refresh back on if no reply or page-finished
     * event ever hides it.
     */
    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
                AppStateHelper.activeFragment.setRefreshEnabled(true);
            }
        }
    };

    /**
     * The FrameLayout stacks the overlay over the page, and its touch listener returns true so
     * taps never reach the page underneath. The overlay starts hidden.
     */
    protected View createView(View v) {
        ViewGroup contentView = new FrameLayout(AppStateHelper.hostActivity);
        contentView.addView(v);
        loadingView = (RelativeLayout) LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.loading_page, null);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingView.setVisibility(View.GONE);
        contentView.addView(loadingView);
        return contentView;
    }

}
