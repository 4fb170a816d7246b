/*
 * Shows a bottom-sheet order ticket for entering a new buy or sell order, or for changing an
 * existing one, and sends it through TradeApi. open() must run first: it calls the inherited init,
 * copies the launching Intent's extras into fields (side, stock code, exchange, price, quantity,
 * order action, source type, account), loads theme colours, binds the views and shows the popup
 * over the parent fragment. Quotes arrive through refresh(), which hands the matching record to
 * the quote dialog, the main ticket fields or the alternate-code display, depending on which one
 * is active. The custom keypad, the plus and minus buttons (with long-press repeat) and the value
 * picker all edit the EditText that focusedField points at. Prices step by the stock's spread type
 * and quantities by its lot size. Confirming validates the fields, shows a summary dialog and
 * sends the request; the response handlers may then open consideration, approval or stock-transfer
 * prompts that resend the order with changed flags.
 */
package app.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.login.SessionStore;
import app.login.SysSettings;
import network.ResponseError;
import app.portfolio3.TradeStorage;
import app.quote.QuoteRecord;
import app.ui.AppBridge;
import app.ui.AppLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds on QuoteIntegrate for quote subscriptions. It uses the inherited codes and fieldList
 * lists, removeRequest, sendRequestForTrade and init, and it reads the inherited isRT, isDL, isSS
 * and times values when choosing quote labels and colours. Most state lives in fields that the
 * listeners below share, so the order in which open(), bindViews and the listeners run matters.
 */
public class TradeBidAskTicket extends QuoteIntegrate {

    /**
     * Number of steps the value picker builds on each side of the current value. qtyPageSize and
     * pricePageSize both start from it, so a price list can hold up to 50 lower ticks, the current
     * one and 50 higher ticks, 101 entries in all.
     */
    private static final int MAX_PAGE_SIZE = 50;
    /**
     * Fallback price when the intent carries no PRICE, when SET_NOMINAL_PRICE is set, or when
     * price text cannot be parsed. Because bindViews only shows a price above 0, this value leaves
     * the price field blank.
     */
    private static final int MARKET_PRICE_DEFAULT = 0;
    /**
     * Long-press repeat timing. After a long click the first extra step runs 300 ms later, then
     * one step runs every 80 ms while the flag stays set, so one more second of holding adds about
     * 12 ticks or lots.
     */
    private static final int MAX_LONG_PRESS_MS = 300;
    private static final int REPEAT_INTERVAL_MS = 80;

    /**
     * Static, so the keypad page chosen last (0 for digits, 1 for the quantity table) carries over
     * into the next ticket; showKeyboard restores it whenever the quantity field is shown.
     */
    private static int lastKeyboardMode;
    /**
     * Set by readIntentExtras when EXCHANGE_CODE is "GM"; it switches order type handling to the
     * per-exchange code list in orderTypeCodes and to queueType, instead of the fixed index list.
     */
    public Boolean isGmExchange = false;
    public LinearLayout porSelectRow;
    public LinearLayout orderTypeRow;
    public LinearLayout goodTillDateRow;
    public PopupWindow popup;
    /**
     * The field that the keypad, spinner label, value picker and "next" key act on: priceEdit,
     * qtyEdit, or null for source type 7 until a field is focused. The focus listener and the two
     * field click listeners both set it.
     */
    public EditText focusedField;
    LinearLayout priceSpinnerRow;
    TextView spinnerKeyLabel;
    Button key1Button, key2Button, key3Button, key4Button, key5Button;
    Button key6Button, key7Button, key8Button, key9Button, key0Button, key00Button;
    Button dtdcButton;
    Button searchButton;
    LinearLayout backspaceRow;
    LinearLayout buySellTab;
    LinearLayout goodTillDateGroup;
    Date tradeDate;
    /**
     * -2 marks that this instance has not chosen an account yet. While it holds -2, bindViews runs
     * TradeUtils.initAccount; otherwise it reselects the account kept in AppConfig.appVersion.
     */
    private int accountIndex = -2;
    int goodTillDateCount;
    private AccountPopup accountSelector;
    /**
     * Filled by buildOrderRequest and read by sendNewOrder. The consideration and approval prompts
     * change its flags and resend it without rebuilding, so all its other values stay those of the
     * first send.
     */
    OrderRequestStruct orderRequest = new OrderRequestStruct();
    SortSpinnerDialog valuePicker;
    /**
     * For GM exchanges, the order type code strings taken from TradeUtils.orderTypeMap. Picker
     * positions index straight into this list, and the chosen entry becomes queueType.
     */
    ArrayList orderTypeCodes;
    SortSpinnerDialog goodTillDateSelector;
    /**
     * Position of the chosen entry in the good-till-date picker; 0 is the first label built by
     * buildGoodTillDates.
     */
    protected int goodTillDateIndex = 0;
    LinearLayout refOnRow;
    LinearLayout mainLayout;

    public Boolean isAshgExchange = false;
    /**
     * Three decimals with thousands grouping, so 1234.5 shows as "1,234.500"; getPriceValue and
     * showValuePicker parse the grouped text back with the same pattern. qtyFormatter has no
     * decimals, so 12000 becomes "12,000".
     */
    protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
    protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");
    /**
     * Transfer amount text from the last new-order reply that carried transferRequest. It is reset
     * to "0" when the transfer prompt is cancelled or when a new-order reply reaches the
     * result-dialog branch.
     */
    String transferRequest = "0";
    String exchangeCode = "HKG";

    /**
     * Static formatter with the same pattern as priceFormatter, used for the bid, nominal and ask
     * figures in the quote dialog.
     */
    private static final NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    /**
     * Set to "0" when a new order is confirmed from the summary dialog, and to the transfer amount
     * when the stock transfer prompt is accepted.
     */
    private String confirmCode = "0";
    private String returnCode;
    private TransTextView orderTypeLabel, refNoLabel, sideTitle;
    private View dividerView;
    private TransTextView buyTab, sellTab;
    private TransTextView stockCodeView;
    private LinearLayout bidPriceRow, nominalPriceRow, askPriceRow;
    private AppCompatTextView stockNameView;
    private TransTextView priceLabel;
    private TransTextView qtyLabel;
    private EditText priceEdit;
    private TransTextView orderTypeText;
    private TransTextView goodTillDateText;
    private EditText qtyEdit;
    private TransTextView confirmBtn, cancelBtn;
    private View rootView;
    private ImageView qtyMinusBtn;
    private LinearLayout accountRow;
    private TransTextView accountNoView;
    private TextView sellAllLabel;
    private Dialog confirmDialog;
    /**
     * Chooses the layout in applySourceLayout and where the account number comes from in
     * validateOrder, buildOrderRequest and showConfirmDialog; it is 1 when the intent has no SRC
     * extra. Type 7 also keeps the keypad hidden until a field has focus.
     */
    private int sourceType = 1;
    /**
     * Order type code. Change tickets take it from QUEUE_TYPE; for GM exchanges the picker keeps
     * it in step. "A" and "M" make getPriceValue return 0 whatever the price field shows.
     */
    private String queueType = "";
    /**
     * "N" is a new order, and any other value is treated as a change to order refNo. "M" also
     * picks the detailed branch of the summary dialog and makes isMarketOrAuction read queueType.
     */
    private String orderAction = "N";
    private String refNo = "";
    /**
     * Order side, "B" or "S". The side tabs change it; applyBuySellTheme and updateAbleVisibility
     * read it.
     */
    private String bidAsk = "B";
    /**
     * When true, applyBuySellTheme hides the other side's tab, so the side cannot be switched.
     */
    private boolean onlyBs = false;
    private String stockCode = "";
    private String accountId = null;
    String goodTillDate = null;
    /**
     * Price and quantity passed in by the intent. They seed the fields once; qty is also restored,
     * when positive, if the sell tab is chosen in sell-all mode.
     */
    private double price = 0;
    private long qty = 0;
    /**
     * When true, readIntentExtras ignores PRICE and the first quote's nominal price fills the
     * price field. bindViews also skips the cached quote, so a fresh request is sent.
     */
    private boolean setNominalPrice = false;
    /**
     * Alternate stock code from DTDC_STOCK. When it is not empty, the dtdc button toggles the
     * ticket between this code and the main one.
     */
    private String dtdcStockCode = "";
    /**
     * Code and field lists of the main ticket subscription; the popup's dismiss listener passes
     * them to removeRequest before clearing them.
     */
    private List stockCodes = new ArrayList();
    private List stockFields = new ArrayList();
    /**
     * Code and field lists of the quote dialog's subscription, dropped again when that dialog is
     * dismissed.
     */
    private List quoteCodes = new ArrayList();
    private List quoteFields = new ArrayList();
    /**
     * Details of the main stock from its quotes: the spread type and lot size used for stepping
     * and validation, and the name and currency used in labels and the summary. recentStockInfo
     * holds the alternate code's details.
     */
    private StockInfoStruct stockInfo = new StockInfoStruct();
    private StockInfoStruct recentStockInfo = new StockInfoStruct();
    private Dialog quoteDialog;
    private View quoteView;
    private TransTextView bidPriceBtn, nominalPriceBtn, askPriceBtn;
    private TransTextView bidHeaderView, nominalHeaderView, askHeaderView;
    private TransTextView rtQuoteView;
    private TransTextView quoteTimeView;
    private ImageView quoteCloseButton;
    private TransTextView quoteBtn;
    private Fragment parentFragment;
    /**
     * Created on the thread that builds the ticket. It schedules the repeat runnables, and
     * removeCallbacks stops them.
     */
    private Handler handler = new Handler();
    /**
     * Repeat flags for the long-press runnables: pricePlusRepeating for price up, sellRepeating
     * for price down, qtyMinusRepeating_unused for quantity down and qtyPlusRepeating for quantity
     * up. Each runnable reschedules itself only while its own flag is true.
     */
    private boolean pricePlusRepeating = false;
    private boolean sellRepeating = false;
    private boolean qtyMinusRepeating_unused = false;
    private boolean qtyPlusRepeating = false;
    /**
     * codeSwitched is true while the dtdc button has switched to the alternate code.
     * pendingRefresh is set by requestQuoteForStock; from then on refresh sends records to
     * applyRecentQuote instead of applyStockQuote.
     */
    boolean codeSwitched = false;
    boolean pendingRefresh = false;
    private ViewSwitcher keyboardSwitcher;
    private TextView keyboardDefaultTab, keyboardQtyTab;
    private TableLayout buyAbleTable, sellAbleTable;
    private LinearLayout keyboardModeRow;
    private TextView ppLabel;
    private ImageView qtyPlusBtn, priceMinusBtn, pricePlusBtn;
    private String[] buyAbleLabels;
    private String[] sellAbleLabels;
    private int buyBgColor;
    private int sellBgColor;
    private int buyHeaderColor;
    private int sellHeaderColor;
    private int buyNameColor;
    private int sellNameColor;
    private int buyQuoteColor;
    private int sellQuoteColor;
    /**
     * One-shot flags. While one is true, the next applyStockQuote may put a starting price or
     * quantity into its field and then clears the flag. The popup's dismiss listener sets both
     * back to true.
     */
    private boolean priceInitialized = true;
    private boolean qtyInitialized = true;
    /**
     * Read from IS_SELL_ALL. When set, switching tabs resets the quantity: to one lot on buy, and
     * to the intent quantity on sell.
     */
    private boolean sellAllMode = false;
    /**
     * Fractions for the quantity table rows, paired by index with the labels "all", ¾, ½ and ¼
     * built in bindViews.
     */
    private double[] ratios = {1.0, 0.75, 0.5, 0.25};
    /**
     * Snapshot of the intent price and quantity. hasModifiedValues compares the fields against
     * them before a change may be sent.
     */
    private double initialPrice;
    private long initialQty;
    /**
     * Order type used for GM exchanges when queueType is empty. bindViews replaces it with the
     * exchange's entry in TradeUtils.defaultOrderTypeMap when that entry is not empty.
     */
    private String defaultQueueType = "L";
    /**
     * Long-press repeat for the price-up button: reads the field, moves one tick up and writes the
     * result back with the caret at the end.
     */
    private Runnable pricePlusRunnable = new Runnable() {
        @Override
        public void run() {
            double currentPrice = getPriceValue();
            // ASHG stocks use the Ashare tick helper and other exchanges the general one; both
            // take the spread type from stockInfo.
            double nextPrice = isAshgExchange ? TradeUtils.nextAsharePrice(stockInfo.getSpreadType(), currentPrice) : TradeUtils.nextPrice(stockInfo.getSpreadType(), currentPrice);
            setFieldText(priceEdit, priceFormatter.format(nextPrice));
            // Rescheduling stops once the touch or click listener clears the flag and removes the
            // pending callbacks.
            if (pricePlusRepeating) {
                handler.postDelayed(this, REPEAT_INTERVAL_MS);
            }
        }
    };
    /**
     * Mirror of pricePlusRunnable, stepping one tick down per run and controlled by sellRepeating.
     */
    private Runnable priceMinusRunnable = new Runnable() {
        @Override
        public void run() {
            double currentPrice = getPriceValue();
            double prevPrice = isAshgExchange ? TradeUtils.prevAsharePrice(stockInfo.getSpreadType(), currentPrice) : TradeUtils.prevPrice(stockInfo.getSpreadType(), currentPrice);
            setFieldText(priceEdit, priceFormatter.format(prevPrice));
            if (sellRepeating) {
                handler.postDelayed(this, REPEAT_INTERVAL_MS);
            }
        }
    };
    /**
     * Long-press repeat for the quantity-up button, one step per run through TradeUtils.nextLotQty
     * with stockInfo's lot size; the result is regrouped by qtyFormatter.
     */
    private Runnable qtyPlusRunnable = new Runnable() {
        @Override
        public void run() {
            int qty = getQtyValue();
            int nextQty = TradeUtils.nextLotQty(qty, stockInfo.getLotSize());
            setFieldText(qtyEdit, qtyFormatter.format(nextQty));
            if (qtyPlusRepeating) {
                handler.postDelayed(this, REPEAT_INTERVAL_MS);
            }
        }
    };
    /**
     * Mirror of qtyPlusRunnable for the minus button, stepping through TradeUtils.prevLotQty.
     */
    private Runnable qtyMinusRunnable = new Runnable() {
        @Override
        public void run() {
            int qty = getQtyValue();
            int prevQty = TradeUtils.prevLotQty(qty, stockInfo.getLotSize());
            setFieldText(qtyEdit, qtyFormatter.format(prevQty));
            if (qtyMinusRepeating_unused) {
                handler.postDelayed(this, REPEAT_INTERVAL_MS);
            }
        }
    };
    /**
     * One click listener shared by the "00"/"." key, backspace, the next key, the order type row,
     * cancel and confirm, the side tabs, the quote button, the good-till-date row and the two
     * keypad tabs; it dispatches on the view id.
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The key's label doubles as its state: the focus listener sets it to "00" for the
            // quantity field and to "." for the price field.
            if (id == R.id.keyboard_00) {
                String text = key00Button.getText().toString();
                // Appends "00" and then regroups. For example, "1,200" becomes "1,20000",
                // getQtyValue strips the commas to get 120000, and the field then shows "120,000".
                if (text.equals("00")) {
                    TextView f = focusedField;
                    if (f != null) {
                        f.append(text);
                        int qty = getQtyValue();
                        qtyEdit.setText(qtyFormatter.format(qty));
                        repositionCursor();
                    }
                } else if (text.equals(".") && !focusedField.getText().toString().contains(".")) {
                    TextView f = focusedField;
                    if (f != null) {
                        f.append(text);
                    }
                }
            } else if (id == R.id.keyboard_back) {
                // Backspace deletes the character before the caret when nothing is selected (and
                // does nothing at position 0); otherwise it deletes the selected range.
                TextView f = focusedField;
                if (f == null) return;
                int start = f.getSelectionStart();
                int end = focusedField.getSelectionEnd();
                if (start == end) {
                    if (start > 0) focusedField.getText().delete(start - 1, end);
                } else {
                    focusedField.getText().delete(start, end);
                }
            } else if (id == R.id.keyboard_search) {
                // The next key swaps focus between the two fields. Requesting focus on the other
                // field runs the focus listener, which changes the key label and the keypad mode
                // to suit it.
                View view = focusedField;
                if (view == null) return;
                view.clearFocus();
                if (focusedField == priceEdit) {
                    focusedField = qtyEdit;
                } else if (focusedField == qtyEdit) {
                    focusedField = priceEdit;
                }
                focusedField.requestFocus();
            } else if (id == R.id.order_type_ll) {
                showOrderTypePicker();
            } else if (id == R.id.cancel) {
                // Dismissing the popup runs its dismiss listener, which drops the quote
                // subscription and re-arms the one-shot flags.
                popup.dismiss();
            } else if (id == R.id.confirm) {
                submitOrder();
            } else if (id == R.id.tab_buy) {
                bidAsk = "B";
                applyBuySellTheme();
                // In sell-all mode the buy side starts from one lot; a lot size of 0 leaves the
                // quantity as it is.
                if (sellAllMode && stockInfo.getLotSize() != 0) {
                    qtyEdit.setText(qtyFormatter.format(stockInfo.getLotSize()));
                }
            } else if (id == R.id.tab_sell) {
                bidAsk = "S";
                applyBuySellTheme();
                // Switching back to sell restores the intent quantity when it is positive.
                if (sellAllMode && qty > 0) {
                    qtyEdit.setText(qtyFormatter.format(qty));
                }
            } else if (id == R.id.order_quote) {
                showQuoteDialog();
            } else if (id == R.id.goodTillDate_ll) {
                if (goodTillDateSelector != null && !goodTillDateSelector.isShowing()) {
                    goodTillDateSelector.show();
                }
            } else if (v.getId() == R.id.keyboardMode_default) {
                // Each keypad tab switches only when the other page is showing. Opening the
                // quantity page rebuilds its rows so they use the current price.
                if (keyboardSwitcher.getDisplayedChild() != 0) {
                    switchKeyboard(0);
                }
            } else if (v.getId() == R.id.keyboardMode_qty) {
                if (keyboardSwitcher.getDisplayedChild() != 1) {
                    switchKeyboard(1);
                    fillQtyTable();
                }
            }
        }
    };
    /**
     * Order type position: an index into OrderTypeStruct's list for most exchanges, or into
     * orderTypeCodes for GM. bindViews sets it before the picker can be used.
     */
    private int orderTypeIndex = 1;
    /**
     * Runs when either field gains or loses focus. On gain it makes that field current, reformats
     * the other field and sets up the keypad for the new one.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Source type 7 shows the keypad only while a field has focus, so clearing focus hides
            // it.
            if (sourceType == 7) {
                keyboardSwitcher.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
            if (hasFocus) {
                EditText editText = (EditText) v;
                focusedField = editText;
                if (focusedField == qtyEdit) {
                    // Moving from price to quantity normalises the typed price, so "12.5" becomes
                    // "12.500"; market and auction orders keep the field blank.
                    if (!isMarketOrAuction()) {
                        // Reformat the current price
                        double price = getPriceValue();
                        priceEdit.setText(priceFormatter.format(price));
                    }
                    // Quantity mode: the extra key types "00", and the mode row (digits or
                    // quantity table) is shown.
                    key00Button.setText("00");
                    showKeyboard(true);

                } else if (focusedField == priceEdit) {
                    int qty = getQtyValue();
                    qtyEdit.setText(qtyFormatter.format(qty));
                    key00Button.setText(".");
                    showKeyboard(false);
                }
                // The spinner label now names the page size for the focused field, and the caret
                // moves to the end of its text.
                updateSpinnerLabel(spinnerKeyLabel);
                repositionCursor();
            }
        }
    };
    private double pendingPrice = -1;
    /**
     * Last bid, ask and nominal figures shown in the quote dialog; tapping a row copies the
     * matching one into the price field. showQuoteDialog resets them to 0, so a tap before any
     * data arrives enters "0.000".
     */
    private double askPriceValue;
    private double bidPriceValue;
    private double nominalPriceValue;
    private String spinnerLabelText = "";
    String defaultExchange = "HKG";
    /**
     * Separate page sizes for the quantity and price pickers; the spinner label also shows them.
     */
    private int qtyPageSize = MAX_PAGE_SIZE;
    private int pricePageSize = MAX_PAGE_SIZE;
    /**
     * False lists picker values from highest to lowest; showValuePicker builds the list in
     * ascending order and then reverses it.
     */
    private boolean ascendingOrder = false;

    /**
     * The caret is placed after the last character of the new value.
     */
    private void setFieldText(EditText field, String value) {
        int pos = value.length();
        field.setText(value);
        field.setSelection(pos, pos);
    }

    /**
     * Builds and shows the order type picker. For GM exchanges the labels are string resources
     * named "order_type_" plus each code, looked up by name; otherwise SortSpinnerDialog(true)
     * supplies its own list. The current orderTypeIndex is preselected.
     */
    private void showOrderTypePicker() {
        SortSpinnerDialog sortSpinnerDialog;
        if (isGmExchange) {
            ArrayList<String> spinnerValues = new ArrayList<>();
            for (int i = 0; i < orderTypeCodes.size(); i++) {
                spinnerValues.add(AppBridge.getString(AppBridge.getResources().getIdentifier("order_type_" + orderTypeCodes.get(i), "string", AppBridge.getAppContext().getPackageName())));
            }
            sortSpinnerDialog = new SortSpinnerDialog(spinnerValues);
        } else {
            sortSpinnerDialog = new SortSpinnerDialog(true);
        }
        sortSpinnerDialog.selectIndex(orderTypeIndex);
        sortSpinnerDialog.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int index, String text) {
                // Choosing an entry updates the label and, for GM exchanges, queueType. It then
                // resolves the order type to decide whether the price controls stay usable.
                orderTypeIndex = index;
                orderTypeText.setText(text);
                OrderTypeStruct orderTypeStruct;
                if (isGmExchange) {
                    queueType = (String) orderTypeCodes.get(index);
                    orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
                } else {
                    orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
                }

                // Auction and market orders take no price
                if (orderTypeStruct.getOrderTypeCode().equals("A") || orderTypeStruct.getOrderTypeCode().equals("M")) {
                    priceEdit.setText("");
                    priceEdit.setEnabled(false);
                    pricePlusBtn.setEnabled(false);
                    priceMinusBtn.setEnabled(false);
                } else {
                    priceEdit.setEnabled(true);
                    pricePlusBtn.setEnabled(true);
                    priceMinusBtn.setEnabled(true);
                }
            }
        });
        sortSpinnerDialog.show();
    }

    /**
     * Sets the spinner label text and reattaches its click handler, which opens the value picker
     * for whatever field is focused when it is tapped.
     */
    private void updateSpinnerLabel(TextView spinnerValueTxt) {
        spinnerValueTxt.setText(buildSpinnerLabel());
        priceSpinnerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showValuePicker(focusedField, isAshgExchange);
            }
        });
    }

    /**
     * Shows the alternate code's quote. It fills recentStockInfo, passes the code through
     * TradeUtils.padCode with width 5, and updates the code, name and price-currency labels.
     * stockInfo is left alone, so switching back restores the main stock.
     */
    private void applyRecentQuote(QuoteRecord quoteRecord) {
        if (quoteRecord == null) return;
        recentStockInfo.setValuesFromRecent(quoteRecord);
        recentStockInfo.setStockCode(TradeUtils.padCode(dtdcStockCode, 5));
        String stockCode = recentStockInfo.getStockCode();

        stockNameView.setText(recentStockInfo.getStockName());
        stockCodeView.setText(TradeUtils.padCode(stockCode, 5));
        priceLabel.setText(AppBridge.getString(R.string.OrdConfirm_Price) + "(" + recentStockInfo.getCurrency() + ")");
        codeSwitched = false;
    }

    /**
     * Fills the quote dialog. A nominal value that will not parse becomes 0, and a missing one
     * keeps the earlier value. Bid and ask are stored and shown only when positive; zero, negative
     * or unparsable values show "-" and keep the earlier stored figure, and empty ones leave the
     * display unchanged.
     */
    private void updateQuoteDialog(QuoteRecord quoteRecord) {
        pendingPrice = -1;
        if (quoteRecord.getNominal() != null) {
            try {
                nominalPriceValue = Double.parseDouble(quoteRecord.getNominal());
            } catch (NumberFormatException e) {
                nominalPriceValue = 0;
            }
        }
        nominalPriceBtn.setText(priceFormat.format(nominalPriceValue));

        if (!TradeUtils.isEmpty(quoteRecord.getAsk())) {
            try {
                double price = Double.parseDouble(quoteRecord.getAsk());
                if (price > 0) {
                    askPriceValue = price;
                    askPriceBtn.setText(priceFormat.format(price));
                } else {
                    askPriceBtn.setText("-");
                }
            } catch (NumberFormatException e) {
                askPriceBtn.setText("-");
            }
        }
        if (!TradeUtils.isEmpty(quoteRecord.getBid())) {
            try {
                double price = Double.parseDouble(quoteRecord.getBid());
                if (price > 0) {
                    bidPriceValue = price;
                    bidPriceBtn.setText(priceFormat.format(price));
                } else {
                    bidPriceBtn.setText("-");
                }
            } catch (NumberFormatException e) {
                bidPriceBtn.setText("-");
            }
        }
        // Only ASHG quotes write their update time here; for other exchanges _refreshUI writes the
        // inherited times value.
        if (isAshgExchange) {
            quoteTimeView.setText(quoteRecord.getUpdateTime());
        }
    }

    /**
     * Stores the mode in the static lastKeyboardMode so the next ticket reopens on the same page,
     * then highlights the chosen tab and clears the other.
     */
    private void switchKeyboard(int index) {
        lastKeyboardMode = index;
        if (keyboardSwitcher.getDisplayedChild() != index) {
            keyboardSwitcher.setDisplayedChild(index);
        }
        if (index == 0) {
            keyboardDefaultTab.setBackgroundColor(AppBridge.getColorById(R.color.keyboard_tab_selected));
            keyboardQtyTab.setBackgroundColor(Color.TRANSPARENT);
        } else {
            keyboardDefaultTab.setBackgroundColor(Color.TRANSPARENT);
            keyboardQtyTab.setBackgroundColor(AppBridge.getColorById(R.color.keyboard_tab_selected));
        }
    }

    /**
     * Applies a quote for the main stock. It copies the record into stockInfo, which then supplies
     * the spread type and lot size for stepping and validation, and it updates the header labels.
     * ASHG codes are kept as given; other codes go through TradeUtils.padCode with width 5.
     */
    private void applyStockQuote(QuoteRecord quoteRecord) {
        if (quoteRecord == null) return;
        stockInfo.setValuesFromRecent(quoteRecord);
        if (isAshgExchange) {
            stockInfo.setStockCode(stockCode);
        } else {
            stockInfo.setStockCode(TradeUtils.padCode(stockCode, 5));
        }

        if (priceInitialized) {
            priceInitialized = false;
            if (price > 0) {
                if (priceEdit.isEnabled())
                    priceEdit.setText(priceFormatter.format(price));
            } else if (setNominalPrice && quoteRecord.getNominal() != null) {
                if (priceEdit.isEnabled())
                    priceEdit.setText(priceFormatter.format(TradeUtils.toDouble(quoteRecord.getNominal(), MARKET_PRICE_DEFAULT)));
            }
        }
        repositionCursor();

        stockCodeView.setText(stockInfo.getStockCode());
        stockNameView.setText(stockInfo.getStockName());
        // An empty currency leaves the earlier price label in place.
        if (!"".equals(stockInfo.getCurrency())) {
            priceLabel.setText(AppBridge.getString(R.string.OrdConfirm_Price) + "(" + stockInfo.getCurrency() + ")");
        }
        // With a lot size of 0, the quantity label and default quantity wait for a later quote.
        // The first quote with a lot size fills in one lot when the intent gave no positive
        // quantity.
        if (stockInfo.getLotSize() != 0) {
            qtyLabel.setText(AppBridge.getString(R.string.OrdConfirm_Qty) + "(" + stockInfo.getLotSize() + "/" + AppBridge.getString(R.string.OrdTicket_Lot) + ")");
            if (qtyInitialized) {
                qtyInitialized = false;
                if (qty <= 0) {
                    qtyEdit.setText(qtyFormatter.format(stockInfo.getLotSize()));
                }
            }
        }
    }

    /**
     * Checks the fields before the summary dialog. It shows a toast for the first problem it finds
     * and returns false; the checks run in the order price, quantity, order type, then account.
     */
    private boolean validateOrder() {
        OrderTypeStruct orderTypeStruct;
        // Resolves the order type. With no queueType, ASHG uses "L" and other exchanges use the
        // picker index; otherwise the code in queueType is used.
        if (queueType == null || queueType.equals("")) {
            if (!isAshgExchange) {
                orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
            } else {
                orderTypeStruct = OrderTypeStruct.getOrderTypeStruct("L", parentFragment.getActivity());
            }
        } else {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
        }

        // The price is checked only for order types that take one. ASHG needs a positive price on
        // a valid Ashare tick; other exchanges need a price accepted by TradeUtils.isValidPrice
        // for the stock's spread type.
        if (!orderTypeStruct.getOrderTypeCode().equals("A") && !orderTypeStruct.getOrderTypeCode().equals("M") && !isMarketOrAuction()) {
            double price = getPriceValue();
            if (isAshgExchange) {
                if (price <= 0 || !TradeUtils.isValidAsharePrice(stockInfo.getSpreadType(), price)) {
                    Toast.makeText(rootView.getContext(), AppBridge.getString(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                if (!TradeUtils.isValidPrice(stockInfo.getSpreadType(), price)) {
                    Toast.makeText(rootView.getContext(), AppBridge.getString(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        int qty = getQtyValue();
        // && binds tighter than ||, so the lot check applies on every exchange, and ASHG also
        // rejects zero or negative quantities. The text is then selected, so the next digit typed
        // replaces it.
        if (isAshgExchange && qty <= 0 || !TradeUtils.isValidLotQty(qty, stockInfo.getLotSize())) {
            Toast.makeText(rootView.getContext(), AppBridge.getString(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT).show();
            qtyEdit.selectAll();
            return false;
        }

        // An empty order type code stops the order. An empty account stops new orders, except for
        // source types 2, 3 and 5, which take the account from elsewhere.
        if (orderTypeStruct.getOrderTypeCode().equals("")) {
            Toast.makeText(rootView.getContext(), AppBridge.getString(R.string.RTN00202), Toast.LENGTH_SHORT).show();
            return false;
        } else if (orderAction.equals("N")) {
            if (sourceType != 3 && sourceType != 2 && sourceType != 5 && TradeUtils.isEmpty(accountNoView.getText())) {
                Toast toast = Toast.makeText(parentFragment.getActivity(), AppBridge.getString(R.string.trade_alert_placeorder_noselectedaccount), Toast.LENGTH_SHORT);
                toast.setMargin(0, 0.2f);
                toast.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the buy-able table and title for "B", or the sell-able ones for "S"; any other value
     * leaves both unchanged.
     */
    private void updateAbleVisibility(String bidAsk) {
        if (bidAsk.equals("B")) {
            rootView.findViewById(R.id.buy_able).setVisibility(View.VISIBLE);
            buyAbleTable.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sell_able).setVisibility(View.GONE);
            sellAbleTable.setVisibility(View.GONE);
        } else if (bidAsk.equals("S")) {
            rootView.findViewById(R.id.buy_able).setVisibility(View.GONE);
            buyAbleTable.setVisibility(View.GONE);
            rootView.findViewById(R.id.sell_able).setVisibility(View.VISIBLE);
            sellAbleTable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "DL" gives the rows and headers the dialogDL colour; any other value gives them dialogRT.
     */
    private void applyQuoteColors(String baseUrl) {
        if ("DL".equals(baseUrl)) {
            TradeUtils.setBorderBackground(bidPriceRow, AppBridge.getColorById(R.color.com_talrotia_white), AppBridge.getColorById(R.color.dialogDL), 1, 0);
            TradeUtils.setBorderBackground(nominalPriceRow, AppBridge.getColorById(R.color.com_talrotia_white), AppBridge.getColorById(R.color.dialogDL), 1, 0);
            TradeUtils.setBorderBackground(askPriceRow, AppBridge.getColorById(R.color.com_talrotia_white), AppBridge.getColorById(R.color.dialogDL), 1, 0);
            bidHeaderView.setBackgroundColor(AppBridge.getColorById(R.color.dialogDL));
            nominalHeaderView.setBackgroundColor(AppBridge.getColorById(R.color.dialogDL));
            askHeaderView.setBackgroundColor(AppBridge.getColorById(R.color.dialogDL));
        } else {
            TradeUtils.setBorderBackground(bidPriceRow, AppBridge.getColorById(R.color.com_talrotia_white), AppBridge.getColorById(R.color.dialogRT), 1, 0);
            TradeUtils.setBorderBackground(nominalPriceRow, AppBridge.getColorById(R.color.com_talrotia_white), AppBridge.getColorById(R.color.dialogRT), 1, 0);
            TradeUtils.setBorderBackground(askPriceRow, AppBridge.getColorById(R.color.com_talrotia_white), AppBridge.getColorById(R.color.dialogRT), 1, 0);
            bidHeaderView.setBackgroundColor(AppBridge.getColorById(R.color.dialogRT));
            nominalHeaderView.setBackgroundColor(AppBridge.getColorById(R.color.dialogRT));
            askHeaderView.setBackgroundColor(AppBridge.getColorById(R.color.dialogRT));
        }
    }

    /**
     * Recolours the ticket for the current side: header, background, tabs, stock labels, confirm
     * text, step icons and quote button. It then shows the matching quantity table.
     */
    private void applyBuySellTheme() {
        if ("B".equals(bidAsk)) {
            refOnRow.setBackgroundColor(buyHeaderColor);
            sideTitle.setText(AppBridge.getString(R.string.modOrd_bid_title));
            mainLayout.setBackgroundColor(buyBgColor);
            dividerView.setBackgroundColor(buyHeaderColor);
            buyTab.setBackgroundColor(buyHeaderColor);
            sellTab.setBackgroundColor(AppBridge.getColorById(R.color.disable));
            // With onlyBs, the chosen side's tab is moved to the left and the other tab is hidden.
            if (onlyBs) {
                buyTab.setLocation("left");
                sellTab.setVisibility(View.GONE);
            }
            stockCodeView.setTextColor(buyNameColor);
            stockNameView.setTextColor(buyNameColor);
            confirmBtn.setText(AppBridge.getString(R.string.buy));
            priceMinusBtn.setImageResource(R.drawable.btn_buy_minus);
            pricePlusBtn.setImageResource(R.drawable.btn_buy_add);
            qtyMinusBtn.setImageResource(R.drawable.btn_buy_minus);
            qtyPlusBtn.setImageResource(R.drawable.btn_buy_add);
            AppBridge.setBackground(confirmBtn, AppBridge.getDrawable(R.drawable.trade_quote_keyb_bid_bg));
            quoteBtn.setTextColor(buyQuoteColor);
            AppBridge.setBackground(quoteBtn, AppBridge.getDrawable(R.drawable.trade_bid_quote_btn_bg));
        } else {
            refOnRow.setBackgroundColor(sellHeaderColor);
            sideTitle.setText(AppBridge.getString(R.string.modOrd_ask_title));
            mainLayout.setBackgroundColor(sellBgColor);
            dividerView.setBackgroundColor(sellHeaderColor);
            buyTab.setBackgroundColor(AppBridge.getColorById(R.color.disable));
            sellTab.setBackgroundColor(sellHeaderColor);
            if (onlyBs) {
                sellTab.setLocation("left");
                buyTab.setVisibility(View.GONE);
            }
            stockCodeView.setTextColor(sellNameColor);
            stockNameView.setTextColor(sellNameColor);
            confirmBtn.setText(AppBridge.getString(R.string.sell));
            priceMinusBtn.setImageResource(R.drawable.btn_sell_minus);
            pricePlusBtn.setImageResource(R.drawable.btn_sell_add);
            qtyMinusBtn.setImageResource(R.drawable.btn_sell_minus);
            qtyPlusBtn.setImageResource(R.drawable.btn_sell_add);
            AppBridge.setBackground(confirmBtn, AppBridge.getDrawable(R.drawable.trade_quote_keyb_ask_bg));
            quoteBtn.setTextColor(sellQuoteColor);
            AppBridge.setBackground(quoteBtn, AppBridge.getDrawable(R.drawable.trade_ask_quote_btn_bg));
        }
        updateAbleVisibility(bidAsk);
    }

    /**
     * Confirm handler. It validates the fields, then shows the summary dialog unless
     * TradeUtils.checkOrderAlert calls for an alert instead. A tap while the summary is already
     * showing does nothing.
     */
    private void submitOrder() {
        if (!validateOrder()) {
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        boolean isMarketOrder = orderAction.equals("M");
        double price = getPriceValue();
        String bidAskValue = bidAsk.equals("B") ? "B" : "S";

        String stockCode = this.stockCode;
        // The account from the intent wins; otherwise the account on screen is used.
        String accNo = accountId != null ? accountId : accountNoView.getText();

        if (orderAction.equals("N")) {
            // New orders resolve the order type from queueType for GM exchanges, and from the
            // picker index otherwise.
            OrderTypeStruct orderTypeStruct = isGmExchange ? OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity()) : OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
            if (TradeUtils.checkOrderAlert(exchangeCode, bidAskValue, stockCode, price, accNo, orderTypeStruct.getOrderTypeCode())) {
                TradeUtils.showOrderAlert();
            } else {
                showConfirmDialog(null);
            }
        } else {
            // A change is sent only when the price or quantity differs from the intent values;
            // otherwise a no-change toast is shown.
            if (hasModifiedValues()) {
                OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
                if (TradeUtils.checkOrderAlert(exchangeCode, bidAskValue, stockCode, price, accNo, orderTypeStruct.getOrderTypeCode())) {
                    TradeUtils.showOrderAlert();
                } else {
                    showConfirmDialog(null);
                }
            } else {
                String message = AppBridge.getString(R.string.modOrd_no_change);
                Toast.makeText(rootView.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the spinner text from the page size of the focused field. With no focused field it
     * returns the previous text, which starts as "".
     */
    private String buildSpinnerLabel() {
        if (focusedField == priceEdit) {
            spinnerLabelText = AppBridge.getString(R.string.orderSpinnerValue_left) + " " + pricePageSize + " " + AppBridge.getString(R.string.orderSpinnerValue_price_right);
        } else if (focusedField == qtyEdit) {
            spinnerLabelText = AppBridge.getString(R.string.orderSpinnerValue_left) + " " + qtyPageSize + " " + AppBridge.getString(R.string.orderSpinnerValue_qty_right);
        }
        return spinnerLabelText;
    }

    /**
     * Shows the consideration prompt for a reply with code -100. The order value is price times
     * quantity, converted with exrate, then multiplied by 1000 for JPY outside ASHG. For example,
     * price 2.5, quantity 1,000 and exrate 0.05 give 2,500 × 0.05 = 125, or 125,000 for JPY. Both
     * the limit and the order value are labelled "HKD".
     */
    private void showConsiderationWarning(double exrate, double baselimit_fcy) {
        TradeUtils.hideLoading();
        double price = getPriceValue();
        int qty = getQtyValue();
        double order_fcy = price * qty;
        double order_hcy = order_fcy * exrate;
        String settlementCurrency = stockInfo.getCurrency();
        double multiplier = 1;
        if ((settlementCurrency != null) && (!(isAshgExchange)) && (settlementCurrency.equals("JPY"))) {
            multiplier = 1000;
        }
        order_hcy = order_hcy * multiplier;
        // Set before the user answers, so a confirmed resend carries "N" in the consideration
        // flag.
        orderRequest.setConsiderationWarning("N");
        final TradeMsgDialog Approve_dialog = new TradeMsgDialog(1, "-100");
        Approve_dialog.setBothBtnText(AppBridge.getString(R.string.consideration_continue_yes), AppBridge.getString(R.string.consideration_continue_no));
        Approve_dialog.showMsg(AppBridge.getString(R.string.consideration_warning) + " : " + "HKD" + " " + TradeUtils.formatMoney(baselimit_fcy) + "\n" + AppBridge.getString(R.string.consideration_order) + " : " + "HKD" + " " + TradeUtils.formatMoney(order_hcy) + "\n" + AppBridge.getString(R.string.consideration_continue_hint));
        Approve_dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtils.showLoading();
                // New orders resend the stored orderRequest, unchanged apart from this flag.
                // Changes go straight to modifyOrder with the current field values, refNo and both
                // flags.
                if (orderAction.equals("N")) {
                    sendNewOrder();
                } else {
                    Response.Listener<String> confirmOrderListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            handleOrderResponse(response);
                        }
                    };
                    Response.ErrorListener confirmOrderErrListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(ResponseError error) {
                            TradeUtils.onRequestError();
                        }
                    };

                    String sessionId = (String) SessionStore.values.get("sessionId");

                    TradeApi.modifyOrder(confirmOrderListener, confirmOrderErrListener, sessionId, refNo, getPriceValue(), getQtyValue(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
                }
            }
        });
        // Declining closes the prompt and sends nothing.
        Approve_dialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
            }
        });
    }

    /**
     * Shown when a reply carries ccAvailable "Y". Codes 20008 and 20024 get their own titles; any
     * other code leaves a one-space title.
     */
    private void showApprovalDialog(String returnCode) {
        TradeUtils.hideLoading();
        final TradeMsgDialog Approve_dialog = new TradeMsgDialog(1, "-100");
        String title = " ";

        if (returnCode.equals("20008"))
            title = AppBridge.getString(R.string.approval_dialog_title_08) + "(" + returnCode + ")";
        else if (returnCode.equals("20024"))
            title = AppBridge.getString(R.string.approval_dialog_title_24) + "(" + returnCode + ")";

        Approve_dialog.setTitle(title);
        Approve_dialog.setBothBtnText(AppBridge.getString(R.string.approval_dialog_toCC), AppBridge.getString(R.string.approval_dialog_cancel));
        Approve_dialog.showMsg(AppBridge.getString(R.string.approval_dialog_msg));
        Approve_dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtils.showLoading();
                // Accepting sets toCC to "Y" and resends, in the same way as the consideration
                // prompt.
                orderRequest.setToCC("Y");
                if (orderAction.equals("N")) {
                    sendNewOrder();
                } else {
                    Response.Listener<String> confirmOrderListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            handleOrderResponse(response);
                        }
                    };
                    Response.ErrorListener confirmOrderErrListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(ResponseError error) {
                            TradeUtils.onRequestError();
                        }
                    };

                    String sessionId = (String) SessionStore.values.get("sessionId");

                    TradeApi.modifyOrder(confirmOrderListener, confirmOrderErrListener, sessionId, refNo, getPriceValue(), getQtyValue(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
                }
            }
        });
        Approve_dialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
            }
        });
    }

    /**
     * Sets up the toggle between the main stock and the alternate code; the button is hidden when
     * there is no alternate code.
     */
    private void setupDtdcButton() {
        dtdcButton = (Button) rootView.findViewById(R.id.dtdc_btn);

        if (null == dtdcStockCode || (dtdcStockCode.equals(""))) {
            dtdcButton.setVisibility(View.GONE);
        } else {
            dtdcButton.setVisibility(View.VISIBLE);
        }

        dtdcButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First press: the alternate code is turned into its integer form, which drops
                // leading zeros ("02800" becomes "2800"), and that form is used for stockCode and
                // the quote lookup. With no stored quote a request is sent, and refresh fills the
                // labels. Both branches need numeric codes, because Integer.parseInt throws
                // otherwise.
                if (!codeSwitched) {
                    stockCode = String.valueOf(Integer.parseInt(dtdcStockCode));
                    stockCodeView.setText(dtdcStockCode);
                    QuoteRecord recentQuote = MainHelper.getChartData(String.valueOf(Integer.parseInt(dtdcStockCode)));
                    if (recentQuote == null) {
                        requestQuoteForStock(String.valueOf(Integer.parseInt(dtdcStockCode)));
                    } else {
                        stockNameView.setText(recentQuote.getName());
                        priceLabel.setText(AppBridge.getString(R.string.OrdConfirm_Price) + "(" + recentQuote.getCurrency() + ")");
                    }
                    codeSwitched = true;
                } else {
                    // Second press: restores the main stock from stockInfo, again in integer form,
                    // and shows the code through TradeUtils.padCode.
                    stockCode = String.valueOf(Integer.parseInt(stockInfo.getStockCode()));
                    stockCodeView.setText(TradeUtils.padCode(stockCode, 5));
                    stockNameView.setText(stockInfo.getStockName());
                    priceLabel.setText(AppBridge.getString(R.string.OrdConfirm_Price) + "(" + stockInfo.getCurrency() + ")");
                    codeSwitched = false;
                }
            }
        });
    }

    /**
     * Copies the intent extras into fields, using a default for each missing key. getExtras
     * returns null when the intent has no extras, so callers must supply at least one.
     */
    private void readIntentExtras(Intent intent) {
        // Read parameters from bundle
        BaseBundle extras = intent.getExtras();
        if (extras.containsKey("BID_ASK")) {
            bidAsk = extras.getString("BID_ASK");
        } else {
            bidAsk = "B";
        }
        // A missing STOCK_CODE also resets the exchange to HKG, but an EXCHANGE_CODE extra read
        // next still overrides it.
        if (extras.containsKey("STOCK_CODE")) {
            stockCode = extras.getString("STOCK_CODE");
        } else {
            exchangeCode = "HKG";
            stockCode = "";
        }
        // EXCHANGE_CODE sets the two exchange flags: ASHG and GM each turn on their own handling,
        // and any other code takes the default path.
        if (extras.containsKey("EXCHANGE_CODE")) {
            exchangeCode = extras.getString("EXCHANGE_CODE");
            isAshgExchange = false;
            isGmExchange = false;
            if (exchangeCode.equals("ASHG")) {
                isAshgExchange = true;
            } else if (exchangeCode.equals("GM")) {
                isGmExchange = true;
            }
        } else {
            exchangeCode = "HKG";
            isAshgExchange = false;
            isGmExchange = false;
        }
        if (extras.containsKey("GTD")) {
            goodTillDate = extras.getString("GTD");
        } else {
            goodTillDate = "";
        }
        if (extras.containsKey("QTY")) {
            qty = extras.getLong("QTY");
        } else {
            qty = 0;
        }
        // Snapshots for hasModifiedValues; a change ticket submitted with the same price and
        // quantity is refused.
        initialQty = qty;

        if (extras.containsKey("SET_NOMINAL_PRICE")) {
            setNominalPrice = extras.getBoolean("SET_NOMINAL_PRICE");
        } else {
            setNominalPrice = false;
        }
        // With SET_NOMINAL_PRICE true, PRICE is ignored even when present, so the first quote's
        // nominal price can fill the field.
        if (!setNominalPrice && extras.containsKey("PRICE")) {
            price = extras.getDouble("PRICE");
        } else {
            price = MARKET_PRICE_DEFAULT;
        }
        initialPrice = price;

        if (extras.containsKey("QUEUE_TYPE")) {
            queueType = extras.getString("QUEUE_TYPE");
        } else {
            queueType = "";
        }
        if (extras.containsKey("ORDER_ACTION")) {
            orderAction = extras.getString("ORDER_ACTION");
        } else {
            orderAction = "N";
        }

        if (extras.containsKey("REF_NO")) {
            refNo = extras.getString("REF_NO");
        } else {
            refNo = "";
        }
        if (extras.containsKey("DTDC_STOCK")) {
            dtdcStockCode = extras.getString("DTDC_STOCK");
        } else {
            dtdcStockCode = "";
        }
        // SRC chooses the layout and the account source. With no extras besides the required ones,
        // the ticket is a new buy order with no fixed account and no alternate code.
        if (extras.containsKey("SRC")) {
            sourceType = extras.getInt("SRC");
        } else {
            sourceType = 1;
        }
        if (extras.containsKey("ACCOUNT")) {
            accountId = extras.getString("ACCOUNT");
        } else {
            accountId = null;
        }
        if (extras.containsKey("IS_SELL_ALL")) {
            sellAllMode = extras.getBoolean("IS_SELL_ALL");
        } else {
            sellAllMode = false;
        }
        if (extras.containsKey("ONLY_BS")) {
            onlyBs = extras.getBoolean("ONLY_BS");
        } else {
            onlyBs = false;
        }
    }

    /**
     * Opens a scrolling picker of valid values around the focused field's current value. It reads
     * the spread type and lot size from MainHelper.getChartData; when that returns nothing, the
     * list holds only "0".
     */
    private void showValuePicker(EditText focus, boolean isAshgExchange) {
        String stockCodeTest;
        String stockName = "";
        // ASHG codes are looked up by the exchange prefix from MarketConstants plus the raw code;
        // other exchanges use TradeUtils.toQuoteCode.
        if (isAshgExchange) {
            stockCodeTest = MarketConstants.exchangePrefixes.get(exchangeCode) + stockCode;
        } else {
            stockCodeTest = TradeUtils.toQuoteCode(exchangeCode, stockCode);
        }
        ArrayList valueArray = new ArrayList();
        int currentPosition = 0;

        QuoteRecord quoteRecord = MainHelper.getChartData(stockCodeTest);

        if (quoteRecord == null) {
            if (focusedField == qtyEdit) {
                valueArray.add("0");
                stockName = AppBridge.getString(R.string.OrdTicket_Qty);
            } else if (focusedField == priceEdit) {
                valueArray.add("0");
                stockName = AppBridge.getString(R.string.OrdTicket_Price);
            }
        } else {
            // Reads the spread type and lot size from the quote, using 0 when either will not
            // parse.
            String value = focus.getText().toString();
            int spreadType = TradeUtils.toInt(quoteRecord.getSpreadType(), 0);
            int lotSize = TradeUtils.toInt(quoteRecord.getLotSize(), 0);
            double tempOrderPrice;
            if (focusedField == qtyEdit) {
                int currentValue;
                if (!"".equals(value)) {
                    try {
                        currentValue = qtyFormatter.parse(value).intValue();
                    } catch (ParseException ex) {
                        currentValue = Integer.parseInt(value);
                    }
                } else {
                    currentValue = 0;
                }
                // A quantity that is not a valid lot multiple is first moved up with nextLotQty,
                // so the list is centred on a lot step.
                if (!TradeUtils.isValidLotQty(currentValue, lotSize)) {
                    currentValue = TradeUtils.nextLotQty(currentValue, lotSize);
                }
                valueArray.add(0, qtyFormatter.format(currentValue));
                int tempValue = currentValue;
                // Prepends up to qtyPageSize lower lots and stops at the first value already
                // listed.
                for (int i = 0; i < qtyPageSize; i++) {
                    tempValue = TradeUtils.prevLotQty(tempValue, lotSize);
                    if (valueArray.contains(qtyFormatter.format(tempValue))) {
                        break;
                    }
                    valueArray.add(0, qtyFormatter.format(tempValue));
                }
                // currentPosition now points at the current value, since everything before it is
                // lower; for example, 3 lower lots leave it at index 3.
                currentPosition = valueArray.size() - 1;
                tempValue = currentValue;
                // Appends qtyPageSize higher lots, for example 50 more, giving 3 + 1 + 50 = 54
                // entries.
                for (int i = 0; i < qtyPageSize; i++) {
                    tempValue = TradeUtils.nextLotQty(tempValue, lotSize);
                    valueArray.add(qtyFormatter.format(tempValue));
                }
                stockName = AppBridge.getString(R.string.OrdTicket_Qty);
            } else if (focusedField == priceEdit) {
                if (!"".equals(value)) {
                    try {
                        tempOrderPrice = priceFormatter.parse(value).doubleValue();
                    } catch (ParseException ex) {
                        tempOrderPrice = TradeUtils.toDouble(value, MARKET_PRICE_DEFAULT);
                    }
                } else {
                    tempOrderPrice = 0;
                }
                // A price that is not on a valid tick is moved up to the next one, using the
                // Ashare table for ASHG.
                if (isAshgExchange) {
                    if (!TradeUtils.isValidAsharePrice(spreadType, tempOrderPrice)) {
                        tempOrderPrice = TradeUtils.nextAsharePrice(spreadType, tempOrderPrice);
                    }
                } else {
                    if (!TradeUtils.isValidPrice(spreadType, tempOrderPrice)) {
                        tempOrderPrice = TradeUtils.nextPrice(spreadType, tempOrderPrice);
                    }
                }

                // Lower prices go in front until the lowest step is reached
                valueArray.add(0, priceFormatter.format(tempOrderPrice));
                double basePrice = tempOrderPrice;
                for (int i = 0; i < pricePageSize; i++) {
                    double previous = tempOrderPrice;
                    if (isAshgExchange) {
                        tempOrderPrice = TradeUtils.prevAsharePrice(spreadType, tempOrderPrice);
                    } else {
                        tempOrderPrice = TradeUtils.prevPrice(spreadType, tempOrderPrice);
                    }
                    // The loop stops as soon as a step returns the same price.
                    if (previous != tempOrderPrice) {
                        valueArray.add(0, priceFormatter.format(tempOrderPrice));
                    } else {
                        break;
                    }
                }
                // currentPosition marks the current price again; pricePageSize higher ticks are
                // then added, starting from the saved base price.
                currentPosition = valueArray.size() - 1;
                tempOrderPrice = basePrice;
                for (int i = 0; i < pricePageSize; i++) {
                    if (isAshgExchange) {
                        tempOrderPrice = TradeUtils.nextAsharePrice(spreadType, tempOrderPrice);
                    } else {
                        tempOrderPrice = TradeUtils.nextPrice(spreadType, tempOrderPrice);
                    }
                    valueArray.add(priceFormatter.format(tempOrderPrice));
                }
                stockName = AppBridge.getString(R.string.OrdTicket_Price);
            }


            // the list is built in ascending order; reverse it unless ascending order is wanted
            if (!ascendingOrder) {
                ArrayList temp = new ArrayList();
                int size = valueArray.size();
                for (int i = size - 1; i >= 0; i--) {
                    temp.add((String) valueArray.get(i));
                }
                // The index is mirrored after the reversal. With 54 entries and the current value
                // at index 3, it becomes 54 − 3 − 1 = 50.
                currentPosition = size - currentPosition - 1;
                valueArray = temp;
            }
        }

        valuePicker = new SortSpinnerDialog(valueArray, stockName);
        valuePicker.show();
        valuePicker.selectIndex(currentPosition);
        valuePicker.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int value, String text) {
                // A choice is written only when the field is enabled, so a market or auction price
                // stays blank; the caret goes after the text.
                if (focusedField.isEnabled()) {
                    focusedField.setText(text);
                    focusedField.setSelection(text.length());
                }

            }
        });
    }

    /**
     * Reads the eight side colours from the current theme in one call. The index passed to
     * getColor matches the attribute's position in the array.
     */
    private void loadThemeColors() {
        TypedArray array = AppBridge.getContext().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_ticket_buy_bg,
                R.attr.com_talrotia_ticket_sell_bg,
                R.attr.com_talrotia_ticket_buy_header,
                R.attr.com_talrotia_ticket_sell_header,
                R.attr.com_talrotia_ticket_buy_stockname,
                R.attr.com_talrotia_ticket_sell_stockname,
                R.attr.com_talrotia_ticket_buy_quote,
                R.attr.com_talrotia_ticket_sell_quote});
        // A missing attribute yields -1, which as an ARGB int is opaque white.
        buyBgColor = array.getColor(0, -1);
        sellBgColor = array.getColor(1, -1);
        buyHeaderColor = array.getColor(2, -1);
        sellHeaderColor = array.getColor(3, -1);
        buyNameColor = array.getColor(4, -1);
        sellNameColor = array.getColor(5, -1);
        buyQuoteColor = array.getColor(6, -1);
        sellQuoteColor = array.getColor(7, -1);
        // A TypedArray has to be recycled once it has been read.
        array.recycle();
    }

    /**
     * Entry point. The steps depend on each other. The parent is stored before bindViews because
     * bindViews calls parentFragment.getActivity(). The extras are read before bindViews because
     * it depends on them. show() comes last because it needs rootView and
     * parentFragment.getView().
     */
    public void open(Fragment parentFragment, Intent intent) {
        super.init();
        // Create UI view
        rootView = LayoutInflater.from(AppBridge.getContext()).inflate(R.layout.com_talrotia_trade_ticket, null);

        this.parentFragment = parentFragment;

        readIntentExtras(intent);
        loadThemeColors();
        bindViews(rootView);
        show();
    }

    /**
     * Handles order modification response
     *
     * @param response - the response from server
     * @return success/fail
     */
    public boolean handleOrderResponse(String response) {
        // Handles the reply to a change request, from sendConfirmedOrder and from the change path
        // of the consideration and approval prompts, and returns whether it succeeded.
        // Consideration and approval replies open those prompts and return false.
        boolean success = true;
        Resources resources = rootView.getResources();
        // "RTN00001" is both the default code and a reply that skips parsing, so such a reply ends
        // in the failure dialog.
        returnCode = "RTN00001";
        // refNo starts as the ticket's order reference. A map reply replaces it with origOrderId,
        // which may be null, hence the null check before it is shown.
        String title, errorMsg = "", refNo = this.refNo, ccAvailable = null;
        String notionalValue = "";
        String orderAmount = "";
        Map<String, String> result = null;
        String errorMessage = "";

        if (!response.equals("RTN00001")) {
            // Map replies take returnCode along with origOrderId, ccAvailable, notionalValue and
            // orderAmount; otherwise errorCode; otherwise RTN00002. errorMessage is read in every
            // map case.
            if (TradeUtils.isMapResponse(response)) {
                result = TradeUtils.parseResponse(response);

                if (result.containsKey("returnCode")) {
                    returnCode = result.get("returnCode");
                    refNo = result.get("origOrderId");
                    ccAvailable = result.get("ccAvailable");
                    if (result.containsKey("notionalValue")) {
                        notionalValue = result.get("notionalValue");
                    }
                    if (result.containsKey("orderAmount")) {
                        orderAmount = result.get("orderAmount");
                    }
                } else if (result.containsKey("errorCode")) {
                    returnCode = result.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
                if (result.containsKey("errorMessage")) {
                    errorMessage = result.get("errorMessage");
                }
            } else {
                // Other replies are split by TradeUtils.splitResponse: the first part is the code,
                // and a second part, when present, is the order reference.
                String[] arr = TradeUtils.splitResponse(response);
                if (arr.length == 1) {
                    returnCode = arr[0];
                } else {
                    returnCode = arr[0];
                    refNo = arr[1];
                }
            }
        }

        // Code -100 needs a map reply carrying exRate and considerationAmount, because result is
        // read here; both values are parsed with Double.valueOf.
        if (returnCode.equals("-100")) {
            showConsiderationWarning(Double.valueOf(result.get("exRate")), Double.valueOf(result.get("considerationAmount")));
            return false;
        } else if (ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(returnCode);
            return false;
        } else {
            // Success closes the ticket popup, and the result dialog below is still shown.
            if (returnCode.equals("0")) {
                title = resources.getText(R.string.modOrd_change_success).toString();
                popup.dismiss();
            } else {
                title = resources.getText(R.string.trade_alert_title_fail).toString();
                AppLog.error("errorMsg", response);
                // A server message is decoded by TradeUtils.decodeMessage, falling back to the raw
                // text if that throws. With no server message, the text is built from the code,
                // with the notional value and order amount for 20118, plus the message from
                // ReturnCodeMessages.
                try {
                    errorMsg = TradeUtils.decodeMessage(errorMessage);
                } catch (Exception ex) {
                    errorMsg = errorMessage;
                }

                if (errorMessage == null || errorMessage.equals("")) {
                    if (returnCode.equals("20118")) {
                        errorMsg = AppBridge.getString(R.string.trade_alert_modifyOrder_notional_value_failed, new Object[]{TradeUtils.formatValue(notionalValue), TradeUtils.formatValue(orderAmount), ReturnCodeMessages.getReturnMessage(returnCode, resources, (null != result) ? result.get("returnMsg") : "")});
                    } else {
                        errorMsg = AppBridge.getString(R.string.trade_alert_modifyOrder_failed, new Object[]{returnCode, ReturnCodeMessages.getReturnMessage(returnCode, resources, (null != result) ? result.get("returnMsg") : "")});
                    }
                }
                success = false;
            }

            // On success the body holds only the order reference line, since errorMsg is still
            // empty at that point.
            if ((refNo != null) && (returnCode.equals("0"))) {
                errorMsg += resources.getText(R.string.OrdTicket_RefNo) + ": " + refNo;
            }

            // Code -3 goes to TradeUtils.onSessionExpired and shows no result dialog.
            if (returnCode.equals("-3")) {
                TradeUtils.onSessionExpired();
            } else {
                TradeMsgDialog stockTransferResult_dialog = new TradeMsgDialog(0);
                stockTransferResult_dialog.setTitle(title);
                TradeUtils.hideLoading();
                stockTransferResult_dialog.showMsg(errorMsg);
                stockTransferResult_dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                    @Override
                    public void doConfirm() {
                        // After a successful change, closing the dialog asks the parent screen to
                        // reload when the parent is a QuoteIntegrate.
                        if (returnCode.equals("0")) {
                            if (parentFragment instanceof QuoteIntegrate) {
                                // refresh the parent screen
                                ((QuoteIntegrate) parentFragment).sendRequest();
                            }
                        }
                    }
                });
            }
        }
        return success;
    }

    /**
     * Handles new order response
     *
     * @param response - the response from server
     * @return success/fail
     */
    public boolean handleModifyResponse(String response) {
        // Handles the reply to a new order sent by sendNewOrder and returns whether it succeeded.
        // It parses like handleOrderResponse, also reads dtdcStockCode and transferRequest, and
        // adds a stock transfer prompt for RTN00221.
        boolean success = true;
        returnCode = "RTN00001";
        String title, errorMsg = "", refNo = "", dtdcStockCode = "", ccAvailable = null;
        String notionalValue = "";
        String orderAmount = "";
        Map<String, String> result = null;
        String errorMessage = "";

        if (!response.equals("RTN00001")) {
            if (TradeUtils.isMapResponse(response)) {
                result = TradeUtils.parseResponse(response);
                if (result.containsKey("returnCode")) {
                    returnCode = result.get("returnCode");
                    refNo = result.get("origOrderId");
                    ccAvailable = result.get("ccAvailable");
                    if (result.containsKey("dtdcStockCode"))
                        dtdcStockCode = result.get("dtdcStockCode");
                    if (result.containsKey("transferRequest"))
                        transferRequest = result.get("transferRequest");
                    if (result.containsKey("notionalValue")) {
                        notionalValue = result.get("notionalValue");
                    }
                    if (result.containsKey("orderAmount")) {
                        orderAmount = result.get("orderAmount");
                    }
                } else if (result.containsKey("errorCode")) {
                    returnCode = result.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
                if (result.containsKey("errorMessage")) {
                    errorMessage = result.get("errorMessage");
                }
            } else {
                // A split reply with more than two parts becomes RTN00002.
                String[] arr = TradeUtils.splitResponse(response);
                if (arr.length == 1) {
                    returnCode = arr[0];
                } else if (arr.length == 2) {
                    returnCode = arr[0];
                    refNo = arr[1];
                } else {
                    returnCode = "RTN00002";
                }
            }
        }

        if (returnCode.equals("-100")) {
            showConsiderationWarning(Double.valueOf(result.get("exRate")), Double.valueOf(result.get("considerationAmount")));
            return false;
        } else if (ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(returnCode);
            return false;
        } else if (returnCode.equals("RTN00221")) {
            // Trailing zeros are removed from the transfer amount, then any trailing point:
            // "1500.50" becomes "1500.5" and "300.00" becomes "300".
            String returnRequest = transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "");
            // The template's placeholder words are replaced with the amount, the alternate code
            // and the stock code (passed through padCode except for ASHG), and every "/" becomes a
            // space.
            String promptMsg = AppBridge.getString(R.string.dtdcagree_prompt_msg)
                    .replace("transferRequest", returnRequest)
                    .replace("dtdcStockCode", dtdcStockCode)
                    .replace("stockCode", isAshgExchange ? stockCode : TradeUtils.padCode(stockCode, 5))
                    .replaceAll("/", " ");
            final TradeMsgDialog dtdcValue_dialog = new TradeMsgDialog(1);
            dtdcValue_dialog.setTitle(AppBridge.getString(R.string.stock_transfer));
            TradeUtils.hideLoading();
            dtdcValue_dialog.showMsg(promptMsg);
            dtdcValue_dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // Accepting records the amount in confirmCode, rebuilds the request from the
                    // current fields and sends it again.
                    confirmCode = transferRequest;
                    TradeUtils.showLoading();
                    buildOrderRequest();
                }
            });
            dtdcValue_dialog.setCancleListener(new TradeMsgDialog.CancleListener() {
                @Override
                public void doCancle() {
                    // Declining clears the pending amount and sends nothing.
                    transferRequest = "0";
                }
            });
            success = false;
        } else {
            // Any outcome that reaches this branch clears the pending transfer amount.
            transferRequest = "0";
            if (returnCode.equals("0")) {
                title = AppBridge.getString(R.string.new_order_success);
                popup.dismiss();
            } else {
                title = AppBridge.getString(R.string.trade_alert_title_fail);
                try {
                    errorMsg = TradeUtils.decodeMessage(errorMessage);
                } catch (Exception ex) {
                    errorMsg = errorMessage;
                }

                if (errorMessage == null || errorMessage.equals("")) {
                    if (returnCode.equals("20118")) {
                        errorMsg = AppBridge.getString(
                                R.string.trade_alert_placeOrder_notional_value_failed,
                                new Object[]{
                                        TradeUtils.formatValue(notionalValue),
                                        TradeUtils.formatValue(orderAmount),
                                        ReturnCodeMessages.getReturnMessage(returnCode,
                                                AppBridge.getResources(),
                                                (null != result) ? result.get("returnMsg") : ""
                                        )
                                }
                        );
                    } else {
                        errorMsg = AppBridge.getString(
                                R.string.trade_alert_placeOrder_failed,
                                new Object[]{
                                        returnCode,
                                        ReturnCodeMessages.getReturnMessage(returnCode,
                                                AppBridge.getResources(),
                                                (null != result) ? result.get("returnMsg") : ""
                                        )
                                }
                        );
                    }
                }
                // Failure text goes through TradeUtils.formatMessage before it is shown.
                errorMsg = TradeUtils.formatMessage(errorMsg);
                success = false;
            }

            // The order reference is appended whenever the reply had one, on failure as well as on
            // success.
            if ((refNo != null) && !refNo.equals("")) {
                errorMsg += AppBridge.getString(R.string.OrdTicket_RefNo) + ": " + refNo;
            }

            if (returnCode.equals("-3")) {
                TradeUtils.onSessionExpired();
            } else {
                final TradeMsgDialog stockTransferResult_dialog = new TradeMsgDialog(0);
                stockTransferResult_dialog.setTitle(title);
                TradeUtils.hideLoading();
                stockTransferResult_dialog.showMsg(errorMsg);
                stockTransferResult_dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                    @Override
                    public void doConfirm() {
                        // After a successful order, price and quantity are reset to "0" and the
                        // parent screen reloads.
                        if (returnCode.equals("0")) {
                            // reset price and quantity after a successful order
                            priceEdit.setText("0");
                            qtyEdit.setText("0");
                            if (parentFragment instanceof QuoteIntegrate) {
                                // refresh the parent screen
                                ((QuoteIntegrate) parentFragment).sendRequest();
                            }
                        }
                    }
                });
            }
        }
        return success;
    }

    /**
     * Clears the existing quantity lookup tables.
     */
    public void clearAbleTables() {
        // Removes the old rows so that fillQtyTable does not stack a new set under them.
        if (buyAbleTable.getChildCount() > 0) {
            buyAbleTable.removeAllViews();
        }
        if (sellAbleTable.getChildCount() > 0) {
            sellAbleTable.removeAllViews();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // For message 7777777, forwards the message to the parent's handler when the parent is a
        // RefreshContentFragment, then updates the quote dialog's label, colours and time.
        // quoteView and rtQuoteView are set by showQuoteDialog, so that dialog must have been
        // built first.
        if (msg.what == 7777777) {
            if (parentFragment instanceof RefreshContentFragment) {
                ((RefreshContentFragment) parentFragment).mHandler.sendEmptyMessage(7777777);
            }
            if (isRT) {
                // For RT with country code "R", the count parsed from MainHelper.getBaseUrl() (0
                // when not numeric) is shown beside the label.
                if (MainHelper.getCountryCode().equals("R")) {
                    int quoteCount = 0;
                    try {
                        quoteCount = Integer.parseInt(MainHelper.getBaseUrl());
                    } catch (Exception ex) {
                    }
                    rtQuoteView.setText(AppBridge.getString(R.string.OrdTicket_RTQuote));
                    quoteView.findViewById(R.id.ll_quote_cnt).setVisibility(View.VISIBLE);
                    ((TransTextView) quoteView.findViewById(R.id.tv_quote_cnt)).setText(" " + TradeUtils.formatCount(quoteCount));
                    applyQuoteColors("RT");
                } else {
                    rtQuoteView.setText(AppBridge.getString(R.string.OrdTicket_DLQuote));
                    applyQuoteColors("DL");
                }
            } else if (isDL) {
                rtQuoteView.setText(AppBridge.getString(R.string.OrdTicket_DLQuote));
                quoteView.findViewById(R.id.quote_delay_msg).setVisibility(View.VISIBLE);
                applyQuoteColors("DL");
            } else {
                rtQuoteView.setText(AppBridge.getString(R.string.OrdTicket_RTQuote));
                applyQuoteColors("RT");
            }
            quoteTimeView.setText(times);
        }
    }

    /**
     * Left empty; the ticket sends its own subscriptions through the request methods below.
     */
    @Override
    public void sendRequest() {
    }

    /**
     * Takes the first record whose code appears inside stockCode, or the first record when none
     * does, and routes it: to the quote dialog when that is showing, otherwise to the main fields,
     * or to applyRecentQuote after an alternate-code request. An empty list is ignored, and every
     * element must be a QuoteRecord.
     */
    @Override
    public void refresh(ArrayList quotes) {
        if (quotes.size() > 0) {
            QuoteRecord quoteRecord = (QuoteRecord) quotes.get(0);
            for (QuoteRecord thisRecord : (ArrayList<QuoteRecord>) quotes) {
                if (stockCode.contains(thisRecord.getCode())) {
                    quoteRecord = thisRecord;
                    break;
                }
            }

            if (quoteDialog != null && quoteDialog.isShowing()) {
                updateQuoteDialog(quoteRecord);
            } else if (!pendingRefresh) {
                applyStockQuote(quoteRecord);
            } else {
                applyRecentQuote(quoteRecord);
            }
        }
    }

    /**
     * Returns the price as a double. Market and auction types, an empty field and unreadable text
     * all give 0. DecimalFormat.parse stops at the first character it cannot use, so "1,234.5x"
     * gives 1234.5.
     */
    protected double getPriceValue() {
        String value = priceEdit.getText().toString();
        if (queueType.equals("A") || queueType.equals("M")) {
            value = "";
        }
        if (value.equals("")) {
            value = "0.000";
        }

        double doubleValue = 0;
        try {
            doubleValue = priceFormatter.parse(value).doubleValue();
        } catch (ParseException ex) {
        }
        return doubleValue;
    }

    /**
     * Returns the quantity as an int after removing commas, so "12,000" gives 12000. An empty
     * field is written back as "0". Text that Integer.valueOf rejects, such as "3000000000", which
     * is beyond int range, gives 0 and is logged when ERROR logging is enabled for the tag.
     */
    protected int getQtyValue() {
        String value = qtyEdit.getText().toString().replaceAll(",", "");

        if (value.equals("")) {
            qtyEdit.setText("0");
            value = "0";
        }
        int intValue = 0;
        try {
            intValue = Integer.valueOf(value);
        } catch (Exception ex) {
            if (Log.isLoggable("TradeBidAskTicket", Log.ERROR)) {
                AppLog.error("TradeBidAskTicket", ex.toString());
            }
        }
        return intValue;
    }

    /**
     * Builds count good-till-date labels from the session's trade date in "yyyyMMddHHmmss" form;
     * entry i comes from TradeUtils.addTradingDays with offset i, starting at 0. A trade date that
     * will not parse is logged, and the current time is used instead.
     */
    String[] buildGoodTillDates(int count) {
        String currentTime = (String) SessionStore.values.get("tradeDate");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            tradeDate = dateFormat.parse(currentTime);
        } catch (ParseException e) {
            AppLog.error("TradeBidAskTicket", "Unable to parse trade date [" + currentTime + "] " + e);
            tradeDate = new Date(System.currentTimeMillis());
        }

        ArrayList<String> dates = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            dates.add(TradeUtils.formatTradeDate(tradeDate, TradeUtils.addTradingDays(tradeDate, i)));
        }

        return dates.toArray(new String[dates.size()]);
    }

    /**
     * Populates the quantity keyboard tables with sell-able and buy-able quantity data.
     */
    public void fillQtyTable() {
        clearAbleTables();
        FragmentActivity activity = parentFragment.getActivity();
        QuoteRecord quoteRecord;
        if (!isAshgExchange) {
            quoteRecord = MainHelper.getChartData(TradeUtils.toQuoteCode(exchangeCode, stockCode));
        } else {
            // ASHG codes are zero-padded to six digits, so "600" becomes "000600".
            quoteRecord = MainHelper.getChartData(TradeUtils.toQuoteCode("ASHG", String.format("%06d", (Integer.parseInt(stockCode)))));
        }
        // The account from the intent wins over the one on screen; its cash record supplies the
        // purchase power shown with an "HKD" prefix.
        String accountKey = accountId != null ? accountId : accountNoView.getText();
        Account cashAccount = TradeStorage.getAccount(accountKey, "ALL");

        if (cashAccount == null) {
            ppLabel.setText("HKD ---");
        } else {
            ppLabel.setText("HKD " + TradeUtils.formatPurchasePower(cashAccount.getPurchasePower()));
        }
        double availableCash = 0;
        int multiplier = 1;
        long sellable = 0;
        double price = 0;
        int lotSize = 0;
        double fxRate = 0;
        if (cashAccount != null && quoteRecord != null) {
            // Negative purchase power counts as 0, so the buy rows come out as 0.
            if (cashAccount.getPurchasePower() < 0) {
                availableCash = 0;
            } else {
                availableCash = cashAccount.getPurchasePower();
            }
            price = getPriceValue();
            lotSize = Integer.parseInt(quoteRecord.getLotSize());

            // The sell-able quantity comes from the first portfolio line with the same account and
            // quote code, or 0 when none matches.
            List<Portfolio> portfolioCodes = TradeStorage.getPortfolios();
            for (Portfolio portfolio : portfolioCodes) {
                String key = TradeUtils.toQuoteCode(portfolio.getExchangeId(), portfolio.getSecId());
                if (cashAccount.getAccId().equals(portfolio.getAccId()) && quoteRecord.getCode().equals(key)) {
                    sellable = portfolio.getSellableQty();
                    break;
                }
            }
            // JPY gets a multiplier of 1000 in the buy formula. The rate comes from
            // TradeStorage.getExRate2 for the quote's currency.
            String currency = quoteRecord.getCurrency();
            if (currency.equals("JPY")) {
                multiplier = 1000;
            }
            fxRate = TradeStorage.getExRate2(currency);
            sellAllLabel.setText(AppBridge.getString(R.string.keyboard_shares, TradeUtils.formatShares(sellable)));
        } else {
            sellAllLabel.setText(AppBridge.getString(R.string.keyboard_shares, "---"));
        }

        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams qtyLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        qtyLabelParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams qtyValueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        qtyValueParams.gravity = Gravity.CENTER_VERTICAL;
        for (int i = 0; i < ratios.length; i++) {
            // buy qty
            LinearLayout row = new LinearLayout(activity);
            final TextView qtyRatioLabel = new TextView(activity);
            qtyRatioLabel.setTextColor(AppBridge.getColorById(R.color.white));
            qtyRatioLabel.setTextSize(16);
            // Row 0 shows only the "all" label; the other rows show a large fraction glyph
            // followed by the unit text.
            if (i == 0) {
                qtyRatioLabel.setText(buyAbleLabels[i]);
                row.addView(qtyRatioLabel);
            } else {
                qtyRatioLabel.setText(Html.fromHtml("<font><big><big>" + buyAbleLabels[i] + "</big></big></font>"));
                row.addView(qtyRatioLabel);
                TextView qtyRatioLabel2 = new TextView(activity);
                qtyRatioLabel2.setTextColor(AppBridge.getColorById(R.color.white));
                qtyRatioLabel2.setTextSize(16);
                qtyRatioLabel2.setText("\b" + AppBridge.getString(R.string.buy_able_unit));
                row.addView(qtyRatioLabel2, qtyLabelParams);
            }

            final TransTextView qtyValueLabelBuy = new TransTextView(activity, null);
            qtyValueLabelBuy.setTextColor(AppBridge.getColorById(R.color.white));
            qtyValueLabelBuy.setTextSize(16);
            qtyValueLabelBuy.setLocation("right|center_vertical");
            // Buy rows count whole lots that fit. For example, cash 100,000 × ratio 0.5 = 50,000;
            // divided by price 10 × lot 500 × multiplier 1 × rate 1 = 5,000, that gives 10 lots,
            // or 5,000 shares.
            double amount = Math.floor((availableCash * ratios[i]) / (price * lotSize * multiplier * fxRate)) * lotSize;
            // A zero price, lot size or rate makes the divisor 0 and the result infinite or NaN,
            // so the row shows "0" instead.
            String qtyValue = price == 0 || lotSize == 0 || fxRate == 0 ? "0" : TradeUtils.formatQty(amount);
            qtyValueLabelBuy.setText(AppBridge.getString(R.string.keyboard_shares, qtyValue));
            final String qtyValueFinalBuy = qtyValue;
            row.addView(qtyValueLabelBuy, qtyValueParams);
            row.setPadding(TradeUtils.dpToPx(activity, 12), TradeUtils.dpToPx(activity, 6), TradeUtils.dpToPx(activity, 12), TradeUtils.dpToPx(activity, 4));
            row.setBackground(AppBridge.getDrawable(R.drawable.keyboard_qty_mode_bg));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qtyEdit.setText(qtyValueFinalBuy);
                    qtyEdit.setSelection(qtyValueFinalBuy.length());
                }
            });
            buyAbleTable.addView(row, lp);

            // sell qty
            row = new LinearLayout(activity);

            final TextView qtyRatioLabel3 = new TextView(activity);
            qtyRatioLabel3.setTextColor(AppBridge.getColorById(R.color.white));
            qtyRatioLabel3.setTextSize(16);
            if (i == 0) {
                qtyRatioLabel3.setText(sellAbleLabels[i]);
                row.addView(qtyRatioLabel3);
            } else {
                qtyRatioLabel3.setText(Html.fromHtml("<font><big><big>" + sellAbleLabels[i] + "</big></big></font>"));
                row.addView(qtyRatioLabel3);
                TextView qtyRatioLabel4 = new TextView(activity);
                qtyRatioLabel4.setTextColor(AppBridge.getColorById(R.color.white));
                qtyRatioLabel4.setTextSize(16);
                qtyRatioLabel4.setText("\b" + AppBridge.getString(R.string.sell_able_unit));
                row.addView(qtyRatioLabel4, qtyLabelParams);
            }

            final TransTextView qtyValueLabelSell = new TransTextView(activity, null);
            qtyValueLabelSell.setTextColor(AppBridge.getColorById(R.color.white));
            qtyValueLabelSell.setTextSize(16);
            qtyValueLabelSell.setLocation("right|center_vertical");
            // Sell rows round down to whole lots: 3,200 sell-able × 0.75 = 2,400, and 2,400 / 500
            // = 4.8, so 4 lots, or 2,000 shares. A lot size of 0 shows "0".
            double amountSell = Math.floor((sellable * ratios[i]) / lotSize) * lotSize;
            String qtyValue1 = lotSize == 0 ? "0" : TradeUtils.formatQty(amountSell);
            qtyValueLabelSell.setText(AppBridge.getString(R.string.keyboard_shares, qtyValue1));
            final String qtyValueFinalSell = qtyValue1;
            row.addView(qtyValueLabelSell, qtyValueParams);
            row.setPadding(TradeUtils.dpToPx(activity, 12), TradeUtils.dpToPx(activity, 6), TradeUtils.dpToPx(activity, 12), TradeUtils.dpToPx(activity, 4));
            row.setBackground(AppBridge.getDrawable(R.drawable.keyboard_qty_mode_bg));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qtyEdit.setText(qtyValueFinalSell);
                    qtyEdit.setSelection(qtyValueFinalSell.length());
                }
            });
            sellAbleTable.addView(row, lp);
        }
        // Leaves only the table for the current side visible.
        updateAbleVisibility(bidAsk);
    }

    /**
     * Sends a confirmed change to order refNo with the current price and quantity, first setting
     * the flags to consideration "Y" and toCC "N". The reply goes to handleOrderResponse.
     */
    protected void sendConfirmedOrder() {
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        Response.Listener<String> confirmOrderListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleOrderResponse(response);
            }
        };
        Response.ErrorListener confirmOrderErrListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                TradeUtils.onRequestError();
            }
        };

        String sessionId = (String) SessionStore.values.get("sessionId");

        TradeApi.modifyOrder(confirmOrderListener, confirmOrderErrListener, sessionId, refNo, getPriceValue(), getQtyValue(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
    }

    /**
     * Sends orderRequest as it stands, so buildOrderRequest must have filled it first. The reply
     * goes to handleModifyResponse, and a transport error goes to TradeUtils.onRequestError.
     */
    protected void sendNewOrder() {
        Response.Listener<String> orderListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleModifyResponse(response);
            }
        };
        Response.ErrorListener orderErrListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                TradeUtils.onRequestError();
            }
        };
        TradeApi.newOrder(orderListener, orderErrListener,
                orderRequest.getSessionId(),
                orderRequest.getClientId(),
                orderRequest.getAccId(),
                orderRequest.getAccType(),
                orderRequest.getOrderSide(),
                orderRequest.getSecId(),
                orderRequest.getOrderType(),
                orderRequest.getPrice(),
                orderRequest.getQty(),
                orderRequest.getConsiderationWarning(),
                orderRequest.getToCC(),
                orderRequest.getGoodtillDate(),
                orderRequest.getSettleCcy(),
                "",
                orderRequest.getExchangeId());
    }

    /**
     * Fills orderRequest from the ticket's current state and sends it at once.
     */
    protected void buildOrderRequest() {
        String orderSide = bidAsk;
        OrderTypeStruct orderTypeStruct;
        // ASHG always uses "L", GM uses queueType, and other exchanges use the picker index.
        if (isAshgExchange) {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct("L", AppBridge.getAppContext());
        } else if (isGmExchange) {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, AppBridge.getAppContext());
        } else {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, AppBridge.getAppContext());
        }
        String tempOrderType = orderTypeStruct.getOrderTypeCode();
        String tempDate;
        // A "today" label (which ASHG always uses) sends an empty date; any other label is sent
        // with its dashes removed, so a YYYY-MM-DD label becomes YYYYMMDD.
        if (isAshgExchange) {
            tempDate = AppBridge.getString(R.string.goodTillDate_today);
        } else {
            tempDate = goodTillDateText.getText();
        }
        String goodTillDate = tempDate.equals(AppBridge.getString(R.string.goodTillDate_today)) ? "" : tempDate.replace("-", "");

        String accNo;
        String accType = "C";
        // For source types 2, 3, 5 and 6, the account is the intent's, or AppConfig.appVersion
        // when that is empty; for other types it is the account shown.
        if (sourceType == 3 || sourceType == 2 || sourceType == 5 || sourceType == 6) {
            if (!TradeUtils.isEmpty(accountId)) {
                accNo = accountId;
            } else {
                accNo = AppConfig.appVersion;
            }
        } else {
            accNo = accountNoView.getText();
        }

        final String accNo_Final = accNo;
        // The account's HKD record supplies the client id and account type. Without that record,
        // the account number serves as the client id and the type stays "C".
        Account account = TradeStorage.getAccount(accNo, "HKD");
        String clientId = accNo;
        if (account != null) {
            clientId = account.getClientId();
            accType = account.getAccType();
        }

        orderRequest.setSessionId((String) SessionStore.values.get("sessionId"));
        orderRequest.setClientId(clientId);
        orderRequest.setAccId(accNo_Final);
        orderRequest.setAccType(accType);
        orderRequest.setOrderSide(orderSide);
        orderRequest.setSecId(stockCode);
        orderRequest.setOrderType(tempOrderType);
        orderRequest.setPrice(getPriceValue());
        orderRequest.setQty(getQtyValue());
        orderRequest.setSettleCcy("");
        orderRequest.setExchangeId(exchangeCode);
        // Every call here resets the flags to consideration "Y" and toCC "N"; the prompts change
        // them when they resend.
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        orderRequest.setGoodtillDate(goodTillDate);

        sendNewOrder();
    }

    /**
     * True when the chosen order type is auction ("A") or market ("M"); ASHG returns false. Change
     * tickets (action "M") and GM exchanges read queueType, others the picker index.
     */
    private boolean isMarketOrAuction() {
        if (isAshgExchange) {
            return false;
        }
        OrderTypeStruct orderTypeStruct;
        boolean marketOrAuction = false;

        if (orderAction.equals("M") || isGmExchange) {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
        } else {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
        }

        if ("A".equals(orderTypeStruct.getOrderTypeCode())
                || "M".equals(orderTypeStruct.getOrderTypeCode())) {
            marketOrAuction = true;
        }
        return marketOrAuction;
    }

    /**
     * Compares the parsed values exactly, so "10.000" against an intent price of 10.0 counts as
     * unchanged.
     */
    private boolean hasModifiedValues() {
        return initialPrice != getPriceValue() || initialQty != getQtyValue();
    }

    /**
     * Showing the keypad for quantity brings back the last page used and rebuilds the table when
     * that is the quantity page. Hiding it returns to the digit page and hides the mode row.
     */
    private void showKeyboard(boolean show) {
        if (show) {
            keyboardModeRow.setVisibility(View.VISIBLE);
            switchKeyboard(lastKeyboardMode);
            if (lastKeyboardMode == 1) fillQtyTable();
        } else {
            keyboardModeRow.setVisibility(View.GONE);
            if (keyboardSwitcher.getDisplayedChild() != 0) {
                keyboardSwitcher.setDisplayedChild(0);
            }
        }
    }

    private void setupPriceQtyButtons() {
        // A non-zero SettingHelper.buttonType swaps the views, so the view placed as plus in the
        // layout steps down and the one placed as minus steps up.
        if (SettingHelper.buttonType == 0) {
            pricePlusBtn = (ImageView) rootView.findViewById(R.id.btn_price_plus);
            priceMinusBtn = (ImageView) rootView.findViewById(R.id.btn_price_minus);
            qtyPlusBtn = (ImageView) rootView.findViewById(R.id.btn_qty_plus);
            qtyMinusBtn = (ImageView) rootView.findViewById(R.id.btn_qty_minus);
        } else {
            pricePlusBtn = (ImageView) rootView.findViewById(R.id.btn_price_minus);
            priceMinusBtn = (ImageView) rootView.findViewById(R.id.btn_price_plus);
            qtyPlusBtn = (ImageView) rootView.findViewById(R.id.btn_qty_minus);
            qtyMinusBtn = (ImageView) rootView.findViewById(R.id.btn_qty_plus);
        }

        AppBridge.setSize(pricePlusBtn, 30, 30);
        AppBridge.setSize(priceMinusBtn, 30, 30);
        AppBridge.setSize(qtyPlusBtn, 30, 30);
        AppBridge.setSize(qtyMinusBtn, 30, 30);

        // Each repeat uses three listeners. The long click sets the flag and posts the runnable
        // after 300 ms. Touch up or cancel clears the flag and removes pending runs. The touch
        // listener returns false so the view still handles click and long click.
        pricePlusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pricePlusRepeating) {
                        pricePlusRepeating = false;
                        handler.removeCallbacks(pricePlusRunnable);
                    }
                }
                return false;
            }
        });

        qtyPlusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyPlusRepeating = true;
                handler.postDelayed(qtyPlusRunnable, MAX_LONG_PRESS_MS);
                return true;
            }
        });
        qtyMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyMinusRepeating_unused = true;
                handler.postDelayed(qtyMinusRunnable, MAX_LONG_PRESS_MS);
                return true;
            }
        });
        pricePlusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pricePlusRepeating = true;
                handler.postDelayed(pricePlusRunnable, MAX_LONG_PRESS_MS);
                return true;
            }
        });

        priceMinusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (sellRepeating) {
                        sellRepeating = false;
                        handler.removeCallbacks(priceMinusRunnable);
                    }
                }
                return false;
            }
        });
        priceMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sellRepeating = true;
                handler.postDelayed(priceMinusRunnable, MAX_LONG_PRESS_MS);
                return true;
            }
        });

        // A click while a repeat is running only stops it; otherwise the click steps once.
        pricePlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pricePlusRepeating) {
                    pricePlusRepeating = false;
                    handler.removeCallbacks(pricePlusRunnable);
                } else {
                    double currentPrice = getPriceValue();
                    double nextPrice = isAshgExchange ? TradeUtils.nextAsharePrice(stockInfo.getSpreadType(), currentPrice) : TradeUtils.nextPrice(stockInfo.getSpreadType(), currentPrice);
                    setFieldText(priceEdit, priceFormatter.format(nextPrice));
                }
            }
        });

        priceMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sellRepeating) {
                    sellRepeating = false;
                    handler.removeCallbacks(priceMinusRunnable);
                } else {
                    double currentPrice = getPriceValue();
                    double nextPrice = isAshgExchange ? TradeUtils.prevAsharePrice(stockInfo.getSpreadType(), currentPrice) : TradeUtils.prevPrice(stockInfo.getSpreadType(), currentPrice);
                    setFieldText(priceEdit, priceFormatter.format(nextPrice));
                }
            }
        });

        qtyPlusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (qtyPlusRepeating) {
                        qtyPlusRepeating = false;
                        handler.removeCallbacks(qtyPlusRunnable);
                    }
                }
                return false;
            }
        });

        qtyPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyPlusRepeating) {
                    qtyPlusRepeating = false;
                    handler.removeCallbacks(qtyPlusRunnable);
                } else {
                    int nextQty = TradeUtils.nextLotQty(getQtyValue(), stockInfo.getLotSize());
                    setFieldText(qtyEdit, qtyFormatter.format(nextQty));
                }
            }
        });

        qtyMinusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (qtyMinusRepeating_unused) {
                        qtyMinusRepeating_unused = false;
                        handler.removeCallbacks(qtyMinusRunnable);
                    }
                }
                return false;
            }
        });

        qtyMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyMinusRepeating_unused) {
                    qtyMinusRepeating_unused = false;
                    handler.removeCallbacks(qtyMinusRunnable);
                } else {
                    int nextQty = TradeUtils.prevLotQty(getQtyValue(), stockInfo.getLotSize());
                    setFieldText(qtyEdit, qtyFormatter.format(nextQty));
                }
            }
        });
    }

    /**
     * Finds and sets up every view of the ticket in a fixed order; several steps rely on fields
     * already set by readIntentExtras.
     */
    private void bindViews(View root) {
        key1Button = (Button) root.findViewById(R.id.keyboard_1);
        key2Button = (Button) root.findViewById(R.id.keyboard_2);
        key3Button = (Button) root.findViewById(R.id.keyboard_3);
        key4Button = (Button) root.findViewById(R.id.keyboard_4);
        key5Button = (Button) root.findViewById(R.id.keyboard_5);
        key6Button = (Button) root.findViewById(R.id.keyboard_6);
        key7Button = (Button) root.findViewById(R.id.keyboard_7);
        key8Button = (Button) root.findViewById(R.id.keyboard_8);
        key9Button = (Button) root.findViewById(R.id.keyboard_9);
        key0Button = (Button) root.findViewById(R.id.keyboard_0);
        key00Button = (Button) root.findViewById(R.id.keyboard_00);
        AppBridge.setTextSizeScaled(key1Button, 18);
        AppBridge.setTextSizeScaled(key2Button, 18);
        AppBridge.setTextSizeScaled(key3Button, 18);
        AppBridge.setTextSizeScaled(key4Button, 18);
        AppBridge.setTextSizeScaled(key5Button, 18);
        AppBridge.setTextSizeScaled(key6Button, 18);
        AppBridge.setTextSizeScaled(key7Button, 18);
        AppBridge.setTextSizeScaled(key8Button, 18);
        AppBridge.setTextSizeScaled(key9Button, 18);
        AppBridge.setTextSizeScaled(key0Button, 18);
        AppBridge.setTextSizeScaled(key00Button, 18);

        backspaceRow = (LinearLayout) root.findViewById(R.id.keyboard_back);
        searchButton = (Button) root.findViewById(R.id.keyboard_search);
        AppBridge.setTextSizeScaled(searchButton, 20);

        // Digit keys. For quantity, the digit goes in at the caret, replacing any selection, and
        // the text is regrouped. For an enabled price field, the digit is appended at the end
        // wherever the caret is.
        Button[] buttons = {key0Button, key1Button, key2Button, key3Button, key4Button, key5Button, key6Button, key7Button, key8Button, key9Button};
        for (int i = 0; i < 10; i++) {
            int digit = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (focusedField != null) {
                        // handle for quantity edit box
                        if (focusedField == qtyEdit) {
                            String prevValue = focusedField.getText().toString();
                            int prevLength = prevValue.length();
                            String num = (String) ((Button) v).getText();
                            int start = focusedField.getSelectionStart();
                            int end = focusedField.getSelectionEnd();
                            if (end != start) {
                                focusedField.getText().delete(start, end);
                            }
                            focusedField.getText().insert(start, num);
                            int qty = getQtyValue();
                            qtyEdit.setText(qtyFormatter.format(qty));
                            // The caret moves by the change in length, which keeps it after the
                            // typed digit. For example, "1,000" with the caret at 5, typing "5":
                            // "1,0005" regroups to "10,005", so the caret goes to 5 + 6 − 5 = 6.
                            int newIndex = start + focusedField.getText().toString().length() - prevLength;
                            // When the text shrinks, for example all of "1,000" selected and "0"
                            // typed, 0 + 1 − 5 = −4, so the caret goes to 1, after the single "0".
                            if (newIndex > 0) {
                                focusedField.setSelection(newIndex);
                            } else {
                                focusedField.setSelection(1);
                            }
                        } else if (focusedField.isEnabled()) {
                            focusedField.append(String.valueOf(digit));
                        }
                    }
                }
            });
        }
        key00Button.setOnClickListener(keyClickListener);
        // Starts as "." because the price field is the current field for every source type except
        // 7.
        key00Button.setText(".");
        backspaceRow.setOnClickListener(keyClickListener);
        searchButton.setOnClickListener(keyClickListener);
        searchButton.setText(AppBridge.getString(R.string.com_talrotia_next));

        buySellTab = (LinearLayout) root.findViewById(R.id.ll_buy_sell_tab);
        sideTitle = (TransTextView) root.findViewById(R.id.modify_type);
        refNoLabel = (TransTextView) root.findViewById(R.id.modify_refNo);
        orderTypeLabel = (TransTextView) root.findViewById(R.id.modify_order_type);
        orderTypeRow = (LinearLayout) root.findViewById(R.id.order_type_ll);
        goodTillDateRow = (LinearLayout) root.findViewById(R.id.goodTillDate_ll);
        refOnRow = (LinearLayout) root.findViewById(R.id.ll_refON);
        dividerView = root.findViewById(R.id.divider);

        buyTab = (TransTextView) root.findViewById(R.id.tab_buy);
        sellTab = (TransTextView) root.findViewById(R.id.tab_sell);
        stockCodeView = (TransTextView) root.findViewById(R.id.stock_code);
        stockCodeView.setText(TradeUtils.padCode(stockCode, 5));
        stockNameView = (AppCompatTextView) root.findViewById(R.id.stock_name);
        priceLabel = (TransTextView) root.findViewById(R.id.currency);
        qtyLabel = (TransTextView) root.findViewById(R.id.shares);
        confirmBtn = (TransTextView) root.findViewById(R.id.confirm);
        cancelBtn = (TransTextView) root.findViewById(R.id.cancel);
        mainLayout = (LinearLayout) root.findViewById(R.id.main_ll);
        quoteBtn = (TransTextView) root.findViewById(R.id.order_quote);
        // The RT label is used for SS, ASHG, GM, or RT with a base URL other than "0"; DL is used
        // otherwise.
        if (isSS || this.isAshgExchange || isGmExchange || (isRT && !MainHelper.getBaseUrl().equals("0"))) {
            quoteBtn.setText(AppBridge.getString(R.string.OrdTicket_RTQuote));
        } else {
            quoteBtn.setText(AppBridge.getString(R.string.OrdTicket_DLQuote));
        }

        accountRow = (LinearLayout) root.findViewById(R.id.account_ll);
        accountNoView = (TransTextView) root.findViewById(R.id.acc_no);
        // The picker lists the entries of MainHelper.getWatchlist(). A choice is kept in accountId
        // for source type 6 and in AppConfig.appVersion otherwise, so later tickets reuse it.
        accountSelector = new AccountPopup(MainHelper.getWatchlist());
        accountSelector.setSelectionListener(new AccountPopup.OnAccountSelectedListener() {
            @Override
            public void onSelected(int index, String label) {
                accountIndex = index;
                accountNoView.setText(label);
                if (sourceType == 6) {
                    accountId = label;
                } else {
                    AppConfig.appVersion = label;
                }
            }
        });

        accountSelector.setDismissListener(null);

        // With any number of entries other than one, the selector is shown and wired; with exactly
        // one, it is hidden and that account is used.
        if (MainHelper.getWatchlist().size() != 1) {
            root.findViewById(R.id.acc_select).setVisibility(View.VISIBLE);
            root.findViewById(R.id.account_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!accountSelector.isShowing()) {
                        accountSelector.showPopup(accountRow, false);
                    }
                }
            });
            // Source type 6 with an intent account shows that account. A ticket that has not
            // chosen yet picks one with TradeUtils.initAccount; otherwise the stored one is
            // reselected.
            if (sourceType == 6 && accountId != null) {
                accountNoView.setText(accountId);
            } else if (accountIndex == -2) {
                accountIndex = TradeUtils.initAccount(accountNoView);
                accountSelector.setSelectedIndex(accountIndex);
            } else {
                accountSelector.selectAccount(AppConfig.appVersion);
            }
        } else {
            root.findViewById(R.id.acc_select).setVisibility(View.GONE);
            accountIndex = TradeUtils.initAccount(accountNoView);
            AppConfig.appVersion = accountNoView.getText();
        }

        AppBridge.setTextSizeScaled(sideTitle, 18);
        AppBridge.setTextSizeScaled(refNoLabel, 16);
        AppBridge.setTextSizeScaled(orderTypeLabel, 16);
        AppBridge.setTextSizeScaled(buyTab, 18);
        AppBridge.setTextSizeScaled(sellTab, 18);
        AppBridge.setTextSizeScaled(stockCodeView, 18);
        AppBridge.setTextSizeScaled(stockNameView, 18);
        AppBridge.setTextSizeScaled(priceLabel, 18);
        AppBridge.setTextSizeScaled(qtyLabel, 18);
        AppBridge.setTextSizeScaled(confirmBtn, 16);
        AppBridge.setTextSizeScaled(cancelBtn, 16);
        AppBridge.setTextSizeScaled(accountNoView, 18);
        AppBridge.setTextSizeScaled(root.findViewById(R.id.goodTillDate_title), 16);

        keyboardModeRow = (LinearLayout) root.findViewById(R.id.modeRow);
        keyboardDefaultTab = (TextView) root.findViewById(R.id.keyboardMode_default);
        keyboardQtyTab = (TextView) root.findViewById(R.id.keyboardMode_qty);
        keyboardSwitcher = (ViewSwitcher) root.findViewById(R.id.viewSwitcher);
        ppLabel = (TextView) root.findViewById(R.id.keyboard_pp);
        sellAllLabel = (TextView) root.findViewById(R.id.keyboard_sell_all);
        buyAbleTable = (TableLayout) root.findViewById(R.id.buyTable);
        sellAbleTable = (TableLayout) root.findViewById(R.id.sellTable);
        root.findViewById(R.id.keyboardMode_qty_line).setVisibility(View.GONE);
        // Labels for the four table rows, paired by index with ratios.
        buyAbleLabels = new String[]{AppBridge.getString(R.string.buy_able_all), "¾", "½", "¼"};
        sellAbleLabels = new String[]{AppBridge.getString(R.string.sell_able_all), "¾", "½", "¼"};
        keyboardDefaultTab.setOnClickListener(keyClickListener);
        keyboardQtyTab.setOnClickListener(keyClickListener);
        AppBridge.setTextSizeScaled(root.findViewById(R.id.buy_able_title), 14);
        AppBridge.setTextSizeScaled(root.findViewById(R.id.sell_able_title), 14);
        AppBridge.setTextSizeScaled(ppLabel, 14);
        AppBridge.setTextSizeScaled(sellAllLabel, 14);

        // Order matters: applySourceLayout needs the rows and keypad switcher bound above, and
        // applyBuySellTheme needs the step buttons from setupPriceQtyButtons and the tables bound
        // above.
        applySourceLayout();
        setupDtdcButton();
        setupPriceQtyButtons();
        applyBuySellTheme();
        buyTab.setOnClickListener(keyClickListener);
        sellTab.setOnClickListener(keyClickListener);
        quoteBtn.setOnClickListener(keyClickListener);

        priceEdit = (EditText) root.findViewById(R.id.trade_price);
        qtyEdit = (EditText) root.findViewById(R.id.trade_qty);
        AppBridge.setTextSizeScaled(qtyEdit, 16);
        AppBridge.setTextSizeScaled(priceEdit, 16);
        // The intent values seed the fields. A price of 0 leaves the price blank; a quantity of 0
        // leaves the field untouched until a quote supplies one lot.
        if (price > 0) {
            priceEdit.setText(priceFormatter.format(price));
        } else {
            priceEdit.setText("");
        }
        if (qty > 0) {
            qtyEdit.setText(qtyFormatter.format(qty));
        }
        // The system keyboard is turned off, so input comes only from the ticket's own keypad.
        AppBridge.disableSoftInput(qtyEdit);
        AppBridge.disableSoftInput(priceEdit);
        repositionCursor();

        priceSpinnerRow = (LinearLayout) root.findViewById(R.id.tableRowSpinner);
        spinnerKeyLabel = (TextView) root.findViewById(R.id.tv_key);
        AppBridge.setTextSizeScaled(spinnerKeyLabel, 18);
        AppBridge.setSize(root.findViewById(R.id.tv_arro), 20, 20);

        priceEdit.setOnFocusChangeListener(focusListener);
        qtyEdit.setOnFocusChangeListener(focusListener);

        // Source type 7 starts with no field focused and the keypad hidden; other types start on
        // price.
        if (sourceType == 7) {
            focusedField = null;
            priceEdit.clearFocus();
            qtyEdit.clearFocus();
        } else {
            focusedField = priceEdit;
        }
        updateSpinnerLabel(spinnerKeyLabel);
        priceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusedField = priceEdit;
                showKeyboard(false);
                updateSpinnerLabel(spinnerKeyLabel);
            }
        });
        qtyEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusedField = qtyEdit;
                showKeyboard(true);
                updateSpinnerLabel(spinnerKeyLabel);
            }
        });
        if (sourceType == 7) {
            // For source type 7, tapping the background clears focus, which hides the keypad.
            mainLayout.setOnClickListener(this::onBackgroundTap);
        }

        porSelectRow = (LinearLayout) root.findViewById(R.id.por_select_ll);
        AppBridge.setTextSizeScaled(orderTypeText = (TransTextView) root.findViewById(R.id.order_type), 16);
        AppBridge.setSize(root.findViewById(R.id.img_select), 20, 20);

        OrderTypeStruct orderTypeStruct;
        // With no queueType (a new order), the order type control depends on the exchange; with
        // one (a change ticket), the type is fixed.
        if ("".equals(queueType)) {
            // ASHG shows a fixed "L" label.
            if (isAshgExchange) {
                orderTypeLabel.setVisibility(View.VISIBLE);
                orderTypeRow.setVisibility(View.GONE);
                orderTypeStruct = OrderTypeStruct.getOrderTypeStruct("L", parentFragment.getActivity());
                orderTypeIndex = orderTypeStruct.getOrderTypePosition();
            } else if (isGmExchange) {
                // GM uses the exchange's default from TradeUtils.defaultOrderTypeMap, or "L" when
                // that is empty, and the code list from TradeUtils.orderTypeMap.
                defaultQueueType = !AppBridge.isEmpty((String) TradeUtils.defaultOrderTypeMap.get(exchangeCode)) ? (String) TradeUtils.defaultOrderTypeMap.get(exchangeCode) : "L";
                orderTypeCodes = (ArrayList) TradeUtils.orderTypeMap.get(exchangeCode);
                if (orderTypeCodes != null) {
                    // More than one code gives a picker that starts on the default; a single code
                    // is shown fixed; with no list, the default is shown fixed.
                    if (orderTypeCodes.size() > 1) {
                        orderTypeLabel.setVisibility(View.GONE);
                        orderTypeRow.setVisibility(View.VISIBLE);
                        orderTypeRow.setOnClickListener(keyClickListener);
                        orderTypeIndex = orderTypeCodes.indexOf(defaultQueueType);
                        queueType = defaultQueueType;

                    } else {
                        orderTypeLabel.setVisibility(View.VISIBLE);
                        orderTypeRow.setVisibility(View.GONE);
                        orderTypeIndex = 0;
                        queueType = (String) orderTypeCodes.get(0);
                    }
                } else {
                    orderTypeLabel.setVisibility(View.VISIBLE);
                    orderTypeRow.setVisibility(View.GONE);
                    queueType = defaultQueueType;
                }
                // Market and auction types start with the price field blank and the price controls
                // disabled.
                orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
                if (orderTypeStruct.getOrderTypeCode().equals("A") || orderTypeStruct.getOrderTypeCode().equals("M")) {
                    priceEdit.setText("");
                    priceEdit.setEnabled(false);
                    pricePlusBtn.setEnabled(false);
                    priceMinusBtn.setEnabled(false);
                }
            } else {
                // Other exchanges get the picker, starting at
                // MarketConstants.defaultOrderTypeIndex.
                orderTypeIndex = MarketConstants.defaultOrderTypeIndex;
                orderTypeLabel.setVisibility(View.GONE);
                orderTypeRow.setVisibility(View.VISIBLE);
                orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeIndex, parentFragment.getActivity());
                orderTypeRow.setOnClickListener(keyClickListener);
                if (orderTypeStruct.getOrderTypeCode().equals("A") || orderTypeStruct.getOrderTypeCode().equals("M")) {
                    priceEdit.setText("");
                    priceEdit.setEnabled(false);
                    pricePlusBtn.setEnabled(false);
                    priceMinusBtn.setEnabled(false);
                }
            }
        } else {
            // A change ticket shows its existing order type as a fixed label.
            orderTypeLabel.setVisibility(View.VISIBLE);
            orderTypeRow.setVisibility(View.GONE);
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
            orderTypeIndex = orderTypeStruct.getOrderTypePosition();

            if (orderTypeStruct.getOrderTypeCode().equals("A") || orderTypeStruct.getOrderTypeCode().equals("M")) {
                priceEdit.setText("");
                priceEdit.setEnabled(false);
                pricePlusBtn.setEnabled(false);
                priceMinusBtn.setEnabled(false);
            }
        }
        orderTypeText.setText(AppBridge.getString(orderTypeStruct.getOrderTypeStringId()));
        orderTypeLabel.setText(AppBridge.getString(orderTypeStruct.getOrderTypeStringId()));
        confirmBtn.setOnClickListener(keyClickListener);
        cancelBtn.setOnClickListener(keyClickListener);
        QuoteRecord quoteRecord = null;
        // A cached quote with a name fills the ticket at once. Otherwise, or when the nominal
        // price is wanted, a subscription is sent and refresh applies the first reply. With no
        // stock code, neither happens.
        if (!"".equals(stockCode)) {
            if (this.isAshgExchange) {
                quoteRecord = MainHelper.getChartData(MarketConstants.exchangePrefixes.get(exchangeCode) + stockCode);
            } else {
                quoteRecord = MainHelper.getChartData(TradeUtils.toQuoteCode(exchangeCode, stockCode));
            }
            if (!setNominalPrice && quoteRecord != null && !TradeUtils.isEmpty(quoteRecord.getName())) {
                applyStockQuote(quoteRecord);
            } else {
                requestStockQuote(false);
            }
        }

        goodTillDateText = (TransTextView) root.findViewById(R.id.goodTillDate);
        goodTillDateGroup = (LinearLayout) root.findViewById(R.id.goodTillDate_Group);
        TransTextView onlyGoodTillDateView = (TransTextView) root.findViewById(R.id.only_goodTillDate);
        AppBridge.setTextSizeScaled(goodTillDateText, 16);
        AppBridge.setSize(root.findViewById(R.id.goodTillDate_select), 20, 20);
        AppBridge.setTextSizeScaled(onlyGoodTillDateView, 16);
        // Good-till-date is hidden for ASHG and fixed at "today" for GM. New orders get a picker
        // when the GOOD_TILL_DATE setting is above 1; change tickets get a fixed label with the
        // intent date or "today".
        if (isAshgExchange) {
            goodTillDateGroup.setVisibility(View.GONE);
        } else if (isGmExchange) {
            goodTillDateGroup.setVisibility(View.VISIBLE);
            goodTillDateRow.setVisibility(View.GONE);
            onlyGoodTillDateView.setVisibility(View.VISIBLE);
            onlyGoodTillDateView.setText(AppBridge.getString(R.string.goodTillDate_today));
        } else if (orderAction.equals("N")) {
            goodTillDateGroup.setVisibility(View.VISIBLE);
            goodTillDateIndex = 0;
            // The setting is read with Integer.parseInt, so it must be numeric; a value of 1 or
            // less offers only "today".
            goodTillDateCount = Integer.parseInt(SysSettings.getSetting(SysSettings.SettingKey.GOOD_TILL_DATE));
            String dates[];
            if (goodTillDateCount > 1) {
                dates = buildGoodTillDates(goodTillDateCount);
                goodTillDateRow.setVisibility(View.VISIBLE);
                onlyGoodTillDateView.setVisibility(View.GONE);
            } else {
                dates = new String[]{AppBridge.getString(R.string.goodTillDate_today)};
                goodTillDateRow.setVisibility(View.GONE);
                onlyGoodTillDateView.setVisibility(View.VISIBLE);
            }
            // Shows entry 0: the first built date, or "today" when that is the only choice.
            goodTillDateText.setText(dates[goodTillDateIndex]);
            goodTillDateSelector = new SortSpinnerDialog(dates, true);
            goodTillDateRow.setOnClickListener(keyClickListener);
            goodTillDateSelector.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
                @Override
                public void onSelect(int value, String text) {
                    goodTillDateIndex = value;
                    goodTillDateText.setText(text);
                }

            });
        } else {
            goodTillDateGroup.setVisibility(View.VISIBLE);
            goodTillDateRow.setVisibility(View.GONE);
            onlyGoodTillDateView.setVisibility(View.VISIBLE);
            // An empty intent date shows "today"; other dates are formatted by
            // TradeUtils.formatDate.
            if (goodTillDate.equals("")) {
                onlyGoodTillDateView.setText(AppBridge.getString(R.string.goodTillDate_today));
            } else {
                onlyGoodTillDateView.setText(TradeUtils.formatDate(goodTillDate));
            }
        }
    }

    /**
     * Shows or hides rows by source type. 1: account row. 2: reference row with "(refNo)", no
     * account. 3: side tabs, no account. 4: side tabs and account. 5: reference row with the
     * liquidate text, no side title or account. 6: account row, locked when the intent gave one.
     * 7: side tabs, no account, keypad hidden. Other values change nothing.
     */
    private void applySourceLayout() {
        switch (sourceType) {
            case 1:
                accountRow.setVisibility(View.VISIBLE);
                break;
            case 2:
                refOnRow.setVisibility(View.VISIBLE);
                accountRow.setVisibility(View.GONE);
                refNoLabel.setText("(" + refNo + ")");
                break;
            case 3:
                accountRow.setVisibility(View.GONE);
                buySellTab.setVisibility(View.VISIBLE);
                break;
            case 4:
                buySellTab.setVisibility(View.VISIBLE);
                accountRow.setVisibility(View.VISIBLE);
                break;
            case 5:
                refOnRow.setVisibility(View.VISIBLE);
                accountRow.setVisibility(View.GONE);
                sideTitle.setVisibility(View.GONE);
                refNoLabel.setText(AppBridge.getString(R.string.portfolio_liquidate));
                break;
            case 6:
                accountRow.setVisibility(View.VISIBLE);
                if (!TradeUtils.isEmpty(accountId)) {
                    accountRow.setOnClickListener(null);
                    rootView.findViewById(R.id.acc_select).setVisibility(View.GONE);
                }
                break;
            case 7:
                accountRow.setVisibility(View.GONE);
                buySellTab.setVisibility(View.VISIBLE);
                keyboardSwitcher.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Clearing both fields' focus lets the focus listener hide the keypad.
     */
    private void onBackgroundTap(View v) {
        priceEdit.clearFocus();
        qtyEdit.clearFocus();
    }

    /**
     * Shows the ticket as a full-width popup at the bottom of the parent's view.
     */
    private void show() {
        int style = R.style.AnimationPopupWindow;
        popup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On dismissal, the main subscription is dropped, stockInfo is cleared and the one-shot
        // flags are re-armed for the next showing.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removeRequest(stockCodes, stockFields);
                stockCodes.clear();
                stockFields.clear();
                stockInfo.clear();
                priceInitialized = true;
                qtyInitialized = true;
            }
        });
        // For source type 7 the popup does not take focus and outside touches do not close it; for
        // other types it takes focus and outside touches close it.
        if (sourceType == 7) {
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);
        } else {
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
        }
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setAnimationStyle(style);
        popup.showAtLocation(parentFragment.getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Subscribes to the alternate code through the inherited codes and fieldList, after dropping
     * their previous request. pendingRefresh makes refresh send the replies to applyRecentQuote.
     */
    private void requestQuoteForStock(String stockCode) {
        pendingRefresh = true;
        removeRequest(codes, fieldList);
        stockCode = String.valueOf(stockCode);
        codes.clear();
        codes.add(stockCode);

        fieldList.clear();
        // The field list is filled only when no stored quote exists; otherwise the request goes
        // out with an empty field list.
        QuoteRecord quoteRecord = MainHelper.getChartData(stockCode);
        if (quoteRecord == null) {
            fieldList.add("2");
            fieldList.add("3");
            fieldList.add("4");
            fieldList.add("84");
            fieldList.add("85");
            fieldList.add("201");
        }
        sendRequestForTrade(codes, fieldList, false);
    }

    /**
     * Subscribes to the main stock after dropping any earlier main request. ASHG codes go through
     * TradeUtils.toAshareQuoteCode after the "ASHG." prefix is removed.
     */
    private void requestStockQuote(boolean sendNewRequest) {
        removeRequest(stockCodes, stockFields);
        String stockCodeSub = TradeUtils.toQuoteCode(exchangeCode, stockCode);
        if (exchangeCode.equals("ASHG")) {
            stockCodeSub = TradeUtils.toAshareQuoteCode(stockCodeSub.replace("ASHG.", ""));
        }
        codes.add(stockCodeSub);
        stockCodes.clear();
        stockCodes.add(stockCodeSub);
        // The inherited codes list ends up holding only this code.
        codes.clear();
        codes.addAll(stockCodes);

        stockFields.clear();
        stockFields.add("2");
        stockFields.add("3");
        stockFields.add("4");
        stockFields.add("34");
        stockFields.add("84");
        stockFields.add("85");
        stockFields.add("201");
        sendRequestForTrade(stockCodes, stockFields, sendNewRequest);
    }

    /**
     * Subscribes the quote dialog's fields for the stock, after dropping the dialog's earlier
     * request. Nothing happens when there is no stock code. The code is added to the inherited
     * codes list instead of replacing it.
     */
    private void requestQuoteSubscription() {
        if ("".equals(stockCode)) {
            return;
        }
        removeRequest(quoteCodes, quoteFields);
        String stockCodeSub = TradeUtils.toQuoteCode(exchangeCode, stockCode);
        if (exchangeCode.equals("ASHG")) {
            stockCodeSub = TradeUtils.toAshareQuoteCode(stockCodeSub.replace("ASHG.", ""));
        }
        quoteFields.clear();
        quoteFields.add("34");
        quoteFields.add("53");
        quoteFields.add("52");
        quoteCodes.clear();
        quoteCodes.add(stockCodeSub);
        codes.addAll(quoteCodes);
        sendRequestForTrade(quoteCodes, quoteFields, true);
    }

    /**
     * Moves the caret to the end of whichever field has focus; the null checks skip fields that
     * are not yet bound.
     */
    private void repositionCursor() {
        if (priceEdit != null && priceEdit.isFocused()) {
            priceEdit.setSelection(priceEdit.getText().toString().length());
        } else if (qtyEdit != null && qtyEdit.isFocused()) {
            qtyEdit.setSelection(qtyEdit.getText().toString().length());
        }
    }

    /**
     * Builds and shows the summary dialog. Confirm sends a new order through buildOrderRequest, or
     * a change through sendConfirmedOrder, and then closes the dialog. A call while the dialog is
     * already showing does nothing.
     */
    public void showConfirmDialog(final String[] refArr) {
        TradeUtils.hideLoading();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        Context mContext = AppBridge.getContext();
        AppBridge.getContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout;
        double priceValue = getPriceValue();
        int qtyValue = getQtyValue();
        String currency = stockInfo.getCurrency();
        double amount = qtyValue * priceValue;
        if (orderAction.equals("N")) {
            layout = inflater.inflate(R.layout.com_talrotia_trade_order_confirm, (ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));
            View tr_refval = layout.findViewById(R.id.tr_refval);
            tr_refval.setVisibility(View.GONE);
        } else {
            layout = inflater.inflate(R.layout.com_talrotia_trade_modify_order_confirm, (ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));
        }

        confirmDialog = new Dialog(AppBridge.getContext(), R.style.MyDialog);
        confirmDialog.setContentView(layout);
        confirmDialog.setCancelable(false);// ignore the back key
        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Four fifths of the screen width, with integer division first: 1080 / 5 × 4 = 864.
        lp.width = AppBridge.getScreenWidth() / 5 * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TransTextView confirmTitle = (TransTextView) layout.findViewById(androidx.media.R.id.title);

        TransTextView confirmBtn = (TransTextView) layout.findViewById(R.id.confirm);
        TransTextView cancelBtn = (TransTextView) layout.findViewById(R.id.cancel);
        AppBridge.setSize(confirmBtn, 80, 40);
        AppBridge.setSize(cancelBtn, 80, 40);
        if (orderAction.equals("N")) {
            confirmTitle.setText(AppBridge.getString(R.string.order_confirm));
        } else {
            confirmTitle.setText(AppBridge.getString(R.string.modOrd_confirm));
        }

        // The loading indicator is shown before sending and the dialog closes at once; the reply
        // handlers hide the indicator.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderAction.equals("N")) {
                    TradeUtils.showLoading();
                    confirmCode = "0";
                    buildOrderRequest();
                } else {
                    TradeUtils.showLoading();
                    sendConfirmedOrder();

                }
                confirmDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        boolean isMarketOrder;
        String action;
        NumberFormat formatter = new DecimalFormat("#,###,##0.000");
        String priceString = formatter.format(priceValue);
        isMarketOrder = isMarketOrAuction();
        // An "M" action gets the change summary: the account (the intent's or AppConfig.appVersion
        // for source type 2), the reference number, the order type from queueType, the side,
        // stock, price, date and amount.
        if (orderAction.equals("M")) {
            action = ((sourceType == 2) ? (!TradeUtils.isEmpty(accountId) ? accountId : AppConfig.appVersion) : accountNoView.getText());
            ((TransTextView) layout.findViewById(R.id.AccNo_Val)).setText(action);
            ((TransTextView) layout.findViewById(R.id.RefNo_Val)).setText(refNo);
            TransTextView Action_Val = (TransTextView) layout.findViewById(R.id.Action_Val);
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, parentFragment.getActivity());
            action = AppBridge.getString(orderTypeStruct.getOrderTypeStringId());
            Action_Val.setText(action);
            TransTextView bidAsk_Val = (TransTextView) layout.findViewById(R.id.BidAsk_Val);
            if ("B".equals(bidAsk)) {
                bidAsk_Val.setText(AppBridge.getString(R.string.OrdTicket_Bid));
                TransTextView bidAsk_val = (TransTextView) layout.findViewById(R.id.tv_totalAmt_label);
                bidAsk_val.setText(rootView.getResources().getString(R.string.OrdTicket_Amount_B));
            } else if ("S".equals(bidAsk)) {
                bidAsk_Val.setText(AppBridge.getString(R.string.OrdTicket_Ask));
                TransTextView bidAsk_val = (TransTextView) layout.findViewById(R.id.tv_totalAmt_label);
                bidAsk_val.setText(rootView.getResources().getString(R.string.OrdTicket_Amount_S));
            }

            TransTextView stockCode_Val = (TransTextView) layout.findViewById(R.id.StockCode_Val);
            if (!isAshgExchange) {
                // Non-ASHG codes are shown with five digits, so "700" appears as "00700"; they
                // must be numeric.
                stockCode_Val.setText(String.format("%05d", Integer.parseInt(stockCode)));
            } else {
                stockCode_Val.setText(stockCode);
            }
            AppLog.debug("testtt2", stockInfo.getStockCode() + ", getStockName = " + stockInfo.getStockName());
            ((TextView) layout.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());

            TransTextView price_Val = (TransTextView) layout.findViewById(R.id.Price_Val);
            // When no price applies, the summary shows "-", and the ticket's price field is also
            // cleared and disabled.
            if (!isMarketOrder && !orderTypeStruct.getOrderTypeCode().equals("A") && !orderTypeStruct.getOrderTypeCode().equals("M")) {
                price_Val.setText(stockInfo.getCurrency() + " " + priceString);
            } else {
                price_Val.setText(stockInfo.getCurrency() + " - ");
                priceEdit.setText("");
                priceEdit.setEnabled(false);
            }


            View tr_goodTillDate = layout.findViewById(R.id.tr_goodTillDate);
            if (!isAshgExchange) {
                tr_goodTillDate.setVisibility(View.VISIBLE);
                TransTextView dateStr = (TransTextView) layout.findViewById(R.id.goodTillDate_Val);
                if (goodTillDate.equals("")) {
                    dateStr.setText(AppBridge.getString(R.string.goodTillDate_today));
                } else {
                    dateStr.setText(TradeUtils.formatDate(goodTillDate));
                }
            } else {
                tr_goodTillDate.setVisibility(View.GONE);
            }

            // JPY outside ASHG hides the amount row. Otherwise the amount is quantity times price,
            // for example 2,000 × 3.25 = 6,500, or "-" for market orders.
            if (!isAshgExchange && currency.equalsIgnoreCase("JPY")) {
                layout.findViewById(R.id.amount_row).setVisibility(View.GONE);
            } else {
                TransTextView amount_Val = (TransTextView) layout.findViewById(R.id.Amount_Val);
                layout.findViewById(R.id.amount_row).setVisibility(View.VISIBLE);
                if (isMarketOrder) {
                    amount_Val.setText(currency + " - ");
                } else {
                    amount_Val.setText(currency + " " + TradeUtils.formatAmount(amount));
                }
            }
        } else {
            // Other actions take the account from the intent, or from AppConfig.appVersion, for
            // source types 3, 5 and 6, and copy the order type label from the ticket.
            action = ((sourceType == 3 || sourceType == 5 || sourceType == 6) ? (!TradeUtils.isEmpty(accountId) ? accountId : AppConfig.appVersion) : accountNoView.getText());
            ((TransTextView) layout.findViewById(R.id.AccNo_Val)).setText(action);
            TransTextView Action_Val = (TransTextView) layout.findViewById(R.id.Action_Val);
            Action_Val.setText(orderTypeText.getText());

            TransTextView bidAsk_Val = (TransTextView) layout.findViewById(R.id.BidAsk_Val);
            if ("B".equals(bidAsk)) {
                bidAsk_Val.setText(AppBridge.getString(R.string.OrdTicket_Bid));
                TransTextView bidAsk_val = (TransTextView) layout.findViewById(R.id.tv_totalAmt_label);
                bidAsk_val.setText(AppBridge.getString(R.string.OrdTicket_Amount_B));
            } else if ("S".equals(bidAsk)) {
                bidAsk_Val.setText(AppBridge.getString(R.string.OrdTicket_Ask));
                TransTextView bidAsk_val = (TransTextView) layout.findViewById(R.id.tv_totalAmt_label);
                bidAsk_val.setText(AppBridge.getString(R.string.OrdTicket_Amount_S));
            }

            TransTextView stockCode_Val = (TransTextView) layout.findViewById(R.id.StockCode_Val);
            if (!isAshgExchange) {
                stockCode_Val.setText(String.format("%05d", Integer.parseInt(stockCode)));
            } else {
                stockCode_Val.setText(stockCode);
            }
            AppLog.debug("testtt3", stockInfo.getStockCode() + ", getStockName = " + stockInfo.getStockName());
            ((TextView) layout.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());

            TransTextView price_Val = (TransTextView) layout.findViewById(R.id.Price_Val);
            if (isMarketOrder) {
                price_Val.setText(stockInfo.getCurrency() + " - ");
            } else {
                price_Val.setText(stockInfo.getCurrency() + " " + priceString);
            }


            if (!isAshgExchange && currency.equalsIgnoreCase("JPY")) {
                layout.findViewById(R.id.amount_row).setVisibility(View.GONE);
            } else {
                TransTextView amount_Val = (TransTextView) layout.findViewById(R.id.Amount_Val);
                layout.findViewById(R.id.amount_row).setVisibility(View.VISIBLE);
                if (isMarketOrder) {
                    amount_Val.setText(currency + " - ");
                } else {
                    amount_Val.setText(currency + " " + TradeUtils.formatAmount(amount));
                }
            }
        }

        ((TransTextView) layout.findViewById(R.id.Qty_Val)).setText(qtyFormatter.format(qtyValue));

        // For non-ASHG stocks, the date row shows the ticket's good-till-date label.
        View tr_goodTillDate = layout.findViewById(R.id.tr_goodTillDate);
        if (!isAshgExchange) {
            tr_goodTillDate.setVisibility(View.VISIBLE);
            TransTextView gtd_Val = (TransTextView) layout.findViewById(R.id.Goodtilldate);
            gtd_Val.setText(goodTillDateText.getText());
        } else {
            tr_goodTillDate.setVisibility(View.GONE);
        }
        ((TransTextView) layout.findViewById(R.id.exchange_code)).setText(TradeUtils.getExchangeName(exchangeCode));
        confirmDialog.show();
    }

    /**
     * Opens the bid/nominal/ask dialog. It subscribes first, keeps one Dialog per ticket but
     * inflates a fresh view each time, and starts every figure at 0, shown as "-" until refresh
     * fills it in.
     */
    public void showQuoteDialog() {
        requestQuoteSubscription();
        if (quoteDialog == null) {
            quoteDialog = new Dialog(AppBridge.getContext(), R.style.MyDialog);
        }
        quoteView = LayoutInflater.from(AppBridge.getContext()).inflate(R.layout.com_talrotia_trade_ticket_quote, null);
        quoteDialog.setContentView(quoteView);
        bidPriceValue = 0;
        askPriceValue = 0;
        nominalPriceValue = 0;

        bidPriceBtn = ((TransTextView) quoteView.findViewById(R.id.btn_bidPrice));
        nominalPriceBtn = ((TransTextView) quoteView.findViewById(R.id.btn_nominalPrice));
        askPriceBtn = ((TransTextView) quoteView.findViewById(R.id.btn_askPrice));

        bidHeaderView = (TransTextView) quoteView.findViewById(R.id.tv_bidPrice);
        nominalHeaderView = (TransTextView) quoteView.findViewById(R.id.tv_nominalPrice);
        askHeaderView = (TransTextView) quoteView.findViewById(R.id.tv_askPrice);

        quoteCloseButton = (ImageView) quoteView.findViewById(R.id.btn_close);
        AppBridge.setSize(quoteCloseButton, 18, 18);
        // Looked up on the dialog after setContentView, so the lookup finds views in the new
        // content.
        quoteTimeView = (TransTextView) quoteDialog.findViewById(R.id.update_time);
        rtQuoteView = (TransTextView) quoteView.findViewById(R.id.rt_text);

        bidPriceBtn.setText("-");
        nominalPriceBtn.setText("-");
        askPriceBtn.setText("-");

        // Dismissing the dialog drops its subscription.
        quoteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeRequest(quoteCodes, quoteFields);
                quoteCodes.clear();
                quoteFields.clear();
            }
        });

        bidPriceRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_bidPrice);
        nominalPriceRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_nominalPrice);
        askPriceRow = (LinearLayout) quoteDialog.findViewById(R.id.ll_askPrice);

        // Each row copies its figure into the price field and closes the dialog; when price entry
        // is disabled it only closes the dialog.
        bidPriceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!priceEdit.isEnabled()) {
                    // price input is disabled for this order type
                    quoteDialog.dismiss();
                    return;
                }

                priceEdit.setText(priceFormatter.format(bidPriceValue));
                quoteDialog.dismiss();
                repositionCursor();
            }
        });
        nominalPriceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!priceEdit.isEnabled()) {
                    // price input is disabled for this order type
                    quoteDialog.dismiss();
                    return;
                }

                priceEdit.setText(priceFormatter.format(nominalPriceValue));
                quoteDialog.dismiss();
                repositionCursor();
            }
        });
        askPriceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!priceEdit.isEnabled()) {
                    // price input is disabled for this order type
                    quoteDialog.dismiss();
                    return;
                }
                priceEdit.setText(priceFormatter.format(askPriceValue));
                quoteDialog.dismiss();
                repositionCursor();
            }
        });

        AppBridge.setSize(bidPriceRow, 75, -2);
        AppBridge.setSize(nominalPriceRow, 75, -2);
        AppBridge.setSize(askPriceRow, 75, -2);

        // RT colours are used for RT with a base URL other than "0", SS, ASHG or GM; otherwise DL
        // colours are used and the delay notice is shown.
        if ((isRT && !MainHelper.getBaseUrl().equals("0")) || isSS || this.isAshgExchange || isGmExchange) {
            applyQuoteColors("RT");
            rtQuoteView.setText(AppBridge.getString(R.string.OrdTicket_RTQuote));
        } else {
            applyQuoteColors("DL");
            rtQuoteView.setText(AppBridge.getString(R.string.OrdTicket_DLQuote));
            View quoteDelayMsg = quoteView.findViewById(R.id.quote_delay_msg);
            quoteDelayMsg.setVisibility(View.VISIBLE);
        }

        // The remark row is hidden for non-ASHG stocks under SS or GM, and shown otherwise.
        if (!isAshgExchange && (isSS || isGmExchange)) {
            View cutDownRemark = quoteView.findViewById(R.id.remalk_ll);
            cutDownRemark.setVisibility(View.GONE);
        } else {
            View cutDownRemark = quoteView.findViewById(R.id.remalk_ll);
            cutDownRemark.setVisibility(View.VISIBLE);
        }
        quoteCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quoteDialog.dismiss();
            }
        });
        quoteDialog.setCancelable(false);// ignore the back key
        quoteDialog.show();
    }
}
