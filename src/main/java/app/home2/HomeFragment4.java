/*
 * Builds a swipeable home panel with one page per shown market, out of up to three. Each page
 * shows breadth bars for up, unchanged, down and total counts, and the top rising and top falling
 * code, plus extras that depend on the market. onCreateView inflates the layout, and initViews
 * builds the pages and then calls setupPager, which wires the pager and selects market 0.
 * Selecting a page sets currentMarket, requestId and requestSymbols. refreshData then sends a
 * quote refresh through mHandler and two rank requests. Incoming quotes pass through
 * handleQuoteUpdate into four MarketAnalysisStruct holders, and _refreshUI later binds the holder
 * of currentMarket to that market's row of views.
 */
package app.home2;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.res.AttrRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.quote2.MarketBreadth;
import model2.ItemContainer;
import model2.NamedStore;
import quote.QuoteItem;
import pager.ItemPagerAdapter;
import pager.PageIndicatorListener;
import pager.PageSelectListener;
import network.ResponseError;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HomeFragment4 extends RefreshContentFragment {
    /**
     * Shows marketLabel followed by the exchange value built from the String[] that _refreshUI
     * receives in a message.
     */
    private TransTextView summaryText;

    /**
     * Fixed sizes passed to setmHeight and setViewSize in initViews; their units are whatever
     * those helpers use.
     */
    private final int pagerHeight = 160;
    private final int tabHeight = 35;

    /**
     * Cleared on every page selection so codes from the previous market are not reused, and set
     * again from the message object in _refreshUI.
     */
    private String[] summaryCodes;

    /**
     * Both are reset by selectMarket and passed to requestRefresh; they stay empty when
     * selectMarket gets an index outside 0 to 2.
     */
    private String requestId;
    private String requestSymbols;

    private ViewPager viewPager;
    private TabPagerStrip tabStrip;
    private List pageViews;
    private PageIndicatorListener pageChangeListener;
    private LinearLayout tabContainer;
    private LinearLayout bottomContainer;

    /**
     * Set by _refresh when at least one quote was handled, and cleared before MSG_UPDATE_QUOTE is
     * sent, so each batch posts at most one update message.
     */
    boolean pendingUpdate;
    private LayoutInflater layoutInflater;

    /**
     * The market constants match the values of currentMarket used in the switch of _refreshUI. The
     * index types pick the rising lookup (1) or the falling lookup (2) in requestRank and
     * setChangeText.
     */
    private final int marketHk = 0, marketSh = 1, marketSz = 2;
    private final int indexTypeOne = 1, indexTypeTwo = 2;
    /**
     * MSG_UPDATE_INDEX is sent by structList and MSG_UPDATE_QUOTE by _refresh; both are handled in
     * _refreshUI.
     */
    private final int MSG_UPDATE_INDEX = 10000;
    private final int MSG_UPDATE_QUOTE = 100001;

    /**
     * Indexed by market (0 to 2), not by page; when a market is hidden, its slot is left null
     * after initViews.
     */
    private MarketRow[] rows = new MarketRow[3];

    /**
     * Set by selectMarket; marketCode becomes the category parameter of the rank URL, and
     * marketLabel and marketName feed the summary text.
     */
    private String marketLabel = "", marketName = "", marketCode = "";

    /**
     * refreshData pairs typeDown with rank 1 (filter 153>0) and typeUp with rank 2 (filter 153<0)
     * as the sort parameter of requestRank.
     */
    private final String typeDown = "D", typeUp = "A";

    /**
     * Codes from rank responses: market 0 stores into upRankA and upRankB, the other markets into
     * downRankA and downRankB. Suffix A comes from rank 1 and suffix B from rank 2; updateRankText
     * reads them back.
     */
    private String upRankA = "", upRankB = "";
    public String downRankA = "", downRankB = "";
    /**
     * Last display names resolved by updateRankText, for rank 1 and rank 2 respectively.
     */
    public String upRankText = "", downRankText = "";

    /**
     * Set by the click handlers that bindTabClick installs; clickedIndex receives the type (1 or
     * 2) of the clicked view.
     */
    public boolean clickedUp = false, clickedSecond = false, clickedThird = false;
    public int clickedIndex = -1;

    /**
     * indexQuote is filled from HSIS.AOI, turnoverQuote from MAIN, secondQuote from CSI.000001 and
     * thirdQuote from SZSE.395099, all in handleQuoteUpdate.
     */
    private MarketAnalysisStruct indexQuote = new MarketAnalysisStruct();
    private MarketAnalysisStruct turnoverQuote = new MarketAnalysisStruct();
    private MarketAnalysisStruct secondQuote = new MarketAnalysisStruct();
    private MarketAnalysisStruct thirdQuote = new MarketAnalysisStruct();

    /**
     * Number of pages, recomputed in initViews and handed to PageIndicatorListener in setupPager.
     */
    private int marketCount = 3;

    /**
     * Market index (0 to 2), which differs from the pager index when the second market is hidden.
     */
    public int currentMarket = 0;

    /**
     * Assigned the fragment in onCreateView.
     */
    public static HomeFragment4 instance = null;

    private View rootView;
    /**
     * Lets the body of scheduleWait run only on its first call for this fragment.
     */
    private boolean firstLoad = true;

    /**
     * Builds one page per shown market and fills rows with its views, colours and click handlers,
     * then remaps rows to market order and calls setupPager. It needs rootView and layoutInflater,
     * which onCreateView assigns just before calling it.
     */
    private void initViews() {
        tabStrip = (TabPagerStrip) rootView.findViewById(IdRes.A7);
        viewPager = (ViewPager) rootView.findViewById(IdRes.cb);
        tabContainer = (LinearLayout) rootView.findViewById(IdRes.l2);
        bottomContainer = (LinearLayout) rootView.findViewById(IdRes.m3);
        summaryText = (TransTextView) rootView.findViewById(IdRes.n3);
        tabStrip.setmHeight(tabHeight);
        AppSession.setViewSize(viewPager, -1, pagerHeight);
        AppSession.setViewSize(bottomContainer, -1, 20);

        pageViews = new ArrayList();
        // marketCount is 3, less one for each hidden market. Pages exist only for indices 0 to
        // marketCount - 1; pageToMarket maps a pager index to its market, and rows are kept by market.
        marketCount = 3;
        if (AccountState.isSecondMarketHidden()) {
            marketCount -= 1;
        }
        if (AccountState.isThirdMarketHidden()) {
            marketCount -= 1;
        }
        // With a single page there is nothing to switch between, so the tab container is removed
        // from the layout.
        if (marketCount == 1) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }
        // Each iteration wraps page i in a FrameLayout with the loading overlay stacked on top;
        // rows[i] is filled by page index here and remapped after the loop.
        for (int i = 0; i < marketCount; i++) {
            View pageView = this.layoutInflater.inflate(ResIds.W, null);
            rows[i] = new MarketRow();
            FrameLayout framelayout = new FrameLayout(AppSession.hostActivity);

            framelayout.addView(pageView);

            // overlay that swallows touches while loading
            rows[i].loadingOverlay = (RelativeLayout) LayoutInflater.from(AppSession.hostActivity).inflate(ResIds.q0,
                    null);
            rows[i].loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Starts hidden; only setLoadingVisibility shows it, and it hides it again later.
            rows[i].loadingOverlay.setVisibility(View.GONE);
            framelayout.addView(rows[i].loadingOverlay);

            rows[i].chartArea = pageView.findViewById(IdRes.yj);
            rows[i].titleA = (TextView) pageView.findViewById(IdRes.Bj);
            rows[i].bar1 = pageView.findViewById(IdRes.wj);
            rows[i].volumeA = (TextView) pageView.findViewById(IdRes.Cj);

            rows[i].changeA = (TextView) pageView.findViewById(IdRes.tc);
            rows[i].bar2 = pageView.findViewById(IdRes.qc);
            rows[i].volumeB = (TextView) pageView.findViewById(IdRes.uc);

            rows[i].valueA = (TextView) pageView.findViewById(IdRes.E3);
            rows[i].bar3 = pageView.findViewById(IdRes.A3);
            rows[i].volumeC = (TextView) pageView.findViewById(IdRes.F3);
            rows[i].changeB = (TextView) pageView.findViewById(IdRes.nc);
            rows[i].bar4 = pageView.findViewById(IdRes.kc);
            rows[i].volumeD = (TextView) pageView.findViewById(IdRes.oc);

            AppSession.setTextSizeScaled(rows[i].titleA, 14.0f);
            AppSession.setTextSizeScaled(rows[i].changeA, 14.0f);
            AppSession.setTextSizeScaled(rows[i].valueA, 14.0f);
            AppSession.setTextSizeScaled(rows[i].changeB, 14.0f);
            AppSession.setTextSizeScaled(rows[i].volumeA, 14.0f);
            AppSession.setTextSizeScaled(rows[i].volumeB, 14.0f);
            AppSession.setTextSizeScaled(rows[i].volumeC, 14.0f);
            AppSession.setTextSizeScaled(rows[i].volumeD, 14.0f);

            // Bars start with width 0 and height 15; setBarWidth sets their real widths once
            // counts arrive.
            AppSession.setViewSize(rows[i].bar1, 0, 15);
            AppSession.setViewSize(rows[i].bar2, 0, 15);
            AppSession.setViewSize(rows[i].bar3, 0, 15);
            AppSession.setViewSize(rows[i].bar4, 0, 15);

            rows[i].headerContainer = (LinearLayout) pageView.findViewById(IdRes.a7);
            rows[i].valueUpText = (TransTextView) pageView.findViewById(IdRes.I6);
            rows[i].valueDownText = (TransTextView) pageView.findViewById(IdRes.K6);
            rows[i].labelText = (TransTextView) pageView.findViewById(IdRes.J6);
            rows[i].timeLabel = (TransTextView) pageView.findViewById(IdRes.c3);

            rows[i].turnoverText = (TransTextView) pageView.findViewById(IdRes.Lg);
            rows[i].changePercent = (TransTextView) pageView.findViewById(IdRes.Kg);

            rows[i].indexContainer = (LinearLayout) pageView.findViewById(IdRes.d0);
            rows[i].priceText = (TransTextView) pageView.findViewById(IdRes.L9);
            rows[i].priceSubText = (TransTextView) pageView.findViewById(IdRes.K9);

            rows[i].rankA = (TextView) pageView.findViewById(IdRes.vj);
            rows[i].changeText = (TransTextView) pageView.findViewById(IdRes.q0);
            rows[i].rankSecondText = (TransTextView) pageView.findViewById(IdRes.r0);
            rows[i].noDataA = (TransTextView) pageView.findViewById(IdRes.mi);

            rows[i].rankB = (TextView) pageView.findViewById(IdRes.z3);
            rows[i].changeSubText = (TransTextView) pageView.findViewById(IdRes.s0);
            rows[i].rankSubText = (TransTextView) pageView.findViewById(IdRes.t0);
            rows[i].noDataB = (TransTextView) pageView.findViewById(IdRes.Aa);

            rows[i].upArrowB = pageView.findViewById(IdRes.sa);
            rows[i].upArrowA = pageView.findViewById(IdRes.k6);

            AppSession.setTextSizeScaled(rows[i].rankA, 13.0f);
            AppSession.setTextSizeScaled(rows[i].rankB, 13.0f);
            // Pages are added in page order, which is the order ItemPagerAdapter shows them in.
            this.pageViews.add(framelayout);
            // The listeners receive the market index from pageToMarket, so with the second market
            // hidden, page 1 navigates as market 2.
            bindTabClick(rows[i].rankA, pageToMarket(i), indexTypeOne);
            bindTabClick(rows[i].changeText, pageToMarket(i), indexTypeOne);
            bindTabClick(rows[i].rankB, pageToMarket(i), indexTypeTwo);
            bindTabClick(rows[i].changeSubText, pageToMarket(i), indexTypeTwo);
            // Reads four theme colours, where index 0 and index 2 trade places in the branches
            // below.
            TypedArray ta = AppSession.hostActivity.obtainStyledAttributes(new int[]{AttrRes.c2, AttrRes.b2, AttrRes.y, AttrRes.M0});
            int colorA, colorB, colorC, colorD;
            // up and down colours swap depending on the user's colour setting
            if (SettingHelper.upDownColor == 0) {
                colorA = ta.getColor(0, Color.WHITE);
                colorB = ta.getColor(1, Color.WHITE);
                colorC = ta.getColor(2, Color.WHITE);
                colorD = ta.getColor(3, Color.WHITE);
                // Each branch recycles the TypedArray after its four reads, because it is not used
                // again.
                ta.recycle();
            } else {
                colorC = ta.getColor(0, Color.WHITE);
                colorB = ta.getColor(1, Color.WHITE);
                colorA = ta.getColor(2, Color.WHITE);
                colorD = ta.getColor(3, Color.WHITE);
                ta.recycle();
            }
            // Trace: when upDownColor is 0, the title (up) colour is attribute 2 and the value
            // (down) colour is attribute 0. Otherwise the title gets attribute 0 and the value
            // gets attribute 2. Attributes 1 and 3 always colour the unchanged and total groups.
            applyRowColors(colorC, colorA, colorB, colorD, i);
        }
        // When the second market is hidden and there are two pages, page 1 shows market 2. Its row
        // moves from slot 1 to slot 2 so that later rows[currentMarket] lookups find it, and slot
        // 1 becomes null.
        if (pageToMarket(1) != 1 && marketCount > 1) {
            rows[2] = rows[1];
            rows[1] = null;
        }
        // Must follow the loop, because the pager adapter is built from pageViews.
        setupPager();
    }

    /**
     * Page 1 maps to market 2 when the second market is hidden; every other page maps to itself.
     * For example, with the third market hidden, pages 0 and 1 map to markets 0 and 1.
     */
    private int pageToMarket(int page) {
        return (page == 1 && AccountState.isSecondMarketHidden()) ? 2 : page;
    }

    /**
     * slot is the page index, because this runs inside the initViews loop before rows is remapped.
     * The title colour paints the up group, priceText and valueUpText. The value colour paints the
     * down group, priceSubText and valueDownText.
     */
    private void applyRowColors(int titleColor, int valueColor, int changeColor, int changeBColor, int slot) {
        rows[slot].titleA.setTextColor(titleColor);
        rows[slot].bar1.setBackgroundColor(titleColor);
        rows[slot].volumeA.setTextColor(titleColor);
        rows[slot].changeA.setTextColor(changeColor);
        rows[slot].bar2.setBackgroundColor(changeColor);
        rows[slot].volumeB.setTextColor(changeColor);
        rows[slot].valueA.setTextColor(valueColor);
        rows[slot].bar3.setBackgroundColor(valueColor);
        rows[slot].volumeC.setTextColor(valueColor);
        rows[slot].changeB.setTextColor(changeBColor);
        rows[slot].bar4.setBackgroundColor(changeBColor);
        rows[slot].volumeD.setTextColor(changeBColor);
        rows[slot].priceText.setTextColor(titleColor);
        rows[slot].priceSubText.setTextColor(valueColor);
        rows[slot].valueUpText.setTextColor(titleColor);
        rows[slot].valueDownText.setTextColor(valueColor);
    }

    /**
     * On its first call only, this sets the inherited code108, isStruct108 and hasWait fields and
     * calls startWait. updateRankText calls it when a stored code has no resolved name.
     */
    private void scheduleWait() {
        if (firstLoad) {
            code108 = new String[]{"77", "78", "79"};
            isStruct108 = false;
            hasWait = false;
            startWait(code108);
            firstLoad = false;
        }
    }
    
    
    /**
     * Requests the single top row (from=0, size=1) of category marketCode, sorted on field 153
     * with the given sort. Rank 1 keeps rows with 153>0, and any other rank keeps rows with 153<0.
     * Market 1 uses contentDlPath as the base, and markets 0 and 2 use contentPath. Any other
     * marketIndex leaves the url empty.
     */
    private void requestRank (final String sort, final int marketIndex, final int rank) {
        String url = "";
        String filter;
        if (rank == 1) {
            filter = "&filters=153>0";
        } else {
            filter = "&filters=153<0";
        }
        if (marketIndex == 0) {
            url = AppSession.getString(StringRes.R1, RequestCommand.contentPath) + "?reqID=6&category=" + marketCode +
                    "&sortFieldID=153&sort=" + sort + "&from=0&size=1&customFields=153" + filter;
        } else if (marketIndex == 1) {
            url = AppSession.getString(StringRes.R1, RequestCommand.contentDlPath) + "?reqID=6&category=" + marketCode +
                    "&sortFieldID=153&sort=" + sort + "&from=0&size=1&customFields=153" + filter;
        } else if (marketIndex == 2) {
            url = AppSession.getString(StringRes.R1, RequestCommand.contentPath) + "?reqID=6&category=" + marketCode +
                    "&sortFieldID=153&sort=" + sort + "&from=0&size=1&customFields=153" + filter;
        }
        RequestCommand.requestPlain(new Response.Listener<List<String>>() {
            @Override
            
            public void onResponse(List<String> response) {
                // A null response or one with fewer than four entries shows the no-data view for
                // this rank; the fourth entry is read as "code,value".
                if (response != null && response.size() >= 4) {
                    String top = response.get(3);
                    String[] codes = top.split(",");
                    // Anything other than exactly two parts leaves the views unchanged.
                    if (codes != null && codes.length == 2) {
                        // The code is stored only while marketIndex still equals currentMarket, so
                        // a late response for a page the user has left cannot overwrite the codes
                        // of the new market. The value text below is still written into the row of
                        // the requested market.
                        if (codes[0] != null && !TextUtils.isEmpty(codes[0]) && marketIndex == currentMarket) {
                            if (rank == 1) {
                                if (marketIndex == 0) {
                                    // Market 0 stores into the up* fields and the other markets
                                    // into the down* fields, matching what updateRankText reads.
                                    upRankA = codes[0];
                                } else {
                                    downRankA = codes[0];
                                }
                            updateRankText(true);
                            }
                            if (rank == 2) {
                                if (marketIndex == 0) {
                                    upRankB = codes[0];
                                } else {
                                    downRankB = codes[0];
                                }
                            updateRankText(false);
                            }
                        }
                        if (rank == 1) {
                            setChangeText(codes, rows[marketIndex].changeText, rows[marketIndex].rankSecondText, rank, marketIndex);
                        } else if (rank == 2) {
                            setChangeText(codes, rows[marketIndex].changeSubText, rows[marketIndex].rankSubText, rank, marketIndex);
                        }
                    }
                } else {
                    if (rank == 1) {
                        rows[marketIndex].upArrowA.setVisibility(View.GONE);
                        rows[marketIndex].noDataA.setVisibility(View.VISIBLE);
                        rows[marketIndex].rankA.setVisibility(View.GONE);
                    } else if (rank == 2) {
                        rows[marketIndex].upArrowB.setVisibility(View.GONE);
                        rows[marketIndex].noDataB.setVisibility(View.VISIBLE);
                        rows[marketIndex].rankB.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {

            // Errors are ignored, so the rank views keep whatever they showed before.
            @Override
            public void onErrorResponse(ResponseError error) {
            }
        }, url, "");
    }

    /**
     * Copies the breadth counts from attribute "160" into target. Up maps to setUp, noChange to
     * setNoChange, down to setDown and noTrade to setTotalCount. A missing count becomes -1, and
     * bindBars draws nothing when all four are -1. The "413" and "414" values become the limit
     * stock texts, with null turned into "".
     */
    private void applyQuoteFields(NamedStore quote, MarketAnalysisStruct target) {
        Map data = quote.getAttributes();
        if (data.containsKey("160") && data.get("160") != null && !"".equals(data.get("160"))) {
            MarketBreadth breadth = (MarketBreadth) data.get("160");
            if (breadth != null) {
                Long price = breadth.getUp() == null ? -1 : breadth.getUp();
                Long shares = breadth.getNoChange() == null ? -1 : breadth.getNoChange();
                Long cost = breadth.getDown() == null ? -1 : breadth.getDown();
                Long unchanged = breadth.getNoTrade() == null ? -1 : breadth.getNoTrade();
                target.setUp(price);
                target.setNoChange(shares);
                target.setDown(cost);
                target.setTotalCount(unchanged);
            }
        }
        if (data.containsKey("413")) {
            String value = (data.get("413") == null ? "" : (String) data.get("413"));
            target.setLimitUpStock(value);
        }
        if (data.containsKey("414")) {
            String value = (data.get("414") == null ? "" : (String) data.get("414"));
            target.setLimitDownStock(value);
        }
    }
    
    /**
     * data[1] is the ranked value. When it is empty or NaN, this rank shows no data. Otherwise the
     * value is formatted with formatDecimal(…, 2) and parsed back so its sign can be checked. Rank
     * 1 is shown only when the value is positive, with a "+" prefix and "%". Rank 2 is shown only
     * when the value is negative, with "%". For example, -1.2 is shown for rank 2 but makes rank 1
     * show no data.
     */
    private void setChangeText(String[] data, TransTextView textView, TransTextView textView2, int type, int marketIndex) {
        float value1 = data[1].isEmpty() ? Float.NaN : StringUtil.toFloat(data[1]);
        if (Float.isNaN(value1)) {
            if (type == 1) {
                rows[marketIndex].upArrowA.setVisibility(View.GONE);
                rows[marketIndex].noDataA.setVisibility(View.VISIBLE);
                rows[marketIndex].rankA.setVisibility(View.GONE);
            } else if (type == 2) {
                rows[marketIndex].upArrowB.setVisibility(View.GONE);
                rows[marketIndex].noDataB.setVisibility(View.VISIBLE);
                rows[marketIndex].rankB.setVisibility(View.GONE);
            }
        } else {
            String value = StringUtil.formatDecimal(value1, 2);
            // Cleared first so that an earlier percentage does not stay on screen when the no-data
            // branch runs.
            textView2.setText("");
            float ch = StringUtil.toFloat(value);
            // The first element is used as the text colour for the percentage.
            Object[] objs = AppSession.buildChangeColors(AppSession.appContext,
                    value + "");

            if (type == 1) {
                if (ch > 0) {
                    textView.setText(AppSession.getString(StringRes.C1));
                    String valuePercent = "+" + value + "%";
                    textView2.setTextColor(((Integer) objs[0]).intValue());
                    textView2.setText(valuePercent);
                    rows[marketIndex].upArrowA.setVisibility(View.VISIBLE);
                    rows[marketIndex].noDataA.setVisibility(View.GONE);
                    rows[marketIndex].rankA.setVisibility(View.VISIBLE);
                } else {
                    rows[marketIndex].upArrowA.setVisibility(View.GONE);
                    rows[marketIndex].noDataA.setVisibility(View.VISIBLE);
                    rows[marketIndex].rankA.setVisibility(View.GONE);
                }
            } else if (type == 2) {
                if (ch < 0) {
                    textView.setText(AppSession.getString(StringRes.B1));
                    String valuePercent = value + "%";
                    textView2.setTextColor(((Integer) objs[0]).intValue());
                    textView2.setText(valuePercent);
                    rows[marketIndex].upArrowB.setVisibility(View.VISIBLE);
                    rows[marketIndex].noDataB.setVisibility(View.GONE);
                    rows[marketIndex].rankB.setVisibility(View.VISIBLE);
                } else {
                    rows[marketIndex].upArrowB.setVisibility(View.GONE);
                    rows[marketIndex].noDataB.setVisibility(View.VISIBLE);
                    rows[marketIndex].rankB.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Width is value times ratio, truncated to int, with a floor of 1 so that a zero count or a
     * negative ratio still leaves a visible sliver. For example, value 500 at ratio 0.6 gives 300,
     * and value 0 gives 1.
     */
    private void setBarWidth(View bar, long value, Double ratio) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
        if (Double.valueOf(value * ratio) < 1.0) {
            params.width = 1;
        } else {
            params.width = (int) (value * ratio);
        }
        bar.setLayoutParams(params);
    }

    private void hideBars(int slot) {
        rows[slot].bar3.setVisibility(View.GONE);
        rows[slot].bar1.setVisibility(View.GONE);
        rows[slot].bar2.setVisibility(View.GONE);
        rows[slot].bar4.setVisibility(View.GONE);
    }

    /**
     * For market 0 this shows the "411" and "412" texts and a date label. For the other markets it
     * shows the limit-up and limit-down texts. It then decides the bars: if any of down, up or
     * noChange is null, the bars are hidden only when all three are null and otherwise left as
     * they are. When every count including the total is 0 or less, the bars are hidden. Otherwise
     * they are shown and sized by bindBars.
     */
    private void bindIndexQuote(int marketIndex, MarketAnalysisStruct info) {
        if (marketIndex != 0) {
            if (info.getLimitUpStock() != null) {
                rows[marketIndex].priceText.setText(info.getLimitUpStock());
            }
            if (info.getLimitDownStock() != null) {
                rows[marketIndex].priceSubText.setText(info.getLimitDownStock());
            }
        } else {
            String price1 = info.getWHiStock52();
            String price2 = info.getWLoStock52();
            if (price1 != null) {
                rows[0].valueUpText.setText(price1);
            }
            if (price2 != null) {
                rows[0].valueDownText.setText(price2);
            }
            // handleQuoteUpdate substitutes "0" for null values of "411" and "412", so when both
            // are absent the label and both texts are hidden.
            if ("0".equals(price1) && "0".equals(price2)) {
                rows[0].labelText.setVisibility(View.GONE);
                rows[0].valueUpText.setVisibility(View.GONE);
                rows[0].valueDownText.setVisibility(View.GONE);
            } else {
                rows[0].labelText.setVisibility(View.VISIBLE);
                rows[0].valueUpText.setVisibility(View.VISIBLE);
                rows[0].valueDownText.setVisibility(View.VISIBLE);
            }
            
            if (info.getDate() != null) {
                // The day and month are zero-padded to two digits, so day 5 of month 3 gives
                // "05/03". When the parsed hour is below 13, the StringRes.x2 text is added inside
                // the brackets.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date dateTime = null;
                try {
                    dateTime = format.parse(info.getDate());
                    int hour = dateTime.getHours();
                    int month = dateTime.getMonth() + 1;
                    int day = dateTime.getDate();
                    String month2 = "";
                    String day2 = "";
                    if (month < 10) {
                        month2 = "0" + month;
                    } else {
                        month2 = String.valueOf(month);
                    }
                    if (day < 10) {
                        day2 = "0" + day;
                    } else {
                        day2 = String.valueOf(day);
                    }
                    if (hour < 13) {
                        rows[0].timeLabel
                                .setText(" (" + day2 + "/" + month2 + " " + AppSession.getString(StringRes.x2) + ")");
                    } else {
                        rows[0].timeLabel.setText(" (" + day2 + "/" + month2 + ")");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (info.getDown() == null || info.getUp() == null || info.getNoChange() == null) {
            if (info.getDown() == null && info.getUp() == null && info.getNoChange() == null) {
                hideBars(marketIndex);
            }
        } else if (info.getDown() <= 0 && info.getUp() <= 0 && info.getNoChange() <= 0 && info.getTotalCount() <= 0) {
            hideBars(marketIndex);
        } else {
            rows[marketIndex].bar3.setVisibility(View.VISIBLE);
            rows[marketIndex].bar1.setVisibility(View.VISIBLE);
            rows[marketIndex].bar2.setVisibility(View.VISIBLE);
            rows[marketIndex].bar4.setVisibility(View.VISIBLE);
            bindBars(marketIndex, info);
        }
    }
    
    /**
     * Picks the stored code for currentMarket and rank (isGreen selects rank 1) and resolves its
     * display name with DataLoadScreen.getCodeInfoValue in the current language. A found name is
     * shown and remembered. An empty name triggers scheduleWait, and an empty code does nothing.
     * This is called from rank responses and from MSG_UPDATE_INDEX.
     */
    private void updateRankText (boolean isGreen) {
        TextView textView;
        String rankCode;
        if (isGreen) {
            if (currentMarket == 0) {
                rankCode = upRankA;
            } else {
                rankCode = downRankA;
            }
            textView = rows[currentMarket].rankA;
        } else {
            if (currentMarket == 0) {
                rankCode = upRankB;
            } else {
                rankCode = downRankB;
            }
            textView = rows[currentMarket].rankB;
        }
        if (!TextUtils.isEmpty(rankCode)) {
                String name = DataLoadScreen.getCodeInfoValue(currentMarket, rankCode, SettingHelper.globalLan);
                if (!TextUtils.isEmpty(name)) {
                    if (isGreen) {
                        upRankText = name;
                    } else {
                        downRankText = name;
                    }
                textView.setText(name);
            } else {
                 scheduleWait();
             }
        }
    }

    /**
     * On click this records type in clickedIndex, sets the flag of the market, and sets
     * AppSession.marketIndex. It then switches the main menu through ModuleManager. Markets 1 and
     * 2 use the same menu arguments but different marketIndex values, and market 0 uses other menu
     * arguments.
     */
    private void bindTabClick(View view, final int index, final int type) {
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AppSession.trackEvent("Click", "Home_click");
                clickedIndex = type;
                if (index == 0) {
                    clickedUp = true;
                    AppSession.marketIndex = 1;
                    ModuleManager.changeMainMenuByChild(80, 3);
                } else if (index == 1) {
                    clickedSecond = true;
                    AppSession.marketIndex = 1;
                    ModuleManager.changeMainMenuByChild(92, 5);
                } else {
                    clickedThird = true;
                    AppSession.marketIndex = 2;
                    ModuleManager.changeMainMenuByChild(92, 5);
                }
            }
        });
    }

    /**
     * Routes each quote by its name into a holder, and ignores any other name. CSI.000001 and
     * SZSE.395099 are stored only while their market is current, so a stray update does not fill a
     * holder that is not shown. quote.getName() must not be null.
     */
    private void handleQuoteUpdate(NamedStore quote) {
        String name = quote.getName();
        if (name.equals("HSIS.AOI")) {
            Map data = quote.getAttributes();
            if (data.containsKey("160") && data.get("160") != null && !"".equals(data.get("160"))) {
                MarketBreadth breadth = (MarketBreadth) data.get("160");
                if (breadth != null) {
                    Long price = breadth.getUp() == null ? -1 : breadth.getUp();
                    Long shares = breadth.getNoChange() == null ? -1 : breadth.getNoChange();
                    Long cost = breadth.getDown() == null ? -1 : breadth.getDown();
                    Long unchanged = breadth.getNoTrade() == null ? -1 : breadth.getNoTrade();
                    indexQuote.setUp(price);
                    indexQuote.setNoChange(shares);
                    indexQuote.setDown(cost);
                    indexQuote.setTotalCount(unchanged);
                }
            }
            if (data.containsKey("411")) {
                // The "0" default is what bindIndexQuote checks when it hides the 411/412 texts.
                String value = (data.get("411") == null ? "0" : (String) data.get("411"));
                indexQuote.setWHiStock52(value);
            }
            if (data.containsKey("412")) {
                String value = (data.get("412") == null ? "0" : (String) data.get("412"));
                indexQuote.setWLoStock52(value);
            }
            if (data.containsKey("227")) {
                String value = (data.get("227") == null ? "" : data.get("227").toString());
                indexQuote.setDate(value);
            }
        } else if (name.equals("MAIN")) {
            Map data = quote.getAttributes();
            if (data.containsKey("78")) {
                String value = (data.get("78") == null ? "" : data.get("78").toString());
                turnoverQuote.setTotalTurnoverValue(value);
            }
            if (data.containsKey("419")) {
                String value = (data.get("419") == null ? "" : data.get("419").toString());
                turnoverQuote.setShortSellRatioValue(value);
            }
        } else if (name.equals("CSI.000001")) {
            if (currentMarket == 1) {
                applyQuoteFields(quote, secondQuote);
            }
        } else if (name.equals("SZSE.395099") && currentMarket == 2) {
                applyQuoteFields(quote, thirdQuote);
        }
    }

    /**
     * Writes into rows[0] only, which is the one row with turnover views in use. Language 2 uses
     * the localized amount formatter. An empty value gives empty text, and a null value leaves the
     * view unchanged. The ratio gets two decimals and "%".
     */
    private void bindTurnover(MarketAnalysisStruct quote) {
        if (quote.getTotalTurnoverValue() != null) {
            if (SettingHelper.globalLan == 2) {
                rows[0].turnoverText
                        .setText((quote.getTotalTurnoverValue().isEmpty() ? "" : StringUtil.formatAmountLocalized(StringUtil.toDouble(quote.getTotalTurnoverValue()), 2)));
            } else {
                rows[0].turnoverText
                        .setText((quote.getTotalTurnoverValue().isEmpty() ? "" : StringUtil.formatAmount(StringUtil.toDouble(quote.getTotalTurnoverValue()), 2)));
            }
        }
        if (quote.getShortSellRatioValue() != null) {
            rows[0].changePercent
                    .setText(quote.getShortSellRatioValue().isEmpty() ? "" : StringUtil.formatDecimalText(quote.getShortSellRatioValue(), 2) + "%");
        }
    }

    /**
     * Null counts count as 0. When all four are -1, the breadth data was missing and nothing is
     * drawn. Otherwise the labels show the raw counts and each bar is scaled against the largest
     * count.
     */
    private void bindBars(int marketIndex, MarketAnalysisStruct analysis) {
        if (analysis == null) {
            return;
        }
        long up = 0;
        if (analysis.getUp() != null) {
            up = analysis.getUp();
        }
        long same = 0;
        if (analysis.getNoChange() != null) {
            same = analysis.getNoChange();
        }
        long down = 0;
        if (analysis.getDown() != null) {
            down = analysis.getDown();
        }
        long total = 0;
        if (analysis.getTotalCount() != null) {
            total = analysis.getTotalCount();
        }
        if (up == -1 && same == -1 && down == -1 && total == -1) {
            return;
        }
        rows[marketIndex].volumeA.setText(up + "");
        rows[marketIndex].volumeB.setText(same + "");
        rows[marketIndex].volumeC.setText(down + "");
        rows[marketIndex].volumeD.setText(total + "");

        // scale the bars so that the longest one leaves room for its label
        double max = Math.max(Math.max(up, same), Math.max(down, total));
        TextView labelMax = null;
        // Ties go to the first match in the order up, unchanged, down, total; that label's width
        // is reserved.
        if (max == up) {
            labelMax = rows[marketIndex].volumeA;
        } else if (max == same) {
            labelMax = rows[marketIndex].volumeB;
        } else if (max == down) {
            labelMax = rows[marketIndex].volumeC;
        } else if (max == total) {
            labelMax = rows[marketIndex].volumeD;
        }

        // measure(0, 0) uses unspecified specs, so the label reports the natural width of its
        // text. Then 12 density-scaled units are added. For example, a 600 px chart with a 60 px
        // label and max 900 gives 540/900 = 0.6 px per count.
        labelMax.measure(0, 0);
        int labelMaxWidth = labelMax.getMeasuredWidth() + (int) (AppSession.getDensityScale() * 12.0f * AppSession.densityMultiplier);
        Double ratio = (rows[marketIndex].chartArea.getWidth() - labelMaxWidth) / max;

        setBarWidth(rows[marketIndex].bar1, up, ratio);
        setBarWidth(rows[marketIndex].bar2, same, ratio);
        setBarWidth(rows[marketIndex].bar3, down, ratio);
        setBarWidth(rows[marketIndex].bar4, total, ratio);
    }

    /**
     * Chooses tab titles from the account flags, sets the adapter over pageViews, and installs a
     * listener. On each page change the listener clears summaryCodes, syncs the tab strip, selects
     * the market mapped from the page and refreshes. Selecting market 0 here sends no request;
     * onResume sends the first one.
     */
    public void setupPager() {
        String[] titles;
        if (AccountState.isSingleMarket()) {
            titles = new String[]{AppSession.getString(StringRes.G1)};
        } else if (AccountState.isSecondMarketHidden()) {
            titles = new String[]{AppSession.getString(StringRes.G1), AppSession.getString(StringRes.U1)};
        } else if (AccountState.isThirdMarketHidden()) {
            titles = new String[]{AppSession.getString(StringRes.G1), AppSession.getString(StringRes.H1)};
        } else {
            titles = new String[]{AppSession.getString(StringRes.G1), AppSession.getString(StringRes.H1), AppSession.getString(StringRes.U1)};
        }
        this.viewPager.setAdapter(new ItemPagerAdapter(this.pageViews));
        this.pageChangeListener = new PageIndicatorListener(this.marketCount, new PageSelectListener() {
            @Override
            public void onPageSelected(int index) {
                summaryCodes = null;
                tabStrip.setCurrentItem(index);
                selectMarket(pageToMarket(index));
                refreshData();
            }
        }, tabContainer, TiOptionStore.options.indicatorStyle);
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        if (marketCount == 1) {
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
        }
        tabStrip.setTitles(viewPager, titles);
        selectMarket(0);
        tabStrip.setCurrentItem(0);
    }

    /**
     * The overlay is requested only when no refresh is already running. The refresh uses the
     * requestId and requestSymbols that selectMarket set. Rank 1 is requested with typeDown and
     * rank 2 with typeUp.
     */
    public void refreshData() {
        if (!isRefreshing) {
            setLoadingVisibility(true);
        }
        RequestCommand.requestRefresh(requestId, requestSymbols, this.mHandler, "", true);
        requestRank(typeDown, currentMarket, indexTypeOne);
        requestRank(typeUp, currentMarket, indexTypeTwo);

    }

    /**
     * Clears the request fields first, so an index outside 0 to 2 leaves them empty. Market 0
     * shows its header container, and the other markets show their index container. rows[index]
     * must exist, which the remapping in initViews ensures for any index pageToMarket returns.
     */
    public void selectMarket(int index) {
        this.currentMarket = index;
        this.requestId = "";
        this.requestSymbols = "";
        if (index == 0) {
            rows[0].headerContainer.setVisibility(View.VISIBLE);
            rows[0].indexContainer.setVisibility(View.GONE);

            this.marketLabel = AppSession.getString(StringRes.Ga);
            this.marketName = "HK";
            this.marketCode = "7";
            // Market 1 uses contentDlPath and markets 0 and 2 use contentPath, the same split
            // requestRank uses.
            this.requestId = AppSession.getString(StringRes.P1, RequestCommand.contentPath);
            this.requestSymbols = "HSIS.AOI,MAIN";
        } else if (index == 1) {
            rows[1].headerContainer.setVisibility(View.GONE);
            rows[1].indexContainer.setVisibility(View.VISIBLE);
            this.marketLabel = AppSession.getString(StringRes.Ma);
            this.marketName = "SH";
            this.marketCode = "10";
            this.requestId = AppSession.getString(StringRes.Q1, RequestCommand.contentDlPath);
            this.requestSymbols = "CSI.000001";
        } else if (index == 2) {
            rows[2].headerContainer.setVisibility(View.GONE);
            rows[2].indexContainer.setVisibility(View.VISIBLE);
            this.marketLabel = AppSession.getString(StringRes.Ga);
            this.marketName = "SZ";
            this.marketCode = "12";
            this.requestId = AppSession.getString(StringRes.Q1, RequestCommand.contentPath);
            this.requestSymbols = "SZSE.395099";
        }
    }

    /**
     * layoutInflater must be assigned before initViews, which uses it to inflate each page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        rootView = inflater.inflate(ResIds.V, null);
        this.layoutInflater = inflater;
        initViews();
        return rootView;
    }

    /**
     * Only ItemContainer items with a positive count contribute, and each NamedStore in them goes
     * through handleQuoteUpdate. Views are not touched here; binding happens later in _refreshUI
     * through mHandler.
     */
    @Override
    public void _refresh(List getStructs) {
        super._refresh(getStructs);
        for (QuoteItem item : (List<QuoteItem>) getStructs) {
            if (item instanceof ItemContainer) {
                ItemContainer struct = (ItemContainer) item;
                if (struct.getCount() > 0) {
                    for (NamedStore quote : (List<NamedStore>) struct.getItems()) {
                        handleQuoteUpdate(quote);
                        this.pendingUpdate = true;
                    }
                }
            }
        }
        if (this.pendingUpdate) {
            this.pendingUpdate = false;
            this.mHandler.sendEmptyMessage(MSG_UPDATE_QUOTE);
        }
    }

    /**
     * MSG_UPDATE_INDEX refreshes both rank names, and MSG_UPDATE_QUOTE binds the holder of
     * currentMarket. Message 7859631 carries a String[] in obj that becomes summaryCodes and the
     * summary text. Message 8575495 only hides the overlay.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_INDEX: {
                updateRankText(true);
                updateRankText(false);
                
                break;
            }
            case MSG_UPDATE_QUOTE:
                switch (currentMarket) {
                    // Only market 0 has turnover views, so only that case binds turnoverQuote.
                    case marketHk:
                        bindIndexQuote(currentMarket, indexQuote);
                        bindTurnover(turnoverQuote);
                        break;
                    case marketSh:
                        bindIndexQuote(currentMarket, secondQuote);
                        break;
                    case marketSz:
                        bindIndexQuote(currentMarket, thirdQuote);
                        break;
                }
                break;
            case 7859631:
                this.summaryCodes = (String[]) msg.obj;
                setLoadingVisibility(false);
                isRefreshing = false;
                summaryText.setText(marketLabel + MarketDataUtils.getExchangeValue(this.summaryCodes, this.marketName));
                break;
            case 8575495:
                setLoadingVisibility(false);
                break;
        }

    }

    /**
     * After the base class runs, MSG_UPDATE_INDEX is posted so the rank names resolve again.
     */
    @Override
    public void structList() {
        super.structList();
        this.mHandler.sendEmptyMessage(MSG_UPDATE_INDEX);
    }

    /**
     * Refreshes on every resume, which also sends the first request after the view is created.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Detaches the listener from the pager before releasing it, so the pager cannot call into a
     * released listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.pageChangeListener != null) {
            this.viewPager.setOnPageChangeListener(null);
            this.pageChangeListener.release();
        }
    }

    /**
     * Left empty; requests go through refreshData instead.
     */
    @Override
    public void sendRequest() {

    }

    /**
     * Acts on the overlay of rows[currentMarket], and only while isRefreshing is false. The change
     * is posted to mHandler. Showing the overlay disables the host's main area and hiding it
     * enables it again. The visibility checks keep every disable paired with one enable.
     */
    @Override
    public void setLoadingVisibility(final boolean visible) {
        MarketRow[] rows = this.rows;
        if (rows != null) {
            int length = rows.length;
            int index = currentMarket;
            if (length >= index && index >= 0) {
                final RelativeLayout overlay = rows[index].loadingOverlay;
                if (overlay != null && !isRefreshing) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (visible) {
                                if (overlay.getVisibility() != View.VISIBLE) {
                                    overlay.setVisibility(View.VISIBLE);
                                    AppSession.getModuleHost().setMainAreaEnabled(false);
                                }
                            } else if (overlay.getVisibility() != View.GONE) {
                                overlay.setVisibility(View.GONE);
                                AppSession.getModuleHost().setMainAreaEnabled(true);
                            }
                        }
                    });
                    // The fallback is posted for both show and hide calls, but only while the
                    // fragment is visible. After 20000 ms it hides the overlay and re-enables the
                    // main area if the overlay is still shown.
                    if (isVisible) {
                        // hide the overlay again if loading takes too long
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (overlay.getVisibility() != View.GONE) {
                                    overlay.setVisibility(View.GONE);
                                    AppSession.getModuleHost().setMainAreaEnabled(true);
                                }
                            }
                        }, 20000L);
                    }
                }
            }
        }
    }

    /**
     * Views of one market page, filled in initViews. rows has one slot per market, but only the
     * slots of shown markets are filled.
     */
    private class MarketRow {
        /**
         * Used only in row 0, by bindTurnover.
         */
        public TransTextView turnoverText;
        public TransTextView changePercent;

        /**
         * The four groups pair a label, a bar and a count: titleA, bar1 and volumeA for up;
         * changeA, bar2 and volumeB for unchanged; valueA, bar3 and volumeC for down; changeB,
         * bar4 and volumeD for total.
         */
        TextView titleA;
        View chartArea;
        TextView valueA;
        TextView changeA;
        TextView changeB;

        /**
         * headerContainer is shown for market 0, and indexContainer for markets 1 and 2.
         */
        LinearLayout headerContainer;
        TransTextView valueUpText;
        TransTextView valueDownText;
        TransTextView labelText;
        TransTextView timeLabel;
        View bar1;
        View bar2;
        View bar3;
        View bar4;

        TextView volumeA;
        TextView volumeB;
        TextView volumeC;
        TextView volumeD;

        LinearLayout indexContainer;

        /**
         * Show the limit-up and limit-down texts for markets 1 and 2.
         */
        TransTextView priceText;
        TransTextView priceSubText;
        /**
         * The A views belong to rank 1 and the B views to rank 2. The rank text, up arrow and
         * no-data text are always toggled together, so either the rank or no data is shown.
         */
        TextView rankA;
        TextView rankB;
        TransTextView changeText;
        TransTextView changeSubText;
        TransTextView rankSecondText;
        TransTextView rankSubText;
        TransTextView noDataA;
        TransTextView noDataB;
        View upArrowA;
        View upArrowB;

        RelativeLayout loadingOverlay;
    }
}
