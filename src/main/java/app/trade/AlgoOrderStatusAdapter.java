/*
 * Feeds a list of algorithmic orders to an Android list view. Each row shows the stock, the algo
 * order status, one nested line per instruction, the trigger condition text, the order and update
 * times, the account and a cancel button. getView inflates a row or reuses one and its ViewHolder,
 * then bindOrder fills the header. addInstructionRows rebuilds the instruction lines, and
 * bindExecutionStatus matches each instruction against the orders in allOrders for the same
 * account. updateData swaps both lists and refreshes the view, and the theme colors are read once
 * in the constructor.
 */
package app.trade;

import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.nstd.msg.Instruction;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

import app.ui.AppBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlgoOrderStatusAdapter extends BaseAdapter {
    private OrderActionListener callback;
    private LayoutInflater inflater;
    /**
     * These prefixes are joined with the algo order status code to build resource names, so each
     * status code needs a matching string and color resource.
     */
    private String statusStringPrefix = "algoOrder_status_";
    private String statusColorPrefix = "background_color_algo_order_status_";
    private int buyColor;
    private int sellColor;
    private int fieldNoColor;
    private int amountColor;

    /**
     * orders holds the AlgoOrder rows shown by position; allOrders holds OrderStruct entries that
     * are searched for executions. Both are raw lists, so they are cast where they are read.
     */
    private ArrayList orders;
    private ArrayList allOrders;

    public AlgoOrderStatusAdapter(OrderActionListener callback, ArrayList orders, ArrayList allOrders, LayoutInflater inflater) {
        this.callback = callback;
        this.orders = orders;
        this.allOrders = allOrders;
        this.inflater = inflater;
        // The order of these attributes sets the index each getColor call reads below; a missing
        // attribute falls back to -1.
        int[] resIds = {R.attr.com_talrotia_status_buy, R.attr.com_talrotia_status_sell, R.attr.com_talrotia_status_field_no, R.attr.com_talrotia_status_amount};
        TypedArray a = AppBridge.getMainActivity().obtainStyledAttributes(resIds);
        buyColor = a.getColor(0, -1);
        sellColor = a.getColor(1, -1);
        fieldNoColor = a.getColor(2, -1);
        amountColor = a.getColor(3, -1);
        // The TypedArray is released once all four colors are copied into fields.
        a.recycle();
    }

    /**
     * Fills the quantity and status views of one instruction line. When an order with the same
     * instruction sequence exists, its status and executed quantity are used; otherwise the
     * instruction's own condition status is used, and the executed quantity stays "0".
     */
    private void bindExecutionStatus(TransTextView exe_qty, TransTextView status, Instruction instruction, ArrayList orderStructs) {
        String exeQty = "0";
        long algoExeQty = 0;
        long instructionSeq = instruction.getInstructionSeq();
        String orderQty = TradeUtils.formatIntegerValue(instruction.getOrderQty());
        String displayStatus = instruction.getConditionStatus();
        boolean foundExe = false;
        // Only the first matching order counts, because the loop breaks on the first match.
        for (OrderStruct order : (ArrayList<OrderStruct>) orderStructs) {
            if (order.getInstructionSeq() == instructionSeq) {
                algoExeQty = order.getExeQty();
                exeQty = TradeUtils.formatIntegerValue(order.getExeQty());
                displayStatus = order.getStatus();
                foundExe = true;
                break;
            }
        }
        if (foundExe) {
            String displayStatusValue = TradeUtils.getOrderStatusDisplay(displayStatus, algoExeQty);
            OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(AppBridge.getAppContext(), displayStatusValue);
            int backgroundColorId = orderStatusStruct.getStatusBackgroundColorId();
            // A status string id above zero means a resource exists for this status; otherwise the
            // raw status code is shown, or an empty string when it is empty.
            if (orderStatusStruct.getStatusStringId() > 0) {
                status.setText(AppBridge.getFormattedString(orderStatusStruct.getStatusStringId()));
            } else {
                status.setText(TextUtils.isEmpty(displayStatus) ? "" : displayStatus);
            }
            status.setTextColor(orderStatusStruct.getStatusColorId());
            status.setBackgroundColor(backgroundColorId);
        } else {
            // The resource names are built from the condition status code, and the casts expect a
            // String for the text and an Integer for each color.
            status.setText((String) TradeUtils.getResourceValue("condition_status_" + displayStatus, "string", AppBridge.getMainActivity()));
            status.setTextColor((Integer) TradeUtils.getResourceValue("text_color_condition_status_" + displayStatus, "color", AppBridge.getMainActivity()));
            status.setBackgroundColor((Integer) TradeUtils.getResourceValue("background_color_condition_status_" + displayStatus, "color", AppBridge.getMainActivity()));
        }
        int color = AppBridge.getColorById(R.color.order_qty_color);
        // The formatted strings are compared, not numbers. A fully executed instruction keeps the
        // normal quantity color, zero executed gets the light color, and anything in between gets
        // the dark color; for example, 0 of 500 is light and 200 of 500 is dark.
        if (exeQty.equals(orderQty)) {
            color = AppBridge.getColorById(R.color.order_qty_color);
        } else if (exeQty.equals("0")) {
            color = AppBridge.getColorById(R.color.order_exe_qty_light);
        } else {
            color = AppBridge.getColorById(R.color.order_exe_qty_dark);
        }
        // The text is rendered as "executed/ordered", with the ordered part always in a fixed hex
        // color.
        CharSequence htmlText = Html.fromHtml("<font color='" + color + "'>" + exeQty + "</font>" +
                "/" +
                "<font color='#09767D'>" + orderQty + "</font>");
        exe_qty.setText(htmlText);
    }

    /**
     * Rows are recycled, so any instruction lines from an earlier bind are removed first; without
     * this they would pile up in the layout.
     */
    private void addInstructionRows(LinearLayout linearLayout, final AlgoOrder algoOrder) {
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
        FragmentActivity trd = AppBridge.getMainActivity();
        String accountID = algoOrder.getAccountId();
        // Only orders whose account id matches the algo order's account, ignoring case, are passed
        // on for execution matching.
        ArrayList<OrderStruct> filteredOrders = new ArrayList<>();
        for (OrderStruct order : (ArrayList<OrderStruct>) allOrders) {
            if (accountID.equalsIgnoreCase(order.getAccountId())) {
                filteredOrders.add(order);
            }
        }
        final List<Instruction> ins = algoOrder.getInstructions();

        // The instructions are sorted in place by condition type, using plain string comparison,
        // so "2" comes before "3".
        Collections.sort(ins, new Comparator<Instruction>() {
            @Override
            public int compare(Instruction lhs, Instruction rhs) {
                return lhs.getConditionType().compareTo(rhs.getConditionType());
            }
        });
        for (int i = 0; i < ins.size(); i++) {
            Instruction instruction = ins.get(i);
            LinearLayout layout = new LinearLayout(trd);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every line but the last gets a 3dp bottom margin, so a single instruction gets no
            // margin at all.
            if (ins.size() > 1 && i != ins.size() - 1)
                params.bottomMargin = TradeUtils.dpToPx(trd, 3);
            layout.setLayoutParams(params);
            TransTextView transTextView = new TransTextView(trd, null);
            transTextView.setTextSize(16);
            transTextView.setFakeBoldText(true);
            transTextView.setTextColor(AppBridge.getColorById(R.color.white));
            params = new LinearLayout.LayoutParams(TradeUtils.dpToPx(trd, 40), TradeUtils.dpToPx(trd, 20));
            transTextView.setLayoutParams(params);
            // Only "B" counts as buy; every other side code is shown as sell. For algo order type
            // "1", sell lines also get an icon placed before the side label.
            if (instruction.getOrderSide().equals("B")) {
                transTextView.setBackgroundColor(buyColor);
                transTextView.setText(AppBridge.getFormattedString(R.string.buy));
            } else {
                transTextView.setBackgroundColor(sellColor);
                transTextView.setText(AppBridge.getFormattedString(R.string.sell));

                if (algoOrder.getAlgoOrderType().equals("1")) {
                    ImageView img = new ImageView(trd);
                    img.setBackground(AppBridge.getDrawableById(R.drawable.child));
                    LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    img.setLayoutParams(imgParam);
                    layout.addView(img);
                }
            }
            layout.addView(transTextView);
            // The side label is kept so it can be resized after the line is added to its parent.
            TransTextView sideView = transTextView;
            //Currency
            transTextView = new TransTextView(trd, null);
            transTextView.setTextSize(16);
            transTextView.setFakeBoldText(true);
            transTextView.setTextColor(fieldNoColor);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = TradeUtils.dpToPx(trd, 15);
            transTextView.setLayoutParams(params);
            transTextView.setText(algoOrder.getStockCcy());
            layout.addView(transTextView);
            //Price
            transTextView = new TransTextView(trd, null);
            transTextView.setTextSize(16);
            transTextView.setFakeBoldText(true);
            transTextView.setTextColor(fieldNoColor);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 0.5f;
            transTextView.setLayoutParams(params);
            // The price is parsed back from its formatted text; if parsing fails, it stays 0.
            double price = 0;
            try {
                price = Double.parseDouble(TradeUtils.formatPrice3Plain(instruction.getOrderPrice()));
            } catch (Exception e) {
            }
            // Order type "A" always shows a dash. Type "M" shows a dash only when the price is
            // zero or below, so "M" at 0 shows a dash while "M" at 12.5 shows the price.
            if (instruction.getOrderType().equals("A") || (instruction.getOrderType().equals("M") && price <= 0)) {
                transTextView.setText("———");
            } else {
                transTextView.setText(TradeUtils.formatPrice3Plain(instruction.getOrderPrice()));
            }
            layout.addView(transTextView);
            //Order Qty
            transTextView = new TransTextView(trd, null);
            transTextView.setTextSize(16);
            transTextView.setFakeBoldText(true);
            transTextView.setTextColor(amountColor);
            transTextView.setLocation("right");
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 0.5f;
            params.rightMargin = TradeUtils.dpToPx(trd, 15);
            transTextView.setLayoutParams(params);
            layout.addView(transTextView);
            //Status
            TransTextView tv = new TransTextView(trd, null);
            tv.setTextSize(16);
            tv.setFakeBoldText(true);
            // The same width feeds both the layout params and the later setViewSize call, so the
            // two stay in step.
            int width = 75;
            params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(params);
            layout.addView(tv);
            // Binding happens after both target views are in the line, and it uses the
            // account-filtered orders built above.
            bindExecutionStatus(transTextView, tv, instruction, filteredOrders);
            linearLayout.addView(layout);
            // Sizing is applied after the line is attached to the parent layout.
            AppBridge.setViewSize(sideView, 40, 20);
            AppBridge.setViewSize(tv, width, 0);

        }
    }

    private void cancelOrder(final AlgoOrder order) {
        callback.showCancelAlgoConfirm(order);
    }

    /**
     * Keeps the formatted date-time from character index 11 onward; a blank result gives an empty
     * string.
     */
    private String formatTime(String time) {
        String tmp = TradeUtils.formatDateTimeIso(time);
        return tmp.trim().equals("") ? "" : tmp.substring(11);
    }

    /**
     * Looks up the row's child views once and stores the holder as a tag under R.id.adapter_view,
     * where getView reads it back for recycled rows.
     */
    private void bindViews(ViewHolder holder, View v) {
        holder.orderLayout = (LinearLayout) v.findViewById(R.id.order_ll);
        holder.instructionsLayout = (LinearLayout) v.findViewById(R.id.algo_order_instructions);
        holder.marketView = (TransTextView) v.findViewById(R.id.order_stock_market);
        holder.codeView = (TransTextView) v.findViewById(R.id.order_stock_code);
        holder.nameView = (TransTextView) v.findViewById(R.id.order_stock_name);
        holder.statusView = (TransTextView) v.findViewById(R.id.algo_order_status);
        holder.conditionView = (TransTextView) v.findViewById(R.id.trigger_condition);
        holder.timeView = (TransTextView) v.findViewById(R.id.update_time);
        holder.accountView = (TransTextView) v.findViewById(R.id.order_acc_id);
        holder.cancelView = (TransTextView) v.findViewById(R.id.order_cancel);
        v.setTag(R.id.adapter_view, holder);
    }

    /**
     * Fills one row from an AlgoOrder. It rebuilds the instruction lines and the condition text on
     * every bind, so nothing from a previously shown order remains.
     */
    private void bindOrder(ViewHolder viewholder, final AlgoOrder order) {
        viewholder.marketView.setText(TradeUtils.getFilterName(order.getExchangeId(), AppBridge.getMainActivity()));
        viewholder.marketView.setBackgroundColor(TradeUtils.getExchangeColor(order.getExchangeId(), AppBridge.getAppContext()));
        viewholder.codeView.setText(order.getSecId());
        viewholder.nameView.setText(order.getStockName());
        // The status text and background are resolved by name from the status code, using the
        // prefixes above.
        viewholder.statusView.setText((String) TradeUtils.getResourceValue(statusStringPrefix + order.getAlgoOrderStatus(), "string", AppBridge.getMainActivity()));
        viewholder.statusView.setBackgroundColor((Integer) TradeUtils.getResourceValue(statusColorPrefix + order.getAlgoOrderStatus(), "color", AppBridge.getMainActivity()));
        addInstructionRows(viewholder.instructionsLayout, order);
        StringBuilder builder = new StringBuilder();
        builder.append(AppBridge.getFormattedString(R.string.OrdBook_triggerCondition));
        Instruction in = null;
        // Types "3" and "5" read only the first instruction. Condition "4" is a price trigger,
        // where a stop-loss flag of "Y" selects the "smaller" wording and anything else selects
        // "bigger"; condition "5" appends the send time. Any other condition type leaves only the
        // label.
        if (order.getAlgoOrderType().equals("3") || order.getAlgoOrderType().equals("5")) {
            in = order.getInstructions().get(0);
            switch (in.getConditionType()) {
                case "4":
                    if (in.getConditionIsStopLoss().equals("Y")) {
                        builder.append(AppBridge.getFormattedString(R.string.ConditionOrder_normalSmaller));
                    } else {
                        builder.append(AppBridge.getFormattedString(R.string.ConditionOrder_normalBigger));
                    }
                    builder.append(TradeUtils.formatPrice3Plain(in.getConditionPrice()));
                    break;
                case "5":
                    builder.append(AppBridge.getFormattedString(R.string.OrdBook_triggerCondition_timeToSend));
                    builder.append(in.getConditionTimeToSend());
                    break;
            }
        } else if (order.getAlgoOrderType().equals("1")) {
            List<Instruction> instructions = order.getInstructions();
            builder.append("1.");
            builder.append(AppBridge.getFormattedString(R.string.noti_filled));
            builder.append(";");
            for (Instruction ins : instructions) {
                switch (ins.getConditionType()) {
                    case "2":
                        builder.append("2.");
                        builder.append(AppBridge.getFormattedString(R.string.ConditionOrder_normalBigger));
                        builder.append(TradeUtils.formatPrice3Plain(ins.getConditionPrice()));
                        builder.append(";");
                        break;
                    case "3":
                        builder.append("3.");
                        builder.append(AppBridge.getFormattedString(R.string.ConditionOrder_normalSmaller));
                        builder.append(TradeUtils.formatPrice3Plain(ins.getConditionPrice()));
                        break;
                }
            }
        }

        viewholder.conditionView.setText(builder.toString());

        // Shown as "order time/last update time", each passed through formatTime.
        viewholder.timeView.setText(formatTime(order.getOrderTime()) + "/" + formatTime(order.getLastUpdateTime()));
        viewholder.accountView.setText(order.getClientId());
        // Cancel is offered only for status "E". INVISIBLE keeps the button's space, so the row
        // layout does not shift.
        if (order.getAlgoOrderStatus().equals("E")) {
            viewholder.cancelView.setVisibility(View.VISIBLE);
        } else {
            viewholder.cancelView.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind, so a recycled row always cancels the order it
        // currently shows.
        viewholder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(order);
            }
        });

        AppBridge.setViewSize(viewholder.orderLayout, 0, 25);
        AppBridge.setTextSizeScaled(viewholder.cancelView, 16);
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
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder viewholer;
        // A null view means no row can be recycled, so one is inflated and its holder created;
        // otherwise the holder saved by bindViews is reused.
        if (v == null) {
            v = inflater.inflate(R.layout.com_talrotia_trade_status_algo_listitem, parent, false);
            viewholer = new ViewHolder();
            bindViews(viewholer, v);
        } else {
            viewholer = (ViewHolder) v.getTag(R.id.adapter_view);
        }
        // If there is no holder or the list is empty, the row is returned unbound.
        if (viewholer == null || orders.size() <= 0) return v;
        bindOrder(viewholer, (AlgoOrder) orders.get(position));
        return v;
    }

    /**
     * The new list references replace the old ones without copying, and notifyDataSetChanged makes
     * the list view call getView again.
     */
    public void updateData(ArrayList orders, ArrayList allOrders) {
        this.orders = orders;
        this.allOrders = allOrders;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views so that recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        LinearLayout orderLayout;
        LinearLayout instructionsLayout;
        TransTextView marketView;
        TransTextView codeView;
        TransTextView nameView;
        TransTextView statusView;
        TransTextView conditionView;
        TransTextView timeView;
        TransTextView accountView;
        TransTextView cancelView;
    }

}
