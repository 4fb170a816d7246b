/*
 * Runs one order ticket: the user enters a stock code, price and quantity, then sends either a
 * plain order with a good-till date or a condition (algo) order. Entering a code triggers a quote
 * subscription, and pushed QuoteRecord rows fill the bid, nominal and ask boxes, the currency and
 * lot labels, stockInfo, and the VCM, POS and CAS panels. The bid and ask buttons run
 * validateOrder and a conflicting-order check, then open a confirm dialog whose confirm button
 * calls placeOrderWithGtd or placeAlgoOrder. The response handlers may resend the same shared
 * orderRequest after a consideration, approval or stock-transfer prompt. The inputs and the last
 * quote snapshot are kept in an OrderDraft and in PrefStore, saved when the ticket is hidden or
 * stopped and restored when it is shown or resumed.
 */
package app.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AppUtil;
import com.talrotia.library.android.util.PrefStore;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.account.LoginScreen;
import app.login.SessionStore;
import app.login.SysSettings;
import network.ResponseError;
import app.portfolio3.TradeStorage;
import app.quote.QuoteRecord;
import app.quote2.VcmData;
import app.tfa.DebugFlags;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fields such as isVisible, isRT, isDL, isSS, codes, fieldList, mHandler and times are used here
 * but not declared here, so they come from QuoteIntegrate. Most of this class's state is plain
 * fields that many listeners read and write on the UI thread, so the order in which handlers run
 * decides what a later step sees.
 */
public class PlaceOrderHKFragment extends QuoteIntegrate {
    protected View rootView;
    protected ImageView quoteImage;
    protected TransTextView bidDateLabel, askDateLabel;
    protected LinearLayout bidLayout, nominalLayout, askLayout;
    protected LinearLayout codeLayout;
    LinearLayout stockArea;
    LinearLayout stockCodeRow;
    LinearLayout stockPriceRow;
    LinearLayout stockQtyRow;
    LinearLayout orderTypeRow;
    LinearLayout gtdRow;
    protected AppCompatTextView stockNameLabel;
    protected TransTextView currencyLabel;
    protected TransTextView lotLabel;
    protected TransTextView bidText;
    protected TransTextView nominalText;
    protected TransTextView askText;
    protected TransTextView quoteDiffLabel;
    protected TransTextView quoteDiffByLabel;
    protected TransTextView quoteTimeLabel;
    protected TransTextView quoteCountLabel;
    protected TransTextView retainInfoLabel;
    protected EditText stockCodeInput, priceInput, qtyInput;
    protected ImageView pricePlusButton, priceMinusButton;
    protected ImageView qtyPlusButton, qtyMinusButton;
    private LinearLayout vcmPosCasLayout, posPanelLayout, posBidAskLimitPanel;

    private TextView vcmPosCasIndicator;
    private LinearLayout vcmLayout, posCasLayout;
    private TransTextView refPriceLabel, imbalInfoLabel, imbalAmountLabel, askRangeLabel, bidRangeLabel,
            limitPriceLabel;
    /**
     * Read from SessionStore in init and copied into every order request.
     */
    protected String sessionId = null;
    /**
     * Written by both response handlers. Their dialog confirm listeners read this field when the
     * user taps, not a copy taken when the dialog opened.
     */
    protected String returnCode = "";
    /**
     * Set to "B" or "A" by SideClickListener. The send methods turn any value other than "B" into
     * "S", so "A" goes out as "S".
     */
    protected String side = "B";
    /**
     * Parsed stock number. A value of 0 or less means no stock is selected, and it makes
     * requestQuoteFields and onQuotePushed return at once.
     */
    protected int stockCode = 0;
    protected double amount = 0;
    /**
     * Set by a long press on a stepper button and cleared on touch up or cancel. While true, the
     * matching Runnable posts itself again every 80 ms.
     */
    protected boolean priceMinusRepeating = false, pricePlusRepeating = false;
    protected boolean qtyMinusRepeating = false, qtyPlusRepeating = false;
    /**
     * Set by the quantity watcher after any change, and by the price watcher when a nonzero price
     * is typed while the quantity is still 0 or less.
     */
    protected boolean qtyEdited = false;
    /**
     * Code of the last quote request, written by requestQuoteFields unless isSS.
     * onStockCodeEntered falls back to it when the input parses to 0, and clearInputs empties it
     * so that fallback stops.
     */
    protected String requestedCode = "";
    /**
     * Filled from quote pushes. It supplies the currency, lot size, spread type, code and name
     * used by validation, the steppers, the consideration amount and the confirm dialog.
     */
    protected StockInfoStruct stockInfo = new StockInfoStruct();
    /**
     * Used both to parse and to redisplay prices with three decimals and grouping, so "1234.5" is
     * shown as "1,234.500" and parses back to 1234.5.
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    /**
     * Formats quantities with grouping, for example 12000 as "12,000". getQty removes the commas
     * before parsing.
     */
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment. It drives the repeating stepper Runnables.
     */
    protected Handler handler = new Handler();
    /**
     * Written in showOrderConfirm, then read by both send methods and by the stock-transfer
     * prompt. A confirm dialog must therefore be shown before any order is placed.
     */
    String secId = "";
    /**
     * Holds the transfer amount from a new-order response. It is reset to "0" when the prompt is
     * cancelled or when any other return code arrives.
     */
    String transferRequest = "0";
    /**
     * Reset to "0" by each confirm tap and set to transferRequest when the user accepts the
     * stock-transfer prompt.
     */
    private String transferAck = "0";
    /**
     * Created once in setupListeners with accountSelector and set to null in onDestroyView. Every
     * field's touch and focus listener opens it through show2.
     */
    OrderKeyboard keypad = null;
    /**
     * Set in onCreateView so that setUserVisibleHint does nothing until the views exist.
     */
    boolean initialized = false;
    /**
     * Sent as the exchange id on every order and used in the conflict check and the confirm
     * dialog's exchange label.
     */
    String exchangeCode = "HKG";
    /**
     * Index passed to OrderTypeStruct.getOrderTypeStruct(int, ...) for plain orders. It is reset
     * to MarketConstants.defaultOrderTypeIndex after a successful plain order.
     */
    protected int orderTypeId = MarketConstants.defaultOrderTypeIndex;
    /**
     * Index into gtdItems, so it must stay below gtdItems.length. Index 0 is the first trade date,
     * or the single "today" entry.
     */
    protected int gtdIndex = 0;
    /**
     * One instance reused for every send. placeOrderWithGtd fills all of it, and the consideration
     * and approval dialogs change one flag each before calling placeNewOrder again.
     */
    OrderRequestStruct orderRequest = new OrderRequestStruct();
    protected TransTextView orderTypeLabel, goodTillDateLabel;
    protected SortSpinnerDialog orderTypeSelector, gtdSelector;
    /**
     * Built in init. It holds either gtdCount trade dates or one localised "today" string, and the
     * same array backs gtdSelector.
     */
    protected String[] gtdItems;

    String lastOrderCode;
    /**
     * True when the SUPPORT_ALGO_ORDER_TYPE setting lists at least one code. It decides in
     * applyLayoutWeights whether the tab strip is shown.
     */
    boolean algoSupported;
    /**
     * True while the plain tab is shown. It decides whether the order type comes from orderTypeId
     * or algoOrderType, and whether confirm sends a plain or an algo order.
     */
    boolean basicOrderMode = true;

    /**
     * Order type code picked in the condition order type selector, taken from
     * conditionOrderTypeCodes at the picked position.
     */
    String algoOrderType;
    /**
     * Index into algoOrderTypes that currentOrderType reads. It stays 0 until the condition type
     * selector changes it.
     */
    int selectedAlgoIndex = 0;
    String[] conditionTypeItems;
    /**
     * Kept parallel to the condition order type selector's items, so position i in the selector
     * maps to code i here. The selector's listener depends on that.
     */
    List<String> conditionOrderTypeCodes = new ArrayList<>();

    protected Button bidButton, askButton;
    ViewSwitcher orderSwitcher;
    TextView basicOrderTab, conditionOrderTab;
    LinearLayout orderTabLayout;

    // condition type
    TransTextView conditionTypeLabel, conditionOrderTypeLabel, stopLossLabel;
    LinearLayout conditionStopLossLayout, conditionOcoLayout, conditionTriggerLayout, conditionOrderTypeLayout;
    SortSpinnerDialog conditionTypeSelector, conditionOrderTypeSelector, stopLossSelector;
    EditText stopPriceInput, takeProfitPriceInput, stopLossPriceInput, takeProfitTriggerInput, stopLossTriggerInput,
            timeToSendInput;
    /**
     * Set from stopLossSelector, where index 0 gives false and any other index gives true. It is
     * sent as "Y" or "N" and shown as "<=" or ">=" in the confirm dialog.
     */
    boolean stopLossSmaller;

    /**
     * The single confirm dialog. Both SideClickListener and showOrderConfirm return early while it
     * is showing, so a second tap cannot open a second one.
     */
    private Dialog confirmDialog;

    /**
     * Negative measured height of the OCO layout, recorded by dragPriceIndicator for type "1".
     * onPriceFocusChange applies it again when a condition price field gains focus.
     */
    float translationOffset;
    /**
     * Condition type codes taken in order from the SUPPORT_ALGO_ORDER_TYPE setting, for example
     * "3,1,5" giving three entries. conditionTypeNames keeps the same order.
     */
    ArrayList<String> algoOrderTypes = new ArrayList<>();

    /**
     * Number of good-till dates from the GOOD_TILL_DATE setting. A value above 1 enables the date
     * picker; otherwise only "today" is offered.
     */
    int gtdCount;

    /**
     * Supplies the account text and the title bar height, and is passed to the keypad. It must be
     * set through setAccountSelector before init runs, because setupListeners builds the keypad
     * from it.
     */
    TradeMainFragment accountSelector;
    /** The account chosen on the trade screen, set by PlaceOrderWithQuoteFragment. */
    String remark;

    Date tradeDate;

    /**
     * Theme colours read in applyThemeColors. Each falls back to white when the attribute is
     * missing.
     */
    private int updateBorderColor;
    private int updateBgColor;
    private int nominalBorderColor;
    private int buyBorderColor;
    private int sellBorderColor;
    private int generalBgColor;
    private int buyBgColor;
    private int sellBgColor;

    /**
     * Raw CAS, POS, reference-price, imbalance and range values from quote pushes. readVcmPosCas
     * keeps the old value whenever a push leaves a field null, and resetCasIndicator sets them all
     * back to null.
     */
    private String casIndicator;
    private String posIndicator;
    private String lastRefPrice;
    private String refPriceValue;
    private String imbalanceCode;
    private String imbalanceAmount;
    private String limitLow;
    private String limitHigh;
    private String bidRangeLow, bidRangeHigh;
    private String askRangeLow, askRangeHigh;

    /**
     * Panel layouts that applyQuoteUpdate chooses between. currentLayoutState is a static field,
     * so every instance of this fragment shares one value.
     */
    private enum VcmPosCasState {
        OFF, POS_DEFAULT, POS_4BOX, POS_3BOX, CAS_ON, CAS_OFF, VCM;

        static VcmPosCasState currentLayoutState;
    }

    /**
     * Fills the quote boxes and labels from a saved record. When the record has no currency or lot
     * size it falls back to MainHelper chart data for the same code. restoreDraft passes
     * draft.recentStruct, which is also where the name label reads from.
     */
    protected void applyRecentStock(QuoteRecord stockInfo) {
        if (stockInfo != null) {
            // applyQuoteUpdate returns at once when the fragment is not visible, so only the
            // labels below change in that case.
            applyQuoteUpdate(stockInfo);
            QuoteRecord rssInfo = MainHelper.getChartData(String.valueOf(stockInfo.getStockCode()));
            currencyLabel.setVisibility(View.VISIBLE);
            lotLabel.setVisibility(View.VISIBLE);
            if (stockInfo.getCurrency() != null && !TradeUtils.isEmptyValue(stockInfo.getCurrency())) {
                currencyLabel.setText(stockInfo.getCurrency().trim());
            } else if (rssInfo != null && !TradeUtils.isEmptyValue(rssInfo.getCurrency())) {
                currencyLabel.setText(rssInfo.getCurrency().trim());
            }
            if (!TradeUtils.isEmptyValue(stockInfo.getLotSize())) {
                // The label reads the lot size, then " / ", then the localised lot word, for
                // example "500 / " followed by that word.
                lotLabel.setText(
                        stockInfo.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
            } else if (rssInfo != null && !TradeUtils.isEmptyValue(rssInfo.getLotSize())) {
                lotLabel.setText(rssInfo.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
            }
            if (!TradeUtils.isEmptyValue(stockInfo.getStockName())) {
                stockNameLabel.setVisibility(View.VISIBLE);
                stockNameLabel.setText(draft.recentStruct.getStockName());
            }
        }
    }

    /**
     * Called when the stock code is cleared. It hides the indicator and nulls every cached value
     * so the next stock starts with no panel data.
     */
    protected void resetCasIndicator() {
        VcmPosCasState.currentLayoutState = VcmPosCasState.OFF;
        vcmPosCasIndicator.setVisibility(View.GONE);
        casIndicator = posIndicator = lastRefPrice = refPriceValue = imbalanceCode = imbalanceAmount
                = limitLow = limitHigh = bidRangeLow = bidRangeHigh = askRangeLow = askRangeHigh = null;
    }

    /**
     * Copies the inputs, the order type and good-till indexes, and a quote snapshot into draft and
     * PrefStore. restoreDraft reads the same keys when no draft is held in memory.
     */
    public void saveDraft() {
        if (draft == null) {
            draft = new OrderDraft();
        }

        draft.stockCode = stockCodeInput.getText().toString();
        draft.price = priceInput.getText().toString();
        draft.qty = qtyInput.getText().toString();
        draft.orderTypeId = orderTypeId;
        draft.gtdIndex = gtdIndex;
        if (draft.recentStruct == null) {
            draft.recentStruct = new QuoteRecord();
        }
        Editable editable = stockCodeInput.getEditableText();

        // parseInt drops leading zeros, so "00005" becomes "5", which is the key form used by
        // MainHelper.getChartData.
        if (editable != null && !editable.toString().equals("")) {
            QuoteRecord rssInfo = MainHelper
                    .getChartData(String.valueOf(Integer.parseInt(stockCodeInput.getEditableText().toString())));
            // The snapshot is refreshed only when chart data exists for the code. Otherwise
            // recentStruct keeps whatever it held before.
            if (rssInfo != null) {
                draft.recentStruct.setBidPrice(bidText.getText().toString());
                draft.recentStruct.setAskPrice(askText.getText().toString());
                draft.recentStruct.setNominalText(nominalText.getText().toString());
                draft.recentStruct.setLotSize(rssInfo.getLotSize());
                draft.recentStruct.setQuoteDiff(quoteDiffLabel.getText().toString());
                draft.recentStruct.setQuoteDiffBy(quoteDiffByLabel.getText().toString());
                draft.recentStruct.setStockCode(rssInfo.getStockCode());
                draft.recentStruct.setCurrency(rssInfo.getCurrency());
                draft.recentStruct.setStockName(rssInfo.getStockName());
                draft.recentStruct.setTradeUnit(rssInfo.getTradeUnit());
                draft.recentStruct.setBoardLot(rssInfo.getBoardLot());
                draft.recentStruct.setTradeLimit(rssInfo.getTradeLimit());
                draft.recentStruct.setTurnover(rssInfo.getTurnover());
                draft.recentStruct.setVolume(rssInfo.getVolume());
                draft.recentStruct.setValueUnit(rssInfo.getValueUnit());
                // The quote time label is kept in the remark field of the snapshot.
                draft.recentStruct.setRemark(quoteTimeLabel.getText().toString());
            }
        }

        // These keys match the ones restoreDraft reads. Both indexes are stored as ints and the
        // snapshot as an object.
        PrefStore.put(AppBridge.getMainActivity(), "hkStockCode", stockCodeInput.getText().toString());
        PrefStore.put(AppBridge.getMainActivity(), "hkStockPrice", priceInput.getText().toString());
        PrefStore.put(AppBridge.getMainActivity(), "hkStockQty", qtyInput.getText().toString());
        PrefStore.put(AppBridge.getMainActivity(), "hkOrderType", orderTypeId);
        PrefStore.put(AppBridge.getMainActivity(), "hkOrderGTD", gtdIndex);
        PrefStore.putObject(AppBridge.getMainActivity(), "hkRecentSearchStruct", draft.recentStruct);
    }

    /**
     * Sends the current ticket as a condition order through TradeApi.newAlgoOrder. It uses
     * algoOrderType for the order type, currentOrderType for the condition code, and the secId
     * chosen by showOrderConfirm.
     */
    protected void placeAlgoOrder() {
        // Any side other than "B" becomes "S", so the ask button's "A" is sent as "S".
        String side = !this.side.equals("B") ? "S" : "B";
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(algoOrderType, getActivity());
        String orderType = orderTypeStruct.getOrderTypeCode();

        String algoType = currentOrderType();
        String origAccId = accountSelector.getAccountText();
        String accType;
        String accId;
        // The account is looked up in HKD. When none is found, type "C" is assumed and the
        // displayed account text is used as the client id as well.
        Account acc = TradeStorage.getAccount(origAccId, "HKD");
        if (acc != null) {
            accId = acc.getClientId();
            accType = acc.getAccType();
        } else {
            accType = "C";
            accId = origAccId;
        }
        // The loading dialog shown by the confirm button is dismissed here too, so a rejected
        // account type leaves the ticket usable.
        if (!TradeUtils.checkAccountType(getActivity(), accType)) {
            setButtonsEnabled(true);
            TradeUtils.dismissLoadingDialog();
            return;
        }

        // A reply of any kind goes to handleAlgoResponse, which shows the result dialog and
        // re-enables the buttons when the user confirms it.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.logError("PlaceOrderHKFM", "NewAlgoOrder Response : " + response);
                handleAlgoResponse(response);
            }
        };
        // On a network error the buttons come back at once and a generic network dialog is shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                setButtonsEnabled(true);
                TradeUtils.showNetErrorDialog();
            }
        };
        // The condition-specific prices are read from their own fields whatever the condition
        // type, so unused fields go out as 0. stopLossSmaller is sent as "Y" or "N". The time is
        // converted from the HH:mm text by TradeUtils.timeToTodayStamp.
        TradeApi.newAlgoOrder(listener, errorListener, sessionId, accId, origAccId, accType, exchangeCode, secId,
                parsePrice(priceInput), getQty(), algoType, side, orderType, parsePrice(stopPriceInput),
                stopLossSmaller ? "Y" : "N",
                TradeUtils.timeToTodayStamp(timeToSendInput.getText().toString()), parsePrice(takeProfitPriceInput),
                parsePrice(takeProfitTriggerInput), parsePrice(stopLossPriceInput), parsePrice(stopLossTriggerInput));
        // The buttons are disabled only after the request is queued. They stay off until the error
        // listener or the result dialog turns them on again.
        setButtonsEnabled(false);
    }

    /**
     * Sends orderRequest exactly as it stands, with a fixed empty string in one slot.
     * placeOrderWithGtd fills the request first; the consideration and approval dialogs call this
     * directly after changing one flag.
     */
    protected void placeNewOrder() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.logError("PlaceOrderHKFM", "NewOrder Response : " + response);
                handleNewOrderResponse(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                setButtonsEnabled(true);
                TradeUtils.showNetErrorDialog();
            }
        };
        // Every value comes from orderRequest, so a resend repeats the earlier order with only the
        // flags that changed since.
        TradeApi.newOrder(listener, errorListener, orderRequest.getSessionId(), orderRequest.getClientId(),
                orderRequest.getAccId(), orderRequest.getAccType(), orderRequest.getOrderSide(),
                orderRequest.getSecId(), orderRequest.getOrderType(), orderRequest.getPrice(), orderRequest.getQty(),
                orderRequest.getConsiderationWarning(), orderRequest.getToCC(), orderRequest.getGoodtillDate(),
                orderRequest.getSettleCcy(), "", orderRequest.getExchangeId());

        setButtonsEnabled(false);
    }

    /**
     * Fills orderRequest from the ticket and sends it as a plain order. The consideration warning
     * is set to "Y" and the copy request to "N", which clears any flag a previous resend changed.
     */
    protected void placeOrderWithGtd() {
        String side = this.side.equals("B") ? "B" : "S";
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeId, getActivity());
        String orderType = orderTypeStruct.getOrderTypeCode();
        // The localised "today" entry is sent as an empty date. Any other entry has its dashes
        // removed, so YYYY-MM-DD becomes YYYYMMDD.
        String goodTillDate = gtdItems[gtdIndex];
        goodTillDate = goodTillDate.equals(AppBridge.getFormattedString(R.string.goodTillDate_today)) ? ""
                : goodTillDate.replace("-", "");

        String origAccId = accountSelector.getAccountText();
        String accType;
        String accId;
        // This lookup and the type-"C" fallback are the same as in placeAlgoOrder.
        Account acc = TradeStorage.getAccount(origAccId, "HKD");
        if (acc != null) {
            accId = acc.getClientId();
            accType = acc.getAccType();
        } else {
            accType = "C";
            accId = origAccId;
        }
        // On a rejected account type the loading dialog is closed and nothing is sent.
        if (!TradeUtils.checkAccountType(getActivity(), accType)) {
            setButtonsEnabled(true);
            TradeUtils.dismissLoadingDialog();
            return;
        }

        orderRequest.setSessionId(sessionId);
        orderRequest.setClientId(accId);
        orderRequest.setAccId(origAccId);
        orderRequest.setAccType(accType);
        orderRequest.setOrderSide(side);
        orderRequest.setSecId(secId);
        orderRequest.setOrderType(orderType);
        orderRequest.setPrice(parsePrice(priceInput));
        orderRequest.setQty(getQty());
        orderRequest.setSettleCcy("");
        orderRequest.setExchangeId(exchangeCode);
        // The first send asks for the consideration check. confirmConsideration sets this to "N",
        // and confirmApproval sets ToCC to "Y", before they resend.
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        orderRequest.setGoodtillDate(goodTillDate);

        placeNewOrder();
    }

    /**
     * Returns the field's price as a double. An empty field counts as 0.0, and grouping commas are
     * accepted, so "1,234.5" gives 1234.5. DecimalFormat.parse reads a leading number and ignores
     * the rest, so "12x" gives 12. Text with no leading number is logged and gives 0.0.
     */
    protected double parsePrice(EditText field) {
        String priceText = field.getText().toString();
        if (priceText.equals("")) {
            priceText = "0.0";
        }
        double result = 0.0;
        try {
            result = priceFormat.parse(priceText).doubleValue();
        } catch (Exception ex) {
            if (Log.isLoggable("PlaceOrderHKFM", Log.ERROR)) {
                AppLog.logError("PlaceOrderHKFM", ex.toString());
            }
        }
        return result;
    }

    /**
     * Returns the quantity with commas removed, so "12,000" gives 12000. An empty field is
     * rewritten as "0" in the view itself. Text that Integer.valueOf rejects, such as "1.5" or a
     * value above Integer.MAX_VALUE, is logged and gives 0.
     */
    protected int getQty() {
        String qtyText = qtyInput.getText().toString().replaceAll(",", "");
        if (qtyText.equals("")) {
            qtyInput.setText("0");
            qtyText = "0";
        }
        int result = 0;
        try {
            result = Integer.valueOf(qtyText);
        } catch (Exception ex) {
            if (Log.isLoggable("PlaceOrderHKFM", Log.ERROR)) {
                AppLog.logError("PlaceOrderHKFM", ex.toString());
            }
        }
        return result;
    }

    protected String orderTypeName(int id) {
        // The label is looked up from the string resource id held by the OrderTypeStruct for the
        // orderTypeId field.
        return AppBridge.getFormattedString(OrderTypeStruct.getOrderTypeStruct(orderTypeId, getActivity()).getOrderTypeStringId());
    }

    /**
     * Observes MainHelper's LiveData from onCreateView for the view lifecycle and is removed in
     * onDestroyView. Each change refreshes the quote status labels with isMain false.
     */
    private Observer<String> quoteStatusObserver = new Observer<String>() {
        @Override
        public void onChanged(String value) {
            refreshQuoteStatus(false);
        }
    };

    /**
     * Sets both side buttons together. While the condition tab shows type "1", the ask button
     * stays disabled whatever is passed in.
     */
    private void setButtonsEnabled(boolean enabled) {
        bidButton.setEnabled(enabled);
        askButton.setEnabled(enabled);
        if (!basicOrderMode && currentOrderType().equals("1")) {
            askButton.setEnabled(false);
        }
    }

    /**
     * The imbalance amount is shown only while casIndicator is "1"; the category label is shown in
     * either case.
     */
    private void refreshImbalanceForCas() {
        updateImbalance("1".equals(casIndicator));
    }

    /**
     * Shows the quote source labels. For real-time quotes, MainHelper.getBaseUrl is read as a
     * count: above 0 it shows the retain label and " N". For delayed quotes only the count label
     * is shown, and with neither flag both are hidden. The bid and ask date labels then read
     * delayed or real-time.
     */
    private void refreshQuoteStatus(boolean isMain) {
        if (isRT) {
            int baseUrl = Integer.valueOf(MainHelper.getBaseUrl());
            // With a count of 3 the label shows " 3". Integer.valueOf needs the base URL value to
            // be numeric text.
            if (baseUrl > 0) {
                retainInfoLabel.setVisibility(View.VISIBLE);
                quoteCountLabel.setText(" " + baseUrl);
            } else if (isMain) {
                quoteCountLabel = (TransTextView) rootView.findViewById(R.id.tv_quotecnt);
                retainInfoLabel.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(quoteCountLabel.getText().toString())
                        && TextUtils.isDigitsOnly(quoteCountLabel.getText().toString().replace(" ", ""))) {
                    if (Integer.valueOf(quoteCountLabel.getText().toString().replace(" ", "")) == 1) {
                        retainInfoLabel.setVisibility(View.VISIBLE);
                        quoteCountLabel.setText(" " + baseUrl);
                    } else {
                        retainInfoLabel.setVisibility(View.GONE);
                        quoteCountLabel.setText(AppBridge.getFormattedString(R.string.OrdTicket_Delayinfo));
                    }
                }
            }
            quoteCountLabel.setVisibility(View.VISIBLE);
        } else if (isDL) {
            retainInfoLabel.setVisibility(View.GONE);
            quoteCountLabel.setVisibility(View.VISIBLE);
        } else {
            retainInfoLabel.setVisibility(View.GONE);
            quoteCountLabel.setVisibility(View.GONE);
        }

        // A real-time feed whose base URL value is "0" is labelled the same as a delayed feed.
        if (isDL || (isRT && MainHelper.getBaseUrl().equals("0"))) {
            bidDateLabel.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_dl));
            askDateLabel.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_dl));
        } else {
            bidDateLabel.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
            askDateLabel.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
        }
    }

    /**
     * Used for POS, where the amount is always allowed to show.
     */
    private void showImbalance() {
        updateImbalance(true);
    }

    /**
     * The imbalance amount is shown only when showAmount is true, the category is B, N or S, and the amount
     * is non-empty and not −1. For example, "B" with "12000" shows 12000, and "-1" shows "--". An
     * amount that does not parse as a number still shows its raw text.
     */
    private void updateImbalance(boolean showAmount) {
        String imbalanceLabel = "";
        if (imbalanceCode != null) {
            switch (imbalanceCode) {
                case "B":
                    imbalanceLabel = AppBridge.getFormattedString(R.string.com_talrotia_fid_imbal_b);
                    break;
                case "N":
                    imbalanceLabel = AppBridge.getFormattedString(R.string.com_talrotia_fid_imbal_n);
                    break;
                case "S":
                    imbalanceLabel = AppBridge.getFormattedString(R.string.com_talrotia_fid_imbal_s);
                    break;
                default:
                    break;
            }
        }
        String amountText = "--";
        if (showAmount) {
            double dImbalAmt = 0.0;
            try {
                dImbalAmt = Double.parseDouble(imbalanceAmount);
            } catch (Exception e) {
                // keep 0.0 when the amount is missing or not numeric
            }
            if (!TextUtils.isEmpty(imbalanceLabel) && !TextUtils.isEmpty(imbalanceAmount) && dImbalAmt != -1) {
                amountText = imbalanceAmount;
            }
        }
        imbalInfoLabel.setText(imbalanceLabel);
        imbalAmountLabel.setText(amountText);
        // A null or unknown category gets the default colour, and the label and amount share one
        // colour.
        int iColor = imbalanceColor(imbalanceCode);
        imbalInfoLabel.setTextColor(iColor);
        imbalAmountLabel.setTextColor(iColor);
    }

    /**
     * Empties stockInfo and requestedCode as well as the two visible fields, so onStockCodeEntered
     * has no code to fall back to.
     */
    protected void clearInputs() {
        stockInfo.clear();
        requestedCode = "";
        stockNameLabel.setText("");
        stockCodeInput.setText("");
    }

    /**
     * Acts on the first focused field in a fixed order. With MarketConstants.selectAllOnFocus the
     * whole text is selected, so the next keypad entry replaces it; otherwise the caret goes to
     * the end. The time field always gets the caret at the end.
     */
    private void selectFocusedText() {
        if (MarketConstants.selectAllOnFocus) {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.selectAll();
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.selectAll();
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.selectAll();
            } else if (stopPriceInput != null && stopPriceInput.isFocused()) {
                stopPriceInput.selectAll();
            } else if (takeProfitPriceInput != null && takeProfitPriceInput.isFocused()) {
                takeProfitPriceInput.selectAll();
            } else if (takeProfitTriggerInput != null && takeProfitTriggerInput.isFocused()) {
                takeProfitTriggerInput.selectAll();
            } else if (stopLossPriceInput != null && stopLossPriceInput.isFocused()) {
                stopLossPriceInput.selectAll();
            } else if (stopLossTriggerInput != null && stopLossTriggerInput.isFocused()) {
                stopLossTriggerInput.selectAll();
            } else if (timeToSendInput != null && timeToSendInput.isFocused()) {
                timeToSendInput.setSelection(timeToSendInput.getText().toString().length());
            }

        } else {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.setSelection(qtyInput.getText().toString().length());
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.setSelection(priceInput.getText().toString().length());
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.setSelection(stockCodeInput.getText().toString().length());
            } else if (stopPriceInput != null && stopPriceInput.isFocused()) {
                stopPriceInput.setSelection(stopPriceInput.getText().toString().length());
            } else if (takeProfitPriceInput != null && takeProfitPriceInput.isFocused()) {
                takeProfitPriceInput.setSelection(takeProfitPriceInput.getText().toString().length());
            } else if (takeProfitTriggerInput != null && takeProfitTriggerInput.isFocused()) {
                takeProfitTriggerInput.setSelection(takeProfitTriggerInput.getText().toString().length());
            } else if (stopLossPriceInput != null && stopLossPriceInput.isFocused()) {
                stopLossPriceInput.setSelection(stopLossPriceInput.getText().toString().length());
            } else if (stopLossTriggerInput != null && stopLossTriggerInput.isFocused()) {
                stopLossTriggerInput.setSelection(stopLossTriggerInput.getText().toString().length());
            } else if (timeToSendInput != null && timeToSendInput.isFocused()) {
                timeToSendInput.setSelection(timeToSendInput.getText().toString().length());
            }
        }
    }

    /**
     * The caret position is taken from the new text, so "1,234.500" puts the caret at 9, after the
     * last character.
     */
    private void setTextAndCaret(EditText field, String value) {
        int position = value.length();
        field.setText(value);
        field.setSelection(position, position);
    }

    /**
     * Rebuilds the condition order type choices for the current condition code. Type "3" keeps
     * only L, E, S and M from AppConfig.orderTypes, type "5" takes every code from
     * OrderTypeStruct.getOrderTypeList, type "1" offers E alone, and any other code leaves the
     * list empty. Each label comes from the string resource "order_type_<code>".
     */
    private void loadConditionOrderTypes() {
        ArrayList<String> items = new ArrayList<>();
        // The existing list is cleared rather than replaced, because the selector's listener reads
        // this same list object by position.
        if (conditionOrderTypeCodes.size() > 0) {
            conditionOrderTypeCodes.clear();
        }
        String orderTypeCode = currentOrderType();
        switch (orderTypeCode) {
            case "3":
                for (String code : AppConfig.orderTypes) {
                    if (code.equals("L") || code.equals("E") || code.equals("S") || code.equals("M")) {
                        conditionOrderTypeCodes.add(code);
                        items.add(AppBridge.getFormattedString(AppBridge.getResourceValueProvider().getIdentifier("order_type_" + code, "string",
                                AppBridge.getAppContext().getPackageName())));
                    }
                }
                break;
            case "5":
                for (String code : OrderTypeStruct.getOrderTypeList(AppBridge.getMainActivity())) {
                    conditionOrderTypeCodes.add(code);
                    items.add(AppBridge.getFormattedString(AppBridge.getResourceValueProvider().getIdentifier("order_type_" + code, "string",
                            AppBridge.getAppContext().getPackageName())));
                }
                break;
            case "1":
                conditionOrderTypeCodes.add("E");
                items.add(AppBridge.getFormattedString(AppBridge.getResourceValueProvider().getIdentifier("order_type_" + "E", "string",
                        AppBridge.getAppContext().getPackageName())));
                break;
            default:
                break;
        }
        conditionOrderTypeSelector.setItems(items);

        // E is preselected whenever it is offered; otherwise the first item is.
        if (items.contains(AppBridge.getFormattedString(R.string.order_type_E))) {
            conditionOrderTypeSelector.selectValue(AppBridge.getFormattedString(R.string.order_type_E));
        } else {
            conditionOrderTypeSelector.selectIndex(0);
        }

        // The layout switch runs last, so the matching input group is shown even when the list
        // came out empty.
        showConditionLayout(orderTypeCode);
    }

    /**
     * Shows one input group per condition code. Any code other than "3", "1" or "5" leaves all
     * three groups as they were.
     */
    private void showConditionLayout(String orderTypeCode) {
        switch (orderTypeCode) {
            case "3":
                conditionStopLossLayout.setVisibility(View.VISIBLE);
                conditionOcoLayout.setVisibility(View.GONE);
                conditionTriggerLayout.setVisibility(View.GONE);
                break;
            case "1":
                conditionStopLossLayout.setVisibility(View.GONE);
                conditionOcoLayout.setVisibility(View.VISIBLE);
                conditionTriggerLayout.setVisibility(View.GONE);
                break;
            case "5":
                conditionStopLossLayout.setVisibility(View.GONE);
                conditionOcoLayout.setVisibility(View.GONE);
                conditionTriggerLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the bid and ask buttons. It stores the side in the fragment first, because
     * validateOrder, showOrderConfirm and the send methods all read the fragment's side field.
     */
    class SideClickListener implements View.OnClickListener {
        private String side;

        public SideClickListener(String side) {
            this.side = side;
        }

        @Override
        public void onClick(View view) {
            PlaceOrderHKFragment.this.side = side;

            // The keypad is closed through dismissAndApply before the fields are validated.
            dismissKeypad();
            if (!validateOrder()) {
                return;
            }

            // Tapping again while the confirm dialog is open does nothing.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }

            double price = parsePrice(priceInput);
            // Called for its side effect: an empty quantity field is rewritten as "0" before the
            // dialog reads it.
            getQty();

            // Market types "A" and "M" are compared at price 0 in the conflict check.
            if (isMarketOrder()) {
                price = 0;
            }

            String sideValue = (PlaceOrderHKFragment.this.side.equals("B") ? "B" : "S");

            // This local secId comes from the input with leading zeros dropped, so "00005" gives
            // "5". It shadows the field that showOrderConfirm sets.
            String secId = String.valueOf(Integer.parseInt(stockCodeInput.getText().toString()));
            String originAccId = accountSelector.getAccountText();
            OrderTypeStruct orderTypeStruct =
                    basicOrderMode ? OrderTypeStruct.getOrderTypeStruct(orderTypeId, AppBridge.getAppContext())
                            : OrderTypeStruct.getOrderTypeStruct(algoOrderType, AppBridge.getAppContext());
            String orderTypeID = orderTypeStruct.getOrderTypeCode();
            // The conflict check runs for plain orders and for condition type "1" only. A match
            // shows TradeUtils' direct-trade message and stops here.
            if (basicOrderMode || currentOrderType().equals("1")) {
                if (TradeUtils.hasConflictingOrder(exchangeCode, sideValue, secId, price, originAccId, orderTypeID)) {
                    TradeUtils.showDirectTradeMessage();
                    return;
                }
            }
            showOrderConfirm(null);
        }
    }

    /**
     * Shows the server's consideration amount next to the ticket's own value, qty × price ×
     * exRate, both in HKD. For example 2000 × 3.25 × 1.0 is 6500. For JPY the value is multiplied
     * by 1000 first.
     */
    private void confirmConsideration(double exRate, double amount) {
        TradeUtils.dismissLoadingDialog();
        double price = getQty() * parsePrice(priceInput) * exRate;
        String curr = stockInfo.getCurrency();
        if (curr != null && curr.equals("JPY")) {
            price *= 1000;
        }

        // The flag is changed before the dialog appears, so confirming resends the same request
        // without asking for the check again.
        orderRequest.setConsiderationWarning("N");
        TradeMsgDialog tradeMessageDialog = new TradeMsgDialog(1, "-100");
        tradeMessageDialog.setBothBtnText(AppBridge.getFormattedString(R.string.consideration_continue_yes),
                AppBridge.getFormattedString(R.string.consideration_continue_no));
        tradeMessageDialog.showMsg(AppBridge.getFormattedString(R.string.consideration_warning) + " : HKD "
                + TradeUtils.formatRawAmount(amount) + "\n" + AppBridge.getFormattedString(R.string.consideration_order) + " : HKD "
                + TradeUtils.formatRawAmount(price) + "\n" + AppBridge.getFormattedString(R.string.consideration_continue_hint));
        tradeMessageDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtils.showLoadingDialog();
                placeNewOrder();
            }
        });
        // Cancelling only re-enables the buttons; orderRequest keeps the "N" flag until
        // placeOrderWithGtd resets it.
        tradeMessageDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                setButtonsEnabled(true);
            }
        });
    }

    /**
     * Builds the approval prompt title from the return code: "20008" and "20024" each have their
     * own title with the code in brackets, and any other code gets a single space.
     */
    private void confirmApproval(String code) {
        TradeUtils.dismissLoadingDialog();

        String title = " ";
        if (code.equals("20008")) {
            title = AppBridge.getFormattedString(R.string.approval_dialog_title_08) + "(" + code
                    + ")";
        } else if (code.equals("20024")) {
            title = AppBridge.getFormattedString(R.string.approval_dialog_title_24) + "(" + code
                    + ")";
        }
        TradeMsgDialog tradeMessageDialog = new TradeMsgDialog(1, "-100");
        tradeMessageDialog.setTitle(title);
        tradeMessageDialog.setBothBtnText(
                AppBridge.getFormattedString(R.string.approval_dialog_toCC),
                AppBridge.getFormattedString(R.string.approval_dialog_cancel));
        tradeMessageDialog.showMsg(
                AppBridge.getFormattedString(R.string.approval_dialog_msg));
        // Confirming sets the copy flag to "Y" and resends the shared orderRequest.
        tradeMessageDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtils.showLoadingDialog();
                orderRequest.setToCC("Y");
                placeNewOrder();
            }
        });
        tradeMessageDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                setButtonsEnabled(true);
            }
        });
    }

    /**
     * Maps each code in algoOrderTypes to the string resource "condition_order_type_<code>",
     * keeping the same order, so selector index i matches selectedAlgoIndex i.
     */
    private String[] conditionTypeNames() {
        List<String> names = new ArrayList<>();
        for (String code : algoOrderTypes) {
            names.add(AppBridge.getFormattedString(
                    AppBridge.getResourceValueProvider().getIdentifier("condition_order_type_" + code, "string",
                            AppBridge.getAppContext().getPackageName())));
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * touchMode is the key code given to the keypad: 3 for the stock code, 1 for prices, 2 for
     * quantity and 6 for time.
     */
    class FieldTouchListener implements View.OnTouchListener {
        int touchMode;

        public FieldTouchListener(int touchMode) {
            this.touchMode = touchMode;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // pass the touch to the field without letting the system keyboard appear
            EditText field = (EditText) view;
            // The input type is changed only for the length of this one onTouchEvent call and then
            // restored, so the field's own settings are unchanged afterwards.
            int backup = field.getInputType();
            field.setInputType(InputType.TYPE_NULL);
            field.onTouchEvent(event);
            field.setInputType(backup);
            view.requestFocus();
            // The custom keypad opens for the touched field with the current stockCode, then the
            // ticket may shift so the field stays above it.
            keypad.show2((EditText) view, touchMode, stockCode);
            dragPriceIndicator(event);
            // Returning true consumes the touch, so the view's default touch handling does not run
            // after this.
            return true;
        }
    }

    /**
     * Must be called before onCreateView, because init passes this value to the keypad and uses it
     * for account text.
     */
    public void setAccountSelector(TradeMainFragment mainFragment) {
        this.accountSelector = mainFragment;
    }

    /**
     * Builds and shows the confirm dialog from the current inputs and stockInfo. The confirm
     * button moves to the next sequence id, resets transferAck and sends through placeOrderWithGtd
     * or placeAlgoOrder. The items argument is not read.
     */
    void showOrderConfirm(String[] items) {
        TradeUtils.dismissLoadingDialog();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) AppBridge.getMainActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        double price = parsePrice(priceInput);
        int qty = getQty();
        // curr is dereferenced further down, so stockInfo must already hold a currency from a
        // quote push.
        String curr = stockInfo.getCurrency();
        // A local that shadows the amount field, for example 2000 × 3.25 = 6500. The JPY branch
        // below hides it.
        double amount = qty * price;
        View layout = inflater.inflate(R.layout.com_talrotia_trade_order_confirm, (ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));
        layout.findViewById(R.id.tr_refval).setVisibility(View.GONE);

        confirmDialog = new Dialog(AppBridge.getMainActivity(), R.style.MyDialog);
        confirmDialog.setContentView(layout);
        // The dialog cannot be cancelled, so only its two buttons close it.
        confirmDialog.setCancelable(false);
        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.CENTER);
        // The width is four fifths of AppBridge.getScreenWidth(), with integer division first: 1080 /
        // 5 * 4 = 864.
        lp.width = AppBridge.getScreenWidth() / 5 * 4;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TransTextView dialogTitle = (TransTextView) layout.findViewById(androidx.media.R.id.title);
        TransTextView confirmButton = (TransTextView) layout.findViewById(R.id.confirm);
        TransTextView cancelButton = (TransTextView) layout.findViewById(R.id.cancel);
        AppBridge.setViewSize(confirmButton, 80, 40);
        AppBridge.setViewSize(cancelButton, 80, 40);
        dialogTitle.setText(AppBridge.getFormattedString(R.string.order_confirm));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh sequence id is taken before each confirmed send; the stock-transfer
                // resend takes one too.
                TradeApi.nextSequenceId();
                TradeUtils.showLoadingDialog();
                transferAck = "0";

                if (basicOrderMode) {
                    placeOrderWithGtd();
                } else {
                    placeAlgoOrder();
                }
                confirmDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        NumberFormat dcmFormat = new DecimalFormat("#,###,##0.000");
        String priceStr = dcmFormat.format(price);
        boolean isMarketOrder = isMarketOrder();
        TransTextView accountTxt = (TransTextView) layout.findViewById(R.id.AccNo_Val);
        AppBridge.setTextSizeScaled(accountTxt, 18);
        accountTxt.setText(accountSelector.getAccountText());
        accountTxt = (TransTextView) layout.findViewById(R.id.Action_Val);

        String orderActionString;
        if (basicOrderMode) {
            orderActionString = orderTypeName(orderTypeId);
        } else {
            OrderTypeStruct orderTypeStruct =
                    OrderTypeStruct.getOrderTypeStruct(algoOrderType, getActivity());
            orderActionString = AppBridge.getFormattedString(orderTypeStruct.getOrderTypeStringId());
        }
        accountTxt.setText(orderActionString);
        accountTxt = (TransTextView) layout.findViewById(R.id.BidAsk_Val);
        // "A" gets the ask label. A side that is neither "B" nor "A" leaves both labels as the
        // layout defines them.
        if (side.equals("B")) {
            accountTxt.setText(AppBridge.getFormattedString(R.string.OrdTicket_Bid));
            ((TransTextView) layout.findViewById(R.id.tv_totalAmt_label))
                    .setText(AppBridge.getFormattedString(R.string.OrdTicket_Amount_B));
        } else if (side.equals("A")) {
            accountTxt.setText(AppBridge.getFormattedString(R.string.OrdTicket_Ask));
            ((TransTextView) layout.findViewById(R.id.tv_totalAmt_label))
                    .setText(AppBridge.getFormattedString(R.string.OrdTicket_Amount_S));
        }
        // Sets the secId field that the send methods and the transfer prompt use. The stock code
        // from stockInfo wins over the typed text, and "%05d" turns "5" into "00005" for display.
        if (stockInfo.getStockCode() != null && !stockInfo.getStockCode().equals("")) {
            secId = stockInfo.getStockCode();
        } else {
            secId = stockCodeInput.getText().toString();
        }
        accountTxt = (TransTextView) layout.findViewById(R.id.StockCode_Val);
        accountTxt.setText(String.format("%05d", Integer.parseInt(secId)));
        AppLog.log("testtt", " stockInfo = ");
        AppLog.log("testtt", stockInfo.getStockCode() + ", getStockName = " + stockInfo.getStockName());
        TextView nameTxt = (TextView) layout.findViewById(R.id.StockName_Val);
        nameTxt.setText(stockInfo.getStockName());
        accountTxt = (TransTextView) layout.findViewById(R.id.Price_Val);
        // Market orders show only the currency and a dash for the price and the amount.
        if (isMarketOrder) {
            accountTxt.setText(stockInfo.getCurrency() + " - ");
        } else {
            accountTxt.setText(stockInfo.getCurrency() + " " + priceStr);
        }

        accountTxt = (TransTextView) layout.findViewById(R.id.Qty_Val);
        accountTxt.setText(qtyFormat.format(qty));

        // The good-till row is shown for plain orders only; condition orders fill the condition
        // row below instead.
        if (basicOrderMode) {
            layout.findViewById(R.id.tr_goodTillDate).setVisibility(View.VISIBLE);
            accountTxt = (TransTextView) layout.findViewById(R.id.Goodtilldate);
            accountTxt.setText(gtdItems[gtdIndex]);
        }

        // JPY tickets hide the amount row entirely.
        if (!curr.equalsIgnoreCase("JPY")) {
            accountTxt = (TransTextView) layout.findViewById(R.id.Amount_Val);
            layout.findViewById(R.id.amount_row).setVisibility(View.VISIBLE);
            if (isMarketOrder) {
                accountTxt.setText(curr + " - ");
            } else {
                accountTxt.setText(curr + " " + TradeUtils.formatAmount(amount));
            }
        } else {
            layout.findViewById(R.id.amount_row).setVisibility(View.GONE);
        }

        TransTextView tv1 = (TransTextView) layout.findViewById(R.id.exchange_code);
        tv1.setText(TradeUtils.getResourceString(exchangeCode));
        if (!basicOrderMode) {
            layout.findViewById(R.id.tr_condition).setVisibility(View.VISIBLE);
            TextView tv2 = (TextView) layout.findViewById(R.id.condition);
            // The condition row text depends on the type: "3" shows the comparator and stop price,
            // "1" the four OCO prices, and "5" the send time as typed.
            String orderTypeStr = currentOrderType();
            switch (orderTypeStr) {
                case "3":
                    tv2.setText(AppBridge.getFormattedString(R.string.OrdConfirm_stopLoss,
                            stopLossSmaller ? "<=" : ">=", dcmFormat.format(parsePrice(stopPriceInput))));
                    break;
                case "1":
                    tv2.setText(AppBridge.getFormattedString(R.string.OrdConfirm_oco,
                            dcmFormat.format(parsePrice(takeProfitPriceInput)),
                            dcmFormat.format(parsePrice(takeProfitTriggerInput)),
                            dcmFormat.format(parsePrice(stopLossPriceInput)),
                            dcmFormat.format(parsePrice(stopLossTriggerInput))));
                    break;
                case "5":
                    tv2.setText(AppBridge.getFormattedString(R.string.OrdConfirm_timeToSend,
                            timeToSendInput.getText().toString()));
                    break;
                default:
                    break;
            }
        }

        confirmDialog.show();
    }

    /**
     * Shows the result of a condition order. A JSON object reply supplies returnCode,
     * notionalValue and orderAmount. Any other reply leaves returnCode as the previous response
     * set it.
     */
    protected void handleAlgoResponse(String response) {
        String msg = "";
        Resources res = AppBridge.getResourceValueProvider();
        String title;

        Map order = null;
        String occurAmount = "";
        String adjAmount = "";
        if (TradeUtils.isJsonObjectString(response)) {
            order = TradeUtils.parseJsonToMap(response);
            if (order.containsKey("returnCode")) {
                returnCode = (String) order.get("returnCode");
            }
            if (order.containsKey("notionalValue")) {
                occurAmount = (String) order.get("notionalValue");
            }
            if (order.containsKey("orderAmount")) {
                adjAmount = (String) order.get("orderAmount");
            }
        }

        // Success uses the success title and an empty message body.
        if (returnCode.equals("0")) {
            title = res.getText(R.string.new_order_success).toString();
        } else {
            title = res.getText(R.string.trade_alert_title_fail).toString();
            AppLog.logError("errorMsg", response);

            // Code "20118" gets a message with both normalised amounts; any other failure gets the
            // code and the text that ReturnCodeMessages chooses, given the server's returnMsg.
            if (returnCode.equals("20118")) {
                msg = AppBridge.getFormattedString(
                        R.string.trade_alert_placeOrder_notional_value_failed,
                        TradeUtils.normalizeAmount(occurAmount), TradeUtils.normalizeAmount(adjAmount),
                        ReturnCodeMessages.getReturnMessage(returnCode, res,
                                (order != null ? (String) order.get("returnMsg") : "")));
            } else {
                msg = AppBridge.getFormattedString(R.string.trade_alert_placeOrder_failed,
                        returnCode, ReturnCodeMessages.getReturnMessage(returnCode, res,
                                (order != null ? (String) order.get("returnMsg") : "")));
            }
            msg = TradeUtils.unescapeNewlines(msg);
        }
        TradeMsgDialog tradeMessageDialog = new TradeMsgDialog(0, returnCode);
        tradeMessageDialog.setTitle(title);
        TradeUtils.dismissLoadingDialog();
        tradeMessageDialog.showMsg(msg);
        tradeMessageDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                // Code "-3" logs the user out. Success clears the price (empty for market types,
                // "0" otherwise), the quantity and every condition price, then selects E again if
                // it is offered.
                if (returnCode.equals("-3")) {
                    LoginScreen.logout();
                }
                if (returnCode.equals("0")) {
                    if (isMarketOrder()) {
                        priceInput.setText("");
                    } else {
                        priceInput.setText("0");
                    }
                    qtyInput.setText("0");

                    stopPriceInput.setText("");
                    takeProfitPriceInput.setText("");
                    takeProfitTriggerInput.setText("");
                    stopLossPriceInput.setText("");
                    stopLossTriggerInput.setText("");
                    if (conditionOrderTypeSelector.items
                            .contains(AppBridge.getFormattedString(R.string.order_type_E))) {
                        conditionOrderTypeSelector
                                .selectValue(AppBridge.getFormattedString(R.string.order_type_E));
                    } else {
                        conditionOrderTypeSelector.selectIndex(0);
                    }
                    selectFocusedText();
                }

                // The buttons come back whatever the result, but only once the user confirms the
                // dialog.
                setButtonsEnabled(true);
            }
        });
    }

    // handle new order api response
    protected void handleNewOrderResponse(String response) {
        // The defaults below stay in place for any key the reply does not carry.
        String errorMessage = "";
        String orderID = null;
        Map order = null;
        String dtdcStockCode = "";
        String ccAvailable = null;
        String occurAmount = "";
        String adjAmount = "";
        Resources res = AppBridge.getResourceValueProvider();
        String msg = "";
        String title;
        // returnCode starts as "RTN00001", and a reply equal to that string is kept as is. For a
        // JSON object reply, a returnCode key also supplies the order id, the approval flag, the
        // transfer data and the amounts; an errorCode key supplies only the code; anything else
        // becomes "RTN00002".
        returnCode = "RTN00001";
        if (!response.equals(returnCode)) {
            if (TradeUtils.isJsonObjectString(response)) {
                order = TradeUtils.parseJsonToMap(response);
                if (order.containsKey("returnCode")) {
                    returnCode = (String) order.get("returnCode");
                    orderID = (String) order.get("origOrderId");
                    ccAvailable = (String) order.get("ccAvailable");
                    dtdcStockCode =
                            (order.containsKey("dtdcStockCode")) ? (String) order.get("dtdcStockCode") : "";
                    if (order.containsKey("transferRequest")) {
                        transferRequest = (String) order.get("transferRequest");
                    }
                    if (order.containsKey("notionalValue")) {
                        occurAmount = (String) order.get("notionalValue");
                    }
                    if (order.containsKey("orderAmount")) {
                        adjAmount = (String) order.get("orderAmount");
                    }
                } else if (order.containsKey("errorCode")) {
                    returnCode = (String) order.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
                if (order.containsKey("errorMessage")) {
                    errorMessage = (String) order.get("errorMessage");
                }
            } else {
                // A reply that is not JSON is split by TradeUtils.splitDelimitedData: one item is
                // the code, two items are the code and the order id, and any other count becomes
                // "RTN00002".
                String[] items = TradeUtils.splitDelimitedData(response);
                if (items.length == 1) {
                    returnCode = items[0];
                } else if (items.length == 2) {
                    returnCode = items[0];
                    orderID = items[1];
                } else {
                    returnCode = "RTN00002";
                }
            }
        }

        // Code "-3" marks the activity result as cancelled but still shows the result dialog.
        // "-100" and an approval flag of "Y" open their own prompts and return without it. Every
        // other code sets RESULT_OK.
        if (returnCode.equals("-3")) {
            getActivity().setResult(Activity.RESULT_CANCELED);
        } else if (returnCode.equals("-100")) {
            // This branch reads exRate and considerationAmount from the JSON map, so a "-100" code
            // is expected only in a JSON reply.
            confirmConsideration(Double.valueOf((String) order.get("exRate")),
                    Double.valueOf((String) order.get("considerationAmount")));
            return;
        } else if (ccAvailable != null && ccAvailable.equals("Y")) {
            confirmApproval(returnCode);
            return;
        } else {
            getActivity().setResult(Activity.RESULT_OK);
        }

        if (returnCode.equals("RTN00221")) {
            // Trailing zeros and then a trailing dot are removed from the transfer amount, so
            // "1000.00" becomes "1000" and "2500.50" becomes "2500.5".
            String transferText = transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "");
            String confirmString = res.getString(R.string.dtdcagree_prompt_msg);
            // The prompt text contains the literal words transferRequest, dtdcStockCode and
            // stockCode, which are replaced with values here; slashes then become spaces.
            confirmString = confirmString.replace("transferRequest", transferText);
            confirmString = confirmString.replace("dtdcStockCode", dtdcStockCode);
            confirmString = confirmString.replace("stockCode", TradeUtils.padLeftZeros(secId, 5));
            confirmString = confirmString.replaceAll("/", " ");
            TradeMsgDialog tradeMessageDialog = new TradeMsgDialog(1, returnCode);
            tradeMessageDialog.setTitle(AppBridge.getFormattedString(R.string.stock_transfer));
            TradeUtils.dismissLoadingDialog();
            tradeMessageDialog.showMsg(confirmString);
            // Accepting stores the amount in transferAck and sends again through
            // placeOrderWithGtd, which rebuilds orderRequest from the ticket.
            tradeMessageDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    TradeApi.nextSequenceId();
                    transferAck = transferRequest;
                    TradeUtils.showLoadingDialog();
                    placeOrderWithGtd();
                }
            });
            tradeMessageDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
                @Override
                public void doCancle() {
                    transferRequest = "0";
                }
            });
            // The buttons are enabled as soon as the prompt opens, and the normal result dialog is
            // skipped for this code.
            setButtonsEnabled(true);
            return;
        } else {
            // Any other code discards a pending transfer amount.
            transferRequest = "0";
        }

        if (returnCode.equals("0")) {
            title = res.getText(R.string.new_order_success).toString();
        } else {
            title = res.getText(R.string.trade_alert_title_fail).toString();
            AppLog.logError("errorMsg", response);

            // The server message is URL-decoded when possible; if decoding throws, the raw text is
            // kept.
            try {
                errorMessage = TradeUtils.urlDecodeMessage(errorMessage);
            } catch (Exception ex) {
                // keep the raw message when it cannot be decoded
            }
            // A server message takes priority. Only when it is empty is one built from the return
            // code, in the same way as handleAlgoResponse.
            if (errorMessage == null || errorMessage.equals("")) {
                if (returnCode.equals("20118")) {
                    errorMessage = AppBridge.getFormattedString(
                            R.string.trade_alert_placeOrder_notional_value_failed,
                            TradeUtils.normalizeAmount(occurAmount), TradeUtils.normalizeAmount(adjAmount),
                            ReturnCodeMessages.getReturnMessage(returnCode, res,
                                    (order != null ? (String) order.get("returnMsg") : "")));
                } else {
                    errorMessage = AppBridge.getFormattedString(R.string.trade_alert_placeOrder_failed,
                            returnCode, ReturnCodeMessages.getReturnMessage(returnCode, res,
                                    (order != null ? (String) order.get("returnMsg") : "")));
                }
            }
            msg = TradeUtils.unescapeNewlines(errorMessage);
        }

        // The reference number is appended whenever an order id came back, on success as well,
        // where the message otherwise starts empty.
        if (orderID != null && !orderID.equals("")) {
            msg += res.getText(R.string.OrdTicket_RefNo) + " : " + orderID;
        }

        TradeMsgDialog tradeMessageDialog = new TradeMsgDialog(0, returnCode);
        tradeMessageDialog.setTitle(title);
        TradeUtils.dismissLoadingDialog();
        tradeMessageDialog.showMsg(msg);
        tradeMessageDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                if (returnCode.equals("-3")) {
                    LoginScreen.logout();
                }

                // Success also resets the order type and the good-till date to their defaults,
                // which the condition-order path does not do.
                if (returnCode.equals("0")) {
                    if (isMarketOrder()) {
                        priceInput.setText("");
                    } else {
                        priceInput.setText("0");
                    }
                    qtyInput.setText("0");

                    orderTypeId = MarketConstants.defaultOrderTypeIndex;
                    orderTypeSelector.selectIndex(orderTypeId);
                    gtdIndex = 0;
                    gtdSelector.selectIndex(gtdIndex);

                    selectFocusedText();
                }

                setButtonsEnabled(true);
            }
        });
    }

    /**
     * Runs its checks in order and stops at the first failure, showing a toast. An empty stock
     * code fails without a message. The price is checked against the spread table only for
     * non-market types, and the quantity against the lot size. A blank order type code and an
     * empty account also fail.
     */
    protected boolean validateOrder() {
        Resources resources = AppBridge.getResourceValueProvider();
        if (stockCodeInput.getText().toString().equals("")) {
            return false;
        }
        if (!isMarketOrder()) {
            double price = parsePrice(priceInput);
            if (!TradeUtils.isValidPriceForSpread(stockInfo.getSpreadType(), price)) {
                Toast toast = Toast.makeText(getActivity(),
                        resources.getText(R.string.OrdTicket_invalid_price),
                        Toast.LENGTH_SHORT);
                toast.setMargin(0, 0.2f);
                toast.show();
                return false;
            }
        }

        if (!TradeUtils.isValidQuantity(getQty(), stockInfo.getLotSize())) {
            Toast toast = Toast.makeText(getActivity(),
                    resources.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT);
            qtyInput.selectAll();
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }
        OrderTypeStruct orderTypeStruct = basicOrderMode ? OrderTypeStruct.getOrderTypeStruct(orderTypeId, getActivity())
                : OrderTypeStruct.getOrderTypeStruct(algoOrderType, getActivity());
        String orderTypeID = orderTypeStruct.getOrderTypeCode();
        if (orderTypeID.equals("")) {
            Toast toast = Toast.makeText(getActivity(),
                    resources.getText(R.string.RTN00202), Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }

        if (TradeUtils.isEmptyValue(accountSelector.getAccountText())) {
            Toast toast = Toast.makeText(getActivity(), resources.getText(R.string.trade_alert_placeorder_noselectedaccount),
                    Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }

        if (!basicOrderMode) {
            // OCO rules for type "1": the take-profit trigger must be above the stop-loss trigger,
            // the take-profit price above the order price, and the stop-loss price no higher than
            // the order price. Price 10, take-profit 11 at trigger 10.8, and stop-loss 9 at
            // trigger 9.2 pass all three.
            if (currentOrderType().equals("1")) {
                if (parsePrice(takeProfitTriggerInput) <= parsePrice(stopLossTriggerInput)) {
                    Toast toast = Toast.makeText(getActivity(), resources
                            .getText(R.string.ConditionOrder_validation_rule_1), Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.2f);
                    toast.show();
                    return false;
                }
                if (parsePrice(takeProfitPriceInput) <= parsePrice(priceInput)) {
                    Toast toast = Toast.makeText(getActivity(), resources
                            .getText(R.string.ConditionOrder_validation_rule_2), Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.2f);
                    toast.show();
                    return false;
                }
                if (parsePrice(stopLossPriceInput) > parsePrice(priceInput)) {
                    Toast toast = Toast.makeText(getActivity(), resources
                            .getText(R.string.ConditionOrder_validation_rule_3), Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.2f);
                    toast.show();
                    return false;
                }
            }
            // Type "5" needs an H:mm or HH:mm time from 0:00 to 23:59, so "9:05" and "23:59" pass
            // and "24:00" fails.
            if (currentOrderType().equals("5") &&
                    !timeToSendInput.getText().toString().matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$")) {
                Toast toast = Toast.makeText(getActivity(),
                        resources.getText(R.string.ConditionOrder_validation_rule_4), Toast.LENGTH_SHORT);
                toast.setMargin(0, 0.2f);
                toast.show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only messages whose what equals 7777777 are handled: the time label takes the inherited
        // times text and the status is refreshed with isMain true.
        if (msg.what == 7777777) {
            quoteTimeLabel.setText(times);
            refreshQuoteStatus(true);
        }
    }

    /**
     * Closes the keypad through dismissAndApply; it does nothing before the keypad exists or after
     * onDestroyView has released it.
     */
    public void dismissKeypad() {
        if (keypad != null) {
            keypad.dismissAndApply();
        }
    }

    /**
     * Runs when the code field loses focus. An empty field is first rewritten as "0". A parsed 0
     * falls back to requestedCode when one is held; otherwise the ticket is cleared. A valid code
     * is padded, "5" becoming "00005", and a new quote request is sent.
     */
    public void onStockCodeEntered() {
        if (stockCodeInput.getEditableText().toString().equals("")) {
            stockCodeInput.setText("0");
        }
        stockCode = Integer.parseInt(stockCodeInput.getEditableText().toString());
        if (!requestedCode.equals("") && !requestedCode.equals("0") && stockCode <= 0) {
            stockCode = Integer.parseInt(requestedCode);
        }
        if (stockCode <= 0) {
            clearInputs();
            resetCasIndicator();
            return;
        }
        stockCodeInput.setText(String.format("%05d", stockCode));
        // resetPending makes the clearQuote that requestQuoteFields posts also empty the price and
        // quantity, since they belong to the old stock.
        resetPending = true;
        stockInfo.clear();
        requestQuoteFields();
    }

    /**
     * Set by onStockCodeEntered and consumed by clearQuote, which resets it to false after one
     * use.
     */
    private boolean resetPending = false;

    /**
     * Subscribes to quote fields for stockCode and fetches its name. It returns without doing
     * anything when the fragment is hidden and the feature is disabled, or when stockCode is 0 or
     * less.
     */
    public void requestQuoteFields() {
        if (!isVisible && !TradeUtils.isFeatureEnabled()) {
            return;
        }
        String stockCodeString = String.valueOf(stockCode);
        if (stockCode <= 0) {
            return;
        }
        // clearQuote is posted to mHandler rather than called here, so the boxes are emptied when
        // the handler next runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearQuote();
            }
        });
        if (!isSS) {
            requestedCode = stockCodeString;
        }

        // The previous subscription is removed and both lists emptied before the new code is
        // added, so only one code is subscribed at a time.
        removeRequest();
        codes.add(stockCodeString);
        fieldList.add("34");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("52");
        fieldList.add("53");
        fieldList.add("84");
        fieldList.add("85");
        fieldList.add("201");
        fieldList.add("422");
        fieldList.add("424");
        fieldList.add("425");
        fieldList.add("426");
        fieldList.add("427");
        fieldList.add("428");
        fieldList.add("435");
        fieldList.add("525");
        fieldList.add("526");
        fieldList.add("527");
        fieldList.add("528");
        fieldList.add("529");
        fieldList.add("530");
        fieldList.add("531");

        // The name comes from a separate TradeApi call, so it can arrive before or after the first
        // quote push.
        loadStockName(stockCodeString);
        sendRequestForTrade(codes, fieldList, true, true);
    }

    /**
     * Shows the name from TradeApi. The text after the first "|" is used, so "X|ABC" shows "ABC";
     * with no "|" at all, indexOf gives -1 and the whole string is kept.
     */
    private void loadStockName(String code) {
        TradeApi.fetchName(new Response.Listener<List>() {
            @Override
            public void onResponse(List response) {
                String nameData = TradeApi.retrieveName(response);
                stockNameLabel.setVisibility(View.VISIBLE);
                stockNameLabel.setText(nameData.substring(nameData.indexOf("|") + 1));
                if (stockInfo != null) {
                    stockInfo.setStockName(nameData.substring(nameData.indexOf("|") + 1));
                }
            }
        }, code);
    }

    /**
     * Applies a pushed quote row to the ticket, but only when visible, with a stock chosen, and
     * when the row's code equals String.valueOf(stockCode). That means "5" matches stock 5 and
     * "00005" does not.
     */
    protected void onQuotePushed(QuoteRecord data) {
        if (!isVisible) {
            return;
        }
        if (stockCode <= 0) {
            return;
        }
        QuoteRecord rssInfo = MainHelper.getChartData(String.valueOf(stockCode));

        if (data != null && data.getStockCode() != null && data.getStockCode().equals(String.valueOf(stockCode))) {
            AppLog.log("RSS_Stock_Info", data.toString());
            applyQuoteUpdate(data);
            currencyLabel.setVisibility(View.VISIBLE);
            lotLabel.setVisibility(View.VISIBLE);

            // The row's own currency and lot size win; the chart data fills in only when the row
            // has none.
            if (!TradeUtils.isEmptyValue(data.getCurrency())) {
                currencyLabel.setText(data.getCurrency().trim());
            } else if (rssInfo != null && !TradeUtils.isEmptyValue(rssInfo.getCurrency())) {
                currencyLabel.setText(rssInfo.getCurrency().trim());
            }
            if (!TradeUtils.isEmptyValue(data.getLotSize())) {
                lotLabel.setText(data.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
            } else if (rssInfo != null && !TradeUtils.isEmptyValue(rssInfo.getLotSize())) {
                lotLabel.setText(rssInfo.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
            }

            // For isSS, a record is copied into stockInfo only when its name is not an empty
            // string, with chart data tried first. Otherwise chart data is used when it exists and
            // the pushed row when it does not.
            if (isSS) {
                if (rssInfo != null && !"".equals(rssInfo.getStockName())) {
                    stockInfo.setValuesFromRecent(rssInfo);
                } else if (!"".equals(data.getStockName())) {
                    stockInfo.setValuesFromRecent(data);
                }
            } else {
                if (rssInfo != null) {
                    stockInfo.setValuesFromRecent(rssInfo);
                } else {
                    stockInfo.setValuesFromRecent(data);
                }
            }
        }
    }

    // moves the ticket up so the touched field stays above the keypad
    private void dragPriceIndicator(MotionEvent event) {
        // pos is AppBridge.getScreenHeight() minus the touch's raw Y. The ticket moves only when pos
        // is within the keypad height.
        float pos = AppBridge.getScreenHeight() - event.getRawY();
        // For type "1" the ticket moves up by the full OCO layout height. For other types, overlap
        // is 0 or negative, and a shift smaller than the title bar height is dropped. Screen 2000,
        // touch at 1700, keypad 800 and title bar 150 give pos 300, overlap -500 and a shift of
        // -350.
        if (pos <= keypad.getKeyboardHeight()) {
            float space;
            if (currentOrderType().equals("1")) {
                space = -conditionOcoLayout.getMeasuredHeight();
                this.translationOffset = space;
            } else {
                float overlap = pos - keypad.getKeyboardHeight();
                if (Math.abs(overlap) < accountSelector.getTitleBarHeight()) {
                    space = 0f;
                } else {
                    space = accountSelector.getTitleBarHeight() + overlap;
                }
            }
            rootView.findViewById(R.id.main_ll).setTranslationY(space);
        }
    }

    /**
     * Decides from the active tab's order type; the codes "A" and "M" both count as market types.
     */
    private boolean isMarketOrder() {
        OrderTypeStruct orderTypeStruct;
        if (basicOrderMode) {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeId, getActivity());
        } else {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(algoOrderType, AppBridge.getAppContext());
        }
        return "A".equals(orderTypeStruct.getOrderTypeCode()) || "M".equals(orderTypeStruct.getOrderTypeCode());
    }

    /**
     * Same test for a plain order index, used when a tab switch or a selection must lock the price
     * before basicOrderMode is read.
     */
    private boolean isMarketOrderId(int id) {
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(id, AppBridge.getAppContext());
        return "A".equals(orderTypeStruct.getOrderTypeCode()) || "M".equals(orderTypeStruct.getOrderTypeCode());
    }

    /**
     * Same test for a condition order type code.
     */
    private boolean isMarketOrderCode(String algoOrderTypeCode) {
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(algoOrderTypeCode, AppBridge.getAppContext());
        return "A".equals(orderTypeStruct.getOrderTypeCode()) || "M".equals(orderTypeStruct.getOrderTypeCode());
    }

    /**
     * Picks the POS layout from the range values. With both bidRangeHigh and askRangeLow empty it
     * uses three boxes and a single limit (dash, or bidRangeLow to askRangeHigh); otherwise four
     * boxes with separate bid and ask ranges. This overrides the POS_DEFAULT state that
     * applyQuoteUpdate set before updatePanelLayout runs.
     */
    private void updatePosRange() {
        refPriceLabel.setText(defaultIfEmpty(refPriceValue, "--"));
        if (TextUtils.isEmpty(bidRangeHigh) && TextUtils.isEmpty(askRangeLow)) {
            if (TextUtils.isEmpty(bidRangeLow) && TextUtils.isEmpty(askRangeHigh)) {
                limitPriceLabel.setText("--");
                VcmPosCasState.currentLayoutState = VcmPosCasState.POS_3BOX;
            } else {
                limitPriceLabel.setText(AppUtil.joinNamesDashed(bidRangeLow, askRangeHigh));
                VcmPosCasState.currentLayoutState = VcmPosCasState.POS_3BOX;
            }
        } else {
            askRangeLabel.setText(AppUtil.joinNamesDashed(askRangeLow, askRangeHigh));
            bidRangeLabel.setText(AppUtil.joinNamesDashed(bidRangeLow, bidRangeHigh));
            VcmPosCasState.currentLayoutState = VcmPosCasState.POS_4BOX;
        }
        showImbalance();
    }

    /**
     * CAS shows its own reference price and limits, and shows the imbalance amount only while
     * casIndicator is "1".
     */
    private void updateCasRefPrice() {
        refPriceLabel.setText(defaultIfEmpty(lastRefPrice, "--"));
        limitPriceLabel.setText(AppUtil.joinNamesDashed(limitLow, limitHigh));
        refreshImbalanceForCas();
    }

    /**
     * Returns the value unless it is null or empty. Then the default is used, or "--" when the
     * default is empty too.
     */
    private static String defaultIfEmpty(String value, String defaultValue) {
        if (TextUtils.isEmpty(value)) {
            if (TextUtils.isEmpty(defaultValue)) {
                value = "--";
            } else {
                value = defaultValue;
            }
        }
        return value;
    }

    /**
     * With condition orders available it shows the tab strip and gives the rows weight 0.75 with
     * smaller text, buttons and icons. Without them the tabs are hidden and the switcher gets
     * weight 2.0. The loading view is shown during the change.
     */
    private void applyLayoutWeights() {
        setLoadingVisibility(true);
        if (algoSupported) {
            orderTabLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) stockCodeRow.getLayoutParams();
            lp.weight = 0.75f;
            stockCodeRow.setLayoutParams(lp);
            TransTextView label = (TransTextView) rootView.findViewById(R.id.TextView_StockCode);
            label.setTextSize(16);
            AppBridge.setTextSizeScaled(stockCodeInput, 14);

            lp = (LinearLayout.LayoutParams) stockPriceRow.getLayoutParams();
            lp.weight = 0.75f;
            stockPriceRow.setLayoutParams(lp);
            label = (TransTextView) rootView.findViewById(R.id.TextView_Price);
            label.setTextSize(16);
            currencyLabel.setTextSize(12);
            AppBridge.setTextSizeScaled(priceInput, 14);
            AppBridge.setViewSize(pricePlusButton, 25, 25);
            AppBridge.setViewSize(priceMinusButton, 25, 25);

            lp = (LinearLayout.LayoutParams) stockQtyRow.getLayoutParams();
            lp.weight = 0.75f;
            stockQtyRow.setLayoutParams(lp);
            label = (TransTextView) rootView.findViewById(R.id.TextView_Qty);
            label.setTextSize(16);
            lotLabel.setTextSize(12);
            AppBridge.setTextSizeScaled(qtyInput, 14);
            AppBridge.setViewSize(qtyPlusButton, 25, 25);
            AppBridge.setViewSize(qtyMinusButton, 25, 25);

            lp = (LinearLayout.LayoutParams) rootView.findViewById(R.id.secondArea).getLayoutParams();
            lp.weight = 3.75f;
            rootView.findViewById(R.id.secondArea).setLayoutParams(lp);

            AppBridge.setViewSize(orderSwitcher, 0, ViewGroup.LayoutParams.WRAP_CONTENT);

            lp = (LinearLayout.LayoutParams) orderTypeRow.getLayoutParams();
            lp.weight = 0.75f;
            lp.setMargins(0, TradeUtils.dpToPx(getActivity(), 5), 0, 0);
            orderTypeRow.setLayoutParams(lp);
            label = (TransTextView) rootView.findViewById(R.id.TextView_OrdType);
            label.setTextSize(16);
            orderTypeLabel.setTextSize(14);
            AppBridge.setViewSize(rootView.findViewById(R.id.OrdTypeSpinner_img), 20, 20);

            lp = (LinearLayout.LayoutParams) gtdRow.getLayoutParams();
            lp.weight = 0.75f;
            gtdRow.setLayoutParams(lp);
            label = (TransTextView) rootView.findViewById(R.id.TexView_GoodTillDate);
            label.setTextSize(16);
            goodTillDateLabel.setTextSize(14);
            AppBridge.setViewSize(rootView.findViewById(R.id.OrdGtdSpinner_img), 20, 20);

            lp = (LinearLayout.LayoutParams) rootView.findViewById(R.id.conditionType_row).getLayoutParams();
            lp.weight = 0.75f;
            rootView.findViewById(R.id.conditionType_row).setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) rootView.findViewById(R.id.conditionOrderType_row).getLayoutParams();
            lp.weight = 0.75f;
            rootView.findViewById(R.id.conditionOrderType_row).setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) rootView.findViewById(R.id.upTrigger_row).getLayoutParams();
            lp.weight = 0.75f;
            rootView.findViewById(R.id.upTrigger_row).setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) rootView.findViewById(R.id.downTrigger_row).getLayoutParams();
            lp.weight = 0.75f;
            rootView.findViewById(R.id.downTrigger_row).setLayoutParams(lp);

            AppBridge.setViewSize(bidButton, 80, 25);
            AppBridge.setViewSize(askButton, 80, 25);
            AppBridge.setTextSizeScaled(bidButton, 14);
            AppBridge.setTextSizeScaled(askButton, 14);
        } else {
            orderTabLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) orderSwitcher.getLayoutParams();
            lp.weight = 2.0f;
            orderSwitcher.setLayoutParams(lp);
        }
        setLoadingVisibility(false);
    }

    /**
     * Picks the text colour for an imbalance category; null, "N" and any unknown value share the
     * default colour.
     */
    private static int imbalanceColor(String s) {
        if (s == null) {
            return AppBridge.getColorById(R.color.vcmposcas_imbal_default_text);
        }
        switch (s) {
            case "B":
                return AppBridge.getColorById(R.color.vcmposcas_imbal_b_text);
            case "S":
                return AppBridge.getColorById(R.color.vcmposcas_imbal_s_text);
            case "N":
            default:
                return AppBridge.getColorById(R.color.vcmposcas_imbal_default_text);
        }
    }

    /**
     * Wires every touch, focus, key and text listener. It must run after init has bound the views
     * and after accountSelector is set, because it builds the keypad and the condition selectors
     * call the keypad.
     */
    private void setupListeners() {
        rootView.findViewById(R.id.main_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the ticket background closes the keypad.
                keypad.dismissAndApply();
            }
        });

        bidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a market type no price is copied; only the quantity is set to
                // TradeUtils.roundUpQty(0, lot size) and the caret moved to its end.
                if (isMarketOrder()) {
                    int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(qty));
                    qtyInput.setSelection(qtyInput.getText().length());
                } else {
                    // Tapping a quote box copies the price unless it is empty or "-". Quantity
                    // becomes TradeUtils.roundUpQty(0, lot size). Market types copy no price.
                    if (!bidText.getText().equals("") && !bidText.getText().equals("-")) {
                        priceInput.setText(bidText.getText());
                        int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                        qtyInput.setText(qtyFormat.format(qty));
                    }
                    selectFocusedText();
                }
            }
        });

        nominalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMarketOrder()) {
                    int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(qty));
                    qtyInput.setSelection(qtyInput.getText().length());
                } else {
                    // The nominal box is copied unless it is empty; unlike bid and ask, a "-" is
                    // not excluded here.
                    if (!nominalText.getText().equals("")) {
                        priceInput.setText(nominalText.getText());
                        int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                        qtyInput.setText(qtyFormat.format(qty));
                    }
                    selectFocusedText();
                }
            }
        });

        askLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMarketOrder()) {
                    int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                    qtyInput.setText(qtyFormat.format(qty));
                    qtyInput.setSelection(qtyInput.getText().length());
                } else {
                    if (!askText.getText().equals("") && !askText.getText().equals("-")) {
                        priceInput.setText(askText.getText());
                        int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                        qtyInput.setText(qtyFormat.format(qty));
                    }
                    selectFocusedText();
                }
            }
        });
        AppBridge.resetInput(stockCodeInput);
        AppBridge.resetInput(priceInput);
        AppBridge.resetInput(qtyInput);
        // Each field passes its keypad code, so the keypad knows which kind of value it edits.
        stockCodeInput.setOnTouchListener(new FieldTouchListener(3));
        priceInput.setOnTouchListener(new FieldTouchListener(1));
        qtyInput.setOnTouchListener(new FieldTouchListener(2));
        // The keypad is made once and starts attached to the price field; show2 moves it to
        // whichever field is touched.
        if (keypad == null) {
            keypad = new OrderKeyboard(getActivity(), false, accountSelector);
            keypad.setInputField(priceInput);
        }
        // key codes: 3 stock code, 1 price, 2 quantity, 6 time
        keypad.setListener(new OrderKeyboard.KeyboardListener() {
            @Override
            public void onKeyboardResult(int keyCode, boolean next) {
                if (next) {
                    if (keyCode == 3) {
                        stockCodeInput.clearFocus();
                    } else if (keyCode == 1) {
                        if (currentOrderType().equals("3")) {
                            if (stopPriceInput != null && stopPriceInput.isFocused()) {
                                stopPriceInput.clearFocus();
                                return;
                            }
                        }
                        if (currentOrderType().equals("1")) {
                            if (takeProfitPriceInput != null && takeProfitPriceInput.isFocused()) {
                                takeProfitPriceInput.clearFocus();
                                return;
                            } else if (takeProfitTriggerInput != null && takeProfitTriggerInput.isFocused()) {
                                takeProfitTriggerInput.clearFocus();
                                return;
                            } else if (stopLossPriceInput != null && stopLossPriceInput.isFocused()) {
                                stopLossPriceInput.clearFocus();
                                return;
                            } else if (stopLossTriggerInput != null && stopLossTriggerInput.isFocused()) {
                                stopLossTriggerInput.clearFocus();
                            }
                        }
                    } else if (keyCode == 6) {
                        if (currentOrderType().equals("5")) {
                            if (timeToSendInput != null && timeToSendInput.isFocused()) {
                                timeToSendInput.clearFocus();
                            }
                        }
                    }
                } else {
                    if (isMarketOrder()) {
                        if (keyCode == 3) {
                            qtyInput.requestFocus();
                        } else if (keyCode == 1) {
                            if (currentOrderType().equals("3")) {
                                if (stopPriceInput != null && stopPriceInput.isFocused()) {
                                    stopPriceInput.clearFocus();
                                    keypad.dismissAndApply();
                                }
                            }
                        } else if (keyCode == 6) {
                            if (currentOrderType().equals("5")) {
                                if (timeToSendInput != null && timeToSendInput.isFocused()) {
                                    timeToSendInput.clearFocus();
                                    keypad.dismissAndApply();
                                }
                            }
                        }
                    } else {
                        if (keyCode == 3) {
                            priceInput.requestFocus();
                        } else if (keyCode == 1) {
                            if (priceInput != null && priceInput.isFocused()) {
                                qtyInput.requestFocus();
                            }
                            if (currentOrderType().equals("3")) {
                                if (stopPriceInput != null && stopPriceInput.isFocused()) {
                                    stopPriceInput.clearFocus();
                                    keypad.dismissAndApply();
                                }
                            }
                            if (currentOrderType().equals("1")) {
                                if (takeProfitPriceInput != null && takeProfitPriceInput.isFocused()) {
                                    takeProfitTriggerInput.requestFocus();
                                    return;
                                } else if (takeProfitTriggerInput != null && takeProfitTriggerInput.isFocused()) {
                                    stopLossPriceInput.requestFocus();
                                    return;
                                } else if (stopLossPriceInput != null && stopLossPriceInput.isFocused()) {
                                    stopLossTriggerInput.requestFocus();
                                    return;
                                } else if (stopLossTriggerInput != null && stopLossTriggerInput.isFocused()) {
                                    stopLossTriggerInput.clearFocus();
                                    keypad.dismissAndApply();
                                }
                            }
                        } else if (keyCode == 6) {
                            if (currentOrderType().equals("5")) {
                                if (timeToSendInput != null && timeToSendInput.isFocused()) {
                                    timeToSendInput.clearFocus();
                                    keypad.dismissAndApply();
                                }
                            }
                        }
                    }
                }
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Marks the quantity as edited once a price other than "", "0" is typed while the
                // quantity is still 0 or less for the current stock.
                if (PlaceOrderHKFragment.this.getQty() <= 0
                        && isCurrentStock(stockCode)) {
                    if (!qtyEdited && !"0".equals(s.toString())
                            && !"".equals(s.toString())) {
                        qtyEdited = true;
                    }
                    if (PlaceOrderHKFragment.this.getQty() == 0
                            && !"".equals(s.toString())) {
                        "0".equals(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        qtyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any quantity change, including the ones the code itself makes, sets the flag.
                qtyEdited = true;
            }
        });

        stockCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the code field runs the lookup. Entering it opens the keypad, and an
                // empty field also clears the ticket and the panel state.
                if (!hasFocus) {
                    onStockCodeEntered();
                } else {
                    keypad.show2((EditText) v, 3, stockCode);
                    if ("".equals(stockCodeInput.getEditableText().toString())) {
                        clearInputs();
                        resetCasIndicator();
                        return;
                    }
                    selectFocusedText();
                }
            }
        });

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Nothing happens on focus changes while MainHelper reports no login.
                if (!MainHelper.isLoggedIn()) {
                    return;
                }

                // On leaving, market types get an empty price, an empty field gets "0", and
                // anything else is reformatted, so "12.5" becomes "12.500".
                if (!hasFocus) {
                    String price = priceInput.getText().toString();
                    if (isMarketOrder()) {
                        priceInput.setText("");
                    } else if ("".equals(price)) {
                        priceInput.setText("0");
                    } else {
                        EditText editText = priceInput;
                        editText.setText(priceFormat.format(parsePrice(editText)));
                    }
                } else if (!isMarketOrder() && MainHelper.hasText(stockCodeInput.getText().toString())) {
                    keypad.show2((EditText) v, 1, stockCode);
                    selectFocusedText();
                }
            }
        });

        qtyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The quantity keypad needs a stock code as well.
                if (hasFocus && MainHelper.hasText(stockCodeInput.getText().toString())) {
                    keypad.show2((EditText) v, 2, stockCode);
                    selectFocusedText();
                }
            }
        });

        // The ask side is stored as "A"; the send methods turn it into "S".
        bidButton.setOnClickListener(new SideClickListener("B"));
        askButton.setOnClickListener(new SideClickListener("A"));

        qtyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm =
                        (InputMethodManager) (PlaceOrderHKFragment.this.getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE));
                // Hides the system soft keyboard on the editor action and returns false, so
                // default handling of the action still runs.
                imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
                return false;
            }
        });

        basicOrderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tabs act only when the other child is showing. They lock the price input
                // when the newly active order type is a market type and enable the buttons for the
                // new tab.
                if (orderSwitcher.getDisplayedChild() != 0) {
                    orderSwitcher.setDisplayedChild(0);
                    switchOrderTab(0);
                    basicOrderMode = true;
                    setInputsEnabled(isMarketOrderId(orderTypeId));
                    setButtonsEnabled(true);
                }
            }
        });

        conditionOrderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderSwitcher.getDisplayedChild() != 1) {
                    orderSwitcher.setDisplayedChild(1);
                    switchOrderTab(1);
                    basicOrderMode = false;
                    setInputsEnabled(isMarketOrderCode(algoOrderType));
                    setButtonsEnabled(true);
                }
            }
        });

        // The five condition price fields share keypad code 1 and onPriceFocusChange, so they
        // format and shift the same way.
        stopPriceInput.setOnTouchListener(new FieldTouchListener(1));
        stopPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChange((EditText) v, hasFocus);
            }
        });
        takeProfitPriceInput.setOnTouchListener(new FieldTouchListener(1));
        takeProfitPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChange((EditText) v, hasFocus);
            }
        });
        takeProfitTriggerInput.setOnTouchListener(new FieldTouchListener(1));
        takeProfitTriggerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChange((EditText) v, hasFocus);
            }
        });
        stopLossPriceInput.setOnTouchListener(new FieldTouchListener(1));
        stopLossPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChange((EditText) v, hasFocus);
            }
        });
        stopLossTriggerInput.setOnTouchListener(new FieldTouchListener(1));
        stopLossTriggerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onPriceFocusChange((EditText) v, hasFocus);
            }
        });

        timeToSendInput.setOnTouchListener(new FieldTouchListener(6));
        timeToSendInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the time field moves the ticket back to its normal position.
                if (!hasFocus) {
                    rootView.findViewById(R.id.main_ll).setTranslationY(0);
                } else {
                    keypad.show2((EditText) v, 6, stockCode);
                    selectFocusedText();
                }
            }
        });
        // accepts an HH:mm time one character at a time
        timeToSendInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Accepts a full valid time in one insert. After that it rejects more input until
                // the text changes. Position 0 takes 0 to 2 as typed and turns 3 to 9 into two
                // digits, so "7" becomes "07". Then the hour must stay valid, position 2 takes
                // only ":", and the minutes must be 00 to 59. Typing 7, :, 3, 5 gives "07:35".
                // Deletions pass, since their source is already empty.
                String content = timeToSendInput.getText().toString();

                String sourceStr = source.toString();
                if (sourceStr.matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$")) {
                    return sourceStr;
                } else if (dest.toString().matches("^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$")) {
                    return "";
                } else if (dstart == 0) {
                    if (sourceStr.matches("^([0-2])")) {
                        return sourceStr;
                    } else if (sourceStr.matches("^([0-9])")) {
                        return String.format("%02d", Integer.parseInt(sourceStr));
                    }
                } else if (dstart == 1 && (content + source).matches("^([0-1]?[0-9]|2[0-3])")) {
                    return sourceStr;
                } else if (dstart == 2 && source.equals(":")) {
                    return sourceStr;
                } else if (dstart == 3) {
                    if (sourceStr.matches("[0-5]")) {
                        return sourceStr;
                    }
                } else if (dstart == 4 && (String.valueOf(content.charAt(content.length() - 1)) + source)
                        .matches("[0-5][0-9]$")) {
                    return sourceStr;
                }
                return "";
            }
        }});
    }

    /**
     * Shared by the condition price fields. On leaving, an empty field becomes "0" and anything
     * else is reformatted with three decimals, then the ticket moves back. On focus the keypad
     * opens and, for type "1", the ticket moves by translationOffset.
     */
    private void onPriceFocusChange(EditText s, boolean hasFocus) {
        if (!hasFocus) {
            String price = s.getText().toString();
            if ("".equals(price)) {
                s.setText("0");
            } else {
                s.setText(priceFormat.format(parsePrice(s)));
            }
            rootView.findViewById(R.id.main_ll).setTranslationY(0);
        } else {
            keypad.show2(s, 1, stockCode);
            selectFocusedText();
            if (currentOrderType().equals("1")) {
                rootView.findViewById(R.id.main_ll).setTranslationY(translationOffset);
            }
        }
    }

    /**
     * With SettingHelper.buttonType 0 each button keeps its own view. Any other value swaps the
     * plus and minus views, so the roles change places on screen. The icons are set after the
     * lookup, so each role keeps its own icon.
     */
    private void setupQtyButtons() {
        if (SettingHelper.buttonType == 0) {
            pricePlusButton = (ImageView) rootView.findViewById(R.id.Btn_PricePlus);
            priceMinusButton = (ImageView) rootView.findViewById(R.id.Btn_PriceMinus);
            qtyPlusButton = (ImageView) rootView.findViewById(R.id.Btn_QtyPlus);
            qtyMinusButton = (ImageView) rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            pricePlusButton = (ImageView) rootView.findViewById(R.id.Btn_PriceMinus);
            priceMinusButton = (ImageView) rootView.findViewById(R.id.Btn_PricePlus);
            qtyPlusButton = (ImageView) rootView.findViewById(R.id.Btn_QtyMinus);
            qtyMinusButton = (ImageView) rootView.findViewById(R.id.Btn_QtyPlus);
        }
        priceMinusButton.setImageResource(R.drawable.btn_buy_minus);
        pricePlusButton.setImageResource(R.drawable.btn_buy_add);
        qtyMinusButton.setImageResource(R.drawable.btn_buy_minus);
        qtyPlusButton.setImageResource(R.drawable.btn_buy_add);
        AppBridge.setViewSize(pricePlusButton, 30, 30);
        AppBridge.setViewSize(priceMinusButton, 30, 30);
        AppBridge.setViewSize(qtyPlusButton, 30, 30);
        AppBridge.setViewSize(qtyMinusButton, 30, 30);

        // A long press starts repeating after 300 ms; the Runnable then posts itself every 80 ms
        // while the flag stays true.
        qtyPlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyPlusRepeating = true;
                handler.postDelayed(qtyPlusRepeat, 300);
                return true;
            }
        });
        qtyMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyMinusRepeating = true;
                handler.postDelayed(qtyMinusRepeat, 300);
                return true;
            }
        });
        pricePlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch up or cancel stops the repeat. Returning false lets the button's own click
                // and long-click handling go on.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pricePlusRepeating) {
                        pricePlusRepeating = false;
                        handler.removeCallbacks(pricePlusRepeat);
                    }
                }
                return false;
            }
        });

        pricePlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pricePlusRepeating = true;
                handler.postDelayed(pricePlusRepeat, 300);
                return true;
            }
        });
        pricePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click right after a repeat only stops it; otherwise it steps once. Nothing
                // changes when stockInfo no longer matches stockCode.
                if (pricePlusRepeating) {
                    pricePlusRepeating = false;
                    handler.removeCallbacks(pricePlusRepeat);
                } else {
                    if (!isCurrentStock(stockCode)) {
                        return; // stock has changed
                    }
                    double price = parsePrice(priceInput);
                    // The next tick up comes from TradeUtils for the spread type of the current
                    // quote.
                    price = TradeUtils.getHigherTickPrice(stockInfo.getSpreadType(), price);
                    setTextAndCaret(priceInput, priceFormat.format(price));
                }
            }
        });
        priceMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (priceMinusRepeating) {
                        priceMinusRepeating = false;
                        handler.removeCallbacks(priceMinusRepeat);
                    }
                }
                return false;
            }
        });
        priceMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                priceMinusRepeating = true;
                handler.postDelayed(priceMinusRepeat, 300);
                return true;
            }
        });
        priceMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceMinusRepeating) {
                    priceMinusRepeating = false;
                    handler.removeCallbacks(priceMinusRepeat);
                } else {
                    if (!isCurrentStock(stockCode)) {
                        return; // stock has changed
                    }
                    double price = parsePrice(priceInput);
                    price = TradeUtils.getLowerTickPrice(stockInfo.getSpreadType(), price);
                    setTextAndCaret(priceInput, priceFormat.format(price));
                }
            }
        });

        qtyPlusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (qtyPlusRepeating) {
                        qtyPlusRepeating = false;
                        handler.removeCallbacks(qtyPlusRepeat);
                    }
                }
                return false;
            }
        });
        qtyPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyPlusRepeating) {
                    qtyPlusRepeating = false;
                    handler.removeCallbacks(qtyPlusRepeat);
                } else {
                    if (!isCurrentStock(stockCode)) {
                        return; // stock has changed
                    }
                    // Plus rounds up and minus rounds down to the lot size from the current quote,
                    // through TradeUtils.
                    int qty = TradeUtils.roundUpQty(getQty(), stockInfo.getLotSize());
                    setTextAndCaret(qtyInput, qtyFormat.format(qty));
                }
            }
        });
        qtyMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (qtyMinusRepeating) {
                        qtyMinusRepeating = false;
                        handler.removeCallbacks(qtyMinusRepeat);
                    }
                }
                return false;
            }
        });
        qtyMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyMinusRepeating) {
                    qtyMinusRepeating = false;
                    handler.removeCallbacks(qtyMinusRepeat);
                } else {
                    if (!isCurrentStock(stockCode)) {
                        return; // stock has changed
                    }
                    int qty = TradeUtils.roundDownQty(getQty(), stockInfo.getLotSize());
                    setTextAndCaret(qtyInput, qtyFormat.format(qty));
                }
            }
        });
    }

    /**
     * One step per run, guarded like the single click, and posted again after 80 ms while
     * pricePlusRepeating is true.
     */
    protected Runnable pricePlusRepeat = new Runnable() {
        @Override
        public void run() {
            if (!isCurrentStock(stockCode)) {
                return; // stock has changed
            }
            double price = parsePrice(priceInput);
            price = TradeUtils.getHigherTickPrice(stockInfo.getSpreadType(), price);
            setTextAndCaret(priceInput, priceFormat.format(price));
            if (pricePlusRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };

    /**
     * Same loop as pricePlusRepeat, stepping down one tick.
     */
    protected Runnable priceMinusRepeat = new Runnable() {
        @Override
        public void run() {
            if (!isCurrentStock(stockCode)) {
                return; // stock has changed
            }
            double price = parsePrice(priceInput);
            price = TradeUtils.getLowerTickPrice(stockInfo.getSpreadType(), price);
            setTextAndCaret(priceInput, priceFormat.format(price));
            if (priceMinusRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };

    /**
     * Same loop, rounding the quantity up to the lot size.
     */
    protected Runnable qtyPlusRepeat = new Runnable() {
        @Override
        public void run() {
            if (!isCurrentStock(stockCode)) {
                return; // stock has changed
            }
            int qty = TradeUtils.roundUpQty(getQty(), stockInfo.getLotSize());
            setTextAndCaret(qtyInput, qtyFormat.format(qty));

            if (qtyPlusRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };
    /**
     * Same loop, rounding the quantity down to the lot size.
     */
    protected Runnable qtyMinusRepeat = new Runnable() {
        @Override
        public void run() {
            if (!isCurrentStock(stockCode)) {
                return; // stock has changed
            }
            int qty = TradeUtils.roundDownQty(getQty(), stockInfo.getLotSize());
            setTextAndCaret(qtyInput, qtyFormat.format(qty));
            if (qtyMinusRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };

    // a market order has no price, so the price input is cleared and locked
    private void setInputsEnabled(boolean enabled) {
        // True clears the price and disables it with both price steppers, and closes the keypad.
        // False enables them again without restoring any old price.
        if (enabled) {
            priceInput.setText("");
            priceInput.setEnabled(false);
            pricePlusButton.setEnabled(false);
            priceMinusButton.setEnabled(false);

            if (keypad != null) {
                keypad.dismissAndApply();
            }
        } else {
            priceInput.setEnabled(true);
            pricePlusButton.setEnabled(true);
            priceMinusButton.setEnabled(true);
        }
    }

    private void switchOrderTab(int tab) {
        if (tab == 0) {
            // mutate gives each tab its own drawable state, so tinting one background does not
            // change other views that share the same drawable.
            DebugFlags.tintDrawable(getContext(), basicOrderTab.getBackground().mutate(),
                    R.color.toggle_selected);
            DebugFlags.tintDrawable(getContext(), conditionOrderTab.getBackground().mutate(),
                    R.color.toggle_background);
        } else {
            DebugFlags.tintDrawable(getContext(), basicOrderTab.getBackground().mutate(),
                    R.color.toggle_background);
            DebugFlags.tintDrawable(getContext(), conditionOrderTab.getBackground().mutate(),
                    R.color.toggle_selected);
        }
    }

    private String currentOrderType() {
        // Returns the code at selectedAlgoIndex, or "" when there are none, which makes every
        // switch on the code fall through to default.
        return algoOrderTypes.size() > 0 ? algoOrderTypes.get(selectedAlgoIndex) : "";
    }

    private boolean isCurrentStock(int code) {
        String s = stockInfo.getStockCode();
        // Compares numerically, so a stored "00005" matches 5. An empty or null code never
        // matches.
        return s != null && s.length() > 0 && Integer.parseInt(s) == code;
    }

    /**
     * The remark row is shown only for real-time or delayed quotes, and the count label is hidden
     * until refreshQuoteStatus decides again.
     */
    private void resetQuoteViews() {
        if (!isRT && !isDL) {
            rootView.findViewById(R.id.ll_remark).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.ll_remark).setVisibility(View.VISIBLE);
        }
        quoteTimeLabel.setText("");
        quoteCountLabel.setVisibility(View.GONE);
        refreshQuoteStatus(false);
    }

    /**
     * Blanks the quote boxes and labels before a new subscription. Price and quantity are cleared
     * only when onStockCodeEntered set resetPending.
     */
    private void clearQuote() {
        stockNameLabel.setText("");
        currencyLabel.setText("");
        currencyLabel.setVisibility(View.GONE);
        lotLabel.setText("");
        lotLabel.setVisibility(View.GONE);
        nominalText.setText("");
        bidText.setText("");
        askText.setText("");
        quoteDiffLabel.setText("");
        quoteDiffByLabel.setText("");
        if (resetPending) {
            priceInput.setText("");
            qtyInput.setText("");
            resetPending = false;
        }
        if (quoteImage != null) {
            quoteImage.setVisibility(View.INVISIBLE);
        }

        resetQuoteViews();
    }

    /**
     * Rebuilds the VCM panel from scratch, and adds a view only when the data is both active and
     * triggered. Prices use nominalDependentDecimalPlaces, and a missing reference price shows
     * "--". Colours come from theme attributes with white as the fallback, and the TypedArray is
     * recycled after reading.
     */
    private void showVcmPanel(VcmData data) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        vcmLayout.removeAllViews();

        if (data.isVcmActive() && data.isVcmTriggered()) {
            LinearLayout quoteVcmView =
                    (LinearLayout) layoutInflater.inflate(R.layout.com_talrotia_quote_vcm, null);
            int bgColor, txtColor;
            ((TransTextView) quoteVcmView.findViewById(R.id.vcm_time))
                    .setText(AppUtil.joinNamesDashed(data.getTime(), data.getDate()));
            ((TransTextView) quoteVcmView.findViewById(R.id.vcm_ref_price))
                    .setText(defaultIfEmpty(StringUtil.formatDecimal(data.getRefPrice(),
                            QuoteIntegrate.nominalDependentDecimalPlaces, false), "--"));
            ((TransTextView) quoteVcmView.findViewById(R.id.vcm_limit_price)).setText(AppUtil.joinNamesDashed(
                    StringUtil.formatDecimal(data.getLimitPriceLow(), QuoteIntegrate.nominalDependentDecimalPlaces, false),
                    StringUtil.formatDecimal(data.getLimitPriceHigh(), QuoteIntegrate.nominalDependentDecimalPlaces, false)));

            int[] arr = new int[]{R.attr.com_talrotia_quote_vcm_bg, R.attr.com_talrotia_quote_vcm_txt};
            TypedArray typedArray = getContext().obtainStyledAttributes(arr);
            bgColor = typedArray.getColor(0, Color.WHITE);
            txtColor = typedArray.getColor(1, Color.WHITE);
            typedArray.recycle();

            ((TransTextView) quoteVcmView.findViewById(R.id.vcm_text)).setTextColor(txtColor);
            ((TransTextView) quoteVcmView.findViewById(R.id.vcm_time)).setTextColor(txtColor);
            ((TransTextView) quoteVcmView.findViewById(R.id.ref_price_text)).setTextColor(txtColor);
            ((TransTextView) quoteVcmView.findViewById(R.id.vcm_ref_price)).setTextColor(txtColor);
            ((TransTextView) quoteVcmView.findViewById(R.id.limit_price_text)).setTextColor(txtColor);
            ((TransTextView) quoteVcmView.findViewById(R.id.vcm_limit_price)).setTextColor(txtColor);
            quoteVcmView.setBackgroundColor(bgColor);

            vcmLayout.addView(quoteVcmView);
        }
    }

    /**
     * Updates the quote boxes from a record and then picks one panel. CAS wins when casIndicator
     * is set; then POS, when posIndicator is "1"; then VCM, when the record has VCM data; else
     * OFF. The state is reset to OFF on every update, so a record with none of these hides the
     * panel.
     */
    protected void applyQuoteUpdate(QuoteRecord record) {
        if (!isVisible) {
            return;
        }
        if (record.getNominal() != null) {
            nominalText.setText(record.getNominal());
            // resolveArgs returns a colour, a drawable and a visibility, in that order, which the
            // nominal box, both change labels and the arrow image use.
            Object[] style = AppBridge.resolveArgs(AppBridge.getAppContext(), record.getQuoteDiff());
            nominalText.setTextColor((Integer) style[0]);
            quoteDiffLabel.setTextColor((Integer) style[0]);
            quoteDiffByLabel.setTextColor((Integer) style[0]);
            quoteImage.setImageDrawable((Drawable) style[1]);
            quoteImage.setVisibility((Integer) style[2]);
        }
        // A bid or ask that is empty or not above 0 shows "-", which the quote-box taps then
        // refuse to copy.
        if (record.hasBid()) {
            if (!TradeUtils.isEmptyValue(record.getBidPrice()) && Double.parseDouble(record.getBidPrice()) > 0.0) {
                bidText.setText(record.getBidPrice());
            } else {
                bidText.setText("-");
            }
        }
        if (record.hasAsk()) {
            if (!TradeUtils.isEmptyValue(record.getAskPrice()) && Double.parseDouble(record.getAskPrice()) > 0.0) {
                askText.setText(record.getAskPrice());
            } else {
                askText.setText("-");
            }
        }
        if (record.getQuoteDiff() != null) {
            quoteDiffLabel.setText(record.getQuoteDiff());
        }
        if (record.getQuoteDiffBy() != null) {
            quoteDiffByLabel.setText(record.getQuoteDiffBy());
        }
        readVcmPosCas(record);
        VcmPosCasState.currentLayoutState = VcmPosCasState.OFF;
        if (!StringUtil.isEmpty(casIndicator)) {
            VcmPosCasState.currentLayoutState = "1".equals(casIndicator) ? VcmPosCasState.CAS_ON : VcmPosCasState.CAS_OFF;
            updateCasRefPrice();
        } else if (!StringUtil.isEmpty(posIndicator) && "1".equals(posIndicator)) {
            VcmPosCasState.currentLayoutState = VcmPosCasState.POS_DEFAULT;
            updatePosRange();
        } else if (record.getVcmInfo() != null && record.getVcmInfo().getVcmData() != null) {
            VcmPosCasState.currentLayoutState = VcmPosCasState.VCM;
            showVcmPanel(record.getVcmInfo().getVcmData());
        }
        updatePanelLayout(VcmPosCasState.currentLayoutState);
        updateVcmIndicator(VcmPosCasState.currentLayoutState);
        AppLog.log("Dana-2020_09_16", "-> VCM POS CAS table currentLayout: " + VcmPosCasState.currentLayoutState);
    }

    /**
     * Copies only the fields a record carries; null fields keep their earlier values, so data
     * persists across pushes until resetCasIndicator. POS and CAS share the imbalance fields, and
     * CAS is read second, so its values win when both are present.
     */
    private void readVcmPosCas(QuoteRecord record) {
        if (record.getPosIndicator() != null) {
            posIndicator = record.getPosIndicator();
        }
        if (!StringUtil.isEmpty(posIndicator)) {
            if (record.getPosRefPrice() != null) {
                refPriceValue = record.getPosRefPrice();
            }
            if (record.getImbalanceCategory() != null) {
                imbalanceCode = record.getImbalanceCategory().trim();
            }
            if (record.getImbalanceQty() != null) {
                imbalanceAmount = record.getImbalanceQty();
            }
            if (record.getPosBidRangeLow() != null) {
                bidRangeLow = record.getPosBidRangeLow();
            }
            if (record.getPosBidRangeHigh() != null) {
                bidRangeHigh = record.getPosBidRangeHigh();
            }
            if (record.getPosAskRangeLow() != null) {
                askRangeLow = record.getPosAskRangeLow();
            }
            if (record.getPosAskRangeHigh() != null) {
                askRangeHigh = record.getPosAskRangeHigh();
            }
        }
        if (record.getCasIndicator() != null) {
            casIndicator = record.getCasIndicator();
        }
        if (!StringUtil.isEmpty(casIndicator)) {
            if (record.getCasRefPrice() != null) {
                lastRefPrice = record.getCasRefPrice();
            }
            if (record.getImbalanceCategory() != null) {
                imbalanceCode = record.getImbalanceCategory().trim();
            }
            if (record.getImbalanceQty() != null) {
                imbalanceAmount = record.getImbalanceQty();
            }
            if (record.getCasLimitLow() != null) {
                limitLow = record.getCasLimitLow();
            }
            if (record.getCasLimitHigh() != null) {
                limitHigh = record.getCasLimitHigh();
            }
        }
    }

    /**
     * CAS and all POS states use the second colour pair, and VCM the first. OFF and CAS_OFF hide
     * the indicator.
     */
    private void updateVcmIndicator(VcmPosCasState state) {
        switch (state) {
            case OFF:
            case CAS_OFF:
                vcmPosCasIndicator.setVisibility(View.GONE);
                break;
            case CAS_ON:
                vcmPosCasIndicator.setTextColor(AppBridge.getColorById(R.color.vcmposcas_indicator_text_2));
                vcmPosCasIndicator.setBackgroundColor(AppBridge.getColorById(R.color.vcmposcas_indicator_background_2));
                vcmPosCasIndicator.setText(AppBridge.getFormattedString(R.string.com_talrotia_fid_cas_short));
                vcmPosCasIndicator.setVisibility(View.VISIBLE);
                break;
            case POS_DEFAULT:
            case POS_3BOX:
            case POS_4BOX:
                vcmPosCasIndicator.setTextColor(AppBridge.getColorById(R.color.vcmposcas_indicator_text_2));
                vcmPosCasIndicator.setBackgroundColor(AppBridge.getColorById(R.color.vcmposcas_indicator_background_2));
                vcmPosCasIndicator.setText(AppBridge.getFormattedString(R.string.com_talrotia_fid_pos_short));
                vcmPosCasIndicator.setVisibility(View.VISIBLE);
                break;
            case VCM:
                vcmPosCasIndicator.setTextColor(AppBridge.getColorById(R.color.vcmposcas_indicator_text_1));
                vcmPosCasIndicator.setBackgroundColor(AppBridge.getColorById(R.color.vcmposcas_indicator_background_1));
                vcmPosCasIndicator.setText(AppBridge.getFormattedString(R.string.com_talrotia_fid_vcm_short));
                vcmPosCasIndicator.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * CAS, default POS and three-box POS share one layout; four-box POS swaps in the separate
     * range panel. VCM hides the POS/CAS block, and OFF hides the whole container.
     */
    private void updatePanelLayout(VcmPosCasState state) {
        switch (state) {
            case OFF:
                vcmPosCasLayout.setVisibility(View.GONE);
                break;
            case CAS_ON:
            case CAS_OFF:
            case POS_DEFAULT:
            case POS_3BOX:
                posCasLayout.setVisibility(View.VISIBLE);
                posPanelLayout.setVisibility(View.GONE);
                posBidAskLimitPanel.setVisibility(View.VISIBLE);
                vcmLayout.setVisibility(View.GONE);
                vcmPosCasLayout.setVisibility(View.VISIBLE);
                break;
            case POS_4BOX:
                posCasLayout.setVisibility(View.VISIBLE);
                posPanelLayout.setVisibility(View.VISIBLE);
                posBidAskLimitPanel.setVisibility(View.GONE);
                vcmLayout.setVisibility(View.GONE);
                vcmPosCasLayout.setVisibility(View.VISIBLE);
                break;
            case VCM:
                posCasLayout.setVisibility(View.GONE);
                vcmLayout.setVisibility(View.VISIBLE);
                vcmPosCasLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds count good-till entries from the session's trade date, at day offsets 0 to count − 1,
     * so 3 gives today and the next two days. When the date text does not parse as yyyyMMddHHmmss,
     * the current time is used instead.
     */
    private String[] buildTradeDates(int count) {
        String currentTradeDate = (String) SessionStore.values.get("tradeDate");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            tradeDate = sdf.parse(currentTradeDate);
        } catch (ParseException e) {
            AppLog.logError("PlaceOrderHKFM", "Unable to parse trade date [" + currentTradeDate + "] " + e);
            tradeDate = new Date(System.currentTimeMillis());
        }
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            dates.add(TradeUtils.formatGoodTillDate(tradeDate,
                    TradeUtils.addDays(tradeDate, i)));
        }
        return dates.toArray(new String[dates.size()]);
    }

    @Override
    public boolean onBackPressed() {
        // While the keypad popup is showing, Back closes it and is consumed; only the next Back
        // reaches the parent.
        if (keypad != null) {
            PopupWindow popup = keypad.popup;
            if (popup != null && popup.isShowing()) {
                keypad.dismissAndApply();
                return true;
            }
        }
        return super.onBackPressed();
    }

    private void applyThemeColors() {
        int[] arr = new int[]{R.attr.com_talrotia_trade_update_border,
                R.attr.com_talrotia_trade_update_bg, R.attr.com_talrotia_trade_norminal_border,
                R.attr.com_talrotia_trade_buy_border,
                R.attr.com_talrotia_trade_sell_border, R.attr.com_talrotia_general_bg,
                R.attr.com_talrotia_trade_buy_bg,
                R.attr.com_talrotia_trade_sell_bg};

        // Indexes 0 to 7 follow the order of arr, and each falls back to white.
        TypedArray typedArray = AppBridge.getMainActivity().obtainStyledAttributes(arr);
        updateBorderColor = typedArray.getColor(0, Color.WHITE);
        updateBgColor = typedArray.getColor(1, Color.WHITE);
        nominalBorderColor = typedArray.getColor(2, Color.WHITE);
        buyBorderColor = typedArray.getColor(3, Color.WHITE);
        sellBorderColor = typedArray.getColor(4, Color.WHITE);

        generalBgColor = typedArray.getColor(5, Color.WHITE);
        buyBgColor = typedArray.getColor(6, Color.WHITE);
        sellBgColor = typedArray.getColor(7, Color.WHITE);

        typedArray.recycle();

        TradeUtils.setRoundedBorder(nominalLayout, generalBgColor, nominalBorderColor, 1, 2);
        TradeUtils.setRoundedBorder(bidLayout, buyBgColor, buyBorderColor, 1, 2);
        TradeUtils.setRoundedBorder(askLayout, sellBgColor, sellBorderColor, 1, 2);
        TradeUtils.setRoundedBorder((LinearLayout) rootView.findViewById(R.id.tableRow2), updateBgColor, updateBorderColor, 1, 2);
    }

    /**
     * In-memory copy of the ticket inputs and the last quote snapshot, kept between saveDraft and
     * restoreDraft.
     */
    private static class OrderDraft {
        String stockCode = "";
        String price = "";
        String qty = "";
        int orderTypeId = MarketConstants.defaultOrderTypeIndex;
        int gtdIndex = 0;
        QuoteRecord recentStruct = null;
    }

    public OrderDraft draft;

    /**
     * Loads from PrefStore only when no draft is held in memory, so a draft in memory wins over
     * stored values. A stored index of -1 is replaced by the default. The price is restored only
     * for non-market types, and stockCode is taken from the snapshot when none is set, so later
     * pushes for that code are accepted.
     */
    public void restoreDraft() {
        if (draft == null) {
            draft = new OrderDraft();
            draft.stockCode = PrefStore.getString(AppBridge.getMainActivity(), "hkStockCode");
            draft.price = PrefStore.getString(AppBridge.getMainActivity(), "hkStockPrice");
            draft.qty = PrefStore.getString(AppBridge.getMainActivity(), "hkStockQty");
            draft.orderTypeId = PrefStore.getInt(AppBridge.getMainActivity(), "hkOrderType");
            draft.gtdIndex = PrefStore.getInt(AppBridge.getMainActivity(), "hkOrderGTD");
            draft.recentStruct = PrefStore.getObject(AppBridge.getMainActivity(), "hkRecentSearchStruct");
        }

        if (draft.recentStruct != null) {
            applyRecentStock(draft.recentStruct);
            // Bid, ask and time are copied back only for real-time quotes whose source is not "0".
            if (isRT && !"0".equals(AppUtil.getQuoteSource())) {
                bidText.setText(draft.recentStruct.getBidPrice());
                askText.setText(draft.recentStruct.getAskPrice());
                quoteTimeLabel.setText(draft.recentStruct.getQuoteTime());
            }
        }
        stockCodeInput.setText(draft.stockCode);
        if (!isMarketOrder()) {
            priceInput.setText(draft.price);
        }
        qtyInput.setText(draft.qty);

        orderTypeSelector.selectIndex(draft.orderTypeId == -1 ? MarketConstants.defaultOrderTypeIndex :
                draft.orderTypeId);

        if (gtdItems != null) {
            gtdSelector.selectIndex(draft.gtdIndex == -1 ? 0 :
                    draft.gtdIndex);
        }
        if (stockCode <= 0) {
            if (draft.recentStruct != null && draft.recentStruct.getStockCode() != null
                    && !draft.recentStruct.getStockCode().equals("")) {
                stockCode = Integer.valueOf(draft.recentStruct.getStockCode());
            }
        }

        // Focus moves to the code row container, so no input field is focused after a restore.
        codeLayout.requestFocus();
    }

    /**
     * Stops all four stepper loops that may still be posted on the handler.
     */
    public void cancelRepeats() {
        handler.removeCallbacks(pricePlusRepeat);
        handler.removeCallbacks(priceMinusRepeat);
        handler.removeCallbacks(qtyPlusRepeat);
        handler.removeCallbacks(qtyMinusRepeat);
    }

    /**
     * The order matters: the view is inflated first, init binds the views and listeners, and
     * restoreDraft fills them. The quote-status observer is tied to the view lifecycle. When the
     * feature is disabled the ticket is wrapped in a masking view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_order_ticket, null);
        initialized = true;
        cancelRepeats();

        init();

        restoreDraft();
        MainHelper.getLiveData().observe(getViewLifecycleOwner(), quoteStatusObserver);
        if (TradeUtils.isFeatureEnabled()) {
            return createView(rootView);
        } else {
            return createMaskingView(createView(rootView));
        }
    }

    /**
     * Binds every view, builds the order type, good-till and condition selectors, then applies
     * theme and layout. setupListeners runs before the condition selectors are built because their
     * listeners call the keypad it creates.
     */
    @Override
    protected void init() {
        super.init();

        sessionId = (String) SessionStore.values.get("sessionId");

        bidDateLabel = (TransTextView) rootView.findViewById(R.id.bid_date_type);
        askDateLabel = (TransTextView) rootView.findViewById(R.id.ask_date_type);
        stockNameLabel = (AppCompatTextView) rootView.findViewById(R.id.TextView_StockName);
        currencyLabel = (TransTextView) rootView.findViewById(R.id.TextView_Currency);
        lotLabel = (TransTextView) rootView.findViewById(R.id.TextView_Lot);
        bidText = (TransTextView) rootView.findViewById(R.id.quote_bid_text);
        nominalText = (TransTextView) rootView.findViewById(R.id.quote_nominal_text);
        quoteDiffLabel = (TransTextView) rootView.findViewById(R.id.Ord_QuoteDiff);
        quoteDiffByLabel = (TransTextView) rootView.findViewById(R.id.Ord_QuoteDiffBy);
        askText = (TransTextView) rootView.findViewById(R.id.quote_ask_text);
        quoteImage = (ImageView) rootView.findViewById(R.id.Ord_QuoteImg);
        bidLayout = (LinearLayout) rootView.findViewById(R.id.bid_linearLayout);
        nominalLayout = (LinearLayout) rootView.findViewById(R.id.nominal_LinearLayout);
        askLayout = (LinearLayout) rootView.findViewById(R.id.ask_linearLayout);

        quoteTimeLabel = (TransTextView) rootView.findViewById(R.id.tv_quote_time);
        quoteCountLabel = (TransTextView) rootView.findViewById(R.id.tv_quotecnt);
        retainInfoLabel = (TransTextView) rootView.findViewById(R.id.tv_retaininfo);
        codeLayout = (LinearLayout) rootView.findViewById(R.id.code_linearLayout);

        stockCodeInput = (EditText) rootView.findViewById(R.id.EditTextStockCode);
        priceInput = (EditText) rootView.findViewById(R.id.EditTextPrice);
        qtyInput = (EditText) rootView.findViewById(R.id.EditTextQty);

        stockCodeInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        stockCodeInput.setEnabled(true);
        stockCodeInput.setFocusable(true);

        orderTypeLabel = (TransTextView) rootView.findViewById(R.id.tv_ordertype);
        // Selecting an order type stores its index and locks the price input when that type is a
        // market type.
        orderTypeSelector = new SortSpinnerDialog(true);
        orderTypeSelector.selectIndex(orderTypeId);
        rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderTypeSelector != null && !orderTypeSelector.isShowing()) {
                    orderTypeSelector.show();
                }
            }
        });
        orderTypeSelector.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int which, String value) {
                orderTypeId = which;
                orderTypeLabel.setText(value);
                setInputsEnabled(isMarketOrderId(orderTypeId));
            }
        });

        goodTillDateLabel = (TransTextView) rootView.findViewById(R.id.tv_ordergtd);
        gtdRow = (LinearLayout) rootView.findViewById(R.id.gtd_LinearLayout);
        gtdRow.setVisibility(View.VISIBLE);
        LinearLayout gtdLayout = (LinearLayout) rootView.findViewById(R.id.gtdSpinner_ll);
        // The GOOD_TILL_DATE setting must parse as an int; a value of 1 or less leaves only
        // "today" and removes the picker's background and icon.
        gtdCount = Integer.parseInt(SysSettings
                .getSetting(SysSettings.SettingKey.GOOD_TILL_DATE));
        if (gtdCount > 1) {
            gtdItems = buildTradeDates(gtdCount);
            rootView.findViewById(R.id.OrdGtdSpinner_img)
                    .setVisibility(View.VISIBLE);
            gtdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gtdSelector != null && !gtdSelector.isShowing()) {
                        gtdSelector.show();
                    }
                }
            });
        } else {
            gtdItems = new String[1];
            gtdItems[0] = AppBridge.getFormattedString(R.string.goodTillDate_today);
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
            AppBridge.setViewBackground(gtdLayout, null);
        }

        // gtdIndex is still 0 here, so the label shows the first entry.
        goodTillDateLabel.setText(gtdItems[gtdIndex]);

        gtdSelector = new SortSpinnerDialog(gtdItems, true);
        gtdSelector.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int which, String value) {
                gtdIndex = which;
                goodTillDateLabel.setText(value);
            }
        });

        bidButton = (Button) rootView.findViewById(R.id.bidButton);
        askButton = (Button) rootView.findViewById(R.id.askButton);
        AppBridge.setViewSize(bidButton, 80, 40);
        AppBridge.setViewSize(askButton, 80, 40);
        AppBridge.setTextSizeScaled(bidButton, 16);
        AppBridge.setTextSizeScaled(askButton, 16);
        AppBridge.setTextSizeScaled(stockCodeInput, 16);
        AppBridge.setTextSizeScaled(priceInput, 16);
        AppBridge.setTextSizeScaled(qtyInput, 16);
        AppBridge.setViewSize(rootView.findViewById(R.id.img_select), 20, 20);
        AppBridge.setViewSize(quoteImage, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
        AppBridge.setViewSize(rootView.findViewById(R.id.OrdTypeSpinner_img), 20, 20);
        AppBridge.setViewSize(rootView.findViewById(R.id.OrdGtdSpinner_img), 20, 20);

        stockArea = (LinearLayout) rootView.findViewById(R.id.stockArea);
        stockCodeRow = (LinearLayout) rootView.findViewById(R.id.stockCode_row);
        stockPriceRow = (LinearLayout) rootView.findViewById(R.id.stockPrice_row);
        stockQtyRow = (LinearLayout) rootView.findViewById(R.id.stockQty_row);
        orderTypeRow = (LinearLayout) rootView.findViewById(R.id.TableRow_OrdType);
        orderTabLayout = (LinearLayout) rootView.findViewById(R.id.orderTab);
        orderSwitcher = (ViewSwitcher) rootView.findViewById(R.id.order_switcher);
        basicOrderTab = (TextView) rootView.findViewById(R.id.basicOrder);
        conditionOrderTab = (TextView) rootView.findViewById(R.id.conditionOrder);

        DebugFlags.tintDrawable(getContext(), basicOrderTab.getBackground().mutate(),
                R.color.toggle_selected);
        DebugFlags.tintDrawable(getContext(), conditionOrderTab.getBackground().mutate(),
                R.color.toggle_background);

        conditionOrderTypeLayout = (LinearLayout) rootView.findViewById(R.id.condition_orderType_ll);
        conditionTypeLabel = (TransTextView) rootView.findViewById(R.id.tv_conditionType);
        conditionOrderTypeLabel = (TransTextView) rootView.findViewById(R.id.tv_condition_orderType);
        conditionStopLossLayout = (LinearLayout) rootView.findViewById(R.id.condition_stopLoss);
        conditionOcoLayout = (LinearLayout) rootView.findViewById(R.id.condition_oco);
        conditionTriggerLayout = (LinearLayout) rootView.findViewById(R.id.condition_triggerTime);
        stopLossLabel = (TransTextView) rootView.findViewById(R.id.condition_isStopLoss);
        stopPriceInput = (EditText) rootView.findViewById(R.id.condition_stopPrice);
        takeProfitPriceInput = (EditText) rootView.findViewById(R.id.condition_takeProfitOrderPrice);
        takeProfitTriggerInput =
                (EditText) rootView.findViewById(R.id.condition_takeProfitTriggerPrice);
        stopLossPriceInput = (EditText) rootView.findViewById(R.id.condition_stopLossOrderPrice);
        stopLossTriggerInput =
                (EditText) rootView.findViewById(R.id.condition_stopLossTriggerPrice);
        timeToSendInput = (EditText) rootView.findViewById(R.id.condition_timeToSend);
        AppBridge.setTextSizeScaled(stopPriceInput, 14);
        AppBridge.setTextSizeScaled(takeProfitPriceInput, 14);
        AppBridge.setTextSizeScaled(takeProfitTriggerInput, 14);
        AppBridge.setTextSizeScaled(stopLossPriceInput, 14);
        AppBridge.setTextSizeScaled(stopLossTriggerInput, 14);
        AppBridge.setTextSizeScaled(timeToSendInput, 14);
        AppBridge.setViewSize(rootView.findViewById(R.id.ConditionTypeSpinner_img), 20, 20);
        AppBridge.setViewSize(rootView.findViewById(R.id.ConditionOrderTypeSpinner_img), 20, 20);
        AppBridge.setViewSize(rootView.findViewById(R.id.ConditionStopLoss_img), 20, 20);

        vcmPosCasLayout = (LinearLayout) rootView.findViewById(R.id.vcmposcas_ll);
        vcmLayout = (LinearLayout) rootView.findViewById(R.id.vcm_ll);
        posCasLayout = (LinearLayout) rootView.findViewById(R.id.poscas_ll);
        vcmPosCasIndicator = (TextView) rootView.findViewById(R.id.vcmposcas_indicator_tv);

        posPanelLayout = (LinearLayout) posCasLayout.findViewById(R.id.pos_panel);
        posBidAskLimitPanel = (LinearLayout) posCasLayout.findViewById(R.id.pos_bid_ask_limit_panel);
        refPriceLabel = (TransTextView) posCasLayout.findViewById(R.id.pos_ref_price);
        imbalInfoLabel = (TransTextView) posCasLayout.findViewById(R.id.pos_imbal_info);
        imbalAmountLabel = (TransTextView) posCasLayout.findViewById(R.id.pos_imbal_amount);
        askRangeLabel = (TransTextView) posCasLayout.findViewById(R.id.pos_ask_range);
        bidRangeLabel = (TransTextView) posCasLayout.findViewById(R.id.pos_bid_range);
        limitPriceLabel = (TransTextView) posCasLayout.findViewById(R.id.pos_limit_price);
        VcmPosCasState.currentLayoutState = VcmPosCasState.OFF;

        setupListeners();
        setupQtyButtons();
        String types = SysSettings
                .getSetting(SysSettings.SettingKey.SUPPORT_ALGO_ORDER_TYPE);

        if (algoOrderTypes.size() > 0) {
            algoOrderTypes.clear();
        }
        // An empty setting gives no condition types; otherwise the comma-separated codes are kept
        // in order.
        if (!types.equals("")) {
            algoOrderTypes.addAll(Arrays.asList(types.split(",")));
        }
        if (algoOrderTypes.size() == 0) {
            algoSupported = false;
        } else {
            algoSupported = true;
            conditionTypeItems = conditionTypeNames();
            LinearLayout conditionTypeLayout =
                    (LinearLayout) rootView.findViewById(R.id.conditionType_ll);
            // With a single condition type there is nothing to pick, so the icon and the
            // background are removed.
            if (conditionTypeItems.length > 1) {
                rootView.findViewById(R.id.ConditionTypeSpinner_img).setVisibility(View.VISIBLE);
                conditionTypeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (conditionTypeSelector != null && !conditionTypeSelector.isShowing()) {
                            conditionTypeSelector.show();
                        }
                    }
                });
            } else {
                rootView.findViewById(R.id.ConditionTypeSpinner_img).setVisibility(View.GONE);
                AppBridge.setViewBackground(conditionTypeLayout, null);
            }

            conditionTypeLabel.setText(conditionTypeItems[selectedAlgoIndex]);

            conditionTypeSelector = new SortSpinnerDialog(conditionTypeItems, true);
            conditionTypeSelector.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
                @Override
                public void onSelect(int which, String value) {
                    selectedAlgoIndex = which;
                    conditionTypeLabel.setText(value);
                    loadConditionOrderTypes();
                    setButtonsEnabled(true);
                    keypad.dismissAndApply();
                }
            });

            // The condition order type cannot be changed for type "1", where
            // loadConditionOrderTypes offers E only.
            conditionOrderTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conditionOrderTypeSelector != null
                            && !conditionOrderTypeSelector.isShowing()
                            && !currentOrderType().equals("1")) {
                        conditionOrderTypeSelector.show();
                    }
                }
            });

            conditionOrderTypeSelector = new SortSpinnerDialog(true);
            conditionOrderTypeSelector.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
                @Override
                public void onSelect(int which, String value) {
                    conditionOrderTypeLabel.setText(value);
                    // The position maps into conditionOrderTypeCodes, which
                    // loadConditionOrderTypes keeps in step with the selector items.
                    algoOrderType = conditionOrderTypeCodes.get(which);
                    setInputsEnabled(isMarketOrderCode(algoOrderType));
                }
            });
            // Runs after the selector exists, because it sets the selector's items and selection.
            loadConditionOrderTypes();
        }

        String[] stopLossOptions = new String[]{
                AppBridge.getFormattedString(R.string.ConditionOrder_normalBigger),
                AppBridge.getFormattedString(R.string.ConditionOrder_normalSmaller)};

        stopLossSelector = new SortSpinnerDialog(stopLossOptions, true);
        stopLossSelector.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int which, String value) {
                stopLossLabel.setText(value);
                // Index 0, the normalBigger option, gives false; the other option gives true.
                stopLossSmaller = which != 0;
            }
        });

        rootView.findViewById(R.id.condition_isStopLoss_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopLossSelector != null && !stopLossSelector.isShowing()) {
                    stopLossSelector.show();
                }
            }
        });
        applyThemeColors();
        // Runs after algoSupported is known, since it chooses between the two layouts.
        applyLayoutWeights();
        setButtonsEnabled(true);
        resetQuoteViews();
    }

    @Override
    public void onDestroy() {
        // Drops the quote subscription before the fragment goes away.
        removeRequest();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer, closes any open confirm dialog and releases the keypad, so none of
        // them outlive the view.
        MainHelper.getLiveData().removeObserver(quoteStatusObserver);
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        this.keypad = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before onCreateView are ignored. Becoming visible restores the draft
        // when it holds a stock code; becoming hidden saves the draft and closes the keypad.
        if (!initialized) {
            return;
        }

        if (isVisibleToUser) {
            if (draft != null && draft.recentStruct != null && draft.recentStruct.getStockCode() != null) {
                requestedCode = draft.recentStruct.getStockCode();
                restoreDraft();
            }
            refreshQuoteStatus(false);
            codeLayout.requestFocus();
        } else {
            saveDraft();
            dismissKeypad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving and closing the keypad happen here only while the feature is enabled; onStop
        // saves in every case.
        if (TradeUtils.isFeatureEnabled()) {
            saveDraft();
            dismissKeypad();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveDraft();
    }

    @Override
    public void onResume() {
        setLoadingVisibility(false);
        codeLayout.requestFocus();
        refreshQuoteStatus(false);
        // The draft is restored only when the feature is enabled and the draft holds a stock code,
        // and requestedCode is set first so the code fallback works.
        if (TradeUtils.isFeatureEnabled()) {
            if (draft != null && draft.recentStruct != null && draft.recentStruct.getStockCode() != null) {
                requestedCode = draft.recentStruct.getStockCode();
                restoreDraft();
            }
        }
        super.onResume();
    }

    @Override
    public void refresh(ArrayList rows) {
        super.refresh(rows);
        // Only the first row is applied, since the ticket subscribes to one code at a time.
        if (rows.size() > 0) {
            onQuotePushed((QuoteRecord) rows.get(0));
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // Removes this ticket's own codes and fields as well, then empties both lists so the next
        // request starts fresh.
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
    }

    @Override
    public void sendRequest() {
        setLoadingVisibility(false);
        // Resubscribes for isSS, for delayed quotes, and for real-time feeds whose base URL value
        // is "0"; other real-time feeds are left as they are.
        if (isSS) {
            requestQuoteFields();
        } else if (isDL || (isRT && MainHelper.getBaseUrl().equals("0"))) {
            requestQuoteFields();
        }
    }
}
