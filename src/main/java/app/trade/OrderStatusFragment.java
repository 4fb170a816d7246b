/*
 * Shows the account's order book as a list that can be filtered and sorted. When
 * SUPPORT_ALGO_ORDER_TYPE is set, a second tab shows conditional (algo) orders. Server messages
 * come in through handleMsg and are merged into allOrders or algoOrderList. After most changes
 * refreshList runs: it filters into filteredOrders and algoOrders, subscribes quotes for stocks
 * that have no cached quote, sorts, and posts message 100003 so _refreshUI updates the empty views
 * and the adapters. A right-side drawer holds tables of filter cells; choosing a cell sets one of
 * five filter strings and shows a chip that resets that filter to "ALL" when tapped. Cancel and
 * modify actions open confirm dialogs, call TradeApi or the ticket popup, and show results in a
 * TradeMsgDialog.
 */
package app.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrderConditionStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderUpdate;
import com.talrotia.android.iq.nstd.msg.Instruction;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.TradeStutaPopScrollView;
import com.talrotia.android.iq.trade.struct.ComparatorOrderDetailList;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import network.ResponseError;
import app.quote.QuoteRecord;

import app.account.AppConfig;
import app.login.BaseComparator;
import app.login.SessionStore;
import app.login.SysSettings;
import app.portfolio3.MsgTypeRegistry;
import app.portfolio3.TradeConnection;
import app.tfa.DebugFlags;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses state inherited from SortableDetailFragment: codes, fieldList, usFieldList, resultMap,
 * selectedPosition, sortDirection, sortOrderType, listView, mHandler and the request helpers.
 * onCreateView binds the views in initViews before it registers with TradeConnection, so the
 * message handlers find their views in place.
 */
public class OrderStatusFragment extends SortableDetailFragment implements OrderActionListener {
    private View rootView;
    protected OrderStatusAdapter orderAdapter;
    private TransTextView emptyView;
    private TradeMainFragment parentFragment;
    private String sessionId;
    private LayoutInflater layoutInflater;
    private Button ahShareFilterBtn;
    private Button statusFilterBtn;
    private Button stockCodeFilterBtn;
    private Button buySellFilterBtn;
    private Button accountFilterBtn;
    private LinearLayout qtyColumn;
    private LinearLayout priceColumn;
    private TextView rejectReasonView;
    private TransTextView averagePriceView;
    private TradeStutaPopScrollView priceScroll;
    private TradeStutaPopScrollView qtyScroll;
    /**
     * Orders from allOrders that pass matchesFilters. OrderStatusAdapter is built with this same
     * list instance, so filterOrders clears it and refills it in place rather than replacing it.
     */
    private ArrayList filteredOrders = new ArrayList();
    /**
     * The whole order book as OrderStruct rows. handleOrderBook replaces it with a new list, and
     * applyOrderUpdate patches one row at a time.
     */
    private ArrayList allOrders = new ArrayList();
    /**
     * Text for the basic tab's empty view. refreshList sets it to the RTN00004 string when no
     * order passes the filters and clears it otherwise.
     */
    private String message = "";
    /**
     * Return code of the latest cancel reply. It is a field rather than a local because the dialog
     * confirm listeners read it when tapped, to decide whether "-3" opens the confirm dialog.
     */
    private String returnCode = "";
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    ArrayList tradeHistList = new ArrayList();
    /**
     * Reference of the order whose trade detail is open. applyTradeUpdate merges only trades and
     * orders whose origOrderId equals this value.
     */
    public String origOrderId = "";
    /**
     * The previous order update, kept so that an accepted modification of the same order can be
     * detected; that case scrolls the list back to the top.
     */
    Order lastOrderUpdate = null;
    /**
     * True while the tab is on screen. The update handlers call refreshList only while it is set.
     */
    private AtomicBoolean visibleToUser = new AtomicBoolean(false);
    /**
     * Set by applyOrderUpdate when an update arrives while the tab is hidden.
     */
    private AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    /**
     * Account chosen in the parent fragment, stored by updateAccount. When it is empty or equals
     * the acc_all string, collectAccountIds and collectStockCodes take every order.
     */
    String accountFilter = "";
    boolean basicTabSelected = true;
    protected AlgoOrderStatusAdapter algoAdapter;
    private MyListViewItemNoMove algoListView;
    /**
     * Algo orders that pass the account check in filterOrders; these are the rows the algo adapter
     * shows.
     */
    private ArrayList algoOrders = new ArrayList();
    /**
     * All algo orders from the last algoOrderBook reply. AlgoOrderTimeComparator keeps them newest
     * first, and the three algo update handlers patch them in place.
     */
    private List algoOrderList = new ArrayList();
    private TransTextView algoEmptyView;
    private String algoMessage = "";
    ViewSwitcher statusSwitcher;
    TextView basicOrderTab;
    TextView conditionOrderTab;
    boolean algoOrderEnabled;
    /**
     * Set on each trade update. openFilterDrawer then rebuilds the stock and account tables once,
     * the next time the drawer opens, instead of once per message.
     */
    private AtomicBoolean stockListDirty = new AtomicBoolean(false);
    private AtomicBoolean accountListDirty = new AtomicBoolean(false);
    /**
     * 0 lets matchesFilters accept any order that passes the other filters. 1 keeps only W and Q
     * orders. Any other value rejects every order.
     */
    private int statusFilterMode = 0;
    private int pendingSelectIndex = -1;
    /**
     * Makes setupFilterTables run only for the first orderBook reply after each onCreateView;
     * onDestroyView clears it again.
     */
    private boolean initialized = false;
    private ArrayList savedOrders = new ArrayList();
    private ArrayList savedAlgoOrders = new ArrayList();
    /**
     * Shared by both cancel confirms. While one is showing, another confirm request returns
     * without opening a dialog.
     */
    Dialog confirmDialog;
    private Dialog loadingDialog;
    OrderStruct selectedOrder;
    /**
     * Passed to TradeUtils.searchSecurities when quote JSON arrives. onCreateView sets it from
     * MarketConstants.maskSupported and AccountState.isMaskingAllowed.
     */
    private boolean maskingEnabled;
    /**
     * The five drawer filters. "ALL" means no filtering; any other value is the tag of the chosen
     * cell. resetFilters sets all five back to "ALL".
     */
    private String ahShareFilter = "ALL";
    private String statusFilter = "ALL";
    private String stockCodeFilter = "ALL";
    private String buySellFilter = "ALL";
    private String accountIdFilter = "ALL";

    // arrange the layout of filter drawer
    private void setupFilterTables() {
        // Builds the three fixed drawer tables: exchanges, order statuses and buy/sell. The
        // account and stock-code tables are built by their own methods because their contents
        // change with the order book.
        Context activity = getActivity();

        ArrayList<String> ahShareList = new ArrayList<String>();
        ArrayList<String> orderStatusList = new ArrayList<String>();
        ArrayList<String> bidAskList = new ArrayList<String>();

        // With only one exchange the exchange table gets no rows, and this separator is hidden
        // instead.
        View divider = rootView.findViewById(R.id.separator01);

        //AH Share List
        if (AppConfig.exchangeList.size() > 1) {
            // The reordering works on a clone so AppConfig.exchangeList keeps its own order. HK
            // ends up first, ASHG second and GM last. For example, [GM, X, HK, ASHG] becomes [HK,
            // ASHG, X, GM].
            ahShareList = (ArrayList) AppConfig.exchangeList.clone();
            if (ahShareList.remove(getActivity().getString(R.string.ExchangeIdList_ASHG))) {
                ahShareList.add(0, getActivity().getString(R.string.ExchangeIdList_ASHG));
            }
            if (ahShareList.remove(getActivity().getString(R.string.ExchangeIdList_HK))) {
                ahShareList.add(0, getActivity().getString(R.string.ExchangeIdList_HK));
            }
            if (ahShareList.remove(getActivity().getString(R.string.ExchangeIdList_GM))) {
                ahShareList.add(ahShareList.size(), getActivity().getString(R.string.ExchangeIdList_GM));
            }
        } else {
            divider.setVisibility(View.GONE);
        }

        //Order Status List
        orderStatusList.add("Q");
        orderStatusList.add("CN");
        orderStatusList.add("F");
        // PF is offered unless the SUPPORT_PARTIAL_FILL setting is exactly "N".
        if (!SysSettings.getSetting(SysSettings.SettingKey.SUPPORT_PARTIAL_FILL).equals("N")) {
            orderStatusList.add("PF");
        }
        orderStatusList.add("Rej");
        orderStatusList.add("W");

        //Bid Ask List
        bidAskList.add("BID");
        bidAskList.add("ASK");

        //AH Share list
        TableLayout drawerTable = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_ah_share_table);
        // Cells are placed two per row. When the list has an odd length, the last row gets an
        // empty filler cell from createFilterCell, so its single item keeps half the width. For
        // example, three exchanges give rows [a, b] and [c, blank]; two exchanges give one full
        // row and the loop ends with no filler.
        int j = 0;

        while (j < ahShareList.size()) {
            TableRow row = new TableRow(activity);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
            rowParams.height = LayoutParams.WRAP_CONTENT;
            rowParams.width = LayoutParams.MATCH_PARENT;
            row.setLayoutParams(rowParams);

            for (int k = 0; k < 2; k++) {
                if (j == ahShareList.size()) {
                    row.addView(createFilterCell());
                    break;
                }
                String item = ahShareList.get(j);
                TextView tv = createFilterCell();
                // The tag holds the raw exchange code. The click handler stores it in
                // ahShareFilter, and matchesFilters compares it with order.getExchangeCode().
                tv.setTag(item);
                tv.setText(TradeUtils.getExchangeName(item, getActivity()));
                applyFilterTextSize(tv);

                tv.setTextColor(getResources().getColor(R.color.orderdetail_tvbg_white));
                tv.setBackgroundColor(TradeUtils.getExchangeColor(item, getActivity()));

                row.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String itemTag = (String) view.getTag();
                        // Tapping the filter already in force only closes the drawer, so the list
                        // is not filtered and sorted again for nothing.
                        if (ahShareFilter.equals(itemTag)) {
                            closeDrawer2(view);
                            return;
                        }
                        ahShareFilter = itemTag;
                        updateAhShareFilterButton();
                        // The message is cleared first; refreshList then sets it again from the
                        // size of the newly filtered list.
                        message = "";
                        refreshList();
                        closeDrawer2(view);
                    }
                });
                j++;
            }

            drawerTable.addView(row);
        }

        //Order Status list
        drawerTable = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_sts_table);

        int m = 0;
        while (m < orderStatusList.size()) {
            TableRow row = new TableRow(activity);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
            rowParams.height = LayoutParams.WRAP_CONTENT;
            rowParams.width = LayoutParams.MATCH_PARENT;
            row.setLayoutParams(rowParams);

            for (int n = 0; n < 2; n++) {
                if (m == orderStatusList.size()) {
                    row.addView(createFilterCell());
                    break;
                }
                String item = orderStatusList.get(m);
                TextView tv = createFilterCell();
                tv.setTag(item);
                // OrderStatusStruct supplies the label, text colour and background colour for the
                // status code. updateStatusFilterButton reads the same struct, so the chip matches
                // the chosen cell.
                OrderStatusStruct os = OrderStatusStruct.getOrderStatusStruct(activity, item);
                tv.setText(os.getStatusStringId());
                applyFilterTextSize(tv);
                tv.setTextColor(os.getStatusColorId());
                GradientDrawable background = (GradientDrawable) activity.getResources().getDrawable(R.drawable.ord_sts_tv);
                background.setColor(os.getStatusBackgroundColorId());
                tv.setBackground(background);
                row.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String itemTag = (String) view.getTag();
                        if (statusFilter.equals(itemTag)) {
                            closeDrawer2(view);
                            return;
                        }
                        statusFilter = itemTag;
                        updateStatusFilterButton();
                        message = "";
                        refreshList();
                        closeDrawer2(view);
                    }
                });
                m++;
            }
            drawerTable.addView(row);
            // Leaves the loop as soon as every status is placed, ending at the same point the
            // while condition would.
            if (m == orderStatusList.size()) {
                break;
            }
        }

        //BID ASK List
        drawerTable = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_buy_sell_table);
        int bidAskNo = 0;
        while (bidAskNo < bidAskList.size()) {
            TableRow row = new TableRow(activity);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
            rowParams.height = LayoutParams.WRAP_CONTENT;
            rowParams.width = LayoutParams.MATCH_PARENT;
            row.setLayoutParams(rowParams);

            for (int bTMaxRow = 0; bTMaxRow < 2; bTMaxRow++) {
                if (bidAskNo == bidAskList.size()) {
                    row.addView(createFilterCell());
                    break;
                }
                String item = bidAskList.get(bidAskNo);
                TextView tv = createFilterCell();
                // The tag is set before item is replaced by its localised label. The stored filter
                // value therefore stays "BID" or "ASK", which is what matchesFilters and
                // updateBuySellFilterButton compare against.
                tv.setTag(item);

                int bg_color;
                int cl_color;
                Resources res = activity.getResources();
                bg_color = res.getColor(R.color.white);
                // Text is always white. The background starts white and is replaced by the bid or
                // ask colour below.
                cl_color = res.getColor(R.color.white);

                if (item.equals("BID")) {
                    item = (String) res.getText(R.string.bid_for_orderbook);
                    bg_color = res.getColor(R.color.bid);
                } else if (item.equals("ASK")) {
                    item = (String) res.getText(R.string.ask_for_orderbook);
                    bg_color = res.getColor(R.color.ask);
                }
                tv.setText(item);
                applyFilterTextSize(tv);
                tv.setTextColor(cl_color);

                GradientDrawable background = (GradientDrawable) res.getDrawable(R.drawable.ord_sts_tv);
                background.setColor(bg_color);
                tv.setBackground(background);
                row.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String itemTag = (String) view.getTag();

                        if (buySellFilter.equals(itemTag)) {
                            closeDrawer2(view);
                            return;
                        }
                        buySellFilter = itemTag;
                        updateBuySellFilterButton();
                        message = "";
                        refreshList();
                        closeDrawer2(view);
                    }
                });
                bidAskNo++;
            }
            drawerTable.addView(row);
            if (bidAskNo == bidAskList.size()) {
                break;
            }
        }
    }

    private void populateAccountFilter() {
        // Rebuilds the account table from collectAccountIds. Old rows are removed first, so
        // repeated calls from handleMsg, updateAccount and openFilterDrawer do not pile up
        // duplicate rows.
        Context activity = getActivity();

        ArrayList<String> accountList = collectAccountIds();

        TableLayout drawerTable = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_acc_table);
        drawerTable.removeAllViews();
        int i = 0;

        while (i < accountList.size()) {
            TableRow row = new TableRow(activity);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
            rowParams.height = LayoutParams.WRAP_CONTENT;
            rowParams.width = LayoutParams.MATCH_PARENT;
            row.setLayoutParams(rowParams);

            for (int k = 0; k < 2; k++) {
                if (i == accountList.size()) {
                    row.addView(createFilterCell());
                    break;
                }
                String item = accountList.get(i);
                TextView tv = createFilterCell();
                tv.setTag(item);

                Resources res = activity.getResources();
                tv.setText(item);
                applyFilterTextSize(tv);
                tv.setTextColor(res.getColor(R.color.black));
                GradientDrawable background = (GradientDrawable) res.getDrawable(R.drawable.ord_sts_tv);
                background.setColor(res.getColor(R.color.white));
                tv.setBackground(background);
                row.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String itemTag = (String) view.getTag();
                        if (accountIdFilter.equals(itemTag)) {
                            closeDrawer2(view);
                            return;
                        }
                        accountIdFilter = itemTag;
                        updateAccountFilterButton();
                        message = "";
                        refreshList();
                        closeDrawer2(view);
                    }
                });
                i++;
            }

            drawerTable.addView(row);
            if (i == accountList.size()) {
                break;
            }
        }
    }

    private void populateStockCodeFilter() {
        // Same layout and click flow as populateAccountFilter, using the distinct stock codes from
        // collectStockCodes; the chosen code is stored in stockCodeFilter.
        Context activity = getActivity();

        ArrayList<String> stockCodeList = collectStockCodes();

        TableLayout drawerTable = (TableLayout) rootView.findViewById(R.id.trdsts_drawer_stock_code_table);
        drawerTable.removeAllViews();
        int i = 0;

        while (i < stockCodeList.size()) {
            TableRow row = new TableRow(activity);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
            rowParams.height = LayoutParams.WRAP_CONTENT;
            rowParams.width = LayoutParams.MATCH_PARENT;
            row.setLayoutParams(rowParams);

            for (int k = 0; k < 2; k++) {
                if (i == stockCodeList.size()) {
                    row.addView(createFilterCell());
                    break;
                }
                String item = stockCodeList.get(i);
                TextView tv = createFilterCell();
                tv.setTag(item);

                Resources res = activity.getResources();
                tv.setText(item);
                applyFilterTextSize(tv);
                tv.setTextColor(res.getColor(R.color.black));
                GradientDrawable background = (GradientDrawable) res.getDrawable(R.drawable.ord_sts_tv);
                background.setColor(res.getColor(R.color.white));
                tv.setBackground(background);
                row.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String itemTag = (String) view.getTag();
                        if (stockCodeFilter.equals(itemTag)) {
                            closeDrawer2(view);
                            return;
                        }
                        stockCodeFilter = itemTag;
                        updateStockCodeFilterButton();
                        message = "";
                        refreshList();
                        closeDrawer2(view);
                    }
                });
                i++;
            }

            drawerTable.addView(row);
            if (i == stockCodeList.size()) {
                break;
            }
        }
    }

    /**
     * The central refresh path. filterOrders rebuilds both visible lists and adds their stock
     * codes to codes; each empty-view message is then chosen from the size of its list.
     */
    private void refreshList() {
        filterOrders();

        if (filteredOrders.size() == 0) {
            message = AppBridge.getFormattedString(R.string.RTN00004);
        } else {
            message = "";
        }
        if (algoOrders.size() == 0) {
            algoMessage = AppBridge.getFormattedString(R.string.RTN00004);
        } else {
            algoMessage = "";
        }

        // When codes were collected, requestQuotes re-subscribes and sortOrders posts 100003 after
        // sorting. With no codes, neither happens and 100003 is posted directly, so the UI still
        // updates.
        if (codes.size() > 0) {
            requestQuotes();
            sortOrders();
        } else {
            this.mHandler.sendEmptyMessage(100003);
        }
    }

    private void requestQuotes() {
        // Removes the previous subscription and empties codes, fieldList and usFieldList. The raw
        // codes gathered by filterOrders are therefore replaced by the exchange-prefixed ones
        // collected below.
        removeRequest();
        // Only stocks without a usable cached quote are subscribed. Orders that do have one get
        // the quote's name and the first three characters of its currency immediately.
        for (OrderStruct order : (ArrayList<OrderStruct>) filteredOrders) {
            String stockCode = order.getStockCode();
            if (stockCode.length() != 0) {
                String prodcode = TradeUtils.buildCodeWithExchange(order.getExchangeCode(), order.getStockCode());
                QuoteRecord quote = MainHelper.getChartData(prodcode);
                if (TradeUtils.isQuoteMissing(quote)) {
                    // For ASHG the "ASHG." text is removed from the code, which is then converted
                    // with toAShareCode before it is subscribed.
                    if (order.getExchangeCode().equals("ASHG")) {
                        prodcode = prodcode.replace("ASHG.", "");
                        prodcode = TradeUtils.toAShareCode(prodcode);
                    }

                    // Each code is added once, even when several orders share the same stock.
                    if (!codes.contains(prodcode)) {
                        codes.add(prodcode);
                    }
                } else {
                    order.setStockName(quote.getName());
                    order.setStockCcy(quote.getCurrency().substring(0, 3));
                }
            }
        }

        if (algoOrderEnabled) {
            for (AlgoOrder algoOrder : (ArrayList<AlgoOrder>) algoOrders) {
                if (algoOrder.getSecId().length() != 0) {
                    String prodCode = TradeUtils.buildCodeWithExchange(algoOrder.getExchangeId(), algoOrder.getSecId());
                    QuoteRecord quote = MainHelper.getChartData(prodCode);
                    if (TradeUtils.isQuoteMissing(quote)) {
                        if (algoOrder.getExchangeId().equals("ASHG")) {
                            prodCode = prodCode.replace("ASHG.", "");
                            prodCode = TradeUtils.toAShareCode(prodCode);
                        }
                        codes.add(prodCode);
                    } else {
                        algoOrder.setStockName(quote.getName());
                        algoOrder.setStockCcy(quote.getCurrency().substring(0, 3));
                    }
                }
            }
        }

        // Field ids requested for every code in the subscription. usFieldList is a separate set
        // passed alongside them.
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("53");
        fieldList.add("52");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("84");
        fieldList.add("85");

        //Request for US
        usFieldList.add("1");
        usFieldList.add("2");
        usFieldList.add("3");
        usFieldList.add("4");
        usFieldList.add("85");

        // Sends the subscription for the codes that are still missing quotes.
        sendRequestForTrade(codes, fieldList, false, false, usFieldList, false);
    }

    /**
     * Leaves the chip buttons untouched. onDestroyView calls this so a recreated view starts with
     * no filters.
     */
    private void resetFilters() {
        ahShareFilter = "ALL";
        statusFilter = "ALL";
        stockCodeFilter = "ALL";
        buySellFilter = "ALL";
        accountIdFilter = "ALL";
    }

    private void applyFilterTextSize(TextView tv) {
        // On extra-large screens filter cells use 28 sp text; on other screens the default size
        // stays.
        if (getResources().getBoolean(R.bool.isXlarge)) {
            tv.setTextSize(28);
        }
    }

    /**
     * Shows the loading dialog, then asks TradeApi to cancel by instruction sequence. A reply
     * string goes to showCancelAlgoResult; a network error shows the generic error dialog.
     */
    private void cancelAlgoOrder(final AlgoOrder algoOrder) {
        TradeUtils.showLoadingDialog();
        TradeApi.cancelAlgoOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showCancelAlgoResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                TradeUtils.showNetErrorDialog();
            }
        }, sessionId, algoOrder.getInstructionSeq());
    }

    /**
     * Cancels by reference number and exchange code. The reply string is parsed by
     * showCancelOrderResult, which also closes the loading dialog.
     */
    private void cancelOrder(final OrderStruct order) {
        TradeUtils.showLoadingDialog();
        TradeApi.cancelOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showCancelOrderResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                TradeUtils.showNetErrorDialog();
            }
        }, sessionId, order.getRefNumber(), order.getExchangeCode());
    }

    /**
     * Maps the selected header's view id to a sort field of OrderSortComparator, and sortDirection
     * sets the direction. For example, R.id.price sorts by order price and R.id.good_til by
     * good-till date.
     */
    public void sortOrders() {
        switch (selectedPosition) {
            case R.id.code:
                Collections.sort(this.filteredOrders, new OrderSortComparator(0, sortDirection));
                break;
            case R.id.name:
                Collections.sort(this.filteredOrders, new OrderSortComparator(1, sortDirection));
                break;
            case R.id.price:
                Collections.sort(this.filteredOrders, new OrderSortComparator(2, sortDirection));
                break;
            case R.id.order_type:
                Collections.sort(this.filteredOrders, new OrderSortComparator(7, sortDirection));
                break;
            case R.id.buy_sell:
                Collections.sort(this.filteredOrders, new OrderSortComparator(8, sortDirection));
                break;
            case R.id.status:
                Collections.sort(this.filteredOrders, new OrderSortComparator(9, sortDirection));
                break;
            case R.id.ref_no:
                Collections.sort(this.filteredOrders, new OrderSortComparator(10, sortDirection));
                break;
            case R.id.good_til:
                Collections.sort(this.filteredOrders, new OrderSortComparator(11, sortDirection));
                break;
            // -1 means no column is selected. The list keeps its filter order, reversed when
            // sortOrderType is "A".
            case -1:
                if ("A".equals(sortOrderType)) {
                    Collections.reverse(filteredOrders);
                    break;
                }
                break;
        }

        // Posted for every branch, so _refreshUI always pushes the sorted list to the adapters.
        mHandler.sendEmptyMessage(100003);
    }

    private void updateAccountFilterButton() {
        // Shows the account chip labelled with the chosen id. When the filter is "ALL", the chip
        // fades out over 100 ms and is hidden.
        String acctId = this.accountIdFilter;

        GradientDrawable background = (GradientDrawable) accountFilterBtn.getBackground();
        background.setColor(getActivity().getResources().getColor(R.color.background_color_order_status_other));

        if (!acctId.equals("ALL")) {
            accountFilterBtn.setText(acctId);
            accountFilterBtn.setVisibility(View.VISIBLE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            anim.setDuration(100);
            accountFilterBtn.startAnimation(anim);
            accountFilterBtn.setVisibility(View.GONE);
        }
    }

    private void updateBuySellFilterButton() {
        // Only the values BID and ASK set the chip's colour and label; either way the chip becomes
        // visible when the filter is not "ALL".
        if (!buySellFilter.equals("ALL")) {
            GradientDrawable background = (GradientDrawable) buySellFilterBtn.getBackground();
            if (buySellFilter.equals("BID")) {
                background.setColor(getActivity().getResources().getColor(R.color.bid));
                buySellFilterBtn.setText(R.string.bid);
            } else if (buySellFilter.equals("ASK")) {
                background.setColor(getActivity().getResources().getColor(R.color.ask));
                buySellFilterBtn.setText(R.string.ask);
            }

            buySellFilterBtn.setVisibility(View.VISIBLE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            anim.setDuration(100);
            buySellFilterBtn.startAnimation(anim);
            buySellFilterBtn.setVisibility(View.GONE);
        }
    }

    private void updateAhShareFilterButton() {
        // The chip takes the exchange's name and colour from TradeUtils, as the drawer cell does.
        GradientDrawable background = (GradientDrawable) ahShareFilterBtn.getBackground();
        String exchangeCode;

        if (!ahShareFilter.equals("ALL")) {
            exchangeCode = TradeUtils.getExchangeName(ahShareFilter, getActivity());
            background.setColor(TradeUtils.getExchangeColor(ahShareFilter, getActivity()));
            ahShareFilterBtn.setText(exchangeCode);
            ahShareFilterBtn.setVisibility(View.VISIBLE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            anim.setDuration(100);
            ahShareFilterBtn.startAnimation(anim);
            ahShareFilterBtn.setVisibility(View.GONE);
        }
    }

    private void updateStatusFilterButton() {
        if (!statusFilter.equals("ALL")) {
            // The status chip copies its label and colours from OrderStatusStruct for the chosen
            // code.
            OrderStatusStruct os = OrderStatusStruct.getOrderStatusStruct(rootView.getContext(), statusFilter);
            statusFilterBtn.setText(os.getStatusStringId());
            statusFilterBtn.setTextColor(os.getStatusColorId());
            GradientDrawable background = (GradientDrawable) statusFilterBtn.getBackground();
            background.setColor(os.getStatusBackgroundColorId());

            statusFilterBtn.setVisibility(View.VISIBLE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            anim.setDuration(100);
            statusFilterBtn.startAnimation(anim);
            statusFilterBtn.setVisibility(View.GONE);
        }
    }

    private void updateStockCodeFilterButton() {
        // Unlike the bid/ask and status chips, the stock code chip always uses the neutral
        // background colour.
        GradientDrawable background = (GradientDrawable) stockCodeFilterBtn.getBackground();
        background.setColor(getActivity().getResources().getColor(R.color.background_color_order_status_other));

        if (!stockCodeFilter.equals("ALL")) {
            stockCodeFilterBtn.setText(stockCodeFilter);
            stockCodeFilterBtn.setVisibility(View.VISIBLE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            anim.setDuration(100);
            stockCodeFilterBtn.startAnimation(anim);
            stockCodeFilterBtn.setVisibility(View.GONE);
        }
    }

    //check if the order matches the current filter settings
    private boolean matchesFilters(OrderStruct order) {

        // Returns false at the first filter that does not match. The parent fragment's account is
        // checked first: an order passes only if its account id equals that text ignoring case, or
        // the text is the acc_all string. A null text counts as acc_all.
        String acctId;
        if (parentFragment.getAccountText() != null) {
            acctId = parentFragment.getAccountText();
        } else {
            acctId = AppBridge.getFormattedString(R.string.acc_all);
        }
        if (!acctId.equalsIgnoreCase(order.getAccountId()) && !acctId.equalsIgnoreCase(AppBridge.getFormattedString(R.string.acc_all))) {
            return false;
        }
        // The stock code filter needs an exact, case-sensitive match.
        if (!order.getStockCode().equals(stockCodeFilter) && !stockCodeFilter.equals("ALL")) {
            return false;
        }
        if (!ahShareFilter.equals("ALL") && !ahShareFilter.equals(order.getExchangeCode())) {
            return false;
        }
        // Status is compared through the code TradeUtils derives from the raw status and the
        // executed quantity. That derived code, not the raw status, must equal the chosen cell's
        // tag.
        if (!(TradeUtils.getOrderStatusCode(order.getStatus(), order.getExeQty()).equals(statusFilter)) && !statusFilter.equals("ALL")) {
            return false;
        }
        // BID keeps only order type "B" and ASK only "S"; the filter value "ALL" skips this check.
        if (!buySellFilter.equals("ALL")) {
            if (buySellFilter.equals("BID") && !order.getOrderType().equals("B")) {
                return false;
            }
            if (buySellFilter.equals("ASK") && !order.getOrderType().equals("S")) {
                return false;
            }
        }
        // The drawer's account filter applies on top of the parent account check above, and it
        // compares case-sensitively.
        if (!accountIdFilter.equals("ALL") && !accountIdFilter.equals(order.getAccountId())) {
            return false;
        }
        if (statusFilterMode == 0) {
            return true;
        } else if (statusFilterMode == 1) {
            // mode 1 keeps only W and Q orders
            return order.getStatus().equalsIgnoreCase("W") || order.getStatus().equalsIgnoreCase("Q");
        }
        return false;
    }

    //convert a time string of format(yyyyMMddHHmmss) to the long
    private Long parseCompactDate(String dateString) throws ParseException {
        // Creates a new SimpleDateFormat on each call and uses the default time zone. A
        // ParseException goes to the caller when no date can be parsed.
        Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateString);
        return date.getTime();
    }

    //convert a time string of format(yyyy-MM-dd HH:mm:ss) to the long
    private Long parseDashDate(String dateString) throws ParseException {
        // Same as parseCompactDate, but for the dashed layout that order datetimes use.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
        return date.getTime();
    }

    //show the result string for cancel algo order
    private void showCancelAlgoResult(String cancelResult) {
        // RTN00001 stays as the code when the reply has no returnCode key.
        TradeUtils.dismissLoadingDialog();
        Resources res = AppBridge.getAppResources();
        returnCode = "RTN00001";
        String title = "";

        Map retMap = TradeUtils.parseJsonToMap(cancelResult);
        if (retMap.containsKey("returnCode")) {
            returnCode = (String) retMap.get("returnCode");
        }
        message = "";
        // Only "0" counts as success. Any other code gets the fail title and a message built from
        // the code and the text ReturnCodeMessages gives for it, with the server's returnMsg
        // passed along.
        if (returnCode.equals("0")) {
            title = AppBridge.getFormattedString(R.string.trdsts_cancel_success);
        } else {
            title = AppBridge.getFormattedString(R.string.trade_alert_title_fail);
            message = AppBridge.getFormattedString(R.string.trade_alert_cancelOrder_failed, returnCode, ReturnCodeMessages.getReturnMessage(returnCode, res, (String) retMap.get("returnMsg")));
            message = message + "\n";
        }

        // The dialog is created with the return code. Its confirm listener reads the returnCode
        // field when tapped, and on "-3" opens TradeUtils.showConfirmDialog.
        final TradeMsgDialog tradeDialog = new TradeMsgDialog(0, returnCode);
        tradeDialog.setTitle(title);
        TradeUtils.dismissLoadingDialog();
        tradeDialog.showMsg(message);
        tradeDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                if (returnCode.equals("-3"))
                    TradeUtils.showConfirmDialog();
            }
        });
    }

    //show the result string for cancel normal order
    private void showCancelOrderResult(String cancelResult) {
        // The reply may be a JSON object or a delimited string. The literal RTN00001 skips parsing
        // entirely and keeps RTN00001 as the code.
        TradeUtils.dismissLoadingDialog();
        Resources res = AppBridge.getAppResources();
        returnCode = "RTN00001";
        String title = "";
        String[] retData = null;
        String refNo = null;
        HashMap retMap = null;
        if (!cancelResult.equals("RTN00001")) {
            boolean isJson = TradeUtils.isJsonObjectString(cancelResult);
            // For JSON, returnCode is read together with origOrderId; otherwise errorCode is used;
            // with neither key the code becomes RTN00002.
            if (isJson) {
                retMap = TradeUtils.parseJsonToMap(cancelResult);
                if (retMap.containsKey("returnCode")) {
                    returnCode = (String) retMap.get("returnCode");
                    refNo = (String) retMap.get("origOrderId");
                } else if (retMap.containsKey("errorCode")) {
                    returnCode = (String) retMap.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
            } else {
                // For a delimited reply, a single part is just the return code. Two or more parts
                // give the code first and the reference number second.
                retData = TradeUtils.splitDelimitedData(cancelResult);
                if (!(retData.length == 1)) {
                    returnCode = retData[0];
                    refNo = retData[1];
                } else {
                    returnCode = retData[0];
                }
            }
        }
        message = "";
        if (returnCode.equals("0")) {
            title = AppBridge.getFormattedString(R.string.trdsts_cancel_success);
        } else {
            title = AppBridge.getFormattedString(R.string.trade_alert_title_fail);
            // retMap is null for delimited replies, so no server message is passed on in that
            // case.
            String msg = retMap != null ? (String) retMap.get("returnMsg") : "";
            message = AppBridge.getFormattedString(R.string.trade_alert_cancelOrder_failed, returnCode, ReturnCodeMessages.getReturnMessage(returnCode, res, msg));
            message = message + "\n";
        }
        // A non-blank reference number is appended after the ref-no label, on success as well as
        // failure.
        if (refNo != null && !refNo.trim().equals("")) {
            message = message + res.getText(R.string.trdsts_ref_no) + " : " + refNo;
        }
        final TradeMsgDialog tradeDialog = new TradeMsgDialog(0, returnCode);
        tradeDialog.setTitle(title);
        TradeUtils.dismissLoadingDialog();
        tradeDialog.showMsg(message);
        tradeDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                if (returnCode.equals("-3"))
                    TradeUtils.showConfirmDialog();
            }
        });
    }

    //show the list of orders with trades
    private void showOrderDetail(OrderStruct order, ArrayList tradeHists) {
        // Closes the general loading dialog and shows loadingDialog, which holds the detail view.
        // The price and quantity columns are then rebuilt from scratch, so repeated calls do not
        // add rows twice.
        TradeUtils.dismissLoadingDialog();
        this.loadingDialog.show();
        this.priceColumn.removeAllViews();
        this.qtyColumn.removeAllViews();

        // Each row is 20 units high, scaled by the layout ratio and the screen scale; the scroll
        // heights below use the same 20-unit step.
        LinearLayout.LayoutParams traParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (20.0f * AppBridge.getLayoutRatio() * AppBridge.getScale()));
        int countTrade = tradeHists.size();

        if (countTrade > 1) {
            // Trades are ordered by ComparatorOrderDetailList; the sort is skipped when there are
            // fewer than two.
            Collections.sort(tradeHists, new ComparatorOrderDetailList());
        }
        for (int i = 0; i < tradeHists.size(); i++) {
            // Quantities may contain thousands separators, which are stripped before parsing. A
            // value that still fails to parse is shown as 0.
            double tradeQty = TradeUtils.parseDouble(((TradeHistStruct) tradeHists.get(i)).getTradeQty().replace(",", ""), 0.0d);
            double tradePrice = TradeUtils.parseDouble(((TradeHistStruct) tradeHists.get(i)).getExePrice(), 0.0d);
            TransTextView price = new TransTextView(AppBridge.getMainActivity(), null);
            price.setTextSize(18.0f);
            price.setPadding(2, 2, 2, 2);
            price.setLayoutParams(traParams);
            // -16777216 is 0xFF000000, which is opaque black.
            price.setTextColor(-16777216);
            price.setText(this.priceFormat.format(tradePrice));
            this.priceColumn.addView(price);

            TransTextView qty = new TransTextView(AppBridge.getMainActivity(), null);
            qty.setTextSize(18.0f);
            qty.setPadding(2, 2, 2, 2);
            qty.setLayoutParams(traParams);
            qty.setTextColor(-16777216);
            qty.setText(this.qtyFormat.format(tradeQty));
            this.qtyColumn.addView(qty);
        }

        Map<String, Integer> priceQtyMap = new TreeMap<String, Integer>();
        // The average price is total amount divided by total quantity. Trades of 1,000 at 10.5 and
        // 500 at 10.2 give 15,600 / 1,500 = 10.4, shown as 10.400 by formatDecimal with three
        // places.
        double totalAmount = 0.0D;
        int totalQty = 0;
        for (int i = 0; i < tradeHists.size(); i++) {
            TradeHistStruct trade = (TradeHistStruct) tradeHists.get(i);
            int tradeQty = 0;
            try { // Convert Qty to int
                tradeQty = Integer.valueOf(trade.getTradeQty().replace(",", ""));
            } catch (NumberFormatException e) {
                AppLog.debug("TradeConnection", "OrderDetail Parse TradeQty Exception : " + e.toString()); // an unparsable qty counts as 0
            }
            totalQty += tradeQty;
            try { // Convert Price to double
                // A price that fails to parse adds nothing to the amount, while its quantity still
                // counts in the total.
                totalAmount += tradeQty * Double.valueOf(trade.getExePrice());
            } catch (NumberFormatException e) {
            }

            String pKey = trade.getExePrice();
            int tmpQty = tradeQty;
            if (priceQtyMap.containsKey(trade.getExePrice())) {
                tmpQty = priceQtyMap.get(pKey) + tradeQty;
            }
            priceQtyMap.put(pKey, tmpQty);
        }

        this.rejectReasonView.setText(order.getRejectReason());
        this.averagePriceView.setText(TradeUtils.formatDecimal(Double.valueOf(totalAmount / totalQty), 3));

        // Both scroll areas get one 20-unit row per trade for 1 to 5 trades, a single row's height
        // when there are none, and a 110-unit cap above five. For example, 3 trades give 60.
        if (countTrade == 0) {
            AppBridge.setViewSize(this.priceScroll, 120, 20);
            AppBridge.setViewSize(this.qtyScroll, 120, 20);
        } else if (countTrade < 1 || countTrade > 5) {
            AppBridge.setViewSize(this.priceScroll, 120, 110);
            AppBridge.setViewSize(this.qtyScroll, 120, 110);
        } else {
            AppBridge.setViewSize(this.priceScroll, 120, countTrade * 20);
            AppBridge.setViewSize(this.qtyScroll, 120, countTrade * 20);
        }
    }

    /**
     * mutate() gives each tab its own drawable state, so tinting one tab does not recolour other
     * views that share the same background resource.
     */
    private void updateToggleTabs(int position) {
        if (position == 0) {
            Drawable basicDrawable = basicOrderTab.getBackground().mutate();
            DebugFlags.tintDrawable(getContext(), basicDrawable, R.color.toggle_selected);
            Drawable conditionDrawable = conditionOrderTab.getBackground().mutate();
            DebugFlags.tintDrawable(getContext(), conditionDrawable, R.color.toggle_background);
        } else {
            Drawable basicDrawable = basicOrderTab.getBackground().mutate();
            DebugFlags.tintDrawable(getContext(), basicDrawable, R.color.toggle_background);
            Drawable conditionDrawable = conditionOrderTab.getBackground().mutate();
            DebugFlags.tintDrawable(getContext(), conditionDrawable, R.color.toggle_selected);
        }
    }

    private void initViews() {
        // Binds the list, tab and drawer chip views; nothing is bound if the root view was never
        // inflated.
        if (rootView != null) {
            this.listView = (MyListViewItemNoMove) rootView.findViewById(R.id.listView);
            this.orderAdapter = new OrderStatusAdapter(this, this.filteredOrders, layoutInflater);
            this.emptyView = (TransTextView) rootView.findViewById(R.id.empty_view);
            this.listView.setAdapter(this.orderAdapter);

            // Initialize algo order tab visibility
            String algoOrderType = SysSettings.getSetting(SysSettings.SettingKey.SUPPORT_ALGO_ORDER_TYPE);
            // The algo tab exists only when SUPPORT_ALGO_ORDER_TYPE is non-blank. Otherwise the
            // algo list, adapter and tab views stay null, which is why later code checks
            // algoOrderEnabled first.
            algoOrderEnabled = algoOrderType != null && !algoOrderType.trim().equals("");
            rootView.findViewById(R.id.orderBookTab).setVisibility(algoOrderEnabled ? View.VISIBLE : View.GONE);

            if (algoOrderEnabled) {
                this.algoListView = (MyListViewItemNoMove) rootView.findViewById(R.id.algo_listView);
                this.algoAdapter = new AlgoOrderStatusAdapter(this, algoOrders, allOrders, layoutInflater);
                this.algoEmptyView = (TransTextView) rootView.findViewById(R.id.algo_empty_view);
                this.algoListView.setAdapter(algoAdapter);

                // Initialize toggle tabs
                statusSwitcher = (ViewSwitcher) rootView.findViewById(R.id.trade_status_switcher);
                basicOrderTab = (TextView) rootView.findViewById(R.id.basicOrderBook);
                conditionOrderTab = (TextView) rootView.findViewById(R.id.conditionOrderBook);

                // Set initial tint state
                Drawable basicDrawable = basicOrderTab.getBackground().mutate();
                DebugFlags.tintDrawable(getContext(), basicDrawable, R.color.toggle_selected);
                Drawable conditionDrawable = conditionOrderTab.getBackground().mutate();
                DebugFlags.tintDrawable(getContext(), conditionDrawable, R.color.toggle_background);

                basicOrderTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching back to the basic tab shows the parent's filter again. A click
                        // on the tab already displayed does nothing.
                        if (statusSwitcher.getDisplayedChild() != 0) {
                            statusSwitcher.setDisplayedChild(0);
                            updateToggleTabs(0);
                            parentFragment.setFilterVisible(true);
                            basicTabSelected = true;
                        }
                    }
                });

                conditionOrderTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (statusSwitcher.getDisplayedChild() != 1) {
                            statusSwitcher.setDisplayedChild(1);
                            updateToggleTabs(1);
                            // The drawer filters do not apply to condition orders, so the parent
                            // hides its filter control while this tab is shown.
                            parentFragment.setFilterVisible(false);
                            basicTabSelected = false;
                        }
                    }
                });
            }

            AppBridge.setTextSizeScaled(rootView.findViewById(R.id.trdsts_drawer_title), 15.0f);
            AppBridge.setViewSize(rootView.findViewById(R.id.trdsts_drawer_ll), 200, -1);

            ahShareFilterBtn = (Button) rootView.findViewById(R.id.filter_ah_share_btn);
            statusFilterBtn = (Button) rootView.findViewById(R.id.filter_status_btn);
            stockCodeFilterBtn = (Button) rootView.findViewById(R.id.filter_stock_code_btn);
            buySellFilterBtn = (Button) rootView.findViewById(R.id.filter_buy_sell_btn);
            accountFilterBtn = (Button) rootView.findViewById(R.id.filter_acc_id_btn);

            AppBridge.setTextSizeScaled(ahShareFilterBtn, 15.0f);
            AppBridge.setTextSizeScaled(statusFilterBtn, 15.0f);
            AppBridge.setTextSizeScaled(stockCodeFilterBtn, 15.0f);
            AppBridge.setTextSizeScaled(buySellFilterBtn, 15.0f);
            AppBridge.setTextSizeScaled(accountFilterBtn, 15.0f);

            // Each chip clears only its own filter, hides itself and refreshes the list.
            ahShareFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ahShareFilter = "ALL";
                    updateAhShareFilterButton();
                    message = "";
                    refreshList();
                }
            });

            statusFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusFilter = "ALL";
                    updateStatusFilterButton();
                    message = "";
                    refreshList();
                }
            });

            stockCodeFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stockCodeFilter = "ALL";
                    updateStockCodeFilterButton();
                    message = "";
                    refreshList();
                }
            });

            buySellFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buySellFilter = "ALL";
                    updateBuySellFilterButton();
                    message = "";
                    refreshList();
                }
            });

            accountFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountIdFilter = "ALL";
                    updateAccountFilterButton();
                    message = "";
                    refreshList();
                }
            });
        }
    }

    // To close a drawer
    private void closeDrawer2(View view) {
        // Walks up the parents of the tapped cell until it reaches the DrawerLayout, then closes
        // that layout's end drawer.
        View parent = (View) view.getParent();
        while (!(parent instanceof DrawerLayout)) {
            parent = (View) parent.getParent();
        }
        if (parent != null)
            ((DrawerLayout) parent).closeDrawer(Gravity.END);
    }

    private ArrayList collectAccountIds() {
        // Distinct account ids in the whole order book, sorted in natural string order. When
        // accountFilter names a single account, only that account is collected.
        ArrayList idList = new ArrayList();

        for (int i = 0; i < allOrders.size(); i++) {
            String account = ((OrderStruct) allOrders.get(i)).getAccountId();
            //Add item to list if account is 'All' or matches parent filter
            if (TextUtils.isEmpty(accountFilter) || accountFilter.equals(AppBridge.getFormattedString(R.string.acc_all)) || accountFilter.equals(account)) {
                if (!idList.contains(account)) {
                    idList.add(account);
                }
            }
        }
        Collections.sort(idList);
        return idList;
    }

    //filter the orderbook by multiple filters
    private void filterOrders() {
        // Cleared and refilled in place, because the order adapter holds this same list.
        filteredOrders.clear();
        if (allOrders != null) {
            for (int i = 0; i < allOrders.size(); i++) {
                OrderStruct order = (OrderStruct) allOrders.get(i);
                if (matchesFilters(order)) {
                    filteredOrders.add(order);
                    // Raw stock codes are gathered here. refreshList only checks whether any
                    // exist; requestQuotes then rebuilds codes with exchange-prefixed values.
                    codes.add(order.getStockCode());
                }
            }
        }
        // Algo orders are filtered only by the parent account, never by the drawer filters.
        if (algoOrderEnabled) {
            algoOrders.clear();
            if (algoOrderList != null) {
                for (int i = 0; i < algoOrderList.size(); i++) {
                    AlgoOrder algoOrder = (AlgoOrder) algoOrderList.get(i);
                    String acctId;
                    if (parentFragment.getAccountText() != null) {
                        acctId = parentFragment.getAccountText();
                    } else {
                        acctId = AppBridge.getFormattedString(R.string.acc_all);
                    }
                    if (acctId.equalsIgnoreCase(algoOrder.getAccountId()) || acctId.equalsIgnoreCase(AppBridge.getFormattedString(R.string.acc_all))) {
                        algoOrders.add(algoOrder);

                        if (!codes.contains(algoOrder.getSecId())) {
                            codes.add(algoOrder.getSecId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Width 0 with weight 1 makes every cell take an equal share of its row; this is why a row
     * with one item needs an empty filler cell.
     */
    private TextView createFilterCell() {
        FragmentActivity activity = getActivity();
        TextView tv = new TextView(activity);
        TableRow.LayoutParams tvParams = new TableRow.LayoutParams();
        tvParams.height = LayoutParams.WRAP_CONTENT;
        tvParams.width = 0;
        tvParams.setMargins(1, 1, 1, 1);
        tvParams.weight = 1;
        tv.setLayoutParams(tvParams);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 14, 0, 14);
        return tv;
    }

    /**
     * Orders with an empty security id are dropped. getOrderDetails receives each order's index in
     * the response list.
     */
    private ArrayList toOrderList(OrderBookResponse orderBookMsg) {
        ArrayList orderList = new ArrayList();
        List orders = orderBookMsg.getOrders();
        for (int i = 0; i < orders.size(); i++) {
            Order order = (Order) orders.get(i);
            if (!order.getSecId().equalsIgnoreCase("")) {
                orderList.add(order.getOrderDetails(i));
            }
        }
        return orderList;
    }

    // update the trade in order detail by running a loop and take out the trade details from there
    private void applyTradeUpdate(UpdateResponse response) {
        // Runs only while the detail dialog is open. The dialog is dismissed and the loading
        // dialog shown; showOrderDetail at the end reverses both.
        this.loadingDialog.dismiss();
        TradeUtils.showLoadingDialog();
        Trade trade = response.getTrade();
        // A trade belongs to the open detail when its origOrderId matches. It replaces the stored
        // entry with the same trade ref and exchange, or is appended when there is none.
        if (trade != null && trade.getOrigOrderId().equals(this.origOrderId)) {
            message = "";
            boolean insertTrade = true;
            for (int j = 0; j < this.tradeHistList.size(); j++) {
                TradeHistStruct tradeHistStruct = (TradeHistStruct) this.tradeHistList.get(j);
                if (tradeHistStruct.getTradeRef().equals(trade.getTradeRef()) && tradeHistStruct.getExchangeCode().equals(trade.getExchangeId())) {
                    this.tradeHistList.set(j, trade.getTradeHist(j));
                    insertTrade = false;
                    break;
                }
            }
            if (insertTrade) {
                this.tradeHistList.add(trade.getTradeHist(this.tradeHistList.size()));
            }
        }

        Order order = response.getOrder();
        if (order != null && order.getOrigOrderId().equals(this.origOrderId)) {
            // An order update for the same order replaces selectedOrder, so the reject reason
            // shown comes from the latest update.
            this.selectedOrder = order.getOrderDetails(0);
        }

        showOrderDetail(this.selectedOrder, this.tradeHistList);

    }

    //update the trade by running a loop and take out the order details from there
    private void applyOrderUpdate(UpdateResponse tradeUpdate) {
        // Merges one order update into allOrders and refreshes the list if the tab is visible.
        // Updates with no order or an empty security id are ignored.
        Order orderUpdate = tradeUpdate.getOrder();

        if (orderUpdate == null) {
            return;
        }
        if (orderUpdate.getSecId().equalsIgnoreCase("")) {
            return;
        }
        boolean scroll = false;

        // The scroll check applies only to a repeat update of the same order and exchange. scroll
        // becomes true when both updates have the same modify request type, this one is Acpt and
        // the previous one was not, and the price changed or the quantity rose. For example, A_MOD
        // not yet accepted at 10.0 followed by A_MOD Acpt at 10.5 scrolls.
        if (this.lastOrderUpdate != null && orderUpdate.getOrigOrderId().equals(this.lastOrderUpdate.getOrigOrderId()) && orderUpdate.getExchangeId().equals(this.lastOrderUpdate.getExchangeId())) {
            String status = orderUpdate.getRequestType();
            String reqStatus = orderUpdate.getRequestStatus();
            if (status.equals(this.lastOrderUpdate.getRequestType())
                    && (status.equals("A_MOD")
                    || status.equals("A_CC_MOD")
                    || status.equals("A_OM_MOD"))
                    && reqStatus.equals("Acpt")
                    && !this.lastOrderUpdate.getRequestStatus().equals("Acpt")
                    && (StringUtil.toDouble(orderUpdate.getPrice(), 0) != StringUtil.toDouble(this.lastOrderUpdate.getPrice(), 0) || orderUpdate.getQty() > this.lastOrderUpdate.getQty())) {
                scroll = true;
            }
        } else {
            // Only an update for a different order replaces lastOrderUpdate. Repeats for the same
            // order keep being compared against the one stored first.
            this.lastOrderUpdate = tradeUpdate.getOrder();
        }

        boolean insertOrder = true;
        for (int i = 0; i < this.allOrders.size(); i++) {
            OrderStruct order = (OrderStruct) this.allOrders.get(i);
            // An update matches a row when its origOrderId equals the row's reference number and
            // the exchange codes agree.
            if (orderUpdate.getOrigOrderId().equals(order.getRefNumber()) && orderUpdate.getExchangeId().equals(order.getExchangeCode())) {
                this.allOrders.set(i, orderUpdate.getOrderDetails(i));
                insertOrder = false;
                break;
            }
        }

        if (insertOrder) {
            // New orders go to the top without a sort. A replaced row makes the whole book
            // re-sort, newest datetime first.
            OrderStruct order = orderUpdate.getOrderDetails(this.allOrders.size());
            allOrders.add(0, order);
        } else {
            Collections.sort(allOrders, new OrderDatetimeComparator());
            if (scroll) {
                // After an accepted modification the list scrolls to the top and the stored update
                // is cleared, so the next update starts a fresh comparison.
                listView.smoothScrollToPosition(0);
                lastOrderUpdate = null;
            }
        }

        // When the tab is hidden, only pendingRefresh is set; setUserVisibleHint refreshes the
        // list when the tab becomes visible.
        if (visibleToUser.get()) {
            refreshList();
        } else {
            pendingRefresh.set(true);
        }
    }

    //collect all the stock codes from trades
    private ArrayList collectStockCodes() {
        // Distinct stock codes in the whole order book, sorted in natural string order. They are
        // limited to the parent's account unless accountFilter is empty or the acc_all string.
        ArrayList codeList = new ArrayList();

        for (int i = 0; i < allOrders.size(); i++) {
            OrderStruct order = (OrderStruct) allOrders.get(i);
            String stockCode = order.getStockCode();
            //Add item to list if account is 'All' or matches parent filter
            if (TextUtils.isEmpty(accountFilter) || accountFilter.equals(AppBridge.getFormattedString(R.string.acc_all)) || accountFilter.equals(order.getAccountId())) {
                if (!codeList.contains(stockCode)) {
                    codeList.add(stockCode);
                }
            }
        }
        Collections.sort(codeList);
        return codeList;
    }

    // load the algo data
    private void handleAlgoOrderBook(AlgoOrderBookResponse msg) {
        // Returns if the fragment is detached. A good reply replaces algoOrderList and sorts it
        // newest first; a failed one keeps the old list and stores the mapped error text in
        // algoMessage.
        if (getActivity() == null) return;
        algoMessage = "";
        if (MsgTypeRegistry.checkResponse(msg)) {
            algoOrderList = msg.getAlgoOrderList();
            Collections.sort(algoOrderList, new AlgoOrderTimeComparator());
        } else {
            Resources res = getActivity().getResources();
            algoMessage = ReturnCodeMessages.getReturnMessage(msg.getReturnCode(), res, msg.getReturnMsg());
        }
        refreshList();
    }

    //update algo condition
    private void handleAlgoConditionUpdate(AlgoOrderConditionStatusUpdate msg) {
        if (getActivity() == null) return;
        // Finds each algo order with the message's instruction sequence. Inside it, the first
        // instruction whose sequence equals the condition id takes the update time, condition
        // status and error code.
        for (AlgoOrder order : (List<AlgoOrder>) algoOrderList) {
            if (order.getInstructionSeq() == msg.getInstructionSeq()) {
                for (Instruction i : order.getInstructions()) {
                    if (i.getInstructionSeq() == msg.getConditionId()) {
                        i.setLastUpdateTime(msg.getLastUpdateTime());
                        i.setConditionStatus(msg.getConditionStatus());
                        i.setErrorCode(msg.getErrorCode());
                        break;
                    }
                }
            }
        }
        if (visibleToUser.get()) {
            refreshList();
        }
    }

    //update algo status
    private void handleAlgoStatusUpdate(AlgoOrderStatusUpdate msg) {
        if (getActivity() == null) return;
        // Only the first order with the sequence is updated. The list is re-sorted only when its
        // order time changed, because that is the sort key.
        boolean sort = false;
        for (AlgoOrder order : (List<AlgoOrder>) algoOrderList) {
            if (order.getInstructionSeq() == msg.getInstructionSeq()) {
                order.setAlgoOrderType(msg.getAlgoOrderType());
                order.setAlgoOrderStatus(msg.getAlgoOrderStatus());
                order.setLastUpdateTime(msg.getLastUpdateTime());
                if (!msg.getOrderTime().equals(order.getOrderTime())) {
                    order.setOrderTime(msg.getOrderTime());
                    sort = true;
                }
                break;
            }
        }
        if (sort) {
            Collections.sort(algoOrderList, new AlgoOrderTimeComparator());
        }
        if (visibleToUser.get()) {
            refreshList();
        }

    }

    //update algo order
    private void handleAlgoOrderUpdate(AlgoOrderUpdate msg) {
        if (getActivity() == null) return;
        // Matches on exchange and instruction sequence. For a known order the header fields are
        // copied, and each stored instruction with the same sequence as an incoming one is
        // replaced; instructions found only in the update are not added.
        AlgoOrder update = msg.construct();
        boolean insert = true;
        for (AlgoOrder order : (List<AlgoOrder>) algoOrderList) {
            if (update.getExchangeId().equals(order.getExchangeId()) && update.getInstructionSeq() == order.getInstructionSeq()) {
                order.setAlgoOrderType(update.getAlgoOrderType());
                order.setAlgoOrderStatus(update.getAlgoOrderStatus());
                order.setLastUpdateTime(update.getLastUpdateTime());
                order.setOrderTime(update.getOrderTime());
                List<Instruction> instructions = order.getInstructions();
                for (int k = 0; k < instructions.size(); k++) {
                    for (Instruction updateInstruction : update.getInstructions()) {
                        if (instructions.get(k).getInstructionSeq() == updateInstruction.getInstructionSeq()) {
                            instructions.set(k, updateInstruction);
                        }
                    }
                }
                insert = false;
                break;
            }
        }
        // An unknown algo order goes to the top; a known one makes the whole list re-sort newest
        // first.
        if (insert) {
            algoOrderList.add(0, update);
        } else {
            Collections.sort(algoOrderList, new AlgoOrderTimeComparator());
        }
        if (visibleToUser.get()) {
            refreshList();
        }
    }

    private void handleOrderBook(OrderBookResponse orderBookMsg) {
        // Does nothing if the fragment is detached. A good reply replaces allOrders with a new
        // list; on failure the previous orders are kept.
        if (getActivity() != null) {
            message = "";
            if (MsgTypeRegistry.checkResponse(orderBookMsg)) {
                this.allOrders = toOrderList(orderBookMsg);
            } else {
                Resources res = getActivity().getResources();
                message = ReturnCodeMessages.getReturnMessage(orderBookMsg.getReturnCode(), res, orderBookMsg.getReturnMsg());
            }
            refreshList();
        }
    }

    //handle the trade update
    private void onTradeUpdate(UpdateResponse trade) {
        // Order updates always apply. Trade details are merged only while the detail dialog is
        // showing.
        if (getActivity() == null) return;
        message = "";
        applyOrderUpdate(trade);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            applyTradeUpdate(trade);
        }
    }

    private void scrollToOrder(String refNumber) {
        // Searches the adapter's rows for the reference number and jumps to the first match. If
        // the order is filtered out, nothing happens.
        for (int i = 0; i < orderAdapter.getCount(); i++) {
            OrderStruct order = (OrderStruct) orderAdapter.getItem(i);
            if (order.getRefNumber().equals(refNumber)) {
                listView.setSelection(i);
                return;
            }
        }
    }

    public void openFilterDrawer() {
        // getAndSet(false) clears each dirty flag as it reads it, so each table is rebuilt at most
        // once per batch of trade updates.
        if (stockListDirty.getAndSet(false)) {
            populateStockCodeFilter();
        }
        if (accountListDirty.getAndSet(false)) {
            populateAccountFilter();
        }
        ((DrawerLayout) rootView).openDrawer(Gravity.END);
    }

    //method for modifying order
    public void modifyOrder(OrderStruct order) {
        // trigger modify order.
        Intent intent = new Intent();
        // Packs the order into extras for the ticket popup with ORDER_ACTION "M". Any order type
        // other than "B" is sent as "S". GTD and SETTLE_CCY are added only for exchanges that
        // TradeUtils marks as supporting them.
        Bundle extras = new Bundle();
        extras.putString("STOCK_CODE", order.getStockCode());
        extras.putString("BID_ASK", (order.getOrderType().equals("B")) ? "B" : "S");
        extras.putBoolean("SET_NOMINAL_PRICE", false);
        extras.putDouble("PRICE", order.getOrderPrice());
        extras.putLong("QTY", order.getOrderQty());
        extras.putString("QUEUE_TYPE", order.getOrigOrderType());
        extras.putString("ORDER_ACTION", "M");
        extras.putString("REF_NO", order.getRefNumber());
        extras.putString("STOCK_NAME", order.getStockName());
        if (TradeUtils.supportsGoodTillDate(order.getExchangeCode()))
            extras.putString("GTD", order.getGoodTillDate());
        extras.putString("EXCHANGE_CODE", order.getExchangeCode());
        if (TradeUtils.supportsSettleCcy(order.getExchangeCode()))
            extras.putString("SETTLE_CCY", order.getSettleCcy());
        extras.putInt("SRC", 2);
        extras.putString("ACCOUNT", order.getClientId());
        intent.putExtras(extras);
        AppBridge.getRepository().handleIntentPopup(intent);

    }

    protected void refreshAdapters() {
        // Hands the current lists to the adapters; the algo adapter receives filteredOrders as
        // well as algoOrders.
        if (orderAdapter != null) {
            orderAdapter.setOrders(filteredOrders);
        }
        if (algoOrderEnabled && algoAdapter != null) {
            algoAdapter.updateData(algoOrders, filteredOrders);
        }
    }

    public void toggleFilterDrawer() {
        // rootView is itself the DrawerLayout. Opening goes through openFilterDrawer so stale
        // tables are rebuilt first.
        if (((DrawerLayout) rootView).isDrawerOpen(Gravity.END)) {
            ((DrawerLayout) rootView).closeDrawer(Gravity.END);
        } else {
            openFilterDrawer();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Handles three kinds of message: the list refresh 100003, a delayed scroll to an order
        // (13199), and quote data (MULTIQUOTE_GLOBAL_DATA).
        switch (msg.what) {
            case 100003:
                // Each empty view is shown with its message only while its own list is empty.
                emptyView.setText(message);
                emptyView.setVisibility((filteredOrders.size() > 0) ? View.GONE : View.VISIBLE);
                if (algoOrderEnabled) {
                    algoEmptyView.setText(algoMessage);
                    algoEmptyView.setVisibility((algoOrders.size() > 0) ? View.GONE : View.VISIBLE);
                }
                setLoadingVisibility(false);
                refreshAdapters();
                // Ends a pull-to-refresh if one is in progress.
                if (isRefreshing) compeleteRefresh();
                break;
            case 13199:
                Bundle bundle = msg.getData();
                try {
                    // 13199 carries a JSON string whose origOrderId names the order. The scroll is
                    // posted on the list view 1000 ms later rather than run at once.
                    if (bundle.containsKey("data") && bundle.getString("data") != null) {
                        JSONObject jsonObject = new JSONObject(bundle.getString("data"));
                        String refNo = jsonObject.getString("origOrderId");
                        listView.postDelayed(() -> scrollToOrder(refNo), 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MULTIQUOTE_GLOBAL_DATA:
                // Quote JSON is turned into a record list, applying the masking flag, and passed
                // to refresh.
                refresh(TradeUtils.searchSecurities(msg.getData().getString("Json", ""), maskingEnabled));
                break;
        }
    }

    @Override
    protected void handleMsg(Object msg) {
        // Dispatches on msgType; unknown types are ignored.
        MsgBase baseMsg = (MsgBase) msg;
        String msgType = baseMsg.getMsgType();

        if (msgType.equals("orderBook")) {
            handleOrderBook((OrderBookResponse) baseMsg);
            // The exchange, status and side tables are built once, after the first order book; the
            // stock and account tables are rebuilt after every order book.
            if (!initialized) {
                initialized = true;
                setupFilterTables();
            }
            populateStockCodeFilter();
            populateAccountFilter();
        } else if (msgType.equals("algoOrderBook")) {
            handleAlgoOrderBook((AlgoOrderBookResponse) baseMsg);
        } else if (msgType.equals("tradeUpdate")) {
            onTradeUpdate((UpdateResponse) baseMsg);
            // Trade updates can change the sets of stocks and accounts, so those two tables are
            // marked for rebuild at the next opening.
            stockListDirty.set(true);
            accountListDirty.set(true);
        } else if (msgType.equals("algoOrderUpdate")) {
            handleAlgoOrderUpdate((AlgoOrderUpdate) baseMsg);
        } else if (msgType.equals("algoOrderStatusUpdate")) {
            handleAlgoStatusUpdate((AlgoOrderStatusUpdate) baseMsg);
        } else if (msgType.equals("algoOrderConditionStatusUpdate")) {
            handleAlgoConditionUpdate((AlgoOrderConditionStatusUpdate) baseMsg);
        }
    }

    public void showCancelAlgoConfirm(final AlgoOrder order) {
        // Returns while a confirm dialog is already showing. The dialog cannot be dismissed with
        // Back or by tapping outside it.
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) AppBridge.getMainActivity().getSystemService("layout_inflater");
        View mLayout = inflater.inflate(R.layout.com_talrotia_trade_cancel_algo_order_confrim, null);
        this.confirmDialog = new Dialog(AppBridge.getMainActivity(), R.style.MyDialog);
        this.confirmDialog.setContentView(mLayout);
        this.confirmDialog.setCancelable(false);
        Window window = this.confirmDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Dialog width is four fifths of the screen, dividing first: a 1080 px screen gives 216 ×
        // 4 = 864.
        wl.width = (AppBridge.getScreenWidth() / 5) * 4;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TransTextView confirmBTN = (TransTextView) mLayout.findViewById(R.id.confirm);
        TransTextView cancelBTN = (TransTextView) mLayout.findViewById(R.id.cancel);
        AppBridge.setViewSize(confirmBTN, 80, 40);
        AppBridge.setViewSize(cancelBTN, 80, 40);
        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request starts before the dialog closes; its result arrives in
                // showCancelAlgoResult.
                cancelAlgoOrder(order);
                OrderStatusFragment.this.confirmDialog.dismiss();
            }
        });
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderStatusFragment.this.confirmDialog.dismiss();
            }
        });
        ((TransTextView) mLayout.findViewById(R.id.RefNo_Val)).setText(String.valueOf(order.getInstructionSeq()));
        ((TransTextView) mLayout.findViewById(R.id.exchange_code)).setText(TradeUtils.formatExchangeCode(order.getExchangeId()));
        ((TransTextView) mLayout.findViewById(R.id.Action_Val)).setText((String) TradeUtils.getResourceByName("condition_order_type_" + order.getAlgoOrderType(), "string", AppBridge.getMainActivity()));
        ((TransTextView) mLayout.findViewById(R.id.StockCode_Val)).setText(order.getSecId());
        ((TextView) mLayout.findViewById(R.id.StockName_Val)).setText(order.getStockName());
        this.confirmDialog.show();
    }

    public void showCancelOrderConfirm(final OrderStruct order) {
        // Same guard and window setup as showCancelAlgoConfirm, filled in with the fields of a
        // normal order.
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) AppBridge.getMainActivity().getSystemService("layout_inflater");
        View mLayout = inflater.inflate(R.layout.com_talrotia_trade_cancel_order_confirm, null);
        this.confirmDialog = new Dialog(AppBridge.getMainActivity(), R.style.MyDialog);
        this.confirmDialog.setContentView(mLayout);
        this.confirmDialog.setCancelable(false);
        Window window = this.confirmDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wl.width = (AppBridge.getScreenWidth() / 5) * 4;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TransTextView title = (TransTextView) mLayout.findViewById(androidx.media.R.id.title);
        TransTextView confirmBTN = (TransTextView) mLayout.findViewById(R.id.confirm);
        TransTextView cancelBTN = (TransTextView) mLayout.findViewById(R.id.cancel);
        AppBridge.setViewSize(confirmBTN, 80, 40);
        AppBridge.setViewSize(cancelBTN, 80, 40);
        // Side "B" shows the buy title; any other side shows the sell title.
        if (order.getOrderType().equals("B")) {
            title.setText(AppBridge.getFormattedString(R.string.OrdTicket_orderBuy));
        } else {
            title.setText(AppBridge.getFormattedString(R.string.OrdTicket_orderSell));
        }
        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(order);
                OrderStatusFragment.this.confirmDialog.dismiss();
            }
        });
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderStatusFragment.this.confirmDialog.dismiss();
            }
        });
        ((TransTextView) mLayout.findViewById(R.id.RefNo_Val)).setText(order.getRefNumber());
        ((TransTextView) mLayout.findViewById(R.id.exchange_code)).setText(TradeUtils.formatExchangeCode(order.getExchangeCode()));


        TransTextView orderType = (TransTextView) mLayout.findViewById(R.id.Action_Val);
        OrderTypeStruct ots = OrderTypeStruct.getOrderTypeStruct(order.getOrigOrderType(), AppBridge.getMainActivity());
        // A positive string id gives the localised order type; otherwise the raw type code is
        // shown.
        if (ots.getOrderTypeStringId() > 0) {
            orderType.setText(AppBridge.getFormattedString(ots.getOrderTypeStringId()));
        } else {
            orderType.setText(ots.getOrderTypeCode());
        }

        ((TransTextView) mLayout.findViewById(R.id.StockCode_Val)).setText(order.getStockCode());
        ((TextView) mLayout.findViewById(R.id.StockName_Val)).setText(order.getStockName());
        TransTextView price = (TransTextView) mLayout.findViewById(R.id.Price_Val);
        // Types A and M, and types G or D with no positive price, show the currency followed by a
        // dash instead of a price.
        if (ots.getOrderTypeCode().equals("A") || ots.getOrderTypeCode().equals("M") || ((ots.getOrderTypeCode().equals("G")) && (order.getOrderPrice() <= 0)) || ((ots.getOrderTypeCode().equals("D")) && (order.getOrderPrice() <= 0))) {
            price.setText(order.getStockCcy() + "-");
        } else {
            String orderPrice = order.getExchangeCode().equals("US") ? TradeUtils.formatUsPrice(order.getOrderPrice()) : TradeUtils.formatPrice(order.getOrderPrice()); // US prices use their own format
            price.setText(order.getStockCcy() + " " + orderPrice);
        }
        ((TransTextView) mLayout.findViewById(R.id.Qty_Val)).setText(TradeUtils.formatQty(order.getOrderQty()));

        // The good-till row appears only for exchanges that support it. An empty date shows the
        // "today" label.
        if (TradeUtils.supportsGoodTillDate(order.getExchangeCode())) {
            mLayout.findViewById(R.id.tr_goodTillDate).setVisibility(View.VISIBLE);
            TransTextView goodTillDate = (TransTextView) mLayout.findViewById(R.id.goodTillDate_Val);
            if (order.getGoodTillDate().equals("")) {
                goodTillDate.setText(AppBridge.getFormattedString(R.string.goodTillDate_today));
            } else {
                goodTillDate.setText(TradeUtils.formatGoodTillDate(order.getGoodTillDate()));
            }
        } else {
            mLayout.findViewById(R.id.tr_goodTillDate).setVisibility(View.GONE);
        }

        this.confirmDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's init() runs first. The layout is inflated before initViews, which reads
        // its views through rootView.
        super.init();
        this.rootView = inflater.inflate(R.layout.com_talrotia_trade_status, null);
        this.parentFragment = (TradeMainFragment) getParentFragment();
        this.sessionId = (String) SessionStore.values.get("sessionId");
        this.layoutInflater = inflater;

        maskingEnabled = MarketConstants.maskSupported && AccountState.isMaskingAllowed();

        initViews();
        // Registers for the book and algo messages from TradeConnection; onDestroyView unregisters
        // them.
        TradeConnection.register2("orderBook", this);
        TradeConnection.register2("algoOrderBook", this);
        TradeConnection.register2("algoOrderUpdate", this);
        TradeConnection.register2("algoOrderStatusUpdate", this);
        TradeConnection.register2("algoOrderConditionStatusUpdate", this);
        AppLog.debug("TradeConnection", "register MsgType = orderBook and algoOrderBook");
        // The root is wrapped by createView and then createMaskingView before being returned.
        return createMaskingView(createView(rootView));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the quote codes and results, saves the sort column and direction in static fields
        // for the next instance, and resets the filters so the next view starts unfiltered.
        this.codes.clear();
        this.resultMap.clear();
        this.listView = null;
        this.orderAdapter = null;
        SortableDetailFragment.myOrderTab = sortFieldCode;
        SortableDetailFragment.myOrderSide = sortDirection;
        // Clearing initialized makes the next order book build the fixed drawer tables again in
        // the new view.
        initialized = false;
        resetFilters();
        TradeConnection.unregister("orderBook", this);
        TradeConnection.unregister("algoOrderBook", this);
        TradeConnection.unregister("algoOrderUpdate", this);
        TradeConnection.unregister("algoOrderStatusUpdate", this);
        TradeConnection.unregister("algoOrderConditionStatusUpdate", this);
        AppLog.debug("TradeConnection", "unRegister MsgType = orderBook" + " and algoOrderBook");
        TradeConnection.unregister("tradeUpdate", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only hides the loading indicator; the list refreshes through setUserVisibleHint and the
        // message handlers.
        setLoadingVisibility(false);
    }

    @Override
    public void refresh(ArrayList list) {
        super.refresh(list);
        // Matches each quote to orders by exchange-prefixed code. Every matching row gets the
        // quote's full currency, and gets a name only if it has none yet.
        if (list != null && list.size() != 0) {
            QuoteRecord quoteBean;
            Iterator<QuoteRecord> quoteIterator = list.iterator();
            int index;
            String nameEN;
            while (quoteIterator.hasNext()) {
                quoteBean = quoteIterator.next();

                for (index = 0; index < filteredOrders.size(); index++) {
                    // Every order in filteredOrders matching the quote is updated, as for the algo
                    // orders below.
                    if (TradeUtils.buildCodeWithExchange(((OrderStruct) filteredOrders.get(index)).getExchangeCode(), ((OrderStruct) filteredOrders.get(index)).getStockCode()).equals(quoteBean.getCode())) {
                        if (TextUtils.isEmpty(((OrderStruct) filteredOrders.get(index)).getStockName())) {
                            // The name comes from processCodeName across the three language names;
                            // if that is empty, the English name is used, or "" when it is null.
                            nameEN = QuoteIntegrate.processCodeName(quoteBean.getNameCn(), quoteBean.getNameTc(), quoteBean.getNameEn());
                            if (nameEN.equals("")) {
                                if (quoteBean.getNameEn() == null)
                                    nameEN = "";
                                else
                                    nameEN = quoteBean.getNameEn();
                            }
                            ((OrderStruct) filteredOrders.get(index)).setStockName(nameEN);
                        }
                        ((OrderStruct) filteredOrders.get(index)).setStockCcy(quoteBean.getCurrency());
                    }
                }
                if (algoOrderEnabled) {
                    for (index = 0; index < algoOrders.size(); index++) {
                        if (TradeUtils.buildCodeWithExchange(((AlgoOrder) algoOrders.get(index)).getExchangeId(), ((AlgoOrder) algoOrders.get(index)).getSecId()).equals(quoteBean.getCode())) {
                            if (TextUtils.isEmpty(((AlgoOrder) algoOrders.get(index)).getStockName())) {
                                nameEN = QuoteIntegrate.processCodeName(quoteBean.getNameCn(), quoteBean.getNameTc(), quoteBean.getNameEn());
                                if (nameEN.equals("")) {
                                    if (quoteBean.getNameEn() == null)
                                        nameEN = "";
                                    else
                                        nameEN = quoteBean.getNameEn();
                                }
                                ((AlgoOrder) algoOrders.get(index)).setStockName(nameEN);
                            }
                            ((AlgoOrder) algoOrders.get(index)).setStockCcy(quoteBean.getCurrency());
                        }
                    }
                }
            }

            // Adapters are refreshed directly here instead of through message 100003.
            refreshAdapters();
        }
    }

    @Override
    public void removeRequest() {
        // Unsubscribes the codes and fields of the last request, then empties all three lists so
        // requestQuotes can refill them.
        super.removeRequest();
        removeRequest(this.codes, this.fieldList);
        this.codes.clear();
        this.fieldList.clear();
        usFieldList.clear();
    }

    @Override
    public void sendRequest() {
        // Only hides the loading indicator; quote requests go through requestQuotes instead.
        setLoadingVisibility(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible refreshes the list. Becoming hidden closes the drawer if the view
        // exists and the drawer is open.
        visibleToUser.set(isVisibleToUser);
        if (isVisibleToUser) {
            refreshList();
        } else {
            if (this.rootView != null && ((DrawerLayout) rootView).isDrawerOpen(Gravity.END)) {
                ((DrawerLayout) rootView).closeDrawer(Gravity.END);
            }
        }
    }

    @Override
    public void updateAccount(String account) {
        // Skipped until the base layout has been initialised.
        if (!this.hadInitializeLayout) {
            return;
        }

        // refreshList reads the account from the parent fragment, not from accountFilter.
        // accountFilter is set afterwards for the two drawer tables rebuilt below, which do read
        // it.
        refreshList();

        accountFilter = account;

        //Close drawer
        if (((DrawerLayout) rootView).isDrawerOpen(Gravity.END)) {
            ((DrawerLayout) rootView).closeDrawer(Gravity.END);
        }

        populateStockCodeFilter();
        populateAccountFilter();
    }

    public void openOrderDetail(String refNo, String exchangeCode, String currency) {
        // Opens the order detail fragment through the static TradeMainFragment instance, passing
        // reference number, exchange code and currency as arguments.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("orderRef", refNo);
        bundle.putString("exchangeCode", exchangeCode);
        bundle.putString("currency", currency);
        intent.putExtras(bundle);
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(bundle);
        TradeMainFragment.instance.showDetailFragmentNoFilter(fragment);
    }

    // compare class for sorting orders
    class OrderSortComparator extends BaseComparator implements Comparator {
        /**
         * Sort field chosen by sortOrders: 0 code, 1 name, 2 price, 7 queue type, 8 side, 9
         * status, 10 reference number, 11 good-till date. Any other value compares equal.
         */
        int sortField = 0;

        /**
         * Each comparator has its own format instance for parsing good-till dates.
         */
        SimpleDateFormat sortDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        public OrderSortComparator(int sortField, String sortDirection) {
            this.sortField = sortField;

            // Direction "A" sets descending to true in BaseComparator; any other value sets it to
            // false.
            if ("A".equals(sortDirection)) {
                setDescending(true);
            } else {
                setDescending(false);
            }
        }

        @Override
        public int compare(Object order1, Object order2) {
            return compareOrders((OrderStruct) order1, (OrderStruct) order2);
        }

        public int compareOrders(OrderStruct order1, OrderStruct order2) {
            // Returns 0 when either order is null.
            if (order1 == null || order2 == null) {
                return 0;
            }
            String refNo1 = order1.getRefNumber();
            String refNo2 = order2.getRefNumber();
            switch (sortField) {
                case 0:
                    // Fields 0 to 9 pass both reference numbers to the helper as a second key for
                    // equal primary values.
                    return compareNumericThenStrings(order1.getStockCode(), order2.getStockCode(), refNo1, refNo2);
                case 1:
                    return compareLocalizedThenSecond(order1.getStockName(), order2.getStockName(), refNo1, refNo2);
                case 2:
                    return compareDoubleThenString(order1.getOrderPrice(), order2.getOrderPrice(), refNo1, refNo2);
                case 7:
                    return compareStringsThenSecond(order1.getQueueType(), order2.getQueueType(), refNo1, refNo2);
                case 8:
                    return compareStringsThenSecond(order1.getOrderType(), order2.getOrderType(), refNo1, refNo2);
                case 9:
                    return compareStringsThenSecond(order1.getStatus(), order2.getStatus(), refNo1, refNo2);
                case 10:
                    return compareNonEmptyStrings(order1.getRefNumber(), order2.getRefNumber());
                case 11:
                    try {
                        // A good-till date that fails to parse falls through to default, and the
                        // pair compares equal.
                        return compareLong(parseSortDate(order1.getGoodTillDate()), parseSortDate(order2.getGoodTillDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                default:
                    return 0;
            }
        }

        public Long parseSortDate(String dateString) throws ParseException {
            Date date = sortDateFormat.parse(dateString);
            return date.getTime();
        }
    }

    // compare class for sorting algo orders
    class AlgoOrderTimeComparator implements Comparator {
        /**
         * Returned again when a time fails to parse; it starts at -1 and changes after each
         * successful comparison.
         */
        int lastResult = -1;

        @Override
        public int compare(Object algoOrder1, Object algoOrder2) {
            return compareAlgoOrders((AlgoOrder) algoOrder1, (AlgoOrder) algoOrder2);
        }

        public int compareAlgoOrders(AlgoOrder algoOrder1, AlgoOrder algoOrder2) {
            try {
                Long date1 = parseCompactDate(algoOrder1.getOrderTime());
                Long date2 = parseCompactDate(algoOrder2.getOrderTime());
                // Comparing date2 with date1 puts later order times first; the millisecond values
                // are compared as decimal strings.
                lastResult = String.valueOf(date2).compareTo(String.valueOf(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return lastResult;
        }
    }

    // compare class for sorting orders by order datetime
    class OrderDatetimeComparator implements Comparator {
        /**
         * As in AlgoOrderTimeComparator, a parse failure returns the previous result, starting at
         * -1.
         */
        int lastResult = -1;

        @Override
        public int compare(Object order1, Object order2) {
            return compareOrderDatetimes((OrderStruct) order1, (OrderStruct) order2);
        }

        public int compareOrderDatetimes(OrderStruct order1, OrderStruct order2) {
            try {
                Long date1 = parseDashDate(order1.getOrderDatetime());
                Long date2 = parseDashDate(order2.getOrderDatetime());
                // Later order datetimes sort first, using the same string comparison of
                // millisecond values.
                lastResult = String.valueOf(date2).compareTo(String.valueOf(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return lastResult;
        }
    }

}
