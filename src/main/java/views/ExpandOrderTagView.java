/*
 * Renders the expanded detail panel for one order and its matched trades. setOrderData stores both
 * and calls refresh, which runs bindOrder before bindTrades. bindOrder sets the orderStatus field,
 * and the colors in bindTrades and setTradesVisible read it, so that order is required.
 * buildCopyText reads back the trade rows rendered into tradeTable and the saved avgPriceText, so
 * it reflects the last refresh. The clipboard button passes that text to the listener fragment.
 */
package views;

import android.content.Context;
import android.content.res.Resources;
import android.net.ParseException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.chat.orders.OrderDetailFragment;
import app.quote.QuoteRecord;
import app.trade.MarketConstants;
import app.trade.TradeUtils;
import app.ui.AppBridge;
import app.ui.AppLog;

import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ExpandOrderTagView extends LinearLayout {

  Context context;
  OrderDetailFragment listener;

  // Data instances
  Resources resources;
  ArrayList trades;
  String avgPriceText;
  OrderStatusStruct orderStatus;
  OrderStruct order;

  TextView orderSideView;
  TextView stockCodeView;
  TextView qtyView;

  TextView priceView;
  TextView orderStatusView;

  TextView fillQtyView;
  TextView avgPriceView;

  TransTextView refNoView;
  TextView orderDateTimeView;

  ImageView clipboardButton;

  TableLayout tradeTable;
  TextView noDataView;

  View separatorLine;
  LinearLayout orderDetailView;



  /**
   * Inflates the panel layout into this view, looks up each child view and scales its text size.
   * Every click of the clipboard button rebuilds the copy text, which needs order to have been set
   * through setOrderData first.
   */
  public ExpandOrderTagView(Context context, OrderDetailFragment listener) {
    super(context);
    this.listener = listener;
    this.resources = getResources();
    this.context = getContext();

    LayoutInflater layout = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layout.inflate(R.layout.upperpanel_expand_ordertag, this, true);

    orderSideView = (TextView) findViewById(R.id.expandTag_orderSide);
    stockCodeView = (TextView) findViewById(R.id.expandTag_stockCode);
    qtyView = (TextView) findViewById(R.id.expandTag_qty);

    priceView = (TextView) findViewById(R.id.expandTag_price);
    orderStatusView = (TextView) findViewById(R.id.expandTag_orderStatus);

    fillQtyView = (TextView) findViewById(R.id.expandTag_fillQty);
    avgPriceView = (TextView) findViewById(R.id.expandTag_avgPrices);

    refNoView = (TransTextView) findViewById(R.id.expandTag_refNo);
    orderDateTimeView = (TextView) findViewById(R.id.expandTag_orderDateTime);

    tradeTable = (TableLayout) findViewById(R.id.tableLayout_data);
    noDataView = (TextView) findViewById(R.id.tableLayout_NoData);
    clipboardButton = (ImageView)findViewById(R.id.expandTag_clipboard);
    clipboardButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.forwardMessage(buildCopyText());
      }
    });

    separatorLine = findViewById(R.id.expand_separateLine);
    orderDetailView = (LinearLayout) findViewById(R.id.expand_orderDetail);

    //Font
    AppBridge.setTextSizeScaled(orderSideView, 14f);
    AppBridge.setTextSizeScaled(stockCodeView, 14f);
    AppBridge.setTextSizeScaled(qtyView, 14f);

    AppBridge.setTextSizeScaled(findViewById(R.id.expandTag_priceTitle), 14f);
    AppBridge.setTextSizeScaled(priceView, 14f);
    AppBridge.setTextSizeScaled(orderStatusView, 14f);

    AppBridge.setTextSizeScaled(fillQtyView, 14f);
    AppBridge.setTextSizeScaled(findViewById(R.id.expandTag_fillTitle), 14f);

    AppBridge.setTextSizeScaled(findViewById(R.id.expandTag_avgPriceTitle), 14f);
    AppBridge.setTextSizeScaled(avgPriceView, 14f);

    AppBridge.setTextSizeScaled(refNoView, 12f);
    AppBridge.setTextSizeScaled(orderDateTimeView, 14f);
  }

  private void bindOrder(OrderStruct order) {
    // Date-time
    String dateTime = order.getOrderDatetime();
    // Keeps the text from the first space onward, space included: "D T" becomes " T". A value with
    // no space makes indexOf return -1, and substring then throws.
    dateTime = dateTime.substring(dateTime.indexOf(" "));
    orderDateTimeView.setText(dateTime);

    // Side and stock code
    String side = order.getOrderType();
    // Saved in a field because the fill quantity markup in bindTrades and setTradesVisible uses
    // the same status color.
    orderStatus = OrderStatusStruct.getOrderStatusStruct(context, order.getStatus(), order.getOrderType());
    String sideStr;
    // Any order type other than "B" is labelled as a sell.
    if (side.equals("B")){
      sideStr = (String) resources.getText(R.string.buy);
    } else {
      sideStr = (String) resources.getText(R.string.sell);
    }
    orderSideView.setTextColor(orderStatus.getStatusWithOrderSideColor());
    orderSideView.setText(sideStr);

    String stockCode = TradeUtils.getNotifyString(order.getExchangeCode(), context) + "." + order.getStockCode();
    stockCodeView.setText(stockCode);

    double orderPrice = 0.0;
    // The quote key is the exchange prefix mapped from the exchange code plus the stock code with
    // leading zeros stripped. The stock name defaults to "--" when no record is found, and
    // buildCopyText later reads this name.
    QuoteRecord s = MainHelper.getChartData(MarketConstants.exchangePrefixes.get(order.getExchangeCode()) + TradeUtils.stripLeadingZeros(order.getStockCode()));
    order.setStockName("--");
    if(s != null){
      order.setStockName(s.getName());
    }
    // Any exception while parsing leaves orderPrice at 0.0, so the view then shows the currency
    // followed by the formatted zero.
    try {
      orderPrice = Double.valueOf(TradeUtils.formatPrice3Plain(order.getOrderPrice()));
    } catch (Exception e) {}
    priceView.setText(order.getStockCcy() + " " + TradeUtils.formatPrice3Plain(orderPrice));
    // Queue type "A" replaces the price text that was just set with "---".
    if (order.getQueueType().equals("A")) {
      priceView.setText("---");
    }

    // Order qty
    String qtyStr = "<font color='" + orderStatus.getStatusWithOrderSideColor() + "'>" + TradeUtils.formatIntegerValue(order.getOrderQty()) + "</font> <font color='#ffffff'>" + getResources().getString(R.string.stock_unit) + "</font>";
    // The quantity is drawn in the status color and the unit in white, through HTML font tags.
    qtyView.setText(Html.fromHtml(qtyStr));
    refNoView.setText(order.getRefNumber());
  }

  /**
   * A null list and an empty list are handled alike: the trade section is hidden and the fill
   * quantity shows 0.
   */
  private void bindTrades(ArrayList trades) {
    // No Match Trade --> null or empty
    if (trades == null) {
      setTradesVisible(false);
      return;
    }

    if (trades.size() == 0) {
      setTradesVisible(false);
      return;
    }
    setTradesVisible(true);

    TreeMap priceMap = new TreeMap();
    int totalQty = 0;
    double totalMoney = 0.0;
    // This is overwritten on the first pass of the loop, because the list is non-empty here, so it
    // ends as the last trade's currency.
    String ccy = "HKD";

    // Calculate filled qty and avg price
    for (int i=0; i<trades.size(); i++) {
      TradeHistStruct trade = (TradeHistStruct) trades.get(i);
      ccy = trade.getStockCurrency();

      int tradeQty = 0;
      try {
        // An unparseable quantity counts as 0. An unparseable price skips only the money sum, and
        // that trade's quantity is still added to totalQty.
        tradeQty = Integer.valueOf(trade.getTradeQty());
      } catch (NumberFormatException e) { AppLog.log("UpperPanelExpandOrderTag","Error parsing trade qty: " + e); }
      totalQty += tradeQty;
      try {
        totalMoney += tradeQty * Double.valueOf(trade.getExePrice());
      } catch (NumberFormatException e) { AppLog.log("UpperPanelExpandOrderTag","Error parsing trade price: " + e); }

      String price = trade.getExePrice();
      // Trades at the same price string are merged. Trades (9.8,100), (9.8,200) and (10.0,50) give
      // {"10.0":50, "9.8":300}; keys are strings, so "10.0" sorts before "9.8".
      if (priceMap.containsKey(trade.getExePrice())) {
        tradeQty += ((Integer) priceMap.get(price));
      }
      priceMap.put(price, tradeQty);
    }

    // Fill Qty
    String qtyStr = "<font color='" + orderStatus.getStatusWithOrderSideColor() + "'>" + TradeUtils.formatInt(totalQty) + "</font> <font color='#ffffff'>" + resources.getString(R.string.stock_unit) + "</font>";
    fillQtyView.setText(Html.fromHtml(qtyStr));

    // Avg Price
    double avgPrice = totalMoney / totalQty;
    // The average is weighted by quantity. With the trades above, (980 + 1960 + 500) / 350 =
    // 9.8285…, which is then formatted. A totalQty of 0 gives NaN or Infinity. avgPriceText is
    // kept for buildCopyText.
    try {
      avgPriceText = ccy + " " + TradeUtils.formatPrice3Plain(avgPrice);
      avgPriceView.setText(avgPriceText);
    } catch (ParseException e) { AppLog.log("UpperPanelExpandOrderTag", "Error parsing avg trade price: " + e); }

    // Add table rows
    tradeTable.removeAllViews();
    // Rows were removed just before this loop, so a refresh does not duplicate them. One row is
    // added per distinct price, in key order.
    for (Map.Entry entry : (Set<Map.Entry>) priceMap.entrySet()) {
      AppStateHelper.getDensityScale();

      TextView tradeRow = new TextView(context);
      tradeRow.setTextAppearance(context, R.style.UpperPanelText);

      try {
        // The row text is "currency price qty unit", the format that buildCopyText parses back. If
        // the key is not a number, the row is still added with no text, and buildCopyText skips it
        // because it has no space.
        tradeRow.setText(ccy + " " + TradeUtils.formatPrice3Plain(Double.parseDouble((String) entry.getKey())) + " " + TradeUtils.formatInt((int)entry.getValue()) + " " + resources.getString(R.string.stock_unit));
      } catch (NumberFormatException e) { AppLog.log("UpperPanelExpandOrderTag", "Error parsing trade price: " + e); }
      AppBridge.setTextSizeScaled(tradeRow, 14f);
      tradeTable.addView(tradeRow);
    }
  }

  /**
   * Hiding also resets the fill quantity to 0 in the status color, so orderStatus must already be
   * set by bindOrder.
   */
  private void setTradesVisible (boolean isShow) {
    if (isShow) {
      separatorLine.setVisibility(View.VISIBLE);
      orderDetailView.setVisibility(View.VISIBLE);
      tradeTable.setVisibility(View.VISIBLE);
      noDataView.setVisibility(View.GONE);
    } else {
      separatorLine.setVisibility(View.GONE);
      orderDetailView.setVisibility(View.GONE);
      tradeTable.setVisibility(View.GONE);
      noDataView.setVisibility(View.VISIBLE);
      int qty = 0;
      String qtyStr = "<font color='" + orderStatus.getStatusWithOrderSideColor() + "'>" + TradeUtils.formatInt(qty) + "</font> <font color='#ffffff'>" + resources.getString(R.string.stock_unit) + "</font>";
      fillQtyView.setText(Html.fromHtml(qtyStr));
    }
  }

  public void refresh() {
    // Update Order Detail
    bindOrder(order);
    // Update Trade Detail
    bindTrades(trades);
  }

  /**
   * Produces a first line with side, stock code and stock name, then the filled label. When trades
   * exist, it adds each table row with the unit stripped and " Q" inserted, followed by the
   * average price label. With no trades, it adds " 0" and the unit.
   */
  public String buildCopyText() {
    StringBuilder sb = new StringBuilder();

    String side = order.getOrderType();
    String stockCode =   order.getStockCode();
    String stockCodeName = order.getStockName();
    String type;

    if (side.equals("B")){
      type = (String) resources.getText(R.string.upper_panel_orderDetail_Buy);
    } else {
      type = (String) resources.getText(R.string.upper_panel_orderDetail_Sell);
    }

    sb.append(type).append(" ").append(stockCode).append(" ").append(stockCodeName).append("\n");
    sb.append(resources.getString(R.string.upper_panel_orderDetail_filled));

    if (trades != null && trades.size() != 0) {
      sb.append("\n");
      for (int i = 0; i<tradeTable.getChildCount(); i++) {
        // Example: "HKD 9.8 300 <unit>" becomes "HKD 9.8 300", then "HKD 9.8 Q 300", with " Q"
        // inserted before the last space. A row without a space is skipped.
        String tradeRow = ((TextView)tradeTable.getChildAt(i)).getText().toString().replace(" " + resources.getString(R.string.stock_unit), "");
        int spacePos = tradeRow.lastIndexOf(" ");
        if (spacePos < 0) {
          continue;
        }
        tradeRow = tradeRow.substring(0, spacePos) + " Q" + tradeRow.substring(spacePos, tradeRow.length());

        sb.append(tradeRow);
        sb.append("\n");
      }
      sb.append(resources.getString(R.string.upper_panel_orderDetail_avgPrice));
      sb.append(" ").append(avgPriceText);
    } else {
      sb.append(" ").append("0").append(resources.getString(R.string.stock_unit));
    }

    return sb.toString();
  }

  /**
   * Both lists are kept by reference and rendered at once, so a later change to them appears only
   * after the next refresh.
   */
  public void setOrderData(ArrayList trades, OrderStruct order) {
    this.trades = trades;
    this.order = order;
    refresh();
  }
}
