/*
 * Binds a list of order records to rows of a trade status list, with each row's child views cached
 * in a RowHolder stored on the row under the adapter_view tag. getView inflates or reuses a row,
 * and fillRow writes the order's fields, colours and sizes and decides whether the modify and
 * cancel controls show. getView then tags the row with the reference number, exchange code and
 * currency, which the shared click listener reads back to open the order detail. Modify, cancel
 * and detail requests all go to the OrderActionListener given at construction. Buy, sell and
 * background colours are read once from the main activity's theme in the constructor.
 */
package app.trade;

import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;

import app.ui.AppBridge;

public class OrderStatusAdapter extends BaseAdapter {
    /**
     * Receives every request this adapter raises: open detail, modify, and show cancel
     * confirmation.
     */
    private OrderActionListener actionListener;
    /**
     * Untyped list whose elements are cast to OrderStruct when rows are bound; setOrders replaces
     * it.
     */
    private ArrayList orders;
    private int buyColor;
    private int sellColor;
    private int bgColor;
    /**
     * One instance is shared by every row, and it reads the order identity from the clicked view's
     * tags rather than capturing a position. A recycled row therefore opens the order it currently
     * shows.
     */
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;

    public OrderStatusAdapter(OrderActionListener actionListener, ArrayList orders, LayoutInflater inflater) {
        super();
        this.actionListener = actionListener;
        this.orders = orders;
        this.inflater = inflater;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String refNo = (String) view.getTag(R.id.adapter_order_refNo);
                String exchangeCode = (String) view.getTag(R.id.adapter_order_exchangeCode);
                String currency = (String) view.getTag(R.id.adapter_order_currency);
                OrderStatusAdapter.this.actionListener.openOrderDetail(refNo, exchangeCode, currency);
            }
        };
        int[] attrs = new int[]{
                R.attr.com_talrotia_status_buy,
                R.attr.com_talrotia_status_sell,
                R.attr.com_talrotia_general_bg
        };
        // The order of attrs fixes the indices 0, 1 and 2 read below, and -1 is the fallback when
        // the theme lacks an attribute. The TypedArray is recycled once the three colours are
        // copied out.
        TypedArray ta = AppBridge.getMainActivity().obtainStyledAttributes(attrs);
        buyColor = ta.getColor(0, -1);
        sellColor = ta.getColor(1, -1);
        bgColor = ta.getColor(2, -1);
        ta.recycle();
    }

    /**
     * Looks every child view up once and stores the holder on the row, so a reused row in getView
     * skips repeated findViewById calls.
     */
    private void initHolder(RowHolder holder, View convertView) {
        holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.order_ll);
        holder.amountView = (TransTextView) convertView.findViewById(R.id.order_amount);
        holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
        holder.marketView = (TransTextView) convertView.findViewById(R.id.order_stock_market);
        holder.typeView = (TransTextView) convertView.findViewById(R.id.order_type);
        holder.stockCodeView = (TransTextView) convertView.findViewById(R.id.order_stock_code);
        holder.stockNameView = (TransTextView) convertView.findViewById(R.id.order_stock_name);
        holder.ccyView = (TransTextView) convertView.findViewById(R.id.order_stockCcy);
        holder.priceView = (TransTextView) convertView.findViewById(R.id.order_price);
        holder.accountIdView = (TransTextView) convertView.findViewById(R.id.order_acc_id);
        holder.statusView = (TransTextView) convertView.findViewById(R.id.order_status);
        holder.statusDateView = (TransTextView) convertView.findViewById(R.id.status_date);
        holder.modifyView = (TransTextView) convertView.findViewById(R.id.order_modify);
        holder.cancelView = (TransTextView) convertView.findViewById(R.id.order_cancer);
        holder.refNoView = (TransTextView) convertView.findViewById(R.id.order_ref_no);
        convertView.setTag(R.id.adapter_view, holder);
    }

    /**
     * Does not cancel anything itself; it hands the order to the listener to show a confirmation
     * first.
     */
    private void cancelOrder(OrderStruct order) {
        actionListener.showCancelOrderConfirm(order);
    }

    private void modifyOrder(OrderStruct order) {
        actionListener.modifyOrder(order);

    }

    /**
     * Called on every bind, new or recycled, so each visibility, listener, text, colour and size
     * is set explicitly and nothing left by a previous order survives.
     */
    private void fillRow(RowHolder holder, OrderStruct order) {

        // This sets the default cancel visibility; the exchange-specific checks below may override
        // it.
        if (TradeUtils.isOrderAllowed(order.getStatus(), order.getOrigOrderType(), order.getExchangeCode())) {
            holder.cancelView.setVisibility(View.VISIBLE);
        } else {
            holder.cancelView.setVisibility(View.INVISIBLE);
        }

        // cancel visibility also depends on the good-till-date flag for these exchanges
        if (TradeUtils.isHkOrGm(order.getExchangeCode())) {
            // For example, with gtdFlag "N" and status "F" cancel is hidden even when
            // isOrderAllowed passed. With gtdFlag "Y" and status "Rej", or "CN" with
            // systemCancelFlag "Y", cancel is shown even when it failed. Any other flag value
            // keeps the earlier result.
            if (order.getGtdFlag().equals("N")) {
                if (order.getStatus().equals("CN") || order.getStatus().equals("Rej")
                        || order.getStatus().equals("F")) {
                    holder.cancelView.setVisibility(View.INVISIBLE);
                }
            } else if (order.getGtdFlag().equals("Y")) {
                if (order.getStatus().equals("Rej") || (order.getStatus().equals("CN") &&
                        order.getSystemCancelFlag().equals("Y"))) {
                    holder.cancelView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (TradeUtils.canTradeOrder(order.getStatus(), order.getOrigOrderType(), order.getExchangeCode())) {
            holder.modifyView.setVisibility(View.VISIBLE);
        } else {
            holder.modifyView.setVisibility(android.view.View.INVISIBLE);
        }

        // A positive instruction sequence hides modify regardless of what canTradeOrder returned.
        if (order.getInstructionSeq() > 0) {
            holder.modifyView.setVisibility(android.view.View.INVISIBLE);
        }

        // A fresh listener per bind captures this row's order, so a recycled row acts on the order
        // it now shows.
        holder.modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyOrder(order);
            }
        });

        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder(order);
            }
        });

        holder.stockCodeView.setText(order.getStockCode());
        holder.stockNameView.setText(order.getStockName());
        double price = order.getOrderPrice();
        holder.ccyView.setText(order.getStockCcy());
        // Because && binds tighter than ||, type "A" always shows dashes, while "M", "G" and "D"
        // show them only when the price is zero or negative. For example, an "M" order at 12.5
        // shows a formatted price.
        if (order.getOrigOrderType().equals("A") || order.getOrigOrderType().equals("M") && price <= 0 || order.getOrigOrderType().equals("G") && price <= 0 || order.getOrigOrderType().equals("D") && price <= 0) {
            holder.priceView.setText("———");
        } else {
            // US exchange prices use formatPriceDisplay; every other exchange uses
            // formatPriceDisplay's three-decimal plain counterpart.
            if (order.getExchangeCode().equals("US")) {
                holder.priceView.setText(TradeUtils.formatPriceDisplay(price));
            } else {
                holder.priceView.setText(TradeUtils.formatPrice3Plain(price));
            }
        }
        holder.accountIdView.setText(order.getAccountId());
        holder.refNoView.setText(order.getRefNumber());
        String exeQty = TradeUtils.formatIntegerValue(order.getExeQty());
        String orderQty = TradeUtils.formatIntegerValue(order.getOrderQty());
        int color0;
        // Compares the formatted strings. For example, 500 of 500 executed gives order_qty_color,
        // 0 of 500 gives the light colour, and 200 of 500 gives the dark colour.
        if (exeQty.equals(orderQty)) {
            color0 = AppBridge.getColorById(R.color.order_qty_color);
        } else {
            if (exeQty.equals("0")) {
                color0 = AppBridge.getColorById(R.color.order_exe_qty_light);
            } else {
                color0 = AppBridge.getColorById(R.color.order_exe_qty_dark);
            }
        }
        // Renders executed quantity in color0, a slash, then the order quantity in a fixed colour,
        // parsed as HTML into styled text.
        String html = "<font color='%s'>%s</font>/<font color='#09767D'>%s</font>";
        html = String.format(html, color0, exeQty, orderQty);
        holder.amountView.setText(Html.fromHtml(html));
        String date1 = order.getOrderDatetime();
        // Drops the first 11 characters. A value shorter than that, or null, throws here; the
        // exception is swallowed and the original value is displayed unchanged.
        try {
            // keep only the part after the date
            date1 = (String) date1.subSequence(11, date1.length());
        } catch (Exception e) {
        }
        holder.statusDateView.setText(date1);
        // Any order type other than "B" is shown as sell, in the sell colour.
        holder.typeView.setText("B".equals(order.getOrderType()) ? AppBridge.getFormattedString(R.string.buy) : AppBridge.getFormattedString(R.string.sell));
        holder.typeView.setTextColor(AppBridge.getColorById(R.color.white));
        holder.typeView.setBackgroundColor("B".equals(order.getOrderType()) ? buyColor : sellColor);

        // Display status is derived from both raw status and executed quantity, then resolved to a
        // struct supplying the label id and colours.
        String statusDisplay = TradeUtils.getOrderStatusDisplay(order.getStatus(), order.getExeQty());
        OrderStatusStruct status = OrderStatusStruct.getOrderStatusStruct(AppBridge.getAppContext(), statusDisplay);
        int bgColor1 = status.getStatusBackgroundColorId();

        // Without a positive string id, the raw status code is shown, or an empty string when it
        // is null or empty.
        if (status.getStatusStringId() > 0) {
            holder.statusView.setText(AppBridge.getFormattedString(status.getStatusStringId()));

        } else {
            holder.statusView.setText(TextUtils.isEmpty(order.getStatus()) ? "" : order.getStatus());
        }

        holder.statusView.setTextColor(status.getStatusColorId());
        holder.statusView.setBackgroundColor(bgColor1);

        holder.marketView.setText(TradeUtils.getFilterName(order.getExchangeCode(), AppBridge.getMainActivity()));
        holder.marketView.setBackgroundColor(TradeUtils.getExchangeColor(order.getExchangeCode(), AppBridge.getAppContext()));
        // Sizes and text scales are reapplied on every bind through the AppBridge helpers, so a
        // recycled row always gets the same layout.
        AppBridge.setViewSize(holder.orderLayout, 0, 25);
        AppBridge.setViewSize(holder.marketView, 25, -1);
        AppBridge.setTextSizeScaled(holder.marketView, 15);
        AppBridge.setViewSize(holder.stockCodeView, 60, -1);
        AppBridge.setTextSizeScaled(holder.stockCodeView, 16);
        AppBridge.setTextSizeScaled(holder.stockNameView, 16);
        AppBridge.setViewSize(holder.statusView, 75, -1);
        AppBridge.setTextSizeScaled(holder.statusView, 16);
        AppBridge.setTextSizeScaled(holder.ccyView, 16);
        AppBridge.setTextSizeScaled(holder.priceView, 18);
        AppBridge.setTextSizeScaled(holder.amountView, 20);
        AppBridge.setViewSize(holder.typeView, 45, 30);
        AppBridge.setTextSizeScaled(holder.typeView, 16);
        AppBridge.setTextSizeScaled(holder.statusDateView, 16);
        AppBridge.setTextSizeScaled(holder.accountIdView, 16);
        AppBridge.setTextSizeScaled(holder.refNoView, 16);
        AppBridge.setTextSizeScaled(holder.modifyView, 16);
        AppBridge.setTextSizeScaled(holder.cancelView, 16);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when none is offered for reuse; otherwise it takes the holder from the
     * adapter_view tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.com_talrotia_trade_status_listitem, parent, false);
            holder = new RowHolder();
            initHolder(holder, convertView);
        } else {
            holder = (RowHolder) convertView.getTag(R.id.adapter_view);
        }
        // Fills the row only when a holder exists and the list is non-empty.
        if (holder != null && orders.size() > 0) {
            fillRow(holder, (OrderStruct) orders.get(position));
        }

        // These tags on rowLayout are what clickListener reads; they are rewritten on every bind
        // to match the current order.
        OrderStruct order = (OrderStruct) orders.get(position);
        holder.rowLayout.setTag(R.id.adapter_order_refNo, order.getRefNumber());
        holder.rowLayout.setTag(R.id.adapter_order_exchangeCode, order.getExchangeCode());
        holder.rowLayout.setTag(R.id.adapter_order_currency, order.getStockCcy());
        holder.rowLayout.setOnClickListener(clickListener);

        return convertView;
    }

    /**
     * Swapping the reference and notifying makes the list call getCount and getView again against
     * the new data.
     */
    public void setOrders(ArrayList orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Plain holder of the row's child views, filled by initHolder and read by fillRow.
     */
    class RowHolder {
        TransTextView marketView;
        TransTextView typeView;
        TransTextView stockCodeView;
        TransTextView stockNameView;
        TransTextView amountView;
        TransTextView ccyView;
        TransTextView priceView;
        TransTextView accountIdView;
        TransTextView statusView;
        TransTextView statusDateView;
        TransTextView refNoView;
        TransTextView modifyView;
        TransTextView cancelView;
        LinearLayout rowLayout;
        LinearLayout orderLayout;

    }


}
