/*
 * Shows the selected trading account's holdings and cash summary, and keeps them current from
 * trade-server messages and quote feeds. Portfolio and trade-update messages fill
 * portfoliosByAccount. The current account's rows are copied into portfolioList, and refreshList
 * then drops empty holdings, copies the rest into displayList filtered by the market tab, requests
 * quotes and sorts. Message 100003 hands displayList to the adapter on the handler thread. Quote
 * results arrive through refresh, which writes price, name, currency and market value into
 * portfolioList rows before the totals and delay remarks are redrawn. Account-info messages fill
 * the summary rows, and parentTab must be set before initViews or any request runs.
 */
package app.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.nstd.msg.PortfolioResponse;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.AccountInfo;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.login.BaseComparator;
import app.login.SysSettings;
import callback.PopupController;
import app.portfolio3.MsgTypeRegistry;
import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;
import app.quote.QuoteRecord;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Much of its state comes from SortableDetailFragment: codes, fieldList, usFieldList, usCodes,
 * resultMap, selectedPosition, mHandler and the isRT/isSS flags. Request methods here rebuild the
 * shared code and field lists, so removeRequest must run before new codes are added.
 */
public class PortfolioFragment extends SortableDetailFragment implements PopupController {
    /**
     * These market flags are only ever set to true by updateSectionVisibility. refreshAdapter
     * resets all five before each call, so they describe the current displayList and not every row
     * ever shown.
     */
    public boolean hasHkStock;
    public boolean hasUsStock;
    public boolean hasGlobalStock;
    public boolean hasGmStock;
    public boolean hasAShareStock;
    /**
     * Holds the title of the selected market tab. filterByMarket compares it against the same
     * resource strings used to build the tabs, so a tab title and its filter string must come from
     * the same resource.
     */
    String selectedMarket = AppBridge.getFormattedString(R.string.all_market);
    protected PortfolioAdapter adapter;
    private View footerView;
    private LayoutInflater inflater;
    /**
     * Holds the current account's rows. It is always a copy, made by addAll or new ArrayList, so
     * removeEmptyHoldings and quote updates never shrink the per-account lists in
     * portfoliosByAccount.
     */
    private ArrayList<ClientPortfolioStruct> portfolioList = new ArrayList<>();
    /**
     * Maps an account id to its rows in message order. loadPortfolios replaces it wholesale, while
     * applyTradeUpdate inserts or replaces single rows.
     */
    private Hashtable<String, ArrayList<ClientPortfolioStruct>> portfoliosByAccount = new Hashtable<>();
    /**
     * Filtered and sorted copy of portfolioList that the adapter shows. It stays null until the
     * first refreshList, and the toggle listeners and _refreshUI read its size.
     */
    private ArrayList<ClientPortfolioStruct> displayList;
    private TextView hkRemarkView;
    private TextView aShareRemarkView;
    private TextView usRemarkView;
    private TextView globalRemarkView;
    private TextView gmRemarkView;
    private TransTextView remarkView;
    private LinearLayout remarkLayout;
    private TransTextView quoteCountView;

    /**
     * Set from setUserVisibleHint. applyTradeUpdate rebuilds the visible list only while this is
     * true.
     */
    private AtomicBoolean userVisible = new AtomicBoolean(false);
    private View rootView;
    /**
     * The thirteen collapsible summary rows. Index 5 is shown only when the "ALL" currency is
     * selected, and index 7 only when that holds and the account is a margin account.
     */
    private LinearLayout[] rowLayouts = new LinearLayout[13];
    /**
     * Eighteen currency labels, all set to the same text by showAccountInfo.
     */
    private TransTextView[] ccyViews = new TransTextView[18];
    private TransTextView accountIdView;
    private TransTextView accountCcyView;
    private TransTextView purchasePowerView;
    private TransTextView openBalanceView;
    private TransTextView tradingBalanceView;
    private TransTextView cashInOutView;
    private TransTextView dailyCreditView;
    private TransTextView cashT0View;
    private TransTextView cashT1View;
    private TransTextView cashT2View;
    private TransTextView totalMarketValueView;
    private TransTextView holdFundView;
    private TransTextView ipoHoldFundView;
    private TransTextView marginValueView;
    private TransTextView ledgerBalanceView;
    private TransTextView withdrawalAmountView;
    private TransTextView cashBalanceView;
    private TransTextView navView;
    /**
     * Kept from the last account info shown so that updateMarketValues can add it to the market
     * total for the NAV figure.
     */
    private double ledgerBalance;
    private TransTextView emptyView;
    /**
     * Filled by failed responses and by refreshList. It is shown in emptyView only when message
     * 100003 is handled.
     */
    private String errorMessage = "";
    private TradeMainFragment parentTab;
    private IconTextView refreshButton;
    private LinearLayout footerLayout;
    private String hkTime = "";
    private String aShareTime = "";
    private AccountInfo accountInfo = new AccountInfo();
    /**
     * Set from the currency dialog: true when the picked entry is "ALL". It gates rows 5 and 7 in
     * setColumnsExpanded.
     */
    private boolean allAccounts = true;
    private boolean marginAccount = false;
    /**
     * Tracks whether the summary rows are expanded, so showAccountInfo adjusts rows 5 and 7 only
     * when they are on screen.
     */
    private boolean expanded = false;
    private ImageView expandButton;
    private ImageView hideButton;
    SortSpinnerDialog accountDialog;
    TabPagerStrip marketTabs;
    ToggleButton plButton;
    ToggleButton currencyButton;
    private TitleArrowTextView marketValueHeader;
    private TitleArrowTextView costHeader;
    private TitleArrowTextView unrealizedPlHeader;

    public boolean usEnabled = false;
    /**
     * The US code last requested through requestSingleQuote. allUsCodesReady resubscribes usCodes
     * once a priced record with this code arrives.
     */
    private String lastUsCode = "";
    /**
     * While true, refresh drops quote batches whose first US record has no price yet.
     * requestSingleQuote and scheduleQuoteUpdate set it, and applyQuoteUpdate and allUsCodesReady
     * clear it.
     */
    private boolean pendingResubscribe = false;

    /**
     * Runs delayed quote updates on the main thread, separate from mHandler.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by requestSingleQuote so that the next updateMarketValues call skips redrawing the total
     * and NAV once. getAndSet clears it in that same call.
     */
    private AtomicBoolean refreshPending = new AtomicBoolean(false);

    /**
     * With 0, collapses every row and shows the expand button. With any other value, shows all
     * rows except index 5 unless allAccounts is true, and index 7 unless both marginAccount and
     * allAccounts are true. It then swaps the buttons. For example, a cash account on "ALL" shows
     * 12 of the 13 rows.
     */
    private void setColumnsExpanded(int speical) {

        if (speical == 0) {
            for (int i = 0; i < rowLayouts.length; i++) {
                rowLayouts[i].setVisibility(View.GONE);
            }
            expandButton.setVisibility(View.VISIBLE);
            hideButton.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < rowLayouts.length; i++) {
                if (i == 5 && !allAccounts)
                    continue;
                if (i == 7 && (!marginAccount || !allAccounts))
                    continue;
                rowLayouts[i].setVisibility(View.VISIBLE);
            }
            expandButton.setVisibility(View.GONE);
            hideButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the tab's account text, or AppConfig.appVersion when that text is null, and copies
     * that account's rows into portfolioList, leaving it empty if the account has none. It then
     * asks for account info, and rebuilds the list only while the fragment is visible.
     */
    private void reloadAccountPortfolio() {
        String selectedAccount;
        if (parentTab.getAccountText() == null) {
            selectedAccount = AppConfig.appVersion;
        } else {
            selectedAccount = parentTab.getAccountText();
        }
        portfolioList.clear();
        if (portfoliosByAccount.get(selectedAccount) != null)
            portfolioList.addAll(portfoliosByAccount.get(selectedAccount));
        requestAccountInfo();
        if (isVisible) {
            refreshList();
        }
    }

    // Only the first record is checked: a US record without names must carry its price fields
    private boolean allUsCodesReady(ArrayList<QuoteRecord> results) {
        Iterator<QuoteRecord> iterator = results.iterator();
        if (iterator.hasNext()) {
            QuoteRecord record = iterator.next();
            String code = record.getCode();
            // Applies only to US records with all four names null, which are treated as price-only
            // updates. Any other first record counts as ready.
            if (usEnabled && code.contains("US") && record.getName() == null && record.getTcName() == null && record.getScName() == null && record.getEnName() == null) {
                if (record.getNominal() != null && record.getHigh() != null && record.getLow() != null && record.getChange() != null && record.getChangePercent() != null) {
                    // When the awaited single US code has arrived with prices, the flag is cleared
                    // and the full US code set is subscribed again.
                    if (!TextUtils.isEmpty(lastUsCode) && code.equals(lastUsCode)) {
                        pendingResubscribe = false;
                        lastUsCode = "";
                        reSubscribeDataCoreLibrary(usCodes);
                    }
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    private void initFooter() {
        // The footer is added to the list once, starting hidden. updateSectionVisibility shows it
        // and the per-market remarks when displayList holds those markets.
        footerView = View.inflate(getActivity(), R.layout.clientportfolio_footer_view, null);
        footerLayout = footerView.findViewById(R.id.portfolio_footer_view);
        hkRemarkView = footerView.findViewById(R.id.tv_HK_stock_remark);
        aShareRemarkView = footerView.findViewById(R.id.tv_AShare_stock_remark);
        usRemarkView = footerView.findViewById(R.id.tv_US_stock_remark);
        globalRemarkView = footerView.findViewById(R.id.tv_Global_stock_remark);
        gmRemarkView = footerView.findViewById(R.id.tv_GM_stock_remark);
        AppBridge.setTextSizeScaled(hkRemarkView, 12f);
        AppBridge.setTextSizeScaled(aShareRemarkView, 12f);
        AppBridge.setTextSizeScaled(usRemarkView, 12f);
        AppBridge.setTextSizeScaled(globalRemarkView, 12f);
        AppBridge.setTextSizeScaled(gmRemarkView, 12f);
        footerLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    /**
     * Returns true only when there is no last price, a previous close exists, and the data is not
     * streaming HK/GM. For example, lastPrice 0, previousClose 12.3 and isSS false give true, and
     * refresh then shows 12.3 as the price with the prevClose mark. A nonzero lastPrice always
     * gives false.
     */
    private boolean isPrevCloseOnly(double lastPrice, double previousClose, String exchCode) {
        if (lastPrice != 0) return false;
        if (previousClose != 0 && (!isSS || !TradeUtils.isHkOrGm(exchCode))) {
            return true;
        }
        return false;
    }

    /**
     * Works in place on the list it is given; refreshList passes a fresh copy. The "all markets"
     * tab returns at once, leaving every row.
     */
    private void filterByMarket(ArrayList<ClientPortfolioStruct> list) {
        String exchangeCode = "";
        if (selectedMarket.equals(AppBridge.getFormattedString(R.string.all_market)) == true) {
            return;
        } else if (selectedMarket.equals(AppBridge.getFormattedString(R.string.local_market)) == true) {
            exchangeCode = "HKG";
        } else if (selectedMarket.equals(AppBridge.getFormattedString(R.string.ashg_market)) == true) {
            exchangeCode = "ASHG";
        } else if (selectedMarket.equals(AppBridge.getFormattedString(R.string.gm_market)) == true) {
            exchangeCode = "GM";
        } else if (selectedMarket.equals(AppBridge.getFormattedString(R.string.us_market)) == true) {
            exchangeCode = "US";
        } else {
            exchangeCode = "Global";
        }
        // Each removal is followed by i--, so the row that shifts into slot i is still checked.
        // For example, removing index 2 of five rows makes the old index 3 the next one checked.
        for (int i = 0; i < list.size(); i++) {
            ClientPortfolioStruct stock = list.get(i);
            String stockExchangeCode = stock.getExchangeCode();
            if (exchangeCode.equals("Global")) {
                if (!TradeUtils.isNotSpecialExchange(stockExchangeCode)) {
                    list.remove(i);
                    i--;
                }
                if (stockExchangeCode.equals("US") && usEnabled) {
                    list.remove(i);
                    i--;
                }
                continue;
            }
            // Named markets keep only rows whose exchange code matches exactly, so the "HKG" tab
            // drops "GM", "US" and "ASHG" rows.
            if (!stockExchangeCode.equals(exchangeCode)) {
                list.remove(i);
                i--;
            }
        }
    }
    /**
     * Removes rows with no outstanding buy or sell quantity and an on-hand text of exactly "0"
     * after trimming. A text such as "0.0" or "00" is kept. The i-- after each removal keeps the
     * loop from skipping the next row.
     */
    private void removeEmptyHoldings(ArrayList<ClientPortfolioStruct> portfoliosList) {
        for (int i = 0; i < portfoliosList.size(); i++) {
            ClientPortfolioStruct portfolio = portfoliosList.get(i);
            if ((portfolio.getOsBuyExchangeQty() == 0) && (portfolio.getOsSellExchangeQty() == 0) && (portfolio.getStockOnHand().trim().equals("0"))) {
                portfoliosList.remove(i);
                i--;
            }
        }
    }

    @Override
    protected void handleMsg(Object obj) {
        MsgBase msgBase = (MsgBase) obj;
        String type = msgBase.getMsgType();
        if (type.equalsIgnoreCase("accountInfo")) {
            handleAccountInfo((AccountResponse) msgBase);
        } else if (type.equalsIgnoreCase("portfolio")) {
            handlePortfolio((PortfolioResponse) msgBase);
        } else if (type.equalsIgnoreCase("tradeUpdate")) {
            handleTradeUpdate((UpdateResponse) msgBase);
        }
    }

    private void handleAccountInfo(AccountResponse response) {
        // Loading is hidden before the activity check, so the spinner started by
        // requestAccountInfo stops even when the fragment is detached.
        setLoadingVisibility(false);
        if (getActivity() == null)
            return;

        if (MsgTypeRegistry.checkResponse(response)) {
            applyAccountResponse(response);
        } else {
            Resources res = getActivity().getResources();
            // On failure only errorMessage changes. The text appears the next time message 100003
            // is handled.
            errorMessage = ReturnCodeMessages.getReturnMessage(response.getReturnCode(), res, response.getReturnMsg());
        }
    }
    private void handlePortfolio(PortfolioResponse response) {
        if (getActivity() == null)
            return;

        if (MsgTypeRegistry.checkResponse(response)) {
            // A successful portfolio reply replaces every account's holdings; see loadPortfolios.
            loadPortfolios(response);
        } else {
            Resources res = getActivity().getResources();
            errorMessage = ReturnCodeMessages.getReturnMessage(response.getReturnCode(), res, response.getReturnMsg());
        }
    }
    private void handleTradeUpdate(UpdateResponse update) {
        if (getActivity() == null) {
            return;
        }
        applyTradeUpdate(update);
    }

    /**
     * Order matters: empty holdings are removed from portfolioList first, so the filtered copy and
     * the quote request both see the trimmed rows. Quotes are requested for all of portfolioList,
     * not only the rows in the selected market.
     */
    private void refreshList() {
        removeEmptyHoldings(portfolioList);

        displayList = new ArrayList<>(portfolioList);
        filterByMarket(displayList);

        // An empty result sets the no-data message and skips quoting. Message 100003 then shows
        // emptyView directly instead of going through sortPortfolio.
        if (displayList.size() == 0) {
            errorMessage = AppBridge.getAppResources().getText(R.string.RTN00004).toString();
        } else {
            errorMessage = "";
        }

        if (displayList.size() > 0) {
            requestQuotes();
            sortPortfolio();
        } else {
            mHandler.sendEmptyMessage(100003);
        }
    }
    /**
     * Delayed counterpart of the ready branch in refresh. It redraws the list and totals, updates
     * the HK or A-share quote time from this record, pushes the quote into an expanded row when
     * its code matches the selected key ignoring leading zeros, then clears pendingResubscribe.
     */
    private void applyQuoteUpdate(QuoteRecord record) {
        refreshAdapter();
        updateMarketValues();

        if (QuoteIntegrate.isHKId(record.getCode())) {
            // A null time falls back to the inherited times value for HK, and to an empty string
            // for A-shares, which updateDelayInfo then shows as "---".
            hkTime = (record.getTime() == null) ? times : record.getTime();
        }
        if (record.getCode().startsWith("ASHG.")) {
            aShareTime = (record.getTime() == null) ? "" : record.getTime();
        }

        updateDelayInfo();

        if (adapter != null && TradeUtils.stripLeadingZeros(PortfolioAdapter.selectedKey).equals(TradeUtils.stripLeadingZeros(record.getCode()))) {
            if (adapter.expanded) {
                adapter.updateQuote(record);
            }
        }

        pendingResubscribe = false;
    }
    private void requestQuotes() {
        // removeRequest clears codes and both field lists, so the lists below are always rebuilt
        // from scratch rather than appended to earlier requests.
        removeRequest();

        for (int i = 0; i < portfolioList.size(); i++) {
            // Rows with an empty stock code are left out of the request.
            if (portfolioList.get(i).getStockCode().length() == 0) continue;

            String code = TradeUtils.buildCodeWithExchange(portfolioList.get(i).getExchangeCode(), portfolioList.get(i).getStockCode());
            // A-share codes have their "ASHG." part removed and a market prefix added before
            // subscribing.
            if (portfolioList.get(i).getExchangeCode().equals("ASHG")) {
                code = code.replace("ASHG.", "");
                code = TradeUtils.addMarketPrefix(code);
            }
            codes.add(code);
        }
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("53");
        fieldList.add("52");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("49");
        fieldList.add("85");

        // The US field list repeats the general fields in a different order and adds "1".
        usFieldList.add("1");
        usFieldList.add("2");
        usFieldList.add("3");
        usFieldList.add("4");
        usFieldList.add("34");
        usFieldList.add("52");
        usFieldList.add("53");
        usFieldList.add("36");
        usFieldList.add("40");
        usFieldList.add("49");
        usFieldList.add("85");

        sendRequestForTrade(codes, fieldList, false, false, usFieldList, usEnabled);
    }
    private void requestAccountInfo() {
        // Only runs while the parent tab is on page index 2. An empty account value sends nothing
        // and leaves the loading indicator as it was.
        if (parentTab.getCurrentPageIndex() != 2)
            return;

        String account;
        if (parentTab.getAccountText() == null) {
            account = AppConfig.appVersion;
        } else {
            account = parentTab.getAccountText();
        }

        if (!TradeUtils.isEmptyValue(account)) {
            setLoadingVisibility(true);
            TradeConnection.sendAccountRequest(account);
        }
    }
    /**
     * Classifies each displayed row by exchange code. "US" counts as US only when usEnabled;
     * otherwise it falls into the global group with every other code.
     */
    private void updateSectionVisibility() {
        for (ClientPortfolioStruct portfolio : displayList) {
            if (portfolio.getExchangeCode().equals("HKG")) {
                hasHkStock = true;
            } else if (portfolio.getExchangeCode().equals("ASHG")) {
                hasAShareStock = true;
            } else if (portfolio.getExchangeCode().equals("GM")) {
                hasGmStock = true;
            } else if (usEnabled && (portfolio.getExchangeCode().equals("US"))) {
                hasUsStock = true;
            } else {
                hasGlobalStock = true;
            }
        }

        // The realtime remark bar appears only with HK holdings, when isRT is set and
        // MainHelper.getBaseUrl() is not "0".
        if (hasHkStock) {
            if (isRT == true && !MainHelper.getBaseUrl().equals("0")) {
                remarkLayout.setVisibility(View.VISIBLE);
            } else {
                remarkLayout.setVisibility(View.GONE);
            }
        } else {
            remarkLayout.setVisibility(View.GONE);
        }

        // With an empty displayList no flag is set, so the whole footer is hidden and the delay
        // text is left unchanged.
        if (!hasHkStock && !hasAShareStock && !hasGlobalStock && !hasGmStock && !hasUsStock) {
            footerLayout.setVisibility(View.GONE);
            return;
        }

        footerLayout.setVisibility(View.VISIBLE);

        hkRemarkView.setVisibility(hasHkStock ? View.VISIBLE : View.GONE);
        aShareRemarkView.setVisibility(hasAShareStock ? View.VISIBLE : View.GONE);
        usRemarkView.setVisibility(hasUsStock ? View.VISIBLE : View.GONE);
        globalRemarkView.setVisibility(hasGlobalStock ? View.VISIBLE : View.GONE);
        gmRemarkView.setVisibility(hasGmStock ? View.VISIBLE : View.GONE);


        updateDelayInfo();
    }
    private void initViews() {
        // Does nothing when the layout was not inflated. It needs parentTab and usEnabled already
        // set, because the currency dialog and the market tabs read them.
        if (rootView != null) {

            listView = rootView.findViewById(R.id.listView);
            // The adapter starts with portfolioList and is switched to displayList by
            // refreshAdapter.
            adapter = new PortfolioAdapter(this, portfolioList, inflater, listView);

            remarkView = rootView.findViewById(R.id.remark);
            quoteCountView = rootView.findViewById(R.id.quote_count);
            remarkLayout = rootView.findViewById(R.id.remalk_ll);
            AppBridge.setTextSizeScaled(remarkView, 14f);
            AppBridge.setTextSizeScaled(quoteCountView, 14f);

            if (isRT == true && !MainHelper.getBaseUrl().equals("0")) {
                quoteCountView.setText(AppBridge.getFormattedString(R.string.OrdTicket_Retaininfo) + MainHelper.getBaseUrl());
            }
            emptyView = rootView.findViewById(R.id.empty_view);

            initFooter();

            listView.setAdapter(adapter);

            expandButton = rootView.findViewById(R.id.btn_portfolio_expand);
            hideButton = rootView.findViewById(R.id.btn_portfolio_hide);
            AppBridge.setViewSize(expandButton, 20, 20);
            AppBridge.setViewSize(hideButton, 20, 20);
            rowLayouts[0] = rootView.findViewById(R.id.header_row4);
            rowLayouts[1] = rootView.findViewById(R.id.header_row5);
            rowLayouts[2] = rootView.findViewById(R.id.header_row6);
            rowLayouts[3] = rootView.findViewById(R.id.header_row9);
            rowLayouts[4] = rootView.findViewById(R.id.header_row10);
            rowLayouts[5] = rootView.findViewById(R.id.header_row11);
            rowLayouts[6] = rootView.findViewById(R.id.header_row12);
            rowLayouts[7] = rootView.findViewById(R.id.header_row13);
            rowLayouts[8] = rootView.findViewById(R.id.header_row14);
            rowLayouts[9] = rootView.findViewById(R.id.header_row15);
            rowLayouts[10] = rootView.findViewById(R.id.header_row16);
            rowLayouts[11] = rootView.findViewById(R.id.header_row17);
            rowLayouts[12] = rootView.findViewById(R.id.header_row18);

            ccyViews[0] = rootView.findViewById(R.id.ccy0);
            ccyViews[1] = rootView.findViewById(R.id.ccy1);
            ccyViews[2] = rootView.findViewById(R.id.ccy2);
            ccyViews[3] = rootView.findViewById(R.id.ccy3);
            ccyViews[4] = rootView.findViewById(R.id.ccy4);
            ccyViews[5] = rootView.findViewById(R.id.ccy5);
            ccyViews[6] = rootView.findViewById(R.id.ccy6);
            ccyViews[7] = rootView.findViewById(R.id.ccy7);
            ccyViews[8] = rootView.findViewById(R.id.ccy8);
            ccyViews[9] = rootView.findViewById(R.id.ccy9);
            ccyViews[10] = rootView.findViewById(R.id.ccy10);
            ccyViews[11] = rootView.findViewById(R.id.ccy11);
            ccyViews[12] = rootView.findViewById(R.id.ccy12);
            ccyViews[13] = rootView.findViewById(R.id.ccy13);
            ccyViews[14] = rootView.findViewById(R.id.ccy14);
            ccyViews[15] = rootView.findViewById(R.id.ccy15);
            ccyViews[16] = rootView.findViewById(R.id.ccy16);
            ccyViews[17] = rootView.findViewById(R.id.ccy17);

            // Rows start collapsed on every new view; onDestroyView also resets expanded to false.
            setColumnsExpanded(0);
            expandButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setColumnsExpanded(1);
                    expanded = true;
                }
            });
            hideButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setColumnsExpanded(0);
                    expanded = false;
                }
            });

            accountIdView = rootView.findViewById(R.id.tv_accountId);
            accountCcyView = rootView.findViewById(R.id.tv_accountCcy);
            purchasePowerView = rootView.findViewById(R.id.tv_purchasePower);
            openBalanceView = rootView.findViewById(R.id.tv_openbalance);
            tradingBalanceView = rootView.findViewById(R.id.tv_tradingbalance);
            cashInOutView = rootView.findViewById(R.id.tv_cashInOut);
            dailyCreditView = rootView.findViewById(R.id.tv_dailyCredit);
            cashT0View = rootView.findViewById(R.id.tv_casht0);
            cashT1View = rootView.findViewById(R.id.tv_casht1);
            cashT2View = rootView.findViewById(R.id.tv_casht2);
            totalMarketValueView = rootView.findViewById(R.id.tv_total_market_value);
            holdFundView = rootView.findViewById(R.id.tv_hold_fund);
            ipoHoldFundView = rootView.findViewById(R.id.tv_ipo_hold_fund);
            marginValueView = rootView.findViewById(R.id.tv_margin_value);
            ledgerBalanceView = rootView.findViewById(R.id.tv_ledger_balance);
            withdrawalAmountView = rootView.findViewById(R.id.tv_withdrawal_amount);
            cashBalanceView = rootView.findViewById(R.id.tv_cash_balance);
            navView = rootView.findViewById(R.id.tv_nav);

            refreshButton = rootView.findViewById(R.id.tv_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh button re-quotes only when there are holdings, but always asks
                    // for account info, which itself is skipped off page 2.
                    if (portfolioList.size() > 0) {
                        requestQuotes();
                    }
                    requestAccountInfo();
                }
            });

            marketValueHeader = rootView.findViewById(R.id.marketvalue);
            costHeader = rootView.findViewById(R.id.cost);
            unrealizedPlHeader = rootView.findViewById(R.id.unrealizedPL);

            // Cost and unrealized P/L headers appear only when the ShowCost setting is exactly
            // "Y"; null or any other value hides them.
            String showCost = SysSettings.getSetting(SysSettings.SettingKey.ShowCost);

            if (showCost != null && showCost.equals("Y")) {
                costHeader.setVisibility(View.VISIBLE);
                unrealizedPlHeader.setVisibility(View.VISIBLE);
            } else {
                costHeader.setVisibility(View.GONE);
                unrealizedPlHeader.setVisibility(View.GONE);
            }


            // mutate() gives this background its own drawable state, so the gray tint does not
            // spread to other views sharing the same resource.
            Drawable icon = rootView.findViewById(R.id.accountCcyIcon).getBackground().mutate();
            icon.setColorFilter(AppBridge.getColorById(R.color.gray), PorterDuff.Mode.SRC_ATOP);
            AppBridge.setViewSize(rootView.findViewById(R.id.accountCcyIcon), 15, 15);

            // An account of "---" gets the single entry "ALL". The "all accounts" label reads the
            // cache under AppConfig.appVersion, and any other account reads the cache under its
            // own text.
            ArrayList<String> accountCcyList = parentTab.getAccountText().equals("---") ? new ArrayList<>(Collections.singletonList("ALL")) : (ArrayList<String>) AppConfig.symbolCache.get(parentTab.getAccountText().equals(AppBridge.getFormattedString(R.string.acc_all)) ? AppConfig.appVersion : parentTab.getAccountText());
            accountDialog = new SortSpinnerDialog(accountCcyList);
            accountDialog.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
                @Override
                public void onSelect(int index, String sBean) {
                    accountCcyView.setText(sBean);
                    // Selecting a currency changes both the row gating and the account info
                    // request. The reply is matched against this label text in
                    // applyAccountResponse.
                    allAccounts = (sBean.equals("ALL"));
                    requestAccountInfo();
                }
            });

            rootView.findViewById(R.id.account_ccy_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountDialog != null && accountDialog.isShowing() == false) {
                        accountDialog.show();
                    }
                }
            });

            final ArrayList<String> markets = new ArrayList();
            // Market tabs appear only with more than one exchange configured. Otherwise markets
            // stays empty, the filter header is hidden, and selectedMarket keeps its "all markets"
            // default.
            if (AppConfig.exchangeList.size() > 1) {
                rootView.findViewById(R.id.header_exchange_filter).setVisibility(View.VISIBLE);
                markets.add(AppBridge.getFormattedString(R.string.all_market));
                if (AppConfig.exchangeList.contains("HKG")) {
                    markets.add(AppBridge.getFormattedString(R.string.local_market));
                }
                if (AppConfig.exchangeList.contains("ASHG")) {
                    markets.add(AppBridge.getFormattedString(R.string.ashg_market));
                }
                if (usEnabled) {
                    markets.add(AppBridge.getFormattedString(R.string.us_market));
                }
                // The global tab appears when other markets exist and US is not split out, or when
                // the global market is forced on.
                if ((!usEnabled && MarketConstants.otherMarkets) || MarketConstants.showGlobalMarket) {
                    markets.add(AppBridge.getFormattedString(R.string.global_market));
                }
                if (AppConfig.exchangeList.contains("GM")) {
                    markets.add(AppBridge.getFormattedString(R.string.gm_market));
                }
            } else {
                rootView.findViewById(R.id.header_exchange_filter).setVisibility(View.GONE);
            }

            String[] tabsTitles = new String[markets.size()];
            marketTabs = rootView.findViewById(R.id.portfolio_marketGroup);

            marketTabs.setUnSelectBgColor(AppBridge.getColorById(R.color.transparent));
            marketTabs.setSelectBgColor(AppBridge.getColorById(R.color.transparent));
            marketTabs.setTextSelectColor(Color.parseColor("#CD555D"));
            marketTabs.setTextUnselectColor(Color.parseColor("#4A4A4A"));
            marketTabs.setIndicatorColor(Color.parseColor("#CD555D"));
            marketTabs.setmHeight(30);
            marketTabs.setIndicatorHeight(3);

            // Titles come from the list built above, so tab positions map one-to-one to
            // markets.get(position) in the listener.
            marketTabs.setTitles(null, markets.toArray(tabsTitles));
            marketTabs.setCurrentItem(0);

            marketTabs.setmTabItemWidthShouldWrap(true);
            marketTabs.setmTabItemWidthAddGap(true);
            marketTabs.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    listView.smoothScrollToPosition(0);
                    selectedMarket = markets.get(position);
                    // Changing tabs re-filters only while the fragment is visible; otherwise
                    // selectedMarket is stored and used on the next refreshList.
                    if (isVisible) {
                        refreshList();
                    }
                }

                public void onTabReselected(int position) {
                }
            });

            plButton = rootView.findViewById(R.id.pl_button);
            AppBridge.setViewSize(plButton, 70, 0);
            if (showCost != null && showCost.equals("Y")) {
                plButton.setVisibility(View.VISIBLE);
            } else {
                plButton.setVisibility(View.GONE);
            }

            plButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The toggle only changes an adapter flag. The list redraws only when rows are
                    // displayed.
                    adapter.showPercent = (isChecked);
                    if (displayList.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            currencyButton = rootView.findViewById(R.id.currency_button);
            AppBridge.setViewSize(currencyButton, 55, 0);
            currencyButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    adapter.multiCurrency = (isChecked);
                    if (displayList.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            plButton.setVisibility(View.GONE);
            currencyButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null info is ignored. Account type "C" clears the margin flag, "M" sets it, and any other
     * type leaves it unchanged.
     */
    private void showAccountInfo(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        String accType = accountInfo.getAccType();
        String ccy = accountInfo.getCurrency();
        if (accType.equals("C")) {
            marginAccount = false;
        } else if (accType.equals("M")) {
            marginAccount = true;
        }

        // A currency of "ALL" is displayed as "HKD" in every currency label. Rows 5 and 7 are
        // adjusted here only when expanded, since setColumnsExpanded handles the collapsed case.
        if (ccy.equals("ALL")) {
            if (expanded) {
                rowLayouts[5].setVisibility(View.VISIBLE);
                if (marginAccount) {
                    rowLayouts[7].setVisibility(View.VISIBLE);
                } else {
                    rowLayouts[7].setVisibility(View.GONE);
                }
            }
            ccy = "HKD";
        } else {
            if (expanded) {
                rowLayouts[5].setVisibility(View.GONE);
                rowLayouts[7].setVisibility(View.GONE);
            }
        }
        for (TransTextView ccyView : ccyViews) {
            ccyView.setText(ccy);
        }

        accountIdView.setText(accountInfo.getAccountId());
        purchasePowerView.setText(TradeUtils.formatTwoDecimals(accountInfo.getPurchasePower()));
        openBalanceView.setText(TradeUtils.formatTwoDecimals(accountInfo.getOpenbalance()));
        tradingBalanceView.setText(TradeUtils.formatTwoDecimals(accountInfo.getTradingbalance()));
        cashInOutView.setText(TradeUtils.formatTwoDecimals(accountInfo.getCashInOut()));
        dailyCreditView.setText(TradeUtils.formatTwoDecimals(accountInfo.getDailyCredit()));
        cashT0View.setText(TradeUtils.formatTwoDecimals(accountInfo.getCashT0Value()));
        cashT1View.setText(TradeUtils.formatTwoDecimals(accountInfo.getCashT1Value()));
        cashT2View.setText(TradeUtils.formatTwoDecimals(accountInfo.getCashT2Value()));
        cashT2View.setText(TradeUtils.formatTwoDecimals(accountInfo.getCashT2Value()));
        holdFundView.setText(TradeUtils.formatTwoDecimals(accountInfo.getHoldFund()));
        ipoHoldFundView.setText(TradeUtils.formatTwoDecimals(accountInfo.getAggHoldFund()));
        ledgerBalance = accountInfo.getLedgerBal();
        ledgerBalanceView.setText(TradeUtils.formatTwoDecimals(ledgerBalance));
        withdrawalAmountView.setText(TradeUtils.formatTwoDecimals(accountInfo.getWithdrawalAmt()));
        cashBalanceView.setText(TradeUtils.formatTwoDecimals(accountInfo.getCashBal()));
        // For margin accounts the view shows the smaller of margin value and credit limit from the
        // accountInfo field. For example, margin value 80,000 with a limit of 50,000 shows
        // 50000.00. For other types the view keeps its previous text.
        if (accType.equals("M")) {
            if (this.accountInfo.getMarginValue() >= this.accountInfo.getCreditLimit()) {
                marginValueView.setText(TradeUtils.formatTwoDecimals(this.accountInfo.getCreditLimit()));
            } else {
                marginValueView.setText(TradeUtils.formatTwoDecimals(this.accountInfo.getMarginValue()));
            }
        }
        // Recomputes the total and NAV so that NAV uses the ledger balance just stored.
        updateMarketValues();
    }
    /**
     * Walks every account in the reply and stores each one's info in the accountInfo field in
     * turn. Only the account whose id and currency match the tab's account and the currency label,
     * ignoring case, is drawn.
     */
    private void applyAccountResponse(AccountResponse response) {
        accountInfo.clear();
        for (int i = 0; i < response.getAccounts().size(); i++) {
            Account account = response.getAccounts().get(i);
            accountInfo = account.getAccountInfo();
            if (account.getAccId().equalsIgnoreCase(parentTab.getAccountText()) && account.getCcy().equalsIgnoreCase(accountCcyView.getText()))
                showAccountInfo(accountInfo);
        }
    }

    /**
     * The HK remark has three forms: streaming text when isSS; the realtime form with hkTime when
     * isRT and the base URL is not "0"; and otherwise the delayed form that wraps hkTime between
     * two resource strings.
     */
    private void updateDelayInfo() {
        if (isSS) {
            hkRemarkView.setText(AppBridge.getFormattedString(R.string.portfoliocontroller_streaming_info));
        } else {
            if (isRT == true && !MainHelper.getBaseUrl().equals("0")) {
                hkTime = (hkTime == null) ? times : hkTime;
                hkRemarkView.setText(AppBridge.getFormattedString(R.string.portfoliocontroller_rtss_info, hkTime));
            } else {
                hkTime = (hkTime == null) ? times : hkTime;
                hkRemarkView.setText(String.format("%s%s%s", AppBridge.getFormattedString(R.string.portfoliocontroller_delay_info1), hkTime,
                        AppBridge.getFormattedString(R.string.portfoliocontroller_delay_info2)));
            }
        }

        // A blank A-share time is shown as "---", and that value is kept for later calls.
        aShareTime = aShareTime.trim().equals("") ? "---" : aShareTime;
        aShareRemarkView.setText(String.format("%s%s%s", AppBridge.getFormattedString(R.string.portfoliocontroller_ashare_delay_info1), aShareTime,
                AppBridge.getFormattedString(R.string.portfoliocontroller_ashare_delay_info2)));
    }
    /**
     * A trade update may carry account info, a single holding, or both. A null account list
     * returns before the holding is looked at.
     */
    private void applyTradeUpdate(UpdateResponse response) {
        String account = parentTab.getAccountText();

        List<Account> accounts = response.getAccounts();
        if (accounts == null) {
            return;
        }

        for (int i = 0; i < accounts.size(); i++) {
            Account a = accounts.get(i);
            AccountInfo info = a.getAccountInfo();
            if (info.getAccountId().equalsIgnoreCase(account) && info.getCurrency().equalsIgnoreCase(accountCcyView.getText()))
                showAccountInfo(info);
        }

        Portfolio portfolio = response.getPortfolio();
        if (portfolio == null) {
            return;
        }

        ArrayList<ClientPortfolioStruct> portfolios;
        // The row is keyed by stock code and exchange id within its account. A match is replaced
        // in place, and otherwise the row is appended, creating the account's list if needed. The
        // current list size is passed to getClientPortfolioStruct in both cases.
        if (portfoliosByAccount.containsKey(portfolio.getAccId())) {
            portfolios = portfoliosByAccount.get(portfolio.getAccId());
        } else {
            portfolios = new ArrayList<>();
            portfoliosByAccount.put(portfolio.getAccId(), portfolios);
        }

        boolean wasAdded = true;
        for (int i = 0; i < portfolios.size(); i++) {
            if (portfolios.get(i).getStockCode().equals(portfolio.getSecId()) && portfolios.get(i).getExchangeCode().equals(portfolio.getExchangeId())) {
                portfolios.set(i, portfolio.getClientPortfolioStruct(portfolios.size()));
                wasAdded = false;
                break;
            }
        }
        if (wasAdded) {
            portfolios.add(portfolio.getClientPortfolioStruct(portfolios.size()));
        }

        // Only the tab's current account triggers a rebuild, and only while visible. Hidden
        // updates stay in portfoliosByAccount until setUserVisibleHint reloads them.
        if (portfoliosByAccount.containsKey(account) && userVisible.get()) {
            portfolioList = new ArrayList<>(portfoliosByAccount.get(account));
            refreshList();
        }
    }
    /**
     * Replaces all stored holdings with the reply, grouping rows by account id in arrival order.
     * Each row gets its position within its account, so three rows for one account get 0, 1 and 2.
     */
    private void loadPortfolios(PortfolioResponse response) {
        portfoliosByAccount.clear();
        for (int i = 0; i < response.getPortfolios().size(); i++) {
            Portfolio line = response.getPortfolios().get(i);
            ArrayList<ClientPortfolioStruct> p;
            if (portfoliosByAccount.containsKey(line.getAccId())) {
                p = portfoliosByAccount.get(line.getAccId());
            } else {
                p = new ArrayList<>();
                portfoliosByAccount.put(line.getAccId(), p);
            }
            p.add(line.getClientPortfolioStruct(p.size()));
        }

        reloadAccountPortfolio();
    }

    /**
     * Market value is quantity, with negatives clamped to 0, times price times exchange rate; JPY
     * lines on HK or GM are multiplied by 1000. For example, "2,000" shares at "1.50" with rate
     * 1.0 give 3000. A row that fails to parse keeps its old value and is left out of the total.
     */
    private void updateMarketValues() {
        if ((portfolioList == null) || (totalMarketValueView == null) || (accountInfo == null))
            return;

        Double totalMarketValue = 0.0D;
        for (ClientPortfolioStruct item : portfolioList) {
            try {
                long qty = Long.parseLong(item.getStockOnHand().replace(",", ""));
                qty = (qty < 0L ? 0L : qty);
                double exRate =  TradeStorage.getExRate2(item.getCurrency());
                double rawVal = qty * Double.valueOf(item.getNominal().replace(",", "")) * exRate;
                if (item.getCurrency().equals("JPY") && TradeUtils.isHkOrGm(item.getExchangeCode())) {
                    rawVal *= 1000;
                }
                item.setMktValue(TradeUtils.formatAmount(rawVal));
                // The total adds the formatted value parsed back from the row, so the sum matches
                // what each row displays; an empty text counts as 0.
                double mktValue = item.getMktValue().equals("")?0.0:Double.parseDouble(item.getMktValue().replaceAll(",", ""));
                totalMarketValue += mktValue;
            } catch (Exception e){}
        }
        if (!refreshPending.getAndSet(false)){
            totalMarketValueView.setText(TradeUtils.formatAmount(totalMarketValue));
            // NAV is the market total plus the last ledger balance. For example, 3000 plus 500
            // shows 3500.
            navView.setText(TradeUtils.formatAmount(totalMarketValue + ledgerBalance));
        }
    }
    /**
     * Replaces the current subscription with one code for the selected row. The next market-value
     * pass skips redrawing the totals. For US codes it records lastUsCode so that allUsCodesReady
     * can restore the full US set later.
     */
    public void requestSingleQuote(String code, String exchange) {
        refreshPending.set(true);

        String tempQuoteCode = TradeUtils.buildCodeWithExchange(exchange, code);
        if (exchange.equals("ASHG")) {
            tempQuoteCode = tempQuoteCode.replace("ASHG.", "");
            tempQuoteCode = TradeUtils.addMarketPrefix(tempQuoteCode);
        }

        if (usEnabled) {
            if (exchange.equals("US")) {
                lastUsCode = tempQuoteCode;
                pendingResubscribe = true;
                // Copies each US code from the current set into usCodes without duplicates, so the
                // set can be subscribed again later.
                for (String code1 : codes) {
                    if (code1.contains("US")) {
                        if (!usCodes.contains(code1))
                            usCodes.add(code1);
                    }
                }
            } else {
                for (Iterator<String> iterator = codes.iterator(); iterator.hasNext(); ) {
                    String code1 = iterator.next();
                    if (code1.contains("US")) {
                        iterator.remove();
                        if (!usCodes.contains(code1))
                            usCodes.add(code1);
                    }
                }
            }
        }

        removeRequest();
        codes.add(tempQuoteCode);

        if (TradeUtils.isNotSpecialExchange(exchange)) {
            usFieldList.add("1");
            usFieldList.add("34");
            usFieldList.add("53");
            usFieldList.add("52");
            usFieldList.add("36");
            usFieldList.add("40");
        }

        fieldList.add("34");
        fieldList.add("53");
        fieldList.add("52");
        fieldList.add("36");
        fieldList.add("40");

        // When the code is in usCodes, only that one entry is sent; otherwise the rebuilt codes
        // list, which removeRequest has just reduced to this code, is sent.
        List<String> resultCodes = (usCodes.contains(tempQuoteCode)) ? Collections.singletonList(usCodes.get(usCodes.indexOf(tempQuoteCode))) : codes;

        sendRequestForTrade(resultCodes, fieldList, true, false, usFieldList, usEnabled);
    }

    class StockCodeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            ClientPortfolioStruct p1 = (ClientPortfolioStruct) o1;
            ClientPortfolioStruct p2 = (ClientPortfolioStruct) o2;
            // Codes are compared as strings, so "10" sorts before "9". Equal codes compare as 0.
            return p1.getStockCode().compareTo(p2.getStockCode());
        }
    }

    /**
     * Compares holdings by the column chosen in sortPortfolio. Numeric columns parse with a
     * default of 0, and equal values fall back to the stock code parsed as an int, 0 if not
     * numeric.
     */
    class PortfolioComparator extends BaseComparator implements Comparator {

        int sortColumn;

        public PortfolioComparator(int column, String order) {
            this.sortColumn = column;
            // An order of "A" calls setDescending(true), and any other value calls
            // setDescending(false).
            if ("A".equals(order)) {
                setDescending(true);
            } else {
                setDescending(false);
            }
        }

        public int compare(Object o1, Object o2) {
            ClientPortfolioStruct p1 = (ClientPortfolioStruct) o1;
            ClientPortfolioStruct p2 = (ClientPortfolioStruct) o2;
            return compareByColumn(p1, p2);
        }

        public int compareByColumn(ClientPortfolioStruct p1, ClientPortfolioStruct p2) {
            // A null on either side compares equal. Unknown column numbers also return 0, leaving
            // the order unchanged under Collections.sort.
            if (p1 == null || p2 == null) {
                return 0;
            }
            int code1 = TradeUtils.parseIntOr(p1.getStockCode(), 0);
            int code2 = TradeUtils.parseIntOr(p2.getStockCode(),0);
            switch (sortColumn) {
                case 2: // 最新
                    double q1 = TradeUtils.parseDoubleOr(p1.getNominal(), 0.0);
                    double q2 = TradeUtils.parseDoubleOr(p2.getNominal(), 0.0);
                    return compareDoubleThenInt(q1, q2, code1, code2);
                case 4:// 成本
                    double c1 = TradeUtils.parseDoubleOr(p1.getNominal(), 0.0);
                    double c2 = TradeUtils.parseDoubleOr(p2.getNominal(), 0.0);
                    return compareDoubleThenInt(c1, c2, code1, code2);
                case 1: // 名称
                    return compareLocalized(p1.getStockName(), p2.getStockName());
                case 5: // 數量
                    // Commas are removed before parsing, so "1,200" compares as 1200.
                    int q1Num = TradeUtils.parseIntOr(p1.getStockOnHand().replace(",", ""), 0);
                    int q2Num = TradeUtils.parseIntOr(p2.getStockOnHand().replace(",", ""), 0);
                    return compareIntegerThenInt(q2Num, q1Num, code1, code2);
                case 6: // 市值
                    double m1 = TradeUtils.parseDoubleOr(p1.getMktValue().replace(",", ""), 0.0);
                    double m2 = TradeUtils.parseDoubleOr(p2.getMktValue().replace(",", ""), 0.0);
                    return compareDoubleThenInt(m1, m2, code1, code2);
                case 0:
                    return compareNumericStrings(p1.getStockCode(), p2.getStockCode());
                default:
                    return 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: parentTab and usEnabled must be set before initViews, which reads the
        // tab's account and builds the market tabs from usEnabled.
        super.init();
        rootView = inflater.inflate(R.layout.com_talrotia_trade_profoil, null);
        parentTab = (TradeMainFragment) getParentFragment();

        this.inflater = inflater;
        usEnabled = MarketConstants.usMarket && AccountState.isUsAccess();

        initViews();
        // portfolio and accountInfo are registered with each view; onDestroyView unregisters them
        // along with tradeUpdate.
        TradeConnection.register2("portfolio", this);
        AppLog.log("TradeConnection", "register MsgType = portfolio");
        TradeConnection.register2("accountInfo", this);
        AppLog.log("TradeConnection", "register MsgType = accountInfo");
        // The observer is tied to the view lifecycle and also removed in onDestroyView. Each
        // change posts message 7777777.
        MainHelper.getLiveData().observe(getViewLifecycleOwner(), marketObserver);
        return createMaskingView(createView(rootView));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Recomputes the market flags, remarks and footer from displayList before giving it to the
     * adapter. It does nothing once onDestroyView has cleared the adapter.
     */
    protected void refreshAdapter() {
        if (adapter != null) {
            hasHkStock = false;
            hasAShareStock = false;
            hasGlobalStock = false;
            hasGmStock = false;
            hasUsStock = false;
            updateSectionVisibility();
            // With no sort column selected, the displayed rows are re-sorted by stock code before
            // being handed to the adapter.
            if (displayList.size() > 1 && selectedPosition == -1) {
                Collections.sort(displayList, new StockCodeComparator());
            }
            adapter.setItems(displayList);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Sent after refreshList or sortPortfolio. It shows errorMessage when nothing is
            // displayed, stops loading and any pull-to-refresh, then redraws the list.
            case 100003:
                emptyView.setText(errorMessage);
                emptyView.setVisibility((displayList.size() > 0) ? View.GONE : View.VISIBLE);
                setLoadingVisibility(false);
                if (isRefreshing) {
                    compeleteRefresh();
                }
                refreshAdapter();
                break;
            case MULTIQUOTE_GLOBAL_DATA:
                // Quote JSON arrives in the "Json" extra, and a missing extra parses as an empty
                // string. The parsed records go through refresh like any other quote batch.
                String data = msg.getData().getString("Json", "");
                ArrayList<QuoteRecord> quoteRecords = TradeUtils.searchSecurities(data,usEnabled);
                refresh(quoteRecords);
                break;
            case 7777777:
                if (isRT == true && !MainHelper.getBaseUrl().equals("0")) {
                    remarkLayout.setVisibility(View.VISIBLE);
                    quoteCountView.setText(AppBridge.getFormattedString(R.string.OrdTicket_Retaininfo) + MainHelper.getBaseUrl());
                }else {
                    remarkLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void dealWithErrorResponse() {
        super.dealWithErrorResponse();
        adapter.loading = false;
        adapter.notifyDataSetChanged();
    }

    public void openOrderTicket(ClientPortfolioStruct holding, String nominal, boolean onlyBs,
                                String bidAsk, boolean sellOnly, boolean sellAll) {

        String stockName = holding.getStockName();
        String currency = holding.getCurrency();
        String dtdcStockCode = holding.getDtdcStockCode();
        // Despite its name, sellPrice holds a quantity: the sellable quantity with commas removed
        // when selling all, otherwise 0. It is added as QTY only for bidAsk "S", and a non-numeric
        // quantity makes parseLong throw.
        long sellPrice = Long.parseLong(sellAll ? TradeUtils.removeCommas(holding.getSellableQty()) : "0");

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        if (!TradeUtils.isEmptyValue(parentTab.getAccountText()))
            extras.putString("ACCOUNT", parentTab.getAccountText());
        extras.putBoolean("SHOW_TAB", false);
        extras.putString("BID_ASK", bidAsk);

        if (sellOnly) {
            extras.putBoolean("ONLY_BS", true);
        }
        extras.putString("STOCK_CODE", holding.getStockCode());
        if (bidAsk.equals("S")) {
            extras.putLong("QTY", sellPrice);
        }
        // HK lines under realtime quotes never preset the nominal price; all other cases follow
        // onlyBs.
        if (holding.getExchangeCode().equals("HKG")) {
            if (isRT == true && !MainHelper.getBaseUrl().equals("0") ) {
                extras.putBoolean("SET_NOMINAL_PRICE", false);
            } else {
                extras.putBoolean("SET_NOMINAL_PRICE", onlyBs);
            }
        } else {
            extras.putBoolean("SET_NOMINAL_PRICE", onlyBs);
        }
        extras.putString("ORDER_ACTION", "N");
        extras.putInt("SRC", 3);
        extras.putString("STOCK_NAME", stockName);
        extras.putString("CURRENCY", currency);
        // A price that fails to parse is passed as 0.0.
        extras.putDouble("PRICE", TradeUtils.parseDoubleOr(TradeUtils.removeCommas(nominal),0.0));
        if (dtdcStockCode != null && !dtdcStockCode.equals("")) {
            extras.putString("DTDC_STOCK", dtdcStockCode);
            extras.putString("DTDC_STOCK_ONHAND", holding.getDtdcStockOnHand());
        }
        extras.putString("EXCHANGE_CODE", holding.getExchangeCode());
        extras.putBoolean("IS_SELL_ALL", sellAll);
        intent.putExtras(extras);

        AppBridge.getRepository().handleIntentPopup(intent, this);
    }
    /**
     * Maps the selected header view to a comparator column: code 0, name 1, price 2, average price
     * 4, on-hand 5, market value 6. With no selection the list is reversed only for order "D".
     * Every path ends with message 100003.
     */
    public void sortPortfolio() {
        switch (selectedPosition) {
            case -1:
                if ("D".equals(sortOrderType)) {
                    Collections.reverse(displayList);
                }
                break;
            case R.id.code:
                PortfolioComparator c1 = new PortfolioComparator(0, sortDirection);
                Collections.sort(displayList, c1);
                break;
            case R.id.name:
                PortfolioComparator c2 = new PortfolioComparator(1, sortDirection);
                Collections.sort(displayList, c2);
                break;
            case R.id.price_val:
                PortfolioComparator c3 = new PortfolioComparator(2, sortDirection);
                Collections.sort(displayList, c3);
                break;
            case R.id.onhand:
                PortfolioComparator c4 = new PortfolioComparator(5, sortDirection);
                Collections.sort(displayList, c4);
                break;
            case R.id.avg_price_val:
                PortfolioComparator c5 = new PortfolioComparator(4, sortDirection);
                Collections.sort(displayList, c5);
                break;
            case R.id.marketvalue:
                PortfolioComparator c6 = new PortfolioComparator(6, sortDirection);
                Collections.sort(displayList, c6);
                break;
        }

        mHandler.sendEmptyMessage(100003);
    }


    /**
     * Marks a resubscribe as pending, so refresh drops unready batches for the next 300 ms, then
     * applies the first record of the batch on the main thread.
     */
    public void scheduleQuoteUpdate(QuoteRecord record) {
        pendingResubscribe = true;
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                applyQuoteUpdate(record);
            }
        }, 300L);
    }
    private Observer<String> marketObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String status) {
            onMarketChanged(status);
        }

        public void onMarketChanged(@Nullable String status) {
            mHandler.sendEmptyMessage(7777777);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        setLoadingVisibility(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared subscription state, because the next view rebuilds it. The current
        // sort field and direction are kept in the alternate fields before observers and message
        // types are unregistered.
        usCodes.clear();
        removeRequest();
        codes.clear();
        resultMap.clear();
        listView = null;
        adapter = null;
        expanded = false;
        myOrderTabAlt = sortFieldCode;
        myOrderSideAlt = sortDirection;
        MainHelper.getLiveData().removeObserver(marketObserver);
        TradeConnection.unregister("portfolio", this);
        AppLog.log("TradeConnection", "unRegister MsgType = portfolio");
        TradeConnection.unregister("accountInfo", this);
        AppLog.log("TradeConnection", "unRegister MsgType = accountInfo");
        TradeConnection.unregister("tradeUpdate", this);
    }

    @Override
    public void refresh(ArrayList<QuoteRecord> results) {
        // The row loading state is cleared for realtime HK or US feeds before the base class
        // processes the batch.
        if (isAdded() && (isRT || isUSRT)) {
            adapter.loading = false;
        }
        super.refresh(results);

        if (results == null || results.size() == 0) return;

        boolean readyNow = allUsCodesReady(results);
        // A batch whose first US record has no prices is dropped while a resubscribe is pending.
        // Without a pending one, the batch is still merged and its display work is deferred.
        if (!readyNow && pendingResubscribe) return;

        for (QuoteRecord record : results) {
            // Matches each record to the first row whose exchange-qualified code equals the record
            // code. Name and currency are filled only when the row has none, falling back to
            // cached chart data and then to an empty string.
            for (int i = 0; i < portfolioList.size(); i++) {
                String code = TradeUtils.buildCodeWithExchange(portfolioList.get(i).getExchangeCode(), portfolioList.get(i).getStockCode());
                if (code.equals(record.getCode())) {
                    QuoteRecord lastChartData = MainHelper.getChartData(code);
                    if (TextUtils.isEmpty(portfolioList.get(i).getStockName())) {
                        if (record.getTcName() != null && record.getScName() != null && record.getName() != null) {
                            portfolioList.get(i).setStockName(QuoteIntegrate.processCodeName(record.getTcName(), record.getScName(), record.getEnName()));
                        } else {
                            portfolioList.get(i).setStockName(lastChartData != null ? QuoteIntegrate.processCodeName(lastChartData.getTcName(), lastChartData.getScName(), lastChartData.getEnName()) : "");
                        }
                    }

                    if (TextUtils.isEmpty(portfolioList.get(i).getCurrency())) {
                        if (record.getCurrency() != null && !record.getCurrency().equals("")) {
                            portfolioList.get(i).setCurrency(record.getCurrency());
                        } else {
                            portfolioList.get(i).setCurrency(lastChartData != null ? lastChartData.getCurrency() : "");
                        }
                    }
                }

                // Unparsable price or previous close counts as 0, which feeds isPrevCloseOnly. The
                // loop stops at the first matching row that has a price.
                if (code.equals(record.getCode()) && record.getNominal() != null) {
                    double lastPrice, previousClose;
                    try {
                        lastPrice = Double.parseDouble(record.getNominal());
                    } catch (Exception e) {
                        lastPrice = 0;
                    }

                    try {
                        previousClose = Double.parseDouble(record.getPrevClose());
                    } catch (Exception e) {
                        previousClose = 0;
                    }

                    if (isPrevCloseOnly(lastPrice, previousClose, portfolioList.get(i).getExchangeCode())) {
                        portfolioList.get(i).setPrevClose(true);
                        portfolioList.get(i).setNominal(String.valueOf(previousClose));
                        record.setNominal(String.valueOf(previousClose));
                    } else {
                        portfolioList.get(i).setPrevClose(false);
                        portfolioList.get(i).setNominal(String.valueOf(lastPrice));
                    }

                    // Same market value formula as updateMarketValues, but on doubles. For
                    // example, holdings 500 at 20.0 with rate 1.0 give 10000, and negative
                    // holdings count as 0.
                    if (!TextUtils.isEmpty(portfolioList.get(i).getStockOnHand()) && !TextUtils.isEmpty(portfolioList.get(i).getNominal())) {
                        try {
                            double holdings = Double.valueOf(portfolioList.get(i).getStockOnHand().replace(",", ""));
                            double nominal = Double.valueOf(portfolioList.get(i).getNominal().replace(",", ""));
                            holdings = (holdings < 0L ? 0L : holdings);

                            double exRate =  TradeStorage.getExRate2(portfolioList.get(i).getCurrency());
                            double rawVal = holdings * nominal * exRate;
                            if (portfolioList.get(i).getCurrency().equals("JPY") && TradeUtils.isHkOrGm(portfolioList.get(i).getExchangeCode())) {
                                rawVal *= 1000;
                            }
                            portfolioList.get(i).setMktValue(TradeUtils.formatAmount(rawVal));
                        } catch (Exception e) { }
                    }
                    break;
                }
            }
        }

        // Unready batches defer list redraw, totals and quote time to applyQuoteUpdate 300 ms
        // later; ready ones apply them now from the first record.
        if (!readyNow) {
            scheduleQuoteUpdate(results.get(0));
        } else {
            refreshAdapter();
            updateMarketValues();

            if (QuoteIntegrate.isHKId(results.get(0).getCode())) {
                hkTime = (results.get(0).getTime() == null) ?
                        times :  results.get(0).getTime() ;
            }
            if (results.get(0).getCode().startsWith("ASHG.")) {
                aShareTime = (results.get(0).getTime() == null) ? "" : results.get(0).getTime();
            }

            updateDelayInfo();

            QuoteRecord record = results.get(0);
            if  (adapter != null  && record != null && TradeUtils.stripLeadingZeros(PortfolioAdapter.selectedKey).equals(TradeUtils.stripLeadingZeros(record.getCode()))) {
                if (adapter.expanded) {
                    adapter.updateQuote(record);
                }
            }
        }

    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
        usFieldList.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // userVisible gates the list rebuild in applyTradeUpdate. Becoming visible rebuilds the
        // list from the account's holdings, with the updates taken while hidden.
        userVisible.set(isVisibleToUser);
        if (isVisibleToUser == true) {
            // Without a view only refreshList runs. With one, the account's rows are reloaded
            // first, so updates taken while hidden appear.
            if (rootView == null) refreshList(); else reloadAccountPortfolio();
        }
    }
    /**
     * Resubscribes every US holding with a non-empty code, qualified with its exchange. It does
     * nothing unless US access is enabled.
     */
    public void resubscribeUsQuotes() {
        if (usEnabled) {
            List<String> tempCodes = new ArrayList<>();
            for (int i = 0; i < portfolioList.size(); i++) {
                if (portfolioList.get(i).getExchangeCode().equals("US")) {
                    String code = portfolioList.get(i).getStockCode();
                    if (code.length() == 0) continue;

                    code = TradeUtils.buildCodeWithExchange(portfolioList.get(i).getExchangeCode(), code);
                    tempCodes.add(code);
                }
            }
            reSubscribeDataCoreLibrary(tempCodes);
        }
    }
    @Override
    public void updateAccount(String account) {
        // Calls while no view exists are ignored.
        if (rootView == null || adapter == null) {
            return;
        }
        adapter.reset();

        // The currency list is reloaded and reset to its first entry only when the account is real
        // and differs from the id shown. Re-selecting the same account keeps the chosen currency.
        if (accountDialog != null && !(account.equals("---")) && (!(accountIdView.getText().equals(account)))) {
            accountDialog.setItems((ArrayList) AppConfig.symbolCache.get(account));
            accountDialog.selectIndex(0);
        }
        reloadAccountPortfolio();
    }

    @Override
    public void sendRequest() {
        // A selected row gets a single-quote request only for streaming HK, streaming US, or GM
        // while the app is in the background. All other cases just hide loading.
        if (!adapter.selectedCode.isEmpty()) {
            String exchange = adapter.selectedExchange;
            if (exchange.equals("HKG") && isSS) {
                requestSingleQuote(adapter.selectedCode, exchange);
                return;
            } else if (exchange.equals("US") && isUSSS) {
                requestSingleQuote(adapter.selectedCode, exchange);
                return;
            } else if (exchange.equals("GM") && MainHelper.isBackground) {
                requestSingleQuote(adapter.selectedCode, exchange);
                return;
            }
        }
        setLoadingVisibility(false);
    }
}
