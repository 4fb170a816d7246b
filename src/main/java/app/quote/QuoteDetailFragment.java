/*
 * Shows the detail screen for one quote code: price, change, bid and ask, order-book queues,
 * recent trades, dividend, price-limit bars, an intraday chart, and one of four detail panels
 * chosen by market and code lists. sendRequest stores the current code and posts 10001.
 * bindDetailPanel then picks and binds a panel, sets viewsReady and calls loadQuoteData, which
 * replays the cached field map and, while MarketDataUtils.needRtFlag is set, fires the name,
 * refresh, chart, subscription and top-trade requests. Data comes back two ways: pushed item lists
 * through _refresh and QuoteUpdateTask, or network callbacks that fill the shared state from
 * MarketDataUtils.getState() and post a message code. _refreshUI turns that message code into view
 * updates, and updateQuoteFields maps numeric string keys onto views.
 */
package app.quote;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.OrderBookAdapter;
import app.chart.fullscreen.QuoteRequests;
import app.chart.fullscreen.RequestCallback;
import app.chartdata.CompInfoData;
import compinfo.CompInfoUtil;
import market.PriceDepthItem;
import app.portfolio.PortfolioInfo;
import app.portfolio3.TradeStorage;
import quote.QuoteItem;
import callback.PushListener;
import app.quote2.DefaultFeedSource;
import app.quote2.Job;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.stock2.ResponseParser;
import app.ui.JsonMapParser;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PriceLimitBar;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.RangeLimitBar;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import indicator.settings.ChartDrawable;
import indicator.settings.IndicatorDrawable;
import model2.ItemContainer;
import model2.NamedStore;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteDetailFragment extends RefreshContentFragment {
    /**
     * Message codes posted to mHandler and switched on in _refreshUI. REQ_NONE_PLACEHOLDER carries
     * a partial field map in msg.obj that is merged into the cache and then displayed. The other
     * four carry no payload; they tell _refreshUI to redraw one section from data already stored
     * in the shared state.
     */
    private final int REQ_NONE_PLACEHOLDER = 102;
    private final int REQ_QUOTE_CODE = 200;
    private final int REQ_ACCOUNT_CODE = 202;
    private final int REQ_DIVIDEND_CODE = 203;
    private final int REQ_CHART_CODE = 204;

    /**
     * Registered on the quote-source LiveData in onCreateView and removed in onDestroyView. Each
     * change posts 7777777, and that _refreshUI case rewrites quoteSourceText as the quote-source
     * prefix plus the current source. The observer does not touch views itself; it only queues a
     * message.
     */
    private Observer<String> quoteSourceObserver = new Observer<String>() {
        @Override
        public void onChanged(String quoteSource) {
            mHandler.sendEmptyMessage(7777777);
        }
    };

    /**
     * View references. bindViews fills the ones in the shared layout, and bindDetailPanel fills
     * the panel-specific ones. A panel-specific field stays null until a panel containing it has
     * been bound, which is why resetViews null-checks every view it touches.
     */
    private LinearLayout ratioTable;
    private LinearLayout portfolioRow;
    private LinearLayout quoteSourceBox;
    private LinearLayout detailContainer;
    private LinearLayout centerBox;
    private LinearLayout aShareBox;
    private LinearLayout dtdcBox;
    private LinearLayout linkedBox;
    private LinearLayout bidQueueBox;
    private LinearLayout askQueueBox;
    private LinearLayout buyButton;
    private LinearLayout sellButton;
    private LinearLayout delayBox;
    private LinearLayout dividendInfoBox;
    private LinearLayout underlyingBox;
    private LinearLayout dividendRow;
    private LinearLayout priceLimitContainer;
    private LinearLayout extraLimitBox;
    private LinearLayout showMoreBox;

    private TransTextView holdingQtyText;
    private TransTextView marketValueText;
    private TransTextView quoteTimeText;
    private TransTextView quoteSourceText;
    private TransTextView promoText;
    private TransTextView countText;
    private TransTextView reminderText;
    private TransTextView lastPriceText;
    private TransTextView changeText;
    private TransTextView changePercentText;
    private TransTextView priceText;
    private TransTextView vwapText;
    private TransTextView turnoverText;
    private TransTextView prevCloseText;
    private TransTextView bidText;
    private TransTextView askText;
    private TransTextView field37Text;
    private TransTextView field38Text;
    private TransTextView field39Text;
    private TransTextView lotSizeText;
    private TransTextView field86Text;
    private TransTextView lotValueText;
    private TransTextView currencyText;
    private TransTextView field5Text;
    private TransTextView field6Text;
    private TransTextView field7Text;
    private TransTextView field8Text;
    private TransTextView field43Text;
    private TransTextView field55Text;
    private TransTextView field57Text;
    private TransTextView field56Text;
    private TransTextView field209Text;
    private TransTextView field44Text;
    private TransTextView field289Text;
    private TransTextView extraValueText;
    private TransTextView field9Text;
    private TransTextView field10Text;
    private TransTextView field11Text;
    private TransTextView field12Text;
    private TransTextView field18Text;
    private TransTextView field78Text;
    private TransTextView extraStatText;
    private TransTextView listingDateText;
    private TransTextView field418Text;
    private TransTextView field419Text;
    private TransTextView field436Text;
    private TransTextView field227Text;
    private TransTextView priceLabel;
    private TransTextView vwapLabel;
    private TransTextView detailValue0Text;
    private TransTextView detailLabel1;
    private TransTextView detailValue1Text;
    private TransTextView detailLabel2;
    private TransTextView detailValue2Text;
    private TransTextView detailLabel3;
    private TransTextView detailValue3Text;
    private TransTextView detailLabel4;
    private TransTextView detailValue4Text;
    private TransTextView field75Text;
    private TransTextView field76Text;
    private TransTextView field22Text;
    private TransTextView field80Text;
    private TransTextView maturityDateText;
    private TransTextView field417Text;
    private TransTextView highlightedBoundText;
    private TransTextView field504Text;
    private TransTextView field505Text;
    private TransTextView bidLabel;
    private TransTextView askLabel;
    private TransTextView aShareCodeText;
    private TransTextView dtdcCodeText;
    private TransTextView aShareNominalText;
    private TransTextView linkedTitleText;
    private TransTextView dtdcNominalText;
    private TransTextView linkedValueText;
    private TransTextView aShareChgText;
    private TransTextView dtdcChgText;
    private TransTextView linkedChgText;
    private TransTextView aShareRtMark;
    private TransTextView dtdcRtMark;
    private TransTextView dtdcCurrencyText;
    private TransTextView underlyingNominalText;
    private TransTextView underlyingChgText;
    private TransTextView underlyingRtMark;
    private TransTextView bidQueueText1;
    private TransTextView bidQueueText2;
    private TransTextView bidQueueText3;
    private TransTextView bidQueueText4;
    private TransTextView wholeVwapText;
    private TransTextView brokerVwapText;
    private TransTextView askQueueText1;
    private TransTextView askQueueText2;
    private TransTextView askQueueText3;
    private TransTextView askQueueText4;
    private TransTextView noDividendText;
    private TransTextView dividendParticulars;
    private TransTextView dividendReleaseDate;
    private TransTextView dividendExDate;
    private TransTextView dividendPayableDate;
    private TransTextView delayTimeText;
    private TransTextView rtNoteText;
    private TransTextView modeText;
    private TransTextView moreButton;
    /**
     * Always four entries in order 1 to 4, even though bindViews looks up text 4 before text 3.
     * MarketDataUtils.bindRatioBars receives them with the queue object under key 88 or 400, or
     * with null from resetViews.
     */
    private TransTextView[] bidQueueViews;
    private TransTextView[] askQueueViews;

    private TextView underlyingCodeText;
    private TextView underlyingNameText;

    private ImageView changeIcon;
    private ImageView underlyingIcon;
    private ImageView aShareIcon;
    private ImageView dtdcIcon;
    private ImageView linkedIcon;
    private ImageView dividendIcon;
    private ImageView showMoreArrow;

    private View tableDivider1;
    private View tableDivider2;
    private View rtNoteDivider;
    private View defaultView;
    private View stockView;
    private View warrantView;
    private View indexView;
    private View chartContainer;
    private View indicatorContainer;

    /**
     * Latest values received under keys 435 and 525. They persist across partial maps, so a later
     * map that only carries 427 or 428 still updates a bar that is already shown. resetViews sets
     * both back to null, which switches both limit blocks off until a new status arrives.
     */
    private String limitStatus;
    private String rangeStatus;
    /**
     * Last seen values of the limit and range keys. They are kept between partial maps because the
     * bar setters take a pair, and one message may carry only one half of it. For example, 426 can
     * arrive alone, and setPrices still gets the previous 425.
     */
    private String value427;
    private String value428;
    private String value426;
    private String value425;
    private String value528;
    private String value527;
    private String value530;
    private String value529;
    /**
     * Linked codes chosen by bindDetailPanel. QuoteUpdateTask compares each pushed store name with
     * these three to decide which builder turns the store into prefixed keys. underlyingKey is
     * reset to null on every panel bind; the other two are overwritten only on market 0.
     */
    private String underlyingKey;
    private String aShareCode;
    private String dtdcCode;
    /**
     * Built in loadQuoteData from the market, isEquity or isDerivative, and the real-time flag. It
     * is used only by the requestQuoteNames call that runs in delayed mode.
     */
    private String nameRequestUrl = "";
    /**
     * Last value under key 85. Within the same map it is stored before key 436 is handled, so the
     * book value text gets the new currency as its prefix.
     */
    private String ccyCode = "";
    /**
     * Kept from any earlier map because setTurnoverColor on key 227 reads all three. Key 227 may
     * arrive in a message that carries none of them.
     */
    private String value78;
    private String value420;
    private String value419;
    private String stockCode;
    /**
     * Value under key 210. Within one map it is read before keys 209 and 44, which are shown with
     * this prefix. It starts empty, so those values appear bare until 210 arrives.
     */
    String currencyPrefix = "";
    /**
     * Values of keys 9 to 12, kept so that the price and VWAP colouring and buildPorRow for keys
     * 41 and 42 can compare against them in later messages.
     */
    String value9;
    String value10;
    String value11;
    String value12;
    /**
     * Closing values used as the fallback when the matching nominal arrives empty, through
     * MarketDataUtils.defaultIfEmpty. resetViews sets all three to an empty string.
     */
    String prevClose;
    String dtdcClose;
    String underlyingClose;
    /**
     * Texts appended to the two formatted bound values. They come from keys 500 and 502, and an
     * empty or null suffix adds nothing.
     */
    private String boundSuffix1;
    private String boundSuffix2;

    private PriceLimitBar priceLimitBar;
    private RangeLimitBar rangeLimitBar;

    /**
     * Read in bindViews from the label_color and text_color theme attributes, defaulting to black.
     * upColor is the reset colour of the price and VWAP labels. downColor colours the bid and ask
     * labels and texts, and is restored on a bound value that loses its highlight.
     */
    private int upColor;
    private int downColor;

    /**
     * Panel and state flags. bindDetailPanel sets isDerivative, isEquity, isIndexLinked, dtdcFlag
     * and hasLinkedQuote. hasDividend is set by the dividend case of _refreshUI and decides
     * whether tapping the dividend row opens the related page.
     */
    private boolean hasDividend = false;
    private boolean hasPendingUpdate;
    private boolean viewsReady = false;
    private boolean showCenterBox = false;
    private boolean isDerivative = false;
    private boolean isEquity = false;
    private boolean isIndexLinked = false;
    private boolean dtdcFlag = false;
    private boolean hasLinkedQuote = false;
    /**
     * Set true in onCreateView and in resetViews, and cleared in loadQuoteData once a cached
     * replay has been posted. At most one REQ_QUOTE_CODE fan-out follows each reset.
     */
    private boolean needsReload;

    /**
     * Largest column-2 plus column-3 sum over the rows of the last non-empty top-trades response.
     * It is stored with the rows as their scale.
     */
    private double maxVolume;
    /**
     * Parsed from key 84 and multiplied by the key 34 price to fill lotValueText. It stays 0 until
     * key 84 has been seen.
     */
    private long lotSize;
    private MyListView tradeList;
    private OrderBookAdapter tradeAdapter;
    private MyScrollView scrollView;
    private PopupWindow auctionPopup;
    private PopupWindow infoPopup;
    private ChartDrawable chartDrawable;
    private IndicatorDrawable indicatorDrawable;
    /**
     * A value of -1 means no value has been received yet. The highlight step compares the two
     * values only when both are zero or more and they differ.
     */
    private double boundValue1 = -1.0;
    private double boundValue2 = -1.0;

    /**
     * Computes the holding's market value from the displayed last price and holding quantity,
     * converted by the exchange rate for the shown currency. For example, price 12.50, quantity
     * 2,000 and an exchange row for USD with rate 7.8 give 12.5 × 2000 × 7.8 = 195000, shown as
     * "195,000". For HKD, or a currency with no matching row, the rate stays 1.0. Any parse or
     * JSON failure shows 0.
     */
    private void updateMarketValue() {
        // Both texts must be digits only once dots and commas are stripped, so a negative sign, a
        // dash or letters skip the update. An empty text passes TextUtils.isDigitsOnly, then fails
        // in Double.valueOf and ends as 0.
        if (lastPriceText != null && lastPriceText.getText() != null && holdingQtyText != null && holdingQtyText.getText() != null
                && TextUtils.isDigitsOnly(lastPriceText.getText().replace(".", "").replace(",", ""))
                && TextUtils.isDigitsOnly(holdingQtyText.getText().replace(".", "").replace(",", ""))) {
            Double value;
            try {
                Double price = Double.valueOf(lastPriceText.getText().replace(",", ""));
                Double quantity = Double.valueOf(holdingQtyText.getText().replace(",", ""));
                JSONArray jsonArray = MainHelper.getExchangeRates();
                double rate = 1.0;
                // Walks the exchange-rate rows until one has fromCcy equal to the shown currency
                // and takes its exRate. The currency text is trimmed before every comparison.
                if (jsonArray != null && !currencyText.getText().trim().equals("HKD")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (currencyText.getText().trim().equals(jsonArray.getJSONObject(i).getString("fromCcy"))) {
                            rate = Double.parseDouble(jsonArray.getJSONObject(i).getString("exRate"));
                            break;
                        }
                        if (i == jsonArray.length() - 1 && quantity.doubleValue() != 0.0) {
                            break;
                        }
                    }
                }
                // A JPY price is multiplied by 1000 before the quantity and rate, so price 0.35,
                // quantity 100 and rate 0.05 give 350 × 100 × 0.05 = 1750.
                value = (currencyText.getText().trim().equals("JPY") ? price * 1000.0 : price) * quantity * rate;
            } catch (Exception e) {
                value = 0.0;
            }
            // The "#,##0" pattern drops decimals with the format's default half-even rounding, so
            // 1234.6 becomes "1,235".
            marketValueText.setText(new DecimalFormat("#,##0").format(value));
        }
    }

    /**
     * Returns the screen to a blank state before another code is shown; case 101 of _refreshUI
     * calls it. It hides optional rows, empties every text, clears the bars and queues, and
     * restores label colours. Setting needsReload lets the next loadQuoteData replay cached data
     * once.
     */
    private void resetViews() {
        needsReload = true;
        underlyingClose = "";
        dtdcClose = "";
        prevClose = "";
        hasDividend = false;
        boundSuffix2 = "";
        boundSuffix1 = "";
        boundValue2 = -1.0;
        boundValue1 = -1.0;

        // Views that are only visible when data or a linked code supports them. They are hidden
        // here and shown again by the handlers that fill them.
        View[] hiddenViews = {changeIcon, underlyingIcon, aShareIcon, dtdcIcon, linkedIcon, promoText, countText, reminderText,
                ratioTable, delayBox, rtNoteText, underlyingBox, portfolioRow, quoteSourceBox};
        for (View tmpView : hiddenViews) {
            if (tmpView != null) {
                tmpView.setVisibility(View.GONE);
            }
        }

        if (indicatorDrawable != null) {
            indicatorDrawable.clear();
        }

        // Every text that can show per-code data is blanked. Panel-specific entries may still be
        // null if their panel has never been bound, hence the check inside the loop.
        TransTextView[] labelBuffer = {promoText, reminderText, lastPriceText, changeText, changePercentText, priceText, vwapText,
                turnoverText, prevCloseText, bidText, askText, quoteTimeText, quoteSourceText, holdingQtyText, marketValueText,
                field37Text, field38Text, field39Text, lotSizeText, field86Text, lotValueText, currencyText, field43Text, field55Text,
                field57Text, field56Text, field209Text, field44Text, field436Text, field289Text, extraValueText, field9Text,
                field10Text, field11Text, field12Text, field18Text, field78Text, extraStatText, listingDateText, detailValue0Text,
                detailValue1Text, detailValue2Text, detailValue3Text, detailValue4Text, field75Text, field76Text, field22Text,
                field80Text, aShareCodeText, dtdcCodeText, aShareNominalText, dtdcNominalText, linkedValueText, aShareChgText,
                dtdcChgText, linkedChgText, dtdcCurrencyText, delayTimeText, dividendParticulars, dividendReleaseDate,
                dividendExDate, dividendPayableDate, wholeVwapText, brokerVwapText, field5Text, field6Text, field7Text,
                field418Text, field419Text, field8Text, maturityDateText, field417Text, field227Text};
        for (TransTextView tmpView : labelBuffer) {
            if (tmpView != null) {
                tmpView.setText("");
            }
        }

        // The bars are created in onCreateView, so they are never null here. Emptying
        // priceLimitContainer below detaches them, and updateQuoteFields re-adds a bar when its
        // getParent() is null.
        priceLimitBar.clear();
        rangeLimitBar.clear();
        if (underlyingNameText != null) {
            underlyingNameText.setText("");
        }

        LinearLayout[] layoutBuffer = {ratioTable, priceLimitContainer, extraLimitBox};
        for (LinearLayout tmpView : layoutBuffer) {
            if (tmpView != null) {
                tmpView.removeAllViews();
            }
        }

        // With both statuses null, the limit and range blocks in updateQuoteFields do nothing
        // until a message brings key 435 or 525 again.
        limitStatus = null;
        rangeStatus = null;

        AppStateHelper.setTextWithColor(priceLabel, StringRes.label_price, upColor);
        AppStateHelper.setTextWithColor(vwapLabel, StringRes.label_vwap, upColor);
        // An empty row list with ratio 0 clears the trade list until the REQ_ACCOUNT_CODE case
        // supplies new entries.
        tradeAdapter.setRows(new ArrayList<>(), 0.0);

        MarketDataUtils.bindRatioBars(bidQueueViews, null, bidQueueBox);
        MarketDataUtils.bindRatioBars(askQueueViews, null, askQueueBox);
    }

    /**
     * Called at the end of bindDetailPanel. It first replays the whole cached map so the freshly
     * bound panel shows what is already known. Then it shows the localized real-time note from the
     * cached code list. While needRtFlag is set it clears the chart, consumes the flag and issues
     * all requests. Otherwise, when the cache belongs to this code and mode, it posts
     * REQ_QUOTE_CODE once. The quote summary is requested in both cases.
     */
    private void loadQuoteData() {
        updateQuoteFields(MarketDataUtils.getState().getCache());

        if (MarketDataUtils.getState().getCodes() != null) {
            String[] codeArr = MarketDataUtils.getState().getCodes();
            // Entries 2, 3 and 4 are picked by SettingHelper.globalLan 0, 1 or any other value.
            // The length check guarantees that index 4 exists.
            if (codeArr.length > 4) {
                int globalLan = SettingHelper.globalLan;
                if (globalLan == 0) {
                    rtNoteText.setText(codeArr[2]);
                } else if (globalLan == 1) {
                    rtNoteText.setText(codeArr[3]);
                } else {
                    rtNoteText.setText(codeArr[4]);
                }
            }
        }

        if (MarketDataUtils.needRtFlag) {
            // Drops the previous code's series and close so the chart does not draw stale data
            // while the new fetch in loadChart is running.
            chartDrawable.setChartData(null);
            chartDrawable.setPrevClose(null);

            boolean needRt = MarketDataUtils.isNeedRtMenu;
            // The flag is consumed before any request is sent, so a second loadQuoteData before
            // the responses arrive takes the cached-replay branch instead of requesting again.
            MarketDataUtils.needRtFlag = false;

            int market = QuoteFragment2.currentMarket;
            // On market 0 the name URL depends on isEquity, and the real-time flag picks
            // contentPath over contentDlPath. Refreshes for the linked A-share and dtdc codes
            // always use the delayed path, and their replies return through mHandler.
            if (market == 0) {
                if (isEquity) {
                    nameRequestUrl = AppStateHelper.getFormattedString(StringRes.url_index_names,
                            needRt ? RequestCommand.contentPath : RequestCommand.contentDlPath);
                } else {
                    nameRequestUrl = AppStateHelper.getFormattedString(StringRes.url_stock_names,
                            needRt ? RequestCommand.contentPath : RequestCommand.contentDlPath);
                }

                if (isIndexLinked) {
                    RequestCommand.requestRefresh(AppStateHelper.getFormattedString(StringRes.url_linked_refresh, RequestCommand.contentDlPath),
                            aShareCode, mHandler, "", true);
                }

                if (dtdcFlag) {
                    RequestCommand.requestRefresh(AppStateHelper.getFormattedString(StringRes.url_linked_refresh, RequestCommand.contentDlPath),
                            dtdcCode, mHandler, "", true);
                }
            } else {
                // Market 1 picks the derivative or warrant name URL from isDerivative, and every
                // other market uses the "other" URL. Only these markets can have an underlyingKey.
                if (market == 1) {
                    nameRequestUrl = AppStateHelper.getFormattedString(isDerivative ? StringRes.url_derivative_names : StringRes.url_warrant_names,
                            needRt ? RequestCommand.contentPath : RequestCommand.contentDlPath);
                } else {
                    nameRequestUrl = AppStateHelper.getFormattedString(StringRes.url_other_names,
                            needRt ? RequestCommand.contentPath : RequestCommand.contentDlPath);
                }

                if (!TextUtils.isEmpty(underlyingKey)) {
                    // In default mode an underlying starting with "HSIS" fetches a code list. Its
                    // callback caches the list, shows the note and picks entry 2, 3 or 4 by
                    // language. It assumes the list has at least five entries.
                    if (AppStateHelper.isDefaultMode() && underlyingKey.startsWith("HSIS")) {
                        RequestCommand.requestWithCodesCallback(new RefreshContentFragment.CodeListCallback() {
                            @Override
                            public void onStart() {}

                            @Override
                            public void onCodes(String[] names) {
                                MarketDataUtils.getState().setCodes(names);
                                rtNoteText.setVisibility(View.VISIBLE);
                                int globalLan = SettingHelper.globalLan;
                                if (globalLan == 0) {
                                    rtNoteText.setText(names[2]);
                                } else if (globalLan == 1) {
                                    rtNoteText.setText(names[3]);
                                } else {
                                    rtNoteText.setText(names[4]);
                                }
                            }
                        }, AppStateHelper.getString(StringRes.url_underlying_names), underlyingKey, null);
                    } else {
                        String delayPrefix = AppStateHelper.getString(StringRes.delay_prefix);
                        // Shows "# " followed by the delay prefix without its last character, so a
                        // prefix of n characters contributes n−1. The prefix must not be empty, or
                        // substring throws.
                        rtNoteText.setText("# " + delayPrefix.substring(0, delayPrefix.length() - 1));
                        RequestCommand.requestRefresh(AppStateHelper.getFormattedString(StringRes.url_underlying_refresh, RequestCommand.contentDlPath),
                                underlyingKey, mHandler, "", true);
                    }
                }
            }

            // Runs only in delayed mode. It fetches names for the active code, fills the delay box
            // with the prefix plus the "HK" exchange value, and requests a refresh of the active
            // code.
            if (!needRt) {
                RequestCommand.requestQuoteNames(new RefreshContentFragment.CodeListCallback() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onCodes(String[] names) {
                        delayBox.setVisibility(View.VISIBLE);
                        String delayPrefix = AppStateHelper.getString(StringRes.delay_prefix);
                        delayTimeText.setText(delayPrefix + MarketDataUtils.getExchangeValue(names, "HK"));
                    }
                }, nameRequestUrl, AppStateHelper.getActiveCode(), "");
                RequestCommand.requestRefresh(AppStateHelper.getFormattedString(StringRes.url_active_refresh, RequestCommand.contentDlPath),
                        AppStateHelper.getActiveCode(), mHandler, "", true);
            }
            // The chart, push subscription and top trades are requested in both modes, each for
            // stockCode.
            loadChart(stockCode);
            subscribeQuote();
            requestTopTrades();
        } else if (needsReload && stockCode.equals(MarketDataUtils.getState().getSymbol())
                && MarketDataUtils.isNeedRtMenu == MarketDataUtils.getState().isLoaded()) {
            // Replay happens only when the cached state was loaded for this exact code and the
            // same real-time mode. REQ_QUOTE_CODE then queues the time, portfolio, trade-list,
            // dividend and chart messages.
            needsReload = false;
            Handler handler = mHandler;
            handler.sendMessage(Message.obtain(handler, REQ_QUOTE_CODE));
        }

        // Runs on every call, so each panel bind refreshes the dividend section even when the rest
        // comes from cache.
        requestQuoteSummary();
    }

    /**
     * Builds the URL by appending the code and the language topic code to the stock-info base. It
     * parses the reply with ResponseParser. Element 2 of the result is stored as the dividend
     * items and REQ_DIVIDEND_CODE is posted. A result with fewer than three elements changes
     * nothing, and no message is sent.
     */
    private void requestQuoteSummary() {
        String url = AppStateHelper.getString(StringRes.url_stock_info) + stockCode + "&lang=" + SettingHelper.getLanTopicCode();

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList stockInfoResult = new ResponseParser().parseStockInfo(response);
                if (stockInfoResult.size() >= 3) {
                    MarketDataUtils.getState().setItems((ArrayList) stockInfoResult.get(2));
                    mHandler.sendEmptyMessage(REQ_DIVIDEND_CODE);
                }
            }
        }, new AppStateHelper.DefaultErrorListener(), url, null);
    }

    /**
     * Requests up to five recent trades for the code in delayed form, identified by the quote code
     * and guest id. Each reply line is split on commas. Rows with more than three columns add
     * columns 2 and 3 to find the largest total. For example, rows "a,b,100,50" and "c,d,30,200"
     * give totals 150 and 230, so maxVolume is 230.
     */
    private void requestTopTrades() {
        String url = AppStateHelper.getString(StringRes.url_top_trades) + stockCode + "&token=" + AppStateHelper.getQuoteCodeRaw()
                + "&uid=" + AppStateHelper.getGuestId() + "&limit=5&isDelay=y";
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String[]> dataList = new ArrayList<>();

                if (response != null && response.length() > 0) {
                    // Reset only when the response has content, so an empty reply stores an empty
                    // list with the previous maxVolume.
                    maxVolume = 0.0;
                    String[] arr = response.split("\\n");
                    if (arr != null && arr.length > 0) {
                        for (int i = 0; i < arr.length; i++) {
                            String[] array = arr[i].toString().split("\\,");
                            try {
                                if (array.length > 3) {
                                    double totalVol = StringUtil.parseDouble(array[2]) + StringUtil.parseDouble(array[3]);
                                    if (totalVol > maxVolume) {
                                        maxVolume = totalVol;
                                    }
                                }
                                // Rows with three or fewer columns are still kept; they only take
                                // no part in the maximum. String.split drops trailing empty
                                // columns, so "x,y,1," counts as three columns.
                                dataList.add(array);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The rows and scale go into shared state first. The REQ_ACCOUNT_CODE case then
                // reads getEntries and getRatio and hands them to the adapter.
                MarketDataUtils.getState().setEntries(dataList, maxVolume);
                mHandler.sendEmptyMessage(REQ_ACCOUNT_CODE);
            }
        }, new AppStateHelper.DefaultErrorListener(), url, null);
    }

    /**
     * Applies a pushed portfolio change to the holding row. It acts only when the account matches,
     * a single account is held, the exchange is HKG and the security id equals this code. The ids
     * are compared as integers, so secId "700" matches stockCode "700" formatted to five digits.
     * Only JSONException is caught here.
     */
    private void executeTradeUpdate(HashMap map) {
        try {
            JSONObject jsonData = new JSONObject((String) map.get("portfolio"));

            if (!jsonData.getString("accId").equals(MainHelper.getAccountId())) return;
            if (TradeStorage.getAccounts().size() > 1) return;
            if (!jsonData.getString("exchangeId").equals("HKG")) return;
            if (Integer.valueOf(jsonData.getString("secId")).intValue() != Integer.valueOf(StringUtil.formatCode(stockCode, 5)).intValue()) return;

            PortfolioInfo portfolio = new PortfolioInfo();
            portfolio.setSecId(jsonData.getString("secId"));
            portfolio.setOnHandQty(jsonData.getString("onHandQty"));
            portfolio.setExchangeId(jsonData.getString("exchangeId"));

            MarketDataUtils.getState().setDetail(portfolio);

            // Commas are removed before parsing, so "1,000" counts as 1000. A zero or unparsable
            // quantity (the parse default is 0) hides the row.
            if (StringUtil.parseInt(portfolio.getOnHandQty().replace(",", ""), 0) != 0) {
                portfolioRow.setVisibility(View.VISIBLE);
                holdingQtyText.setText(portfolio.getOnHandQty());
                updateMarketValue();
            } else {
                portfolioRow.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quote source "0" shows the default bid and ask labels and hides the source box. Any other
     * value, including null, shows the alternative labels and the box with the prefix plus the
     * source. It is called from bindViews and again on every panel bind.
     */
    private void setQuoteSourceLabels() {
        if ("0".equals(AppStateHelper.getQuoteSource())) {
            bidLabel.setText(AppStateHelper.getString(StringRes.bid_label_default));
            askLabel.setText(AppStateHelper.getString(StringRes.ask_label_default));
            quoteSourceBox.setVisibility(View.GONE);
        } else {
            bidLabel.setText(AppStateHelper.getString(StringRes.bid_label_alt));
            askLabel.setText(AppStateHelper.getString(StringRes.ask_label_alt));
            quoteSourceBox.setVisibility(View.VISIBLE);
            quoteSourceText.setText(AppStateHelper.getString(StringRes.quote_source_prefix) + AppStateHelper.getQuoteSource());
        }
    }

    /**
     * Reads theme colours and backgrounds, binds the shared layout's views and wires their
     * listeners. The chart and indicator drawables are taken from shared state when it holds data
     * for the current code in the same real-time mode, and created fresh otherwise. indexView must
     * already be inflated, because the indicator container is looked up there.
     */
    private void bindViews(View view) {
        TypedArray arr = AppStateHelper.appContext.obtainStyledAttributes(new int[]{
                AttrRes.label_color, AttrRes.text_color, AttrRes.bid_background, AttrRes.ask_background
        });
        upColor = arr.getColor(0, Color.BLACK);
        downColor = arr.getColor(1, Color.BLACK);
        Drawable bidBackground = arr.getDrawable(2);
        Drawable askBackground = arr.getDrawable(3);
        // A TypedArray must be recycled once read. All four values are copied out before this
        // line.
        arr.recycle();

        code108 = new String[]{"4", "9", "19", "40"};
        scrollView = (MyScrollView) view.findViewById(IdRes.scroll_view);
        swipe = (PullToRefreshLayout) view.findViewById(IdRes.swipe_layout);
        // A pull marks isRefreshing and refreshes the active fragment. The REQ_ACCOUNT_CODE case
        // later clears the flag and ends the spinner with refreshFinish.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                AppStateHelper.activeFragment.refresh();
            }
        });
        scrollView.setSwipe(swipe);

        promoText = (TransTextView) view.findViewById(IdRes.promo_text);
        countText = (TransTextView) view.findViewById(IdRes.count_text);
        reminderText = (TransTextView) view.findViewById(IdRes.reminder_text);
        currencyText = (TransTextView) view.findViewById(IdRes.currency_text);
        ratioTable = (LinearLayout) view.findViewById(IdRes.ratio_table);
        lastPriceText = (TransTextView) view.findViewById(IdRes.last_price_text);
        changeText = (TransTextView) view.findViewById(IdRes.change_text);
        changePercentText = (TransTextView) view.findViewById(IdRes.change_percent_text);
        changeIcon = (ImageView) view.findViewById(IdRes.change_icon);
        priceText = (TransTextView) view.findViewById(IdRes.price_text);
        vwapText = (TransTextView) view.findViewById(IdRes.vwap_text);
        turnoverText = (TransTextView) view.findViewById(IdRes.turnover_text);
        prevCloseText = (TransTextView) view.findViewById(IdRes.prev_close_text);
        bidText = (TransTextView) view.findViewById(IdRes.bid_text);
        askText = (TransTextView) view.findViewById(IdRes.ask_text);
        bidLabel = (TransTextView) view.findViewById(IdRes.bid_label);
        askLabel = (TransTextView) view.findViewById(IdRes.ask_label);
        priceLabel = (TransTextView) view.findViewById(IdRes.price_label);
        vwapLabel = (TransTextView) view.findViewById(IdRes.vwap_label);
        quoteSourceBox = (LinearLayout) view.findViewById(IdRes.quote_source_box);
        quoteTimeText = (TransTextView) view.findViewById(IdRes.quote_time_text);
        quoteSourceText = (TransTextView) view.findViewById(IdRes.quote_source_text);

        setQuoteSourceLabels();

        portfolioRow = (LinearLayout) view.findViewById(IdRes.portfolio_row);
        holdingQtyText = (TransTextView) view.findViewById(IdRes.holding_qty_text);
        marketValueText = (TransTextView) view.findViewById(IdRes.market_value_text);
        field37Text = (TransTextView) view.findViewById(IdRes.field37_text);
        field38Text = (TransTextView) view.findViewById(IdRes.field38_text);
        field39Text = (TransTextView) view.findViewById(IdRes.field39_text);
        lotSizeText = (TransTextView) view.findViewById(IdRes.lot_size_text);
        field86Text = (TransTextView) view.findViewById(IdRes.field86_text);
        lotValueText = (TransTextView) view.findViewById(IdRes.lot_value_text);
        detailContainer = (LinearLayout) view.findViewById(IdRes.detail_container);
        bidQueueBox = (LinearLayout) view.findViewById(IdRes.bid_queue_box);
        askQueueBox = (LinearLayout) view.findViewById(IdRes.ask_queue_box);
        bidQueueText1 = (TransTextView) view.findViewById(IdRes.bid_queue_text1);
        bidQueueText2 = (TransTextView) view.findViewById(IdRes.bid_queue_text2);
        bidQueueText4 = (TransTextView) view.findViewById(IdRes.bid_queue_text4);
        bidQueueText3 = (TransTextView) view.findViewById(IdRes.bid_queue_text3);
        bidQueueViews = new TransTextView[]{bidQueueText1, bidQueueText2, bidQueueText3, bidQueueText4};

        wholeVwapText = (TransTextView) view.findViewById(IdRes.whole_vwap_text);
        brokerVwapText = (TransTextView) view.findViewById(IdRes.broker_vwap_text);
        askQueueText1 = (TransTextView) view.findViewById(IdRes.ask_queue_text1);
        askQueueText2 = (TransTextView) view.findViewById(IdRes.ask_queue_text2);
        askQueueText4 = (TransTextView) view.findViewById(IdRes.ask_queue_text4);
        askQueueText3 = (TransTextView) view.findViewById(IdRes.ask_queue_text3);
        askQueueViews = new TransTextView[]{askQueueText1, askQueueText2, askQueueText3, askQueueText4};

        buyButton = (LinearLayout) view.findViewById(IdRes.buy_button);
        sellButton = (LinearLayout) view.findViewById(IdRes.sell_button);

        AppStateHelper.setViewBackground(buyButton, bidBackground);
        AppStateHelper.setViewBackground(sellButton, askBackground);

        // Bid and ask labels and values take downColor here, while the price and VWAP labels start
        // with upColor in resetViews.
        bidLabel.setTextColor(downColor);
        askLabel.setTextColor(downColor);
        bidText.setTextColor(downColor);
        askText.setTextColor(downColor);

        priceLimitContainer = (LinearLayout) view.findViewById(IdRes.price_limit_container);
        // Buy passes "B" with the displayed bid parsed as the price, and sell passes "S" with the
        // displayed ask. Nothing happens before a code has been set by sendRequest.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(stockCode)) {
                    launchTrade("B", StringUtil.parseDouble(bidText.getText()));
                }
            }
        });

        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(stockCode)) {
                    launchTrade("S", StringUtil.parseDouble(askText.getText()));
                }
            }
        });

        delayBox = (LinearLayout) view.findViewById(IdRes.delay_box);
        delayBox.setVisibility(View.GONE);
        delayTimeText = (TransTextView) view.findViewById(IdRes.delay_time_text);
        rtNoteText = (TransTextView) view.findViewById(IdRes.rt_note_text);
        String delayPrefix = AppStateHelper.getString(StringRes.delay_prefix);
        // Same rule as in loadQuoteData: "# " plus the delay prefix minus its last character.
        rtNoteText.setText("# " + delayPrefix.substring(0, delayPrefix.length() - 1));

        modeText = (TransTextView) view.findViewById(IdRes.mode_text);
        modeText.setVisibility(View.VISIBLE);
        // The mode label is always visible, but its text is only set outside demo mode.
        if (!AppStateHelper.isDemoMode()) {
            modeText.setText(AppStateHelper.getString(StringRes.mode_label));
        }

        dividendIcon = (ImageView) view.findViewById(IdRes.dividend_icon);
        AppStateHelper.setViewSize(dividendIcon, -2, 18);
        dividendRow = (LinearLayout) view.findViewById(IdRes.dividend_row);
        dividendRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after the dividend case has found items. It assumes the active
                // fragment is a QuoteFragment; otherwise the cast throws. It passes the code to
                // the related fragment before showing it.
                if (hasDividend) {
                    AppStateHelper.trackEvent("Quote", "Quote_Quote_ClickDividend");
                    QuoteFragment quoteFragment = (QuoteFragment) AppStateHelper.activeFragment;
                    quoteFragment.relatedFragment.stockCode = stockCode;
                    quoteFragment.showRelatedPage();
                }
            }
        });

        noDividendText = (TransTextView) view.findViewById(IdRes.no_dividend_text);
        dividendInfoBox = (LinearLayout) view.findViewById(IdRes.dividend_info_box);
        dividendParticulars = (TransTextView) view.findViewById(IdRes.dividend_particulars);
        dividendReleaseDate = (TransTextView) view.findViewById(IdRes.dividend_release_date);
        dividendExDate = (TransTextView) view.findViewById(IdRes.dividend_ex_date);
        dividendPayableDate = (TransTextView) view.findViewById(IdRes.dividend_payable_date);

        tradeList = (MyListView) view.findViewById(IdRes.trade_list);
        moreButton = (TransTextView) view.findViewById(IdRes.more_button);
        tradeAdapter = new OrderBookAdapter();
        tradeList.setAdapter(tradeAdapter);
        tradeList.setFocusable(false);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper returns the popup it shows. Keeping it lets onDestroyView dismiss a
                // window that is still open.
                auctionPopup = MarketDataUtils.showImagePopup(getView(), auctionPopup);
            }
        });

        chartContainer = view.findViewById(IdRes.chart_container);
        chartContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // reuse the cached chart when it belongs to the same code and mode
        if (QuoteFragment2.currentCode.equals(MarketDataUtils.getState().getSymbol())
                && MarketDataUtils.isNeedRtMenu == MarketDataUtils.getState().isLoaded()) {
            // The reused drawable already holds the cached series, so only its state is reset.
            // loadQuoteData still clears its data when needRtFlag is set.
            chartDrawable = MarketDataUtils.getState().getQuoteInfo();
            chartDrawable.resetState();
        } else {
            chartDrawable = new ChartDrawable();
        }
        chartContainer.setBackgroundDrawable(chartDrawable);
        chartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the pending-login flag and opens the chart activity for this code with the
                // "I5" argument, the same one loadChart uses.
                AppStateHelper.isPendingLogin = true;
                AppStateHelper.openChartActivity(AppStateHelper.appContext, stockCode, "I5");
            }
        });

        // The indicator container belongs to the derivative panel, not the main layout.
        // bindDetailPanel toggles its visibility with isDerivative.
        indicatorContainer = indexView.findViewById(IdRes.indicator_container);
        AppStateHelper.setViewSize(indicatorContainer, 0, IndicatorDrawable.DEFAULT_HEIGHT);

        if (QuoteFragment2.currentCode.equals(MarketDataUtils.getState().getSymbol())
                && MarketDataUtils.isNeedRtMenu == MarketDataUtils.getState().isLoaded()) {
            // Same reuse rule as the chart: a drawable cached for this code and mode is restored
            // rather than replaced.
            indicatorDrawable = MarketDataUtils.getState().getExtra();
            indicatorDrawable.restore();
        } else {
            indicatorDrawable = new IndicatorDrawable();
        }
        AppStateHelper.setViewBackground(indicatorContainer, indicatorDrawable);
    }

    /**
     * Packs the code, side, price and fixed flags into an Intent's extras and hands it to the
     * state handler's popup method. The Intent names no target component here.
     */
    private void launchTrade(String orderAct, double price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("STOCK_CODE", stockCode);
        bundle.putString("BID_ASK", orderAct);
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putDouble("PRICE", price);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putInt("SRC", 1);
        intent.putExtras(bundle);

        AppStateHelper.getStateHandlerRaw().handleIntentPopup(intent);
    }

    /**
     * Subscribes through the navigator with mHandler, the code padded to five digits and exchange
     * "HKG". Without a navigator, no push subscription is made.
     */
    private void subscribeQuote() {
        PushListener fragmentNavigator = AppStateHelper.getNavigator();
        if (fragmentNavigator != null) {
            fragmentNavigator.sendMessageToHandler(mHandler, StringUtil.formatCode(stockCode, 5), "HKG");
        }
    }

    /**
     * Each call starts a new thread that returns at once if the chart container is gone. Otherwise
     * it asks QuoteRequests for the "I5" close series of the code. The result is parsed, applied
     * to the drawable and stored in shared state so bindViews can reuse it, and the container is
     * invalidated.
     */
    private void loadChart(final String code) {
        new Thread() {
            @Override
            public void run() {
                if (chartContainer == null) {
                    return;
                }
                QuoteRequests.fetchChart(new RequestCallback() {
                    @Override
                    public void onResult(Object result) {
                        applyChartData((List) result);
                    }

                    public void applyChartData(List list) {
                        PriceDepthItem stockInfo = AppStateHelper.getConfigForCode(code);
                        CompInfoData chartData = CompInfoUtil.parseChartData(code, list, "I5");
                        chartDrawable.setCode(code);
                        chartDrawable.setStockInfo(stockInfo);
                        chartDrawable.setChartData(chartData);
                        MarketDataUtils.getState().setQuoteInfo(chartDrawable);
                        chartContainer.invalidate();
                    }
                }, null, code, "I5", "CLOSE", QuoteRequests.RequestState.Stock, true, 200);
            }
        }.start();
    }

    /**
     * Copies keys 34, 40 and 36 from a pushed A-share store into a_nominal, a_chg and a_chgpre,
     * all with two decimals. A key present with a null value becomes an empty string. The
     * percentage is wrapped, so a value formatted as +1.23 becomes "(+1.23%)".
     */
    private void buildAfterHoursFields(Map mapping, Map output) {
        if (mapping.containsKey("34")) {
            output.put("a_nominal", mapping.get("34") == null ? "" : StringUtil.formatDecimal(mapping.get("34"), 2));
        }
        if (mapping.containsKey("40")) {
            output.put("a_chg", mapping.get("40") == null ? "" : StringUtil.formatSigned(mapping.get("40"), 2, true));
        }
        if (mapping.containsKey("36")) {
            output.put("a_chgpre", (mapping.get("36") != null) ? "(" + StringUtil.formatSigned(mapping.get("36"), 2, true) + "%)" : "");
        }
    }

    /**
     * Same pattern for the dtdc code, but nominal, close and change use three decimals while the
     * percentage keeps two. The currency under key 85 goes through getMapStringNoParens.
     */
    private void buildDtdcFields(Map mapping, Map output) {
        if (mapping.containsKey("85")) {
            output.put("dtdc_currency", MarketDataUtils.getMapStringNoParens(mapping, "85"));
        }
        if (mapping.containsKey("34")) {
            output.put("dtdc_nominal", StringUtil.formatPrice(mapping.get("34"), 3));
        }
        if (mapping.containsKey("49")) {
            output.put("dtdc_close", StringUtil.formatPrice(mapping.get("49"), 3));
        }
        if (mapping.containsKey("40")) {
            output.put("dtdc_chg", mapping.get("40") == null ? "" : StringUtil.formatSigned(mapping.get("40"), 3, true));
        }
        if (mapping.containsKey("36")) {
            output.put("dtdc_chgpre", (mapping.get("36") != null) ? "(" + StringUtil.formatSigned(mapping.get("36"), 2, true) + "%)" : "");
        }
    }

    /**
     * Copies the underlying's fields with three or two decimals, as needsThreeDecimals decides for
     * underlyingKey. The name is picked from keys 2, 3 and 4 by pickLocalizedText. It is stored
     * only when non-empty, so a store without a name leaves the displayed name alone.
     */
    private void buildUnderlyingFields(Map mapping, Map output) {
        int precision = StringUtil.needsThreeDecimals(underlyingKey) ? 3 : 2;

        if (mapping.containsKey("2") || mapping.containsKey("3") || mapping.containsKey("4")) {
            String underlyingName = AppStateHelper.pickLocalizedText(mapping.get("2"), mapping.get("3"), mapping.get("4"));
            if (!TextUtils.isEmpty(underlyingName)) {
                output.put("unname", underlyingName);
            }
        }
        if (mapping.containsKey("34")) {
            output.put("unnominal", mapping.get("34") == null ? "" : StringUtil.formatDecimal(mapping.get("34"), precision));
        }
        if (mapping.containsKey("49")) {
            output.put("unclose", mapping.get("49") == null ? "" : StringUtil.formatDecimal(mapping.get("49"), precision));
        }
        if (mapping.containsKey("40")) {
            output.put("unchg", mapping.get("40") == null ? "" : StringUtil.formatSigned(mapping.get("40"), precision, true));
        }
        if (mapping.containsKey("36")) {
            output.put("unchgpre", (mapping.get("36") != null) ? "(" + StringUtil.formatSigned(mapping.get("36"), 2, true) + "%)" : "");
        }
    }

    /**
     * Maps one keyed field map onto the views. It is used both for full cached replays and for
     * partial pushes, so every key is handled only if present. Values that later keys depend on
     * are kept in fields. Market 0 fills the index or stock panel; other markets fill the warrant
     * or derivative panel. The queue, limit-bar, price and VWAP sections apply to all markets.
     */
    private void updateQuoteFields(HashMap<String, Object> map) {
        // viewsReady is set only by bindDetailPanel, so maps arriving earlier are dropped here.
        // REQ_NONE_PLACEHOLDER still merges them into the cache, and the replay after binding
        // shows them.
        if (!viewsReady || map.size() == 0) {
            return;
        }

        if (map.containsKey("223")) {
            // When applyStatusText reports it applied the text, a tap opens tab 0 of the parent.
            // Otherwise any listener from an earlier message is removed so a stale click does
            // nothing.
            if (AppStateHelper.applyStatusText(true, map.get("223").toString(), reminderText, false)) {
                reminderText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppStateHelper.trackEvent("Quote", "Quote_Quote_ClickReminder");
                        QuoteFragment2 parentFragment = (QuoteFragment2) getParentFragment();
                        Objects.requireNonNull(parentFragment);
                        parentFragment.openTabByType(0);
                    }
                });
            } else {
                reminderText.setOnClickListener(null);
            }
        }

        if (map.containsKey("286")) {
            AppStateHelper.applyPromoText(map.get("286").toString(), promoText);
        }

        if (map.containsKey("85")) {
            ccyCode = map.get("85").toString();
            currencyText.setText(ccyCode);
        }

        if (map.containsKey("84")) {
            lotSize = StringUtil.parseLong(map.get("84").toString());
            lotSizeText.setText(map.get("84").toString());
        }

        // Stored before key 34 is handled, so when one map carries both, an empty nominal falls
        // back to this new close. The chart is only redrawn if it already has data.
        if (map.containsKey("49")) {
            prevClose = map.get("49").toString();
            prevCloseText.setText(prevClose);
            chartDrawable.setPrevClose(map.get("49").toString());
            if (chartDrawable.getChartData() != null) {
                chartContainer.invalidate();
            }
        }

        if (map.containsKey("34")) {
            String nominalValue = map.get("34").toString();
            // An empty key 34 shows the previous close. The market value is recomputed right
            // after, from the new text.
            lastPriceText.setText(MarketDataUtils.defaultIfEmpty(nominalValue, prevClose));
            updateMarketValue();
            if (!TextUtils.isEmpty(nominalValue)) {
                try {
                    double price = Double.valueOf(nominalValue);
                    // Lot value is lotSize times price with no decimals, for example lot 500 at
                    // price 3.2 gives 1600. It is 0 while key 84 is still missing.
                    lotValueText.setText(StringUtil.formatDecimal(Double.valueOf(lotSize * price), 0));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (map.containsKey("40")) {
            String changeValueStr = map.get("40").toString();
            changeText.setText(changeValueStr);

            // The returned array holds, by use here, the colour at 0, the arrow drawable at 1 and
            // the visibility at 2. The same colour goes to the last price, change and percentage.
            Object[] parsedValue = AppStateHelper.buildChangeColors(AppStateHelper.appContext, changeValueStr);
            lastPriceText.setTextColor((Integer) parsedValue[0]);
            changeText.setTextColor((Integer) parsedValue[0]);
            changePercentText.setTextColor((Integer) parsedValue[0]);

            AppStateHelper.setViewSize(changeIcon, -2, 20);
            changeIcon.setImageDrawable((Drawable) parsedValue[1]);
            changeIcon.setVisibility((Integer) parsedValue[2]);
        }

        if (map.containsKey("36")) {
            changePercentText.setText(map.get("36").toString());
        }
        if (map.containsKey("54")) {
            turnoverText.setText(map.get("54").toString());
        }
        if (map.containsKey("53")) {
            bidText.setText(map.get("53").toString());
        }
        if (map.containsKey("52")) {
            askText.setText(map.get("52").toString());
        }
        if (map.containsKey("37")) {
            field37Text.setText(map.get("37").toString());
        }
        if (map.containsKey("38")) {
            field38Text.setText(map.get("38").toString());
        }
        if (map.containsKey("39")) {
            field39Text.setText(map.get("39").toString());
        }
        if (map.containsKey("86")) {
            field86Text.setText(map.get("86").toString());
        }

        // Market 0 keys. Values 9 to 12, 78, 419 and 420 are also kept in fields for later
        // comparisons.
        if (QuoteFragment2.currentMarket == 0) {
            if (map.containsKey("9")) {
                value9 = map.get("9").toString();
                field9Text.setText(value9);
            }
            if (map.containsKey("10")) {
                value10 = map.get("10").toString();
                field10Text.setText(value10);
            }
            if (map.containsKey("11")) {
                value11 = map.get("11").toString();
                field11Text.setText(value11);
            }
            if (map.containsKey("12")) {
                value12 = map.get("12").toString();
                field12Text.setText(value12);
            }
            if (map.containsKey("78")) {
                value78 = map.get("78").toString();
                // An empty value clears the text. Otherwise the parsed long is shown with
                // formatWithUnit at two decimals.
                field78Text.setText(TextUtils.isEmpty(value78) ? "" : StringUtil.formatWithUnit(Long.valueOf(StringUtil.parseLong(value78)), 2));
            }
            if (map.containsKey("420")) {
                value420 = map.get("420").toString();
            }
            if (map.containsKey("419")) {
                value419 = map.get("419").toString();
                // Shown with two decimals and a trailing "%". An empty value clears the text.
                field419Text.setText(TextUtils.isEmpty(value419) ? "" : StringUtil.formatDecimal(value419, 2) + "%");
            }
            if (map.containsKey("227")) {
                // Colours field227Text from the kept 78, 420 and 419 values and reports whether it
                // was highlighted. Only a highlighted text gets the info prefix and a tap that
                // opens the text popup. Otherwise the normal prefix is used and any earlier
                // listener is removed.
                boolean highlighted = MarketDataUtils.setTurnoverColor(field227Text, value78, value420, value419);
                String formatDate = MarketDataUtils.formatDateSuffix(map.get("227").toString());
                String text;
                if (highlighted) {
                    text = AppStateHelper.getString(StringRes.info_popup_prefix) + formatDate;
                    field227Text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            infoPopup = MarketDataUtils.showTextPopup(getView(), infoPopup);
                        }
                    });
                } else {
                    text = AppStateHelper.getString(StringRes.info_prefix) + formatDate;
                    field227Text.setOnClickListener(null);
                }
                field227Text.setText(text);
            }
            if (map.containsKey("18")) {
                field18Text.setText(map.get("18").toString());
            }
            if (map.containsKey("55")) {
                field55Text.setText(map.get("55").toString());
            }
            if (map.containsKey("418")) {
                field418Text.setText(map.get("418").toString());
            }
            if (map.containsKey("5")) {
                field5Text.setText(map.get("5").toString());
            }
            if (map.containsKey("6")) {
                field6Text.setText(map.get("6").toString());
            }
            if (map.containsKey("7")) {
                field7Text.setText(map.get("7").toString());
            }
            if (map.containsKey("8")) {
                field8Text.setText(map.get("8").toString());
            }

            // isEquity selects the index panel's keys 289, 421 and 436. The stock panel uses 56,
            // 43, 57, 209 and 44 and the A-share and linked rows instead.
            if (isEquity) {
                if (map.containsKey("289")) {
                    field289Text.setText(map.get("289").toString());
                }
                if (map.containsKey("421")) {
                    extraValueText.setText(map.get("421").toString());
                }
                if (map.containsKey("436")) {
                    String bookValue = map.get("436").toString();
                    if (!TextUtils.isEmpty(bookValue)) {
                        // An empty book value leaves the previous text instead of showing a bare
                        // currency.
                        field436Text.setText(ccyCode + bookValue);
                    }
                }
            } else {
                if (map.containsKey("56")) {
                    field56Text.setText(map.get("56").toString());
                }
                if (map.containsKey("43")) {
                    field43Text.setText(map.get("43").toString());
                }
                if (map.containsKey("57")) {
                    field57Text.setText(map.get("57").toString());
                }
                if (map.containsKey("210")) {
                    currencyPrefix = map.get("210").toString();
                }
                if (map.containsKey("209")) {
                    String mkt = map.get("209").toString();
                    if (!TextUtils.isEmpty(mkt)) {
                        field209Text.setText(currencyPrefix + mkt);
                    }
                }
                if (map.containsKey("44")) {
                    String tdy = map.get("44").toString();
                    if (!TextUtils.isEmpty(tdy)) {
                        field44Text.setText(currencyPrefix + tdy);
                    }
                }

                if (isIndexLinked) {
                    // The "A." marker is stripped, and a code starting with "6" gets the Shanghai
                    // prefix while any other code gets the Shenzhen one. For example "A.600000" is
                    // shown as the Shanghai prefix, a space and "600000".
                    String aShareCodeStr = aShareCode.replace("A.", "");
                    String aShareTitle = aShareCodeStr.startsWith("6")
                            ? AppStateHelper.getString(StringRes.sh_prefix) + " " + aShareCodeStr
                            : AppStateHelper.getString(StringRes.sz_prefix) + " " + aShareCodeStr;
                    aShareRtMark.setVisibility(MarketDataUtils.isNeedRtMenu ? View.VISIBLE : View.GONE);
                    aShareCodeText.setText(aShareTitle);

                    if (map.containsKey("a_nominal")) {
                        aShareNominalText.setText(map.get("a_nominal").toString());
                    }
                    if (map.containsKey("a_chg")) {
                        // The change and its bracketed percentage are joined into one text. The
                        // colour, arrow and icon size come from the change part alone.
                        String value1 = map.get("a_chg").toString();
                        String value2 = map.get("a_chgpre").toString();
                        aShareChgText.setText(value1 + value2);
                        Object[] parsedValue = AppStateHelper.buildChangeColors(AppStateHelper.appContext, value1);
                        aShareNominalText.setTextColor((Integer) parsedValue[0]);
                        aShareChgText.setTextColor((Integer) parsedValue[0]);
                        AppStateHelper.setViewSize(aShareIcon, 13, 11);
                        aShareIcon.setImageDrawable((Drawable) parsedValue[1]);
                        aShareIcon.setVisibility((Integer) parsedValue[2]);
                    }
                }

                if (hasLinkedQuote) {
                    if (map.containsKey("90")) {
                        linkedValueText.setText(map.get("90").toString());
                    }
                    if (map.containsKey("91")) {
                        String linkedChgStr = map.get("91").toString();
                        linkedChgText.setText("" + linkedChgStr);

                        // An empty change leaves the colours and arrow as they were.
                        if (!TextUtils.isEmpty(linkedChgStr)) {
                            Object[] parsedValue = AppStateHelper.buildChangeColors(AppStateHelper.appContext, linkedChgStr);
                            linkedValueText.setTextColor((Integer) parsedValue[0]);
                            linkedChgText.setTextColor((Integer) parsedValue[0]);
                            AppStateHelper.setViewSize(linkedIcon, 13, 11);
                            linkedIcon.setImageDrawable((Drawable) parsedValue[1]);
                            linkedIcon.setVisibility((Integer) parsedValue[2]);
                        }
                    }
                }
            }

            // Applies to both market 0 panels, since bindDetailPanel binds the dtdc views for
            // either.
            if (dtdcFlag) {
                dtdcCodeText.setText(StringUtil.formatCode(dtdcCode, 5));

                if (map.containsKey("dtdc_currency")) {
                    dtdcCurrencyText.setText(map.get("dtdc_currency").toString());
                }
                if (map.containsKey("dtdc_close")) {
                    dtdcClose = map.get("dtdc_close").toString();
                }
                if (map.containsKey("dtdc_nominal")) {
                    // An empty nominal shows dtdcClose, which was updated just above when the same
                    // map carried dtdc_close.
                    dtdcNominalText.setText(MarketDataUtils.defaultIfEmpty(map.get("dtdc_nominal").toString(), dtdcClose));
                }
                if (map.containsKey("dtdc_chg")) {
                    String value1 = map.get("dtdc_chg").toString();
                    String value2 = map.get("dtdc_chgpre").toString();
                    dtdcChgText.setText(value1 + value2);
                    Object[] parsedValue = AppStateHelper.buildChangeColors(AppStateHelper.appContext, value1);
                    dtdcNominalText.setTextColor((Integer) parsedValue[0]);
                    dtdcChgText.setTextColor((Integer) parsedValue[0]);
                    AppStateHelper.setViewSize(dtdcIcon, 13, 11);
                    dtdcIcon.setImageDrawable((Drawable) parsedValue[1]);
                    dtdcIcon.setVisibility((Integer) parsedValue[2]);
                }
            }
        } else {
            // Keys for markets other than 0; the warrant and derivative panels share these fields.
            if (map.containsKey("75")) {
                field75Text.setText(map.get("75").toString());
            }
            if (map.containsKey("76")) {
                field76Text.setText(map.get("76").toString());
            }

            if (!TextUtils.isEmpty(underlyingKey)) {
                // A purely numeric key is shown padded to five digits with formatCode. Any other
                // key shows the text after its first dot, so "HSIS.HSI" shows "HSI". A key without
                // a dot shows in full, because indexOf returns −1 and substring starts at 0.
                boolean numericUnderlying = underlyingKey.matches("[0-9]+");
                String displayLabel = !numericUnderlying
                        ? underlyingKey.substring(underlyingKey.indexOf(".") + 1)
                        : StringUtil.formatCode(underlyingKey, 5);
                underlyingCodeText.setText(displayLabel);
                if (map.containsKey("unname")) {
                    underlyingNameText.setText(map.get("unname").toString());
                }
                if (map.containsKey("unclose")) {
                    underlyingClose = map.get("unclose").toString();
                }
                if (map.containsKey("unnominal")) {
                    String underlyingNominalStr = map.get("unnominal").toString();
                    // The close fallback applies only to numeric underlyings; for others an empty
                    // nominal stays empty.
                    underlyingNominalText.setText(numericUnderlying
                            ? MarketDataUtils.defaultIfEmpty(underlyingNominalStr, underlyingClose) : underlyingNominalStr);
                }
                if (map.containsKey("unchgpre")) {
                    String value1 = map.get("unchg").toString();
                    String value2 = map.get("unchgpre").toString();
                    underlyingChgText.setText(value1 + value2);
                    Object[] parsedValue = AppStateHelper.buildChangeColors(AppStateHelper.appContext, value1);
                    underlyingNominalText.setTextColor((Integer) parsedValue[0]);
                    underlyingChgText.setTextColor((Integer) parsedValue[0]);
                    AppStateHelper.setViewSize(underlyingIcon, 13, 11);
                    underlyingIcon.setImageDrawable((Drawable) parsedValue[1]);
                    underlyingIcon.setVisibility((Integer) parsedValue[2]);
                }
            }

            if (map.containsKey("22")) {
                field22Text.setText(map.get("22").toString());
            }
            if (map.containsKey("80")) {
                String value1 = map.get("80").toString();
                String text = !TextUtils.isEmpty(value1) ? value1 + " " + AppStateHelper.getString(StringRes.unit_suffix) : value1;
                field80Text.setText(text);
            }
            if (map.containsKey("70")) {
                // Two-digit-year input is rewritten with a four-digit year. SimpleDateFormat
                // resolves the century within 80 years before and 20 years after the time the
                // format was created. Unparsable input leaves the previous text.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                try {
                    Date d = sdf.parse(map.get("70").toString());
                    sdf.applyPattern("dd/MM/yyyy");
                    listingDateText.setText(sdf.format(d));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            if (map.containsKey("21")) {
                // Month-first input is rewritten day-first with the same four-digit year.
                // Unparsable input leaves the previous text.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date d = sdf.parse(map.get("21").toString());
                    sdf.applyPattern("dd/MM/yyyy");
                    maturityDateText.setText(sdf.format(d));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            if (map.containsKey("417")) {
                field417Text.setText(map.get("417").toString());
            }
            if (map.containsKey("5")) {
                field5Text.setText(map.get("5").toString());
            }
            if (map.containsKey("6")) {
                field6Text.setText(map.get("6").toString());
            }
            if (map.containsKey("7")) {
                field7Text.setText(map.get("7").toString());
            }

            // Derivative-only keys. Two bound values with suffixes are tracked, and the indicator
            // drawable is fed.
            if (isDerivative) {
                if (map.containsKey("495")) {
                    detailValue0Text.setText(map.get("495").toString());
                }
                if (map.containsKey("494")) {
                    detailValue1Text.setText(map.get("494").toString());
                }
                if (map.containsKey("499") || map.containsKey("500")) {
                    if (map.get("499") != null) {
                        // The value under 499 must be a Double object. A null value keeps the
                        // previous number, and the text is rebuilt whenever either key is present.
                        boundValue1 = (Double) map.get("499");
                    }
                    if (map.containsKey("500")) {
                        boundSuffix1 = (String) map.get("500");
                    }
                    detailValue2Text.setText(MarketDataUtils.formatVolume(boundValue1) + (TextUtils.isEmpty(boundSuffix1) ? "" : boundSuffix1));
                }
                if (map.containsKey("501") || map.containsKey("502")) {
                    if (map.get("501") != null) {
                        boundValue2 = (Double) map.get("501");
                    }
                    if (map.containsKey("502")) {
                        boundSuffix2 = (String) map.get("502");
                    }
                    detailValue3Text.setText(MarketDataUtils.formatVolume(boundValue2) + (TextUtils.isEmpty(boundSuffix2) ? "" : boundSuffix2));
                }
                if (map.containsKey("503")) {
                    extraValueText.setText(map.get("503").toString());
                }
                if (map.containsKey("498")) {
                    detailValue4Text.setText(map.get("498").toString());
                }
                if (map.containsKey("504")) {
                    String boundFlag = (String) map.get("504");
                    String flagText = "Y".equals(boundFlag) ? AppStateHelper.getString(StringRes.yes_text)
                            : "N".equals(boundFlag) ? AppStateHelper.getString(StringRes.no_text) : "";
                    field504Text.setText(flagText);
                }
                if (map.containsKey("505")) {
                    field505Text.setText(map.get("505").toString());
                }

                // highlight the nearer of the two bound values
                if (boundValue1 >= 0.0 && boundValue2 >= 0.0 && boundValue1 != boundValue2) {
                    // The smaller of two valid, different bound values gets the highlight colour.
                    // For example 3.0 against 5.0 highlights detailValue2Text. The colours change
                    // only when the highlighted view changes, and the one losing the highlight
                    // returns to downColor.
                    TransTextView previous = highlightedBoundText;
                    TransTextView current = (boundValue1 < boundValue2) ? detailValue2Text : detailValue3Text;
                    highlightedBoundText = current;
                    if (current != previous) {
                        current.setTextColor(AppStateHelper.getColorById(ColorRes.bound_highlight));
                        if (previous != null) {
                            previous.setTextColor(downColor);
                        }
                    }
                }

                // Each indicator input falls back to NaN when it cannot be parsed. The drawable is
                // stored in shared state and redrawn only if at least one input arrived, so
                // bindViews can restore it later.
                if (indicatorDrawable != null) {
                    boolean needsRedraw = false;
                    if (map.containsKey("unnominal")) {
                        indicatorDrawable.setNominal(StringUtil.toDouble(map.get("unnominal").toString(), Double.NaN));
                        int precision = StringUtil.needsThreeDecimals(this.underlyingKey) ? 3 : 2;
                        indicatorDrawable.setPrecision(precision);
                        needsRedraw = true;
                    }
                    if (map.containsKey("495")) {
                        indicatorDrawable.setUpperValue(StringUtil.toDouble(map.get("495").toString(), Double.NaN));
                        needsRedraw = true;
                    }
                    if (map.containsKey("494")) {
                        indicatorDrawable.setLowerValue(StringUtil.toDouble(map.get("494").toString(), Double.NaN));
                        needsRedraw = true;
                    }
                    if (needsRedraw) {
                        MarketDataUtils.getState().setExtra(indicatorDrawable);
                        indicatorContainer.invalidate();
                    }
                }
            } else {
                // Non-derivative panels share keys 20 and 79. Market 1 fills the four detail
                // values from 64, 200, 66 and 68, and any other market from 28, 203, 202 and 67.
                if (map.containsKey("20")) {
                    detailValue0Text.setText(map.get("20").toString());
                }
                if (map.containsKey("79")) {
                    extraValueText.setText(map.get("79").toString());
                }

                if (QuoteFragment2.currentMarket == 1) {
                    if (map.containsKey("64")) {
                        detailValue1Text.setText(map.get("64").toString());
                    }
                    if (map.containsKey("200")) {
                        detailValue2Text.setText(map.get("200").toString());
                    }
                    if (map.containsKey("66")) {
                        detailValue3Text.setText(map.get("66").toString());
                    }
                    if (map.containsKey("68")) {
                        detailValue4Text.setText(map.get("68").toString());
                    }
                } else {
                    if (map.containsKey("28")) {
                        detailValue1Text.setText(map.get("28").toString());
                    }
                    if (map.containsKey("202")) {
                        detailValue3Text.setText(map.get("202").toString());
                    }
                    if (map.containsKey("203")) {
                        // When key 234 holds the string "1" in the same map, the no-value text
                        // replaces key 203's value.
                        if (map.containsKey("234") && "1".equals(map.get("234"))) {
                            detailValue2Text.setText(AppStateHelper.getString(StringRes.no_value_text));
                        } else {
                            detailValue2Text.setText(map.get("203").toString());
                        }
                    }
                    if (map.containsKey("67")) {
                        detailValue4Text.setText(map.get("67").toString());
                    }
                }
            }
        }

        // Queue objects under 88 and 400 fill the bid and ask ratio views inside their boxes.
        if (map.containsKey("88")) {
            MarketDataUtils.bindRatioBars(bidQueueViews, (Job) map.get("88"), bidQueueBox);
        }
        if (map.containsKey("400")) {
            MarketDataUtils.bindRatioBars(askQueueViews, (Job) map.get("400"), askQueueBox);
        }

        if (map.containsKey("wholevwap")) {
            wholeVwapText.setText(map.get("wholevwap").toString());
        }
        if (map.containsKey("brockvwap")) {
            brokerVwapText.setText(map.get("brockvwap").toString());
        }

        if (map.containsKey("422")) {
            // Fills the two layouts from the feed source. Both dividers are shown only when the
            // source exists and has items. A non-null source also updates the count text and lets
            // hideEmptyViews4 hide the promo or count text.
            DefaultFeedSource feedSource = (DefaultFeedSource) map.get("422");
            MarketDataUtils.fillDividendLayouts(feedSource, priceLimitContainer, extraLimitBox);
            if (tableDivider1 != null) {
                tableDivider1.setVisibility(feedSource != null && feedSource.getItems().size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (tableDivider2 != null) {
                tableDivider2.setVisibility(feedSource != null && feedSource.getItems().size() > 0 ? View.VISIBLE : View.GONE);
            }
            if (feedSource != null) {
                AppStateHelper.applyCountText(countText, feedSource.getLabel(), false);
                AppStateHelper.hideEmptyViews4(promoText, null, null, countText);
            }
        }

        if (map.containsKey("525")) {
            rangeStatus = map.get("525").toString();
        }
        // The range bar is active only while the kept status equals "1". Values are collected even
        // when absent from this map, the ranges are reapplied every time, and limits only when 427
        // or 428 arrived. A 525 with any other value removes an attached range bar.
        if (!StringUtil.isBlank(rangeStatus) && rangeStatus.equals("1")) {
            if (map.containsKey("427")) {
                value427 = map.get("427").toString();
            }
            if (map.containsKey("428")) {
                value428 = map.get("428").toString();
            }
            if (map.containsKey("528")) {
                value528 = map.get("528").toString();
            }
            if (map.containsKey("527")) {
                value527 = map.get("527").toString();
            }
            if (map.containsKey("530")) {
                value530 = map.get("530").toString();
            }
            if (map.containsKey("529")) {
                value529 = map.get("529").toString();
            }
            if (map.containsKey("526")) {
                rangeLimitBar.setReferencePrice(map.get("526").toString());
            }
            rangeLimitBar.setRanges(value528, value527, value530, value529);
            if (map.containsKey("427") || map.containsKey("428")) {
                rangeLimitBar.setLimits(value427, value428);
            }
            // A bar takes the whole container: adding one removes whatever the container held
            // before.
            if (rangeLimitBar.getParent() == null) {
                priceLimitContainer.removeAllViews();
                priceLimitContainer.addView(rangeLimitBar);
            }
        } else if (map.containsKey("525") && rangeLimitBar.getParent() != null) {
            priceLimitContainer.removeView(rangeLimitBar);
        }

        if (map.containsKey("435")) {
            limitStatus = map.get("435").toString();
        }
        // Any non-blank status activates the price-limit bar. Status "1" sets both limits when 427
        // or 428 arrived. Any other status, for example "2", sets only the lower value with an
        // empty upper every time. A 435 that is blank or null removes an attached bar.
        if (!StringUtil.isBlank(limitStatus)) {
            if (map.containsKey("427")) {
                value427 = map.get("427").toString();
            }
            if (map.containsKey("428")) {
                value428 = map.get("428").toString();
            }
            if (map.containsKey("426")) {
                value426 = map.get("426").toString();
            }
            if (map.containsKey("425")) {
                value425 = map.get("425").toString();
            }
            if (map.containsKey("424")) {
                priceLimitBar.setReferencePrice(map.get("424").toString());
            }
            if (map.containsKey("426") || map.containsKey("425")) {
                priceLimitBar.setPrices(value426, value425);
            }
            if ("1".equals(limitStatus)) {
                if (map.containsKey("427") || map.containsKey("428")) {
                    priceLimitBar.setLimits(value427, value428);
                }
            } else {
                priceLimitBar.setLimits(value427, "");
            }
            if (priceLimitBar.getParent() == null) {
                priceLimitContainer.removeAllViews();
                priceLimitContainer.addView(priceLimitBar);
            }
        } else if (map.containsKey("435") && priceLimitBar.getParent() != null) {
            priceLimitContainer.removeView(priceLimitBar);
        }

        if (map.containsKey("41")) {
            String priceValue = map.get("41").toString();
            priceText.setText(priceValue);
            // The price text and label are coloured by applyColorIfMatch against the kept values
            // 11 and 9, using upColor and downColor.
            AppStateHelper.applyColorIfMatch(true, priceLabel, priceText, priceValue, value11, value9, upColor, downColor);
        }

        if (map.containsKey("42")) {
            String vwapValue = map.get("42").toString();
            vwapText.setText(vwapValue);
            AppStateHelper.applyColorIfMatch(false, vwapLabel, vwapText, vwapValue, value12, value10, upColor, downColor);
        }

        if (map.containsKey("41") || map.containsKey("42")) {
            // Runs when either value arrived. The absent one is passed as null, with the kept
            // values 9 to 12 for the ratio table.
            AppStateHelper.buildPorRow(map.get("41"), map.get("42"), value11, value12, value9, value10, ratioTable);
        }
    }

    @Override
    public void _refresh(List list) {
        // Copies the pushed list into a new task and runs it on AppStateHelper.executor. The task
        // posts its result back through mHandler.
        QuoteUpdateTask task = new QuoteUpdateTask();
        task.setItems(list);
        AppStateHelper.executor.execute(task);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // A code change. The screen is blanked and scrolled to the top before the new panel is
            // bound.
            case 101:
                resetViews();
                scrollView.scrollTo(0, 0);
                break;
            case REQ_NONE_PLACEHOLDER:
                // Merged into the cache before display, so a later replay in loadQuoteData
                // includes these fields.
                MarketDataUtils.getState().getCache().putAll((HashMap<String, Object>) msg.obj);
                updateQuoteFields((HashMap<String, Object>) msg.obj);
                break;
            case 104: {
                // A loaded cache shows the real-time box with the quote time and source. Otherwise
                // it shows the delay box with the delay prefix and time. A missing time adds
                // nothing.
                HashMap<String, Object> map = MarketDataUtils.getState().getCache();
                if (MarketDataUtils.getState().isLoaded()) {
                    quoteSourceBox.setVisibility(View.VISIBLE);
                    delayBox.setVisibility(View.GONE);
                    quoteTimeText.setText(AppStateHelper.getString(StringRes.rt_time_prefix) + (map.get("time") != null ? map.get("time") : ""));
                    quoteSourceText.setText(AppStateHelper.getString(StringRes.quote_source_prefix) + AppStateHelper.getQuoteSource());
                } else {
                    quoteSourceBox.setVisibility(View.GONE);
                    delayBox.setVisibility(View.VISIBLE);
                    delayTimeText.setText(AppStateHelper.getString(StringRes.delay_prefix) + (map.get("time") != null ? map.get("time") : ""));
                }
                break;
            }
            case REQ_QUOTE_CODE: {
                // Queues the time, portfolio, trade-list, dividend and chart messages in that
                // order. The portfolio message has no payload, so the 666666 case falls back to
                // the cached detail.
                Handler handler = mHandler;
                handler.sendMessage(Message.obtain(handler, 104));
                mHandler.sendEmptyMessage(666666);
                mHandler.sendEmptyMessage(REQ_ACCOUNT_CODE);
                mHandler.sendEmptyMessage(REQ_DIVIDEND_CODE);
                mHandler.sendEmptyMessage(REQ_CHART_CODE);
                if (isDerivative) {
                    indicatorContainer.invalidate();
                }
                break;
            }
            case 10001:
                // Posted by sendRequest, so the panel is bound on the handler's queue after the
                // code has been stored.
                bindDetailPanel();
                break;
            case 666666: {
                Object obj = msg.obj;
                PortfolioInfo portfolio;
                // A PortfolioInfo payload replaces the cached detail; with no payload the cached
                // one is used. This case only shows the row for a non-zero quantity; resetViews is
                // what hides it.
                if (obj != null) {
                    portfolio = (PortfolioInfo) obj;
                    MarketDataUtils.getState().setDetail(portfolio);
                } else {
                    portfolio = MarketDataUtils.getState().getDetail();
                }
                if (portfolio != null && StringUtil.parseInt(portfolio.getOnHandQty().replace(",", ""), 0) != 0) {
                    portfolioRow.setVisibility(View.VISIBLE);
                    holdingQtyText.setText(portfolio.getOnHandQty());
                    updateMarketValue();
                }
                break;
            }
            case 7777777:
                quoteSourceText.setText(AppStateHelper.getString(StringRes.quote_source_prefix) + AppStateHelper.getQuoteSource());
                break;
            case REQ_ACCOUNT_CODE: {
                // Loading is hidden and a pull-to-refresh started in bindViews is finished here,
                // once the trade rows are ready.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                List outItemList = MarketDataUtils.getState().getEntries();
                if (outItemList != null) {
                    tradeAdapter.setRows(outItemList, MarketDataUtils.getState().getRatio());
                }
                break;
            }
            case REQ_DIVIDEND_CODE: {
                // Only the first item fills the dividend texts. An empty or missing list shows the
                // no-dividend text and hides the icon and details.
                ArrayList list = MarketDataUtils.getState().getItems();
                if (list != null && list.size() != 0) {
                    hasDividend = true;
                    noDividendText.setVisibility(View.GONE);
                    dividendInfoBox.setVisibility(View.VISIBLE);
                    dividendIcon.setVisibility(View.VISIBLE);

                    HashMap map = (HashMap) list.get(0);
                    dividendParticulars.setText((String) map.get("particulars"));
                    dividendReleaseDate.setText((String) map.get("releasedate"));
                    dividendExDate.setText((String) map.get("exdate"));
                    dividendPayableDate.setText((String) map.get("payabledate"));
                } else {
                    hasDividend = false;
                    noDividendText.setVisibility(View.VISIBLE);
                    dividendIcon.setVisibility(View.GONE);
                    dividendInfoBox.setVisibility(View.GONE);
                }
                break;
            }
            case REQ_CHART_CODE:
                chartContainer.invalidate();
                break;
            default:
                break;
        }
    }

    private void bindDetailPanel() {
        // The panel currently attached, if any, is compared with the chosen panel so view lookups
        // and listener wiring run only when the panel changes.
        View currentView = detailContainer.getChildCount() > 0 ? detailContainer.getChildAt(0) : null;

        // All flags and the underlying key are cleared first, so only the branch for the current
        // market and code can set them again.
        isDerivative = false;
        dtdcFlag = false;
        isIndexLinked = false;
        hasLinkedQuote = false;
        underlyingKey = null;

        View panel;
        if (QuoteFragment2.currentMarket == 0) {
            // isEquity is assigned inside the condition: a code in the id list uses the index
            // panel, and any other code uses the stock panel with its A-share and linked rows.
            if (isEquity = DataLoadScreen.isCodeInIdList(stockCode)) {
                panel = defaultView;
            } else {
                panel = stockView;
                centerBox = (LinearLayout) panel.findViewById(IdRes.center_box);
                centerBox.setVisibility(showCenterBox ? View.VISIBLE : View.GONE);
                aShareCode = DataLoadScreen.getCodeFromMap(stockCode);
                isIndexLinked = !TextUtils.isEmpty(aShareCode);
                aShareBox = (LinearLayout) panel.findViewById(IdRes.a_share_box);
                aShareBox.setVisibility(isIndexLinked ? View.VISIBLE : View.GONE);
                hasLinkedQuote = DataLoadScreen.isInSymbolArray(stockCode);
                linkedBox = (LinearLayout) panel.findViewById(IdRes.linked_box);
                linkedBox.setVisibility(hasLinkedQuote ? View.VISIBLE : View.GONE);
            }

            showMoreBox = (LinearLayout) panel.findViewById(IdRes.show_more_box);
            showMoreArrow = (ImageView) panel.findViewById(IdRes.show_more_arrow);
            AppStateHelper.setViewSize(showMoreArrow, 15, 15);
            showMoreBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuoteFragment2 parentFragment = (QuoteFragment2) getParentFragment();
                    Objects.requireNonNull(parentFragment);
                    parentFragment.openTabByType(1);
                }
            });

            // Both market 0 panels look up a dtdc code. A null result hides the dtdc box and
            // leaves dtdcFlag false.
            dtdcCode = DataLoadScreen.getAltCodeByKey(stockCode);
            dtdcBox = (LinearLayout) panel.findViewById(IdRes.dtdc_box);
            dtdcFlag = dtdcCode != null;
            dtdcBox.setVisibility(dtdcFlag ? View.VISIBLE : View.GONE);
        } else {
            // isDerivative is assigned inside the condition and is tested against the active code
            // rather than stockCode. The derivative panel is used when it matches, and the warrant
            // panel otherwise.
            if (isDerivative = DataLoadScreen.isHighRiskCode(AppStateHelper.getActiveCode())) {
                panel = indexView;
            } else {
                panel = warrantView;
            }
            // A missing underlying name hides the underlying box. Both the load requests and the
            // underlying display also skip an empty key.
            underlyingKey = DataLoadScreen.getStockName(stockCode);
            underlyingBox = (LinearLayout) panel.findViewById(IdRes.underlying_box);
            underlyingBox.setVisibility(TextUtils.isEmpty(underlyingKey) ? View.GONE : View.VISIBLE);
        }

        if (isDerivative) {
            indicatorContainer.setVisibility(View.VISIBLE);
        } else {
            indicatorContainer.setVisibility(View.GONE);
        }

        if (currentView != panel) {
            extraLimitBox = (LinearLayout) panel.findViewById(IdRes.extra_limit_box);
            tableDivider1 = panel.findViewById(IdRes.table_divider1);
            tableDivider2 = panel.findViewById(IdRes.table_divider2);
            rtNoteDivider = panel.findViewById(IdRes.rt_note_divider);
            if (QuoteFragment2.currentMarket == 0) {
                if (isEquity) {
                    field289Text = (TransTextView) panel.findViewById(IdRes.field289_text);
                    field55Text = (TransTextView) panel.findViewById(IdRes.field55_text);
                    extraValueText = (TransTextView) panel.findViewById(IdRes.extra_value_text);
                    field436Text = (TransTextView) panel.findViewById(IdRes.field436_text);
                } else {
                    field43Text = (TransTextView) panel.findViewById(IdRes.field43_text);
                    field57Text = (TransTextView) panel.findViewById(IdRes.field57_text);
                    field209Text = (TransTextView) panel.findViewById(IdRes.field209_text);
                    field44Text = (TransTextView) panel.findViewById(IdRes.field44_text);
                    aShareCodeText = (TransTextView) panel.findViewById(IdRes.a_share_code_text);
                    aShareCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A code starting with "6" opens the "SH." code unless Shanghai is
                            // disabled. A code matching ^[0,3]\d{5}$ opens the "SZ." code unless
                            // Shenzhen is disabled, so "A.000001" opens "SZ.000001". A code
                            // starting with "6" cannot match the second pattern, so at most one
                            // request fires.
                            if (aShareCode.replace("A.", "").startsWith("6") && !AccountState.isShanghaiDisabled()) {
                                AppStateHelper.activeFragment.onCodeInput("SH." + aShareCode.replace("A.", ""));
                            }
                            if (aShareCode.replace("A.", "").matches("^[0,3]\\d{5}$") && !AccountState.isShenzhenDisabled()) {
                                AppStateHelper.activeFragment.onCodeInput("SZ." + aShareCode.replace("A.", ""));
                            }
                        }
                    });
                    aShareRtMark = (TransTextView) panel.findViewById(IdRes.a_share_rt_mark);
                    aShareNominalText = (TransTextView) panel.findViewById(IdRes.a_share_nominal_text);
                    aShareIcon = (ImageView) panel.findViewById(IdRes.a_share_icon);
                    aShareChgText = (TransTextView) panel.findViewById(IdRes.a_share_chg_text);
                    linkedTitleText = (TransTextView) panel.findViewById(IdRes.linked_title_text);
                    // In real-time mode the linked title gets a trailing " #".
                    linkedTitleText.setText(AppStateHelper.getString(StringRes.linked_title) + (MarketDataUtils.isNeedRtMenu ? " #" : ""));
                    linkedValueText = (TransTextView) panel.findViewById(IdRes.linked_value_text);
                    linkedIcon = (ImageView) panel.findViewById(IdRes.linked_icon);
                    linkedChgText = (TransTextView) panel.findViewById(IdRes.linked_chg_text);
                    field56Text = (TransTextView) panel.findViewById(IdRes.field56_text);
                }
                field55Text = (TransTextView) panel.findViewById(IdRes.field55_text);
                field9Text = (TransTextView) panel.findViewById(IdRes.field9_text);
                field10Text = (TransTextView) panel.findViewById(IdRes.field10_text);
                field11Text = (TransTextView) panel.findViewById(IdRes.field11_text);
                field12Text = (TransTextView) panel.findViewById(IdRes.field12_text);
                field227Text = (TransTextView) panel.findViewById(IdRes.field227_text);
                field78Text = (TransTextView) panel.findViewById(IdRes.field78_text);
                field18Text = (TransTextView) panel.findViewById(IdRes.field18_text);
                field418Text = (TransTextView) panel.findViewById(IdRes.field418_text);
                field419Text = (TransTextView) panel.findViewById(IdRes.field419_text);
                field5Text = (TransTextView) panel.findViewById(IdRes.field5_text);
                field6Text = (TransTextView) panel.findViewById(IdRes.field6_text);
                field7Text = (TransTextView) panel.findViewById(IdRes.field7_text);
                field8Text = (TransTextView) panel.findViewById(IdRes.field8_text);
                dtdcCodeText = (TransTextView) panel.findViewById(IdRes.dtdc_code_text);
                dtdcCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppStateHelper.activeFragment.onCodeInput(dtdcCode);
                    }
                });
                dtdcCurrencyText = (TransTextView) panel.findViewById(IdRes.dtdc_currency_text);
                dtdcRtMark = (TransTextView) panel.findViewById(IdRes.dtdc_rt_mark);
                dtdcRtMark.setVisibility(MarketDataUtils.isNeedRtMenu ? View.VISIBLE : View.GONE);
                dtdcNominalText = (TransTextView) panel.findViewById(IdRes.dtdc_nominal_text);
                dtdcIcon = (ImageView) panel.findViewById(IdRes.dtdc_icon);
                dtdcChgText = (TransTextView) panel.findViewById(IdRes.dtdc_chg_text);
            } else {
                if (isDerivative) {
                    field504Text = (TransTextView) panel.findViewById(IdRes.field504_text);
                    field505Text = (TransTextView) panel.findViewById(IdRes.field505_text);
                }
                detailValue0Text = (TransTextView) panel.findViewById(IdRes.detail_value0_text);
                extraValueText = (TransTextView) panel.findViewById(IdRes.extra_value_text);
                detailLabel1 = (TransTextView) panel.findViewById(IdRes.detail_label1);
                detailValue1Text = (TransTextView) panel.findViewById(IdRes.detail_value1_text);
                detailLabel2 = (TransTextView) panel.findViewById(IdRes.detail_label2);
                detailValue2Text = (TransTextView) panel.findViewById(IdRes.detail_value2_text);
                detailLabel3 = (TransTextView) panel.findViewById(IdRes.detail_label3);
                detailValue3Text = (TransTextView) panel.findViewById(IdRes.detail_value3_text);
                detailLabel4 = (TransTextView) panel.findViewById(IdRes.detail_label4);
                detailValue4Text = (TransTextView) panel.findViewById(IdRes.detail_value4_text);
                field75Text = (TransTextView) panel.findViewById(IdRes.field75_text);
                field76Text = (TransTextView) panel.findViewById(IdRes.field76_text);
                field22Text = (TransTextView) panel.findViewById(IdRes.field22_text);
                field80Text = (TransTextView) panel.findViewById(IdRes.field80_text);
                listingDateText = (TransTextView) panel.findViewById(IdRes.listing_date_text);
                maturityDateText = (TransTextView) panel.findViewById(IdRes.maturity_date_text);
                field417Text = (TransTextView) panel.findViewById(IdRes.field417_text);
                field5Text = (TransTextView) panel.findViewById(IdRes.field5_text);
                field6Text = (TransTextView) panel.findViewById(IdRes.field6_text);
                field7Text = (TransTextView) panel.findViewById(IdRes.field7_text);
                underlyingCodeText = (TextView) panel.findViewById(IdRes.underlying_code_text);
                underlyingCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a purely numeric underlying opens its own quote, which matches the
                        // numeric display rule in updateQuoteFields.
                        if (!TextUtils.isEmpty(underlyingKey) && underlyingKey.matches("[0-9]+")) {
                            AppStateHelper.trackEvent("Quote", "Quote_Quote_ClickUnderlying");
                            AppStateHelper.activeFragment.onCodeInput(underlyingKey);
                        }
                    }
                });
                underlyingNameText = (TextView) panel.findViewById(IdRes.underlying_name_text);
                AppStateHelper.setTextSizeScaled(underlyingCodeText, 16.0F);
                AppStateHelper.setTextSizeScaled(underlyingNameText, 16.0F);
                underlyingRtMark = (TransTextView) panel.findViewById(IdRes.underlying_rt_mark);
                underlyingNominalText = (TransTextView) panel.findViewById(IdRes.underlying_nominal_text);
                underlyingChgText = (TransTextView) panel.findViewById(IdRes.underlying_chg_text);
                underlyingIcon = (ImageView) panel.findViewById(IdRes.underlying_icon);
            }
            // The chosen panel replaces whatever the container held.
            detailContainer.removeAllViews();
            detailContainer.addView(panel);
        }

        // underlyingRtMark is non-null only once a market 1 or 2 panel has been bound. In default
        // mode an "HSIS" underlying hides the mark even in real-time mode.
        if (underlyingRtMark != null) {
            underlyingRtMark.setVisibility(MarketDataUtils.isNeedRtMenu ? View.VISIBLE : View.GONE);
            if (AppStateHelper.isDefaultMode() && underlyingKey != null && underlyingKey.startsWith("HSIS")) {
                underlyingRtMark.setVisibility(View.GONE);
            }
        }

        // The real-time note and its divider are shown only in real-time mode with at least one
        // linked or underlying code. rtNoteDivider is bound on the first panel change, since the
        // container starts empty.
        if (MarketDataUtils.isNeedRtMenu && (hasLinkedQuote || isIndexLinked || dtdcFlag || !TextUtils.isEmpty(underlyingKey))) {
            rtNoteText.setVisibility(View.VISIBLE);
            rtNoteDivider.setVisibility(View.VISIBLE);
        } else {
            rtNoteText.setVisibility(View.GONE);
            rtNoteDivider.setVisibility(View.GONE);
        }

        int market = QuoteFragment2.currentMarket;
        // Market 1 non-derivative panels and every market 2 panel get their four detail labels
        // here. Derivative labels on market 1 are left as the layout defines them.
        if (market == 1) {
            if (!isDerivative) {
                detailLabel1.setText(AppStateHelper.getString(StringRes.warrant_label1));
                detailLabel2.setText(AppStateHelper.getString(StringRes.warrant_label2));
                detailLabel3.setText(AppStateHelper.getString(StringRes.warrant_label3));
                detailLabel4.setText(AppStateHelper.getString(StringRes.warrant_label4));
            }
        } else if (market == 2) {
            detailLabel1.setText(AppStateHelper.getString(StringRes.other_label1));
            detailLabel2.setText(AppStateHelper.getString(StringRes.other_label2));
            detailLabel3.setText(AppStateHelper.getString(StringRes.other_label3));
            detailLabel4.setText(AppStateHelper.getString(StringRes.other_label4));
        }

        // Must be set before loadQuoteData, or the cached replay would be dropped by the guard in
        // updateQuoteFields.
        viewsReady = true;

        setQuoteSourceLabels();
        loadQuoteData();
    }

    @Override
    protected void handleMsg(Object msg) {
        // Parses the pushed JSON string into a map. Only "tradeUpdate" messages are handled; they
        // carry a "portfolio" entry.
        HashMap map = JsonMapParser.parseJsonObject((String) msg);
        if (((String) map.get("msgType")).equals("tradeUpdate")) {
            executeTradeUpdate(map);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only when logged in is the fragment registered with showMenuFragment under "portfolio".
        // onDestroyView makes the matching logged-in calls.
        if (AppStateHelper.isLogin) {
            AppStateHelper.showMenuFragment("portfolio", this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the main layout, expands the detail stub and inflates all four panels up front
        // so bindDetailPanel can swap them. The limit bars are created here, before bindViews,
        // which needs indexView.
        View view = inflater.inflate(LayoutRes.quote_main, null);
        ((ViewStub) view.findViewById(IdRes.detail_stub)).inflate();
        defaultView = inflater.inflate(LayoutRes.quote_index_panel, null);
        stockView = inflater.inflate(LayoutRes.quote_stock_panel, null);
        warrantView = inflater.inflate(LayoutRes.quote_warrant_panel, null);
        priceLimitBar = new PriceLimitBar(getContext());
        rangeLimitBar = new RangeLimitBar(getContext());
        indexView = inflater.inflate(LayoutRes.quote_derivative_panel, null);
        bindViews(view);
        // Set so the first panel bind may replay cached data for the same code and mode.
        needsReload = true;

        AppStateHelper.getQuoteSourceLiveData().observe(this, quoteSourceObserver);

        return createView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both popups are dismissed if still showing, and the quote-source observer is removed so
        // it no longer posts to this fragment's handler.
        if (auctionPopup != null && auctionPopup.isShowing()) {
            auctionPopup.dismiss();
        }
        if (infoPopup != null && infoPopup.isShowing()) {
            infoPopup.dismiss();
        }
        AppStateHelper.getQuoteSourceLiveData().removeObserver(quoteSourceObserver);

        if (AppStateHelper.isLogin) {
            AppStateHelper.showFragment("portfolio", this);
            AppStateHelper.showFragment("tradeUpdate", this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppStateHelper.getOrientationListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation listener is re-enabled on resume only while the fragment is marked
        // visible.
        if (isVisible) {
            AppStateHelper.getOrientationListener().enable();
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true when it had to scroll back to the top, and false when the view was already
        // at the top.
        if (scrollView.getScrollY() != 0) {
            scrollView.smoothScrollTo(0, 0);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        // The code is copied from QuoteFragment2 before 10001 is posted, so bindDetailPanel and
        // every request use this value.
        stockCode = QuoteFragment2.currentCode;
        mHandler.sendEmptyMessage(10001);
    }

    @Override
    public void setLoadingVisibility(boolean stts) {
        // Hiding always passes through, but showing happens only while needRtFlag is pending. For
        // example, a call with true after the flag has been consumed is ignored.
        if (!stts || MarketDataUtils.needRtFlag) {
            super.setLoadingVisibility(stts);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes toggle the orientation listener; becoming visible also tracks the
        // "Quote_Quote" screen.
        if (isVisibleToUser) {
            AppStateHelper.getOrientationListener().enable();
            AppStateHelper.trackScreen("Quote_Quote");
        } else {
            AppStateHelper.getOrientationListener().disable();
        }
    }

    /**
     * Turns pushed item lists into one partial field map on the executor. Only ItemContainer items
     * with a positive count are read. Each named store whose name equals the underlying, A-share
     * or dtdc code is passed to the matching builder.
     */
    class QuoteUpdateTask implements Runnable {
        private List items;

        private void setItems(List list) {
            // The list is copied so the caller can reuse or change its own list while the task
            // runs.
            items = new ArrayList<>(list);
        }

        @Override
        public void run() {
            Map tmpMap = new HashMap<>();
            for (QuoteItem item : (List<QuoteItem>) items) {
                if (item instanceof ItemContainer) {
                    ItemContainer container = (ItemContainer) item;
                    if (container.getCount() > 0) {
                        for (NamedStore store : (List<NamedStore>) container.getItems()) {
                            String key = store.getName();
                            Map body = store.getAttributes();

                            // Names are compared with the codes set by bindDetailPanel, so pushes
                            // for other codes add nothing. An empty name is skipped before any
                            // comparison.
                            if (!TextUtils.isEmpty(key) && key.equals(underlyingKey)) {
                                buildUnderlyingFields(body, tmpMap);
                                hasPendingUpdate = !tmpMap.isEmpty();
                            }
                            if (!TextUtils.isEmpty(key) && key.equals(aShareCode)) {
                                buildAfterHoursFields(body, tmpMap);
                                hasPendingUpdate = !tmpMap.isEmpty();
                            }
                            if (!TextUtils.isEmpty(key) && key.equals(dtdcCode)) {
                                buildDtdcFields(body, tmpMap);
                                hasPendingUpdate = !tmpMap.isEmpty();
                            }
                        }
                    }
                }
            }

            if (!tmpMap.isEmpty()) {
                // The partial map is merged into the cache on the UI thread when message 102 is
                // handled, so a later replay in loadQuoteData includes these fields. The same map
                // object travels as msg.obj.
                Message msg = Message.obtain();
                // Posted as REQ_NONE_PLACEHOLDER only when at least one builder produced a key, so
                // empty pushes cause no UI work.
                msg.what = REQ_NONE_PLACEHOLDER;
                msg.obj = tmpMap;
                mHandler.sendMessage(msg);
                hasPendingUpdate = false;
            }
        }
    }
}
