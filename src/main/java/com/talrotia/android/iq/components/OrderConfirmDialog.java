/*
 * Shows a centered, non-cancelable summary of an order for the user to confirm or cancel before it
 * is placed or modified. The constructor stores the order data and listener and builds the view at
 * once. setupView picks one of two generated layouts from orderType, sizes the window, calls
 * bindOrder to fill the fields, and wires the buttons. ViewHelper lets bindOrder address either
 * layout through shared view ids. Either button calls the matching listener method and then
 * dismisses the dialog.
 */
package com.talrotia.android.iq.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.TradeUtils;

import app.account.AppConfig;

import app.ui.AppBridge;

import app.trade.binding.ModifyOrderConfirmBinding;
import app.trade.binding.OrderConfirmBinding;

/**
 * Order confirmation dialog for new and modified orders.
 */
public class OrderConfirmDialog extends Dialog {

    /**
     * Each button click calls exactly one of these, before the dialog is dismissed.
     */
    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Order confirmation data holder.
     */
    public static class OrderInfo {
        public String accountNo;
        public String action;        // Action Description
        public String side;          // B or S
        public String stockCode;
        public String stockName;
        public String price;
        public String orderType;     // "M" = modify, otherwise order confirm
        /**
         * When true, the price and amount rows show only the currency followed by " - ".
         */
        public boolean hidePrice = false;
        public String currency;
        public String amountSuffix;
        public String qty;
        public String settleCurrency;
        public String remark;        // shown in the modify order dialog
        /**
         * Only the array length is read: three or more entries hide the reference row of the
         * new-order layout.
         */
        public String[] extraFields;
        public String exchangeCode;  // Exchange code
        public boolean showTradingSession = false;
        public String tradingSession;  // Trading session text
    }

    private final OrderInfo info;
    private final ConfirmListener listener;

    /**
     * info must be non-null because setupView reads it during construction.
     */
    public OrderConfirmDialog(Context context, OrderInfo info, ConfirmListener listener) {
        super(context, R.style.MyDialog);
        this.info = info;
        this.listener = listener;
        setupView();
    }

    private abstract static class ViewHelper {
        /**
         * Null text is shown as an empty string; an id that is missing or is not one of these view
         * types is ignored.
         */
        static void setText2(Object binding, int id, String text) {
            View v = findView(binding, id);
            if (v instanceof TextView) {
                ((TextView) v).setText(text != null ? text : "");
            } else if (v instanceof TransTextView) {
                ((TransTextView) v).setText(text != null ? text : "");
            }
        }

        static void setVisibility(Object binding, int id, int visibility) {
            View v = findView(binding, id);
            if (v != null) v.setVisibility(visibility);
        }

        // binding is either an OrderConfirmBinding or a ModifyOrderConfirmBinding
        static View findView(Object binding, int id) {
            // Any object that is not an OrderConfirmBinding is cast to ModifyOrderConfirmBinding,
            // so only these two types may be passed.
            return (binding instanceof OrderConfirmBinding)
                    ? ((OrderConfirmBinding) binding).getRoot().findViewById(id)
                    : ((ModifyOrderConfirmBinding) binding).getRoot().findViewById(id);
        }

    }

    /**
     * isModify must match the binding type chosen in setupView, since several rows exist in only
     * one of the two layouts.
     */
    private void bindOrder(Object binding, boolean isModify) {

        // hide the reference row of the regular order dialog when at least three extra fields are given
        if (!isModify) {
            String[] ef = info.extraFields;
            boolean isDuplicate = ef != null && ef.length >= 3;
            if (isDuplicate && binding instanceof OrderConfirmBinding) {
                ((OrderConfirmBinding) binding).refValRow.setVisibility(View.GONE);
            }
        }

        // Title
        ViewHelper.setText2(binding, androidx.media.R.id.title,
                AppBridge.getFormattedString(isModify ? R.string.modOrd_confirm : R.string.order_confirm));

        ViewHelper.setText2(binding, R.id.AccNo_Val, info.accountNo);
        ViewHelper.setText2(binding, R.id.Action_Val, info.action);
        // Any side other than "B", including null, is shown as ask with the sell amount label.
        String side = "B".equals(info.side) ?
                AppBridge.getFormattedString(R.string.OrdTicket_Bid) :
                AppBridge.getFormattedString(R.string.OrdTicket_Ask);
        String amountLabel = "B".equals(info.side) ?
                AppBridge.getFormattedString(R.string.OrdTicket_Amount_B) :
                AppBridge.getFormattedString(R.string.OrdTicket_Amount_S);
        ViewHelper.setText2(binding, R.id.BidAsk_Val, side);
        ViewHelper.setText2(binding, R.id.tv_totalAmt_label, amountLabel);
        ViewHelper.setText2(binding, R.id.StockCode_Val, info.stockCode);
        ViewHelper.setText2(binding, R.id.StockName_Val, info.stockName);
        // For example currency "HKD" and price "12.5" show "HKD 12.5", or "HKD - " when hidePrice
        // is set.
        ViewHelper.setText2(binding, R.id.Price_Val, info.hidePrice ? info.currency + " - " : info.currency + " " + info.price);
        ViewHelper.setText2(binding, R.id.Amount_Val, info.hidePrice ? info.currency + " - " : info.currency + " " + info.amountSuffix);
        // When localeTag is "S" the settlement row is left as the layout defines it.
        if (!"S".equals(AppConfig.localeTag)) {
            ViewHelper.setVisibility(binding, R.id.settleCcy_row, View.VISIBLE);
            ViewHelper.setText2(binding, R.id.SettleCcy_Val, info.settleCurrency);
        }
        if (info.showTradingSession) {
            ViewHelper.setVisibility(binding, R.id.tr_tradingSession, View.VISIBLE);
            ViewHelper.setText2(binding, R.id.TradingSession_Val, info.tradingSession);
        } else {
            ViewHelper.setVisibility(binding, R.id.tr_tradingSession, View.GONE);
        }
        ViewHelper.setText2(binding, R.id.Qty_Val, info.qty);
        // The raw exchange code is passed through TradeUtils.getResourceString before display.
        ViewHelper.setText2(binding, R.id.exchange_code, TradeUtils.getResourceString(info.exchangeCode));
        // only the modify order binding has this row
        if (isModify && (binding instanceof ModifyOrderConfirmBinding)) {
            ((ModifyOrderConfirmBinding) binding).refNoVal.setText(info.remark);
        }
    }

    private void setupView() {
        // Only an orderType of exactly "M" selects the modify layout; anything else, including
        // null, gives the new-order layout.
        boolean isModify = "M".equals(info.orderType);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Object binding = isModify
                ? ModifyOrderConfirmBinding.inflate(inflater)
                : OrderConfirmBinding.inflate(inflater);

        View root = (binding instanceof OrderConfirmBinding)
                ? ((OrderConfirmBinding) binding).getRoot()
                : ((ModifyOrderConfirmBinding) binding).getRoot();
        setContentView(root);
        // Back presses do not close the dialog, so the listener always hears from one of the two
        // buttons.
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // Integer division runs first, which makes the width four fifths of getScreenWidth
            // rounded down to a multiple of 4. For example, 1003 / 5 = 200, giving a width of 800.
            params.width = AppBridge.getScreenWidth() / 5 * 4;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        // Runs after setContentView and window sizing, filling the views of the inflated binding.
        bindOrder(binding, isModify);

        TransTextView confirmBtn = root.findViewById(R.id.confirm);
        TransTextView cancelBtn = root.findViewById(R.id.cancel);

        AppBridge.setViewSize(confirmBtn, 80, 40);
        AppBridge.setViewSize(cancelBtn, 80, 40);

        confirmBtn.setOnClickListener(this::onConfirmClick);
        cancelBtn.setOnClickListener(this::onCancelClick);
    }

    /**
     * The listener is called first, so it runs while the dialog is still showing.
     */
    private void onConfirmClick(View v) {
        if (listener != null) listener.onConfirm();
        dismiss();
    }

    private void onCancelClick(View v) {
        if (listener != null) listener.onCancel();
        dismiss();
    }

}
