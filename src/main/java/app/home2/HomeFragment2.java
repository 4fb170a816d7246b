/*
 * Shows a home screen with two index panels (HSIS.HSI and CSI.000001), a futures section used in
 * demo mode, and a market status line, each filled from quote requests. sendRequest calls
 * requestHomeData, which resets resultsByCode and sends requests chosen by the app mode, then
 * starts chart loads on background threads. Quote results come back through _refresh, which hands
 * a copy of the items to ResultProcessor on a single worker. The worker formats matching quotes
 * into per-code maps via storeQuote, holding the fragment's lock, and posts updateMessageWhat to
 * mHandler, where _refreshUI runs updateViews under the same lock. onCreateView must run before
 * any of this, because bindViews creates the view fields and chart drawables the other methods
 * use.
 */
package app.home2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.futures.ui.FuturesQuote;
import app.futures.ui.IntervalDataCache;
import app.ui.AppBridge;
import app.chart.fullscreen.QuoteRequests;
import app.chart.fullscreen.RequestCallback;
import model2.ItemContainer;
import model2.NamedStore;
import quote.QuoteItem;
import compinfo.CompInfoUtil;
import app.chartdata.CompInfoData;
import market.PriceDepthItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment2 extends RefreshContentFragment {
    /**
     * Formatted HSIS.HSI fields plus the key 37 volume taken from HSIS.AOI quotes, so the HSI
     * panel shows the AOI volume; stored back into resultsByCode under HSIS.HSI.
     */
    private HashMap hsiValues = new HashMap();
    /**
     * Formatted fields for CSI.000001, stored in resultsByCode under that code after each update.
     */
    private HashMap csiValues = new HashMap();
    /**
     * Formatted fields for the current futures contract, keyed the same way as the index maps plus
     * key 409 for the spread.
     */
    private HashMap futuresValues = new HashMap();
    /**
     * Drawn as the HSI panel background; it gets line data from loadChart and a mark value from
     * updateViews.
     */
    private TrendChartDrawable hsiChart;
    /**
     * Created in bindViews only outside demo mode, so it stays null in demo mode and updateViews
     * checks it before use.
     */
    private TrendChartDrawable csiChart;
    /**
     * Result of IntervalDataCache.getContractType on the futures list: 0 selects the "HSI" prefix,
     * any other value selects "HS1" and adds "*" to the second tile's title.
     */
    private int hsiIndex;
    /**
     * Stays empty until the contract map gives a contract for hsiCode; it is then hsiCode, a dot
     * and the first trimmed list entry, e.g. " X1 " gives "HSI.X1".
     */
    private String futuresCode = "";
    private View loggedInPanel;
    private View csiPanel;
    private TransTextView tileOne;
    private TransTextView tileTwo;
    private TransTextView tileThree;
    private TransTextView statusText;
    private TransTextView statusDetailText;
    private View hsiPanel;
    private TransTextView hsiVolumeText;
    private TransTextView hsiLastPriceText;
    private TransTextView hsiChangeValueText;
    private TransTextView hsiPercentText;
    private TransTextView hsiRangeText;
    private ImageView hsiTrendIcon;
    private TransTextView sectionTwoLastPriceText;
    private TransTextView sectionTwoChangeValueText;
    private TransTextView sectionTwoPercentText;
    private TransTextView sectionTwoRangeText;
    private TransTextView sectionTwoCodeText;
    private ImageView sectionTwoTrendIcon;
    private TransTextView csiVolumeText;
    private TransTextView csiLastPriceText;
    private TransTextView csiChangeValueText;
    private TransTextView csiPercentText;
    private TransTextView csiRangeText;
    private ImageView csiTrendIcon;
    /**
     * Set to the latest fragment in onCreateView.
     */
    public static HomeFragment2 instance;
    /**
     * Message code that carries resultsByCode from the worker thread to _refreshUI.
     */
    private final int updateMessageWhat = 10000;
    /**
     * Maps each accepted quote code to its map of formatted values. The worker writes it and the
     * UI thread reads it, both inside synchronized blocks on the fragment. Only codes present as
     * keys are accepted by storeQuote.
     */
    private Map resultsByCode = new HashMap();
    /**
     * Futures prefix picked in the demo-mode list callback ("HSI" or "HS1"); used as the key into
     * IntervalDataCache's contract map.
     */
    private String hsiCode = "";

    private View rootView;

    /**
     * Sends the quote requests first, then shows or hides each index panel and loads its chart
     * when shown.
     */
    @Override
    public void sendRequest() {
        requestHomeData();
        // Hidden when not in demo mode and either isAlwaysTrue holds with no login, or default
        // mode is on; the hide is posted to the main activity's UI thread.
        if (!AppStateHelper.isDemoMode() && (AppStateHelper.isAlwaysTrue() && !AppStateHelper.isLogin || AppStateHelper.isDefaultMode())) {
            AppBridge.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hsiPanel.setVisibility(View.GONE);
                }
            });
        } else {
            hsiPanel.setVisibility(View.VISIBLE);
            loadChart("HSIS.HSI",hsiPanel,hsiChart);
        }

        // In demo mode the CSI panel is left as bindViews set it (gone), and no CSI chart is
        // loaded.
        if (!AppStateHelper.isDemoMode()) {
            if (AppStateHelper.isAlwaysTrue() && !AppStateHelper.isLogin || AppStateHelper.isDefaultMode()) {
                AppBridge.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        csiPanel.setVisibility(View.GONE);
                    }
                });
            } else {
                csiPanel.setVisibility(View.VISIBLE);
                loadChart("CSI.000001", csiPanel,csiChart);
            }
        }
    }

    /**
     * Fetches chart data for code on a new thread and puts it into drawable, then redraws target;
     * the request asks for "I5" data of type "CLOSE" as an index request.
     */
    private void loadChart(final String code, final View target,final TrendChartDrawable drawable) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // A panel that was never found has nothing to redraw, so no request is made.
                if(target==null)return;
                QuoteRequests.fetchChart(new RequestCallback() {
                    @Override
                    public void onResult(Object value) {
                        apply((List) value);
                    }

                    public void apply(List list) {
                        // Gives the drawable its range from the code's config and its data set
                        // parsed from the returned list, then invalidates the panel so the
                        // background redraws with the new data.
                        PriceDepthItem item = AppStateHelper.getConfigForCode(code);
                        CompInfoData data = CompInfoUtil.parseChartData(code, list, "I5");
                        drawable.setRange(item);
                        drawable.setDataSet(data);
                        target.invalidate();
                    }
                }, null, code, "I5", "CLOSE", QuoteRequests.RequestState.Index, true, 200);
            }
        };
        thread.start();
    }

    /**
     * Runs on AppStateHelper.singleWorker: walks the refreshed items, stores each quote found
     * inside ItemContainer items, then posts the shared map to the UI thread.
     */
    class ResultProcessor implements Runnable {
        @SuppressWarnings("rawtypes")
        private List items;

        @SuppressWarnings("rawtypes")
        private void setItems(List items) {
            // Copies the list so the worker does not iterate the caller's list while the caller
            // may still change it.
            this.items = new ArrayList(items);
        }

        @Override
        public void run() {
            for (QuoteItem item : (List<QuoteItem>) items) {
                // Only ItemContainer items with at least one entry are read; any other item type
                // is skipped.
                if (item instanceof ItemContainer) {
                    ItemContainer container = (ItemContainer) item;
                    if (container.getCount() > 0) {
                        for (NamedStore dataMap : (List<NamedStore>) container
                                .getItems()) {
                            // Held per entry so the UI thread's updateViews, which locks the same
                            // object, never reads a map half written.
                            synchronized (HomeFragment2.this) {
                                storeQuote(dataMap);
                            }
                        }
                    }
                }
            }
            // The message carries the shared map itself, so _refreshUI reads it under the lock
            // again.
            Message message = Message.obtain();
            // _refreshUI handles it under case updateMessageWhat.
            message.what = updateMessageWhat;
            message.obj = resultsByCode;
            mHandler.sendMessage(message);
        }

    }


    /**
     * Finds and sizes the views, creates chart drawables as panel backgrounds and sets click
     * handlers; the fields set here are used by every later method.
     */
    private void bindViews() {
        LinearLayout session1 = (LinearLayout) rootView
                .findViewById(IdRes.marketIndexLayout);
        int heightMarketIndex;
        // This is exactly the opposite of sendRequest's hide condition, so the tall height 170 is
        // used when the index panels are shown and 92 when they are hidden.
        if ((AppStateHelper.isDemoMode()) || (!AppStateHelper.isAlwaysTrue() || AppStateHelper.isLogin) && !AppStateHelper.isDefaultMode()) {
            heightMarketIndex = 170;
        } else {
            heightMarketIndex = 92;
        }
        AppStateHelper.setViewSize(session1, -1, heightMarketIndex);

        tileOne = (TransTextView) rootView
                .findViewById(IdRes.tileOne);
        tileTwo = (TransTextView) rootView
                .findViewById(IdRes.tileTwo);
        tileThree = (TransTextView) rootView
                .findViewById(IdRes.tileThree);


        this.loggedInPanel = rootView.findViewById(IdRes.loggedInPanel);
        this.csiPanel = rootView.findViewById(IdRes.csiPanel);
        // Demo mode shows the logged-in panel and hides the CSI panel without creating csiChart;
        // other modes do the reverse and set up the CSI chart and click handler.
        if (AppStateHelper.isDemoMode()) {
            this.loggedInPanel.setVisibility(View.VISIBLE);
            this.csiPanel.setVisibility(View.GONE);
        } else {
            this.loggedInPanel.setVisibility(View.GONE);
            this.csiPanel.setVisibility(View.VISIBLE);
            csiPanel.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            csiChart = new TrendChartDrawable();
            AppStateHelper.setViewBackground(csiPanel, csiChart);
            csiPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records the click, sets isPendingLogin, then opens the full chart for
                    // CSI.000001 at "I5".
                    AppStateHelper.trackEvent("Click","Home_click");
                    AppStateHelper.isPendingLogin=true;
                    AppStateHelper.openChartActivity(AppStateHelper.hostActivity,"CSI.000001","I5");
                }
            });
        }
        // The HSI panel is set up in every mode; sendRequest decides its visibility.
        hsiPanel = rootView.findViewById(IdRes.hsiPanel);
        hsiPanel.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        hsiChart = new TrendChartDrawable();
        AppStateHelper.setViewBackground(hsiPanel, hsiChart);
        hsiPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppStateHelper.trackEvent("Click", "Home_click");
                AppStateHelper.isPendingLogin = true;
                AppStateHelper.openChartActivity(AppStateHelper.hostActivity, "HSIS.HSI", "I5");
            }
        });
        // Gives the index layout focus so it takes focus when the screen opens.
        session1.setFocusable(true);
        session1.setFocusableInTouchMode(true);
        session1.requestFocus();


        // session 2
        hsiVolumeText = (TransTextView) rootView
                .findViewById(IdRes.hsiVolume);
        hsiLastPriceText = (TransTextView) rootView
                .findViewById(IdRes.hsiLastPrice);
        hsiChangeValueText = (TransTextView) rootView
                .findViewById(IdRes.hsiChange);
        hsiPercentText = (TransTextView) rootView
                .findViewById(IdRes.hsiPercent);
        hsiRangeText = (TransTextView) rootView
                .findViewById(IdRes.hsiRange);
        hsiTrendIcon = (ImageView) rootView
                .findViewById(IdRes.hsiTrendIcon);

        // Session 3
        sectionTwoLastPriceText = (TransTextView) rootView
                .findViewById(IdRes.sectionTwoLastPrice);
        sectionTwoChangeValueText = (TransTextView) rootView
                .findViewById(IdRes.sectionTwoChange);
        sectionTwoPercentText = (TransTextView) rootView
                .findViewById(IdRes.sectionTwoPercent);
        sectionTwoRangeText = (TransTextView) rootView
                .findViewById(IdRes.sectionTwoRange);
        sectionTwoCodeText = (TransTextView) rootView
                .findViewById(IdRes.sectionTwoSpread);
        sectionTwoTrendIcon = (ImageView) rootView
                .findViewById(IdRes.sectionTwoTrendIcon);

        // Session 4
        csiVolumeText = (TransTextView) rootView
                .findViewById(IdRes.csiVolume);
        csiLastPriceText = (TransTextView) rootView
                .findViewById(IdRes.csiLastPrice);
        csiChangeValueText = (TransTextView) rootView
                .findViewById(IdRes.csiChange);
        csiPercentText = (TransTextView) rootView
                .findViewById(IdRes.csiPercent);
        csiRangeText = (TransTextView) rootView
                .findViewById(IdRes.csiRange);
        csiTrendIcon = (ImageView) rootView
                .findViewById(IdRes.csiTrendIcon);
        // All three trend icons get the same fixed width of 17.
        AppStateHelper.setViewSize(hsiTrendIcon, 17, -1);
        AppStateHelper.setViewSize(sectionTwoTrendIcon, 17, -1);
        AppStateHelper.setViewSize(csiTrendIcon, 17, -1);

        // session 5
        statusText = (TransTextView) rootView
                .findViewById(IdRes.statusText);
        statusDetailText = (TransTextView) rootView
                .findViewById(IdRes.statusDetailText);
    }

    /**
     * Resets resultsByCode to the three index codes, then sends requests by mode: demo fetches the
     * futures list and index quotes, the not-logged-in or default branch asks only for market
     * status, and otherwise index quotes come from the contentDlPath URL.
     */
    @SuppressWarnings("unchecked")
    private void requestHomeData() {
        // Locked because the worker may be storing quotes into this map at the same time.
        synchronized (this) {
            resultsByCode.clear();
            resultsByCode.put("HSIS.HSI", new HashMap());
            resultsByCode.put("HSIS.AOI", new HashMap());
            resultsByCode.put("CSI.000001", new HashMap());
        }
        // Demo mode first fetches the HSI futures list to pick a contract; the index quote refresh
        // below is sent at once, without waiting for that callback.
        if (AppStateHelper.isDemoMode()) {
            RequestCommand.requestPlain(new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    onHsiList((List) response);
                }

                public void onHsiList(List list) {
                    hsiIndex = IntervalDataCache.getContractType(list);
                    // A contract type of 0 gives hsiCode "HSI" and the plain futures title; any
                    // other value gives "HS1" and a title ending in "*".
                    if (hsiIndex == 0) {
                        hsiCode = "HSI";
                        tileTwo.setText(AppStateHelper.getString(StringRes.futuresTitle));
                    } else {
                        tileTwo.setText((AppStateHelper.getString(StringRes.futuresTitle)) + "*");
                        hsiCode = "HS1";
                    }
                    // Runs at once if the contract map already has hsiCode, otherwise after 2000
                    // ms, then registers the first contract under futuresCode so storeQuote will
                    // accept its quotes.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (IntervalDataCache.getContractMap() != null && IntervalDataCache.getContractMap().containsKey(hsiCode)) {
                                List list1 = (List) IntervalDataCache.getContractMap().get(hsiCode);
                                // An empty contract list leaves futuresCode unchanged, so a code
                                // from an earlier refresh can still be used below.
                                if (list1.size() > 0) {
                                    synchronized (HomeFragment2.this) {
                                        futuresCode = hsiCode + "." + ((String) list1.get(0)).trim();
                                        resultsByCode.put(futuresCode, new HashMap());
                                    }
                                }
                            }
                            // With no futuresCode, no futures quote is requested and the futures
                            // section keeps its old values.
                            if(!TextUtils.isEmpty(futuresCode)) {
                                RequestCommand.requestRefresh(AppStateHelper.getString(StringRes.quoteUrl, RequestCommand.contentPath), futuresCode, null, "", false);
                            }
                        }
                    }, IntervalDataCache.getContractMap().containsKey(hsiCode) ? 0L : 2000L);
                }


            }, null, AppStateHelper.getString(StringRes.futuresListUrl) + "?code=HSI", null);
            RequestCommand.requestRefresh(AppStateHelper.getString(StringRes.quoteUrl, RequestCommand.contentPath), "HSIS.AOI,CSI.000001,HSIS.HSI", mHandler, "", false);
        } else if (AppStateHelper.isAlwaysTrue() && !AppStateHelper.isLogin || AppStateHelper.isDefaultMode()) {
            // Only market status is requested here; no quotes come back, so the index panels
            // hidden by sendRequest stay empty.
            RequestCommand.sendStatusRequest(new StatusCallback() {
                @Override
                public void onFailure() {
                    // Both the failure and the success paths end the loading indicator and clear
                    // isRefreshing.
                    setLoadingVisibility(false);
                    isRefreshing = false;
                }

                @Override
                public void onStatus(String[] params) {
                    setLoadingVisibility(false);
                    isRefreshing = false;
                    statusText.setVisibility(View.VISIBLE);
                    statusDetailText.setVisibility(View.VISIBLE);
                    // The language setting picks the columns: 0 uses params 2 and 5, 1 uses params
                    // 3 and 6, and any other value uses params 4 and 7, with a space after the
                    // time label.
                    int globalLan = SettingHelper.globalLan;
                    if (globalLan == 0) {
                        statusText.setText(params[2]);
                        statusDetailText.setText(AppStateHelper.getString(StringRes.updateTimeLabel) + params[5]);
                    } else if (globalLan == 1) {
                        statusText.setText(params[3]);
                        statusDetailText.setText(AppStateHelper.getString(StringRes.updateTimeLabel) + params[6]);
                    } else {
                        statusText.setText(params[4]);
                        statusDetailText.setText(AppStateHelper.getString(StringRes.updateTimeLabel) + " " + params[7]);
                    }
                }
            }, AppStateHelper.getString(StringRes.marketStatusUrl), "HSIS.AOI,HSIS.HSI,CSI.000001", null);
        } else {
            // Same three index codes, but from the contentDlPath URL, with results delivered
            // through mHandler.
            RequestCommand.requestRefresh(AppStateHelper.getString(StringRes.quoteUrl, RequestCommand.contentDlPath), "HSIS.AOI,HSIS.HSI,CSI.000001", mHandler, "", false);
        }
    }

    /**
     * Sends the click to ModuleManager.changeMainMenuByChild with group and id; when i is 2 it
     * first sets AppStateHelper.marketIndex to 1.
     */
    private void bindTileClick(View view, final int group, final int id, final int i) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStateHelper.trackEvent("Click", "Home_click");
                if (i == 2) {
                    AppStateHelper.marketIndex = 1;
                }
                ModuleManager.changeMainMenuByChild(group, id);
            }
        });
    }

    private void bindTiles() {
        // Only tileThree passes i = 2, so only it changes marketIndex before switching menus.
        bindTileClick(tileOne, 80, 0, 0);
        bindTileClick(tileTwo, 60, 0, 0);
        bindTileClick(tileThree, 80, 0, 2);
    }

    /**
     * Formats one quote's attributes into the map for its code; the caller must hold the
     * fragment's lock. Codes that are empty or not keys of resultsByCode are dropped, so the
     * futures quote is kept only after the delayed demo runnable has registered futuresCode.
     */
    private void storeQuote(NamedStore dataMap) {
        String code = dataMap.getName();
        Map params = dataMap.getAttributes();

        if (!TextUtils.isEmpty(code) && resultsByCode.containsKey(code)) {
            // HSIS.AOI gives only its key 37 volume, stored in hsiValues as a long (null counts as
            // 0); it appears in the HSI panel once an HSIS.HSI quote stores that map.
            if (code.equals("HSIS.AOI")) {
                if (params.containsKey("37")) {
                    Object vol = params
                            .get("37");
                    vol = vol == null ? Integer.valueOf(0) : vol;
                    long curVal = Long.parseLong(vol.toString());
                    hsiValues.put("37", curVal);
                }
            } else if (code.equals("HSIS.HSI")) {
                if (params.containsKey("36")) {
                    Object percentage = params.get("36");
                    // Key 36 becomes signed text with two decimals plus "%)"; updateViews adds "("
                    // in front, so the label reads "(<value>%)". A null value is stored as "".
                    percentage = percentage == null ? "" : (StringUtil.formatSigned(percentage, 2, true) + "%)");
                    hsiValues.put("36", percentage);
                }

                if (params.containsKey("34")) {
                    Object lastPrice = params.get("34");
                    // HSI and CSI prices use two decimals, while the futures branch below uses
                    // zero.
                    lastPrice = lastPrice == null ? "" : StringUtil.formatDecimal(lastPrice, 2);
                    hsiValues.put("34", lastPrice);
                }

                if (params.containsKey("40")) {
                    Object change = params.get("40");
                    change = change == null ? "" : StringUtil.formatSigned(change, 2, true);
                    hsiValues.put("40", change);
                }

                if (params.containsKey("41")) {
                    Object high = params.get("41");
                    if (params.get("41") != null) {
                        high = high == null ? "" : StringUtil.formatPrice(high, 2, 4, false);
                        hsiValues.put("41", high);
                    }
                }

                if (params.containsKey("42")) {
                    Object low = params.get("42");
                    low = low == null ? "" : StringUtil.formatPrice(low, 2, 4, false);
                    hsiValues.put("42", low);
                }
                // Key 49 is kept as a three-decimal string; updateViews parses it back and sets it
                // as the chart mark.
                if (params.containsKey("49")) {
                    Object allIndications = params.get("49");
                    allIndications = allIndications == null ? "" : StringUtil.formatDecimal(allIndications, 3);
                    hsiValues.put("49", allIndications);
                }
                // Puts the same map object back, so values from earlier quotes stay until
                // overwritten.
                resultsByCode.put("HSIS.HSI", hsiValues);
            } else if (code.equals("CSI.000001")) {
                if (params.containsKey("37")) {
                    Object vol = params
                            .get("37");
                    vol = vol == null ? Integer.valueOf(0) : vol;
                    String v = vol.toString();
                    // The CSI volume is parsed with StringUtil.parseLong and a default of 0, then
                    // stored as a long for updateViews.
                    vol = StringUtil.parseLong(v, 0L);
                    csiValues.put("37", vol);
                }
                if (params.containsKey("36")) {
                    Object percentage = params.get("36");
                    percentage = percentage == null ? "" : (StringUtil.formatSigned(percentage, 2, true) + "%)");
                    csiValues.put("36", percentage);
                }

                if (params.containsKey("34")) {
                    Object lastPrice = params.get("34");
                    lastPrice = lastPrice == null ? "" : StringUtil.formatDecimal(lastPrice, 2);
                    csiValues.put("34", lastPrice);
                }

                if (params.containsKey("40")) {
                    Object change = params.get("40");
                    change = change == null ? "" : StringUtil.formatSigned(change, 2, true);
                    csiValues.put("40", change);
                }

                if (params.containsKey("41")) {
                    Object high = params.get("41");
                    if (params.get("41") != null) {
                        high = high == null ? "" : StringUtil.formatPrice(high, 2, 4, false);
                        csiValues.put("41", high);
                    }
                }

                if (params.containsKey("42")) {
                    Object low = params.get("42");
                    if (params.get("42") != null) {
                        low = low == null ? "" : StringUtil.formatPrice(low, 2, 4, false);
                        csiValues.put("42", low);
                    }
                }

                if (params.containsKey("49")) {
                    Object allIndications = params.get("49");
                    allIndications = allIndications == null ? "" : StringUtil.formatDecimal(allIndications, 3);
                    csiValues.put("49", allIndications);
                }
                resultsByCode.put("CSI.000001", csiValues);
            } else if (code.equals(futuresCode)) {
                if (params.containsKey("36")) {
                    Object percentage = params.get("36");
                    percentage = percentage == null ? "" : (StringUtil.formatSigned(percentage, 2, true) + "%)");
                    futuresValues.put("36", percentage);
                }

                if (params.containsKey("34")) {
                    Object lastPrice = params.get("34");
                    lastPrice = lastPrice == null ? "" : StringUtil.formatDecimal(lastPrice, 0);
                    futuresValues.put("34", lastPrice);
                }

                if (params.containsKey("40")) {
                    Object change = params.get("40");
                    change = change == null ? "" : StringUtil.formatSigned(change, 0, true);
                    futuresValues.put("40", change);
                }

                if (params.containsKey("41")) {
                    Object high = params.get("41");
                    if (params.get("41") != null) {
                        high = high == null ? "" : StringUtil.formatPrice(high, 0, 4, false);
                        futuresValues.put("41", high);
                    }
                }

                if (params.containsKey("42")) {
                    Object low = params.get("42");
                    if (params.get("42") != null) {
                        low = low == null ? "" : StringUtil.formatPrice(low, 0, 4, false);
                        futuresValues.put("42", low);
                    }
                }

                // A null spread is stored as "", which updateViews treats as nothing to show.
                if (params.containsKey("409")) {
                    Object spread = params.get("409");
                    spread = spread != null ? StringUtil.formatSigned(spread, 0, true) : "";
                    futuresValues.put("409", spread);
                }

                resultsByCode.put(futuresCode, futuresValues);
            }
        }
    }

    /**
     * Runs on the UI thread under the fragment's lock and copies each code's formatted map into
     * its text views; a field is only set when its key holds a non-null value, so missing fields
     * keep their previous text.
     */
    private void updateViews(Map resultsByCode) {
        if (resultsByCode != null && resultsByCode.size() > 0) {
            if (resultsByCode.containsKey("HSIS.HSI") && resultsByCode.get("HSIS.HSI") != null) {
                HashMap hsiValues = (HashMap) resultsByCode.get("HSIS.HSI");
                if (hsiValues.get("40") != null) {
                    // buildChangeColors turns the change text into a triple used here as text
                    // color, trend drawable and icon visibility; all three HSI price labels share
                    // that color.
                    Object v[] = AppStateHelper
                            .buildChangeColors(AppStateHelper.appContext, hsiValues.get("40") + "");
                    hsiLastPriceText.setTextColor((Integer) v[0]);
                    hsiChangeValueText.setTextColor((Integer) v[0]);
                    hsiPercentText.setTextColor((Integer) v[0]);
                    hsiTrendIcon.setImageDrawable((Drawable) v[1]);
                    hsiTrendIcon.setVisibility((Integer) v[2]);
                    hsiChangeValueText.setText(hsiValues.get("40") + "");
                }
                if (hsiValues.get("36") != null) {
                    String percentageValue = hsiValues.get("36").toString();
                    // An empty percentage is set as is, so no lone "(" is shown.
                    if (!TextUtils.isEmpty(percentageValue)) {
                        hsiPercentText.setText("(" + percentageValue);
                    } else hsiPercentText.setText(percentageValue);
                }

                if (hsiValues.get("37") != null) {
                    long vol = (Long) hsiValues
                            .get("37");
                    // A zero volume hides the turnover label; language setting 2 formats the
                    // amount with formatAmountEn, others with formatAmount.
                    if (vol > 0) {
                        hsiVolumeText.setVisibility(View.VISIBLE);
                    } else {
                        hsiVolumeText.setVisibility(View.GONE);
                    }
                    if (SettingHelper.globalLan == 2) {
                        hsiVolumeText.setText(AppStateHelper.getString(StringRes.turnoverLabel) + " " + StringUtil.formatAmountEn(vol, 2));
                    } else {
                        hsiVolumeText.setText(AppStateHelper.getString(StringRes.turnoverLabel) + " " + StringUtil.formatAmount(vol, 2));
                    }
                }

                if (hsiValues.get("34") != null) {
                    hsiLastPriceText.setText(hsiValues.get("34") + "");
                }
                // The range is only shown when both low (42) and high (41) are present, and is
                // built by joinNames(low, high).
                if (hsiValues.get("41") != null && hsiValues.get("42") != null) {
                    String low = hsiValues.get("42").toString();
                    String high = hsiValues.get("41").toString();
                    hsiRangeText.setText(AppStateHelper.joinNames(low, high));
                }

                if (hsiValues.get("49") != null) {
                    String val = (String) hsiValues
                            .get("49");
                    // The mark changes only when the parsed value differs from the chart's current
                    // one; the panel is redrawn only if chart data is already loaded, otherwise
                    // the next loadChart draw shows it.
                    if (StringUtil.parseDouble(val) != hsiChart.getMarkValue()) {
                        hsiChart.setMark(val);
                        if (hsiChart.getDataSet() != null) {
                            hsiPanel.invalidate();
                        }
                    }
                }
            }
            // The futures section is filled only in demo mode and only after futuresCode is
            // registered in the map.
            if (AppStateHelper.isDemoMode() && resultsByCode.containsKey(futuresCode) && resultsByCode.get(futuresCode) != null) {
                HashMap futuresValues = (HashMap) resultsByCode.get(futuresCode);
                if (futuresValues.get("40") != null) {
                    Object v[] = AppStateHelper
                            .buildChangeColors(AppStateHelper.appContext, futuresValues.get("40") + "");
                    sectionTwoLastPriceText.setTextColor((Integer) v[0]);
                    sectionTwoChangeValueText.setTextColor((Integer) v[0]);
                    sectionTwoPercentText.setTextColor((Integer) v[0]);
                    sectionTwoTrendIcon.setImageDrawable((Drawable) v[1]);
                    sectionTwoTrendIcon.setVisibility((Integer) v[2]);
                    sectionTwoChangeValueText.setText(futuresValues.get("40") + "");
                }
                if (futuresValues.get("36") != null) {
                    String percentageValue = futuresValues.get("36").toString();
                    if (!TextUtils.isEmpty(percentageValue)) {
                        sectionTwoPercentText.setText("(" + percentageValue);
                    } else sectionTwoPercentText.setText(percentageValue);
                }

                if (futuresValues.get("34") != null) {
                    sectionTwoLastPriceText.setText(futuresValues.get("34") + "");
                }

                if (futuresValues.get("41") != null && futuresValues.get("42") != null) {
                    String low = futuresValues.get("42").toString();
                    String high = futuresValues.get("41").toString();
                    sectionTwoRangeText.setText(AppStateHelper.joinNames(low, high));
                }
                // A code containing "HSI" gives FuturesQuote(true, …), one containing "HS1" gives
                // FuturesQuote(false, …), and any other code gives null, which skips the spread
                // line.
                FuturesQuote fq = futuresCode.contains("HSI") ? new FuturesQuote(true, futuresCode) : (futuresCode.contains("HS1") ? new FuturesQuote(false, futuresCode)
                        : null);
                if (fq != null && futuresValues.get("409") != null) {
                    String spreadText = futuresValues.get("409").toString();
                    if (spreadText != null && !TextUtils.isEmpty(spreadText)) {
                        Object v[] = AppStateHelper.buildChangeColors(AppStateHelper.appContext, spreadText + "");
                        // With the "eng" topic code the signed spread follows its direction label;
                        // other languages remove the sign, e.g. "-12" shows as the down label and
                        // "12", and zero keeps its text with the flat label.
                        if ("eng".equals(SettingHelper.getLanTopicCode())) {
                            if (StringUtil.parseDouble(spreadText) > 0) {
                                sectionTwoCodeText.setText(AppStateHelper.getString(StringRes.spreadUpLabel) + " " + spreadText);
                            } else if (StringUtil.parseDouble(spreadText) == 0) {
                                sectionTwoCodeText.setText(AppStateHelper.getString(StringRes.spreadFlatLabel) + " " + spreadText);
                            } else {
                                sectionTwoCodeText.setText(AppStateHelper.getString(StringRes.spreadDownLabel) + " " + spreadText);
                            }
                        } else {
                            if (StringUtil.parseDouble(spreadText) > 0) {
                                sectionTwoCodeText.setText(AppStateHelper.getString(StringRes.spreadUpLabel) + " " + spreadText.replace("+", ""));
                            } else if (StringUtil.parseDouble(spreadText) == 0) {
                                sectionTwoCodeText.setText(AppStateHelper.getString(StringRes.spreadFlatLabel) + " " + spreadText);
                            } else {
                                sectionTwoCodeText.setText(AppStateHelper.getString(StringRes.spreadDownLabel) + " " + spreadText.replace("-", ""));
                            }
                        }
                        // The spread text takes the color buildChangeColors picks for the spread
                        // value.
                        sectionTwoCodeText.setTextColor((Integer) v[0]);
                    }
                }
            }
            // Same steps as the HSI panel, applied to the CSI views.
            if (resultsByCode.containsKey("CSI.000001") && resultsByCode.get("CSI.000001") != null) {
                HashMap csiValues = (HashMap) resultsByCode.get("CSI.000001");
                if (csiValues.get("40") != null) {
                    Object v[] = AppStateHelper
                            .buildChangeColors(AppStateHelper.appContext, csiValues.get("40") + "");
                    csiLastPriceText.setTextColor((Integer) v[0]);
                    csiChangeValueText.setTextColor((Integer) v[0]);
                    csiPercentText.setTextColor((Integer) v[0]);
                    csiTrendIcon.setImageDrawable((Drawable) v[1]);
                    csiTrendIcon.setVisibility((Integer) v[2]);
                    csiChangeValueText.setText(csiValues.get("40") + "");
                }
                if (csiValues.get("36") != null) {
                    String percentageValue = csiValues.get("36").toString();
                    if (!TextUtils.isEmpty(percentageValue)) {
                        csiPercentText.setText("(" + percentageValue);
                    } else csiPercentText.setText(percentageValue);
                }

                if (csiValues.get("37") != null) {
                    long vol = (Long) csiValues
                            .get("37");
                    if (vol > 0) {
                        csiVolumeText.setVisibility(View.VISIBLE);
                    } else {
                        csiVolumeText.setVisibility(View.GONE);
                    }
                    if (SettingHelper.globalLan == 2) {
                        csiVolumeText.setText(AppStateHelper.getString(StringRes.turnoverLabel) + " " + StringUtil.formatAmountEn(vol, 2));
                    } else {
                        csiVolumeText.setText(AppStateHelper.getString(StringRes.turnoverLabel) + " " + StringUtil.formatAmount(vol, 2));
                    }
                }

                if (csiValues.get("34") != null) {
                    csiLastPriceText.setText(csiValues.get("34") + "");
                }

                if (csiValues.get("41") != null && csiValues.get("42") != null) {
                    String low = csiValues.get("42").toString();
                    String high = csiValues.get("41").toString();
                    csiRangeText.setText(AppStateHelper.joinNames(low, high));
                }

                if (csiValues.get("49") != null) {
                    String val = (String) csiValues
                            .get("49");
                    // csiChart is null in demo mode, so the mark is only set when the chart
                    // exists.
                    if (csiChart != null && StringUtil.parseDouble(val) != csiChart.getMarkValue()) {
                        csiChart.setMark(val);
                        if (csiChart.getDataSet() != null) {
                            csiPanel.invalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates the layout, records this fragment as instance, binds views and tile clicks, then
     * wraps the root with createView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.fragmentHome,
                null);
        instance = this;
        bindViews();
        bindTiles();
        return createView(rootView);
    }


    /**
     * Runs the base refresh first, then moves quote parsing to the single worker so this caller
     * does not do the formatting.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void _refresh(final List items) {
        super._refresh(items);
        ResultProcessor resultProcessor = new ResultProcessor();
        resultProcessor.setItems(items);
        AppStateHelper.singleWorker.execute(resultProcessor);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case updateMessageWhat:
                synchronized (this) {
                    // Locked so the worker cannot change the maps while views read them.
                    updateViews((Map) msg.obj);
                }
                break;

            // Ends the loading state; outside demo mode, the String array in msg.obj is passed to
            // getExchangeValue with "HK" and the result is shown after the market status label.
            case 7859631:
                setLoadingVisibility(false);
                isRefreshing = false;
                if (!AppStateHelper.isDemoMode()) {
                    statusText.setVisibility(View.VISIBLE);
                    String exchangeValue = MarketDataUtils.getExchangeValue((String[]) msg.obj, "HK");
                    statusText.setText(AppStateHelper.getString(StringRes.marketStatusLabel) + exchangeValue);
                }
                break;

            default:
                break;
        }
    }

}
