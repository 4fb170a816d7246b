/*
 * Shows four statistic tiles, each pairing a ...Q value with a ...L value, under a two-part bar
 * whose split is Q as a percentage of L. sendRequest puts eight symbols into the inherited codes
 * list and asks RequestCommand for a refresh. Incoming data in _refresh is matched against codes,
 * and updateQuote stores and formats each value. Message 1000 is then posted so refreshBars
 * redraws all bars on the handler. Tapping a tile switches the main menu to a market page unless
 * that market is disabled, and message 7859631 stops loading and shows an error notice.
 */
package app.home2;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import quote.QuoteItem;
import model2.ItemContainer;
import model2.NamedStore;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * MarketStatsFragment — market statistics sub-fragment.
 * Displays 4 market status tiles (SDQ, HDQ, ZDQ, KDQ) with horizontal bar charts.
 * Requests quote updates and refreshes bar proportions.
 */
public class MarketStatsFragment extends RefreshContentFragment {
    public static MarketStatsFragment instance;
    private TransTextView errorText;
    private TransTextView hdlText;
    private TransTextView hdPercentText;
    private TransTextView hdqText;
    private TransTextView kdlText;
    private TransTextView kdPercentText;
    private TransTextView kdqText;
    private View kdBarLeft;
    private View kdBarRight;
    /**
     * Each tile's raw Q and L are kept as longs, so a bar can be recomputed whenever either side
     * changes. They stay 0 until their symbol arrives, and an L of 0 draws the bar as 0%.
     */
    private long kdlValue;
    private long kdqValue;
    private TransTextView sdlText;
    private TransTextView sdPercentText;
    private TransTextView sdqText;
    private View sdBarLeft;
    private View sdBarRight;
    private long sdlValue;
    private long sdqValue;
    private View hdBarLeft;
    private View hdBarRight;
    private long hdlValue;
    private long hdqValue;
    private TransTextView zdlText;
    private TransTextView zdPercentText;
    private TransTextView zdqText;
    private View zdBarLeft;
    private View zdBarRight;
    private long zdlValue;
    private long zdqValue;
    private LinearLayout topLeftLayout;
    private LinearLayout topRightLayout;
    private LinearLayout bottomLeftLayout;
    private LinearLayout bottomRightLayout;
    /**
     * errorPrefix and requestTitle are chosen in onCreateView by server mode; sendRequest and the
     * error message depend on them.
     */
    private String errorPrefix;
    private String requestTitle;
    private View rootView;
    /**
     * Set when any requested symbol is seen in a batch, and reset before posting, so each batch
     * posts at most one redraw.
     */
    boolean needsUpdate;

    private void initViews() {
        this.topLeftLayout = (LinearLayout) this.rootView.findViewById(IdRes.top_left_layout);
        this.topRightLayout = (LinearLayout) this.rootView.findViewById(IdRes.top_right_layout);
        this.bottomLeftLayout = (LinearLayout) this.rootView.findViewById(IdRes.bottom_left_layout);
        this.bottomRightLayout = (LinearLayout) this.rootView.findViewById(IdRes.bottom_right_layout);
        this.sdqText = (TransTextView) this.rootView.findViewById(IdRes.sdq_text);
        this.sdlText = (TransTextView) this.rootView.findViewById(IdRes.sdl_text);
        this.sdBarLeft = this.rootView.findViewById(IdRes.sd_bar_left);
        this.sdBarRight = this.rootView.findViewById(IdRes.sd_bar_right);
        this.sdPercentText = (TransTextView) this.rootView.findViewById(IdRes.sd_percent_text);
        this.hdqText = (TransTextView) this.rootView.findViewById(IdRes.hdq_text);
        this.hdlText = (TransTextView) this.rootView.findViewById(IdRes.hdl_text);
        this.hdBarLeft = this.rootView.findViewById(IdRes.hd_bar_left);
        this.hdBarRight = this.rootView.findViewById(IdRes.hd_bar_right);
        this.hdPercentText = (TransTextView) this.rootView.findViewById(IdRes.hd_percent_text);
        this.zdqText = (TransTextView) this.rootView.findViewById(IdRes.zdq_text);
        this.zdlText = (TransTextView) this.rootView.findViewById(IdRes.zdl_text);
        this.zdBarLeft = this.rootView.findViewById(IdRes.zd_bar_left);
        this.zdBarRight = this.rootView.findViewById(IdRes.zd_bar_right);
        this.zdPercentText = (TransTextView) this.rootView.findViewById(IdRes.zd_percent_text);
        this.kdqText = (TransTextView) this.rootView.findViewById(IdRes.kdq_text);
        this.kdlText = (TransTextView) this.rootView.findViewById(IdRes.kdl_text);
        this.kdBarLeft = this.rootView.findViewById(IdRes.kd_bar_left);
        this.kdBarRight = this.rootView.findViewById(IdRes.kd_bar_right);
        this.kdPercentText = (TransTextView) this.rootView.findViewById(IdRes.kd_percent_text);
        this.errorText = (TransTextView) this.rootView.findViewById(IdRes.error_text);

        // The top row opens child 1 of menu 92 and the bottom row opens child 2. The left tile
        // sets marketIndex 0 and the right tile 1. The first- or second-market disabled state
        // makes a tap do nothing.
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountState.isFirstMarketDisabled()) {
                    return;
                }
                AppStateHelper.marketIndex = 0;
                ModuleManager.changeMainMenuByChild(92, 1);
                AppStateHelper.trackEvent("Click", "Home_click");
            }
        });
        topRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountState.isFirstMarketDisabled()) {
                    return;
                }
                AppStateHelper.marketIndex = 1;
                ModuleManager.changeMainMenuByChild(92, 1);
                AppStateHelper.trackEvent("Click", "Home_click");
            }
        });
        bottomLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountState.isSecondMarketDisabled()) {
                    return;
                }
                AppStateHelper.marketIndex = 0;
                ModuleManager.changeMainMenuByChild(92, 2);
                AppStateHelper.trackEvent("Click", "Home_click");
            }
        });
        bottomRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountState.isSecondMarketDisabled()) {
                    return;
                }
                AppStateHelper.marketIndex = 1;
                ModuleManager.changeMainMenuByChild(92, 2);
                AppStateHelper.trackEvent("Click", "Home_click");
            }
        });
    }

    /**
     * Bar height is density scale × 15 × densityMultiplier. With L ≤ 0, the left weight is 0, the
     * right weight 1 and the text "0%". Otherwise percent = Q·100/L and both weights are
     * truncated. For example, 1234 of 5000 gives 24.68, so the weights are 24 and 75, and the text
     * is (int)(24.68+0.5) = 25%.
     */
    private void updateBar(long value1, long value2, View leftBar, View rightBar, TransTextView percentText) {
        if (leftBar == null || rightBar == null || percentText == null) {
            return;
        }

        int barHeight = (int) (AppStateHelper.getDensityScale() * 15.0F * AppStateHelper.densityMultiplier);

        if (value2 <= 0) {
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                0, barHeight);
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                0, barHeight, 1.0f);
            leftBar.setLayoutParams(leftParams);
            rightBar.setLayoutParams(rightParams);
            percentText.setText("0%");
        } else {
            double percent = ((double) value1 * 1.0 * 100.0) / ((double) value2 * 1.0);

            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                0, barHeight, (int) percent);
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                0, barHeight, (int) (100.0 - percent));
            leftBar.setLayoutParams(leftParams);
            rightBar.setLayoutParams(rightParams);

            int displayPercent;
            // Display rule: a value in (0, 1] shows as 1% so a small nonzero share never reads 0%.
            // A value in (99, 100) is floored so it never reads 100% before it is full (99.6 shows
            // 99%). Anything else is rounded half up.
            if (percent > 0.0 && percent <= 1.0) {
                displayPercent = 1;
            } else {
                if (percent > 99.0 && percent < 100.0) {
                    percent = Math.floor(percent);
                } else {
                    percent += 0.5;
                }
                displayPercent = (int) percent;
            }

            percentText.setText(displayPercent + "%");
        }
    }

    /**
     * Each call pairs a tile's Q with its own L. The four bars are independent, so their order
     * does not matter.
     */
    private void refreshBars() {
        updateBar(hdqValue, hdlValue, hdBarLeft, hdBarRight, hdPercentText);
        updateBar(sdqValue, sdlValue, sdBarLeft, sdBarRight, sdPercentText);
        updateBar(kdqValue, kdlValue, kdBarLeft, kdBarRight, kdPercentText);
        updateBar(zdqValue, zdlValue, zdBarLeft, zdBarRight, zdPercentText);
    }

    /**
     * Each symbol updates only its own value and text, and only when key "37" is present;
     * otherwise the earlier value stays. A null value shows " -- " plus the amount unit. A
     * non-null value must be a Long for the cast. Q texts are formatted with argument 2, and L
     * texts with argument 0 after the limit prefix.
     */
    public void updateQuote(String symbol, PorDataStruct quote, Map attributes) {
        if (symbol.equals("HSIS.SDQ") && attributes.containsKey("37")) {
            sdqValue = StringUtil.parseLong(attributes.get("37") + "");
            sdqText.setText(attributes.get("37") == null
                ? " -- " + AppStateHelper.getString(StringRes.amount_unit)
                : StringUtil.formatNumber((Long) attributes.get("37"), 2));
        }
        if (symbol.equals("GLOBAL.SDL") && attributes.containsKey("37")) {
            sdlValue = StringUtil.parseLong(attributes.get("37") + "");
            sdlText.setText(AppStateHelper.getString(StringRes.limit_prefix) + (attributes.get("37") == null
                ? " -- " + AppStateHelper.getString(StringRes.amount_unit)
                : StringUtil.formatNumber((Long) attributes.get("37"), 0)));
        }
        if (symbol.equals("GLOBAL.HDQ") && attributes.containsKey("37")) {
            hdqValue = StringUtil.parseLong(attributes.get("37") + "");
            hdqText.setText(attributes.get("37") == null
                ? " -- " + AppStateHelper.getString(StringRes.amount_unit)
                : StringUtil.formatNumber((Long) attributes.get("37"), 2));
        }
        if (symbol.equals("GLOBAL.HDL") && attributes.containsKey("37")) {
            hdlValue = StringUtil.parseLong(attributes.get("37") + "");
            hdlText.setText(AppStateHelper.getString(StringRes.limit_prefix) + (attributes.get("37") == null
                ? " -- " + AppStateHelper.getString(StringRes.amount_unit)
                : StringUtil.formatNumber((Long) attributes.get("37"), 0)));
        }
        if (symbol.equals("HSIS.ZDQ") && attributes.containsKey("37")) {
            zdqValue = StringUtil.parseLong(attributes.get("37") + "");
            zdqText.setText(attributes.get("37") == null
                ? " -- " + AppStateHelper.getString(StringRes.amount_unit)
                : StringUtil.formatNumber((Long) attributes.get("37"), 2));
        }
        if (symbol.equals("GLOBAL.ZDL") && attributes.containsKey("37")) {
            zdlValue = StringUtil.parseLong(attributes.get("37") + "");
            zdlText.setText(AppStateHelper.getString(StringRes.limit_prefix) + (attributes.get("37") == null
                ? " -- " + AppStateHelper.getString(StringRes.amount_unit)
                : StringUtil.formatNumber((Long) attributes.get("37"), 0)));
        }
        if (symbol.equals("GLOBAL.KDQ") && attributes.containsKey("37")) {
            kdqValue = StringUtil.parseLong(attributes.get("37") + "");
            kdqText.setText(attributes.get("37") == null
                ? " -- " + AppStateHelper.getString(StringRes.amount_unit)
                : StringUtil.formatNumber((Long) attributes.get("37"), 2));
        }
        if (symbol.equals("GLOBAL.KDL") && attributes.containsKey("37")) {
            kdlValue = StringUtil.parseLong(attributes.get("37") + "");
            kdlText.setText(AppStateHelper.getString(StringRes.limit_prefix) + (attributes.get("37") == null
                ? " -- " + AppStateHelper.getString(StringRes.amount_unit)
                : StringUtil.formatNumber((Long) attributes.get("37"), 0)));
        }
    }

    @Override
    public void _refresh(List data) {
        // The base class handles the batch first. Every element must be a QuoteItem for the cast,
        // and only ItemContainer elements with items are read.
        super._refresh(data);
        Iterator it = data.iterator();
        while (it.hasNext()) {
            QuoteItem item = (QuoteItem) it.next();
            if (item instanceof ItemContainer) {
                ItemContainer container = (ItemContainer) item;
                if (container.getCount() > 0) {
                    Iterator itemIt = container.getItems().iterator();
                    while (itemIt.hasNext()) {
                        NamedStore namedStore = (NamedStore) itemIt.next();
                        String symbol = namedStore.getName();
                        Map attributes = namedStore.getAttributes();
                        // Only names in codes are applied, so a symbol that sendRequest no longer
                        // adds is ignored even if the feed still sends it.
                        if (!TextUtils.isEmpty(symbol) && codes.contains(symbol)) {
                            PorDataStruct quote = (PorDataStruct) resultMap.get(symbol);
                            updateQuote(symbol, quote, attributes);
                            needsUpdate = true;
                        }
                    }
                }
            }
        }
        if (needsUpdate) {
            needsUpdate = false;
            // Drawing is deferred to the handler as message 1000, so one batch triggers one redraw
            // of all four bars.
            mHandler.sendEmptyMessage(1000);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 1000:
                refreshBars();
                break;
            // Stops loading and clears isRefreshing. Outside demo mode it shows errorPrefix
            // followed by the value MarketDataUtils reads for "SH" from the string array in
            // msg.obj.
            case 7859631:
                setLoadingVisibility(false);
                isRefreshing = false;
                if (!AppStateHelper.isDemoMode()) {
                    errorText.setVisibility(View.VISIBLE);
                    String exchange = MarketDataUtils.getExchangeValue((String[]) msg.obj, "SH");
                    errorText.setText(errorPrefix + exchange);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.fragment_market_stats, null);
        instance = this;

        // requestTitle and errorPrefix are picked here by server mode, before any request can be
        // sent, because sendRequest needs requestTitle.
        if (AccountState.usePrimaryServer()) {
            requestTitle = AppStateHelper.getString(StringRes.request_url_format, RequestCommand.contentPath);
            errorPrefix = AppStateHelper.getString(StringRes.notice_prefix_primary);
        } else {
            requestTitle = AppStateHelper.getString(StringRes.request_url_format, RequestCommand.contentDlPath);
            errorPrefix = AppStateHelper.getString(StringRes.notice_prefix_secondary);
        }

        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest() {
        // Cleared first, so repeated requests do not duplicate entries. The same list also filters
        // incoming data in _refresh.
        codes.clear();
        codes.add("HSIS.SDQ");
        codes.add("GLOBAL.SDL");
        codes.add("GLOBAL.HDQ");
        codes.add("GLOBAL.HDL");
        codes.add("HSIS.ZDQ");
        codes.add("GLOBAL.ZDL");
        codes.add("GLOBAL.KDQ");
        codes.add("GLOBAL.KDL");
        RequestCommand.requestRefreshWithList(requestTitle, codes, this.mHandler, "", true);
    }
}
