/*
 * Shows the details of one trading order and its executions. readArguments reads the order
 * reference, exchange code and optional currency from the fragment arguments, shows the loading
 * overlay and registers for "orderBook" and "tradeBook" messages, and handleMsg sends each
 * incoming message to a handler by its type. An order-book response is searched for the matching
 * order, which bindOrder writes into the labels. A trade-book response is filtered down to that
 * order's executions, which showTrades totals and groups by execution price, and "tradeUpdate"
 * messages patch the cached order and trades and redraw them. errorMessage links the two
 * responses: onTradeBook expects onOrderBook to have set it, and skips its work when it is
 * non-empty.
 */
package app.trade;

import android.graphics.Paint;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.portfolio3.MsgTypeRegistry;
import app.portfolio3.TradeConnection;
import app.quote.QuoteRecord;
import app.ui.AppBridge;
import app.ui.AppLog;

import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// class declaration

public class OrderDetailFragment extends RefreshContentFragment {

    // constants

    private static final String TAG = "OrderDetailsActivity";

    // views

    View rootView;
    private TextView accountText;
    private TextView datetimeText;
    private TextView refNoText;
    private TransTextView orderTypeText;
    private TransTextView stockMarketText;
    private TransTextView stockCodeText;
    private AppCompatTextView stockNameText;
    private TextView totalQtyText;
    private TableLayout priceTable;
    private TableLayout qtyTable;
    private TableLayout avgExePriceTable;
    private TextView avgPriceText;
    private TextView zeroText;
    private TextView currencyText;
    private TextView offerPriceText;
    private TextView sharesUnitText;
    private TextView statusText;
    private TextView classText;
    private TextView settlementCcyText;
    private TextView reasonText;
    private TableRow infoRow;
    private TableRow noRecordRow;
    private TextView remarkTitleText;
    private TableRow settlementCcyRow;
    private TableRow goodTillDateRow;
    private TextView goodTillDateText;
    private TableRow tradingSessionRow;
    private TextView tradingSessionText;
    private RelativeLayout loadingLayout;

    /* internal state */

    private String errorMessage;
    /**
     * Counts of rows passed to the removeViews calls in readArguments when earlier price and
     * average-price rows are cleared.
     */
    int avgExeRowCount = 0;
    int priceRowCount = 0;
    /**
     * Order being shown; set by onOrderBook (null when no order matches) and by onTradeUpdate, and
     * read by bindOrder for its original order type and status.
     */
    private OrderStruct currentOrder = null;
    /**
     * Executions of this order as TradeHistStruct items; null until a trade book arrives and reset
     * to null by readArguments.
     */
    private ArrayList tradeList = null;

    /* parameters */

    public String orderRef = "";
    /**
     * Exchange filter for orders and trades; showTrades also uses it to choose how many decimals
     * prices get.
     */
    private String exchangeCode = "";
    /**
     * Prefix for the offer price and the average-price currency label; comes from the arguments,
     * or from the order when that is empty.
     */
    private String currency = "";

    /* bindings */

    private void bindOrder(final OrderStruct order) {
        // onOrderBook passes findOrder's result, which is null when no order matches or when the
        // response failed.
        if (order == null) return;

        // get fields

        final String exchCode = order.getExchangeCode();
        final String stockCode = order.getStockCode();
        // Only an empty value is replaced, so once filled it stays until readArguments resets it.
        // For example, with no "currency" argument and a stock currency of "USD", the offer price
        // reads "USD 12.500".
        currency = currency.equals("") ? order.getStockCcy() : currency;

        // set labels

        accountText.setText(order.getAccountId());
        refNoText.setText(order.getRefNumber());
        datetimeText.setText(order.getOrderDatetime());

        // Any order type other than "B" is shown as a sell.
        if (order.getOrderType().equals("B")) {
            orderTypeText.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.buy));
            orderTypeText.setBackgroundColor(AppBridge.getColorById(com.ettrade.ssplus.android.ffgwm.R.color.bid));
        } else {
            orderTypeText.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.sell));
            orderTypeText.setBackgroundColor(AppBridge.getColorById(com.ettrade.ssplus.android.ffgwm.R.color.ask));
        }

        stockCodeText.setText(order.getStockCode());
        stockMarketText.setText(TradeUtils.getMarketLabel(order.getExchangeCode(), getActivity()));
        stockMarketText.setBackgroundColor(TradeUtils.getMarketColor(order.getExchangeCode(), getActivity()));

        // Stock name defaults to "--" and is replaced only when a quote is cached for the exchange
        // and stock code; the name is written back onto the order struct.
        final QuoteRecord quote = MainHelper.getChartData(TradeUtils.buildQuoteCode(exchCode, stockCode));

        order.setStockName("--");

        if (quote != null) {
            order.setStockName(quote.getName());
        }

        stockNameText.setText(order.getStockName());

        double offerPrice = 0;

        // A price that cannot be parsed leaves offerPrice at 0, which hides the price below for
        // "M", "G" and "D" orders.
        try {
            offerPrice = Double.valueOf((TradeUtils.normalizePrice(order.getOrderPrice())));
        } catch (Exception e) { }

        // Overseas markets other than "CN" show four decimals; all others use formatPrice.
        if (TradeUtils.isOverseasMarket(order.getExchangeCode()) && !exchCode.equals("CN")) {
            offerPriceText.setText(currency + " " + TradeUtils.formatDecimal(offerPrice, 4));
        } else {
            offerPriceText.setText(currency + " " + TradeUtils.formatPrice(offerPrice));
        }

        // Type "A" always shows "---"; "M", "G" and "D" do so only when the price is zero or
        // negative (for example "M" at 0). The last three tests read currentOrder, which both
        // callers pass in as order.
        if (order.getOrigOrderType().equals("A") ||
                (currentOrder.getOrigOrderType().equals("M") && offerPrice <= 0) ||
                (currentOrder.getOrigOrderType().equals("G") && offerPrice <= 0) ||
                (currentOrder.getOrigOrderType().equals("D") && offerPrice <= 0)) {
            offerPriceText.setText("---");
        }

        // Reads as executed over ordered quantity followed by the unit, for example "200/1000"
        // plus the unit text.
        sharesUnitText.setText(String.format("%s/%s %s",TradeUtils.formatQuantityText(order.getExeQty()), TradeUtils.formatQuantityText(order.getOrderQty()), AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.stock_unit)));

        // The status code and executed quantity are resolved into one status; applyStatus also
        // sets statusText's colours.
        statusText.setText(applyStatus(TradeUtils.resolveStatus(order.getStatus(), order.getExeQty())));

        final OrderTypeStruct orderType = OrderTypeStruct.getOrderTypeStruct(order.getOrigOrderType(), getActivity());

        // A positive string resource id is preferred; otherwise the raw order type code is shown.
        if (orderType.getOrderTypeStringId() > 0) {
            classText.setText(orderType.getOrderTypeStringId());
        } else {
            classText.setText(orderType.getOrderTypeCode());
        }

        // The settlement currency row appears only for overseas markets, with "---" when the value
        // is null or empty.
        if (TradeUtils.isOverseasMarket(exchCode)) {
            settlementCcyRow.setVisibility(View.VISIBLE);
            String settleCcy = order.getSettleCcy();
            if (settleCcy != null && !settleCcy.equals("")) {
                settlementCcyText.setText(order.getSettleCcy());
            } else {
                settlementCcyText.setText("---");
            }
        } else {
            settlementCcyRow.setVisibility(View.GONE);
        }

        // Good till date
        if (TradeUtils.supportsGoodTillDate(order.getExchangeCode())) {
            goodTillDateRow.setVisibility(View.VISIBLE);
            String GoodTillDate = order.getGoodTillDate();

            // Paint flags stay on the TextView between binds, so each branch sets or clears the
            // strike-through flag explicitly. An empty date shows the "today" text without a
            // strike.
            if (GoodTillDate.equals("")) {
                goodTillDateText.getPaint().setFlags(goodTillDateText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                goodTillDateText.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.goodTillDate_today));
            } else {
                // A date is struck through only when the order is cancelled ("CN") with a
                // system-cancel flag of "N".
                if (currentOrder.getStatus().equals("CN") && currentOrder.getSystemCancelFlag().equals("N")) {
                    goodTillDateText.getPaint().setFlags(goodTillDateText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    goodTillDateText.getPaint().setFlags(goodTillDateText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                goodTillDateText.setText(TradeUtils.formatGoodTillDate(GoodTillDate));
            }
        } else {
            goodTillDateRow.setVisibility(View.GONE);
        }

        // Trading Session
        if (exchCode.equals("US")) {
            // The session row is shown only for "US" orders whose map entry exists, is not empty
            // and is not "N".
            String prePostSupportString = (String) TradeUtils.prePostSupportMap.get(exchCode);

            if (prePostSupportString == null || AppBridge.isEmpty(prePostSupportString) || prePostSupportString.equals("N")) {
                tradingSessionRow.setVisibility(View.GONE);
            } else {
                tradingSessionRow.setVisibility(View.VISIBLE);
                tradingSessionText.setText(getTradingSessionLabel(order.getOrigOrderType()));
            }
        } else {
            tradingSessionRow.setVisibility(View.GONE);
        }

        String rejectReason = order.getRejectReason();
        String reason = "---";

        // A null or empty reject reason leaves the "---" default.
        if (rejectReason != null && !"".equals(rejectReason)) reason = rejectReason;

        remarkTitleText.setGravity(Gravity.RIGHT);

        // Rejected orders label the reason as a reject cause; every other status labels it as a
        // remark.
        if (order.getStatus().equals("Rej")) {
            remarkTitleText.setText(R.string.ordTicketDetail_rejectcause);
        } else {
            remarkTitleText.setText(R.string.eipoapplications_label_remark);
        }

        reasonText.setText(reason);
    }

    /**
     * Hides the trade section when the list is null or empty, or when the shares net to zero.
     * Otherwise it sums quantity and quantity times price, subtracting cancelled trades, and fills
     * one price row and one quantity row per distinct price. Example: 100 at 10.5, 200 at 10.5 and
     * a cancel of 100 at 10.5 give 200 shares and a value of 1050 + 2100 - 1050 = 2100, so the
     * average is 10.5 and the map holds {"10.5": 200}.
     */
    private void showTrades(final ArrayList tradeList) {
        // default state

        if (tradeList == null) {
            showTradeSection(false);
            return;
        }

        if (tradeList.size() == 0) {
            showTradeSection(false);
            return;
        }

        // fill up trade list

        showTradeSection(true);

        // Keys are the raw price strings, so rows sort by string comparison: "9.5" comes after
        // "10.5" because '9' > '1'.
        final TreeMap tradeByExePrice = new TreeMap();

        int totalShares = 0;
        double totalValue = 0;

        for (int i = 0; i < tradeList.size(); i++) {
            final TradeHistStruct trade = (TradeHistStruct) tradeList.get(i);

            // number of shares; add or sub shares if cancelled

            int shares = 0;

            // A quantity that cannot be parsed is logged and counted as 0 shares.
            try {
                shares = Integer.valueOf(trade.getTradeQty());
            } catch (NumberFormatException ex) {
                AppLog.error(TAG, "Error parsing trade qty: " + ex);
            }

            if (trade.isCancel()) {
                totalShares -= shares;
            } else {
                totalShares += shares;
            }

            // total value; add or sub value if cancelled

            try {
                if (trade.isCancel()) {
                    // If the price cannot be parsed, only the value total skips this trade; its
                    // shares were already counted above.
                    totalValue -= shares * Double.valueOf(trade.getExePrice());
                } else {
                    totalValue += shares * Double.valueOf(trade.getExePrice());
                }
            } catch (NumberFormatException ex) {
                AppLog.error(TAG, "Error parsing trade price: " + ex);
            }

            // tally shares

            final String exePrice = trade.getExePrice();
            // Signed quantity, so a cancel lowers the net shares held under its price.
            final int newShares = trade.isCancel() ? -shares : shares;
            int existingShares = 0;

            if (tradeByExePrice.containsKey(trade.getExePrice())) {
                existingShares = (Integer) tradeByExePrice.get(exePrice);
            }

            // Net shares per price can drop to zero or below, and such a row is still drawn.
            tradeByExePrice.put(exePrice, existingShares + newShares);
        }

        // hide all shares if total shares is 0

        if (totalShares == 0) {
            showTradeSection(false);
            return;
        }

        // fill up total shares

        totalQtyText.setText(TradeUtils.formatQuantity(totalShares));
        totalQtyText.setTextColor(AppBridge.getColorById(com.ettrade.ssplus.android.ffgwm.R.color.black));

        // calculate and fill up average execution price

        final double averageExePrice = totalValue / totalShares;

        // The average uses four decimals for overseas markets other than "CN" and three for all
        // others.
        try {
            if (TradeUtils.isOverseasMarket(exchangeCode) && !exchangeCode.equals("CN")) {
                avgPriceText.setText(TradeUtils.formatDecimal(averageExePrice,4));
            } else {
                avgPriceText.setText(TradeUtils.formatDecimal(averageExePrice, 3));
            }
            currencyText.setText(String.format("(%s)", currency));
        } catch (ParseException ex) {
            AppLog.error(TAG, "Error parsing avg trade price: " + ex);
        }

        // fill up table: clear contents

        priceTable.removeAllViews();
        // Both tables are emptied so that a redraw after a trade update does not stack rows on top
        // of the old ones.
        qtyTable.removeAllViews();

        // fill up table: add contents

        for (Map.Entry<String, Integer> entry: (Set<Map.Entry<String, Integer>>) tradeByExePrice.entrySet()) {
            // Each row's text is 16 scaled by screen density.
            float textSize = 16 * AppStateHelper.getDensityScale();

            // add price

            final TableRow priceRow = new TableRow(getActivity());

            priceRow.setLayoutParams(new LinearLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            priceRow.setGravity(Gravity.RIGHT);

            final TableRow qtyRow = new TableRow(getActivity());

            qtyRow.setLayoutParams(new LinearLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            qtyRow.setGravity(Gravity.RIGHT);

            // add price to table

            final TextView priceText = new TextView(getActivity());

            priceText.setTextColor(AppBridge.getColorById(com.ettrade.ssplus.android.ffgwm.R.color.black));
            priceText.setTextSize(textSize);
            try {
                if (TradeUtils.isOverseasMarket(exchangeCode) && !exchangeCode.equals("CN")) {
                    // Prices are parsed again from the key. If parsing fails the text stays empty,
                    // but the row is still added so the price and quantity tables keep matching
                    // rows.
                    priceText.setText(TradeUtils.formatDecimal(Double.parseDouble(entry.getKey()),4));
                } else {
                    priceText.setText(TradeUtils.formatPrice(Double.parseDouble(entry.getKey())));
                }
            } catch (NumberFormatException ex) {
                AppLog.error(TAG, "Error parsing trade price: " + ex);
            }


            priceRow.addView(priceText);

            // add qty to table

            final TextView qtyText = new TextView(getActivity());

            qtyText.setTextColor(AppBridge.getColorById(com.ettrade.ssplus.android.ffgwm.R.color.black));
            qtyText.setTextSize(textSize);
            qtyText.setText(TradeUtils.formatQuantity(entry.getValue()));

            qtyRow.addView(qtyText);

            // add to table layout

            priceTable.addView(priceRow);
            // The price row and quantity row added here share the same index in their two tables.
            qtyTable.addView(qtyRow);
        }
    }

    /* utilities: extract order data records */

    private OrderStruct findOrder(final OrderBookResponse orderBook, final String orderRef, final String exchangeCode) {
        // Linear scan that returns the first order whose original id and exchange both match; the
        // list index is passed on to getOrderDetails. Returns null when nothing matches.
        final List<Order> orderList = orderBook.getOrders();

        for (int i = 0; i < orderList.size(); i++) {
            final Order order = orderList.get(i);

            if (order.getOrigOrderId().equals(orderRef) &&
                    order.getExchangeId().equals(exchangeCode)) {
                return order.getOrderDetails(i);
            }
        }

        // if nothing found, return null

        return null;
    }

    /* utilities: apply status */

    private String applyStatus(String status) {
        // A null status is looked up as an empty string.
        if (status == null) {
            status = "";
        }

        // Besides returning the localized status text, this sets statusText's text and background
        // colours from the status struct.
        final OrderStatusStruct struct = OrderStatusStruct.getOrderStatusStruct(getActivity(), status);
        final String statusStr = AppBridge.getString(struct.getStatusStringId());

        statusText.setTextColor(struct.getStatusColorId());
        statusText.setBackgroundColor(struct.getStatusBackgroundColorId());

        final TableRow.LayoutParams params = (TableRow.LayoutParams) zeroText.getLayoutParams();

        zeroText.setLayoutParams(params);

        return statusStr;
    }

    /* utilities: extract trade list from trade book */

    private ArrayList extractTrades(final TradeBookResponse tradeBook) {
        // extract only trades for the order

        final ArrayList tradeList = new ArrayList();
        // Keeps only trades whose original order id and exchange match orderRef and exchangeCode;
        // each one's index in the full trade book is passed to getTradeHist. The result is empty,
        // not null, when nothing matches.
        final List<Trade> tradeList0 = tradeBook.getTrades();

        for (int i = 0; i < tradeList0.size(); i++) {
            final Trade trade = tradeList0.get(i);

            if (trade.getOrigOrderId().equals(orderRef) &&
                    trade.getExchangeId().equals(exchangeCode)) {
                final TradeHistStruct tradeHist = trade.getTradeHist(i);

                tradeList.add(tradeHist);
            }
        }

        // extract trade list

        return tradeList;
    }

    private void onOrderBook(OrderBookResponse response) {
        // Responses that arrive after the fragment is detached are dropped, because binding needs
        // the activity.
        if (getActivity() == null) return;

        // The loading overlay is hidden on any order-book response, whether it succeeded or
        // failed.
        loadingLayout.setVisibility(View.GONE);

        if (MsgTypeRegistry.checkResponse(response)) {
            currentOrder = findOrder(response, orderRef, exchangeCode);
            errorMessage = "";
        } else {
            // On failure currentOrder keeps its value (null after readArguments), so the bindOrder
            // call below returns at once.
            errorMessage = ReturnCodeMessages.getReturnMessage(response.getReturnCode(), AppBridge.getAppResources(), response.getReturnMsg());
        }

        bindOrder(currentOrder);
    }

    private void onTradeBook(TradeBookResponse response) {
        if (getActivity() == null) return;
        // Trades are not shown when the order book reported an error.
        if (!errorMessage.equals("")) return;

        if (MsgTypeRegistry.checkResponse(response)) {
            tradeList = extractTrades(response);
        } else {
            String errorMsg = response.getReturnCode();
            // The raw return message is stored first and replaced with the mapped text only when
            // the response is not successful.
            errorMessage = response.getReturnMsg();

            if (!response.isSuccessful()) {
                errorMessage = ReturnCodeMessages.getReturnMessage(errorMsg, AppBridge.getAppResources(), response.getReturnMsg());
            }
        }

        // Runs on failure too; a null tradeList shows the no-record row.
        showTrades(tradeList);
    }

    private void onTradeUpdate(UpdateResponse msg) {
        // The trade part and the order part of an update are handled separately; either may be
        // present.
        final Trade trade = msg.getTrade();

        // Updates match on original order id only, while the trade book is also filtered by
        // exchange.
        if (trade != null) if (trade.getOrigOrderId().equals(orderRef)) {
            errorMessage = "";

            // replace trade by tradeRef and exchange

            boolean toAdd = true;

            // An existing entry is found by trade reference and exchange; the first match ends the
            // search.
            for (int i = 0; i < tradeList.size(); i++) {
                TradeHistStruct existingTradeHist = (TradeHistStruct) tradeList.get(i);

                if (existingTradeHist.getTradeRef().equals(trade.getTradeRef()) &&
                        existingTradeHist.getExchangeCode().equals(trade.getExchangeId())) {
                    TradeHistStruct tradeHist;

                    if (trade.getExchangeId().equals("US")) {  //US market acummulte trade, so add.
                        tradeHist = trade.getTradeHist(tradeList.size());
                        tradeList.add(tradeHist);
                    } else {
                        // Other markets replace the matching entry in place, at its index.
                        tradeHist = trade.getTradeHist(i);
                        tradeList.set(i, tradeHist);
                    }

                    toAdd = false;
                    break;
                }
            }

            // if no replacement occurred, add to list

            if (toAdd) {
                // No matching entry, so the trade is appended using the current list size as its
                // index.
                TradeHistStruct tradeHist = trade.getTradeHist(tradeList.size());

                tradeList.add(tradeHist);
            }

            // re-draw table
            showTrades(tradeList);
        }

        final Order order = msg.getOrder();

        if (order != null) if (order.getOrigOrderId().equals(orderRef)) {
            // replace order with first record

            currentOrder = order.getOrderDetails(0);
            bindOrder(currentOrder);
        }
    }

    /* methods: view creation */

    private void initViews() {
        // Must run before any binding, since every bind and trade method writes to these views;
        // applyFonts runs last because it uses them.
        accountText = (TextView) rootView.findViewById(R.id.tv_orderDetail_acc);
        datetimeText = (TextView) rootView.findViewById(R.id.tv_orderDetail_datetime);
        refNoText = (TextView) rootView.findViewById(R.id.tv_orderDetail_refno);

        orderTypeText = (TransTextView) rootView.findViewById(R.id.tv_orderDetail_orderType);

        stockMarketText = (TransTextView) rootView.findViewById(R.id.tv_orderDetail_stockMarket);
        stockCodeText = (TransTextView) rootView.findViewById(R.id.tv_orderDetail_stockCode);
        stockNameText = (AppCompatTextView) rootView.findViewById(R.id.tv_orderDetail_stockName);

        zeroText = (TextView) rootView.findViewById(R.id.tv_zero);
        // Fixed text for zeroText, whose layout parameters applyStatus sets again.
        zeroText.setText("0 ");
        totalQtyText = (TextView) rootView.findViewById(R.id.tv_orderDetail_totalQty);
        priceTable = (TableLayout) rootView.findViewById(R.id.tableLayout_price);
        qtyTable = (TableLayout) rootView.findViewById(R.id.tableLayout_Qty);
        avgExePriceTable = (TableLayout) rootView.findViewById(R.id.tablelayout_avgexeprice);
        avgPriceText = (TextView) rootView.findViewById(R.id.tv_orderDetail_avgExePrice);
        currencyText = (TextView) rootView.findViewById(R.id.order_detail_currency);

        offerPriceText = (TextView) rootView.findViewById(R.id.tv_orderDetail_offerPrice);
        sharesUnitText = (TextView) rootView.findViewById(R.id.tv_orderDetail_sharesUnit);
        statusText = (TextView) rootView.findViewById(R.id.tv_orderDetail_status);
        classText = (TextView) rootView.findViewById(R.id.tv_orderDetail_class);
        settlementCcyText = (TextView) rootView.findViewById(R.id.tv_orderDetail_settlementCcy);
        reasonText = (TextView) rootView.findViewById(R.id.tv_orderDetail_reasonRj);
        infoRow = (TableRow) rootView.findViewById(R.id.tr_orderDetail_info);
        noRecordRow = (TableRow) rootView.findViewById(R.id.tr_tradeDetail_transNothing);
        remarkTitleText = (TextView) rootView.findViewById(R.id.remark_title);

        settlementCcyRow = (TableRow) rootView.findViewById(R.id.OrdDetail_SettlementCcy_row);
        goodTillDateRow = (TableRow) rootView.findViewById(R.id.OrdDetail_GoodTillDate_row);
        goodTillDateText = (TextView) rootView.findViewById(R.id.tv_orderDetail_gtd);
        tradingSessionRow = (TableRow) rootView.findViewById(R.id.OrdDetail_TradingSession_row);
        tradingSessionText = (TextView) rootView.findViewById(R.id.tv_orderDetail_tradingSession);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.order_detail_fullScreenLoading);

        applyFonts();
    }

    private void applyFonts() {
        // Base text size is 16; order type, stock code and stock name get 18, and the shares title
        // and currency get 14.
        int fs = 16;

        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.tv_orderDetail_accTitle), fs);
        AppBridge.setTextSizeScaled(accountText, fs);
        AppBridge.setTextSizeScaled(datetimeText, fs);
        AppBridge.setTextSizeScaled(refNoText, fs);
        AppBridge.setTextSizeScaled(orderTypeText, fs + 2);
        AppBridge.setTextSizeScaled(stockMarketText, fs);
        AppBridge.setViewSize(stockMarketText, 25, ViewGroup.LayoutParams.WRAP_CONTENT);
        AppBridge.setTextSizeScaled(stockCodeText, fs + 2);
        AppBridge.setTextSizeScaled(stockNameText, fs + 2);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.tv_orderDetail_trans), fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.tv_orderDetail_shares), 14);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.tv_orderDetail_price), fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.tv_orderDetail_qty), fs);
        AppBridge.setTextSizeScaled(totalQtyText, fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.order_detail_avgExePrice), fs);
        AppBridge.setTextSizeScaled(currencyText, 14);
        AppBridge.setTextSizeScaled(avgPriceText, fs);
        AppBridge.setTextSizeScaled(zeroText, fs);
        AppBridge.setViewSize(rootView.findViewById(R.id.tradeDetail_rl), 0, 65);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.tv_tradeDetail_noRecord), fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.offerPrice_title), fs);
        AppBridge.setTextSizeScaled(offerPriceText, fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.sharesUnit_title), fs);
        AppBridge.setTextSizeScaled(sharesUnitText, fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.status_title), fs);
        AppBridge.setTextSizeScaled(statusText, fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.class_title), fs);
        AppBridge.setTextSizeScaled(classText, fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.settlementCcy_title), fs);
        AppBridge.setTextSizeScaled(settlementCcyText, fs);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.remark_title), fs);
        AppBridge.setViewSize(rootView.findViewById(R.id.orderDetail_reason_group), 170, -1);
        AppBridge.setTextSizeScaled(reasonText, fs);

        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.goodTillDate_title), fs);
        AppBridge.setTextSizeScaled(goodTillDateText, fs);

        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.tradingSession_title), fs);
        AppBridge.setTextSizeScaled(tradingSessionText, fs);
    }

    private void showTradeSection(boolean toShow) {
        // The trade rows and the no-record row are mutually exclusive.
        if (toShow) {
            infoRow.setVisibility(View.VISIBLE);
            noRecordRow.setVisibility(View.GONE);
        } else {
            infoRow.setVisibility(View.GONE);
            noRecordRow.setVisibility(View.VISIBLE);
        }
    }

    private String getTradingSessionLabel(String origOrderType) {
        String label;

        // Each pair of order-type codes maps to the pre-market, post-market or pre-and-post
        // session; any other code gets the default label.
        switch (origOrderType) {
            case "R":
            case "Y":
                label = AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_TradingSession_Pre);
                break;

            case "T":
            case "Z":
                label = AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_TradingSession_Post);
                break;

            case "P":
            case "X":
                label = AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_TradingSession_PrePost);
                break;

            default:
                label = AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_TradingSession_N);
                break;
        }

        return label;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the back press counts as handled after the main view is shown again.
        TradeMainFragment.instance.showMainFromDetail();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; view lookup happens before the view is returned.
        rootView = inflater.inflate(R.layout.com_talrotia_trade_status_detail, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All three message types are unregistered, including "tradeUpdate", which readArguments
        // does not register.
        TradeConnection.unregister("orderBook", this);
        TradeConnection.unregister("tradeBook", this);
        TradeConnection.unregister("tradeUpdate", this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so each return to the foreground clears the tables, shows the
        // overlay and registers again.
        readArguments(getArguments());

    }

    /* parameters */

    public void readArguments(final Bundle aBundle) {
        // Price and quantity rows are removed from index 0; the average-price table keeps its
        // first row and loses the rows after it.
        priceTable.removeViews(0, priceRowCount);
        qtyTable.removeViews(0, priceRowCount);
        avgExePriceTable.removeViews(1, avgExeRowCount);

        // The overlay stays up until an order-book response arrives; with an empty or null
        // orderRef nothing is registered, so it is not hidden here.
        loadingLayout.setVisibility(View.VISIBLE);

        orderRef = aBundle.getString("orderRef");
        exchangeCode = aBundle.getString("exchangeCode");
        // A missing currency becomes "", which lets bindOrder fill it from the order.
        currency = aBundle.getString("currency") == null ? "" : aBundle.getString("currency");

        // prepare if valid order reference given

        if (orderRef != null && !orderRef.equals("")) {
            // The cached order and trades are cleared before registering, so results from a
            // previously shown order are not reused.
            tradeList = null;
            currentOrder = null;

            TradeConnection.register2("orderBook", this);
            TradeConnection.register2("tradeBook", this);
        }
    }

    /* network registration and refresh */
    @Override
    public void _refreshUI(Message msg) { }

    @Override
    protected void handleMsg(Object msg) {
        // Dispatch relies on the type string matching the concrete response class for each cast;
        // other types are ignored.
        MsgBase ibm = (MsgBase) msg;
        String msgType = ibm.getMsgType();

        switch (msgType) {
            case "orderBook":
                onOrderBook((OrderBookResponse) ibm);
                break;

            case "tradeBook":
                onTradeBook((TradeBookResponse) ibm);
                break;

            case "tradeUpdate":
                onTradeUpdate((UpdateResponse) ibm);
                break;
        }
    }

    /**
     * Does nothing; data for this screen arrives only through handleMsg once readArguments has
     * registered.
     */
    @Override
    public void sendRequest() { }
}
