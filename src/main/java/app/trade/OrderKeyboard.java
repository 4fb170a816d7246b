/*
 * A numeric keypad in a bottom PopupWindow that edits whichever EditText is passed to show2, with
 * its behavior chosen by an integer mode. Digit, back and the multi-purpose "00"/"."/":" key edit
 * the text at the current selection. In the quantity modes 2 and 5, each edit is reformatted with
 * thousand separators and the cursor is shifted by the change in length. In price and quantity
 * modes a spinner row opens a SortSpinnerDialog of neighbouring values, built around the current
 * entry from quote data. A second tab fills buy and sell tables with quantities derived from
 * purchasing power and sellable holdings, and the closing methods report the mode and an apply
 * flag to a KeyboardListener.
 */
package app.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.portfolio3.TradeStorage;
import app.quote.QuoteRecord;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every key and both tabs. The constructors run initViews to build
 * the views once, and show2 must then run before any key press, because it sets the inputField,
 * mode and stockCode that clicks, pickers and the quantity tables read.
 */
public class OrderKeyboard implements View.OnClickListener {

    /**
     * Receives the mode that was active at close: apply is true from dismissAndApply and false
     * from dismissAndCancel.
     */
    public interface KeyboardListener {
        void onKeyboardResult(int mode, boolean apply);
    }

    TradeMainFragment host;
    EditText inputField;
    KeyboardListener listener;
    /**
     * Number of values generated on each side of the current quantity in the pickers; also printed
     * in the spinner hint.
     */
    private int qtyStep = 50;
    /**
     * Number of price ticks generated on each side of the current price in the pickers; also
     * printed in the price hint.
     */
    private int priceStep = 50;
    /**
     * When false, the picker lists are reversed so larger values come first, and the selected
     * index is mirrored to match.
     */
    private boolean reverseOrder;
    private TableLayout buyTable, sellTable;
    private TextView purchasePowerText, sellableQtyText;
    private static final String TAG = "PlaceOrderKeyboard";
    /**
     * Three decimals with grouping, e.g. 1234.5 formats as "1,234.500".
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    /**
     * Whole numbers with grouping, e.g. 1234567 formats as "1,234,567".
     */
    protected NumberFormat qtyFormat= new DecimalFormat("#,###,###");
    Object stockCode;
    SortSpinnerDialog picker;
    /**
     * Static, so the chosen tab carries over between show2 calls and across instances; show2
     * restores it in modes 2 and 5.
     */
    private static int selectedTab = 0;
    /**
     * Hint strings are built on first use and then reused for the life of the instance.
     */
    private String qtyHintCache = null, priceHintCache = null;
    /**
     * Strips commas, writes "0" back into an empty field, and parses the rest as an int. Text that
     * does not parse, such as a value above Integer.MAX_VALUE, is logged when ERROR logging is
     * enabled and yields 0.
     */
    protected int readQtyInt() {
        String s = inputField.getText().toString().replaceAll(",", "");
        if (s == null || s.isEmpty()) {
            inputField.setText("0");
            s = "0";
        }
        int qtyI = 0;
        try {
            qtyI = Integer.valueOf(s);
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                AppLog.log(TAG, e.toString());
            }
        }
        return qtyI;
    }

    /**
     * Reads the limit price from externalInput, not inputField, so setInputField must be called
     * first. Empty or unparsable text gives 0, which refreshQtyModes treats as "no price" and
     * answers with "0" in every buy row.
     */
    private double readPriceInput() {
        String s = externalInput.getText().toString().trim();
        if (s.isEmpty()) return 0;
        try { return priceFormat.parse(s).doubleValue(); } catch (Exception e) { return 0; }
    }

    /**
     * Same cleanup as readQtyInt but returns the comma-free string, so US-mode quantities are not
     * limited to the int range.
     */
    private String readQtyText() {
        String s = inputField.getText().toString().replaceAll(",", "");
        if (s == null || s.isEmpty()) {
            inputField.setText("0");
            s = "0";
        }
        return s;
    }
    Button searchKey, dotOrDoubleZeroKey;
    LinearLayout backKey;
    // 0: no input, 1: price, 2: quantity, 4: decimal input, 5: quantity with modes, 6: time
    int mode = 0;
    LinearLayout spinnerRow;
    TextView keyLabel;
    PopupWindow popup;
    private LinearLayout modeRow;
    private TextView defaultTab, qtyTab;
    private ViewSwitcher viewSwitcher;
    /**
     * Stored from the constructors.
     */
    boolean roundToLot = false;
    /**
     * Chooses the spread-table price functions over the tick functions in showQtyPicker, and the
     * zero-padded code format for its quote lookup.
     */
    boolean useStepTable = false;
    View rootView;
    /**
     * Defaults to "HKG" for the three-argument constructor; it picks the code format for quote
     * lookups.
     */
    String exchange = "HKG";
    Button digitKey1,digitKey2,digitKey3,digitKey4,digitKey5,digitKey6,digitKey7,digitKey8,digitKey9,digitKey0;

    /**
     * Separate price field read by readPriceInput for the buy-quantity calculation.
     */
    private EditText externalInput;

    /**
     * usOrderMode is true only when exchange is "US", MarketConstants.usMarket is set and
     * AccountState.isReady() holds. It selects showPricePicker and string-based separator
     * formatting in place of int parsing.
     */
    public OrderKeyboard(Context context, boolean roundToLot, TradeMainFragment host,boolean useStepTable,String exchange) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.roundToLot = roundToLot;
        this.host = host;
        this.useStepTable = useStepTable;
        this.exchange = exchange;
        usOrderMode = exchange.equals("US") && MarketConstants.usMarket && AccountState.isReady();
        initViews();
    }

    /**
     * Keeps exchange "HKG", useStepTable false and usOrderMode false.
     */
    public OrderKeyboard(Context context, boolean roundToLot, TradeMainFragment host){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.roundToLot = roundToLot;
        this.host = host;
        initViews();
    }

    /**
     * Besides returning the hint, this relabels dotOrDoubleZeroKey: "." for price (mode 1) and
     * "00" for quantity (mode 2), so it must run whenever the mode changes. Any other mode returns
     * "" and leaves the key unchanged. With qtyStep 50, mode 2 gives the left string + " 50 " +
     * the quantity right string.
     */
    private String getSpinnerLabel() {
        if (mode == 1) {
            dotOrDoubleZeroKey.setText(".");
            if (priceHintCache == null) {
                priceHintCache = context.getResources().getString(R.string.orderSpinnerValue_left)
                        + " " + priceStep + " "
                        + context.getResources().getString(R.string.orderSpinnerValue_price_right);
            }
            return priceHintCache;
        }
        if (mode == 2) {
            dotOrDoubleZeroKey.setText("00");
            if (qtyHintCache == null) {
                qtyHintCache = context.getResources().getString(R.string.orderSpinnerValue_left)
                        + " " + qtyStep + " "
                        + context.getResources().getString(R.string.orderSpinnerValue_qty_right);
            }
            return qtyHintCache;
        }
        return "";
    }

    /**
     * Builds the non-US picker list. With the step table, the code is the exchange prefix plus the
     * stock code left-padded to six digits, e.g. 5 becomes "000005". Without quote data the list
     * is a single "0" under a title that matches the mode.
     */
    private void showQtyPicker(final EditText etStep, boolean useStepTable) {
        QuoteRecord tempData = null;
        if (useStepTable) {
            String stockCodeWithExchange = MarketConstants.exchangePrefixes.get(exchange) + TradeUtils.padLeftZeros(String.valueOf(stockCode), 6);
            tempData = MainHelper.getChartData(stockCodeWithExchange);
        } else {
            String stockCodeWithExchange = TradeUtils.buildCodeWithExchange(exchange, String.valueOf(stockCode));
            tempData = MainHelper.getChartData(stockCodeWithExchange);
        }
        ArrayList<String> steps = new ArrayList<String>();
        int steps_pos = 0;
        String title = "";

        if (tempData == null) {

            if (mode == 2) {
                title = AppBridge.getFormattedString(R.string.OrdTicket_Qty);
                steps.add("0");
            } else if (mode == 1) {
                title = AppBridge.getFormattedString(R.string.OrdTicket_Price);
                steps.add("0");
            }
        } else {
            // Spread digits and lot size default to 0 when the quote fields do not parse as ints.
            final String pickerText = etStep.getText().toString();
            int decimal = TradeUtils.parseIntOr(tempData.getSpreadDigits(), 0);
            int lotSize = TradeUtils.parseIntOr(tempData.getLotSize(), 0);
            int qty = 0;
            if (mode == 2) {
                title = AppBridge.getFormattedString(R.string.OrdTicket_Qty);
                // An empty field leaves qty at 0. Otherwise the grouped format is tried first and
                // a plain int parse is the fallback.
                if (!"".equals(pickerText)) {
                    try {
                        qty = qtyFormat.parse(pickerText).intValue();
                    } catch (ParseException e) {
                        qty = Integer.parseInt(pickerText);
                    }
                }
                // A quantity that is not valid for the lot size is moved up before it becomes the
                // anchor entry.
                if (!TradeUtils.isValidQuantity(qty, lotSize)) {
                    qty = TradeUtils.roundUpQty(qty, lotSize);
                }
                steps.add(0, qtyFormat.format(qty));

                int tempFirstQty = qty;
                // Prepends up to qtyStep rounded-down quantities. The loop stops at the first
                // repeat, i.e. once rounding down no longer changes the value, so the lower side
                // never holds duplicates.
                for (int i = 0; i < qtyStep; i++) {

                    tempFirstQty = TradeUtils.roundDownQty(tempFirstQty, lotSize);


                    if (steps.contains(qtyFormat.format(tempFirstQty))) {
                        break;
                    } else {
                        steps.add(0, qtyFormat.format(tempFirstQty));
                    }
                }

                // The anchor's index equals the number of lower entries, since all of them were
                // inserted before it.
                steps_pos = steps.size() - 1;

                // Appends exactly qtyStep rounded-up quantities after the anchor.
                for (int i = 0; i < qtyStep; i++) {
                    qty = TradeUtils.roundUpQty(qty, lotSize);
                    steps.add(qtyFormat.format(qty));
                }
            } else if (mode == 1) {
                title = AppBridge.getFormattedString(R.string.OrdTicket_Price);
                double price = 0;
                // Grouped three-decimal parse first, then Double.parseDouble; text neither accepts
                // gives 0.
                if (!"".equals(pickerText)) {
                    try {
                        price = priceFormat.parse(pickerText).doubleValue();
                    } catch (ParseException e) {
                        try {
                            price = Double.parseDouble(pickerText);
                        } catch (NumberFormatException nfe) {
                            price = 0;
                        }
                    }
                }

                // A price off the valid grid is lifted to the next higher valid price, using the
                // step table or the tick rule as useStepTable selects.
                if (useStepTable) {
                    if (!TradeUtils.isValidSpreadPrice(decimal, price)) {
                        price = TradeUtils.getHigherPrice(decimal, price);
                    }
                } else {
                    if (!TradeUtils.isValidPriceForSpread(decimal, price)) {
                        price = TradeUtils.getHigherTickPrice(decimal, price);
                    }
                }

                steps.add(0, priceFormat.format(price));

                double tempPrice = price;

                for (int i = 0; i < priceStep; i++) {
                    double lowerPrice;
                    if (useStepTable) {
                        lowerPrice = TradeUtils.getLowerPrice(decimal, tempPrice);
                    } else {
                        lowerPrice = TradeUtils.getLowerTickPrice(decimal, tempPrice);
                    }

                    // Equal values mean there is no lower tick, so the lower side stops early
                    // instead of repeating the floor.
                    if (lowerPrice == tempPrice) {
                        break;
                    } else {
                        tempPrice = lowerPrice;
                        steps.add(0, priceFormat.format(tempPrice));
                    }
                }

                steps_pos = steps.size() - 1;

                for (int i = 0; i < priceStep; i++) {
                    if (useStepTable) {
                        price = TradeUtils.getHigherPrice(decimal, price);
                    } else {
                        price = TradeUtils.getHigherTickPrice(decimal, price);
                    }
                    steps.add(priceFormat.format(price));
                }
            }

            // Reversal mirrors the anchor index. For example, with 3 lower and 50 higher entries
            // the size is 54 and the anchor moves from index 3 to 54 - 3 - 1 = 50.
            if (!reverseOrder) {
                ArrayList<String> tempSteps = new ArrayList<String>();
                for (int i = steps.size() - 1; i >= 0; i--) {
                    tempSteps.add(steps.get(i));
                }
                steps = tempSteps;
                steps_pos = steps.size() - steps_pos -1;
            }
        }

        // A selection only writes the item into inputField and moves the cursor to its end; it
        // neither reformats nor closes the keypad.
        picker = new SortSpinnerDialog(steps, title);
        picker.show();
        picker.selectIndex(steps_pos);
        picker.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int which, String item) {
                inputField.setText(item);
                inputField.setSelection(item.length());
            }
        });
    }

    /**
     * US-mode picker. Quantities are parsed as long and are not lot-aligned before being used as
     * the anchor. Prices go through TradeUtils parseAmountSafe, isTickAligned, roundUpPrice,
     * roundDownPrice and formatPriceDisplay instead of the spread digits.
     */
    private void showPricePicker(final EditText etInput) {
        QuoteRecord tempData = null;
        String stockCodeWithExchange = TradeUtils.buildCodeWithExchange(exchange, String.valueOf(stockCode));
        tempData = MainHelper.getChartData(stockCodeWithExchange);

        ArrayList<String> steps = new ArrayList<String>();
        int steps_pos = 0;
        String title = "";

        if (tempData == null) {
            if (mode == 2) {
                title = AppBridge.getFormattedString(R.string.OrdTicket_Qty);
                steps.add("0");
            } else if (mode == 1) {
                title = AppBridge.getFormattedString(R.string.OrdTicket_Price);
                steps.add("0");
            }
        } else {
            final String pickerText = etInput.getText().toString();
            int decimal = TradeUtils.parseIntOr(tempData.getSpreadDigits(), 0);
            int lotSize = TradeUtils.parseIntOr(tempData.getLotSize(), 0);
            if (mode == 2) {
                title = AppBridge.getFormattedString(R.string.OrdTicket_Qty);
                // long, so quantities beyond the int range can be stepped.
                long qty = 0;
                if (!pickerText.isEmpty()) {
                    try {
                        qty = qtyFormat.parse(pickerText).longValue();
                    } catch (ParseException e) {
                        // Fallback for text the grouped format cannot read.
                        qty = Long.parseLong(pickerText);
                    }
                }
                steps.add(0, qtyFormat.format(qty));
                long tempFirstQty = qty;
                for (int i = 0; i < qtyStep; i++) {
                    // Same duplicate stop as the int path: the loop ends once rounding down
                    // returns a value already listed.
                    tempFirstQty = TradeUtils.roundDownLong(tempFirstQty, lotSize);
                    if (steps.contains(qtyFormat.format(tempFirstQty))) {
                        break;
                    } else {
                        steps.add(0, qtyFormat.format(tempFirstQty));
                    }
                }
                // Anchor index equals the count of lower entries prepended.
                steps_pos = steps.size() - 1;
                for (int i = 0; i < qtyStep; i++) {
                    qty = TradeUtils.roundUpLong(qty, lotSize);
                    steps.add(qtyFormat.format(qty));
                }
            } else if (mode == 1) {
                title = AppBridge.getFormattedString(R.string.OrdTicket_Price);
                double price = 0;
                if (!pickerText.isEmpty()) {
                    price = TradeUtils.parseAmountSafe(pickerText);
                }

                // An unaligned price is lifted to the next tick before it anchors the list.
                if(!TradeUtils.isTickAligned(price))
                    price = TradeUtils.roundUpPrice(price);

                steps.add(0, TradeUtils.formatPriceDisplay(price));

                double tempPrice = price;
                // Prepends up to priceStep lower ticks and stops when rounding down no longer
                // changes the price.
                for (int i = 0; i < priceStep; i++) {
                    double lowerPrice = TradeUtils.roundDownPrice(tempPrice);
                    if (lowerPrice == tempPrice) {
                        break;
                    } else {
                        tempPrice = lowerPrice;
                        steps.add(0, TradeUtils.formatPriceDisplay(tempPrice));
                    }
                }

                steps_pos = steps.size() - 1;
                // Appends exactly priceStep higher ticks after the anchor.
                for (int i = 0; i < priceStep; i++) {
                    price = TradeUtils.roundUpPrice(price);
                    steps.add(TradeUtils.formatPriceDisplay(price));
                }
            }
            // Same reversal and index mirroring as in showQtyPicker.
            if (!reverseOrder) {
                ArrayList<String> tempSteps = new ArrayList<String>();
                for (int i = steps.size() - 1; i >= 0; i--) {
                    tempSteps.add(steps.get(i));
                }
                steps = tempSteps;
                steps_pos = steps.size() - steps_pos - 1;
            }
        }

        picker = new SortSpinnerDialog(steps, title);
        picker.show();
        picker.selectIndex(steps_pos);
        picker.setOnSelectListener((which, item) -> applyPickedValue(which, item));
    }

    /**
     * Writes the chosen text into inputField and puts the cursor at its end.
     */
    private void applyPickedValue(int which, String item) {
        inputField.setText(item);
        inputField.setSelection(item.length());
    }

    /**
     * Sets the hint and replaces the row's click listener on every call. The click reads
     * usOrderMode, mode and stockCode only when it happens, so it always uses the values from the
     * latest show2.
     */
    private void bindSpinner(TextView sortLabel){
        sortLabel.setText(getSpinnerLabel());
        spinnerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usOrderMode) {
                    showPricePicker(inputField);
                } else {
                    showQtyPicker(inputField, useStepTable);
                }
            }
        });
    }

    /**
     * Guarded by rootView == null, so views, listeners and the popup are created only once per
     * instance. The popup is full width and wraps its height. Its dismiss listener shows the host
     * title bar again, undoing the hide in show2.
     */
    void initViews() {
        if(rootView==null){
            rootView = inflater.inflate(R.layout.com_talrotia_trade_order_keyboard, null);
            digitKey1 = (Button) rootView.findViewById(R.id.keyboard_1);
            digitKey2 = (Button) rootView.findViewById(R.id.keyboard_2);
            digitKey3 = (Button) rootView.findViewById(R.id.keyboard_3);
            digitKey4 = (Button) rootView.findViewById(R.id.keyboard_4);
            digitKey5 = (Button) rootView.findViewById(R.id.keyboard_5);
            digitKey6 = (Button) rootView.findViewById(R.id.keyboard_6);
            digitKey7 = (Button) rootView.findViewById(R.id.keyboard_7);
            digitKey8 = (Button) rootView.findViewById(R.id.keyboard_8);
            digitKey9 = (Button) rootView.findViewById(R.id.keyboard_9);
            digitKey0 = (Button) rootView.findViewById(R.id.keyboard_0);
            dotOrDoubleZeroKey = (Button) rootView.findViewById(R.id.keyboard_00);
            AppBridge.setTextSizeScaled(digitKey1,18);
            AppBridge.setTextSizeScaled(digitKey2,18);
            AppBridge.setTextSizeScaled(digitKey3,18);
            AppBridge.setTextSizeScaled(digitKey4,18);
            AppBridge.setTextSizeScaled(digitKey5,18);
            AppBridge.setTextSizeScaled(digitKey6,18);
            AppBridge.setTextSizeScaled(digitKey7,18);
            AppBridge.setTextSizeScaled(digitKey8,18);
            AppBridge.setTextSizeScaled(digitKey9,18);
            AppBridge.setTextSizeScaled(digitKey0,18);
            AppBridge.setTextSizeScaled(dotOrDoubleZeroKey,18);
            backKey = (LinearLayout)  rootView.findViewById(R.id.keyboard_back);
            searchKey = (Button) rootView.findViewById(R.id.keyboard_search);
            AppBridge.setTextSizeScaled(searchKey,20);
            // The ten digit keys share one listener path; dotOrDoubleZeroKey, backKey and
            // searchKey are wired separately because onClick treats them by id.
            Button[] buttons = new Button[]{digitKey0,digitKey1,digitKey2,digitKey3,digitKey4,digitKey5,digitKey6,digitKey7,digitKey8,digitKey9};

            for(Button button : buttons){
                button.setOnClickListener(this);
            }
            dotOrDoubleZeroKey.setOnClickListener(this);
            backKey.setOnClickListener(this);
            searchKey.setOnClickListener(this);
            searchKey.setText(AppBridge.getFormattedString(R.string.com_talrotia_next));
            spinnerRow = (LinearLayout) rootView.findViewById(R.id.tableRowSpinner);
            keyLabel = (TextView) rootView.findViewById(R.id.tv_key);
            AppBridge.setTextSizeScaled(keyLabel,18);
            AppBridge.setViewSize(rootView.findViewById(R.id.tv_arro), 20, 20);
            modeRow = (LinearLayout) rootView.findViewById(R.id.modeRow);
            defaultTab = (TextView) rootView.findViewById(R.id.keyboardMode_default);
            qtyTab = (TextView) rootView.findViewById(R.id.keyboardMode_qty);
            viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
            purchasePowerText = (TextView) rootView.findViewById(R.id.keyboard_pp);
            sellableQtyText = (TextView) rootView.findViewById(R.id.keyboard_sell_all);
            buyTable = (TableLayout) rootView.findViewById(R.id.buyTable);
            sellTable = (TableLayout) rootView.findViewById(R.id.sellTable);
            // Index 0 is the "all" label and indexes 1 to 3 are the three-quarters, half and
            // quarter symbols, lining up with the ratios array.
            buyRatioLabels = new String[]{
                    AppBridge.getFormattedString(R.string.buy_able_all),
                    "\u00BE", "\u00BD", "\u00BC"
            };
            sellRatioLabels = new String[]{
                    AppBridge.getFormattedString(R.string.sell_able_all),
                    "\u00BE", "\u00BD", "\u00BC"
            };
            defaultTab.setOnClickListener(this);
            qtyTab.setOnClickListener(this);
            AppBridge.setTextSizeScaled(rootView.findViewById(R.id.buy_able_title),14);
            AppBridge.setTextSizeScaled(rootView.findViewById(R.id.sell_able_title),14);
            AppBridge.setTextSizeScaled(purchasePowerText,14);
            AppBridge.setTextSizeScaled(sellableQtyText,14);
            popup = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (host != null) {
                        host.showTitleBar();
                    }
                }
            });
        }
    }

    /**
     * The listener is called by dismissAndApply and dismissAndCancel.
     */
    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the host title bar, stores the target field, mode and code, and opens the popup only
     * if it is not already showing. A repeat call therefore just retargets the keypad. Modes 1 and
     * 2 show the spinner; mode 4 shows "." and mode 6 shows ":" on the extra key; every other mode
     * shows "00".
     */
    public void show2(EditText input, int mode, Object code) {
        if (host != null) {
            host.hideTitleBar();
        }
        inputField = input;
        this.mode = mode;
        this.stockCode = code;

        if (popup != null && !popup.isShowing()) {
            popup.setBackgroundDrawable(new ColorDrawable());
            popup.setAnimationStyle(R.style.AnimationPopupWindow);
            popup.showAtLocation(input, Gravity.BOTTOM, 0, 0);
        }

        if (mode == 1 || mode == 2) {
            spinnerRow.setVisibility(View.VISIBLE);
            bindSpinner(keyLabel);
        } else if (mode == 4) {
            spinnerRow.setVisibility(View.GONE);
            dotOrDoubleZeroKey.setText(".");
        } else if(mode==6){
            spinnerRow.setVisibility(View.GONE);
            dotOrDoubleZeroKey.setText(":");
        } else {
            spinnerRow.setVisibility(View.GONE);
            dotOrDoubleZeroKey.setText("00");
        }
        // The tab row appears only in modes 2 and 5. The saved tab is re-selected, and when it is
        // the quantity tab the tables are rebuilt at once with the new stock code.
        if (mode == 2 || mode == 5) {
            modeRow.setVisibility(View.VISIBLE);
            selectTab(selectedTab);
            if (selectedTab == 1) {
                refreshQtyModes();
            }
        } else {
            modeRow.setVisibility(View.GONE);
            // Other modes always fall back to the keypad page of the switcher.
            if (viewSwitcher.getDisplayedChild() != 0) viewSwitcher.setDisplayedChild(0);
        }
    }
    /**
     * Clears both tables first, so rows from an earlier stock never stay visible. It does not fill
     * them; callers that select tab 1 run refreshQtyModes themselves.
     */
    private void selectTab(int index) {
        clearTables();
        selectedTab = index;
        if (viewSwitcher.getDisplayedChild() != index) viewSwitcher.setDisplayedChild(index);
        if (index == 0) {
            defaultTab.setBackgroundColor(AppBridge.getColorById(R.color.keyboard_tab_selected));
            qtyTab.setBackgroundColor(0);
        } else {
            defaultTab.setBackgroundColor(0);
            qtyTab.setBackgroundColor(AppBridge.getColorById(R.color.keyboard_tab_selected));
        }
    }

    public void clearTables() {
        if (buyTable.getChildCount() > 0) buyTable.removeAllViews();
        if (sellTable.getChildCount() > 0) sellTable.removeAllViews();
    }

    /**
     * The listener hears apply=true even when the popup was already closed.
     */
    public void dismissAndApply() {
        if (popup != null && popup.isShowing()) {
            clearTables();
            popup.dismiss();
        }
        if (listener != null) {
            listener.onKeyboardResult(mode, true);
        }
    }

    /** Closes the keypad without telling the listener. */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            clearTables();
            popup.dismiss();
        }
    }

    /**
     * Closes the popup only in mode 2; in other modes it stays open, yet the listener is always
     * told apply=false. The next key and the ratio rows call this.
     */
    void dismissAndCancel() {
        if (popup != null && popup.isShowing() && mode == 2) {
            clearTables();
            popup.dismiss();
        }
        if (listener != null) {
            listener.onKeyboardResult(mode, false);
        }
    }

    /**
     * Returns 0 until rootView has been measured, which happens once the popup is shown.
     */
    public int getKeyboardHeight() {
        return rootView.getMeasuredHeight();
    }

    Context context;
    LayoutInflater inflater;


    public void setInputField(EditText inputField) {
        this.externalInput = inputField;
    }

    private String[] buyRatioLabels;
    private String[] sellRatioLabels;
    /**
     * Matched index by index with buyRatioLabels and sellRatioLabels.
     */
    private double[] ratios = {1.0, 0.75, 0.5, 0.25};

    private boolean usOrderMode = false;
    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * Rebuilds both ratio tables. The quote is looked up by code: HK/GM codes as they are, "ASHG"
     * zero-padded with %06d (so stockCode must be integral there), and any other exchange by
     * casting stockCode to String. host must be non-null because the account is read through it.
     */
    public void refreshQtyModes() {
        QuoteRecord tempData  = null;
        tempData = TradeUtils.isHkOrGm(exchange)
                ? MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchange, String.valueOf(stockCode)))
                : (exchange.equals("ASHG")
                ? MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchange, String.format("%06d", stockCode)))
                : MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchange, (String) stockCode)));
        Account account = TradeStorage.getAccount(host.getAccountText(), "ALL");
        if (account == null) {
            // Purchasing power is always labeled HKD, whatever the stock's currency.
            purchasePowerText.setText("HKD ---");
        } else {
            purchasePowerText.setText("HKD " + TradeUtils.formatTwoDecimals(account.getPurchasePower()));
        }
        // All inputs start at 0, so without an account or a quote every row shows "0".
        double ratio = 0, availableByPP = 0, availableBySellableQty = 0, mFinalPriceD = 0, purchasePower = 0;
        long sellAbleQty = 0;
        int currencyRate = 1, lotSize = 0;
        if (account != null && tempData != null) {
            // Negative purchasing power is treated as 0, giving zero buyable lots.
            if (account.getPurchasePower() < 0) {
                purchasePower = 0;
            } else {
                purchasePower = account.getPurchasePower();
            }
            mFinalPriceD = readPriceInput();
            // Unlike the pickers, this parses the lot size strictly and throws on non-numeric
            // text.
            lotSize = Integer.parseInt(tempData.getLotSize());
            // Builds each holding's symbol in the same shape as the quote symbol and takes the
            // sellable quantity of the first holding of this account that matches.
            for (Portfolio p : TradeStorage.getPortfolios()) {
                if (account.getAccId().equals(p.getAccId())) {
                    String stockSymbol = p.getExchangeId();
                    if (!TradeUtils.isNotSpecialExchange(p.getExchangeId())) {
                        stockSymbol = TradeUtils.buildCodeWithExchange(p.getExchangeId(),p.getSecId());
                    } else if (p.getExchangeId().equals("US")) {
                        stockSymbol = p.getExchangeId() + "." + p.getSecId();
                    } else {
                        stockSymbol = p.getExchangeId() + (p.getSecId());
                    }
                    if (tempData.getSymbol().equals(stockSymbol)) {
                        sellAbleQty = p.getSellableQty();
                        break;
                    }
                }
            }

            // currencyRate becomes 1000 for JPY quotes and stays 1 otherwise; ratio is the rate
            // TradeStorage returns for the quote currency.
            String tempCcy = tempData.getCurrency();
            int mRatio = 1;
            if (tempCcy.equals("JPY")) {
                mRatio = 1000;
            }
            ratio = TradeStorage.getExRate2(tempCcy);
            int currencyRate2 = mRatio;
            sellableQtyText.setText(AppBridge.getFormattedString(R.string.keyboard_shares, TradeUtils.formatIntegerValue(sellAbleQty)));
            currencyRate = currencyRate2;
        } else {
            sellableQtyText.setText(AppBridge.getFormattedString(R.string.keyboard_shares, "---"));
        }

        TableLayout.LayoutParams rowLp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams gravLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gravLp.gravity = Gravity.CENTER_VERTICAL;

        for (int i = 0; i < ratios.length; i++) {
            LinearLayout lin = new LinearLayout(context);

            TextView tv = new TextView(context);
            tv.setTextColor(AppBridge.getColorById(R.color.white));
            tv.setTextSize(16);
            if (i == 0) {
                tv.setText(buyRatioLabels[i]);
                lin.addView(tv);
            } else {
                tv.setText(android.text.Html.fromHtml("<font><big><big>" + buyRatioLabels[i] + "</big></big></font>"));
                lin.addView(tv);

                TextView tv2 = new TextView(context);
                tv2.setTextColor(AppBridge.getColorById(R.color.white));
                tv2.setTextSize(16);
                tv2.setText("\b" + AppBridge.getFormattedString(R.string.buy_able_unit));
                lin.addView(tv2,titleLp);
            }
            TransTextView tv3 = new TransTextView(context, null);
            tv3.setTextColor(AppBridge.getColorById(R.color.white));
            tv3.setTextSize(16);
            tv3.setLocation("right|center_vertical");
            // Whole lots affordable times lot size. For example, purchasing power 100000 at ratio
            // 0.25, price 10, lot 100 and both rates 1 gives floor(25000 / 1000) = 25 lots, or
            // 2500 shares. A zero price, lot size or rate divides by zero, hence the guard below.
            availableByPP = Math.floor(purchasePower * ratios[i] / (mFinalPriceD * lotSize * currencyRate * ratio)) * lotSize;

            String sizeText = "0";
            // The text shown and filled falls back to "0" whenever a divisor is zero.
            if (mFinalPriceD != 0 && lotSize != 0 && ratio != 0) sizeText = TradeUtils.formatWholeDown(availableByPP);

             tv3.setText(AppBridge.getFormattedString(R.string.keyboard_shares, sizeText));
            lin.addView(tv3, gravLp);

            lin.setPadding(TradeUtils.dpToPx(context, 12), TradeUtils.dpToPx(context, 6), TradeUtils.dpToPx(context, 12), TradeUtils.dpToPx(context, 4));
            lin.setBackground(AppBridge.getDrawableById(R.drawable.keyboard_qty_mode_bg));
            // Tapping a row fills inputField with the shown figure and closes through
            // dismissAndCancel, so the listener receives apply=false.
            final String fillValue = sizeText;
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputField.setText(fillValue);
                    inputField.setSelection(fillValue.length());
                    dismissAndCancel();
                }
            });
            buyTable.addView(lin, rowLp);


            LinearLayout lin2 = new LinearLayout(context);

            TextView tv4 = new TextView(context);
            tv4.setTextColor(AppBridge.getColorById(R.color.white));
            tv4.setTextSize(16);
            if (i == 0) {
                tv4.setText(sellRatioLabels[i]);
                lin2.addView(tv4);
            } else {
                tv4.setText(android.text.Html.fromHtml("<font><big><big>" + sellRatioLabels[i] + "</big></big></font>"));
                lin2.addView(tv4);

                TextView tv2 = new TextView(context);
                tv2.setTextColor(AppBridge.getColorById(R.color.white));
                tv2.setTextSize(16);
                tv2.setText("\b" + AppBridge.getFormattedString(R.string.sell_able_unit));
                lin2.addView(tv2,titleLp);
            }
            TransTextView tvShares2 = new TransTextView(context, null);
            tvShares2.setTextColor(AppBridge.getColorById(R.color.white));
            tvShares2.setTextSize(16);
            tvShares2.setLocation("right|center_vertical");
            // Rounds holdings down to whole lots. For example, 1050 sellable with lot 100 gives
            // floor(10.5) = 10 lots at ratio 1.0, or 1000, and floor(7.875) = 7 lots at 0.75, or
            // 700.
            availableBySellableQty = Math.floor(sellAbleQty * ratios[i] / lotSize) * lotSize;
            String text22 = "0";
            // A zero lot size would divide by zero, so the figure stays "0".
            if (lotSize != 0) text22 = TradeUtils.formatWholeDown(availableBySellableQty);

            tvShares2.setText(AppBridge.getFormattedString(R.string.keyboard_shares, text22));

            lin2.addView(tvShares2, gravLp);
            lin2.setPadding(TradeUtils.dpToPx(context, 12), TradeUtils.dpToPx(context, 6), TradeUtils.dpToPx(context, 12), TradeUtils.dpToPx(context, 4));
            lin2.setBackground(AppBridge.getDrawableById(R.drawable.keyboard_qty_mode_bg));
            final String fillValue2 = text22;
            lin2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputField.setText(fillValue2);
                    inputField.setSelection(fillValue2.length());
                    dismissAndCancel();
                }
            });
            sellTable.addView(lin2, rowLp);
        }
    }


    @Override
    public void onClick(View v) {
        // In mode 0 every click is ignored, the tabs and the next key included.
        if (mode == 0) return;

        // The local copy shadows the field for the rest of this method.
        EditText inputField = this.inputField;
        // Back deletes the selected range, or the character before the cursor when nothing is
        // selected. A field with the cursor at 0 is left unchanged.
        if (v.getId() == R.id.keyboard_back) {
            int origenLen = inputField.getText().toString().length();
            int start_INDEX = inputField.getSelectionStart();
            int end_INDEX = inputField.getSelectionEnd();
            String mString = "";

            if (start_INDEX == end_INDEX) {
                if (start_INDEX > 0) {
                    mString = String.valueOf(inputField.getText().charAt(start_INDEX - 1));
                    // a thousands separator is removed together with the digit before it
                    if (mString != null && !mString.equals("") && mString.equals(",")) {
                        inputField.getText().delete(start_INDEX - 2, end_INDEX);
                    } else {
                        inputField.getText().delete(start_INDEX - 1, end_INDEX);
                    }
                }
            } else {
                inputField.getText().delete(start_INDEX, end_INDEX);

            }

            String text;
            // After the deletion, quantity modes regroup the digits and move the cursor by the
            // change in length. For example, "1,234" with the cursor at 5 loses "4", becomes
            // "123", and the cursor goes to 5 + (3 - 5) = 3, the end.
            if (mode == 2 || mode == 5) {
                if (!inputField.getText().toString().equals("")) {
                    text = inputField.getText().toString().replaceAll(",", "");
                    if (usOrderMode) {
                        inputField.setText(TradeUtils.addThousandSeparators(text));
                    } else {
                        // An empty field is skipped above, so Long.valueOf always gets comma-free
                        // digits here.
                        inputField.setText(qtyFormat.format(Long.valueOf(text)));
                    }
                    int tempIndex = start_INDEX + (inputField.getText().toString().length() - origenLen);
                    if (tempIndex >= 0) {
                        inputField.setSelection(tempIndex);
                    } else {
                        inputField.setSelection(0);
                    }
                }
            }
        } else if (v.getId() == R.id.keyboard_00) {
            Button mDot = (Button) v;
            String mDotString = (String) mDot.getText();

            // The decimal point is inserted once only: if the text already contains '.', the press
            // does nothing. Any selection is replaced.
            if (mode == 1 || mode == 4) {
                if (inputField.getText().toString().indexOf('.') < 0) {
                    int start_INDEX = inputField.getSelectionStart();
                    int end_INDEX = inputField.getSelectionEnd();

                    if (end_INDEX != start_INDEX) {
                        inputField.getText().delete(start_INDEX, end_INDEX);
                    }
                    inputField.getText().insert(start_INDEX, mDotString);
                }
            }else if(mode==6){
                // The time separator follows the same once-only rule, with ':' in mode 6.
                if (inputField.getText().toString().indexOf(':') < 0) {
                    int start_INDEX = inputField.getSelectionStart();
                    int end_INDEX = inputField.getSelectionEnd();
                    if (end_INDEX != start_INDEX) {
                        inputField.getText().delete(start_INDEX, end_INDEX);
                    }
                    inputField.getText().insert(start_INDEX, mDotString);
                }
            } else {
                int origenLen = inputField.getText().toString().length();

                String text;
                text = (String) mDot.getText();
                int start_INDEX = inputField.getSelectionStart();
                int end_INDEX = inputField.getSelectionEnd();

                if (end_INDEX != start_INDEX) {
                    inputField.getText().delete(start_INDEX, end_INDEX);
                }
                inputField.getText().insert(start_INDEX, text);
                reformatQty(start_INDEX, origenLen);
            }
        } else if (v.getId() == R.id.keyboard_search) {
            dismissAndCancel();
        }else if (v.getId() == R.id.keyboardMode_default) {
            if (viewSwitcher.getDisplayedChild() != 0) selectTab(0);
        }else if (v.getId() == R.id.keyboardMode_qty) {
            // Switching to the quantity tab rebuilds both tables; pressing the tab that is already
            // showing does nothing.
            if (viewSwitcher.getDisplayedChild() != 1) {
                selectTab(1);
                refreshQtyModes();
            }
        }else {
            // Digit keys replace any selection with their label and then regroup the quantity.
            int origenLen = inputField.getText().toString().length();
            String text;
            text = (String) ((Button) v).getText();
            int start_INDEX = inputField.getSelectionStart();
            int end_INDEX = inputField.getSelectionEnd();

            if (end_INDEX != start_INDEX) {
                inputField.getText().delete(start_INDEX, end_INDEX);
            }
            inputField.getText().insert(start_INDEX, text);
            reformatQty(start_INDEX, origenLen);
        }
    }

    /**
     * Only modes 2 and 5 are reformatted. US mode keeps the digit string and adds separators;
     * other modes go through readQtyInt, so a value above the int range becomes "0". The cursor
     * moves by the growth in length: "999" with the cursor at 3 plus "9" becomes "9,999", and the
     * cursor goes to 3 + (5 - 3) = 5.
     */
    private void reformatQty(int start_INDEX, int origenLen) {
        if (mode == 2 || mode == 5) {
            if (usOrderMode) {
                String raw = readQtyText();
                inputField.setText(TradeUtils.addThousandSeparators(raw));
            } else {
                int qtyI = readQtyInt();
                inputField.setText(qtyFormat.format(qtyI));
            }
            int tempIndex = start_INDEX + (inputField.getText().toString().length() - origenLen);
            // A computed index of 0 or less puts the cursor after the first character instead.
            if (tempIndex > 0) {
                inputField.setSelection(tempIndex);
            } else {
                inputField.setSelection(1);
            }
        }
    }
}
