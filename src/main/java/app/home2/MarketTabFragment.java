/*
 * Shows a home-screen market summary as swipeable pages, one per enabled market tab, each with
 * four count bars, the top rising and falling code, and extra figures on tab 0. initViews builds
 * the pages and setupPager wires the pager, so selecting a page calls switchTab, which releases
 * the old subscriptions and sets the category and URL, and then requestQuotes, which subscribes to
 * or polls the tab's index codes and sends two one-item sort requests. Pushed data arrives in
 * handleQuoteStruct and handleSortStruct, is parked in the per-tab maps and code lists, and is
 * flagged in updateMap; handleUI later drains those maps into the views. Tabs 1 and 2 fall back to
 * HTTP requests when AccountState says they are not realtime, and those replies update the views
 * straight from the response callback.
 */
package app.home2;

import android.content.res.TypedArray;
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

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteBaseFragment;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import model2.ListState;
import model2.NamedStore;
import network.ResponseError;
import pager.ItemPagerAdapter;
import pager.PageIndicatorListener;
import pager.PageSelectListener;
import app.quote2.MarketBreadth;
import com.ettrade.ssplus.android.ffgwm.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketTabFragment extends QuoteBaseFragment {

    /**
     * Attribute key under which a MarketBreadth object arrives; it is read from quote stores and
     * is also the first entry of both field arrays.
     */
    private final int priceFieldId = 160;
    /**
     * Passed to TabPagerStrip.setmHeight in initViews.
     */
    private final int tabStripHeight = 35;
    /**
     * Logical tab indices, which differ from page positions when SH is disabled, since page 1 then
     * runs as szTabIndex.
     */
    private final int hkTabIndex = 0;
    private final int shTabIndex = 1;
    private final int szTabIndex = 2;
    /**
     * Sort-type codes handed to requestSortPage, updateChangeView and updatePercentText; 1 is the
     * rising side and 2 the falling side.
     */
    private final int ascendingSort = 1;
    private final int descendingSort = 2;
    private final int maxCount = 10000;
    /**
     * Sent as the sort parameter. requestQuotes pairs "D" with ascendingSort, so its first item is
     * the top riser, and pairs "A" with descendingSort for the top faller.
     */
    private final String descendingKey = "D";
    private final String ascendingKey = "A";
    private View rootView;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private List pageViews;
    private PageIndicatorListener pageChangeListener;
    private TabPagerStrip tabStrip;
    private LinearLayout tabContainer;
    private LinearLayout bottomContainer;
    private TransTextView statusText;
    /**
     * Indexed by logical tab, not by page position; initViews may make slot 2 point at the same
     * object as slot 1.
     */
    private TabViews[] tabViews = new TabViews[3];
    /**
     * Set by switchTab. exchangeCode picks the value shown from a polled result, marketLabel is
     * put in front of that value in _refreshUI, and category goes into every sort request.
     */
    private String exchangeCode = "";
    private String marketLabel = "";
    private String category = "";
    /**
     * Used as the sort field by some sort requests and when releasing sort subscriptions in
     * removeRequest; the other calls pass the literal "153", which is the same value.
     */
    private String sortFieldId = "153";
    private String filterExpr = "";
    /**
     * Top codes for tab 0, filled from sort results in handleSortStruct. Tabs 1 and 2 use upCode
     * and downCode instead, which the HTTP sort replies can also set.
     */
    private String upSortCode = "";
    private String downSortCode = "";
    public String upCode = "";
    public String downCode = "";
    /**
     * Last display names resolved by updateNameText for the rising and the falling code.
     */
    public String upValue = "";
    public String downValue = "";
    /**
     * Set in onCreateView to the fragment whose view was created most recently.
     */
    public static MarketTabFragment instance;
    /**
     * Set by TabClickListener for the tab whose top-mover row was tapped; lastClickType keeps the
     * sort type of that tap.
     */
    public boolean hkClicked = false;
    public boolean shClicked = false;
    public boolean szClicked = false;
    /**
     * Lets requestWaitStart start its wait only once for the fragment's lifetime.
     */
    public boolean firstLoad = true;
    /**
     * When true, requestQuotes shows the loading mask; message 201 clears it so timed refreshes
     * run without the mask.
     */
    public boolean needsRequest = true;
    public int lastClickType = -1;
    /**
     * Logical tab whose data is shown; collectQuoteUpdates, handleUI and updateNameText all filter
     * by it.
     */
    public int currentTab = 0;
    /**
     * Fields subscribed for tab 0's two codes in requestQuotes.
     */
    private String[] hkFields = new String[]{
            String.valueOf(priceFieldId),
            "411",
            "412",
            "227",
            "78",
            "419"
    };
    /**
     * Fields subscribed for the realtime index code of tab 1 or tab 2; both tabs use this same
     * array.
     */
    private String[] szFields = new String[]{
            String.valueOf(priceFieldId),
            "413",
            "414"
    };
    /**
     * Becomes subscribedFields in setupPager, so the top-mover codes are subscribed for the change
     * field only.
     */
    private String[] sortOnlyFields = new String[]{
            "153"
    };
    /**
     * URL polled by requestQuotes for a non-realtime tab; switchTab sets it to null for tab 0,
     * which never polls.
     */
    private String requestUrl;
    /**
     * Last polled result from _refreshUI; cleared on each page change.
     */
    private String[] lastResult;
    /**
     * Ids returned by fetchIntResult for the two sort subscriptions, or -1 when none is active;
     * handleSortStruct matches incoming results against them.
     */
    private int upRequestId = -1;
    private int downRequestId = -1;
    /**
     * Number of pages built, from 1 to 3 depending on which of SH and SZ are disabled.
     */
    private int tabCount;
    /**
     * Pending field values per tab, filled by collectQuoteUpdates and drained and cleared by
     * handleUI; a "0", "1" or "2" key in updateMap signals that the matching map has data.
     */
    Map hkUpdates;
    Map shUpdates;
    Map szUpdates;
    /**
     * Current sort results. upCodes comes from the "D"-sorted request and downCodes from the
     * "A"-sorted one, and the first entry of each is the code whose change is displayed.
     */
    public List upCodes = new ArrayList();
    public List downCodes = new ArrayList();
    /**
     * Snapshots of the previous results, taken in handleSortStruct before replacement so
     * subscribeNewCodes can tell whether the set changed.
     */
    public List upPrevCodes = new ArrayList();
    public List downPrevCodes = new ArrayList();
    /**
     * Index codes subscribed for the current tab by requestQuotes and released in removeRequest.
     */
    public List pendingCodes = new ArrayList();
    // Track which fields are currently subscribed to match unsubscribe call parameters
    List subscribedFields = new ArrayList();

    // Constructor: set the default tab count and create the per-tab update maps
    public MarketTabFragment() {
        tabCount = 3;
        hkUpdates = new HashMap();
        shUpdates = new HashMap();
        szUpdates = new HashMap();
    }

    /**
     * Copies the breadth object and fields 413 and 414 from a tab 1 or tab 2 store into that tab's
     * pending map. The breadth entry is copied only when it is present, non-null and not an empty
     * string. A null 413 or 414 is stored as "", so updateTabData clears the text instead of
     * skipping it. Keys missing from the store leave older pending values in place.
     */
    private void copyTabFields(NamedStore store, Map map) {
        Map attrs = store.getAttributes();

        if (attrs.containsKey(String.valueOf(priceFieldId)) && attrs.get(String.valueOf(priceFieldId)) != null) {
            if (!"".equals(attrs.get(String.valueOf(priceFieldId)))) {
                MarketBreadth breadth = (MarketBreadth) attrs.get(String.valueOf(priceFieldId));
                if (breadth != null) {
                    map.put(String.valueOf(priceFieldId), breadth);
                }
            }
        }

        if (attrs.containsKey("413")) {
            String value = attrs.get("413") == null ? "" : (String) attrs.get("413");
            map.put("413", value);
        }
        if (attrs.containsKey("414")) {
            String value = attrs.get("414") == null ? "" : (String) attrs.get("414");
            map.put("414", value);
        }
    }

    /**
     * Turns a possibly partial MarketBreadth into bars for one tab. Each missing count becomes -1.
     * If the object is null, or every count is zero or missing, all four bars are hidden.
     * Otherwise the bars are shown and sized, so a snapshot with up 0 and down 5 still draws them,
     * with the up bar at the 1-pixel minimum.
     */
    private void applyRangeBars(MarketBreadth breadth, int tabIndex) {
        if (breadth != null) {
            long up = breadth.getUp() == null ? -1L : breadth.getUp();
            long noChange = breadth.getNoChange() == null ? -1L : breadth.getNoChange();
            long down = breadth.getDown() == null ? -1L : breadth.getDown();
            long noTrade = breadth.getNoTrade() == null ? -1L : breadth.getNoTrade();
            if (down <= 0 && up <= 0 && noChange <= 0 && noTrade <= 0) {
                hideBars(tabIndex);
            } else {
                tabViews[tabIndex].bar3.setVisibility(View.VISIBLE);
                tabViews[tabIndex].bar1.setVisibility(View.VISIBLE);
                tabViews[tabIndex].bar2.setVisibility(View.VISIBLE);
                tabViews[tabIndex].bar4.setVisibility(View.VISIBLE);
                layoutBars(tabIndex, up, noChange, down, noTrade);
            }
        } else {
            hideBars(tabIndex);
        }
    }

    /**
     * Looks up the views of each tab page, sizes and colours them, and wires the click listeners.
     * Only the first tabCount entries of tabViews are filled, plus the SZ slot when SH is disabled,
     * which shares the second page. tabViews always has three slots, so code that indexes by tab
     * must stay within the filled slots.
     */
    private void initViews() {
        tabStrip = (TabPagerStrip) rootView.findViewById(R.id.page_indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.pager_container);
        bottomContainer = (LinearLayout) rootView.findViewById(R.id.pager_container2);
        statusText = (TransTextView) rootView.findViewById(R.id.status_txt);
        tabStrip.setmHeight(tabStripHeight);
        AppSession.setViewSize(viewPager, -1, 160);
        AppSession.setViewSize(bottomContainer, -1, 20);
        pageViews = new ArrayList();
        // Recomputed from the account flags each time the view is created; each disabled market
        // removes one page, and with a single page the tab row is hidden.
        tabCount = 3;
        if (AccountState.isShDisabled()) {
            tabCount--;
        }
        if (AccountState.isSzDisabled()) {
            tabCount--;
        }
        if (tabCount == 1) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < tabCount; i++) {
            // Inflated without a parent and wrapped in a FrameLayout so the loading mask can be
            // stacked on top of the page.
            View pageView = inflater.inflate(R.layout.talrotia_home_market_list, null);
            tabViews[i] = new TabViews();
            ViewGroup container = new FrameLayout(AppSession.hostActivity);
            container.addView(pageView);
            tabViews[i].overlayView = (RelativeLayout) LayoutInflater.from(AppSession.hostActivity).inflate(R.layout.talrotia_loading_mask, null);
            // Consuming every touch stops the page underneath from reacting while the mask is
            // visible; setLoadingVisible shows and hides it.
            tabViews[i].overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            tabViews[i].overlayView.setVisibility(View.GONE);
            container.addView(tabViews[i].overlayView);
            tabViews[i].priceRangeView = pageView.findViewById(R.id.home_home2_mk_pricerange_view);
            tabViews[i].labelOne = (TextView) pageView.findViewById(R.id.textView1);
            tabViews[i].bar1 = pageView.findViewById(R.id.bar1);
            tabViews[i].valueOne = (TextView) pageView.findViewById(R.id.bar_content1);
            tabViews[i].labelTwo = (TextView) pageView.findViewById(R.id.textView2);
            tabViews[i].bar2 = pageView.findViewById(R.id.bar2);
            tabViews[i].valueTwo = (TextView) pageView.findViewById(R.id.bar_content2);
            tabViews[i].labelThree = (TextView) pageView.findViewById(R.id.textView3);
            tabViews[i].bar3 = pageView.findViewById(R.id.bar3);
            tabViews[i].valueThree = (TextView) pageView.findViewById(R.id.bar_content3);
            tabViews[i].labelFour = (TextView) pageView.findViewById(R.id.textView4);
            tabViews[i].bar4 = pageView.findViewById(R.id.bar4);
            tabViews[i].valueFour = (TextView) pageView.findViewById(R.id.bar_content4);
            AppSession.setTextSizeScaled(tabViews[i].labelOne, 14.0f);
            AppSession.setTextSizeScaled(tabViews[i].labelTwo, 14.0f);
            AppSession.setTextSizeScaled(tabViews[i].labelThree, 14.0f);
            AppSession.setTextSizeScaled(tabViews[i].labelFour, 14.0f);
            AppSession.setTextSizeScaled(tabViews[i].valueOne, 14.0f);
            AppSession.setTextSizeScaled(tabViews[i].valueTwo, 14.0f);
            AppSession.setTextSizeScaled(tabViews[i].valueThree, 14.0f);
            AppSession.setTextSizeScaled(tabViews[i].valueFour, 14.0f);
            // Bars start at zero width; layoutBars sets the real widths once counts arrive.
            AppSession.setViewSize(tabViews[i].bar1, 0, 15);
            AppSession.setViewSize(tabViews[i].bar2, 0, 15);
            AppSession.setViewSize(tabViews[i].bar3, 0, 15);
            AppSession.setViewSize(tabViews[i].bar4, 0, 15);
            tabViews[i].stateLayout = (LinearLayout) pageView.findViewById(R.id.home_home2_mk_us_top_stat);
            tabViews[i].priceUpText = (TransTextView) pageView.findViewById(R.id.home_home2_mk_hk_up_txt);
            tabViews[i].priceLabel = (TransTextView) pageView.findViewById(R.id.home_home2_mk_hk_textview);
            tabViews[i].priceDownText = (TransTextView) pageView.findViewById(R.id.home_home2_mk_hk_down_txt);
            tabViews[i].dateText = (TransTextView) pageView.findViewById(R.id.home_home2_mk_hk_time_txt);
            tabViews[i].nameText = (TransTextView) pageView.findViewById(R.id.home_home2_mk_hk_name);
            tabViews[i].changePctText = (TransTextView) pageView.findViewById(R.id.home_home2_mk_hk_change_percent);
            tabViews[i].listLayout = (LinearLayout) pageView.findViewById(R.id.hkIndex_listView);
            tabViews[i].upValueText = (TransTextView) pageView.findViewById(R.id.upNoChange);
            tabViews[i].downValueText = (TransTextView) pageView.findViewById(R.id.downNoChange);
            tabViews[i].upArrow = (TextView) pageView.findViewById(R.id.up_imageview);
            tabViews[i].upLabel = (TransTextView) pageView.findViewById(R.id.up_value);
            tabViews[i].upPctText = (TransTextView) pageView.findViewById(R.id.up_percent);
            tabViews[i].upEmptyText = (TransTextView) pageView.findViewById(R.id.up_no_txt);
            tabViews[i].downArrow = (TextView) pageView.findViewById(R.id.down_imageview);
            tabViews[i].downLabel = (TransTextView) pageView.findViewById(R.id.down_value);
            tabViews[i].downPctText = (TransTextView) pageView.findViewById(R.id.down_percent);
            tabViews[i].downEmptyText = (TransTextView) pageView.findViewById(R.id.down_no_txt);
            tabViews[i].downContainer = pageView.findViewById(R.id.down_container);
            tabViews[i].upContainer = pageView.findViewById(R.id.up_container);
            AppSession.setTextSizeScaled(tabViews[i].upArrow, 13.0f);
            AppSession.setTextSizeScaled(tabViews[i].downArrow, 13.0f);

            // The order of pageViews is the page order the adapter shows in setupPager.
            pageViews.add(container);

            // When SH is disabled, page 1 shows SZ, so its listeners report szTabIndex and
            // TabClickListener opens the SZ destination. The up arrow and up label share one
            // listener, and so do the down pair.
            TabClickListener upClickListener = new TabClickListener(i == 1 && AccountState.isShDisabled() ? szTabIndex : i, ascendingSort);
            TabClickListener downClickListener = new TabClickListener(i == 1 && AccountState.isShDisabled() ? szTabIndex : i, descendingSort);
            tabViews[i].upArrow.setOnClickListener(upClickListener);
            tabViews[i].upLabel.setOnClickListener(upClickListener);
            tabViews[i].downArrow.setOnClickListener(downClickListener);
            tabViews[i].downLabel.setOnClickListener(downClickListener);

            // The four theme colours are read at indices 0 to 3 in this order: instrumentColor2,
            // instrumentColor3, upColor, downColor.
            TypedArray typedArray = AppSession.hostActivity.obtainStyledAttributes(new int[]{
                    R.attr.instrumentColor2,
                    R.attr.instrumentColor3,
                    R.attr.upColor,
                    R.attr.downColor
            });

            int upColor = -1;
            int instrumentColor2 = -1;
            int instrumentColor3 = -1;
            int downColor = -1;

            // With upDownColor 0 the locals take their like-named attributes, except that
            // instrumentColor2 and instrumentColor3 are crossed. Any other setting puts the
            // upColor attribute into instrumentColor3 and the instrumentColor2 attribute into
            // upColor.
            if (SettingHelper.upDownColor == 0) {
                instrumentColor3 = typedArray.getColor(0, -1);
                instrumentColor2 = typedArray.getColor(1, -1);
                upColor = typedArray.getColor(2, -1);
                downColor = typedArray.getColor(3, -1);
                // Both branches recycle the TypedArray right after the four reads.
                typedArray.recycle();
            } else {
                upColor = typedArray.getColor(0, -1);
                instrumentColor2 = typedArray.getColor(1, -1);
                instrumentColor3 = typedArray.getColor(2, -1);
                downColor = typedArray.getColor(3, -1);
                typedArray.recycle();
            }

            // Arguments are positional, so applyColors receives the local instrumentColor3 as
            // downColor, instrumentColor2 as instrumentColor2 and downColor as instrumentColor3.
            // Traced through, upDownColor 0 gives bar1 the upColor attribute, bar2
            // instrumentColor3, bar3 instrumentColor2 and bar4 downColor; any other setting swaps
            // the colours of bars 1 and 3.
            applyColors(upColor, instrumentColor3, instrumentColor2, downColor, i);
        }
        if (AccountState.isShDisabled() && tabCount == 2) {
            // switchTab(2) and updateTabData(2) index slot 2, so this alias makes their writes
            // land on page 1's views.
            tabViews[szTabIndex] = tabViews[1];
        }

        // setupPager needs pageViews and tabViews filled, so it runs last.
        setupPager();
    }

    /**
     * Gives each of the four rows one colour for its label, bar and count. The up texts of both
     * stat rows reuse the first colour and the down texts reuse the third.
     */
    private void applyColors(int upColor, int downColor, int instrumentColor2, int instrumentColor3, int tab) {
        tabViews[tab].labelOne.setTextColor(upColor);
        tabViews[tab].bar1.setBackgroundColor(upColor);
        tabViews[tab].valueOne.setTextColor(upColor);
        tabViews[tab].labelTwo.setTextColor(instrumentColor2);
        tabViews[tab].bar2.setBackgroundColor(instrumentColor2);
        tabViews[tab].valueTwo.setTextColor(instrumentColor2);
        tabViews[tab].labelThree.setTextColor(downColor);
        tabViews[tab].bar3.setBackgroundColor(downColor);
        tabViews[tab].valueThree.setTextColor(downColor);
        tabViews[tab].labelFour.setTextColor(instrumentColor3);
        tabViews[tab].bar4.setBackgroundColor(instrumentColor3);
        tabViews[tab].valueFour.setTextColor(instrumentColor3);
        tabViews[tab].upValueText.setTextColor(upColor);
        tabViews[tab].downValueText.setTextColor(downColor);
        tabViews[tab].priceUpText.setTextColor(upColor);
        tabViews[tab].priceDownText.setTextColor(downColor);
    }

    // Starts waiting for the code data once, when a name lookup found nothing
    private void requestWaitStart() {
        // The codes array is also stored in the inherited code108 before startWait. Clearing
        // firstLoad afterwards means later failed lookups in updateNameText do not start another
        // wait.
        if (firstLoad) {
            String[] codes = code108 = new String[]{"77", "78", "79"};
            isStruct108 = false;
            hasWait = false;
            startWait(codes);
            firstLoad = false;
        }
    }

    /**
     * Moves the top-mover subscription to a new result list. Nothing happens when every new code
     * is already in the previous list, which includes an empty new list, so unchanged results are
     * not subscribed again. Otherwise the previous codes go through the synchronous
     * updateCodeLists call that removeRequest also uses, and the new ones are added asynchronously
     * with subscribedFields. The parameter serves both sides; sortType picks which previous list
     * is compared.
     */
    private void subscribeNewCodes(List newUpCodes, int sortType) {
        if (sortType == 1 && !upPrevCodes.containsAll(newUpCodes)) {
            if (upPrevCodes.size() > 0) {
                RequestCommand.updateCodeLists(upPrevCodes, subscribedFields);
            }
            RequestCommand.updateCodeListsAsync(newUpCodes, subscribedFields, commandType);
        }
        if (sortType == 2 && !downPrevCodes.containsAll(newUpCodes)) {
            if (downPrevCodes.size() > 0) {
                RequestCommand.updateCodeLists(downPrevCodes, subscribedFields);
            }
            RequestCommand.updateCodeListsAsync(newUpCodes, subscribedFields, commandType);
        }
    }

    /**
     * Starts the one-item sort lookup for one side of one tab. Tab 0, and tabs 1 and 2 when
     * AccountState reports them realtime, subscribe through fetchIntResult, and the returned id
     * replaces the stored one; other tabs release the current top codes for that side and poll
     * once through requestSortPage. The "A" branch keeps its id in upRequestId and the "D" branch
     * in downRequestId, and handleSortStruct routes downRequestId results to upCodes and
     * upRequestId results to downCodes.
     */
    private void sendSortRequest(String sortField, int tab, int sortType) {
        if (sortField.equals(ascendingKey)) {
            filterExpr = "153>0";
            if (tab == hkTabIndex) {
                int reqId = 6;
                upRequestId = RequestCommand.fetchIntResult(String.valueOf(reqId),
                        upRequestId, commandType, category, sortFieldId, sortField, 0, 1, "", "", "");
            } else if (tab == shTabIndex) {
                if (AccountState.isShRealtime()) {
                    int reqId = 6;
                    upRequestId = RequestCommand.fetchIntResult(String.valueOf(reqId),
                            upRequestId, commandType, category, sortFieldId, sortField, 0, 1, "", "", "");
                } else {
                    // Emptying the list before polling means handleUI no longer applies pushed
                    // updates for the old top code on this tab.
                    if (upCodes.size() > 0) {
                        RequestCommand.updateCodeLists(upCodes, subscribedFields);
                        upCodes.clear();
                    }
                    requestSortPage(sortType, tab, sortField);
                }
            } else {
                if (AccountState.isSzRealtime()) {
                    int reqId = 6;
                    upRequestId = RequestCommand.fetchIntResult(String.valueOf(reqId),
                            upRequestId, commandType, category, "153", sortField, 0, 1, "", "", "");
                } else {
                    if (upCodes.size() > 0) {
                        RequestCommand.updateCodeLists(upCodes, subscribedFields);
                        upCodes.clear();
                    }
                    requestSortPage(sortType, tab, sortField);
                }
            }
        }

        if (sortField == descendingKey) {
            filterExpr = "153<0";
            if (tab == hkTabIndex) {
                int reqId = 6;
                downRequestId = RequestCommand.fetchIntResult(String.valueOf(reqId),
                        downRequestId, commandType, category, "153", sortField, 0, 1, "", "", "");
            } else if (tab == shTabIndex) {
                if (AccountState.isShRealtime()) {
                    int reqId = 6;
                    downRequestId = RequestCommand.fetchIntResult(String.valueOf(reqId),
                            downRequestId, commandType, category, "153", sortField, 0, 1, "", "", "");
                } else {
                    if (downCodes.size() > 0) {
                        RequestCommand.updateCodeLists(downCodes, subscribedFields);
                        downCodes.clear();
                    }
                    requestSortPage(sortType, tab, sortField);
                }
            } else {
                if (AccountState.isSzRealtime()) {
                    int reqId = 6;
                    downRequestId = RequestCommand.fetchIntResult(String.valueOf(reqId),
                            downRequestId, commandType, category, "153", sortField, 0, 1, "", "", "");
                } else {
                    if (downCodes.size() > 0) {
                        RequestCommand.updateCodeLists(downCodes, subscribedFields);
                        downCodes.clear();
                    }
                    requestSortPage(sortType, tab, sortField);
                }
            }
        }
    }

    /**
     * Polls the top mover for tab 1 or tab 2 over HTTP; any tab other than shTabIndex uses the SZ
     * server. With sortType ascendingSort, category "10" and sort "D", the query reads
     * reqID=6&category=10&sortFieldID=153&sort=D&from=0&size=1&customFields=153&filters=153>0, so
     * only the single first row is asked for. The local requestUrl shadows the field, so the URL
     * that switchTab set for requestQuotes stays unchanged.
     */
    private void requestSortPage(int sortType, int tab, String sortField) {
        String filterParam = "";
        if (sortType == ascendingSort) {
            filterParam = "&filters=153>0";
        } else {
            filterParam = "&filters=153<0";
        }
        int requestType = 6;
        String requestUrl;
        if (tab == shTabIndex) {
            requestUrl = AppSession.getString(R.string.mq_index_address1, RequestCommand.shServer) +
                    "?reqID=" + requestType +
                    "&category=" + category +
                    "&sortFieldID=153&sort=" + sortField +
                    "&from=0&size=1&customFields=153" + filterParam;
        } else {
            requestUrl = AppSession.getString(R.string.mq_index_address1, RequestCommand.szServer) +
                    "?reqID=" + requestType +
                    "&category=" + category +
                    "&sortFieldID=153&sort=" + sortField +
                    "&from=0&size=1&customFields=153" + filterParam;
        }
        RequestCommand.requestWithData(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((List) response);
            }

            // Expects at least four entries, with the fourth holding "code,percent". Exactly two
            // comma parts are required, and any other count leaves the views as they were. A
            // non-empty code is stored and its name looked up before updateChangeView fills in the
            // percentage. A null list or one with fewer than four entries shows that side's empty
            // state.
            public void handleResponse(List responseList) {
                if (responseList != null && responseList.size() >= 4) {
                    String dataValue = (String) responseList.get(3);
                    String[] parts = dataValue.split(",");
                    if (parts.length == 2) {
                        if (parts[0] != null && !TextUtils.isEmpty(parts[0])) {
                            if (sortType == ascendingSort) {
                                upCode = parts[0];
                                updateNameText(true);
                            }
                            if (sortType == descendingSort) {
                                downCode = parts[0];
                                updateNameText(false);
                            }
                        }
                        if (sortType == ascendingSort) {
                            updateChangeView(parts, tabViews[tab].upLabel, tabViews[tab].upPctText, sortType, tab);
                        } else if (sortType == descendingSort) {
                            updateChangeView(parts, tabViews[tab].downLabel, tabViews[tab].downPctText, sortType, tab);
                        }
                    }
                } else {
                    if (sortType == ascendingSort) {
                        tabViews[tab].upContainer.setVisibility(View.GONE);
                        tabViews[tab].upEmptyText.setVisibility(View.VISIBLE);
                        tabViews[tab].upArrow.setVisibility(View.GONE);
                    } else if (sortType == descendingSort) {
                        tabViews[tab].downContainer.setVisibility(View.GONE);
                        tabViews[tab].downEmptyText.setVisibility(View.VISIBLE);
                        tabViews[tab].downArrow.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the side keeps whatever it showed before the request.
            @Override
            public void onErrorResponse(ResponseError error) {
            }
        }, requestUrl, "");
    }

    /**
     * Shows or hides one side from a polled "code,percent" pair. An empty percentage becomes NaN
     * and shows the empty state. Otherwise the value is formatted to two decimals and parsed
     * again. The rising side is shown only for values of zero or more and the falling side only
     * for values below zero, so a zero change appears with a leading "+" on the rising side and
     * leaves the falling side empty. colorInfo[0] supplies the text colour.
     */
    private void updateChangeView(final String[] response, final TransTextView tv, final TransTextView tvDetail, final int sortType, final int tab) {
        float pctValue1 = response[1].isEmpty() ? Float.NaN : StringUtil.parseFloat(response[1]);
        if (Float.isNaN(pctValue1)) {
            if (sortType == ascendingSort) {
                tabViews[tab].upContainer.setVisibility(View.GONE);
                tabViews[tab].upEmptyText.setVisibility(View.VISIBLE);
                tabViews[tab].upArrow.setVisibility(View.GONE);
            } else if (sortType == descendingSort) {
                tabViews[tab].downContainer.setVisibility(View.GONE);
                tabViews[tab].downEmptyText.setVisibility(View.VISIBLE);
                tabViews[tab].downArrow.setVisibility(View.GONE);
            }
        } else {
            String pctStr = StringUtil.formatFloat(pctValue1, 2);
            // Cleared before the sign checks, so the detail stays blank when a side falls back to
            // its empty state.
            tvDetail.setText("");
            float pctValue2 = StringUtil.parseFloat(pctStr);
            Object[] colorInfo = AppSession.buildChangeColors(AppSession.appContext, "" + pctStr);
            if (sortType == ascendingSort) {
                if (pctValue2 >= 0) {
                    tv.setText(AppSession.getString(R.string.up_label));
                    String displayText = "+" + pctStr + "%";
                    tvDetail.setTextColor((Integer) colorInfo[0]);
                    tvDetail.setText(displayText);
                    tabViews[tab].upContainer.setVisibility(View.VISIBLE);
                    tabViews[tab].upEmptyText.setVisibility(View.GONE);
                    tabViews[tab].upArrow.setVisibility(View.VISIBLE);
                } else {
                    tabViews[tab].upContainer.setVisibility(View.GONE);
                    tabViews[tab].upEmptyText.setVisibility(View.VISIBLE);
                    tabViews[tab].upArrow.setVisibility(View.GONE);
                }
            } else if (sortType == descendingSort) {
                if (pctValue2 < 0) {
                    tv.setText(AppSession.getString(R.string.down_label));
                    String displayText = pctStr + "%";
                    tvDetail.setTextColor((Integer) colorInfo[0]);
                    tvDetail.setText(displayText);
                    tabViews[tab].downContainer.setVisibility(View.VISIBLE);
                    tabViews[tab].downEmptyText.setVisibility(View.GONE);
                    tabViews[tab].downArrow.setVisibility(View.VISIBLE);
                } else {
                    tabViews[tab].downContainer.setVisibility(View.GONE);
                    tabViews[tab].downEmptyText.setVisibility(View.VISIBLE);
                    tabViews[tab].downArrow.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The bar must sit in a LinearLayout, since its params are cast to LinearLayout.LayoutParams.
     * Any product below 1, including a zero count or the -1 used for a missing count, becomes a
     * width of 1, so every shown bar stays visible. Larger products are truncated, for example 10
     * × 1.72 = 17.2 gives 17.
     */
    private void setBarWidth(final View bar, long value, Double multiplier) {
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
        Double calculated = value * multiplier;
        if (calculated < 1) {
            linearParams.width = 1;
        } else {
            linearParams.width = (int) (value * multiplier);
        }
        bar.setLayoutParams(linearParams);
    }

    private void hideBars(int tab) {
        tabViews[tab].bar3.setVisibility(View.GONE);
        tabViews[tab].bar1.setVisibility(View.GONE);
        tabViews[tab].bar2.setVisibility(View.GONE);
        tabViews[tab].bar4.setVisibility(View.GONE);
    }

    /**
     * Writes one tab's drained values into its views; a null or empty map changes nothing. Tabs 1
     * and 2 use only fields 413 and 414, while tab 0 uses 411, 412 and 227. The breadth entry is
     * applied on any tab.
     */
    private void updateTabData(int tab, Map data) {
        if (data == null || data.size() <= 0) {
        } else {
            if (tab != 0) {
                if (data.containsKey("413")) {
                    tabViews[tab].upValueText.setText((String) data.get("413"));
                }
                if (data.containsKey("414")) {
                    tabViews[tab].downValueText.setText((String) data.get("414"));
                }
            } else {
                String upVal = null;
                String downVal = null;
                if (data.containsKey("411")) {
                    upVal = (String) data.get("411");
                    tabViews[0].priceUpText.setText(upVal);
                }
                if (data.containsKey("412")) {
                    downVal = (String) data.get("412");
                    tabViews[0].priceDownText.setText(downVal);
                }
                // The stat row is hidden only when both values arrive as "0" in the same batch. If
                // either key is missing from this batch, its variable stays null and the row is
                // shown. collectQuoteUpdates turns a null 411 or 412 into "0".
                if ("0".equals(upVal) && "0".equals(downVal)) {
                    tabViews[0].priceLabel.setVisibility(View.GONE);
                    tabViews[0].priceUpText.setVisibility(View.GONE);
                    tabViews[0].priceDownText.setVisibility(View.GONE);
                } else {
                    tabViews[0].priceLabel.setVisibility(View.VISIBLE);
                    tabViews[0].priceUpText.setVisibility(View.VISIBLE);
                    tabViews[0].priceDownText.setVisibility(View.VISIBLE);
                }
                if (data.containsKey("227")) {
                    // Only the month, day and hour are used. A day or month below 10 gets a
                    // leading zero (day 7 becomes "07"), and the text shows day, then month,
                    // followed by the string resource when the hour is below 13. A parse failure
                    // is logged and leaves the previous text in place.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    try {
                        Date parsedDate = dateFormat.parse((String) data.get("227"));
                        int hour = parsedDate.getHours();
                        int month = parsedDate.getMonth() + 1;
                        int day = parsedDate.getDate();
                        String monthStr = "";
                        if (month < 10) {
                            monthStr = "0" + month;
                        } else {
                            monthStr = String.valueOf(month);
                        }
                        String dayStr = "";
                        if (day < 10) {
                            dayStr = "0" + day;
                        } else {
                            dayStr = String.valueOf(day);
                        }
                        if (hour < 13) {
                            tabViews[0].dateText.setText(" (" + dayStr + "/" + monthStr + " " + AppSession.getString(R.string.mq_header_address24) + ")");
                        } else {
                            tabViews[0].dateText.setText(" (" + dayStr + "/" + monthStr + ")");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (data.containsKey(String.valueOf(priceFieldId))) {
                MarketBreadth breadth = (MarketBreadth) data.get(String.valueOf(priceFieldId));
                applyRangeBars(breadth, tab);
            }
        }
    }

    /**
     * Puts the display name of the current tab's top code on the up or down arrow text. Tab 0
     * reads upSortCode or downSortCode, and other tabs read upCode or downCode. An empty code does
     * nothing. When the name lookup comes back empty, requestWaitStart is called, which acts only
     * the first time. A resolved name is also kept in upValue or downValue.
     */
    private void updateNameText(boolean isUp) {
        String marketCode = null;
        TextView targetTextView = null;
        if (isUp) {
            marketCode = currentTab == 0 ? upSortCode : upCode;
            targetTextView = tabViews[currentTab].upArrow;
        } else {
            marketCode = currentTab == 0 ? downSortCode : downCode;
            targetTextView = tabViews[currentTab].downArrow;
        }
        if (!TextUtils.isEmpty(marketCode)) {
            String nameLabel = DataLoadScreen.getCodeInfoValue(currentTab, marketCode, SettingHelper.globalLan);
            if (!TextUtils.isEmpty(nameLabel)) {
                if (isUp) {
                    upValue = nameLabel;
                } else {
                    downValue = nameLabel;
                }
                targetTextView.setText(nameLabel);
            } else {
                requestWaitStart();
            }
        }
    }

    /**
     * Sorts one pushed store into pending state for the current tab only. On tab 0 the stores
     * HSIS.AOI and MAIN feed hkUpdates; tab 1 takes CSI.000001 and tab 2 takes SZSE.395099 through
     * copyTabFields, and anything else is dropped. Whenever the tab's map is non-empty, its tab
     * key goes into updateMap with a null value and isNeedRefresh is set. Separately, a store
     * whose name is in either top-mover list puts its field 153 text into updateMap under its own
     * name.
     */
    private void collectQuoteUpdates(NamedStore store, HashMap updateMap) {
        String fieldId = store.getName();
        Map attrs = store.getAttributes();
        if (currentTab == 0) {
            if (fieldId.equals("HSIS.AOI")) {
                if (attrs.containsKey(String.valueOf(priceFieldId)) && attrs.get(String.valueOf(priceFieldId)) != null) {
                    if (!"".equals(attrs.get(String.valueOf(priceFieldId)))) {
                        MarketBreadth breadth = (MarketBreadth) attrs.get(String.valueOf(priceFieldId));
                        if (breadth != null) {
                            this.hkUpdates.put(String.valueOf(priceFieldId), breadth);
                        }
                    }
                }
                if (attrs.containsKey("411")) {
                    // A null 411 or 412 is stored as "0", which lets updateTabData hide the stat
                    // row.
                    String val = attrs.get("411") == null ? "0" : (String) attrs.get("411");
                    this.hkUpdates.put("411", val);
                }
                if (attrs.containsKey("412")) {
                    String val = attrs.get("412") == null ? "0" : (String) attrs.get("412");
                    this.hkUpdates.put("412", val);
                }
                if (attrs.containsKey("227")) {
                    String val = attrs.get("227") == null ? "" : attrs.get("227").toString();
                    this.hkUpdates.put("227", val);
                }
                if (this.hkUpdates != null && this.hkUpdates.size() > 0) {
                    isNeedRefresh = true;
                    updateMap.put("0", null);
                }
            } else if (fieldId.equals("MAIN")) {
                if (attrs.containsKey("78")) {
                    String val = "";
                    // Language 2 selects the English amount formatter. Both formatters use two
                    // decimals, and a null value becomes "".
                    if (SettingHelper.globalLan == 2) {
                        val = attrs.get("78") != null ? StringUtil.formatAmountEn(StringUtil.parseDouble(attrs.get("78").toString()), 2) : "";
                    } else {
                        val = attrs.get("78") != null ? StringUtil.formatAmount(StringUtil.parseDouble(attrs.get("78").toString()), 2) : "";
                    }
                    this.hkUpdates.put("78", val);
                }
                if (attrs.containsKey("419")) {
                    // A null 419 becomes ""; otherwise the value is formatted to two decimals and
                    // given a "%" suffix.
                    String val = attrs.get("419") == null ? "" : StringUtil.formatDecimal(attrs.get("419").toString(), 2) + "%";
                    this.hkUpdates.put("419", val);
                }
                if (this.hkUpdates != null && this.hkUpdates.size() > 0) {
                    isNeedRefresh = true;
                    updateMap.put("0", null);
                }
            }
        } else if (fieldId.equals("CSI.000001") && currentTab == 1) {
            copyTabFields(store, this.shUpdates);
            if (this.shUpdates != null && this.shUpdates.size() > 0) {
                isNeedRefresh = true;
                updateMap.put("1", null);
            }
        } else if (fieldId.equals("SZSE.395099") && currentTab == 2) {
            copyTabFields(store, this.szUpdates);
            if (this.szUpdates != null && this.szUpdates.size() > 0) {
                isNeedRefresh = true;
                updateMap.put("2", null);
            }
        }
        // Checked on every tab; handleUI uses only the values keyed by each list's first code.
        if (upCodes.contains(fieldId) || downCodes.contains(fieldId)) {
            if (attrs.containsKey("153")) {
                String val = attrs.get("153") != null ? attrs.get("153").toString() : "";
                updateMap.put(fieldId, val);
                isNeedRefresh = true;
            }
        }
    }

    /**
     * Puts tab 0's fields 78 and 419, already formatted by collectQuoteUpdates, into the header
     * name and change-percent texts; null or empty input changes nothing.
     */
    private void updateHkHeader(Map hkData) {
        if (hkData == null || hkData.size() <= 0) {
        } else {
            if (hkData.containsKey("78")) {
                String title = (String) hkData.get("78");
                tabViews[0].nameText.setText(title);
            }
            if (hkData.containsKey("419")) {
                String pct = (String) hkData.get("419");
                tabViews[0].changePctText.setText(pct);
            }
        }
    }

    /**
     * Shows a pushed change value for the current tab's top riser or faller. The rising side
     * treats an empty value, or one starting with "-", as nothing to show. The falling side does
     * the same for an empty value or any value that parses to zero or more, so zero counts as a
     * rise and not a fall. A shown value is formatted to two decimals with a "%" suffix, and the
     * name lookup runs only when a value is shown.
     */
    private void updatePercentText(String pctString, int sortType) {
        if (sortType == ascendingSort) {
            if (TextUtils.isEmpty(pctString) || pctString.startsWith("-")) {
                tabViews[currentTab].upContainer.setVisibility(View.GONE);
                tabViews[currentTab].upEmptyText.setVisibility(View.VISIBLE);
                tabViews[currentTab].upArrow.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(pctString)) {
                    Object[] colorInfo = AppSession.buildChangeColors(AppSession.appContext, pctString);
                    tabViews[currentTab].upLabel.setText(AppSession.getString(R.string.up_label));
                    tabViews[currentTab].upPctText.setTextColor((Integer) colorInfo[0]);
                    tabViews[currentTab].upPctText.setText(StringUtil.formatNumber(pctString, 2, true) + "%");
                    tabViews[currentTab].upContainer.setVisibility(View.VISIBLE);
                    tabViews[currentTab].upEmptyText.setVisibility(View.GONE);
                    tabViews[currentTab].upArrow.setVisibility(View.VISIBLE);
                }
                updateNameText(true);
            }
        }

        if (sortType == descendingSort) {
            if ("".equals(pctString) || StringUtil.parseDouble(pctString) >= 0) {
                tabViews[currentTab].downContainer.setVisibility(View.GONE);
                tabViews[currentTab].downEmptyText.setVisibility(View.VISIBLE);
                tabViews[currentTab].downArrow.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(pctString)) {
                    Object[] colorInfo = AppSession.buildChangeColors(AppSession.appContext, pctString);
                    tabViews[currentTab].downLabel.setText(AppSession.getString(R.string.down_label));
                    tabViews[currentTab].downPctText.setTextColor((Integer) colorInfo[0]);
                    tabViews[currentTab].downPctText.setText(StringUtil.formatNumber(pctString, 2, true) + "%");
                    tabViews[currentTab].downContainer.setVisibility(View.VISIBLE);
                    tabViews[currentTab].downEmptyText.setVisibility(View.GONE);
                    tabViews[currentTab].downArrow.setVisibility(View.VISIBLE);
                }
                updateNameText(false);
            }
        }
    }

    /**
     * Writes the four counts into the labels and sizes the bars against the label of the largest
     * count. That label is measured, 12 scaled by AppSession's density values is added, and the
     * rest of the range view's width is divided by the largest count. For example, a width of 600,
     * a 60-pixel label plus 24 padding and counts 300, 50, 100 and 10 give 516 / 300 = 1.72 and
     * widths 516, 86, 172 and 17. applyRangeBars calls this only when at least one count is
     * positive.
     */
    private synchronized void layoutBars(int tab, long value1, long value2, long value3, long value4) {
        if (value1 == -1 && value2 == -1 && value3 == -1 && value4 == -1) {
            return;
        }
        tabViews[tab].valueOne.setText("" + value1);
        tabViews[tab].valueTwo.setText("" + value2);
        tabViews[tab].valueThree.setText("" + value3);
        tabViews[tab].valueFour.setText("" + value4);

        double maxValue = Math.max(Math.max(value1, value2), Math.max(value3, value4));
        View largestView = null;
        // On a tie, the first matching count in label order is measured.
        if (maxValue == value1) {
            largestView = tabViews[tab].valueOne;
        } else if (maxValue == value2) {
            largestView = tabViews[tab].valueTwo;
        } else if (maxValue == value3) {
            largestView = tabViews[tab].valueThree;
        } else if (maxValue == value4) {
            largestView = tabViews[tab].valueFour;
        }
        largestView.measure(0, 0);
        int maxLabelWidth = largestView.getMeasuredWidth();
        maxLabelWidth += (int) (AppSession.getDensityScale() * 12.0f * AppSession.densityMultiplier);
        int containerWidth = tabViews[tab].priceRangeView.getWidth();
        // Before the range view is laid out its width is 0, so the scale is negative and every bar
        // falls back to the 1-pixel minimum in setBarWidth.
        Double availableWidth = (containerWidth - maxLabelWidth) / maxValue;

        // Proportionally scale bars based on available width
        setBarWidth(tabViews[tab].bar1, value1, availableWidth);
        setBarWidth(tabViews[tab].bar2, value2, availableWidth);
        setBarWidth(tabViews[tab].bar3, value3, availableWidth);
        setBarWidth(tabViews[tab].bar4, value4, availableWidth);
    }

    /**
     * Builds the page titles from the account flags, attaches the adapter and the page listener,
     * and starts on tab 0. Selecting a page clears lastResult, maps page 1 to szTabIndex when SH
     * is disabled, switches tab and asks for fresh data with the loading mask shown.
     * subscribedFields is set last, after switchTab(0) has already run removeRequest.
     */
    public void setupPager() {
        String[] titles = null;
        if (AccountState.isHkOnly()) {
            titles = new String[]{AppSession.getString(R.string.page_tab_fragment_hk)};
        } else if (AccountState.isShDisabled()) {
            titles = new String[]{AppSession.getString(R.string.page_tab_fragment_hk),
                    AppSession.getString(R.string.page_tab_fragment_sz)};
        } else if (AccountState.isSzDisabled()) {
            titles = new String[]{AppSession.getString(R.string.page_tab_fragment_hk),
                    AppSession.getString(R.string.page_tab_fragment_sh)};
        } else {
            titles = new String[]{AppSession.getString(R.string.page_tab_fragment_hk),
                    AppSession.getString(R.string.page_tab_fragment_sh),
                    AppSession.getString(R.string.page_tab_fragment_sz)};
        }
        viewPager.setAdapter(new ItemPagerAdapter(pageViews));
        pageChangeListener = new PageIndicatorListener(3, new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                lastResult = null;
                // Update strip and switch tab
                tabStrip.setCurrentItem(position);
                switchTab(position == 1 && AccountState.isShDisabled() ? szTabIndex : position);
                needsRequest = true;
                requestQuotes();
            }
        }, tabContainer, TiOptionStore.shared.indicatorStyle);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // One page means no strip; initViews hides the tab container in the same case.
        if (tabCount == 1) {
            tabStrip.setVisibility(View.GONE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
        }
        tabStrip.setTitles(viewPager, titles);
        switchTab(0);
        tabStrip.setCurrentItem(0);
        subscribedFields = MarketDataUtils.arrayToList(sortOnlyFields);
    }

    /**
     * Subscribes to or polls the current tab's index data, then sends both top-mover sort
     * requests. The mask is shown only when needsRequest is true and no pull refresh is running.
     * Tab 0 subscribes HSIS.AOI and MAIN with hkFields. Tabs 1 and 2 subscribe their index code
     * with szFields when realtime; otherwise they poll requestUrl, with replies going to mHandler.
     * pendingCodes and fieldList are rebuilt on each call and are what removeRequest later
     * releases.
     */
    public void requestQuotes() {
        if (!isRefreshing && needsRequest) {
            setLoadingVisible(true);
        }
        pendingCodes.clear();
        fieldList.clear();
        if (currentTab == 0) {
            pendingCodes.add("HSIS.AOI");
            pendingCodes.add("MAIN");
            fieldList = MarketDataUtils.arrayToList(hkFields);
            RequestCommand.updateCodeListsAsync(pendingCodes, fieldList, commandType);
        } else if (currentTab == 1) {
            if (AccountState.isShRealtime()) {
                pendingCodes.add("CSI.000001");
                fieldList = MarketDataUtils.arrayToList(szFields);
                RequestCommand.updateCodeListsAsync(pendingCodes, fieldList, commandType);
            } else {
                RequestCommand.requestRefresh(requestUrl, "CSI.000001", mHandler, "", false);
            }
        } else if (currentTab == 2) {
            if (AccountState.isSzRealtime()) {
                pendingCodes.add("SZSE.395099");
                fieldList = MarketDataUtils.arrayToList(szFields);
                RequestCommand.updateCodeListsAsync(pendingCodes, fieldList, commandType);
            } else {
                RequestCommand.requestRefresh(requestUrl, "SZSE.395099", mHandler, "", false);
            }
        }

        // "D" with ascendingSort fetches the top riser, and "A" with descendingSort fetches the
        // top faller.
        sendSortRequest(descendingKey, currentTab, ascendingSort);
        sendSortRequest(ascendingKey, currentTab, descendingSort);
    }

    /**
     * Shows or hides the current tab's loading mask through mHandler and keeps the active
     * fragment's pull refresh in step: off while masked, back on when hidden. Nothing happens
     * during a pull refresh or when the slot has no overlay. While the fragment is visible, every
     * call also schedules a 20-second timeout that hides the mask, so a reply that never arrives
     * does not leave the page blocked.
     */
    public void setLoadingVisible(boolean visible) {
        if (tabViews == null || tabViews.length < currentTab) {
        } else if (currentTab < 0) {
        } else {
            final RelativeLayout overlay = tabViews[currentTab].overlayView;
            if (overlay != null && !isRefreshing) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            // The visibility checks stop refresh from being toggled again when the
                            // mask is already in the wanted state.
                            if (overlay.getVisibility() != View.VISIBLE) {
                                overlay.setVisibility(View.VISIBLE);
                                AppSession.activeFragment.setRefreshEnabled(false);
                            }
                        } else if (overlay.getVisibility() != View.GONE) {
                            overlay.setVisibility(View.GONE);
                            AppSession.activeFragment.setRefreshEnabled(true);
                        }
                    }
                });
                if (isVisible) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (overlay.getVisibility() != View.GONE) {
                                overlay.setVisibility(View.GONE);
                                AppSession.activeFragment.setRefreshEnabled(true);
                            }
                        }
                    }, 20000);
                }
            }
        }
    }

    /**
     * Releases the previous tab's subscriptions first, while the lists still hold the old codes,
     * then sets the per-tab request state. That state is category 7, 10 or 12 for the sort
     * requests, exchangeCode and marketLabel for the polled status text, and requestUrl for
     * polling. Tab 0 shows its stat layout and hides the list layout; tabs 1 and 2 do the reverse.
     * With SH disabled, tab 2 reaches page 1's views through the aliased slot.
     */
    public void switchTab(int tab) {
        if (currentTab != -1) {
            removeRequest();
        }
        currentTab = tab;
        requestUrl = "";
        if (tab == 0) {
            statusText.setText("");
            tabViews[0].stateLayout.setVisibility(View.VISIBLE);
            tabViews[0].listLayout.setVisibility(View.GONE);
            marketLabel = "";
            exchangeCode = "HK";
            category = "7";
            requestUrl = null;
        } else if (tab == 1) {
            statusText.setText("");
            tabViews[1].stateLayout.setVisibility(View.GONE);
            tabViews[1].listLayout.setVisibility(View.VISIBLE);
            marketLabel = AppSession.getString(R.string.by_date);
            exchangeCode = "SH";
            category = "10";
            requestUrl = AppSession.getString(R.string.mq_index_address3, RequestCommand.shServer);
        } else if (tab == 2) {
            statusText.setText("");
            tabViews[2].stateLayout.setVisibility(View.GONE);
            tabViews[2].listLayout.setVisibility(View.VISIBLE);
            marketLabel = AppSession.getString(R.string.value);
            exchangeCode = "SZ";
            category = "12";
            requestUrl = AppSession.getString(R.string.mq_index_address3, RequestCommand.szServer);
        }
    }

    /**
     * Message 201 repeats requestQuotes without the mask. Message 7859631 carries a polled
     * String[] result: it hides the mask and, only on a tab that is not realtime, shows
     * marketLabel followed by the value MarketDataUtils picks for exchangeCode.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 201) {
            needsRequest = false;
            requestQuotes();
        } else if (msg.what == 7859631) {
            setLoadingVisible(false);
            lastResult = (String[]) msg.obj;
            if (currentTab != 0) {
                if (currentTab == 1 && !AccountState.isShRealtime() ||
                        currentTab == 2 && !AccountState.isSzRealtime()) {
                    statusText.setText(marketLabel + MarketDataUtils.getExchangeValue(lastResult, exchangeCode));
                }
            }
        }
    }

    /**
     * Pushed quote stores only fill pending state here; the views change later in handleUI.
     */
    @Override
    public void handleQuoteStruct(NamedStore dataStruct, HashMap updateMap) {
        collectQuoteUpdates(dataStruct, updateMap);
    }

    /**
     * Routes a pushed sort result by comparing its getCount() value with the stored request ids:
     * the id from the "D" request fills upCodes and the one from "A" fills downCodes. Before a
     * list is replaced, the matching previous list is cleared and refilled with the old codes so
     * subscribeNewCodes can compare them. The first code is kept as upSortCode or downSortCode on
     * tab 0 and as upCode or downCode otherwise. An empty result keeps the old first code.
     */
    @Override
    public void handleSortStruct(ListState sortStruct, HashMap updateMap) {
        super.handleSortStruct(sortStruct, updateMap);
        upPrevCodes.clear();
        downPrevCodes.clear();

        if (downRequestId == sortStruct.getCount()) {
            upPrevCodes.addAll(upCodes);
            upCodes.clear();
            upCodes.addAll(sortStruct.getItems());
            if (upCodes.size() > 0) {
                String codeVal = (String) upCodes.get(0);
                if (currentTab == 0) {
                    upSortCode = codeVal;
                } else {
                    upCode = codeVal;
                }
            }
            subscribeNewCodes(upCodes, ascendingSort);
        }

        if (upRequestId == sortStruct.getCount()) {
            downPrevCodes.addAll(downCodes);
            downCodes.clear();
            downCodes.addAll(sortStruct.getItems());
            if (downCodes.size() > 0) {
                String codeVal = (String) downCodes.get(0);
                if (currentTab == 0) {
                    downSortCode = codeVal;
                } else {
                    downCode = codeVal;
                }
            }
            subscribeNewCodes(downCodes, descendingSort);
        }
    }

    /**
     * Applies what collectQuoteUpdates gathered. Each top list's first code is looked up in
     * updateMap and its value passed to updatePercentText. Any exception there is logged, so the
     * tab data is still applied. The current tab's pending map is copied and cleared before use,
     * so the next batch starts from an empty map. The loading mask is hidden at the end in every
     * case.
     */
    @Override
    public void handleUI(HashMap updateMap) {
        Map dataMap;
        if (this.upCodes != null && this.upCodes.size() > 0) {
            if (updateMap.containsKey(this.upCodes.get(0))) {
                try {
                    updatePercentText((String) updateMap.get(this.upCodes.get(0)), ascendingSort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.downCodes != null && this.downCodes.size() > 0) {
            if (updateMap.containsKey(this.downCodes.get(0))) {
                try {
                    updatePercentText((String) updateMap.get(this.downCodes.get(0)), descendingSort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (currentTab == 0) {
            if (updateMap.containsKey("0")) {
                dataMap = new HashMap();
                dataMap.putAll(this.hkUpdates);
                this.hkUpdates.clear();
                updateTabData(currentTab, dataMap);
                updateHkHeader(dataMap);
            }
        } else if (currentTab == 1) {
            if (updateMap.containsKey("1")) {
                dataMap = new HashMap();
                dataMap.putAll(this.shUpdates);
                this.shUpdates.clear();
                updateTabData(currentTab, dataMap);
            }
        } else if (currentTab == 2) {
            if (updateMap.containsKey("2")) {
                dataMap = new HashMap();
                dataMap.putAll(this.szUpdates);
                this.szUpdates.clear();
                updateTabData(currentTab, dataMap);
            }
        }
        setLoadingVisible(false);
    }

    /**
     * The inflater must be stored before initViews, which inflates each page with it.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        instance = this;
        rootView = layoutInflater.inflate(R.layout.talrotia_home_market, null);
        this.inflater = layoutInflater;
        initViews();
        return rootView;
    }

    /**
     * The pager stops sending page events to the listener before the listener is released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pageChangeListener != null) {
            viewPager.setOnPageChangeListener(null);
            pageChangeListener.release();
        }
    }

    /**
     * Every resume requests fresh data with the loading mask shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.needsRequest = true;
        requestQuotes();
    }

    /**
     * Releases everything this fragment subscribed. The two sort subscriptions are released by id
     * and reset to -1 so a second call skips them; the tab's index codes go with their field list,
     * and the current top codes go with subscribedFields. The code lists themselves are kept.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (upRequestId != -1) {
            RequestCommand.updateCodeAt(String.valueOf(6), upRequestId, sortFieldId);
            upRequestId = -1;
        }
        if (downRequestId != -1) {
            RequestCommand.updateCodeAt(String.valueOf(6), downRequestId, sortFieldId);
            downRequestId = -1;
        }
        RequestCommand.updateCodeLists(pendingCodes, fieldList);
        RequestCommand.updateCodeLists(upCodes, subscribedFields);
        RequestCommand.updateCodeLists(downCodes, subscribedFields);
    }

    /**
     * Does nothing; this fragment sends its requests through requestQuotes instead.
     */
    @Override
    public void sendRequest() {
    }

    /**
     * After the superclass handles the list, both names are refreshed through mHandler, which
     * gives updateNameText another try at codes whose names were empty before.
     */
    @Override
    public void structList() {
        super.structList();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateNameText(true);
                updateNameText(false);
            }
        });
    }

    // Views of one market tab page
    private class TabViews {

        LinearLayout stateLayout;
        public TransTextView priceLabel;
        public TransTextView nameText;
        public TransTextView priceUpText;
        public TransTextView priceDownText;
        public TransTextView dateText;
        public TransTextView changePctText;
        LinearLayout listLayout;
        TextView labelOne;
        TextView labelTwo;
        TextView labelThree;
        TextView labelFour;
        TextView valueOne;
        TextView valueTwo;
        TextView valueThree;
        TextView valueFour;
        /**
         * bar1 to bar4 show the up, no change, down and no trade counts in that order, as
         * layoutBars receives them.
         */
        View bar1, bar2, bar3, bar4;
        View priceRangeView;
        /**
         * Loading mask stacked over the page in the same FrameLayout; it swallows touches while
         * visible.
         */
        RelativeLayout overlayView;
        public TransTextView upValueText;
        public TransTextView downValueText;
        /**
         * Shows the top riser's name set by updateNameText and is one of its row's click targets;
         * downArrow does the same for the faller.
         */
        TextView upArrow;
        TextView downArrow;
        TransTextView upLabel;
        TransTextView downLabel;
        View upContainer;
        View downContainer;
        TransTextView upPctText;
        TransTextView downPctText;
        TransTextView upEmptyText;
        TransTextView downEmptyText;


        private TabViews() {
        }

    }

    /**
     * Opens the market screen for a tab when its top-mover row is tapped. tabIndex is the logical
     * tab, so page 1 reports 2 when SH is disabled. Each tap records the sort type and the tab's
     * clicked flag, sets AppSession.marketIndex (1 for tabs 0 and 1, 2 for the rest) and switches
     * the main menu through ModuleManager.
     */
    private class TabClickListener implements View.OnClickListener {
        private int clickType;
        private int tabIndex;

        public TabClickListener(int tab, int type) {
            this.tabIndex = tab;
            this.clickType = type;
        }

        @Override
        public void onClick(View view) {
            AppSession.trackEvent("Click", "Home_click");
            lastClickType = clickType;
            if (this.tabIndex == 0) {
                hkClicked = true;
                AppSession.marketIndex = 1;
                ModuleManager.changeMainMenuByChild(80, 3);
            } else if (this.tabIndex == 1) {
                shClicked = true;
                AppSession.marketIndex = 1;
                ModuleManager.changeMainMenuByChild(92, 5);
            } else {
                szClicked = true;
                AppSession.marketIndex = 2;
                ModuleManager.changeMainMenuByChild(92, 5);
            }
        }
    }
}
