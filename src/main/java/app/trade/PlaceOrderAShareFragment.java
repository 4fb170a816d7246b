/*
 * Runs an order ticket for one exchange (exchangeCode "ASHG"): the user enters a stock code, price
 * and quantity, sees a streamed quote for that stock, and sends buy or sell orders of order type
 * code "L". onCreateView inflates the layout, init binds the views and wires listeners, and
 * restoreDraft refills the inputs from PrefStore. Committing a stock code calls requestQuote,
 * which subscribes through the QuoteIntegrate base class; refresh then feeds applyQuoteUpdate,
 * which fills the quote views and stockInfo, and the price and quantity steppers and validateOrder
 * depend on stockInfo. A side button runs SideClickListener, then showConfirmDialog, submitOrder
 * (builds orderRequest) and placeOrder (sends it), and handleOrderResponse picks a follow-up
 * dialog, some of which resend the same request. The draft is saved when the fragment stops or is
 * hidden and restored when it is shown again.
 */
package app.trade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.PrefStore;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import app.account.LoginScreen;
import app.login.SessionStore;
import app.portfolio3.TradeStorage;
import app.ui.AppBridge;
import app.ui.AppLog;
import network.ResponseError;
import app.quote.QuoteRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/**
 * The codes and fieldList request lists, mHandler, times, sendRequestForTrade and the two-argument
 * removeRequest are inherited from QuoteIntegrate; this class fills the lists and clears them
 * again.
 */
public class PlaceOrderAShareFragment extends QuoteIntegrate {
    private static final String TAG = "PlaceOrderAShareFM";
    
    protected EditText stockCodeInput;
    protected EditText priceInput;
    protected EditText qtyInput;
    protected AppCompatTextView stockNameText;
    protected TransTextView currencyText;
    protected TransTextView lotText;
    protected TransTextView bidText;
    protected TransTextView nominalText;
    protected TransTextView quoteDiffText;
    protected TransTextView quoteDiffByText;
    protected TransTextView askText;
    protected ImageView quoteImage;
    protected LinearLayout nominalLayout;
    protected LinearLayout bidLayout;
    protected LinearLayout askLayout;
    LinearLayout quoteLayout;
    protected TransTextView bidDateTypeText;
    protected TransTextView askDateTypeText;
    protected TransTextView quoteTimeText;
    protected TransTextView quoteCountText;
    protected Button bidButton;
    protected Button askButton;
    protected ImageView pricePlusButton;
    protected ImageView priceMinusButton;
    protected ImageView qtyPlusButton;
    protected ImageView qtyMinusButton;
    protected TransTextView retainInfoText;
    protected TransTextView orderTypeText;
    protected TransTextView goodTillDateText;
    protected String[] goodTillDates;
    protected LinearLayout ticketLayout;
    protected LinearLayout codeLayout;
    /**
     * Read from SessionStore in onCreateView and copied into orderRequest by submitOrder.
     */
    protected String sessionId = null;
    /**
     * Not assigned in this class; validateOrder refuses to continue while it is empty, and it is
     * used as the account number in the conflict check, the account lookup and the confirm dialog.
     */
    String accountId;
    /**
     * Held in a field, not a local, because the result dialog's confirm listener reads it after
     * handleOrderResponse has returned, for example to log out on "-3" or clear the inputs on "0".
     */
    protected String returnCode = "";
    /**
     * "B" or "A", set by SideClickListener before validation; submitOrder and the conflict check
     * send "S" for anything that is not "B".
     */
    protected String side = "B";

    /**
     * Numeric stock code parsed from the input; zero or less means no stock is selected, and
     * requestQuote and applyQuoteUpdate do nothing in that state.
     */
    protected int stockCodeNumber = 0;
    protected double priceValue = 0.0;
    /**
     * The four flags mark an active long-press repeat: onLongClick sets one, the matching runnable
     * keeps rescheduling itself while it is true, and ACTION_UP, ACTION_CANCEL or a click clear it
     * and remove the callback.
     */
    protected boolean spreadDecreasing = false;
    protected boolean spreadIncreasing = false;
    protected boolean qtyDecreasing = false;
    protected boolean qtyIncreasing = false;
    protected boolean qtyEdited = false;

    /**
     * Theme colours read by applyColors; each one falls back to opaque white when its attribute is
     * missing.
     */
    private int updateBorderColor;
    private int updateBgColor;
    private int norminalBorderColor;
    private int buyBorderColor;
    private int sellBorderColor;
    private int generalBgColor;

    /**
     * Six-digit code of the last quote request; requestQuote skips a new subscription when the
     * code matches it, and commitStockCode compares against it to decide whether the stock
     * changed.
     */
    protected String stockCode = "";
    /**
     * Spread type, lot size, currency, name and prefixed code of the current stock, filled from
     * quote records; isCurrentStock compares against its code, so until a quote arrives the
     * steppers do nothing.
     */
    protected StockInfoStruct stockInfo = new StockInfoStruct();

    protected View rootView;

    /**
     * getPrice parses with this same format, so text it wrote, such as "1,234.500", reads back as
     * 1234.5.
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    /**
     * Writes grouped integers such as "2,000"; getQuantity strips the commas before parsing.
     */
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    protected Handler handler = new Handler();
    /**
     * In-memory copy of the inputs and the last quote record, persisted by saveDraft and read back
     * by restoreDraft under the same PrefStore keys.
     */
    public OrderDraft draft;
    /**
     * Sorted raw date strings kept parallel to goodTillDates, which holds the same dates
     * reformatted for display; both are read by goodTillDateIndex.
     */
    private String[] goodTillDateOptions = null;

    TradeMainFragment tradeListener;

    int pendingUpdates = 0;

    /**
     * Prefixed code chosen by showConfirmDialog; submitOrder strips the exchange prefix from it
     * and the stock transfer prompt shows it padded to six digits.
     */
    String secStockCode = "";
    /**
     * Quantity string from the last order response, or "0" when there is none; the transfer prompt
     * shows it with trailing zeros trimmed.
     */
    String transferRequest = "0";
    private String transferConfirmed = "0";
    /**
     * setUserVisibleHint can be called before onCreateView, so it checks this flag before touching
     * any view.
     */
    boolean viewCreated = false;
    /**
     * Custom keypad built once in setupListeners and dropped in onDestroyView, so a recreated view
     * gets a keypad tied to its new fields.
     */
    OrderKeyboard keypad = null;
    /**
     * Gates requestQuote (unless MarketConstants.standaloneMode is set), applyQuoteStruct and
     * applyQuoteUpdate, so a hidden ticket neither subscribes nor writes quote data into its
     * views.
     */
    private boolean visibleToUser = false;
    /**
     * Key into MarketConstants.exchangePrefixes; it is also passed to the keypad, the conflict
     * check and the order request.
     */
    String exchangeCode = "ASHG";

    /**
     * Resolved through OrderTypeStruct twice: in init for the label and in submitOrder for the
     * code sent.
     */
    protected String orderTypeCode = "L";
    protected int goodTillDateIndex = 0;

    /**
     * Reused across attempts: submitOrder fills every field, and the consideration and approval
     * dialogs change a single flag and resend with placeOrder without rebuilding the rest.
     */
    OrderRequestStruct orderRequest = new OrderRequestStruct();
    /**
     * Kept so a second side-button tap does not open another confirm dialog while one is showing,
     * and so onDestroyView can dismiss it.
     */
    private Dialog confirmDialog;
    /**
     * Set only when commitStockCode accepts a positive code; resetQuote clears price and quantity
     * only while it is set and then resets it.
     */
    private boolean inputChanged = false;

    /**
     * Snapshot of the three text inputs and the last quote record for the stock shown, kept
     * between hides and restarts.
     */
    private class OrderDraft
    {
        String stockCode = "";
        String price = "";
        String quantity = "";
        int defaultMode = MarketConstants.defaultMode;
        int retryCount = 0;
        QuoteRecord recentSearch = null;
    }

    /**
     * Builds exchange prefix plus the number zero-padded to six digits, so 600 gives prefix +
     * "000600", and compares it to stockInfo's code; it is false while stockInfo is empty, which
     * stops the steppers and repeat runnables from working without a spread type or lot size.
     */
    private boolean isCurrentStock(int stockNumber) {
        String s = stockInfo.getStockCode();
        return s != null && s.length() > 0
                && s.equals(MarketConstants.exchangePrefixes.get(exchangeCode) + TradeUtils.padLeftZeros(String.valueOf(stockNumber), 6));
    }

    /**
     * Posted on mHandler by requestQuote so the old stock's quote fields are blanked before the
     * new subscription delivers data.
     */
    private void resetQuote() {
        stockNameText.setText("");
        nominalText.setText("");
        bidText.setText("");
        askText.setText("");
        quoteDiffText.setText("");
        quoteDiffByText.setText("");
        // Price and quantity are wiped only after the user committed a different code, not on
        // every quote reset.
        if(inputChanged) {

            priceInput.setText("");
            qtyInput.setText("");
            inputChanged = false;
        }
        if(quoteImage!=null)
            quoteImage.setVisibility(View.INVISIBLE);
        // Also reapplies the retain-info visibility rule through clearQuoteTime.
        clearQuoteTime();

    }

    /**
     * Runs when the stock code field loses focus. Example: input "600" parses to 600, is written
     * back as "000600", and a quote is requested only if the previous stockCode padded to six
     * digits is not "000600".
     */
    private void commitStockCode() {

        // An empty field becomes "0" so the parse below always receives digits.
        if (stockCodeInput.getEditableText().toString().equals("")) {
            stockCodeInput.setText("0");
        }

        stockCodeNumber = Integer.parseInt(stockCodeInput.getEditableText().toString());
        // A zero entry falls back to the previously requested code, so clearing the field and
        // leaving it keeps the current stock.
        if(!stockCode.equals("") && !stockCode.equals("0")) {
            if(stockCodeNumber <= 0) {
                stockCodeNumber = Integer.parseInt(stockCode);

            }
        }
        // Still zero or less means there is no stock at all, so the inputs and stockInfo are
        // cleared instead of requesting a quote.
        if (stockCodeNumber <= 0) {
            clearInputs();
        } else {
            String stockCodeString = String.format("%06d", stockCodeNumber);
            stockCodeInput.setText(stockCodeString);
            inputChanged=true;
            // Whichever branch is taken, a new quote is requested only when the padded code
            // differs from stockCode; stockInfo is cleared first so isCurrentStock stays false
            // until the new quote fills it.
            if (TradeUtils.padLeftZeros(stockCode, 6).equals(stockCodeString)&&draft.stockCode!=null && draft.stockCode.equals(stockCodeString)) {
                // same stock code, do nothing
            } else {
                if (!TradeUtils.padLeftZeros(stockCode, 6).equals(stockCodeString)) {
                    stockInfo.clear();
                    requestQuote();
                }
            }
        }
    }

    /**
     * Shown for return code "-100", with the exchange rate and consideration amount taken from the
     * response. The order value is price times quantity times the rate, for example 10.000 x 1,000
     * x 0.9 = 9,000, and both lines carry the "HKD" label.
     */
    private void showConsiderationWarning(double fxRate, double considerationAmount) {
        TradeUtils.dismissLoadingDialog();
        double qty = getQuantity();
        double price = getPrice();
        double netAmt = (price * qty) * fxRate;
        // Set before the dialog so that on confirm the resend carries "N" instead of the "Y" that
        // submitOrder put there.
        orderRequest.setConsiderationWarning("N");
        TradeMsgDialog msgDialog = new TradeMsgDialog(1, "-100");
        msgDialog.setBothBtnText(
                AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_continue_yes),
                AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_continue_no));
        msgDialog.showMsg(
                AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_warning)
                        + " : HKD "
                        + TradeUtils.formatConsiderationAmount(considerationAmount)
                        + "\n"
                        + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_order)
                        + " : HKD "
                        + TradeUtils.formatConsiderationAmount(netAmt)
                        + "\n"
                        + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_continue_hint));
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtils.showLoadingDialog();
                // Resends the request as it stands, with no rebuild through submitOrder.
                placeOrder();
            }
        });

        msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                // Cancelling only re-enables the side buttons; the request is not sent again.
                setButtonsEnabled(true);
            }
        });
    }

    /**
     * Shown when the response has ccAvailable "Y". Return codes "20008" and "20024" each get their
     * own title with the code in brackets; any other code leaves a blank title.
     */
    private void showApprovalDialog(String returnCode) {
        TradeUtils.dismissLoadingDialog();
        String title = " ";
        if (returnCode.equals("20008")) {
            title =
                    AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_title_08)
                            + "("
                            + returnCode
                            + ")";
        } else if (returnCode.equals("20024")) {
            title =
                    AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_title_24)
                            + "("
                            + returnCode
                            + ")";
        }
        TradeMsgDialog msgDialog = new TradeMsgDialog(1, "-100");
        msgDialog.setTitle(title);
        msgDialog.setBothBtnText(
                AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_toCC),
                AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_cancel));
        msgDialog.showMsg(
                AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_msg));
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtils.showLoadingDialog();
                // Confirming sets toCC to "Y" and resends the otherwise unchanged request.
                orderRequest.setToCC("Y");
                placeOrder();
            }
        });
        msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
                setButtonsEnabled(true);
            }
        });
    }

    /**
     * Resolves six theme attributes in one call; the getColor indexes 0 to 5 follow the order of
     * the attribute array, so the two must be changed together.
     */
    private void applyColors() {
        TypedArray typedArray =
                AppBridge.getContext()
                        .obtainStyledAttributes(
                                new int[] {
                                        com.ettrade.ssplus.android.ffgwm.R.attr
                                                .com_talrotia_trade_update_border,
                                        com.ettrade.ssplus.android.ffgwm.R.attr
                                                .com_talrotia_trade_update_bg,
                                        com.ettrade.ssplus.android.ffgwm.R.attr
                                                .com_talrotia_trade_norminal_border,
                                        com.ettrade.ssplus.android.ffgwm.R.attr
                                                .com_talrotia_trade_buy_border,
                                        com.ettrade.ssplus.android.ffgwm.R.attr
                                                .com_talrotia_trade_sell_border,
                                        com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_general_bg
                                });
        updateBorderColor = typedArray.getColor(0, 0xFFFFFFFF);
        updateBgColor = typedArray.getColor(1, 0xFFFFFFFF);
        norminalBorderColor = typedArray.getColor(2, 0xFFFFFFFF);
        buyBorderColor = typedArray.getColor(3, 0xFFFFFFFF);
        sellBorderColor = typedArray.getColor(4, 0xFFFFFFFF);
        generalBgColor = typedArray.getColor(5, 0xFFFFFFFF);
        // The TypedArray is released right after the reads and is not used again.
        typedArray.recycle();

        // Nominal, bid and ask boxes share one background but use the nominal, buy and sell border
        // colours; tableRow2 gets the update colours.
        TradeUtils.setRoundedBorder(nominalLayout, generalBgColor, norminalBorderColor, 1, 2);
        TradeUtils.setRoundedBorder(bidLayout, generalBgColor, buyBorderColor, 1, 2);
        TradeUtils.setRoundedBorder(askLayout, generalBgColor, sellBorderColor, 1, 2);
        LinearLayout tableRow2 = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tableRow2);
        TradeUtils.setRoundedBorder(tableRow2, updateBgColor, updateBorderColor, 1, 2);
    }

    /**
     * Returns null for null input, which init treats as a single empty date. Otherwise it
     * URL-decodes the string, splits it on commas, sorts the parts and returns them reformatted
     * from yyyyMMdd to dd/MM/yyyy.
     */
    private String[] parseGoodTillDates(String goodTillDateString)
    {
        if (goodTillDateString == null) return null;
        try {
            // If decoding fails the stack trace is printed and the undecoded string is used.
            goodTillDateString = URLDecoder.decode(goodTillDateString, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String[] goodTillDates = goodTillDateString.split(",");
        // A plain string comparison; with fixed-width yyyyMMdd values this orders the dates by
        // time.
        Arrays.sort(goodTillDates, new Comparator<String>()
        {
            @Override
            public int compare(String gtd1, String gtd2)
            {
                return compareValues(gtd1, gtd2);
            }
            public int compareValues(String gtd1, String gtd2)
            {
                int val;
                val = gtd1.compareTo(gtd2);
                return val;
            }
        });
        // The raw sorted values are cloned before the loop rewrites the array, so
        // goodTillDateOptions keeps yyyyMMdd for submitOrder while the returned array holds
        // display text at the same index.
        goodTillDateOptions = goodTillDates.clone();
        // yyyyMMdd -> dd/MM/yyyy
        for (int ii = 0; ii < goodTillDates.length; ii++)
        {
            String oldGoodTillDate = goodTillDates[ii];
            // Day is substring(6), month substring(4,6), year substring(0,4), joined with slashes.
            String newGoodTillDate = oldGoodTillDate.substring(6)+"/"+oldGoodTillDate.substring(4,6)+"/"+oldGoodTillDate.substring(0,4);
            goodTillDates[ii] = new String(newGoodTillDate);
        }
        return goodTillDates;
    }

    /**
     * Gives the secondArea and order_switcher views a layout weight of 1 each, changing their
     * share of the parent LinearLayout; the loading indicator is shown during the change and
     * hidden again after it.
     */
    private void adjustLayoutWeights()
    {
        setLoadingVisibility(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(
                com.ettrade.ssplus.android.ffgwm.R.id.secondArea).getLayoutParams();
        params.weight = 1;
        rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.secondArea).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) rootView.findViewById(
                com.ettrade.ssplus.android.ffgwm.R.id.order_switcher).getLayoutParams();
        params.weight = 1;
        rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.order_switcher).setLayoutParams(params);
        setLoadingVisibility(false);
    }

    /**
     * Wires the keypad, the quote boxes, the text watchers and the focus handlers. The field ids
     * 3, 1 and 2 used here mean stock code, price and quantity in both the keypad callbacks and
     * the touch listeners.
     */
    private void setupListeners()
    {

        // Built only once; after onDestroyView nulls it, the next init builds a new one. Its
        // initial input field is the price box.
        if (keypad == null) {
            keypad = new OrderKeyboard(getActivity(), false, tradeListener, true, exchangeCode);
            keypad.setInputField(priceInput);
        }

        keypad.setListener(new OrderKeyboard.KeyboardListener() {
            @Override
            public void onKeyboardResult(int result, boolean dismiss) {
                // When dismissed with result 3, focus leaves the stock field, and the focus
                // listener below then commits the code.
                if(dismiss) {
                    if(result == 3) { // ok for stock field
                        stockCodeInput.clearFocus();
                    }
                } else {
                    if (isMarketPrice()) {
                        if (result == 3) {
                            qtyInput.requestFocus();
                        }
                        return;
                    }

                    // Without dismissal the keypad steps forward: stock code to price, price to
                    // quantity.
                    if(result == 3) { // next for stock field
                        priceInput.requestFocus();
                    } else  if (result == 1) { // price field
                        qtyInput.requestFocus();
                    }
                }
            }
        });

        // A tap on the background layout applies any pending keypad input and closes the keypad.
        rootView.findViewById(
                com.ettrade.ssplus.android.ffgwm.R.id.main_ll)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                keypad.dismissAndApply();
                            }
                        });

        // Each input gets its own listener carrying its field id, so the keypad opens in the right
        // mode for that input.
        PriceFieldTouchListener priceFieldTouchListener;
        priceFieldTouchListener = new PriceFieldTouchListener(3);
        stockCodeInput.setOnTouchListener(priceFieldTouchListener);

        priceFieldTouchListener = new PriceFieldTouchListener(1);
        priceInput.setOnTouchListener(priceFieldTouchListener);

        priceFieldTouchListener = new PriceFieldTouchListener(2);
        qtyInput.setOnTouchListener(priceFieldTouchListener);

        AppBridge.resetInput(stockCodeInput);

        AppBridge.resetInput(priceInput);

        AppBridge.resetInput(qtyInput);

        // Copies the bid into the price unless it is blank or the "-" placeholder that
        // applyQuoteStruct writes for a missing or non-positive bid; the quantity becomes
        // roundUpQty(0, lot size), the same step the plus button takes from zero.
        bidLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int defaultQty;
                        if (isMarketPrice()) {
                            defaultQty =
                                    TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                            qtyInput.setText(qtyFormat.format(defaultQty));
                            return;
                        }

                        if (bidText.getText().equals("") || bidText.getText().equals("-")) {
                            // do nothing
                        } else {
                            priceInput.setText(bidText.getText());
                            defaultQty =
                                    TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                            qtyInput.setText(qtyFormat.format(defaultQty));
                        }
                        selectInputText();
                    }
                });
        // Same as the bid box, but only a blank nominal is skipped, since applyQuoteStruct never
        // writes "-" here.
        nominalLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int defaultQty;
                        if (isMarketPrice()) {
                            defaultQty =
                                    TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                            qtyInput.setText(qtyFormat.format(defaultQty));
                            return;
                        }

                        if (nominalText.getText().equals("")) {
                            // do nothing
                        } else {
                            priceInput.setText(nominalText.getText());
                            defaultQty =
                                    TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                            qtyInput.setText(qtyFormat.format(defaultQty));
                        }
                        selectInputText();
                    }
                });
        // Same as the bid box, using the ask price.
        askLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int defaultQty;
                        if (isMarketPrice()) {
                            defaultQty =
                                    TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                            qtyInput.setText(qtyFormat.format(defaultQty));
                            return;
                        }

                        if (askText.getText().equals("") || askText.getText().equals("-")) {
                            // do nothing
                        } else {
                            priceInput.setText(askText.getText());
                            defaultQty =
                                    TradeUtils.roundUpQty(0, stockInfo.getLotSize());
                            qtyInput.setText(qtyFormat.format(defaultQty));
                        }
                        selectInputText();
                    }
                });
        priceInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // getQuantity also writes "0" into an empty quantity field, so typing a
                        // price can fill that box as a side effect.
                        int qty = getQuantity();

                        if (qty <= 0 && isCurrentStock(stockCodeNumber)) {
                            if (!qtyEdited && !"0".equals(s.toString()) && !"".equals(s.toString())) {
                                qtyEdited = true;
                            }
                            if (getQuantity() == 0 && (!"".equals(s.toString())) && (!"0".equals(s.toString()))) {
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
        qtyInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any change counts, including setText calls from the steppers and the
                        // quote boxes.
                        qtyEdited = true;
                    }
                });
        stockCodeInput.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Leaving the field commits the code; entering it opens the keypad in
                        // stock mode, and an empty field also clears the inputs and stockInfo.
                        if (!hasFocus) {
                            commitStockCode();
                        } else {
                            keypad.show2((EditText) v, 3, stockCodeNumber);
                            if ("".equals(stockCodeInput.getEditableText().toString())) {
                                clearInputs();
                            } else {
                                selectInputText();
                            }
                        }
                    }
                });
        priceInput.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On focus loss the price is reformatted, for example "5.1" becomes
                        // "5.100" and "1234.5" becomes "1,234.500"; an empty field becomes "0".
                        if (!hasFocus) {
                            String priceInputText = priceInput.getText().toString();
                            if (isMarketPrice()) {
                                priceInput.setText("");
                            } else {
                                if ("".equals(priceInputText)) {
                                    priceInput.setText("0");
                                } else {
                                    priceInput.setText(priceFormat.format(getPrice()));
                                }
                            }
                        } else if (!isMarketPrice()) {
                            keypad.show2((EditText) v, 1, stockCodeNumber);
                            selectInputText();
                        }
                    }
                });
        qtyInput.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Only focus gain is handled; the quantity is not reformatted when focus
                        // leaves.
                        if (hasFocus) {
                            keypad.show2((EditText) v, 2, stockCodeNumber);
                            selectInputText();
                        }
                    }
                });
        qtyInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Hides the system keyboard on an editor action and returns false so the
                        // default action handling still runs.
                        InputMethodManager imm =
                                (InputMethodManager)
                                        getActivity()
                                                .getSystemService(
                                                        getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
                        return false;
                    }
                });
        // Buttons start enabled; placeOrder disables them and the response paths enable them
        // again.
        setButtonsEnabled(true);
        bidButton.setOnClickListener(new SideClickListener("B"));
        askButton.setOnClickListener(new SideClickListener("A"));

    }

    /**
     * Looks up the price and quantity plus and minus buttons and attaches tap, long-press and
     * release handling to them.
     */
    private void setupQuoteButtons() {
        // button type swaps the plus and minus positions
        if (SettingHelper.buttonType == 0) {
            pricePlusButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_PricePlus);
            priceMinusButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_PriceMinus);
            qtyPlusButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_QtyPlus);
            qtyMinusButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_QtyMinus);
        } else {
            pricePlusButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_PriceMinus);
            priceMinusButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_PricePlus);
            qtyPlusButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_QtyMinus);
            qtyMinusButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_QtyPlus);
        }
        priceMinusButton.setImageResource(com.ettrade.ssplus.android.ffgwm.R.drawable.btn_buy_minus);
        pricePlusButton.setImageResource(com.ettrade.ssplus.android.ffgwm.R.drawable.btn_buy_add);
        qtyMinusButton.setImageResource(com.ettrade.ssplus.android.ffgwm.R.drawable.btn_buy_minus);
        qtyPlusButton.setImageResource(com.ettrade.ssplus.android.ffgwm.R.drawable.btn_buy_add);

        AppBridge.resizeView(pricePlusButton, 30, 30);
        AppBridge.resizeView(priceMinusButton, 30, 30);

        AppBridge.resizeView(qtyPlusButton, 30, 30);
        AppBridge.resizeView(qtyMinusButton, 30, 30);

        // A long press marks repeating and schedules the first repeat after 300 ms; returning true
        // consumes the long press, and the runnable then repeats every 80 ms until release.
        qtyPlusButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        qtyIncreasing = true;
                        handler.postDelayed(qtyIncreaseRunnable, 300);
                        return true;
                    }
                });
        qtyMinusButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        qtyDecreasing = true;
                        handler.postDelayed(qtyDecreaseRunnable, 300);
                        return true;
                    }
                });

        pricePlusButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Release or cancel stops the repeat; returning false lets the view's own
                        // click and long-click detection still see the event.
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (spreadIncreasing) {
                                spreadIncreasing = false;
                                handler.removeCallbacks(spreadIncreaseRunnable);
                            }
                        }
                        return false;
                    }
                });
        pricePlusButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        spreadIncreasing = true;
                        handler.postDelayed(spreadIncreaseRunnable, 300);
                        return true;
                    }
                });
        pricePlusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If a repeat is still flagged, the tap only stops it; otherwise it moves
                        // one spread step up from the current price using the stock's spread type.
                        if (spreadIncreasing) {
                            spreadIncreasing = false;
                            handler.removeCallbacks(spreadIncreaseRunnable);
                        } else {
                            if(!isCurrentStock(stockCodeNumber))
                                return;
                            double price = getPrice();
                            price = TradeUtils.getHigherPrice(stockInfo.getSpreadType(), price);
                            setTextAndSelectEnd(priceInput, priceFormat.format(price));
                        }
                    }
                });
        priceMinusButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (spreadDecreasing) {
                                spreadDecreasing = false;
                                handler.removeCallbacks(spreadDecreaseRunnable);
                            }
                        }
                        return false;
                    }
                });
        priceMinusButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        spreadDecreasing = true;
                        handler.postDelayed(spreadDecreaseRunnable, 300);
                        return true;
                    }
                });
        priceMinusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirror of the plus button, stepping down with getLowerPrice.
                        if (spreadDecreasing) {
                            spreadDecreasing = false;
                            handler.removeCallbacks(spreadDecreaseRunnable);
                        } else {
                            if(!isCurrentStock(stockCodeNumber))
                                return;
                            double price = getPrice();
                            price = TradeUtils.getLowerPrice(stockInfo.getSpreadType(), price);
                            setTextAndSelectEnd(priceInput, priceFormat.format(price));
                        }
                    }
                });
        qtyPlusButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (qtyIncreasing) {
                                qtyIncreasing = false;
                                handler.removeCallbacks(qtyIncreaseRunnable);
                            }
                        }
                        return false;
                    }
                });
        qtyPlusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single tap rounds the quantity up by the lot size through roundUpQty,
                        // and the caret is put at the end of the new text.
                        if (qtyIncreasing) {
                            qtyIncreasing = false;
                            handler.removeCallbacks(qtyIncreaseRunnable);
                        } else {
                            if(!isCurrentStock(stockCodeNumber))
                                return;
                            int qty = getQuantity();
                            qty = TradeUtils.roundUpQty(qty, stockInfo.getLotSize());
                            setTextAndSelectEnd(qtyInput, qtyFormat.format(qty));
                        }
                    }
                });
        qtyMinusButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (qtyDecreasing) {
                                qtyDecreasing = false;
                                handler.removeCallbacks(qtyDecreaseRunnable);
                            }
                        }
                        return false;
                    }
                });
        qtyMinusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single tap rounds the quantity down by the lot size through
                        // roundDownQty.
                        if (qtyDecreasing) {
                            qtyDecreasing = false;
                            handler.removeCallbacks(qtyDecreaseRunnable);
                        } else {
                            if(!isCurrentStock(stockCodeNumber))
                                return;
                            int qty = getQuantity();
                            qty = TradeUtils.roundDownQty(qty, stockInfo.getLotSize());
                            setTextAndSelectEnd(qtyInput, qtyFormat.format(qty));
                        }
                    }
                });
    }


    private boolean isMarketPrice() {
        return false;
    }

    /**
     * Blanks the quote time and reapplies the retain-info rule, the same pairing _refreshUI uses
     * when it sets a time.
     */
    private void clearQuoteTime() {
        quoteTimeText.setText("");
        updateRetainInfo();
    }

    /**
     * Disabled while a request is in flight so the same order cannot be sent twice; the error,
     * cancel and result-confirm paths enable them again.
     */
    private void setButtonsEnabled(boolean enabled) {
        bidButton.setEnabled(enabled);
        askButton.setEnabled(enabled);
    }

    /**
     * Only hides the retain info in delayed or lite mode; nothing in this class makes it visible.
     */
    private void updateRetainInfo() {
        if (AccountState.isDelayedMode() || AccountState.isLiteMode()) {
            retainInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Checks quantity, then price, then stock code, and acts on the first one with focus;
     * MarketConstants.selectAllOnFocus chooses between selecting all its text and moving the caret
     * to the end.
     */
    private void selectInputText() {
        if (MarketConstants.selectAllOnFocus) {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.selectAll();
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.selectAll();
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.selectAll();
            }
        } else {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.setSelection(qtyInput.getText().toString().length());
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.setSelection(priceInput.getText().toString().length());
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.setSelection(stockCodeInput.getText().toString().length());
            }
        }
    }

    private void setTextAndSelectEnd(EditText editText, String value) {
        // Taken from value, which is the text being set, so the caret lands right after the last
        // character.
        int cursor = value.length();
        editText.setText(value);
        editText.setSelection(cursor, cursor);
    }

    /**
     * keypad is null after onDestroyView, and onPause or setUserVisibleHint can still call this
     * afterwards.
     */
    public void dismissKeypad()
    {
        if(keypad!=null) keypad.dismissAndApply();
    }


    /**
     * Empty text is parsed as "0.0". Grouping commas are accepted, so "1,234.500" gives 1234.5. A
     * parse failure is logged and returns 0, which validateOrder rejects as an invalid price.
     */
    protected double getPrice() {
        String text = priceInput.getText().toString();
        if (text.equals("")) text = "0.0";

        double value = 0;
        try {
            value = priceFormat.parse(text).doubleValue();
        } catch (ParseException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) AppLog.log(TAG, e.toString());
        }
        return value;
    }

    /**
     * Commas are stripped first, so "2,000" gives 2000. An empty field is rewritten to "0" in the
     * view itself. Text that is not a plain int, including values beyond the int range, is logged
     * and gives 0.
     */
    protected int getQuantity() {
        String qty = qtyInput.getText().toString().replaceAll(",", "");
        if (qty.equals("")) {
            qtyInput.setText("0");
            qty = "0";
        }
        int qtyValue = 0;
        try {
            qtyValue = Integer.valueOf(qty);
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.ERROR)) AppLog.log(TAG, e.toString());
        }
        return qtyValue;
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only this message code is handled: it shows the inherited times text as the quote time
        // and reapplies the retain-info rule.
        if (msg.what == 7777777) {
            quoteTimeText.setText(times);
            updateRetainInfo();
        }
    }

    /**
     * Called in onCreateView so no repeat left from an earlier view keeps writing into the fields.
     */
    public void cancelRepeaters()
    {
        handler.removeCallbacks(spreadIncreaseRunnable);
        handler.removeCallbacks(spreadDecreaseRunnable);
        handler.removeCallbacks(qtyIncreaseRunnable);
        handler.removeCallbacks(qtyDecreaseRunnable);
    }

    /**
     * The first call loads the draft from PrefStore; later calls reuse the in-memory draft that
     * saveDraft keeps up to date.
     */
    public void restoreDraft() {
        if (draft == null) {
            draft = new OrderDraft();
            draft.stockCode = PrefStore.getString(AppBridge.getContext(), "aStockCode");
            draft.price = PrefStore.getString(AppBridge.getContext(), "aStockPrice");
            draft.quantity = PrefStore.getString(AppBridge.getContext(), "aStockQty");
            draft.recentSearch = PrefStore.getObject(AppBridge.getContext(), "aRecentSearchStruct");
        }
        // The quote record is applied before the text fields are set, so the labels and stockInfo
        // match the restored code.
        if (draft.recentSearch != null ) {
            applyRecentSearch(draft.recentSearch);
        }
        stockCodeInput.setText(draft.stockCode);
        priceInput.setText(draft.price);
        qtyInput.setText(draft.quantity);
        // If no code has been parsed yet, the number comes from the saved record's code with the
        // exchange prefix removed, for example prefix + "000600" gives "000600" and then 600.
        if (stockCodeNumber <= 0) {
            if (draft.recentSearch != null
                    && draft.recentSearch.getCode() != null
                    && !draft.recentSearch.getCode().equals("")) {
                stockCodeNumber =
                        Integer.valueOf(
                                draft.recentSearch
                                        .getCode()
                                        .replaceAll(MarketConstants.exchangePrefixes.get(exchangeCode), ""));
            }
        }
        // Moves focus to the ticket layout, off the inputs, so an input that held focus runs its
        // focus-loss handler and no field starts focused.
        ticketLayout.requestFocus();
    }

    /**
     * Resetting stockCode to "" means the next commit of any positive code requests a quote again.
     */
    protected void clearInputs() {
        stockInfo.clear();
        stockCode = "";
        stockNameText.setText("");
        stockCodeInput.setText("");
        priceInput.setText("0");
    }

    /**
     * Each label uses the saved record when its value is present and otherwise falls back to the
     * cached chart record for the same code.
     */
    protected void applyRecentSearch(QuoteRecord recentSearch) {
        if (recentSearch != null) {
            // applyQuoteStruct returns at once while the ticket is hidden, so only the labels
            // below are restored in that case.
            applyQuoteStruct(recentSearch);
            QuoteRecord
                    quote =
                    MainHelper.getChartData(recentSearch.getCode());
            if (!TradeUtils.isEmptyValue(recentSearch.getCurrency()))
                currencyText.setText(
                        TradeUtils.translateCode(recentSearch.getCurrency().trim()));
            else if (quote != null) {
                if(!TradeUtils.isEmptyValue(quote.getCurrency()))
                    currencyText.setText(TradeUtils.translateCode(quote.getCurrency().trim()));
            }
            if (!TradeUtils.isEmptyValue(recentSearch.getLotSize()))
                lotText.setText(
                        recentSearch.getLotSize()
                                + "/"
                                + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Lot));
            else if (quote != null) {
                if(quote.getLotSize()!=null && !"".equals(quote.getLotSize()))
                    lotText.setText(quote.getLotSize()
                            + "/"
                            + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Lot));
            }
            if (recentSearch.getName() != null )
                stockNameText.setText(QuoteIntegrate.processCodeName(recentSearch.getNameTc(), recentSearch.getNameSc(), recentSearch.getNameEn()));
            else if (quote != null)
                stockNameText.setText(QuoteIntegrate.processCodeName(quote.getNameTc(), quote.getNameSc(), quote.getNameEn()));
            // stockInfo is filled only when a cached record exists; the saved record is used when
            // it carries a lot size, otherwise the cached one.
            if (quote != null) {
                if(!TradeUtils.isEmptyValue(recentSearch.getLotSize()))
                    stockInfo.setValuesFromRecent(recentSearch);
                else
                    stockInfo.setValuesFromRecent(quote);
            }
            if(!TradeUtils.isEmptyValue(recentSearch.getName())) {
                stockNameText.setVisibility(View.VISIBLE);
                // Reads the name from draft.recentSearch, which is the same object as the argument
                // when restoreDraft calls this.
                stockNameText.setText(draft.recentSearch.getName());
            }
        }
    }

    /**
     * Copies the three inputs into the draft and writes them, with the quote record, under the
     * same PrefStore keys restoreDraft reads.
     */
    public void saveDraft() {
        if (draft == null) draft = new OrderDraft();
        draft.stockCode = stockCodeInput.getText().toString();
        draft.price = priceInput.getText().toString();
        draft.quantity = qtyInput.getText().toString();
        // A blank record is created so putObject below always has a record to store.
        if (draft.recentSearch == null) {
            draft.recentSearch = new QuoteRecord();
        }

        Editable stockCodeText = stockCodeInput.getEditableText();

        if (stockCodeText != null && !stockCodeText.toString().equals("")) {
            String code = stockCodeInput.getEditableText().toString();
            // The cache key is the exchange prefix plus the typed text, for example prefix +
            // "000600".
            String mapKey = MarketConstants.exchangePrefixes.get(exchangeCode) + code;
            QuoteRecord
                    tempQuote =
                    MainHelper.getChartData(mapKey);

            // The record is refreshed only when the cache has that code; otherwise the previous
            // record is stored unchanged. Bid, ask, nominal and change come from the views,
            // everything else from the cached record.
            if (tempQuote != null) {
                draft.recentSearch.setAsk(askText.getText().toString());
                draft.recentSearch.setBid(bidText.getText().toString());
                draft.recentSearch.setNominal(nominalText.getText().toString());

                draft.recentSearch.setLotSize(tempQuote.getLotSize());
                draft.recentSearch.setChange(quoteDiffText.getText().toString());
                draft.recentSearch.setChangePercent(quoteDiffByText.getText().toString());
                draft.recentSearch.setCode(tempQuote.getCode());
                draft.recentSearch.setCurrency(tempQuote.getCurrency());

                draft.recentSearch.setName(tempQuote.getName());

                draft.recentSearch.setNameEn(tempQuote.getNameEn());
                draft.recentSearch.setNameSc(tempQuote.getNameSc());
                draft.recentSearch.setNameTc(tempQuote.getNameTc());

                draft.recentSearch.setSpreadType(tempQuote.getSpreadType());
                draft.recentSearch.setInstrumentType(tempQuote.getInstrumentType());
                draft.recentSearch.setMarketCode(tempQuote.getMarketCode());
                draft.recentSearch.setQuoteTime(tempQuote.getQuoteTime());
            }
        }

        PrefStore.put(AppBridge.getContext(), "aStockCode", stockCodeInput.getText().toString());
        PrefStore.put(AppBridge.getContext(), "aStockPrice", priceInput.getText().toString());
        PrefStore.put(AppBridge.getContext(), "aStockQty", qtyInput.getText().toString());
        PrefStore.putObject(AppBridge.getContext(), "aRecentSearchStruct", draft.recentSearch);
    }


    /**
     * Sends the values already held in orderRequest; the two empty string arguments are sent as
     * they are. A response goes to handleOrderResponse, and an error re-enables the buttons and
     * shows the network error dialog.
     */
    protected void placeOrder() {

        TradeApi.newOrder(new Response.Listener<String>() {
                              @Override
                              public void onResponse(final String content) {
                                  AppLog.log(TAG, "NewOrder Response : " + content);
                                  handleOrderResponse(content);
                              }
                          }, new Response.ErrorListener() {
                              @Override
                              public void onErrorResponse(ResponseError error) {
                                  setButtonsEnabled(true);
                                  TradeUtils.showNetErrorDialog();
                              }
                          }, orderRequest.getSessionId(), orderRequest.getClientId(), orderRequest.getAccId(),
                orderRequest.getAccType(), orderRequest.getOrderSide(), orderRequest.getSecId(),
                orderRequest.getOrderType(), orderRequest.getPrice(), orderRequest.getQty(),
                orderRequest.getConsiderationWarning(), orderRequest.getToCC(), "", orderRequest.getSettleCcy(),
                "", orderRequest.getExchangeId());
        // Disabled after the send so no second order can start while this one is pending.
        setButtonsEnabled(false);
    }

    /**
     * Click handler for the bid and ask buttons; the constructor argument is the side code it
     * writes into the fragment's side field.
     */
    class SideClickListener implements View.OnClickListener {
        private String sideCode;

        public SideClickListener(String sideCode) {
            this.sideCode = sideCode;
        }

        @Override
        public void onClick(View v) {
            // Stored before validation because showConfirmDialog, submitOrder and the response
            // dialogs later read side from the field.
            side = sideCode;
            // Applying the keypad first puts any value still being typed into the field before it
            // is validated.
            dismissKeypad();
            if (!validateOrder(side)) return;

            if (confirmDialog != null && confirmDialog.isShowing()) return;

            double price = getPrice();
            getQuantity();
            double priceOrder = price;
            if (isMarketPrice()) {
                priceOrder = 0;
            }
            String sideStr = side.equals("B") ? "B" : "S";
            // The code goes through an int and back, so "000600" becomes "600" for the conflict
            // check.
            String secCode = String.valueOf(Integer.parseInt(stockCodeInput.getText().toString()));

            // If the check reports a conflicting order for this side, code, price, account and
            // order type "L", a message is shown and no confirm dialog opens.
            if(TradeUtils.hasConflictingOrder(exchangeCode, sideStr,secCode,priceOrder, accountId,"L")){
                TradeUtils.showDirectTradeMessage();
                return;
            }
            showConfirmDialog(null);

        }
    }

    /**
     * Each repeat runnable stops for good, without rescheduling, once the stock is no longer
     * current; otherwise it takes one step and posts itself again after 80 ms while its flag is
     * set.
     */
    protected Runnable spreadIncreaseRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if(!isCurrentStock(stockCodeNumber))
                        return;
                    double curPrice = getPrice();
                    double price = TradeUtils.getHigherPrice(stockInfo.getSpreadType(), curPrice);
                    setTextAndSelectEnd(priceInput, priceFormat.format(price));
                    if (spreadIncreasing) handler.postDelayed(this, 80);
                }
            };

    protected Runnable spreadDecreaseRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if(!isCurrentStock(stockCodeNumber))
                        return;
                    double curPrice = getPrice();
                    double price = TradeUtils.getLowerPrice(stockInfo.getSpreadType(), curPrice);
                    setTextAndSelectEnd(priceInput, priceFormat.format(price));
                    if (spreadDecreasing) handler.postDelayed(this, 80);
                }
            };

    protected Runnable qtyIncreaseRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if(!isCurrentStock(stockCodeNumber))
                        return;
                    int qty = getQuantity();
                    qty = TradeUtils.roundUpQty(qty, stockInfo.getLotSize());
                    setTextAndSelectEnd(qtyInput, qtyFormat.format(qty));
                    if (qtyIncreasing) handler.postDelayed(this, 80);
                }
            };

    protected Runnable qtyDecreaseRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if(!isCurrentStock(stockCodeNumber))
                        return;
                    int qty = getQuantity();
                    qty = TradeUtils.roundDownQty(qty, stockInfo.getLotSize());
                    setTextAndSelectEnd(qtyInput, qtyFormat.format(qty));
                    if (qtyDecreasing) handler.postDelayed(this, 80);
                }
            };

    /**
     * Builds orderRequest from the current inputs and account, then sends it. It runs from the
     * confirm dialog and again when a stock transfer prompt is accepted.
     */
    protected void submitOrder() {
        String orderSide = side.equals("B") ? "B" : "S";
        String typeCode = OrderTypeStruct.getOrderTypeStruct(orderTypeCode, getActivity()).getOrderTypeCode();
        String goodTillDate = goodTillDateOptions[goodTillDateIndex];
        String secId = TradeUtils.removeExchangePrefix(exchangeCode, secStockCode);

        // If the account is not found, the account number is used as the client id and the account
        // type defaults to "C".
        String accNumSelected = accountId;
        Account accountSelected = TradeStorage.getAccount(accNumSelected, "HKD");
        String clientId = accNumSelected;
        String accType = "C";

        if (accountSelected != null) {
            clientId = accountSelected.getClientId();
            accType = accountSelected.getAccType();
        }
        // If the account type check fails, the buttons and loading dialog are restored and nothing
        // is sent.
        if (!TradeUtils.checkAccountType(this.getActivity(), accType)) {
            setButtonsEnabled(true);
            TradeUtils.dismissLoadingDialog();
            return;
        }
        orderRequest.setSessionId(sessionId);
        orderRequest.setClientId(clientId);
        orderRequest.setAccId(accNumSelected);
        orderRequest.setAccType(accType);
        orderRequest.setOrderSide(orderSide);
        orderRequest.setSecId(secId);
        orderRequest.setOrderType(typeCode);
        orderRequest.setPrice(getPrice());
        orderRequest.setQty(getQuantity());
        orderRequest.setSettleCcy("");
        orderRequest.setExchangeId(exchangeCode);
        // Every fresh submission starts with consideration warning "Y" and toCC "N"; the follow-up
        // dialogs switch one of them before resending.
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        placeOrder();
    }

    /**
     * Checks run in this order and the first failure wins: empty code (no message), price,
     * quantity, account. Each message is a short toast shown slightly lower on screen.
     */
    protected boolean validateOrder(String side) {
        String stockCodeString = stockCodeInput.getText().toString();
        if (stockCodeString.equals("")) {
            return false;
        }

        String.valueOf(Integer.parseInt(stockCodeString));

        double priceValue = getPrice();
        // The price must be above zero and valid for the stock's spread type, so it fails while
        // stockInfo has no spread data.
        if (priceValue <= 0 || !TradeUtils.isValidSpreadPrice(stockInfo.getSpreadType(), priceValue)) {
            Toast toast =
                    Toast.makeText(
                            getActivity(),
                            AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_invalid_price),
                            Toast.LENGTH_SHORT);
            toast.setMargin(0, (float) 0.2);
            toast.show();
            return false;
        }

        int qty = getQuantity();
        // For side "A" any positive quantity passes; every other case goes through the lot-size
        // check, so selling 150 with a lot of 100 passes here, while buying 150 depends on
        // isValidQuantity.
        if (!(side.equals("A") && qty > 0)
                && !TradeUtils.isValidQuantity(qty, stockInfo.getLotSize())) {
            Toast toast =
                    Toast.makeText(
                            getActivity(),
                            AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_invalid_qty),
                            Toast.LENGTH_SHORT);
            toast.setMargin(0, (float) 0.2);
            toast.show();
            return false;
        }

        if (TradeUtils.isEmptyValue(accountId)) {
            Toast toast =
                    Toast.makeText(
                            getActivity(),
                            AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.trade_alert_placeorder_noselectedaccount),
                            Toast.LENGTH_SHORT);
            toast.setMargin(0, (float) 0.2);
            toast.show();
            return false;
        }

        return true;
    }

    /**
     * Subscribes to quote updates for stockCodeNumber, unless the ticket is hidden (outside
     * standalone mode), the number is zero or less, or the same code is already subscribed.
     */
    protected void requestQuote() {
        if(!visibleToUser && !MarketConstants.standaloneMode)
            return;

        String code = String.format("%06d", stockCodeNumber);
        if(stockCodeNumber<=0)
            return;
        if (stockCode != null && stockCode.equals(code)) return;
        currencyText.setText("");
        lotText.setText("");
        stockNameText.setText("");
        // Posted rather than run inline so the reset happens on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resetQuote();
            }
        });

        // Recorded before sending so a repeat call for the same code returns early.
        stockCode = code;
        // Must come before adding to the lists, since removeRequest unsubscribes the old code and
        // then clears codes and fieldList.
        removeRequest();

        //add default codes and fields for quote
        codes.add(TradeUtils.addMarketPrefix(code));

        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("52");
        fieldList.add("53");
        fieldList.add("84");
        fieldList.add("85");
        fieldList.add("49");

        // Results come back through refresh.
        sendRequestForTrade(codes, fieldList, true);
    }

    public void setTradeListener(TradeMainFragment frag) {
        tradeListener = frag;
    }

    @Override
    public boolean onBackPressed() {
        // While the keypad popup is showing, back closes it and applies the input instead of
        // leaving the screen.
        if (keypad != null && keypad.popup != null && keypad.popup.isShowing()) {
            keypad.dismissAndApply();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Opens the custom keypad on touch for the field id given in the constructor.
     */
    class PriceFieldTouchListener implements View.OnTouchListener {
        int fieldId;

        public PriceFieldTouchListener(int fieldId) {
            this.fieldId = fieldId;
        }

        @SuppressLint("InputType")
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            final EditText edittext = (EditText) v;
            // Switching the input type to TYPE_NULL while the view handles the touch lets it place
            // the cursor without raising the system keyboard; the saved type is then restored.
            int inType = edittext.getInputType(); // backup the input type
            edittext.setInputType(InputType.TYPE_NULL); // disable soft input
            edittext.onTouchEvent(ev); // call native handler
            edittext.setInputType(inType); // restore input type
            v.requestFocus();

            keypad.show2((EditText) v, fieldId, stockCodeNumber);
            // Consuming the event stops any further default touch handling for these fields.
            return true; // consume touch event
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * The order matters: init binds the views and listeners that restoreDraft then writes into.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(com.ettrade.ssplus.android.ffgwm.R.layout.com_talrotia_trade_order_ticket, null);
        viewCreated = true;
        sessionId = (String) SessionStore.values.get("sessionId");
        cancelRepeaters();
        init();
        restoreDraft();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Dismissing the dialog here ties it to this view's lifetime; nulling keypad makes the next
     * init build one for the new views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(confirmDialog!=null) {
            if(confirmDialog.isShowing())
                confirmDialog.dismiss();
            confirmDialog = null;
        }
        keypad=null;
    }

    /**
     * Only standalone mode cleans up here; otherwise setUserVisibleHint(false) unsubscribes, saves
     * and closes the keypad.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(MarketConstants.standaloneMode) {
            removeRequest();
            saveDraft();
            dismissKeypad();
        }
    }

    /**
     * Focusing the code layout keeps the text inputs from taking focus when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        visibleToUser = true;
        codeLayout.requestFocus();
        updateRetainInfo();
        if(MarketConstants.standaloneMode) {
            // In standalone mode the saved record's code becomes stockCode before the draft is
            // restored.
            if (draft != null && draft.recentSearch != null && draft.recentSearch.getCode() != null) {
                stockCode = draft.recentSearch.getCode();
                restoreDraft();
            }
        }
    }

    /**
     * Saves in every mode and marks the ticket hidden, so later quote callbacks are ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveDraft();
        visibleToUser = false;
    }

    /**
     * Binds the views for this ticket: the generic stock code input is hidden and the
     * EditTextStockCodeAshare input used instead, and the good-till-date row and order type arrow
     * are hidden.
     */
    @Override
    protected void init() {
        super.init();
        ticketLayout = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.TicketLayout);
        TransTextView tvNominol = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_nominol);
        tvNominol.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_LatestPrice));
        TransTextView tips = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tips_hkex);
        tips.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.tip_ashare_quote_provider));

        stockNameText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.TextView_StockName);


        currencyText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.TextView_Currency);
        currencyText.setVisibility(View.VISIBLE);
        lotText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.TextView_Lot);
        lotText.setVisibility(View.VISIBLE);
        rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.EditTextStockCode).setVisibility(View.GONE);
        stockCodeInput = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.EditTextStockCodeAshare);
        stockCodeInput.setVisibility(View.VISIBLE);
        stockCodeInput.setText("");
        priceInput = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.EditTextPrice);
        bidText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.quote_bid_text);
        nominalText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.quote_nominal_text);
        quoteDiffText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Ord_QuoteDiff);
        quoteDiffByText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Ord_QuoteDiffBy);
        askText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.quote_ask_text);
        quoteImage = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Ord_QuoteImg);
        nominalLayout = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.nominal_LinearLayout);
        bidLayout = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.bid_linearLayout);
        askLayout = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ask_linearLayout);
        quoteTimeText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_quote_time);
        quoteCountText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_quotecnt);
        quoteCountText.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdAShareTicket_Delayinfo));
        quoteCountText.setVisibility(View.VISIBLE);
        bidDateTypeText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.bid_date_type);
        askDateTypeText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ask_date_type);
        bidDateTypeText.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.com_talrotia_quote_dl));
        askDateTypeText.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.com_talrotia_quote_dl));
        retainInfoText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_retaininfo);
        codeLayout = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.code_linearLayout);
        quoteLayout = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.quote_LinearLayout);
        quoteLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.gtd_LinearLayout).setVisibility(View.GONE);
        qtyInput = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.EditTextQty);

        // All three inputs use plain text input types; the keypad, not the system keyboard,
        // supplies digits.
        stockCodeInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);

        orderTypeText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_ordertype);
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeCode, AppBridge.getActivityContext());
        orderTypeText.setText(AppBridge.getString(orderTypeStruct.getOrderTypeStringId()));
        rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.OrdTypeSpinner_img)
                .setVisibility(View.GONE);
        goodTillDateText = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_ordergtd);
        goodTillDates = parseGoodTillDates((String) SessionStore.values.get("goodTillDates"));
        // With no dates in the session, a single empty entry keeps goodTillDateIndex 0 valid for
        // goodTillDateText, showConfirmDialog and submitOrder.
        if(goodTillDates==null) {
            goodTillDates = new String[1];
            goodTillDates[0] = "";
            goodTillDateOptions = goodTillDates;
        }
        goodTillDateText.setText(goodTillDates[goodTillDateIndex]);
        goodTillDates = parseGoodTillDates((String) SessionStore.values.get("goodTillDates"));
        if(goodTillDates==null) {
            goodTillDates = new String[1];
            goodTillDates[0] = "";
            goodTillDateOptions = goodTillDates;
        }
        AppBridge.setViewBackground(
                rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ordtype_LinearLayout), null);
        bidButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.bidButton);
        askButton = rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.askButton);

        AppBridge.resizeView(bidButton, 80, 40);
        AppBridge.resizeView(askButton, 80, 40);

        AppBridge.setTextSizeScaled(bidButton, 16);
        AppBridge.setTextSizeScaled(askButton, 16);

        AppBridge.setTextSizeScaled(stockCodeInput, 16);
        AppBridge.setTextSizeScaled(priceInput, 16);
        AppBridge.setTextSizeScaled(qtyInput, 16);

        stockCodeInput.setEnabled(true);
        stockCodeInput.setFocusable(true);

        // These steps need the views bound above, so they stay last.
        setupListeners();
        setupQuoteButtons();
        applyColors();
        adjustLayoutWeights();
        clearQuoteTime();
    }

    /**
     * Shows a non-cancelable summary of the order; only its confirm and cancel buttons close it,
     * and it returns at once if one is already showing.
     */
    void showConfirmDialog(String[] tempCodeList) {
        TradeUtils.dismissLoadingDialog();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        LayoutInflater minflater =
                (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        double price = getPrice();
        int qty = getQuantity();
        String currency = stockInfo.getCurrency();

        // The amount shown is quantity times price, for example 1,000 x 10.000 gives 10,000 in the
        // stock's currency.
        double consignation = qty * price;

        View layout =
                minflater.inflate(
                        com.ettrade.ssplus.android.ffgwm.R.layout.com_talrotia_trade_order_confirm,
                        (ViewGroup) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ConfirmView_Layout_Root));

        View privs = layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tr_refval);
        privs.setVisibility(View.GONE);

        confirmDialog = new Dialog(AppBridge.getContext(), com.ettrade.ssplus.android.ffgwm.R.style.MyDialog);
        confirmDialog.setContentView(layout);
        confirmDialog.setCancelable(false);

        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Integer division happens first, so a 1080-pixel screen gives 1080 / 5 * 4 = 864.
        wl.width = AppBridge.getScreenWidth() / 5 * 4;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wl);

        TransTextView title = layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.title);
        TransTextView confirmBtn = layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.confirm);
        TransTextView cancelBtn = layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.cancel);

        title.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.order_confirm));

        // Confirm shows loading, disables the side buttons, builds and sends the order, then
        // closes the dialog.
        confirmBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TradeUtils.showLoadingDialog();
                        transferConfirmed = "0";
                        setButtonsEnabled(false);
                        submitOrder();
                        confirmDialog.dismiss();
                    }
                });

        cancelBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });

        DecimalFormat df = new DecimalFormat("#,###,##0.000");
        String priceText = df.format(price);


        boolean isMarketPrice = isMarketPrice();

        ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.AccNo_Val))
                .setText(accountId + "        ");
        ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Action_Val))
                .setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.order_type_L));

        TransTextView bidAskVal = layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.BidAsk_Val);
        // The side picks the side label and the total-amount label; no other side value changes
        // either of them.
        if (side.equals("B")) {
            bidAskVal.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Bid));
            ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_totalAmt_label)).setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Amount_B));
        } else if (side.equals("A")) {
            bidAskVal.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Ask));
            ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_totalAmt_label)).setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Amount_S));
        }

        // Prefers the prefixed code from stockInfo and falls back to the typed text; the result is
        // also what submitOrder sends.
        if(stockInfo.getStockCode()!=null && !stockInfo.getStockCode().equals(""))
            secStockCode = stockInfo.getStockCode();
        else
            secStockCode = stockCodeInput.getText().toString();

        ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.StockCode_Val))
                .setText(secStockCode.replaceAll(MarketConstants.exchangePrefixes.get(exchangeCode), ""));

        ((TextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.StockName_Val))
                .setText(stockInfo.getStockName());


        TransTextView priceView = layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Price_Val);
        if (isMarketPrice) {
            priceView.setText(TradeUtils.translateCode(stockInfo.getCurrency()) + " - ");
        } else {
            priceView.setText(TradeUtils.translateCode(stockInfo.getCurrency()) + " " + priceText);
        }
        ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Qty_Val)).setText(qtyFormat.format(qty));
        ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Goodtilldate)).setText(goodTillDates[goodTillDateIndex]);

        ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Amount_Val)).setText(TradeUtils.translateCode(currency) + " " + TradeUtils.formatAmount(consignation));
        ((TransTextView) layout.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.exchange_code)).setText(TradeUtils.getResourceString(exchangeCode));
        // The dialog is shown only after every field has been filled in.
        confirmDialog.show();
    }
    /**
     * Finds a return code in the response and picks a follow-up dialog for it. Content that is
     * exactly "RTN00001" keeps that default code.
     */
    protected void handleOrderResponse(String content) {
        Resources res = AppBridge.getResources();
        returnCode = "RTN00001";
        String ccAvailable = null;
        String errorMsg = "";
        String dtdcStockCode = "";
        String notionalValue = "";
        String orderAmount = "";
        String refNo = "";
        Map<String, String> map = null;
        if (!content.equals("RTN00001")) {
            // JSON responses use returnCode, then errorCode, else "RTN00002"; the other fields are
            // read only when returnCode is present.
            if (TradeUtils.isJsonObjectString(content)) {
                map = TradeUtils.parseJsonToMap(content);
                if (map.containsKey("returnCode")) {
                    returnCode = map.get("returnCode");
                    refNo = map.get("origOrderId");
                    ccAvailable = map.get("ccAvailable");
                    if (map.containsKey("dtdcStockCode")) {
                        dtdcStockCode = map.get("dtdcStockCode");
                    }
                    if (map.containsKey("transferRequest")) {
                        transferRequest = map.get("transferRequest");
                    }
                    if (map.containsKey("notionalValue")) {
                        notionalValue = map.get("notionalValue");
                    }
                    if (map.containsKey("orderAmount")) {
                        orderAmount = map.get("orderAmount");
                    }
                } else if (map.containsKey("errorCode")) {
                    returnCode = map.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
                if (map.containsKey("errorMessage")) {
                    errorMsg = map.get("errorMessage");
                }
            } else {
                // Delimited responses with one part give the code, two parts give the code and
                // reference number, and any other count gives "RTN00002".
                String[] contArr = TradeUtils.splitDelimitedData(content);
                int refNoIndex = 1;
                if (contArr.length == 1) {
                    returnCode = contArr[0];
                } else if (contArr.length == 2) {
                    returnCode = contArr[0];
                    refNo = contArr[refNoIndex];
                } else {
                    returnCode = "RTN00002";
                }
            }
        }
        // Dispatch order: "-100" shows the consideration warning using exRate and
        // considerationAmount from the JSON map, then ccAvailable "Y" shows the approval dialog,
        // then "RTN00221" shows the stock transfer prompt, and everything else shows a result
        // dialog.
        if (returnCode.equals("-100")) {
            double fxRate = Double.valueOf(map.get("exRate"));
            double considerationAmount = Double.valueOf(map.get("considerationAmount"));
            showConsiderationWarning(fxRate, considerationAmount);
        } else if (ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(returnCode);
        } else if (returnCode.equals("RTN00221")) {
            // Trailing zeros and then a trailing dot are removed, so "1500.00" becomes "1500." and
            // then "1500".
            String transferQty = transferRequest.replaceAll("0+$", "");
            transferQty = transferQty.replaceAll("[.]$", "");
            String promptMsg = res.getString(com.ettrade.ssplus.android.ffgwm.R.string.dtdcagree_prompt_msg);
            // Placeholder words in the resource text are replaced with the transfer quantity, the
            // transfer stock code and the ordered code padded to six digits; slashes then become
            // spaces.
            promptMsg = promptMsg.replace("transferRequest", transferQty);
            promptMsg = promptMsg.replace("dtdcStockCode", dtdcStockCode);
            promptMsg = promptMsg.replace("stockCode", TradeUtils.padLeftZeros(secStockCode, 6));
            promptMsg = promptMsg.replaceAll("/", " ");
            TradeMsgDialog msgDialog = new TradeMsgDialog(1);
            msgDialog.setTitle(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.stock_transfer));
            TradeUtils.dismissLoadingDialog();
            msgDialog.showMsg(promptMsg);
            msgDialog.setConfirmListener(
                    new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            // Accepting resubmits through submitOrder, which rebuilds the request
                            // from the current inputs.
                            transferConfirmed = transferRequest;
                            TradeUtils.showLoadingDialog();
                            submitOrder();
                        }
                    });
            msgDialog.setCancleListener(
                    new TradeMsgDialog.CancleListener() {
                        @Override
                        public void doCancle() {
                            transferRequest = "0";
                        }
                    });
            // Re-enabled at once, since the prompt itself does not send anything unless accepted.
            setButtonsEnabled(true);
        } else {
            // Cleared so a later response without transferRequest does not reuse this value.
            transferRequest = "0";
            String msg;
            String body;
            if (returnCode.equals("0")) {
                msg = res.getText(com.ettrade.ssplus.android.ffgwm.R.string.new_order_success).toString();
                body = "";
            } else {
                msg = res.getText(com.ettrade.ssplus.android.ffgwm.R.string.trade_alert_title_fail).toString();
                AppLog.log("errorMsg", content);
                // If decoding fails, the message is kept as received.
                try {
                    errorMsg = TradeUtils.urlDecodeMessage(errorMsg);
                } catch (Exception e) {
                    // keep the message as received
                }
                if (errorMsg == null || errorMsg.equals("")) {
                    // With no server message, "20118" gets a message with the normalised notional
                    // value and order amount; other codes get the code and a looked-up text.
                    if (returnCode.equals("20118")) {
                        errorMsg =
                                AppBridge.getFormattedString(
                                        com.ettrade.ssplus.android.ffgwm.R.string
                                                .trade_alert_placeOrder_notional_value_failed,
                                        TradeUtils.normalizeAmount(notionalValue),
                                        TradeUtils.normalizeAmount(orderAmount),
                                        ReturnCodeMessages.getReturnMessage(returnCode, res, map!=null? map.get("returnMsg"): ""));
                    } else {
                        String msgSuffix = ReturnCodeMessages.getReturnMessage(returnCode, res, map!=null? map.get("returnMsg"): "");
                        errorMsg =
                                AppBridge.getFormattedString(
                                        com.ettrade.ssplus.android.ffgwm.R.string
                                                .trade_alert_placeOrder_failed,
                                        returnCode,
                                        msgSuffix);
                    }
                }
                body = TradeUtils.unescapeNewlines(errorMsg) + "\n";
            }

            // The reference number is appended only when the response supplied one.
            if (refNo != null && !refNo.equals("")) {
                body += res.getText(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_RefNo) + " : " + refNo;
            }

            TradeMsgDialog msgDialog = new TradeMsgDialog(0);
            msgDialog.setTitle(msg);
            TradeUtils.dismissLoadingDialog();

            msgDialog.showMsg(body);
            msgDialog.setConfirmListener(
                    new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            if (returnCode.equals("-3")) {
                                LoginScreen.logout();
                            }
                            // After a successful order the price and quantity are reset to "0",
                            // ready for the next order.
                            if (returnCode.equals("0")) {
                                priceInput.setText("0");
                                qtyInput.setText("0");
                                selectInputText();
                            }
                            setButtonsEnabled(true);
                        }
                    });
        }
    }

    /**
     * Only the first record is used and an empty list is ignored; a focused price or quantity has
     * its text reselected afterwards.
     */
    @Override
    public void refresh(ArrayList punRecList) {
        if(punRecList.size()<=0) return;
        QuoteRecord quote = (QuoteRecord) punRecList.get(0);
        applyQuoteUpdate(quote);
        if (priceInput.isFocused()) {
            priceInput.selectAll();
        }
        if (qtyInput.isFocused()) {
            qtyInput.selectAll();
        }
    }
    /**
     * Unsubscribes the listed codes, then clears both lists so requestQuote starts from empty
     * lists.
     */
    @Override
    public void removeRequest() {
        super.removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
    }
    /**
     * Writes the fields a record carries into the quote views and leaves the others unchanged;
     * nothing happens while the ticket is hidden.
     */
    protected void applyQuoteStruct(QuoteRecord quote) {
        if (!visibleToUser)
            return;

        if (quote.getNominal() != null) {
            nominalText.setText(quote.getNominal());
            if (priceInput.getText() == null || priceInput.getText().toString().equals("")) {
            } else {
                if (!priceInput.getText().toString().equals("0")) {}

            }
            // Uses resolveArgs' result as a colour at index 0, a drawable at index 1 and a
            // visibility at index 2, applied to the nominal, change and arrow views.
            Object[] ret = AppBridge.resolveArgs(AppBridge.getActivityContext(), quote.getChange());
            nominalText.setTextColor((Integer) ret[0]);
            quoteDiffText.setTextColor((Integer) ret[0]);
            quoteDiffByText.setTextColor((Integer) ret[0]);

            AppBridge.resizeView(quoteImage, WindowManager.LayoutParams.WRAP_CONTENT, 20);
            quoteImage.setImageDrawable((Drawable) ret[1]);
            quoteImage.setVisibility((Integer) ret[2]);
        }
        if (quote.hasBid()) {
            // A missing, empty or non-positive bid shows "-", which the bid box click then
            // ignores.
            if (!TradeUtils.isEmptyValue(quote.getBid()) && Double.parseDouble(quote.getBid()) > 0) {
                bidText.setText(quote.getBid());
            } else {
                bidText.setText("-");
            }
        }
        if (quote.hasAsk()) {
            if (!TradeUtils.isEmptyValue(quote.getAsk()) && Double.parseDouble(quote.getAsk()) > 0) {
                askText.setText(quote.getAsk());
            } else {
                askText.setText("-");
            }
        }
        updateRetainInfo();
        if (quote.getChange() != null) {
            quoteDiffText.setText(quote.getChange());
            
        }
        if (quote.getChangePercent() != null) {
            quoteDiffByText.setText(quote.getChangePercent());
            
        }
        if (quote.getQuoteTime() != null) {
            quoteTimeText.setText(quote.getQuoteTime());
        }

        // Reset after every applied record.
        pendingUpdates = 0;
    }

    /**
     * Hides the loading indicator and asks requestQuote to subscribe again.
     */
    @Override
    public void sendRequest() {
        setLoadingVisibility(false);
        requestQuote();
    }
    /**
     * Visibility is recorded even before the view exists; afterwards, becoming visible restores
     * the draft and becoming hidden unsubscribes, saves the draft and closes the keypad.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if(!viewCreated)
            return;
        if(isVisibleToUser) {
            if(draft!=null && draft.recentSearch!=null && draft.recentSearch.getCode() != null) {
                stockCode = draft.recentSearch.getCode();
                restoreDraft();
            }
            updateRetainInfo();
        } else {
            removeRequest();
            saveDraft();
            dismissKeypad();
        }
    }
    /**
     * Handles a pushed quote only when its code equals the prefix plus stockCodeNumber padded to
     * six digits, for example prefix + "000600" for 600, so a late record for an earlier code is
     * dropped.
     */
    protected void applyQuoteUpdate(QuoteRecord quote) {
        QuoteRecord quote2;
        if (!visibleToUser)
            return;

        if (stockCodeNumber <= 0)
            return;

        // Cached chart record for the same code, used as a fallback for each label the pushed
        // record leaves empty.
        quote2 =
                MainHelper.getChartData(MarketConstants.exchangePrefixes.get(exchangeCode) + String.format("%06d", stockCodeNumber));
        if (quote != null && quote.getCode() != null && quote.getCode().equals(MarketConstants.exchangePrefixes.get(exchangeCode) + String.format("%06d", stockCodeNumber))) {
            String newCode = String.format("%06d", stockCodeNumber);
            // Writes the padded code back, so "600" typed in the field shows as "000600" once its
            // quote arrives.
            stockCodeInput.setText(newCode);
            applyQuoteStruct(quote);

            if (quote.getCurrency() != null && !("".equals(quote.getCurrency())))
                currencyText.setText(
                        TradeUtils.translateCode(quote.getCurrency().trim()));
            else if (quote2 != null && quote2.getCurrency() != null && !("".equals(quote2.getCurrency())))
                currencyText.setText(
                        TradeUtils.translateCode(quote2.getCurrency().trim()));
            if (quote.getLotSize() != null && !("".equals(quote.getLotSize())))
                lotText.setText(
                        quote.getLotSize()
                                + "/"
                                + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Lot));
            else if (quote2 != null && !("".equals(quote2.getLotSize())))
                lotText.setText(
                        quote2.getLotSize()
                                + "/"
                                + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Lot));
            if (quote.getName() != null && !("".equals(quote.getName()))) {
                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(QuoteIntegrate.processCodeName(quote.getNameTc(), quote.getNameSc(), quote.getNameEn()));
            }
            else if (quote2 != null && !("".equals(quote2.getName()))) {
                stockNameText.setVisibility(View.VISIBLE);
                stockNameText.setText(QuoteIntegrate.processCodeName(quote2.getNameTc(), quote2.getNameSc(), quote2.getNameEn()));
            }
            // stockInfo is taken from the cached record when one exists, otherwise from the pushed
            // record.
            if (quote2 != null) {
                stockInfo.setValuesFromRecent(quote2);
            } else {
                stockInfo.setValuesFromRecent(quote);
            }
        }
    }
}
