/*
 * Displays a US quote panel for the active code: it subscribes to that code plus a "US" market
 * entry, formats incoming fields into a map and has mHandler apply them to the views. Updates
 * arrive through quoteListener or through _refresh, which runs a RefreshTask on
 * AppStateHelper.executor. Both call fillQuoteValues and post message 102 with the result; when
 * the "US" entry carries a trade status, they switch the chart session through setQuoteMode and
 * post 103 for the footnote. Message 10001 starts the subscription, and 106 and 101 clear the
 * views. Dividends load by a separate HTTP request, and removeRequest releases what
 * subscribeQuotes subscribed.
 */
package app.quote;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import chart.ChartPeriod;
import callback.PopupController;
import config.Listener;
import app.core.UsCoreHelper;
import app.event.DataEvent;
import market.Market;
import network.ResponseError;
import app.quote3.QuoteDataCore;
import app.res.AttrRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import trading.TradingSession;
import app.stock2.ResponseParser;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;
import model2.ItemContainer;
import model2.NamedStore;
import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements PopupController so openOrderPage can pass itself to handleIntentPopup. The fields
 * codes, fieldList, mHandler, swipe, isRefreshing, child and isVisible that the methods below use
 * are inherited from the QuoteBaseFragment hierarchy.
 */
public class QuotePanelFragment extends QuoteBaseFragment implements PopupController {

    /**
     * True while the scroll view sits at its top. The scroll listener flips it only when the state
     * changes and publishes each change on the "quote_panel_change" LiveDataBus channel;
     * clearViews sets it back to true.
     */
    public boolean isPanelExpanded = true;
    /**
     * Read once when the fragment object is built, then read again in onCreateView before
     * initViews, so the chart presenter gets the value that holds when the view is created.
     */
    private boolean isSmallScreen = AccountState.isSmallScreen();

    private TransTextView openPriceText, turnoverText, lotSizeText, dailyRangeText, lowText, highText, marketCapText, marketText, nominalText, changeText, yearRangeText, volumeText,
            quoteText, quantityText, bidText, askText, lastText, changeValueText, averageText, exchangeText, epsText;
    private TransTextView bidPriceText, askPriceText, closeText, highPriceText, lowPriceText, dividendYieldText, dividendText, suspendText, hEventText, peLabel, priceText, changePercentText, highValueText, lowValueText;
    private TransTextView buyLabel, sellLabel, noDataText;
    private ImageView arrowImage, refreshImage, hintImage;
    private LinearLayout pricePanel, buyButtonLayout, sellButtonLayout, highLowLayout, exchangeLayout, dividendClickLayout, dividendLayout;
    private RelativeLayout tagLayout;
    private TextView noteTextView, noteText;
    private LinearLayout warningLayout;
    /**
     * Rows of the last dividend response; requestDividendList clears this list and may replace it
     * with the third entry of the parsed response.
     */
    private ArrayList dividendList = new ArrayList();
    /**
     * Theme colours read in initViews; either one falls back to Color.BLACK when its attribute is
     * missing. clearViews paints both high/low defaults with upColor.
     */
    private int upColor, downColor;

    /**
     * Status values of the current code (event, suspension, high/low) as last shown.
     */
    private Map quoteValues;

    /**
     * Last server timestamp received for the US market.
     */
    private String latestTimestamp;

    public MyScrollView scrollView;

    /**
     * Receives the same quote data as the main views: convertFields during formatting, updateData
     * when values are shown, setMode on a status change, clearFields on reset and requestData on
     * subscribe.
     */
    private InfoPanel extraPanel;
    /**
     * Set by RefreshTask once tempMap holds entries from an active-code store; it gates posting
     * message 102 and is reset after posting. quoteListener keeps its own local flag and leaves
     * this field alone.
     */
    private boolean hasDividend;
    /**
     * True only after a dividend response with at least one row; the dividend click area does
     * nothing while it is false.
     */
    private boolean hasDividendData = false;

    /**
     * Intraday chart of the current code.
     */
    private StockChartPresenter chartView;
    private TextView statusText;
    /**
     * Market status letter from field 302 of the "US" entry; empty until the first status arrives
     * and again after clearViews.
     */
    private String tradeStatus = "";
    /**
     * Second comma-separated part of the last "serverTimestamps" value; message 103 formats it
     * into the footnote.
     */
    private String serverTimestamp = "";

    /**
     * Formatted values of fields 9, 10, 11 and 12. fillQuoteValues updates each one only when its
     * field is present, so a value survives updates that omit it. showQuoteFields reads them to
     * colour the high/low prices and to build the high/low row.
     */
    String openValue;
    String highValue;
    String lowValue;
    String closeValue;

    /**
     * Result of buildChangeColors for the last change value: index 0 is a colour Integer, index 1
     * a Drawable and index 2 a visibility int. Message 10001 sets it back to null.
     */
    private Object[] highLowInfo;

    /**
     * Copies the list into a RefreshTask and runs it on the shared executor, so parsing and
     * formatting happen off the caller's thread. The same list is also passed to the child
     * fragment, if there is one.
     */
    @Override
    public void _refresh(List list) {
        RefreshTask task = new RefreshTask();
        task.setItems(list);
        AppStateHelper.executor.execute(task);
        RefreshContentFragment child = this.child;
        if (child != null) {
            child._refresh(list);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Posted when the panel becomes visible. Views are emptied before the child requests
            // its data, so stale values are not shown while the child reloads.
            case 106: {
                clearViews();
                RefreshContentFragment child = this.child;
                if (child != null) {
                    child.performRequest();
                }
            }
            break;
            // A fresh quoteValues map is created before subscribing, so the status values that
            // showQuoteFields records (H_EVENT, SUSPEND, HIGH_LOW) belong to the new code only;
            // showQuoteFields needs this map to exist before the first 102 message.
            case 10001: {
                quoteValues = new HashMap();
                highLowInfo = null;
                subscribeQuotes();
            }
            break;
            // Same clearing as 106, plus a jump to the top; the child is not asked to reload here.
            case 101: {
                clearViews();
                scrollView.scrollTo(0, 0);
            }
            break;
            // msg.obj is the map built by fillQuoteValues. A pending pull-to-refresh is finished
            // here, so the spinner stops on the first data message after onRefresh set
            // isRefreshing.
            case 102: {
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                showQuoteFields((HashMap) msg.obj);
                break;
            }
            // Posted whenever a trade status arrives. tradeStatus and serverTimestamp are read
            // when the message is handled, so the footnote shows the latest values even if several
            // posts queue up. It returns early while the status view is not bound.
            case 103: {
                if (statusText == null)
                    return;
                // Default label, kept when tradeStatus is empty or is not one of O, N, C, P or R.
                String quoteMode = AppStateHelper.getString(StringRes.trade_status_default);

                if (!TextUtils.isEmpty(tradeStatus)) {
                    switch (tradeStatus) {
                        case "O":
                            quoteMode = AppStateHelper.getString(StringRes.trade_status_o);
                            break;
                        case "N":
                            quoteMode = AppStateHelper.getString(StringRes.trade_status_n);
                            break;
                        case "C":
                            quoteMode = AppStateHelper.getString(StringRes.trade_status_c);
                            break;
                        case "P":
                            quoteMode = AppStateHelper.getString(StringRes.trade_status_p);
                            break;
                        case "R":
                            quoteMode = AppStateHelper.getString(StringRes.trade_status_r);
                            break;
                        default:
                            break;
                    }
                }
                // Small-screen or alternate layouts use a different prefix string. Both prefixes
                // end with a line break, so the time label starts a new line.
                String footnotePrefix = (AccountState.isSmallScreen() || AccountState.isAlternateLayout()) ? AppStateHelper.getString(StringRes.footnote_alt) + "\n" : AppStateHelper.getString(StringRes.footnote) + "\n";
                // Takes the third space-separated token when there is one: "p q r" gives "r",
                // while "p q" or an empty timestamp gives an empty string.
                String time = serverTimestamp.split(" ").length > 2 ? serverTimestamp.split(" ")[2] : "";
                // The whole timestamp goes to formatTimestamp; the extracted token follows it,
                // then the status label in parentheses.
                String footnote = footnotePrefix + AppStateHelper.getString(StringRes.time_label) + ": " + UsCoreHelper.formatTimestamp(serverTimestamp) + " " + time + "(" + quoteMode + ")";
                statusText.setText(footnote);
                // The extra panel gets the raw status letter, not the translated label.
                if (extraPanel != null)
                    extraPanel.setMode(tradeStatus);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void handleQuoteStruct(NamedStore store, HashMap quoteFieldsMap) {
    }

    /**
     * Only realtime mode subscribes again here, reusing codes as resetCodes last filled them; in
     * the polling mode this call does nothing.
     */
    @Override
    public void onResubscribe() {
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            core.subscribeQuoteSimple(UsCacheKeys.usQuoteKey, quoteListener, Market.US_CORE, codes, java.util.Arrays.asList(UsCoreHelper.commonFieldIds));
        }
    }

    /**
     * Clears the displayed fields and the cached status values.
     */
    private void clearViews() {
        if (chartView != null) {
            chartView.reset();
        }

        // Each view is null-checked because message 106 can be posted from setUserVisibleHint,
        // which Android may call before onCreateView has bound the views.
        for (View view : new View[]{arrowImage, suspendText, hEventText, exchangeLayout, highLowLayout}) {
            if (view != null) view.setVisibility(View.GONE);
        }

        for (TransTextView textView : new TransTextView[]{suspendText, hEventText, peLabel, priceText, changePercentText,
                highPriceText, lowPriceText, dividendYieldText, dividendText, bidPriceText, askPriceText, quoteText, quantityText,
                changeValueText, averageText, openPriceText, highText, lowText, closeText, dailyRangeText, bidText, askText,
                lastText, marketCapText, marketText, lotSizeText, changeText, nominalText, exchangeText, turnoverText, volumeText}) {
            if (textView != null) textView.setText("");
        }

        // Child rows are removed rather than hidden; buildPorRow refills highLowLayout when the
        // next high or low value arrives.
        for (ViewGroup layout : new ViewGroup[]{highLowLayout, pricePanel}) {
            if (layout != null) {
                layout.removeAllViews();
            }
        }

        // Both defaults use upColor; showQuoteFields recolours them through applyColorIfMatch when
        // a high or low value arrives.
        AppStateHelper.setTextWithColor(highValueText, StringRes.high_value_default, upColor);
        AppStateHelper.setTextWithColor(lowValueText, StringRes.low_value_default, upColor);
        // With tradeStatus and serverTimestamp cleared, the next 103 footnote falls back to the
        // default status label and an empty time token.
        serverTimestamp = "";
        tradeStatus = "";
        isPanelExpanded = true;

        if (extraPanel != null) extraPanel.clearFields();
    }

    /**
     * Subscribes to quote updates for the current code and the US market, then loads the dividends.
     */
    private void subscribeQuotes() {
        // codes must hold the active code and "US" before either subscribe call reads it.
        resetCodes();
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        if (UsCoreHelper.isRealtimeMode()) {
            // The key is released first and then subscribed again with the new codes and the
            // common field ids; removeRequest releases the same key in the same way.
            core.unsubscribeQuoteSimple(UsCacheKeys.usQuoteKey, Market.US_CORE);
            core.subscribeQuoteSimple(UsCacheKeys.usQuoteKey, quoteListener, Market.US_CORE, codes, java.util.Arrays.asList(UsCoreHelper.commonFieldIds));
        } else {

            // Polling path: the refresh mode and API model come from UsCoreHelper, and
            // isUsQuoteEnabled chooses which model key is looked up in ApiModelRegistry.
            int mode = UsCoreHelper.getRefreshMode();
            String apiModular = UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.quoteUsKey : QuoteCacheKeys.quoteUsDlKey;
            core.unsubscribeSimple(UsCacheKeys.usQuoteKey);
            core.subscribeQuoteInternal(UsCacheKeys.usQuoteKey, quoteListener, Market.US_CORE, ApiModelRegistry.getApiModel(apiModular), codes, new HashMap<>(), mode);
        }
        // Dividends and the extra panel are requested on every subscribe, so switching codes
        // reloads them as well.
        requestDividendList();
        if (extraPanel != null) extraPanel.requestData();
    }

    /**
     * Loads the dividend list of the current code.
     */
    private void requestDividendList() {
        // Spaces in the display name become %20 before it is appended, so "AB CD" becomes
        // "AB%20CD"; other characters pass as they are. The language topic code is appended as the
        // lang parameter.
        String url = AppStateHelper.getString(StringRes.dividend_url) + DataLoadScreen.getDisplayName(AppStateHelper.getActiveCode()).replaceAll(" ", "%20") + "&lang=" + SettingHelper.getLanTopicCode();
        Response.Listener successListener = new Response.Listener() {
            // The response is parsed as a named list whose third entry holds the dividend rows.
            public void parseList(String response) {
                ArrayList temp = new ResponseParser().parseNamedList(response);
                // clear() empties the current list before it is possibly replaced, so a parsed
                // list with fewer than three entries falls into the no-data branch.
                dividendList.clear();
                if (temp.size() >= 3)
                    dividendList = (ArrayList) temp.get(2);
                // With rows present, the layout and the refresh icon are shown, fillTwoItems fills
                // the layout, and hasDividendData enables the dividend click target.
                if (dividendList.size() != 0) {
                    hasDividendData = true;
                    noDataText.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.VISIBLE);
                    refreshImage.setVisibility(View.VISIBLE);
                    MarketDataUtils.fillTwoItems(dividendLayout, dividendList, true);
                } else {
                    hasDividendData = false;
                    noDataText.setVisibility(View.VISIBLE);
                    refreshImage.setVisibility(View.GONE);
                    dividendLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Object object) {
                parseList((String) object);
            }
        };
        // A failed request shows the same no-data state as an empty response and disables the
        // dividend click target.
        AppStateHelper.RefreshErrorListener errorListener = new AppStateHelper.RefreshErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                hasDividendData = false;
                noDataText.setVisibility(View.VISIBLE);
                refreshImage.setVisibility(View.GONE);
                dividendLayout.setVisibility(View.GONE);
            }
        };
        RequestCommand.send4StringData(successListener, errorListener, url, null);
    }

    /**
     * Populates {@link #codes} with the active code and the US market entry.
     */
    private void resetCodes() {
        // Index 0 holds the active code; index 1 holds the "US" market entry, whose fields carry
        // the trade status and server timestamps. fieldList is emptied as well.
        codes.clear();
        codes.add(AppStateHelper.getActiveCode());
        codes.add("US");
        fieldList.clear();
    }

    /**
     * Binds the views of the quote panel and sets up their listeners.
     *
     * @param view root layout of the quote panel
     */
    private void initViews(View view) {
        // Reads both theme colours in one styled-attributes lookup; the TypedArray has to be
        // recycled after reading, and a missing attribute yields Color.BLACK.
        TypedArray ta = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.upColor, AttrRes.downColor});
        upColor = ta.getColor(0, Color.BLACK);
        downColor = ta.getColor(1, Color.BLACK);
        ta.recycle();
        /*********************************** Top: Scrollview ***************************************/
        scrollView = (MyScrollView) view.findViewById(IdRes.scroll_view);
        // Only changes are published: scrolling from 0 to 50 posts false once, scrolling on to 120
        // posts nothing, and returning to y 0 posts true.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {
                if (y == 0 && !isPanelExpanded)  // back at the top: expand the panel
                {
                    isPanelExpanded = true;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(isPanelExpanded);
                } else if (y > 0 && isPanelExpanded) // scrolled down: collapse the panel
                {
                    isPanelExpanded = false;
                    LiveDataBus.getInstance().with("quote_panel_change").setValue(isPanelExpanded);
                }
            }
        });

        swipe = view.findViewById(IdRes.swipe_layout);
        // Pull-to-refresh asks the active fragment to refresh; isRefreshing stays true until
        // message 102 calls refreshFinish.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                AppStateHelper.activeFragment.refresh();
            }
        });
        scrollView.setSwipe(swipe);

        suspendText = view.findViewById(IdRes.suspend_text);
        hEventText = view.findViewById(IdRes.h_event_text);
        exchangeLayout = (LinearLayout) view.findViewById(IdRes.exchange_layout);
        yearRangeText = (TransTextView) view.findViewById(IdRes.year_range_text);
        buyLabel = (TransTextView) view.findViewById(IdRes.buy_label);
        sellLabel = (TransTextView) view.findViewById(IdRes.sell_label);
        // Buy and sell labels use the alternate strings on small screens or in the alternate
        // layout, the same condition message 103 uses for its footnote prefix.
        if (AccountState.isSmallScreen() || AccountState.isAlternateLayout()) {
            buyLabel.setText(AppStateHelper.getString(StringRes.buy_label_alt));
            sellLabel.setText(AppStateHelper.getString(StringRes.sell_label_alt));
        } else {
            buyLabel.setText(AppStateHelper.getString(StringRes.buy_label));
            sellLabel.setText(AppStateHelper.getString(StringRes.sell_label));
        }
        highLowLayout = view.findViewById(IdRes.high_low_layout);
        peLabel = (TransTextView) view.findViewById(IdRes.pe_label);
        priceText = (TransTextView) view.findViewById(IdRes.price_text);
        changePercentText = (TransTextView) view.findViewById(IdRes.change_percent_text);
        arrowImage = (ImageView) view.findViewById(IdRes.arrow_image);
        highPriceText = (TransTextView) view.findViewById(IdRes.high_price_text);
        lowPriceText = (TransTextView) view.findViewById(IdRes.low_price_text);

        highValueText = (TransTextView) view.findViewById(IdRes.high_value_text);
        lowValueText = (TransTextView) view.findViewById(IdRes.low_value_text);
        dividendYieldText = (TransTextView) view.findViewById(IdRes.dividend_yield_text);
        dividendText = (TransTextView) view.findViewById(IdRes.dividend_text);
        epsText = (TransTextView) view.findViewById(IdRes.eps_text);
        bidPriceText = (TransTextView) view.findViewById(IdRes.bid_price_text);
        askPriceText = (TransTextView) view.findViewById(IdRes.ask_price_text);
        statusText = (TextView) view.findViewById(IdRes.status_text);
        AppStateHelper.setTextSizeScaled(statusText, 13);
        pricePanel = (LinearLayout) view.findViewById(IdRes.price_panel);
        buyButtonLayout = (LinearLayout) view.findViewById(IdRes.buy_button_layout);
        sellButtonLayout = (LinearLayout) view.findViewById(IdRes.sell_button_layout);
        // The order buttons get listeners only if the user is logged in when initViews runs; a
        // later login adds none. Buy prefills the bid price text and sell the ask price text, both
        // parsed with StringUtil.parseDouble.
        if (MainHelper.isLoggedIn()) {
            buyButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrderPage("B", StringUtil.parseDouble(bidPriceText.getText()));
                }
            });
            sellButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrderPage("S", StringUtil.parseDouble(askPriceText.getText()));
                }
            });
        }

        quoteText = (TransTextView) view.findViewById(IdRes.quote_text);
        quantityText = (TransTextView) view.findViewById(IdRes.quantity_text);
        changeValueText = (TransTextView) view.findViewById(IdRes.change_value_text);
        averageText = (TransTextView) view.findViewById(IdRes.average_text);
        dailyRangeText = (TransTextView) view.findViewById(IdRes.daily_range_text);

        highLowLayout = (LinearLayout) view.findViewById(IdRes.high_low_layout);
        openPriceText = (TransTextView) view.findViewById(IdRes.open_price_text);
        highText = (TransTextView) view.findViewById(IdRes.high_text);
        lowText = (TransTextView) view.findViewById(IdRes.low_text);
        closeText = (TransTextView) view.findViewById(IdRes.close_text);
        bidText = (TransTextView) view.findViewById(IdRes.bid_text);
        askText = (TransTextView) view.findViewById(IdRes.ask_text);
        lastText = (TransTextView) view.findViewById(IdRes.last_text);
        marketCapText = (TransTextView) view.findViewById(IdRes.market_cap_text);
        marketText = (TransTextView) view.findViewById(IdRes.market_text);
        lotSizeText = (TransTextView) view.findViewById(IdRes.lot_size_text);
        changeText = (TransTextView) view.findViewById(IdRes.change_text);
        nominalText = (TransTextView) view.findViewById(IdRes.nominal_text);
        exchangeText = (TransTextView) view.findViewById(IdRes.exchange_text);
        turnoverText = (TransTextView) view.findViewById(IdRes.turnover_text);
        volumeText = (TransTextView) view.findViewById(IdRes.volume_text);

        warningLayout = (LinearLayout) view.findViewById(IdRes.warning_layout);
        noteTextView = (TextView) view.findViewById(IdRes.note_text_view);
        AppStateHelper.setTextSizeScaled(noteTextView, 15);
        noteText = (TextView) view.findViewById(IdRes.note_text);
        AppStateHelper.setTextSizeScaled(noteText, 15);

        // Both icons get a height of 18 with wrapping width. The hint icon starts hidden and
        // tagLayout has no click action.
        refreshImage = view.findViewById(IdRes.refresh_image);
        AppStateHelper.setViewSize(refreshImage, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        hintImage = view.findViewById(IdRes.hint_image);
        AppStateHelper.setViewSize(hintImage, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        tagLayout = view.findViewById(IdRes.tag_layout);
        hintImage.setVisibility(View.GONE);
        tagLayout.setOnClickListener(null);
        dividendClickLayout = (LinearLayout) view.findViewById(IdRes.dividend_click_layout);
        // Clicks do nothing until a dividend list with rows has loaded. Host fragments other than
        // QuoteFragment and TradeFragment ignore the click.
        dividendClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasDividendData) {
                    AppStateHelper.trackEvent("Quote", "Quote_Quote_ClickDividend");
                    // QuoteFragment is given the active code, while TradeFragment is given
                    // QuoteFragment2.currentCode.
                    if (AppStateHelper.activeFragment instanceof QuoteFragment) {
                        QuoteFragment fragment = (QuoteFragment) AppStateHelper.activeFragment;
                        fragment.relatedFragment.stockCode = AppStateHelper.getActiveCode();
                        fragment.showRelatedPage();
                    } else if (AppStateHelper.activeFragment instanceof TradeFragment) {
                        TradeFragment fragment = (TradeFragment) AppStateHelper.activeFragment;
                        fragment.relatedFragment.stockCode = QuoteFragment2.currentCode;
                        fragment.showRelatedPage();
                    }
                }
            }
        });
        noDataText = (TransTextView) view.findViewById(IdRes.no_data_text);
        dividendLayout = (LinearLayout) view.findViewById(IdRes.dividend_layout);

        // The extra section is hidden and the layered chart is shown; the presenter receives
        // isSmallScreen as reread in onCreateView.
        view.findViewById(IdRes.extra_section).setVisibility(View.GONE);
        LayerChartView layerChartView = (LayerChartView) view.findViewById(IdRes.chart_view);
        layerChartView.setVisibility(View.VISIBLE);
        chartView = new StockChartPresenter(layerChartView, "I5US", StockChartPresenter.MarketType.US, isSmallScreen);
    }

    /**
     * Opens the order page for the current code with the price prefilled.
     *
     * @param bidAsk either {@code "B"} or {@code "S"}
     * @param price  price prefilled into the order page
     */
    private void openOrderPage(String bidAsk, double price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The code comes from QuoteFragment2.currentCode, not from the active code. A "US." prefix
        // is removed: "US.XYZ" becomes "XYZ", while a code that starts with "US" but has no dot is
        // left as it is; replace also removes any later "US." occurrence.
        String code = QuoteFragment2.currentCode;
        if (code.startsWith("US")) {
            code = code.replace("US.", "");
        }
        // ORDER_ACTION is "N", EXCHANGE_CODE is "US", the tab is shown and SET_NOMINAL_PRICE is
        // false; handleIntentPopup receives this fragment as the PopupController.
        bundle.putBoolean("SHOW_TAB", true);
        bundle.putString("STOCK_CODE", code);
        bundle.putString("BID_ASK", bidAsk);
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putDouble("PRICE", price);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putString("EXCHANGE_CODE", "US");
        intent.putExtras(bundle);
        AppStateHelper.getStateHandlerRaw().handleIntentPopup(intent, this);
    }

    /**
     * Switches the chart session according to the market trade status.
     */
    private void setQuoteMode(String tempTradeStatus) {
        // An empty status leaves the chart as it is; any other status reloads the chart for the
        // active code, so each status update triggers a loadChart call.
        if (TextUtils.isEmpty(tempTradeStatus)) {
            return;
        }

        if (chartView != null) {
            TradingSession mode;
            // "R" shows the pre-market session and "O" the core session; any other status shows
            // all sessions when showExtendedHours is set, otherwise only the core session.
            switch (tempTradeStatus) {
                case "R":
                    mode = TradingSession.PRE_MARKET;
                    break;
                case "O":
                    mode = TradingSession.CORE;
                    break;
                default:
                    mode = SettingHelper.showExtendedHours ? TradingSession.ALL : TradingSession.CORE;
                    break;
            }
            chartView.loadChart(AppStateHelper.getActiveCode(), mode);
        }
    }

    /**
     * Formats the fields of a received quote map into {@code quoteValues}, keyed by field id.
     */
    private void fillQuoteValues(Map temp, Map quoteValues, boolean isRaw) {
        // Each source key is looked up through toFieldId(id, isRaw), so the same id can be read
        // under raw or mapped field names, while the output map is keyed by the plain id. Fields
        // absent from temp stay out of the output, so showQuoteFields only touches views for
        // fields this update carried.
        try {
            if (temp.containsKey(UsCoreHelper.toFieldId("223", isRaw))) {
                quoteValues.put("223", MarketDataUtils.getMapString(temp, UsCoreHelper.toFieldId("223", isRaw)));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("286", isRaw))) {
                quoteValues.put("286", MarketDataUtils.getMapString(temp, UsCoreHelper.toFieldId("286", isRaw)));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("466", isRaw))) {
                quoteValues.put("466", MarketDataUtils.getMapString(temp, UsCoreHelper.toFieldId("466", isRaw)));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("451", isRaw))) {
                quoteValues.put("451", MarketDataUtils.getMapString(temp, UsCoreHelper.toFieldId("451", isRaw)));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("470", isRaw))) {
                quoteValues.put("470", MarketDataUtils.getMapString(temp, UsCoreHelper.toFieldId("470", isRaw)));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("471", isRaw))) {
                quoteValues.put("471", MarketDataUtils.getMapString(temp, UsCoreHelper.toFieldId("471", isRaw)));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("85", isRaw))) {
                quoteValues.put("85", MarketDataUtils.getMapStringNoParens(temp, UsCoreHelper.toFieldId("85", isRaw)));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("34", isRaw))) {
                quoteValues.put("34", MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("34", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("40", isRaw))) {
                quoteValues.put("40", MarketDataUtils.formatSignedValue(temp.get(UsCoreHelper.toFieldId("40", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("36", isRaw))) {
                quoteValues.put("36", StringUtil.formatChange(temp.get(UsCoreHelper.toFieldId("36", isRaw)), 2, true));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("41", isRaw))) {
                quoteValues.put("41", MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("41", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("42", isRaw))) {
                quoteValues.put("42", MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("42", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("54", isRaw))) {
                quoteValues.put("54", MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("54", isRaw))));
            }

            if (temp.containsKey(UsCoreHelper.toFieldId("49", isRaw))) {
                quoteValues.put("49", MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("49", isRaw))));
            }
            // Fields 9 to 12 are also kept in openValue, highValue, lowValue and closeValue, which
            // outlive this call and feed the high/low colouring in showQuoteFields.
            if (temp.containsKey(UsCoreHelper.toFieldId("9", isRaw))) {
                openValue = MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("9", isRaw)));
                quoteValues.put("9", openValue);
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("10", isRaw))) {
                highValue = MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("10", isRaw)));
                quoteValues.put("10", highValue);
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("11", isRaw))) {
                lowValue = MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("11", isRaw)));
                quoteValues.put("11", lowValue);
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("12", isRaw))) {
                closeValue = MarketDataUtils.trimTrailingZeros(temp.get(UsCoreHelper.toFieldId("12", isRaw)));
                quoteValues.put("12", closeValue);
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("53", isRaw))) {
                quoteValues.put("53", MarketDataUtils.formatPriceValue(temp.get(UsCoreHelper.toFieldId("53", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("52", isRaw))) {
                quoteValues.put("52", MarketDataUtils.formatPriceValue(temp.get(UsCoreHelper.toFieldId("52", isRaw))));
            }
            // For 37, 18, 43, 55 and 461, a key that is present with a null value becomes an empty
            // string instead of being formatted.
            if (temp.containsKey(UsCoreHelper.toFieldId("37", isRaw))) {
                quoteValues.put("37", temp.get(UsCoreHelper.toFieldId("37", isRaw)) == null ? "" : StringUtil.formatAmount(StringUtil.toDouble(temp.get(UsCoreHelper.toFieldId("37", isRaw))), 2));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("38", isRaw))) {
                quoteValues.put("38", StringUtil.formatQuantity(StringUtil.toDouble(temp.get(UsCoreHelper.toFieldId("38", isRaw))), 2));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("43", isRaw))) {
                quoteValues.put("43", temp.get(UsCoreHelper.toFieldId("43", isRaw)) == null ? "" : StringUtil.formatDecimal(temp.get(UsCoreHelper.toFieldId("43", isRaw)), 2));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("55", isRaw))) {
                quoteValues.put("55", temp.get(UsCoreHelper.toFieldId("55", isRaw)) == null ? "" : StringUtil.formatDecimal(temp.get(UsCoreHelper.toFieldId("55", isRaw)), 2));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("5", isRaw))) {
                quoteValues.put("5", MarketDataUtils.formatLargeNumber(temp.get(UsCoreHelper.toFieldId("5", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("6", isRaw))) {
                quoteValues.put("6", MarketDataUtils.formatLargeNumber(temp.get(UsCoreHelper.toFieldId("6", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("7", isRaw))) {
                quoteValues.put("7", MarketDataUtils.formatLargeNumber(temp.get(UsCoreHelper.toFieldId("7", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("18", isRaw))) {
                quoteValues.put("18", temp.get(UsCoreHelper.toFieldId("18", isRaw)) == null ? "" : StringUtil.formatAmount(StringUtil.toDouble(temp.get(UsCoreHelper.toFieldId("18", isRaw))), 2));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("461", isRaw))) {
                quoteValues.put("461", temp.get(UsCoreHelper.toFieldId("461", isRaw)) == null ? "" : StringUtil.formatDecimal(temp.get(UsCoreHelper.toFieldId("461", isRaw)), 2));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("459", isRaw))) {
                quoteValues.put("459", MarketDataUtils.formatLargeNumber(temp.get(UsCoreHelper.toFieldId("459", isRaw))));
            }
            // 462 and 463 are cast to Double, so their values must arrive as Double. Any other
            // type throws, the catch below logs it, and the fields after it in this method are not
            // copied.
            if (temp.containsKey(UsCoreHelper.toFieldId("462", isRaw))) {
                quoteValues.put("462", temp.get(UsCoreHelper.toFieldId("462", isRaw)) == null ? "" : StringUtil.formatAmount((Double) temp.get(UsCoreHelper.toFieldId("462", isRaw)), 2));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("463", isRaw))) {
                quoteValues.put("463", temp.get(UsCoreHelper.toFieldId("463", isRaw)) == null ? "" : StringUtil.formatAmount((Double) temp.get(UsCoreHelper.toFieldId("463", isRaw)), 2));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("460", isRaw))) {
                quoteValues.put("460", MarketDataUtils.formatLargeNumber(temp.get(UsCoreHelper.toFieldId("460", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("45", isRaw))) {
                quoteValues.put("45", MarketDataUtils.formatLargeNumber(temp.get(UsCoreHelper.toFieldId("45", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("465", isRaw))) {
                quoteValues.put("465", MarketDataUtils.formatLargeNumber(temp.get(UsCoreHelper.toFieldId("465", isRaw))));
            }
            if (temp.containsKey(UsCoreHelper.toFieldId("320", isRaw))) {
                quoteValues.put("320", MarketDataUtils.getMapString(temp, UsCoreHelper.toFieldId("320", isRaw)));
            }

            // The extra panel adds its own formatted fields to the same output map, after the main
            // fields.
            if (extraPanel != null) {
                extraPanel.convertFields(temp, quoteValues);
            }
        } catch (
                Exception e) {
            // A failure stops the copying at that field; entries already put stay in the output
            // map and are still posted.
            e.printStackTrace();
        }
    }

    /**
     * Applies the formatted quote values to the views and records status values in {@link #quoteValues}.
     */
    private void showQuoteFields(HashMap quoteValues) {
        // The parameter shadows the field. Reads come from the parameter, which holds this
        // update's values, while this.quoteValues keeps status values across updates and must
        // already exist, as message 10001 sets it up.
        try {
            if (quoteValues.containsKey("223")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "223");
                this.quoteValues.put("H_EVENT", temp);
                // The click listener is attached or removed depending on what applyStatusText
                // returns.
                if (AppStateHelper.applyStatusText(true, temp, hEventText, false)) {
                    hEventText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else hEventText.setOnClickListener(null);
            }
            if (quoteValues.containsKey("286")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "286");
                this.quoteValues.put("SUSPEND", temp);
                AppStateHelper.applyPromoText(temp, suspendText);
            }
            // An empty value shows the empty-info string centred with 6 pixels of padding; a
            // non-empty value is shown start-aligned without padding.
            if (quoteValues.containsKey("466")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "466");
                if (TextUtils.isEmpty(temp)) {
                    noteText.setGravity(Gravity.CENTER_HORIZONTAL);
                    noteText.setPadding(6, 6, 6, 6);
                    noteText.setText(AppStateHelper.getString(StringRes.empty_info));
                } else {
                    noteText.setGravity(Gravity.START);
                    noteText.setPadding(0, 0, 0, 0);
                    noteText.setText(temp);
                }
            }
            if (quoteValues.containsKey("451")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "451");
                marketText.setText(temp);
                // The rank tag is built from field 470 when the market text is "NASDAQ" and from
                // 471 otherwise; an empty tag hides warningLayout and shows the empty-info string.
                String tag = AppStateHelper.applyRankTag(exchangeLayout, quoteValues.get("NASDAQ".equals(temp) ? "470" : "471"), true);
                if (TextUtils.isEmpty(tag)) {
                    warningLayout.setVisibility(View.GONE);
                    noteTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    noteTextView.setText(AppStateHelper.getString(StringRes.empty_info));
                } else {
                    warningLayout.setVisibility(View.VISIBLE);
                    noteTextView.setGravity(Gravity.START);
                    noteTextView.setText(tag);
                }
            }
            if (quoteValues.containsKey("34")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "34");
                peLabel.setText(temp);
            }
            if (quoteValues.containsKey("40")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "40");
                priceText.setText(temp);
                // The change value decides the text colour of peLabel, priceText and
                // changePercentText, plus the arrow image and its visibility; the arrow height is
                // reset to 20 on every update.
                highLowInfo = AppStateHelper.buildChangeColors(AppStateHelper.appContext, temp);
                peLabel.setTextColor((Integer) highLowInfo[0]);
                priceText.setTextColor((Integer) highLowInfo[0]);
                changePercentText.setTextColor((Integer) highLowInfo[0]);

                AppStateHelper.setViewSize(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
                arrowImage.setImageDrawable((Drawable)
                        highLowInfo[1]);
                arrowImage.setVisibility((int)
                        highLowInfo[2]);
            }
            if (quoteValues.containsKey("36")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "36");
                changePercentText.setText(temp);
            }
            if (quoteValues.containsKey("54")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "54");
                dividendYieldText.setText(temp);
            }
            // High is compared against lowValue and openValue, and low against closeValue and
            // highValue; these are the values fillQuoteValues stored, possibly from an earlier
            // update.
            if (quoteValues.containsKey("41")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "41");
                highPriceText.setText(temp);
                AppStateHelper.applyColorIfMatch(true, highValueText, highPriceText, temp, lowValue, openValue, upColor, downColor);
            }
            if (quoteValues.containsKey("42")) {
                String temp = MarketDataUtils.getMapString(quoteValues, "42");
                lowPriceText.setText(temp);
                AppStateHelper.applyColorIfMatch(false, lowValueText, lowPriceText, temp, closeValue, highValue, upColor, downColor);
            }
            // The HIGH_LOW entry and buildPorRow run if either 41 or 42 arrived; a missing one is
            // passed as null from quoteValues.get.
            if (quoteValues.containsKey("41") || quoteValues.containsKey("42")) {
                this.quoteValues.put("HIGH_LOW", new Object[]{quoteValues.get("41"), quoteValues.get("42"), lowValue, closeValue, openValue, highValue});
                AppStateHelper.buildPorRow(quoteValues.get("41"), quoteValues.get("42"), lowValue, closeValue, openValue, highValue, highLowLayout);
            }
            // Field 49 also updates the chart presenter's latest price.
            if (quoteValues.containsKey("49")) {
                dividendText.setText(MarketDataUtils.getMapString(quoteValues, "49"));
                if (chartView != null) {
                    chartView.updateLatestPrice(MarketDataUtils.getMapString(quoteValues, "49"));
                }
            }
            if (quoteValues.containsKey("9")) {
                openPriceText.setText(MarketDataUtils.getMapString(quoteValues, "9"));
            }
            if (quoteValues.containsKey("10")) {
                highText.setText(MarketDataUtils.getMapString(quoteValues, "10"));
            }
            if (quoteValues.containsKey("11")) {
                lowText.setText(MarketDataUtils.getMapString(quoteValues, "11"));
            }
            if (quoteValues.containsKey("12")) {
                closeText.setText(MarketDataUtils.getMapString(quoteValues, "12"));
            }
            if (quoteValues.containsKey("53")) {
                bidPriceText.setText(MarketDataUtils.getMapString(quoteValues, "53"));
            }
            if (quoteValues.containsKey("52")) {
                askPriceText.setText(MarketDataUtils.getMapString(quoteValues, "52"));
            }
            if (quoteValues.containsKey("37")) {
                quoteText.setText(MarketDataUtils.getMapString(quoteValues, "37"));
            }
            if (quoteValues.containsKey("38")) {
                quantityText.setText(MarketDataUtils.getMapString(quoteValues, "38"));
            }
            if (quoteValues.containsKey("43")) {
                averageText.setText(MarketDataUtils.getMapString(quoteValues, "43"));
            }
            if (quoteValues.containsKey("55")) {
                marketCapText.setText(MarketDataUtils.getMapString(quoteValues, "55"));
            }
            // Field 85 fills both the daily range and the year range views.
            if (quoteValues.containsKey("85")) {
                dailyRangeText.setText(MarketDataUtils.getMapString(quoteValues, "85"));
                yearRangeText.setText(MarketDataUtils.getMapString(quoteValues, "85"));
            }
            if (quoteValues.containsKey("5")) {
                bidText.setText(MarketDataUtils.getMapString(quoteValues, "5"));
            }
            if (quoteValues.containsKey("6")) {
                askText.setText(MarketDataUtils.getMapString(quoteValues, "6"));
            }
            if (quoteValues.containsKey("7")) {
                lastText.setText(MarketDataUtils.getMapString(quoteValues, "7"));
            }
            if (quoteValues.containsKey("18")) {
                changeValueText.setText(MarketDataUtils.getMapString(quoteValues, "18"));
            }
            if (quoteValues.containsKey("45")) {
                lotSizeText.setText(MarketDataUtils.getMapString(quoteValues, "45"));
            }
            if (quoteValues.containsKey("465")) {
                changeText.setText(MarketDataUtils.getMapString(quoteValues, "465"));
            }
            if (quoteValues.containsKey("461")) {
                nominalText.setText(MarketDataUtils.getMapString(quoteValues, "461"));
            }
            if (quoteValues.containsKey("463")) {
                exchangeText.setText(MarketDataUtils.getMapString(quoteValues, "463"));
            }
            if (quoteValues.containsKey("459")) {
                turnoverText.setText(MarketDataUtils.getMapString(quoteValues, "459"));
            }
            if (quoteValues.containsKey("460")) {
                volumeText.setText(MarketDataUtils.getMapString(quoteValues, "460"));
            }

            // The extra panel receives this update's values after the main views have been set.
            if (extraPanel != null) {
                extraPanel.updateData(quoteValues);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleUI(HashMap temp) {
    }

    /**
     * Walks every NamedStore inside ItemContainer items, formats the active code's attributes, and
     * handles the "US" store's status. It then posts a single 102 message for the whole batch.
     */
    class RefreshTask implements Runnable {
        private List items;

        /**
         * The list is copied, so later changes by the caller do not affect the running task.
         */
        private void setItems(List items) {
            this.items = new ArrayList(items);
        }

        @Override
        public void run() {
            Map tempMap = new HashMap();
            for (Object item : items) {
                if (item instanceof ItemContainer) {
                    ItemContainer list = (ItemContainer) item;
                    if (list.getCount() > 0) {
                        List<NamedStore> seqNamedStoreList = list.getItems();
                        for (Object storeItem : seqNamedStoreList) {
                            NamedStore namedStore = (NamedStore) storeItem;
                            String code = namedStore.getName();
                            // A store without a name stops the whole task; nothing after it is
                            // processed and no 102 message is sent for this batch.
                            if (TextUtils.isEmpty(code)) {
                                return;
                            }
                            Map map = namedStore.getAttributes();
                            String currentCode = AppStateHelper.getActiveCode();
                            // Stores matching the active code are merged into one tempMap with raw
                            // field mode off, so a later store's value for the same id overwrites
                            // an earlier one.
                            if (code.equals(currentCode)) {
                                fillQuoteValues(map, tempMap, false);
                                hasDividend = tempMap.size() > 0;
                            } else if ("US".equals(code)) {
                                // The status is read here under the plain key "302", while
                                // quoteListener maps it through toFieldId. It is also published to
                                // UsCoreHelper.tradeStatus before the chart session is switched.
                                if (map.containsKey("302")) {
                                    tradeStatus = MarketDataUtils.getMapString(map, "302");
                                    UsCoreHelper.tradeStatus = tradeStatus;
                                    setQuoteMode(tradeStatus);
                                    mHandler.sendEmptyMessage(103);
                                }
                            }
                        }
                    }
                }
            }
            // hasDividend is true once tempMap holds any entry from an active-code store; it is
            // cleared after posting so the next run starts from false.
            if (hasDividend) {
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = tempMap;
                mHandler.sendMessage(msg);
                hasDividend = false;
            }
        }
    }

    /**
     * Receives subscription events. Quote events carry a map from symbol to field map, and chart
     * events carry a map from code to chart data; a null event or null data is ignored.
     */
    private Listener quoteListener = new Listener() {
        @Override
        public void onResult(DataEvent event) {
            if (event == null) return;

            Object data = event.getData();
            if (data == null) return;

            // A local hasDividend is used here, and raw field mode comes from
            // UsCoreHelper.isRawFieldMode for both the active code and the status field.
            if (event.getCode() == DataEvent.QUOTE_DATA_RECEIVED) {
                Map tempMap = new HashMap();
                Map<String, Map> quoteDataAll = (Map<String, Map>) data;

                boolean hasDividend = false;

                Set<String> symbols = quoteDataAll.keySet();
                // Symbols other than the active code and "US" are skipped.
                for (String symbol : symbols) {
                    Map temp = quoteDataAll.get(symbol);
                    String currentCode = AppStateHelper.getActiveCode();
                    if (symbol.equals(currentCode)) {
                        fillQuoteValues(temp, tempMap, UsCoreHelper.isRawFieldMode());
                        hasDividend = tempMap.size() > 0;
                    } else if ("US".equals(symbol)) {
                        // Only the second comma-separated part is kept: "x,y" sets serverTimestamp
                        // to "y", and a value without a comma leaves the previous timestamp in
                        // place.
                        if (temp.containsKey("serverTimestamps")) {
                            String timestamp = (String) temp.get("serverTimestamps");
                            if (!TextUtils.isEmpty(timestamp)) {
                                String[] array = timestamp.split(",");
                                if (array != null && array.length > 1) {
                                    serverTimestamp = array[1];
                                    latestTimestamp = serverTimestamp;
                                }
                            }
                        }

                        // market trade status
                        if (temp.containsKey(UsCoreHelper.toFieldId("302", UsCoreHelper.isRawFieldMode()))) {
                            // Same steps as RefreshTask: store the letter, publish it to
                            // UsCoreHelper, switch the chart session, then post 103.
                            tradeStatus = MarketDataUtils.getMapString(temp, UsCoreHelper.toFieldId("302", UsCoreHelper.isRawFieldMode()));
                            UsCoreHelper.tradeStatus = tradeStatus;
                            setQuoteMode(tradeStatus);
                            mHandler.sendEmptyMessage(103);
                        }
                    }
                }

                // One 102 message carries every field of the active code from this event.
                if (hasDividend) {
                    Message msg = Message.obtain();
                    msg.what = 102;
                    msg.obj = tempMap;
                    mHandler.sendMessage(msg);
                }
            } else if (event.getCode() == DataEvent.CHART_DATA_RECEIVED) {
                // Chart events only matter for the active code; when its data has a "5I" entry,
                // ChartPeriod.MIN_5 receives the active code's config.
                Map chartResult = (Map) data;
                Set<String> codes = chartResult.keySet();
                for (String code : codes) {
                    String currentCode = AppStateHelper.getActiveCode();
                    if (code.equals(currentCode)) {
                        Map tempDataList = (Map) chartResult.get(code);
                        if (tempDataList.containsKey("5I")) {
                            List tempSegment = (List) tempDataList.get("5I");
                            ChartPeriod.MIN_5.setData(AppStateHelper.getConfigForCode(AppStateHelper.getActiveCode()));
                        }
                    }
                }
            }
        }
    };

    /**
     * Inflates without a parent. isSmallScreen is reread before initViews so the chart presenter
     * gets the current value, and half a second later the panel scrolls to the top if it is not
     * already there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(ResIds.quote_panel, null);
        // The extra panel exists only when showExtendedHours is set; every other use of it checks for
        // null.
        if (SettingHelper.showExtendedHours) {
            extraPanel = new InfoPanel(view, this, quoteListener);
        } else {
            extraPanel = null;
        }

        isSmallScreen = AccountState.isSmallScreen();

        initViews(view);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChildAndScrollTop();
            }
        }, 500);

        return createView(view);
    }

    /**
     * Orientation tracking is paused with the fragment; onResume turns it back on only while the
     * fragment is visible, in step with setUserVisibleHint.
     */
    @Override
    public void onPause() {
        super.onPause();

        AppStateHelper.getOrientationListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible) {
            AppStateHelper.getOrientationListener().enable();
        }
    }

    /**
     * Scrolls the panel back to the top.
     *
     * @return false if the panel is already at the top, true otherwise
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (scrollView.getScrollY() == 0)
            return false;
        // smoothScrollTo animates, so a return of true means a scroll was started, not that it has
        // finished.
        scrollView.smoothScrollTo(0, 0);
        return true;
    }

    @Override
    public void removeRequest() {
        // The base class removes its requests first, then the core subscriptions are released.
        super.removeRequest();
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
        // Undoes subscribeQuotes for the same mode; the pre- and post-market keys are also
        // released when showExtendedHours is set.
        if (UsCoreHelper.isRealtimeMode()) {
            core.unsubscribeQuoteSimple(UsCacheKeys.usQuoteKey, Market.US_CORE);
            if (SettingHelper.showExtendedHours) {
                core.unsubscribeQuoteSimple(UsCacheKeys.usPreQuoteKey, Market.US_PRE);
                core.unsubscribeQuoteSimple(UsCacheKeys.usPostQuoteKey, Market.US_POST);
            }
        } else {
            core.unsubscribeSimple(UsCacheKeys.usQuoteKey);
            if (SettingHelper.showExtendedHours) {
                core.unsubscribeSimple(UsCacheKeys.usPreQuoteKey);
                core.unsubscribeSimple(UsCacheKeys.usPostQuoteKey);
            }
        }
        // The chart's subscription for its current symbol is released too; the symbol is kept.
        if (chartView != null && !TextUtils.isEmpty(chartView.getSymbol())) {
            chartView.loadHistory(chartView.getSymbol());
        }
    }

    /**
     * Subscription is deferred to the handler: message 10001 resets the cached status and calls
     * subscribeQuotes on mHandler's thread.
     */
    @Override
    public void sendRequest() {
        mHandler.sendEmptyMessage(10001);
    }

    /**
     * Becoming visible enables orientation tracking, logs the screen and posts 106 to clear the
     * views and reload the child. Hiding only disables orientation tracking; subscriptions are
     * left for removeRequest.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppStateHelper.getOrientationListener().enable();
            AppStateHelper.trackScreen("Quote_Quote");
            mHandler.sendEmptyMessage(106);
        } else
            AppStateHelper.getOrientationListener().disable();
    }

    /**
     * Each timer tick resubscribes through sendRequest, so every tick repeats the full 10001
     * reset.
     */
    @Override
    public void startMyTimer() {
        sendRequest();
    }
}
