/*
 * Shows a bottom popup order ticket that places a new stock order or modifies an existing one
 * while it follows pushed quotes. open reads the intent extras, loads theme colours, wires the
 * views in initViews and then shows the PopupWindow, whose dismiss listener unsubscribes quotes
 * and drops the binding. Quote pushes reach refresh, which fills either the ticket or the
 * bid/nominal/ask dialog. Confirm runs validateOrder, a conflicting-order check and a confirmation
 * dialog, then placeNewOrder or requestConfirmOrder. The reply handlers may open a consideration
 * or approval dialog that resubmits with changed orderRequest flags.
 */
package app.trade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.account.AppConfig;
import app.login.SessionStore;
import app.portfolio3.TradeStorage;
import app.trade.binding.GlobalTicketBinding;
import app.trade.binding.TradeMultiDataBinding;
import app.trade.binding.TradeSingleDataBinding;
import app.trade.binding.TradeTicketQuoteBinding;
import app.ui.AppBridge;
import app.ui.AppLog;

import com.talrotia.android.iq.components.OrderConfirmDialog;
import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import network.ResponseError;
import app.quote.QuoteRecord;
import callback.PopupController;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Extends QuoteIntegrate, whose codes, fieldList and usFieldList lists and whose removeRequest and
 * sendRequestForTrade calls this ticket uses to subscribe to and unsubscribe from quotes; pushed
 * data comes back through the refresh and _refreshUI overrides.
 */
public class GlobalTicket extends QuoteIntegrate
{
    /**
     * True while the settlement-currency container holds the multi-currency layout with a picker,
     * false for the single-value layout; switchSettleLayout sets it and compares against it to
     * skip inflating the same layout twice.
     */
    private boolean multiLayout;

    /**
     * First child of the settlement-currency container after switchSettleLayout; while it is null
     * switchSettleLayout always inflates, and the popup's dismiss listener resets it so the next
     * open rebuilds that layout.
     */
    private View layoutRoot;

    /**
     * Settlement-currency bindings: keyboardTabDefault is the multi-currency layout with a
     * clickable container, and keyboardTabQty is the single-currency text; switchSettleLayout
     * keeps at most one of them non-null.
     */
    private TradeMultiDataBinding keyboardTabDefault;
    private TradeSingleDataBinding keyboardTabQty;

    /**
     * These values are ViewSwitcher child indexes and are passed straight to setDisplayedChild;
     * QTY_MODE selects the panel whose buy and sell tables refreshQtyOptions fills.
     */
    private static final int DEFAULT_MODE = 0;
    private static final int QTY_MODE = 1;
    /**
     * Static, so the last keyboard mode chosen survives into the next ticket opened in the same
     * process; toggleKeyboardPanel restores it when the quantity field is focused.
     */
    private static int keyboardMode = DEFAULT_MODE;
    /**
     * The EditText that keypad digits, backspace and picker selections write into; for source 7 it
     * stays null until the user taps a field, which is why the keypad handlers test it for null.
     */
    private EditText focusedField;
    /**
     * Price and quantity step buttons, assigned only by bindQuantityButtons in the US-market
     * layout, so other code null-checks them; which view steps up follows
     * SettingHelper.buttonType, not the plus or minus view names.
     */
    private ImageView priceUpButton, priceDownButton;
    private ImageView qtyUpButton, qtyDownButton;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the ticket, so the
     * repeat runnables below run on that thread and may update the views.
     */
    private final Handler handler = new Handler();
    /**
     * Set by a long click and cleared by the matching release, cancel or click; each repeat
     * runnable reposts itself only while its flag is still true.
     */
    private boolean priceDownRepeating = false;
    private boolean priceUpRepeating = false;
    private boolean qtyDownRepeating = false;
    private boolean qtyUpRepeating = false;

    /**
     * The keypad key with id keyboard_00; its label switches to "." while price is focused and
     * "00" while quantity is focused, and keypadListener branches on that label.
     */
    private Button dotButton;

    /**
     * Last hint built by buildHintText; it is kept when neither field is focused, so the hint row
     * then shows the previous text.
     */
    private String keypadHint = "";

    /**
     * Bid, nominal and ask prices shown in the quote dialog as levels 1, 2 and 3; they are zeroed
     * each time the dialog opens and filled by applyQuoteResult.
     */
    private double quoteLevel1, quoteLevel2, quoteLevel3;
    /**
     * Price and quantity as received in the intent; hasChanged compares the current inputs against
     * them so a modification that changes nothing is refused.
     */
    private double initialPrice;
    private long initialQty;

    private final int maxPriceSteps = 50;
    private final int maxQtySteps = 50;

    /**
     * While false, showFieldOptions reverses its list so the largest value comes first.
     */
    private boolean ascending = false;

    /**
     * Fractions of buying power or sellable shares offered in the quantity tables, paired by index
     * with the labels in buyAbleLabels and sellAbleLabels.
     */
    private final double[] ratios = {1.0, 0.75, 0.50, 0.25};
    private String[] buyAbleLabels;

    private String[] sellAbleLabels;

    protected boolean usMarket;
    /**
     * Price pattern keeps three decimals with grouping, e.g. 1234.5 becomes "1,234.500"; the
     * quantity pattern groups whole numbers, e.g. 12000 becomes "12,000". getPrice and
     * parseQtyValue parse with the same patterns.
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    /**
     * source picks the layout variant in applySourceVisibility and the account used in
     * placeNewOrder and showConfirmDialog; orderAction is "N" for a new order and "M" for a
     * modification of order refNo; bidAsk is "B" or "S".
     */
    private int source = 1;
    private String exchangeCode = "", queueType = "", orderAction = "N", refNo = "";
    private String bidAsk = "B";
    private boolean onlyBs = false;
    private String stockCode = "";
    /**
     * Account passed in the intent; null means the displayed or stored account is used instead.
     */
    private String account = null;
    private double price = 0;
    private long qty = 0;
    /**
     * When true, the intent price is ignored and applyStockInfo fills the price from the quote's
     * nominal or previous close on the first quote.
     */
    private boolean setNominalPrice = false;
    private boolean isSellAll = false;
    private StockInfoStruct stockInfo = new StockInfoStruct();

    /**
     * Trading-session picker, built only by buildSessionOptions, so a null value also keeps the
     * session row hidden in updateOrderTypeVisibility.
     */
    private SortSpinnerDialog sessionPicker;
    private String settleCcy;
    /**
     * qtyPicker is rebuilt on each showFieldOptions call; settleCcyPicker lists the account's
     * settlement currencies copied into settleCcyList.
     */
    SortSpinnerDialog qtyPicker;
    SortSpinnerDialog settleCcyPicker;
    ArrayList settleCcyList = new ArrayList();
    private GlobalTicketBinding binding;

    RefreshContentFragment fragment;

    public PopupWindow popup;
    /**
     * Code of the order type chosen for a new order, and the exchange default used when the
     * exchange gives none, falling back to "L".
     */
    private String orderType, defaultOrderType = "L";
    /**
     * Selected session value, one of "N", "Pre", "Post" or "PrePost"; it is sent only while
     * hasSession is true.
     */
    private String tradingSession = "N";

    private AccountPopup accountPopup;
    /**
     * hasSession mirrors whether the session row is visible. exchangeIndex -2 marks that no
     * account index has been resolved yet, so initViews asks TradeUtils for the displayed account
     * on first setup.
     */
    private boolean hasSession = false;
    private int exchangeIndex = -2;

    /**
     * Request reused across resubmissions: placeNewOrder fills it, and the consideration and
     * approval dialogs change its flags before calling placeOrder again.
     */
    OrderRequestStruct orderRequest = new OrderRequestStruct();
    /**
     * Return code of the last reply, read later by the result dialog's confirm listener to decide
     * whether the host fragment reloads.
     */
    private String resultCode;

    private Dialog quoteDialog;
    /**
     * Field ids subscribed for the quote dialog; onQuoteDialogDismiss removes them together with
     * codes.
     */
    private List tradeCodes = new ArrayList();
    private PopupController popupController;
    /**
     * Make applyStockInfo set the initial price and the default lot quantity only on the first
     * quote after opening; the dismiss listener sets both back to true.
     */
    private boolean firstShow = true;
    private boolean firstLotShow = true;

    public GlobalTicket(){
    }

    /**
     * 打开交易面板
     */
    public void open(RefreshContentFragment fragment, Intent intent) {
        // Order matters: the extras must be read before usMarket is decided because it depends on
        // exchangeCode, and initViews must run before showPopupWindow so the popup shows a fully
        // wired binding.
        super.init();
        binding = app.trade.binding.GlobalTicketBinding.inflate(fragment.getLayoutInflater());
        this.fragment = fragment;
        readIntentExtras(intent);
        // determine if US market
        usMarket = exchangeCode.equals("US") && MarketConstants.usMarket
                && AccountState.hasUsQuoteRight();

        loadThemeColors();
        initViews();
        showPopupWindow();
    }

    /**
     * 读取intent参数
     */
    private void readIntentExtras(Intent intent) {
        // Each key falls back to a default when absent. A missing STOCK_CODE sets exchangeCode to
        // "US", but EXCHANGE_CODE is read afterwards, so a present value overrides it.
        BaseBundle data = intent.getExtras();
        if (data.containsKey("BID_ASK")) {
            bidAsk = data.getString("BID_ASK");
        } else
            bidAsk = "B";

        if (data.containsKey("STOCK_CODE")) {
            stockCode = data.getString("STOCK_CODE");
        } else {
            exchangeCode = "US";
            stockCode = "";
        }

        if (data.containsKey("EXCHANGE_CODE")) {
            exchangeCode = data.getString("EXCHANGE_CODE");
        }

        if (data.containsKey("QTY")) {
            qty = data.getLong("QTY");
        } else {
            qty = 0;
        }
        // Stored after the default is applied, so an intent without QTY gives hasChanged an
        // initial quantity of 0.
        initialQty = qty;

        if (data.containsKey("SET_NOMINAL_PRICE")) {
            setNominalPrice = data.getBoolean("SET_NOMINAL_PRICE");
        } else {
            setNominalPrice = false;
        }

        // A nominal-price request forces price to 0 even when PRICE is present, so applyStockInfo
        // later takes the price from the quote.
        if (!setNominalPrice && data.containsKey("PRICE")) {
            price = data.getDouble("PRICE");
        } else {
            price = 0;
        }
        initialPrice = price;

        if (data.containsKey("QUEUE_TYPE")) {
            queueType = data.getString("QUEUE_TYPE");
        } else {
            queueType = "";
        }

        if (data.containsKey("ORDER_ACTION")) {
            orderAction = data.getString("ORDER_ACTION");
        } else {
            orderAction = "N";
        }

        if (data.containsKey("REF_NO")) {
            refNo = data.getString("REF_NO");
        } else {
            refNo = "";
        }

        if (data.containsKey("SRC")) {
            // Source 1 is the default layout in applySourceVisibility.
            source = data.getInt("SRC");
        } else {
            source = 1;
        }

        if (data.containsKey("ACCOUNT")) {
            account = data.getString("ACCOUNT");
        } else {
            account = null;
        }

        if (data.containsKey("IS_SELL_ALL")) {
            isSellAll = data.getBoolean("IS_SELL_ALL");
        } else {
            isSellAll = false;
        }

        if (data.containsKey("SETTLE_CCY")) {
            settleCcy = data.getString("SETTLE_CCY");
        } else {
            settleCcy = "";
        }

        if (data.containsKey("ONLY_BS")) {
            onlyBs = data.getBoolean("ONLY_BS");
        } else {
            onlyBs = false;
        }

    }

    /**
     * 设置主题色
     */
    private int buyBackground, sellBackground;
    private int buyHeaderColor, sellHeaderColor;
    private int buyStockNameColor, sellStockNameColor;
    private int buyQuoteColor, sellQuoteColor;

    /**
     * Reads eight colour attributes from the current activity's theme; each getColor index matches
     * the attribute's position in the array, so reordering one without the other swaps colours. A
     * missing attribute yields -1, which as ARGB is opaque white. The TypedArray is recycled once
     * read.
     */
    private void loadThemeColors() {
        // 从XML属性中读取买入/卖出的背景色、标题色、股票名称色、报价色
        TypedArray themeColorTypedArray = AppBridge.getCurrentActivity().obtainStyledAttributes(new int[]{
                        R.attr.com_talrotia_ticket_buy_bg,
                        R.attr.com_talrotia_ticket_sell_bg,
                        R.attr.com_talrotia_ticket_buy_header,
                        R.attr.com_talrotia_ticket_sell_header,
                        R.attr.com_talrotia_ticket_buy_stockname,
                        R.attr.com_talrotia_ticket_sell_stockname,
                        R.attr.com_talrotia_ticket_buy_quote,
                        R.attr.com_talrotia_ticket_sell_quote

                }
        );
        buyBackground = themeColorTypedArray.getColor(0, -1);
        sellBackground = themeColorTypedArray.getColor(1, -1);
        buyHeaderColor = themeColorTypedArray.getColor(2, -1);
        sellHeaderColor = themeColorTypedArray.getColor(3, -1);
        buyStockNameColor = themeColorTypedArray.getColor(4, -1);
        sellStockNameColor = themeColorTypedArray.getColor(5, -1);
        buyQuoteColor = themeColorTypedArray.getColor(6, -1);
        sellQuoteColor = themeColorTypedArray.getColor(7, -1);
        themeColorTypedArray.recycle();
    }

    /**
     * 显示popup窗口
     */
    private void showPopupWindow() {
        // The popup spans the full width and wraps its content height, anchored at the bottom of
        // the fragment's view.
        popup = new PopupWindow(binding.getRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the ticket unsubscribes its stock quote, clears the shared code and
                // field lists and stockInfo, and resets the first-show flags so a later open
                // starts fresh; binding and popup are nulled last, so nothing may use them after
                // dismissal.
                removeRequest(codes, fieldList);
                codes.clear();
                usFieldList.clear();
                stockInfo.clear();
                firstShow = true;
                firstLotShow = true;
                layoutRoot = null;
                if (popupController!=null)
                {
                    popupController.onTicketDismissed();
                }
                binding = null;
                popup = null;
            }
        });
        // For source 7 the popup is neither focusable nor closed by outside touches, so the screen
        // behind it keeps receiving input; other sources dismiss on an outside touch.
        if (source == 7) {
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);
        } else {
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
        }
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setAnimationStyle(R.style.AnimationPopupWindow);
        popup.showAtLocation(fragment.getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // keypad
        int[] digitIds = {R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
                R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9};
        // The loop index doubles as the digit passed to onKeypadDigit, so digitIds must stay in 0
        // to 9 order.
        for(int i=0; i<10; i++) {
            Button button = (Button) binding.keypad.findViewById(digitIds[i]);
            AppBridge.setTextSizeScaled(button, 18.0f);
            final int num = i;
            button.setOnClickListener(v -> onKeypadDigit(num, v));
        }
        // The keyboard_00 key starts as "." because price is the first focused field.
        dotButton = (Button) binding.keypad.findViewById(R.id.keyboard_00);
        AppBridge.setTextSizeScaled(dotButton, 18.0f);
        dotButton.setText(".");
        dotButton.setOnClickListener(keypadListener);
        View clearButton = binding.keypad.findViewById(R.id.keyboard_back);
        clearButton.setOnClickListener(keypadListener);

        Button nextButton = (Button) binding.keypad.findViewById(R.id.keyboard_search);
        nextButton.setText(AppBridge.getFormattedString(R.string.com_talrotia_next));
        AppBridge.setTextSizeScaled(nextButton, 20.0f);
        nextButton.setOnClickListener(keypadListener);

        binding.stockCode.setText(this.stockCode);

        // Only the US-market ticket shows step buttons, the quote button and the price and
        // quantity rows; bindQuantityButtons runs here, before applySideStyle colours those
        // buttons.
        if (usMarket) {
            bindQuantityButtons();

            binding.orderQuote.setVisibility(View.VISIBLE);

            // Streaming and snapshot accounts both get the real-time label; any other account gets
            // the delayed label.
            if (AccountState.isRealTimeStreaming()) {
                binding.orderQuote.setText(AppBridge
                        .getFormattedString(R.string.OrdTicket_RTQuote));
            } else if (AccountState.isRealTimeSnapshot()) {
                binding.orderQuote.setText(AppBridge
                        .getFormattedString(R.string.OrdTicket_RTQuote));
            } else {
                binding.orderQuote.setText(AppBridge
                        .getFormattedString(R.string.OrdTicket_DLQuote));
            }

            binding.priceLl.setVisibility(View.VISIBLE);
            binding.qtyLl.setVisibility(View.VISIBLE);

        } else {
            binding.orderQuote.setVisibility(View.GONE);

            binding.priceLl.setVisibility(View.GONE);
            binding.qtyLl.setVisibility(View.GONE);
        }

        accountPopup = new AccountPopup(MainHelper.getWatchlist());
        // Choosing an account records its index and name, stores the name in AppConfig.appVersion
        // unless source is 6, then recalculates the settlement-currency layout and selection for
        // the stock's currency.
        accountPopup.setSelectionListener(new AccountPopup.OnAccountSelectedListener() {
            @Override
            public void onSelected(int index, String accountName) {
                exchangeIndex = index;

                binding.account.setText(accountName);
                account = accountName;
                if (source != 6) {
                    AppConfig.appVersion = accountName;
                }
                updateSettleCcy();

                String settleCcy = stockInfo.getCurrency();
                updateSessionSelection(settleCcy);
            }
        });

        accountPopup.setDismissListener(null);
        // With several accounts the row opens the picker: source 6 with an intent account shows
        // that account, the first setup (index -2) takes the display TradeUtils picks, and later
        // setups reselect the account in AppConfig.appVersion. A single account hides the selector
        // and records its name.
        if (MainHelper.getWatchlist().size() != 1) {
            binding.accSelect.setVisibility(View.VISIBLE);
            binding.accountLl.setOnClickListener(this::onAccountClick);
            if (source == 6 && account != null) {
                binding.account.setText(account);
            } else if (exchangeIndex == -2) {
                exchangeIndex = TradeUtils.setAccountDisplay(binding.account);
                accountPopup.setSelectedIndex(exchangeIndex);
            } else {
                accountPopup.selectAccount(AppConfig.appVersion);
            }
        } else {
            binding.accSelect.setVisibility(View.GONE);
            exchangeIndex = TradeUtils.setAccountDisplay(binding.account);
            AppConfig.appVersion = binding.account.getText();
        }

        AppBridge.setTextSizeScaled(binding.modifyType, 18.0f);
        AppBridge.setTextSizeScaled(binding.modifyRefNo, 16.0f);
        AppBridge.setTextSizeScaled(binding.modifyOrderType, 16.0f);

        AppBridge.setTextSizeScaled(binding.tabBuy, 18.0f);
        AppBridge.setTextSizeScaled(binding.tabSell, 18.0f);

        AppBridge.setTextSizeScaled(binding.stockCode, 18.0f);
        AppBridge.setTextSizeScaled(binding.stockName, 18.0f);
        AppBridge.setTextSizeScaled(binding.currency, 18.0f);
        AppBridge.setTextSizeScaled(binding.shares, 18.0f);
        AppBridge.setTextSizeScaled(binding.confirm, 16.0f);
        AppBridge.setTextSizeScaled(binding.cancel, 16.0f);
        AppBridge.setTextSizeScaled(binding.account, 18.0f);

        binding.qtyKeypad.keyboardModeQtyLine.setVisibility(View.GONE);

        // Index 0 is the "all" label and indexes 1 to 3 the fraction glyphs, matching ratios 1.0,
        // 0.75, 0.50 and 0.25.
        buyAbleLabels = new String[] {
                AppBridge.getFormattedString(R.string.buy_able_all),
                "¾", "½", "¼"
        };
        sellAbleLabels = new String[] {
                AppBridge.getFormattedString(R.string.sell_able_all),
                "¾", "½", "¼"
        };

        binding.keyboardModeDefault.setOnClickListener(keypadListener);
        binding.keyboardModeQty.setOnClickListener(keypadListener);

        AppBridge.setTextSizeScaled(binding.qtyKeypad.buyAbleTitle, 14.0f);
        AppBridge.setTextSizeScaled(binding.qtyKeypad.sellAbleTitle, 14.0f);

        AppBridge.setTextSizeScaled(binding.qtyKeypad.keyboardPp, 14.0f);
        AppBridge.setTextSizeScaled(binding.qtyKeypad.keyboardSellAll, 14.0f);

        // applySourceVisibility runs before applySideStyle, which for onlyBs hides one of the
        // buy/sell tabs that a source case may have shown.
        applySourceVisibility();
        updateSettleCcy();
        applySideStyle();

        // Listener
        binding.tabBuy.setOnClickListener(keypadListener);
        binding.tabSell.setOnClickListener(keypadListener);
        binding.orderQuote.setOnClickListener(keypadListener);
        binding.confirm.setOnClickListener(keypadListener);
        binding.cancel.setOnClickListener(keypadListener);

        AppBridge.setTextSizeScaled(binding.tradeQty, 16.0f);
        AppBridge.setTextSizeScaled(binding.tradePrice, 16.0f);
        // A price of 0 leaves the field empty instead of showing a formatted zero.
        if (price > 0) {
            binding.tradePrice.setText(formatPrice(price));
        } else {
            binding.tradePrice.setText("");
        }

        if (qty > 0) {
            binding.tradeQty.setText(qtyFormat.format(qty));
        }

        AppBridge.resetInput(binding.tradeQty);
        AppBridge.resetInput(binding.tradePrice);
        moveCursorToEnd();

        AppBridge.setTextSizeScaled(binding.tvKey, 18.0f);
        AppBridge.setViewSize(binding.tvArro, 20, 20);

        // default focused on price
        binding.tradePrice.setOnFocusChangeListener(focusListener);
        binding.tradeQty.setOnFocusChangeListener(focusListener);
        // Source 7 starts with no focused field so the keypad panel stays hidden until a field is
        // tapped (see focusListener); other sources target price first.
        if (source == 7) {
            focusedField = null;
            binding.tradePrice.clearFocus();
            binding.tradeQty.clearFocus();
        } else {
            focusedField = binding.tradePrice;
        }

        if (usMarket) {
            showQuickButtons();
        } else {
            hideQuickButtons();
        }

        // Tapping a field sets it as the target even when it already has focus, since focus
        // listeners fire only on a focus change; price hides the keyboard-mode row and quantity
        // shows it.
        binding.tradePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusedField = binding.tradePrice;
                toggleKeyboardPanel(false);
                showQuickButtons();
            }
        });

        binding.tradeQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusedField = binding.tradeQty;
                toggleKeyboardPanel(true);
                showQuickButtons();
            }
        });

        // For source 7, tapping the ticket background clears focus from both fields, which hides
        // the keypad through focusListener.
        if (source == 7) {
            binding.mainLl.setOnClickListener(this::clearFieldFocus);
        }

        AppBridge.setTextSizeScaled(binding.orderType, 16.0f);
        AppBridge.setViewSize(binding.imgSelect2, 20, 20);

        OrderTypeStruct orderTypeStruct;
        // An empty queueType means a new order, whose type comes from the exchange lists;
        // otherwise the existing order's queue type is shown read-only. A US exchange with
        // pre/post support also gets a trading-session picker.
        if ("".equals(queueType)) {
            String tradingSupportStr = (String) TradeUtils.prePostSupportMap.get(exchangeCode);
            if (exchangeCode.equals("US")) {
                if (!AppBridge.isBlankString(tradingSupportStr)) {
                    buildSessionOptions();
                }
            }
            defaultOrderType = AppBridge.isBlankString((String) TradeUtils.defaultOrderTypeMap.get(exchangeCode)) ? "L"
                    : (String) TradeUtils.defaultOrderTypeMap.get(exchangeCode);
            final ArrayList orderTypeCodes = (ArrayList) TradeUtils.orderTypeMap.get(exchangeCode);
            if (orderTypeCodes != null) {
                // With several order types the picker row is shown and its index starts at the
                // default type, where indexOf gives -1 if the default is not listed. A single type
                // is fixed and shown read-only, as is the default when the exchange has no list.
                if (orderTypeCodes.size() > 1) {
                    binding.modifyOrderType.setVisibility(View.GONE);
                    binding.orderTypeLl.setVisibility(View.VISIBLE);
                    binding.orderTypeLl.setOnClickListener(keypadListener);
                    selectedOrderTypeIndex = orderTypeCodes.indexOf(defaultOrderType);
                    orderType = defaultOrderType;
                    updateOrderTypeVisibility(orderType);
                } else {
                    // only one order type for the exchange
                    binding.modifyOrderType.setVisibility(View.VISIBLE);
                    binding.orderTypeLl.setVisibility(View.GONE);
                    orderType = (String) orderTypeCodes.get(0);
                    updateOrderTypeVisibility(orderType);
                }
            } else {
                binding.modifyOrderType.setVisibility(View.VISIBLE);
                binding.orderTypeLl.setVisibility(View.GONE);
                orderType = defaultOrderType;
                updateOrderTypeVisibility(orderType);
            }
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, fragment.getActivity());
        } else {
            binding.modifyOrderType.setVisibility(View.VISIBLE);
            binding.orderTypeLl.setVisibility(View.GONE);
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fragment.getActivity());
            selectedOrderTypeIndex = orderTypeStruct.getOrderTypePosition();
        }

        // Types M, D and G take no price, so the price field is cleared and disabled together with
        // the step buttons; isMarketOrder tests the same three codes.
        if ("M".equals(orderTypeStruct.getOrderTypeCode())
                || "D".equals(orderTypeStruct.getOrderTypeCode())
                || "G".equals(orderTypeStruct.getOrderTypeCode())) {
            binding.tradePrice.setText("");
            binding.tradePrice.setEnabled(false);
            if (priceUpButton != null) {
                priceUpButton.setEnabled(false);
                priceDownButton.setEnabled(false);
            }

        }

        binding.orderType.setText(AppBridge.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
        binding.modifyOrderType.setText(AppBridge.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
        // A cached quote with a name fills the ticket at once; otherwise, or when a nominal price
        // is wanted, a quote subscription is sent and applyStockInfo runs when it answers.
        if (!"".equals(stockCode)) {
            QuoteRecord quote = MainHelper.getChartData(TradeUtils
                    .buildCodeWithExchange(exchangeCode, stockCode));
            if (!setNominalPrice && quote != null && !TradeUtils.isEmptyValue(quote.getName())) {
                applyStockInfo(quote);
            } else {
                requestStockInfo();
            }
        }
    }

    /**
     * Compares exact parsed values, so re-entering 12.5 for an order at 12.5 with the same
     * quantity counts as unchanged.
     */
    private boolean hasChanged() {
        return (initialPrice != getPrice()) || initialQty != getQty();
    }

    /**
     * The order value is converted with exRate, e.g. 1,000 shares at 12.5 with exRate 7.8 give
     * 97,500, shown beside the server's consideration amount. The flag is set to "N" before the
     * user decides, so a resubmission carries "N" where the first submission sent "Y".
     */
    private void showConsiderationWarning(double exRate, double considerationAmount) {
        TradeUtils.dismissLoadingDialog();
        double total = getQty() * getPrice();
        total = total * exRate; // HKD amount
        orderRequest.setConsiderationWarning("N");
        final TradeMsgDialog exceedDialog = new TradeMsgDialog(1, "-100");
        exceedDialog.setBothBtnText(AppBridge.getFormattedString(R.string.consideration_continue_yes), AppBridge.getFormattedString(R.string.consideration_continue_no));
        exceedDialog.showMsg(
                AppBridge.getFormattedString(R.string.consideration_warning) + " : HKD " + TradeUtils.formatHkdAmount(considerationAmount) + "\n" +
                        AppBridge.getFormattedString(R.string.consideration_order) + " : HKD " + TradeUtils.formatHkdAmount(total) + "\n" +
                        AppBridge.getFormattedString(R.string.consideration_continue_hint)
        );

        exceedDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                // Continuing resubmits: a new order reuses the orderRequest already filled by
                // placeNewOrder, while a modification resends refNo with the current price and
                // quantity.
                TradeUtils.showLoadingDialog();
                if (orderAction.equals("N")) {
                    placeOrder();
                } else {
                    TradeApi.modifyOrder((Response.Listener<String>) response -> this.handleResult(response), errorResponse -> onRequestError(errorResponse), (String) SessionStore.values.get("sessionId"), refNo, getPrice(), getQty(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
                }
            }

            private void handleResult(String response) {
                handleModifyResult(response);
            }

            private static void onRequestError(ResponseError error) {
                TradeUtils.showNetErrorDialog();
            }
        });

        exceedDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
            }
        });
    }

    View.OnClickListener keypadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id for the non-digit keys, the buy and sell tabs, the quote
            // button, the order type row, confirm, cancel and the two mode tabs.
            int id = v.getId();
            if (id == R.id.keyboard_00) {
                // "00" or "."
                String insertStr = dotButton.getText().toString();
                // "00" is appended to quantity and the text regrouped, e.g. "1,2" plus "00" reads
                // as 1200 and shows "1,200"; "." is added to price only when the text has no dot
                // yet.
                if (insertStr.equals("00")) {
                    if(focusedField!=null){
                        focusedField.append(insertStr);
                        long value = getQty();
                        binding.tradeQty.setText(qtyFormat.format(value));
                        moveCursorToEnd();
                    }
                } else if (insertStr.equals(".")) {
                    if (!focusedField.getText().toString().contains(".")) {
                        if(focusedField!=null){
                            focusedField.append(insertStr);
                        }
                    }
                }

            } else if (id == R.id.keyboard_back) {
                // backspace
                if (focusedField == null) {
                    return;
                }
                // With no selection one character before the cursor is deleted, and nothing at
                // position 0; with a selection the whole range is removed.
                int start = focusedField.getSelectionStart();
                int end = focusedField.getSelectionEnd();
                if (start == end) {
                    if (start > 0) {
                        focusedField.getText().delete(start - 1, end);
                    }
                } else {
                    focusedField.getText().delete(start, end);
                }

            } else if (id == R.id.keyboard_search) {
                if (focusedField == null) {
                    return;
                }
                // Next moves focus between price and quantity; the focus listener then updates the
                // shared key label, the keyboard panel and the formatting.
                focusedField.clearFocus();
                if (focusedField == binding.tradePrice) {
                    focusedField = binding.tradeQty;
                } else if (focusedField == binding.tradeQty) {
                    focusedField = binding.tradePrice;
                }
                focusedField.requestFocus();

            } else if (id == R.id.order_type_ll) {
                showOrderTypePicker();

            } else if (id == R.id.cancel) {
                popup.dismiss();

            } else if (id == R.id.confirm) {
                submitOrder();

            } else if (id == R.id.tab_buy) {
                // In a sell-all ticket the buy tab switches quantity to one lot, and the sell tab
                // restores the intent quantity.
                bidAsk = "B";
                applySideStyle();
                if (isSellAll) {
                    if (stockInfo.getLotSize() != 0) {
                        binding.tradeQty.setText(qtyFormat.format(stockInfo.getLotSize()));
                    }
                }

            } else if (id == R.id.tab_sell) {
                bidAsk = "S";
                applySideStyle();
                if (isSellAll) {
                    if (qty > 0) {
                        binding.tradeQty.setText(qtyFormat.format(qty));
                    }
                }

            } else if (id == R.id.order_quote) {
                showQuoteDialog();

            } else if (v.getId() == R.id.keyboardMode_default) {
                // A tap on the mode already shown returns early; choosing QTY_MODE rebuilds the
                // quantity tables from the current price and holdings.
                if (binding.viewSwitcher.getDisplayedChild() == DEFAULT_MODE)
                    return; // already showing, do nothing

                setKeyboardMode(DEFAULT_MODE);

            } else if (v.getId() == R.id.keyboardMode_qty) {
                if (binding.viewSwitcher.getDisplayedChild() == QTY_MODE)
                    return; // already showing, do nothing

                setKeyboardMode(QTY_MODE);
                refreshQtyOptions();
            }

        }
    };

    /**
     * Background click handler for source 7 only.
     */
    private void clearFieldFocus(View view) {
        binding.tradePrice.clearFocus();
        binding.tradeQty.clearFocus();
    }

    private void showOrderTypePicker() {
        // Labels come from string resources named order_type_ plus each code, looked up by name at
        // run time; the chosen index maps back into this same list, so labels and codes must stay
        // in step.
        final ArrayList zeroOrderTypeCodes = (ArrayList) TradeUtils.orderTypeMap.get(exchangeCode);

        ArrayList listDisplay = new ArrayList();
        for (int i = 0; i < zeroOrderTypeCodes.size(); i++) {
            listDisplay.add(
                    AppBridge.getFormattedString(
                            AppBridge.getAppResources().
                                    getIdentifier("order_type_" + (String) zeroOrderTypeCodes.get(i), "string", AppBridge.getAppContext().getPackageName()
                                    )

                    )
            );

        }
        SortSpinnerDialog adapter = new SortSpinnerDialog(listDisplay);
        adapter.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int returnIndex, String returnValue) {
                selectedOrderTypeIndex = returnIndex;
                binding.orderType.setText(returnValue);
                orderType = (String) zeroOrderTypeCodes.get(selectedOrderTypeIndex);
                OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, fragment.getActivity());
                // Switching to a type without price clears and disables price; any other type
                // enables price and its step buttons again. The session row is then re-evaluated
                // for the new type.
                if (orderTypeStruct.getOrderTypeCode().equals("M")
                        || orderTypeStruct.getOrderTypeCode().equals("D")
                        || orderTypeStruct.getOrderTypeCode().equals("G")) {
                    binding.tradePrice.setText("");
                    binding.tradePrice.setEnabled(false);
                    if (priceUpButton != null) {
                        priceUpButton.setEnabled(false);
                        priceDownButton.setEnabled(false);
                    }
                } else {
                    binding.tradePrice.setEnabled(true);
                    if (priceUpButton != null) {
                        priceUpButton.setEnabled(true);
                        priceDownButton.setEnabled(true);
                    }
                }
                updateOrderTypeVisibility(orderType);
            }
        });
        // The picker opens on the last chosen index.
        adapter.selectIndex(selectedOrderTypeIndex);

        adapter.show();
    }

    private void updateOrderTypeVisibility(String orderType) {
        // The session row appears only when the exchange lists this order type for extended
        // sessions and a session picker exists; hasSession then decides whether placeNewOrder
        // sends the session.
        List prePostOrderTypeList = (List) TradeUtils.prePostOrderTypeMap.get(exchangeCode);

        boolean isLimit = false;
        if (prePostOrderTypeList!=null&&!prePostOrderTypeList.isEmpty())
        {
            isLimit = prePostOrderTypeList.contains(orderType);
        }

        if (isLimit && sessionPicker != null) {
            binding.tradingSessionGroup.setVisibility(View.VISIBLE);
            hasSession = true;
        } else {
            binding.tradingSessionGroup.setVisibility(View.GONE);
            hasSession = false;
        }
    }

    private void submitOrder() {
        // validateOrder shows its own message when it fails.
        if (!validateOrder()) return;

        orderAction.equals("M");
        double priceValue = getPrice();
        // The quantity is rewritten in its canonical format before the confirmation dialog reads
        // it.
        setTextAndCursor(binding.tradeQty, TradeUtils.formatQuantity(getQty()));

        String side = bidAsk.equals("B")
                ? "B"
                : "S";
        String code = stockCode;

        // The conflict check uses the intent account when given, else the displayed one.
        String accountNo = (account != null)
                ? account
                : binding.account.getText();

        // Handle NEW order
        if (orderAction.equals("N")) {
            // A new order is checked against existing orders with the chosen type, and a match
            // shows a message and stops. A modification uses the original queue type and goes on
            // only when price or quantity changed; otherwise a toast reports no change.
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, fragment.getActivity());
            boolean hasConflict = TradeUtils.hasConflictingOrder(exchangeCode, side, code, priceValue, accountNo, orderTypeStruct.getOrderTypeCode());
            if (hasConflict) {
                TradeUtils.showDirectTradeMessage();
                return;
            }
            String[] extraInfo = null;
            showConfirmDialog(extraInfo);
            return;
        }

        // Handle MODIFY order
        if (hasChanged()) {
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fragment.getActivity());
            boolean hasConflict = TradeUtils.hasConflictingOrder(exchangeCode, side, code, priceValue, accountNo, orderTypeStruct.getOrderTypeCode());
            if (hasConflict) {
                TradeUtils.showDirectTradeMessage();
                return;
            }
            String[] extraInfo = null;
            showConfirmDialog(extraInfo);
        } else {
            String msg = AppBridge.getFormattedString(R.string.modOrd_no_change);
            Toast.makeText(binding.getRoot().getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void buildSessionOptions() {
        // The session list follows the exchange's pre/post support value; blank, missing or "N"
        // builds no picker, so sessionPicker stays null and the session row stays hidden. Normal
        // is always first and at most one extra entry is added, e.g. "PrePost" yields values N and
        // PrePost.
        String prePostSupport = (String) TradeUtils.prePostSupportMap.get(exchangeCode);
        // If we don't have any extended-session support or explicitly N, nothing to do
        if (prePostSupport == null || AppBridge.isBlankString(prePostSupport) || prePostSupport.equals("N")) {
            return;
        }

        ArrayList sessionValues = new ArrayList();
        ArrayList sessionTitles = new ArrayList();

        // Always include Normal session
        sessionValues.add("N");
        sessionTitles.add(AppBridge.getFormattedString(R.string.OrdTicket_TradingSession_N));

        // Append Pre/Post/PrePost based on prePostSupport
        if (prePostSupport.equals("Pre")) {
            sessionValues.add("Pre");
            sessionTitles.add(AppBridge.getFormattedString(R.string.OrdTicket_TradingSession_Pre));
        }

        if (prePostSupport.equals("Post")) {
            sessionValues.add("Post");
            sessionTitles.add(AppBridge.getFormattedString(R.string.OrdTicket_TradingSession_Post));
        }

        if (prePostSupport.equals("PrePost")) {
            sessionValues.add("PrePost");
            sessionTitles.add(AppBridge.getFormattedString(R.string.OrdTicket_TradingSession_PrePost));
        }

        // Create picker and set its listener
        sessionPicker = new SortSpinnerDialog(sessionTitles);
        // The listener maps the chosen index back into sessionValues, so titles and values must be
        // added in the same order.
        sessionPicker.setOnSelectListener((returnIndex, returnValue) -> onOrderTypeChosen(sessionValues, returnIndex, returnValue));

        // Attach click listener to the UI container
        binding.tradingSessionLl.setOnClickListener(view -> onSessionClick(view));

        // Decide initial selection: if tradingSession is among our sessionValues, use its index; otherwise default to 0
        int defaultSelection = (sessionValues.contains(tradingSession)) ? sessionValues.indexOf(tradingSession) : 0;
        // Starts on the current tradingSession when it is offered, else on Normal at index 0.
        sessionPicker.selectIndex(defaultSelection);
    }

    private void onSessionClick(View view) {
        // The isShowing check stops a second tap from opening the picker again.
        if (sessionPicker != null && !sessionPicker.isShowing()) {
            sessionPicker.show();
        }
    }

    private void onOrderTypeChosen(ArrayList sessionValues, int returnIndex, String returnValue) {
        // Handles the session choice: it stores the session value for that index and shows its
        // title.
        tradingSession = (String) sessionValues.get(returnIndex);
        binding.tradingSession.setText(returnValue);
    }

    private void bindQuantityButtons() {
        // buttonType 0 keeps plus as up and minus as down; any other value swaps them, so the plus
        // view then steps down.
        if (SettingHelper.buttonType == 0) {
            priceUpButton = binding.btnPricePlus;
            priceDownButton = binding.btnPriceMinus;
            qtyUpButton = binding.btnQtyPlus;
            qtyDownButton = binding.btnQtyMinus;
        } else {
            priceUpButton = binding.btnPriceMinus;
            priceDownButton = binding.btnPricePlus;
            qtyUpButton = binding.btnQtyMinus;
            qtyDownButton = binding.btnQtyPlus;
        }
        AppBridge.setViewSize(priceUpButton, 30, 30);
        AppBridge.setViewSize(priceDownButton, 30, 30);
        AppBridge.setViewSize(qtyUpButton, 30, 30);
        AppBridge.setViewSize(qtyDownButton, 30, 30);

        // Each button has three listeners: a long click starts repeating after 300 ms, the touch
        // listener stops it on release or cancel, and a click either stops a repeat or applies one
        // step. Touch listeners return false so the button still receives click and long-click
        // events.
        priceUpButton.setOnTouchListener((v, event) -> onPriceUpTouch(v, event));

        qtyUpButton.setOnLongClickListener(v -> onQtyUpLongClick(v));
        qtyDownButton.setOnLongClickListener(v -> onQtyDownLongClick(v));
        priceUpButton.setOnLongClickListener(v -> onPriceUpLongClick(v));
        priceDownButton.setOnTouchListener((v, event) -> onPriceDownTouch(v, event));
        priceDownButton.setOnLongClickListener(v -> onPriceDownLongClick(v));
        priceUpButton.setOnClickListener(v -> onPriceUpClick(v));
        priceDownButton.setOnClickListener(v -> onPriceDownClick(v));
        qtyUpButton.setOnTouchListener((v, event) -> onQtyUpTouch(v, event));
        qtyUpButton.setOnClickListener(v -> onQtyUpClick(v));
        qtyDownButton.setOnTouchListener((v, event) -> onQtyDownTouch(v, event));
        qtyDownButton.setOnClickListener(v -> onQtyDownClick(v));

    }

    /**
     * A single step rounds the price down to the next tick through TradeUtils and puts the cursor
     * at the end of the new text.
     */
    private void onPriceDownClick(View view) {
        if (priceDownRepeating) {
            priceDownRepeating = false;
            handler.removeCallbacks(priceDownTask);
        } else {
            double price = getPrice();

            price = TradeUtils.roundDownPrice(price);
            setTextAndCursor(binding.tradePrice, TradeUtils.formatPriceDisplay(price));
        }
    }

    private boolean onQtyUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (qtyUpRepeating) {
                qtyUpRepeating = false;
                handler.removeCallbacks(qtyUpTask);
            }
        }
        return false;
    }

    private void onQtyUpClick(View view) {
        if (qtyUpRepeating) {
            qtyUpRepeating = false;
            handler.removeCallbacks(qtyUpTask);
        } else {
            long qty = getQty();

            // Steps by the stock's lot size through TradeUtils; US quantities use TradeUtils'
            // format, others the grouped pattern.
            qty = TradeUtils.roundUpLong(qty, stockInfo.getLotSize());

            setTextAndCursor(binding.tradeQty, usMarket ? TradeUtils.formatQuantity(qty) : qtyFormat.format(qty));
        }
    }

    private boolean onQtyDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (qtyDownRepeating) {
                qtyDownRepeating = false;
                handler.removeCallbacks(qtyDownTask);
            }
        }
        return false;
    }

    private void onQtyDownClick(View view) {
        if (qtyDownRepeating) {
            qtyDownRepeating = false;
            handler.removeCallbacks(qtyDownTask);
        } else {
            long qty = getQty();
            qty = TradeUtils.roundDownLong(qty, stockInfo.getLotSize());

            setTextAndCursor(binding.tradeQty, usMarket ? TradeUtils.formatQuantity(qty) : qtyFormat.format(qty));
        }
    }

    private boolean onPriceUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (priceUpRepeating) {
                priceUpRepeating = false;
                handler.removeCallbacks(priceUpTask);
            }
        }
        return false;
    }

    private boolean onQtyUpLongClick(View view) {
        // The long click is consumed, so the press does not also end in a click.
        qtyUpRepeating = true;
        handler.postDelayed(qtyUpTask, 300);
        return true;
    }

    private boolean onQtyDownLongClick(View view) {
        qtyDownRepeating = true;
        handler.postDelayed(qtyDownTask, 300);
        return true;
    }

    private boolean onPriceUpLongClick(View view) {
        priceUpRepeating = true;
        handler.postDelayed(priceUpTask, 300);
        return true;
    }

    private boolean onPriceDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (priceDownRepeating) {
                priceDownRepeating = false;
                handler.removeCallbacks(priceDownTask);
            }
        }
        return false;
    }

    private boolean onPriceDownLongClick(View view) {
        priceDownRepeating = true;
        handler.postDelayed(priceDownTask, 300);
        return true;
    }

    private void onPriceUpClick(View view) {
        if (priceUpRepeating) {
            priceUpRepeating = false;
            handler.removeCallbacks(priceUpTask);
        } else {
            // single click
            double price = getPrice();
            price = TradeUtils.roundUpPrice(price);
            setTextAndCursor(binding.tradePrice, TradeUtils.formatPriceDisplay(price));
        }
    }

    /**
     * Repeats every 80 ms after the first 300 ms delay while the flag holds; holding for one
     * second gives steps at 300, 380 and so on up to 940 ms, nine in all. Each run reads the field
     * again, so steps build on the last shown value.
     */
    private final Runnable priceUpTask = new Runnable() {
        @Override
        public void run() {
            double price = getPrice();
            price = TradeUtils.roundUpPrice(price);
            setTextAndCursor(binding.tradePrice, TradeUtils.formatPriceDisplay(price));
            if (priceUpRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };

    private final Runnable priceDownTask = new Runnable() {
        @Override
        public void run() {
            double price = getPrice();
            price = TradeUtils.roundDownPrice(price);
            setTextAndCursor(binding.tradePrice, TradeUtils.formatPriceDisplay(price));
            if (priceDownRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };

    private final Runnable qtyUpTask = new Runnable() {
        @Override
        public void run() {
            long qty = getQty();
            qty = TradeUtils.roundUpLong(qty, stockInfo.getLotSize());
            setTextAndCursor(binding.tradeQty, usMarket ? TradeUtils.formatQuantity(qty) : qtyFormat.format(qty));
            if (qtyUpRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };

    private final Runnable qtyDownTask = new Runnable() {
        @Override
        public void run() {
            long qty = getQty();
            qty = TradeUtils.roundDownLong(qty, stockInfo.getLotSize());
            setTextAndCursor(binding.tradeQty, usMarket ? TradeUtils.formatQuantity(qty) : qtyFormat.format(qty));
            if (qtyDownRepeating) {
                handler.postDelayed(this, 80);
            }
        }
    };

    /**
     * A modification is judged by the existing queue type and a new order by the selected type;
     * codes M, D and G count as orders without price.
     */
    private boolean isMarketOrder() {
        OrderTypeStruct orderTypeStruct;
        if (orderAction.equals("M")) {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fragment.getActivity());
        } else {
            orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, fragment.getActivity());
        }
        return "M".equals(orderTypeStruct.getOrderTypeCode())
                || "D".equals(orderTypeStruct.getOrderTypeCode())
                || "G".equals(orderTypeStruct.getOrderTypeCode());
    }

    /**
     * Cases 2 and 5 show the reference bar without an account row, 5 replacing the reference with
     * the liquidate label and hiding the type; 3, 4 and 7 show the buy/sell tabs, 7 also hiding
     * the keypad until a field is focused; 6 locks the account row when the intent named one.
     * Other values keep layout defaults.
     */
    private void applySourceVisibility() {
        switch (source) {
            case 1:
                binding.accountLl.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.llRefOn.setVisibility(View.VISIBLE);
                binding.accountLl.setVisibility(View.GONE);
                binding.modifyRefNo.setText("("+refNo+")");
                break;
            case 3:
                binding.accountLl.setVisibility(View.GONE);
                binding.llBuySellTab.setVisibility(View.VISIBLE);
                break;
            case 4:
                binding.llBuySellTab.setVisibility(View.VISIBLE);
                binding.accountLl.setVisibility(View.VISIBLE);
                break;
            case 5:
                binding.llRefOn.setVisibility(View.VISIBLE);
                binding.accountLl.setVisibility(View.GONE);
                binding.modifyType.setVisibility(View.GONE);
                binding.modifyRefNo.setText(AppBridge.getFormattedString(R.string.portfolio_liquidate));
                break;
            case 6:
                binding.accountLl.setVisibility(View.VISIBLE);
                if (!TradeUtils.isEmptyValue(account)) {
                    // account is fixed, so the account cannot be switched
                    binding.accountLl.setOnClickListener(null);
                    binding.accSelect.setVisibility(View.GONE);
                }
                break;
            case 7:
                binding.accountLl.setVisibility(View.GONE);
                binding.llBuySellTab.setVisibility(View.VISIBLE);
                binding.viewSwitcher.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private boolean validateOrder() {
        // Checks stop at the first failure: a positive price unless the type takes none, a
        // quantity valid for the lot size, a known order type, then a settlement currency unless
        // localeTag is "S". An invalid quantity is selected so typing replaces it.
        if (!isMarketOrder() && getPrice() <= 0) {
            Toast toast = Toast.makeText(binding.getRoot().getContext(), AppBridge.getFormattedString(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }
        if (!TradeUtils.isValidQuantity(getQty(), stockInfo.getLotSize())) {
            Toast.makeText(binding.getRoot().getContext(), AppBridge.getFormattedString(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT).show();
            binding.tradeQty.selectAll();
            return false;
        }
        String orderTypeCode = orderAction.equals("M")
                ? queueType : orderType;
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeCode, fragment.getActivity());
        if (orderTypeStruct.getOrderTypeCode().isEmpty()) {
            Toast.makeText(binding.getRoot().getContext(), AppBridge.getFormattedString(R.string.RTN00202), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!AppConfig.localeTag.equals("S")
                && (settleCcy.isEmpty() || settleCcy.equals("---"))) {
            // "---" is the placeholder set while no currency is chosen, so it fails like an empty
            // value.
            Toast toast = Toast.makeText(binding.getRoot().getContext(), AppBridge.getFormattedString(R.string.OrdTicket_invalid_settlementCcy), Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }
        return true;
    }

    private void onPickerClick(View view) {
        // Opens the value list for whichever field is focused.
        showFieldOptions(focusedField);
    }

    /**
     * Index of the chosen order type in the exchange list; restored when the picker opens.
     */
    private int selectedOrderTypeIndex = 0;

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // For source 7 the keypad switcher is visible only while a field has focus.
            if (source == 7) {
                binding.viewSwitcher.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
            if (hasFocus) {
                focusedField = (EditText) v;
                // Gaining focus reformats the other field: quantity focus rewrites price in its
                // format unless the type takes no price, and price focus rewrites quantity with
                // grouping. The shared key becomes "00" for quantity and "." for price.
                if (focusedField == binding.tradeQty) {
                    if (!isMarketOrder()) {
                        double price = getPrice();
                        binding.tradePrice.setText(formatPrice(price));
                    }
                    dotButton.setText("00");
                    toggleKeyboardPanel(true);
                } else if (focusedField == binding.tradePrice) {
                    long qty = getQty();
                    binding.tradeQty.setText(qtyFormat.format(qty));
                    dotButton.setText(".");
                    toggleKeyboardPanel(false);
                }

                showQuickButtons();
                moveCursorToEnd();
            }
        }
    };

    /**
     * 我的报价
     */
    public void showQuoteDialog() {
        // 首次请求行情
        requestOrderBookFields();

        // The binding is inflated each time but the dialog is created once and reused; as it is
        // not cancelable, only the close button or a price choice dismisses it.
        binding2 = app.trade.binding.TradeTicketQuoteBinding.inflate(LayoutInflater.from(AppBridge.getCurrentActivity()));
        if (quoteDialog == null) {
            quoteDialog = new Dialog(AppBridge.getCurrentActivity(), R.style.MyDialog);
            quoteDialog.setCancelable(false);
        }
        quoteDialog.setContentView(binding2.getRoot());
        quoteDialog.setOnDismissListener(dialog -> onQuoteDialogDismiss(dialog));
        // All three levels show a formatted zero until the first push reaches applyQuoteResult.
        quoteLevel1 = 0;
        quoteLevel3 = 0;
        quoteLevel2 = 0;
        AppBridge.setViewSize(binding2.btnClose, 18, 18);
        binding2.btnBidPrice.setText(formatPrice(quoteLevel1));
        binding2.btnNominalPrice.setText(formatPrice(quoteLevel2));
        binding2.btnAskPrice.setText(formatPrice(quoteLevel3));
        binding2.llBidPrice.setOnClickListener(v -> onPriceOneSelected(v));

        binding2.llNominalPrice.setOnClickListener(v -> onPriceTwoSelected(v));
        binding2.llAskPrice.setOnClickListener(v -> onPriceThreeSelected(v));
        AppBridge.setViewSize(binding2.llBidPrice, 75, -2);
        AppBridge.setViewSize(binding2.llNominalPrice, 75, -2);
        AppBridge.setViewSize(binding2.llAskPrice, 75, -2);
        // Delayed accounts get the delayed colour, label and delay message; the remark row hides
        // only for streaming accounts.
        if (AccountState.isRealTimeStreaming()) {
            applyQuoteColors("RT");
            binding2.rtText.setText(AppBridge
                    .getFormattedString(R.string.OrdTicket_RTQuote));
        } else if (AccountState.isRealTimeSnapshot()) {
            applyQuoteColors("RT");
            binding2.rtText.setText(AppBridge
                    .getFormattedString(R.string.OrdTicket_RTQuote));
        } else {
            applyQuoteColors("DL");
            binding2.rtText.setText(AppBridge
                    .getFormattedString(R.string.OrdTicket_DLQuote));
            binding2.quoteDelayMsg.setVisibility(View.VISIBLE);
        }

        if (AccountState.isRealTimeStreaming()) {
            binding2.remalkLl.setVisibility(View.GONE);
        } else {
            binding2.remalkLl.setVisibility(View.VISIBLE);
        }

        binding2.btnClose.setOnClickListener(v -> onQuoteDialogClose(v));
        quoteDialog.show();
    }

    /**
     * When price is disabled for a no-price type a tap only closes the dialog; otherwise the ask
     * price is copied into the price field.
     */
    private void onPriceThreeSelected(View v) {
        if (!binding.tradePrice.isEnabled()) {
            quoteDialog.dismiss();
            return;
        }
        binding.tradePrice.setText(formatPrice(quoteLevel3));
        quoteDialog.dismiss();
        moveCursorToEnd();
    }

    private void onPriceTwoSelected(View v) {
        if (!binding.tradePrice.isEnabled()) {
            quoteDialog.dismiss();
            return;
        }
        binding.tradePrice.setText(formatPrice(quoteLevel2));
        quoteDialog.dismiss();
        moveCursorToEnd();
    }

    private void onQuoteDialogClose(View v) {
        quoteDialog.dismiss();
    }

    private void onPriceOneSelected(View v) {
        if (!binding.tradePrice.isEnabled()) {
            quoteDialog.dismiss();
            return;
        }
        binding.tradePrice.setText(formatPrice(quoteLevel1));
        quoteDialog.dismiss();
        moveCursorToEnd();
    }

    private static void onRequestError(ResponseError error) {
        TradeUtils.showNetErrorDialog();
    }

    /**
     * Modification replies go to handleModifyResult.
     */
    private void onConfirmResponse(String response) {
        handleModifyResult(response);
    }

    private void onAccountClick(View v) {
        if (!accountPopup.isShowing()) {
            accountPopup.showPopup(binding.accountLl, false);
        }
    }

    /**
     * Submits the modification of refNo with the current price and quantity, first setting
     * orderRequest's flags to "Y" and "N" so values left by an earlier dialog are replaced.
     */
    protected void requestConfirmOrder() {
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        TradeApi.modifyOrder(
                (Response.Listener<String>) this::onConfirmResponse,
                GlobalTicket::onRequestError,
                (String) SessionStore.values.get("sessionId"),
                refNo,
                getPrice(),
                getQty(),
                exchangeCode,
                orderRequest.getConsiderationWarning(),
                orderRequest.getToCC()
        );
    }

    /**
     * Sends whatever orderRequest holds, so placeNewOrder must have filled it first; the
     * consideration and approval dialogs call this again after changing only the flags. Network
     * errors show the shared error dialog.
     */
    protected void placeOrder() {
        TradeApi.newOrder(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handlePlaceResult(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        TradeUtils.showNetErrorDialog();
                    }
                },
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
                "",
                orderRequest.getSettleCcy(),
                orderRequest.getTradingSession(),
                orderRequest.getExchangeId());
    }

    public void clearConfirmViews() {
        // The quantity tables are emptied before refreshQtyOptions adds rows, otherwise each
        // rebuild would append four more rows per table.
        if (binding.qtyKeypad.buyTable.getChildCount() > 0)
            binding.qtyKeypad.buyTable.removeAllViews();
        if (binding.qtyKeypad.sellTable.getChildCount() > 0)
            binding.qtyKeypad.sellTable.removeAllViews();
    }

    protected void placeNewOrder() {
        String side = bidAsk;
        String rawOrderTypeCode = orderAction.equals("M")
                ? queueType : orderType;
        OrderTypeStruct tradeOrderType = OrderTypeStruct.getOrderTypeStruct(rawOrderTypeCode, AppBridge.getAppContext());
        String orderTypeCode = tradeOrderType.getOrderTypeCode(); // e.g. 'M' or 'L'
        String settleCcyValue = settleCcy;

        // Sources 2, 3, 5 and 6 use the intent account or the one stored in AppConfig.appVersion;
        // all other sources use the displayed account.
        String accountNo = source != 3 &&
                source != 2 &&
                source != 5 &&
                source != 6
                ? binding.account.getText()
                : (!TradeUtils.isEmptyValue(account) ? account : AppConfig.appVersion);

        // Client id and account type come from the stored HKD account record, falling back to the
        // account number and "C" when no record exists.
        Account accInfo = TradeStorage.getAccount(accountNo, "HKD");
        String clientId = accountNo;
        String accType = "C";
        if (accInfo != null) {
            clientId = accInfo.getClientId();
            accType = accInfo.getAccType();
        }

        orderRequest.setSessionId((String) SessionStore.values.get("sessionId"));
        orderRequest.setClientId(clientId);
        orderRequest.setAccId(accountNo);
        orderRequest.setAccType(accType);
        orderRequest.setOrderSide(side);
        orderRequest.setSecId(stockCode);
        orderRequest.setOrderType(orderTypeCode);
        orderRequest.setPrice(getPrice());
        orderRequest.setQty(getQty());
        orderRequest.setSettleCcy(settleCcyValue);
        // The session is sent only while the session row is visible, otherwise as an empty string.
        orderRequest.setTradingSession(hasSession ? tradingSession : "");
        orderRequest.setExchangeId(exchangeCode);
        // Each fresh submission starts with flags "Y" and "N"; the warning and approval dialogs
        // change them for resubmission.
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        placeOrder();
    }

    public void showConfirmDialog(String[] rtnMsg) {
        // The total is quantity times price, e.g. 2,000 at 3.5 gives 7,000, formatted by magnitude
        // for the dialog. Modifications take the intent or stored account for source 2 and new
        // orders for sources 3, 5 and 6; other cases use the displayed account.
        TradeUtils.dismissLoadingDialog();
        double price = getPrice();
        long qty = getQty();
        double totalAmount = qty * price;

        final String priceStr = formatPrice(price);
        final boolean isModify = orderAction.equals("M");
        boolean isMarketOrder = isMarketOrder();
        String accountNo = null;
        if (isModify) {
            accountNo = source == 2
                    ? (!TradeUtils.isEmptyValue(account) ? account : AppConfig.appVersion) : binding.account.getText();

        } else {
            accountNo = (source == 3 ||
                    source == 5 ||
                    source == 6)
                    ? (!TradeUtils.isEmptyValue(account) ? account : AppConfig.appVersion)
                    : binding.account.getText();
        }

        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fragment.getActivity());
        // For a new order, the price field is cleared and disabled for types that take no price, or
        // when the queue type is A or M. A modification keeps its price.
        if (!isModify && (isMarketOrder ||
                orderTypeStruct.getOrderTypeCode().equals("A") ||
                orderTypeStruct.getOrderTypeCode().equals("M"))) {
            binding.tradePrice.setText("");
            binding.tradePrice.setEnabled(false);
        }

        OrderConfirmDialog.OrderInfo orderInfo = new OrderConfirmDialog.OrderInfo();
        orderInfo.extraFields = rtnMsg;
        orderInfo.orderType = orderAction;
        orderInfo.accountNo = accountNo;
        orderInfo.remark = refNo;
        // A modification shows its queue type's name and no session text; a new order shows the
        // picked type and session. hidePrice hides the price for no-price types.
        orderInfo.action = isModify ? AppBridge.getFormattedString(orderTypeStruct.getOrderTypeStringId()) : binding.orderType.getText();
        orderInfo.hidePrice = isMarketOrder;
        orderInfo.side = bidAsk;
        orderInfo.stockCode = stockCode;
        orderInfo.stockName = stockInfo.getStockName();
        orderInfo.currency = stockInfo.getCurrency();
        orderInfo.price = priceStr;
        orderInfo.qty = qtyFormat.format(qty);
        orderInfo.amountSuffix = TradeUtils.formatAmountByMagnitude(price, totalAmount);
        orderInfo.settleCurrency = settleCcy;
        orderInfo.exchangeCode = exchangeCode;
        orderInfo.showTradingSession = hasSession;
        orderInfo.tradingSession = isModify ? "" : binding.tradingSession.getText();


        // Confirming shows a loading spinner, then sends a new order through placeNewOrder or a
        // modification through requestConfirmOrder.
        OrderConfirmDialog.ConfirmListener listener = new OrderConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Show loading spinner while we fire off the appropriate request

                TradeUtils.showLoadingDialog();

                if (!isModify) {

                    placeNewOrder();
                } else {
                    requestConfirmOrder();
                }
            }

            @Override
            public void onCancel() {
            }
        };

        OrderConfirmDialog confirmDialog = new OrderConfirmDialog(fragment.getActivity(), orderInfo, listener);
        confirmDialog.show();
    }

    protected double getPrice() {
        // An empty field parses as zero. US prices go through TradeUtils, others through
        // priceFormat, e.g. "1,234.5" gives 1234.5; text the pattern cannot parse is logged and
        // gives 0.
        String text = binding.tradePrice.getText().toString();
        if (text.isEmpty()) text = "0.000";

        if (usMarket) {
            return TradeUtils.parseAmountSafe(text);
        }

        try {
            return priceFormat.parse(text).doubleValue();
        } catch (ParseException e) {
            AppLog.error("TradeBidAskGlobalTicket", e.toString());
            return 0;
        }
    }

    /**
     * Registers the controller that is told when the ticket is dismissed.
     */
    public void setCallback(PopupController pc) {
        popupController = pc;
    }

    /**
     * Strips grouping commas; an empty field is rewritten to "0" as a side effect.
     */
    private String getQtyText() {
        String text = binding.tradeQty.getText().toString().replaceAll(",", "");
        if (text.isEmpty()) {
            binding.tradeQty.setText("0");
            text = "0";
        }
        return text;
    }

    protected long getQty() {
        // Reading may rewrite the field: empty becomes "0", a US value longer than 16 digits is
        // capped at 9999999999999999, and a non-US value above Integer.MAX_VALUE resets to 0, e.g.
        // "3,000,000,000" gives 0. Unparsable text is logged and returns 0.
        String text = binding.tradeQty.getText().toString().replaceAll(",", "");
        if (text.isEmpty()) {
            binding.tradeQty.setText("0");
            text = "0";
        }
        long qty = 0;

        try {
            if (usMarket) {
                if (text.length() > 16) {
                    qty = 9999999999999999L;
                    binding.tradeQty.setText(TradeUtils.formatQuantity(qty));
                    binding.tradeQty.setSelection(binding.tradeQty.getText().length());
                } else {
                    qty = Long.parseLong(text);
                }
            } else {
                qty = Long.parseLong(text);
                if (qty > Integer.MAX_VALUE) {
                    qty = 0;
                    binding.tradeQty.setText(String.valueOf(qty));
                }
            }
        } catch (NumberFormatException e) {
            AppLog.error("TradeBidAskGlobalTicket", e.toString());
        }
        return qty;
    }

    TradeTicketQuoteBinding binding2;

    /**
     * 重写接收行情
     */

    @Override
    public void refresh(ArrayList result) {
        // While the quote dialog is open pushes update its bid, nominal and ask prices; otherwise
        // they update the ticket. Only the first record is used.
        if (!result.isEmpty()) {
            if (quoteDialog != null
                    && quoteDialog.isShowing()) {
                applyQuoteResult((QuoteRecord) result.get(0));
            } else {
                applyStockInfo((QuoteRecord) result.get(0));
            }
        }
    }

    @Override
    public void _refreshUI(Message message) {
        // Message 11113 carries a timestamp and trade status, which are logged, and the timestamp
        // is shown in the quote dialog while its binding exists; MULTIQUOTE_GLOBAL_DATA carries
        // JSON parsed into quote records for refresh. Other messages are ignored.
        int what = message.what;
        if (what != 11113) {
            if (what == MULTIQUOTE_GLOBAL_DATA) {
                refresh(TradeUtils.parseQuoteJson(message.getData().getString("Json", ""), usMarket));
            }
        } else {
            BaseBundle data = message.getData();
            if (data != null) {
                String timeStamp = data.getString("TimeStamp");
                String tradeStatus = data.getString("TradeStatus");
                AppLog.debug("USQuote", "QuoteTime\uff1a " + timeStamp);
                AppLog.debug("USQuote", "\u4ea4\u6613\u72b6\u6001\uff1a " + tradeStatus);
                if (binding2 != null) {
                    binding2.updateTime.setText(timeStamp);
                }
            }
        }
    }

    public void handleModifyResult(String result) {
        // A non-JSON reply keeps RTN00001. A JSON reply with returnCode supplies the order id,
        // approval flag and notional values; one with errorCode takes that code; any other becomes
        // RTN00002.
        String errorMessage = "";
        String returnCode = "RTN00001";
        String origOrderId = refNo;
        String ccAvailable = null;

        Map resultData = null;
        String notionalValue = "";
        String orderAmount = "";

        boolean isJson = TradeUtils.isJsonObjectString(result);
        if (isJson) {
            resultData = TradeUtils.parseJsonToMap(result);
            if (resultData.containsKey("returnCode")) {
                returnCode = (String) resultData.get("returnCode");
                origOrderId = (String) resultData.get("origOrderId");
                ccAvailable = (String) resultData.get("ccAvailable");
                notionalValue = resultData.containsKey("notionalValue") ? (String) resultData.get("notionalValue") : "";
                orderAmount = resultData.containsKey("orderAmount") ? (String) resultData.get("orderAmount") : "";
            } else if (resultData.containsKey("errorCode")) {
                returnCode = (String) resultData.get("errorCode");
            } else {
                returnCode = "RTN00002";
            }
            errorMessage = resultData.containsKey("errorMessage") ? (String) resultData.get("errorMessage") : "";
        }
        resultCode = returnCode;

        final String code = returnCode;

        // -100 opens the consideration warning with the reply's rate and amount, and an approval
        // flag of Y opens the approval dialog; both return before any result dialog.
        if (code.equals("-100")) {
            // Show consideration warning using exRate and considerationAmount from resultData
            showConsiderationWarning(Double.valueOf((String) resultData.get("exRate")), Double.valueOf((String) resultData.get("considerationAmount")));
            return;
        }

        if (ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(returnCode);
            return;
        }

        String title;
        String message = "";

        // Code "0" dismisses the ticket with a success title. A failure prefers the URL-decoded
        // server message, keeping the raw one if decoding throws; with no message, 20118 formats
        // the notional value and order amount, and other codes show the code with its mapped text.
        if (returnCode.equals("0")) {
            title = AppBridge.getFormattedString(R.string.modOrd_change_success);
            popup.dismiss();
        } else {
            title = AppBridge.getFormattedString(R.string.trade_alert_title_fail);
            AppLog.error("errorMsg", result);
            String errorMessage02;
            try {
                errorMessage02 = TradeUtils.urlDecodeMessage(errorMessage);
            } catch (Exception e) {
                errorMessage02 = errorMessage;
            }
            if (errorMessage == null || errorMessage.equals("")) {
                if (returnCode.equals("20118")) {
                    String notionalValue02 = TradeUtils.normalizeAmount(notionalValue);
                    String orderAmount02 = TradeUtils.normalizeAmount(orderAmount);
                    message = AppBridge.getFormattedString(R.string.trade_alert_modifyOrder_notional_value_failed, notionalValue02, orderAmount02, ReturnCodeMessages.getReturnMessage(returnCode, AppBridge.getAppResources(), resultData != null ? (String) resultData.get("returnMsg") : ""));
                } else {
                    message = AppBridge.getFormattedString(R.string.trade_alert_modifyOrder_failed, returnCode, ReturnCodeMessages.getReturnMessage(returnCode, AppBridge.getAppResources(), resultData != null ? (String) resultData.get("returnMsg") : ""));
                }
            } else {
                message = errorMessage02;
            }
        }

        // The reference number is appended only on success.
        if (origOrderId != null && returnCode.equals("0")) {
            message = message + AppBridge.getFormattedString(R.string.OrdTicket_RefNo) + ": " + origOrderId;
        }

        // -3 defers to TradeUtils' dialog; any other code dismisses the spinner and shows the
        // message, and confirming a success asks the host fragment to reload when it is a
        // QuoteIntegrate.
        if (code.equals("-3")) {
            TradeUtils.showConfirmDialog();
        } else {
            TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0);
            tradeMsgDialog.setTitle(title);
            TradeUtils.dismissLoadingDialog();
            tradeMsgDialog.showMsg(message);
            tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (resultCode.equals("0") && fragment instanceof QuoteIntegrate) {
                        ((QuoteIntegrate) fragment).sendRequest();
                    }
                }
            });
        }
    }

    /**
     * Codes 20008 and 20024 get their own titles with the code; others get a blank title.
     * Confirming sets toCC to "Y" and resubmits the same way the consideration warning does;
     * cancelling leaves the ticket open.
     */
    private void showApprovalDialog(String errorCode) {
        TradeUtils.dismissLoadingDialog();
        String title = " ";
        if (errorCode.equals("20008")) {
            title = AppBridge.getFormattedString(R.string.approval_dialog_title_08) + "(" + errorCode + ")";
        } else if (errorCode.equals("20024")) {
            title = AppBridge.getFormattedString(R.string.approval_dialog_title_24) + "(" + errorCode + ")";
        }
        final TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(1, "-100");
        tradeMsgDialog.setTitle(title);
        tradeMsgDialog.setBothBtnText(AppBridge.getFormattedString(R.string.approval_dialog_toCC), AppBridge.getFormattedString(R.string.approval_dialog_cancel));
        tradeMsgDialog.showMsg(AppBridge.getFormattedString(R.string.approval_dialog_msg));
        tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                TradeUtils.showLoadingDialog();
                orderRequest.setToCC("Y");
                if (orderAction.equals("N")) {
                    placeOrder();
                } else {
                    TradeApi.modifyOrder((Response.Listener<String>) response -> this.handleResult(response), error -> onRequestError(error), (String) SessionStore.values.get("sessionId"), refNo, getPrice(), getQty(), exchangeCode, orderRequest.getConsiderationWarning(), orderRequest.getToCC());
                }
            }

            private void handleResult(String response) {
                handleModifyResult(response);
            }

            private static void onRequestError(ResponseError error) {
                TradeUtils.showNetErrorDialog();
            }
        });
        tradeMsgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            @Override
            public void doCancle() {
            }
        });
    }

    private void hideQuickButtons() {
        binding.tableRowSpinner.setVisibility(View.GONE);
        binding.line.setVisibility(View.GONE);
    }

    /**
     * Drops the dialog binding so timestamp pushes no longer write into it, and unsubscribes the
     * dialog's codes and field ids.
     */
    private void onQuoteDialogDismiss(DialogInterface dialog) {
        // 删除行情订阅
        binding2 = null;
        removeRequest(codes, tradeCodes);
        codes.clear();
        tradeCodes.clear();
    }

    /**
     * Shows the hint row for the focused field; tapping it opens showFieldOptions.
     */
    private void showQuickButtons() {
        binding.tvKey.setText(buildHintText());
        binding.tableRowSpinner.setVisibility(View.VISIBLE);
        binding.line.setVisibility(View.VISIBLE);
        binding.tableRowSpinner.setOnClickListener(view -> onPickerClick(view));
    }

    /**
     * Left empty; this ticket subscribes through requestStockInfo and requestOrderBookFields.
     */
    @Override
    public void sendRequest() {
    }

    /**
     * The "50" in the hint matches the 50 steps showFieldOptions offers in each direction.
     */
    private String buildHintText() {
        if (focusedField == binding.tradePrice) {
            keypadHint = AppBridge.getFormattedString(R.string.orderSpinnerValue_left)
                    + " 50 " + AppBridge.getFormattedString(R.string.orderSpinnerValue_price_right);
        } else if (focusedField == binding.tradeQty) {
            keypadHint = AppBridge.getFormattedString(R.string.orderSpinnerValue_left)
                    + " 50 " + AppBridge.getFormattedString(R.string.orderSpinnerValue_qty_right);
        }
        return keypadHint;
    }

    /**
     * Without a cached quote the list is a single "0". With one, the current value, a price first
     * rounded up to a tick, sits between up to 50 values below and 50 above; the downward loop
     * stops early once stepping repeats a value. Steps come from TradeUtils.
     */
    private void showFieldOptions(EditText targetField) {
        final ArrayList hintList = new ArrayList();
        int centerIndex = 0;
        String hintText = "";
        QuoteRecord quoteRecord = MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchangeCode, stockCode));
        if (quoteRecord == null) {
            if (focusedField == binding.tradeQty) {
                hintList.add("0");
                hintText = AppBridge.getFormattedString(R.string.OrdTicket_Qty);
            } else if (focusedField == binding.tradePrice) {
                hintList.add("0");
                hintText = AppBridge.getFormattedString(R.string.OrdTicket_Price);
            }
        } else {
            String currentInput = targetField != null ? targetField.getText().toString() : "";
            TradeUtils.parseIntOr(quoteRecord.getPriceScale(), 0);
            int lotSize = TradeUtils.parseIntOr(quoteRecord.getLotSize(), 0);
            if (focusedField == binding.tradeQty) {
                long baseQty = currentInput.isEmpty()
                        ? 0
                        : parseQtyValue(currentInput);
                hintList.add(0, qtyFormat.format(baseQty));
                long qtyIterator = baseQty;
                for (int i = 0; i < 50; i++) {
                    qtyIterator = TradeUtils.roundDownLong(qtyIterator, lotSize);
                    if (hintList.contains(qtyFormat.format(qtyIterator))) break;
                    hintList.add(0, qtyFormat.format(qtyIterator));
                }
                // centerIndex marks the current value: if the downward loop added 5 entries it is
                // 5, and with 50 upward entries the list holds 56.
                centerIndex = hintList.size() - 1;
                long upIterator = baseQty;
                for (int i = 0; i < 50; i++) {
                    upIterator = TradeUtils.roundUpLong(upIterator, lotSize);
                    hintList.add(qtyFormat.format(upIterator));
                }
                hintText = AppBridge.getFormattedString(R.string.OrdTicket_Qty);
            } else if (focusedField == binding.tradePrice) {
                double baseAmount = currentInput.isEmpty()
                        ? 0
                        : TradeUtils.parseAmountSafe(currentInput);
                if (!TradeUtils.isTickAligned(baseAmount)) {
                    baseAmount = TradeUtils.roundUpPrice(baseAmount);
                }
                hintList.add(0, TradeUtils.formatPriceDisplay(baseAmount));
                double priceIterator = baseAmount;
                for (int i = 0; i < 50; i++) {
                    double downPrice = TradeUtils.roundDownPrice(priceIterator);
                    if (priceIterator == downPrice) break;
                    hintList.add(0, TradeUtils.formatPriceDisplay(downPrice));
                    priceIterator = downPrice;
                }
                centerIndex = hintList.size() - 1;
                double priceIteratorUp = baseAmount;
                for (int i = 0; i < 50; i++) {
                    priceIteratorUp = TradeUtils.roundUpPrice(priceIteratorUp);
                    hintList.add(TradeUtils.formatPriceDisplay(priceIteratorUp));
                }
                hintText = AppBridge.getFormattedString(R.string.OrdTicket_Price);
            }
            if (!ascending) {
                ArrayList descending = new ArrayList();
                int size = hintList.size();
                for (int i = size - 1; i >= 0; i--) {
                    descending.add((String) hintList.get(i));
                }
                // Reversing moves the current value to size minus index minus 1, e.g. 56 - 5 - 1 =
                // 50, so the picker still opens on it.
                centerIndex = size - centerIndex - 1;
                hintList.clear();
                hintList.addAll(descending);
            }
        }

        qtyPicker = new SortSpinnerDialog(hintList, hintText);
        // The index is selected after show so the open picker scrolls to the current value.
        qtyPicker.show();
        qtyPicker.selectIndex(centerIndex);

        qtyPicker.setOnSelectListener((i,s )->setFieldText(i,s));
    }

    private void setFieldText(int which, String value) {
        // Selections into a disabled field, as price is for no-price types, are ignored; otherwise
        // the cursor goes to the end.
        if (focusedField.isEnabled()) {
            focusedField.setText(value);
            focusedField.setSelection(value.length());
        }
    }

    /**
     * For quantity the digit replaces any selection at the cursor, then the text is regrouped and
     * the cursor moved by the change in length: "1,234" with cursor 5 plus "5" becomes "12,345",
     * so the cursor is 5 + (6 - 5) = 6. A cursor of 0 becomes 1. Price digits are appended only
     * when enabled.
     */
    private void onKeypadDigit(int digit, View view) {
        EditText field = focusedField;
        if (field != null) {
            if (field == binding.tradeQty) {
                int length = field.getText().toString().length();
                String text = (String) ((Button) view).getText();
                int start = focusedField.getSelectionStart();
                int end = focusedField.getSelectionEnd();
                if (end != start) {
                    focusedField.getText().delete(start, end);
                }
                focusedField.getText().insert(start, text);
                // reformat the quantity after inserting the digit
                if (usMarket) {
                    String raw = getQtyText();
                    binding.tradeQty.setText(TradeUtils.formatQuantityText(raw));
                } else {
                    long value = getQty();
                    binding.tradeQty.setText(qtyFormat.format(value));
                }
                int cursor = start + (focusedField.getText().toString().length() - length);
                if (cursor > 0) {
                    focusedField.setSelection(cursor);
                } else {
                    focusedField.setSelection(1);
                }
            } else if (field.isEnabled()) {
                focusedField.append(String.valueOf(digit));
            }
        }
    }

    /**
     * Stores the mode in the static field, switches the displayed child only when needed and
     * highlights the chosen tab.
     */
    private void setKeyboardMode(int mode) {
        keyboardMode = mode;
        if (binding.viewSwitcher.getDisplayedChild() != mode) {
            binding.viewSwitcher.setDisplayedChild(mode);
        }

        if (mode == DEFAULT_MODE) {
            binding.keyboardModeDefault.setBackgroundColor(AppBridge.getColorById(R.color.keyboard_tab_selected));
            binding.keyboardModeQty.setBackgroundColor(Color.TRANSPARENT);
        } else {
            binding.keyboardModeDefault.setBackgroundColor(Color.TRANSPARENT);
            binding.keyboardModeQty.setBackgroundColor(AppBridge.getColorById(R.color.keyboard_tab_selected));
        }
    }

    /**
     * The mode row shows only for quantity, reopening the last mode and refreshing the tables when
     * it is QTY_MODE; for price the default child is forced.
     */
    private void toggleKeyboardPanel(boolean show) {
        if (show) {
            binding.modeRow.setVisibility(View.VISIBLE);
            setKeyboardMode(keyboardMode);
            if (keyboardMode == QTY_MODE) {
                refreshQtyOptions();
            }
        } else {
            binding.modeRow.setVisibility(View.GONE);
            if (binding.viewSwitcher.getDisplayedChild() != DEFAULT_MODE) {
                binding.viewSwitcher.setDisplayedChild(DEFAULT_MODE);
            }
        }
    }

    private void moveCursorToEnd() {
        if (binding.tradePrice.isFocused()) {
            binding.tradePrice.setSelection(binding.tradePrice.getText().toString().length());
        } else if (binding.tradeQty.isFocused()) {
            binding.tradeQty.setSelection(binding.tradeQty.getText().toString().length());
        }
    }

    /**
     * Parses grouped text such as "12,000"; when the pattern fails Long.parseLong is tried, which
     * throws NumberFormatException for non-numeric text.
     */
    private long parseQtyValue(String raw) {
        try {
            return qtyFormat.parse(raw).longValue();
        } catch (ParseException e) {
            return Long.parseLong(raw);
        }
    }

    /**
     * Skipped for modifications and localeTag "S". With account currencies, the multi layout
     * selects the stock's currency if the account has it, else clears the selection with -1, and
     * the single layout takes the account's first currency. No currencies gives "---".
     */
    public void updateSessionSelection(String currency) {
        if (orderAction.equals("M") || AppConfig.localeTag.equals("S"))
            return;

        ArrayList accCurrency = (ArrayList) AppConfig.quoteCache.get(account == null ? AppConfig.appVersion : account);
        if (accCurrency != null && !accCurrency.isEmpty()) {

            if (multiLayout && keyboardTabDefault != null) {
                if (accCurrency.contains(currency)) {
                    settleCcyPicker.selectValue(currency);
                } else {
                    settleCcyPicker.selectIndex(-1);
                }
            } else {
                if (keyboardTabQty != null) {
                    settleCcy = (String) accCurrency.get(0);
                    keyboardTabQty.settleCcy.setText(settleCcy);
                }
            }
        } else {
            settleCcy = "---";
        }
    }

    /**
     * Modifications show the intent currency read-only. New orders look up the account's
     * currencies: several give the picker starting at "---", one fixes the currency, and none
     * gives "---", which validateOrder rejects.
     */
    private void updateSettleCcy() {
        if (!AppConfig.localeTag.equals("S")) {
            binding.settleCcyTitleRow.setVisibility(View.VISIBLE);
            binding.settleCcyContentRow.setVisibility(View.VISIBLE);
            if (orderAction.equals("M")) {
                switchSettleLayout(false, settleCcy);
            } else {
                ArrayList accCurrency = (ArrayList) AppConfig.quoteCache.get(account == null ? AppConfig.appVersion : account);
                if (accCurrency != null && !accCurrency.isEmpty()) {
                    if (accCurrency.size() > 1) {
                        switchSettleLayout(true, "---");
                        return;
                    } else {
                        settleCcy = (String) accCurrency.get(0);
                        switchSettleLayout(false, settleCcy);
                    }
                } else {
                    settleCcy = "---";
                    switchSettleLayout(false, settleCcy);
                }
            }
        } else {
            binding.settleCcyTitleRow.setVisibility(View.GONE);
            binding.settleCcyContentRow.setVisibility(View.GONE);
        }
    }

    private void onSettlePickerClick(View view) {
        if (!settleCcyPicker.isShowing()) settleCcyPicker.show();
    }

    private void loadSettleCcyPicker() {
        if (!settleCcyList.isEmpty()) settleCcyList.clear();
        // Copies the account's currencies; the picker starts at "---", so settleCcy stays "---"
        // until one is chosen.
        settleCcyList.addAll((Collection) AppConfig.quoteCache.get(account == null ? AppConfig.appVersion : account));
        settleCcyPicker = new SortSpinnerDialog(settleCcyList);
        settleCcyPicker.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
            @Override
            public void onSelect(int returnIndex, String returnValue) {
                settleCcy = returnValue;
                keyboardTabDefault.settleCcy.setText(settleCcy);
            }
        });
        settleCcyPicker.selectValue("---");
    }

    private void switchSettleLayout(boolean isShowDialog, String settleCcy) {
        ViewGroup settleCcyContainer = binding.settleCcyContainer;
        // Returns early when the requested layout is already inflated.
        if (layoutRoot != null && isShowDialog == multiLayout) {
            return;
        }
        settleCcyContainer.removeAllViews();
        if (isShowDialog) {
            keyboardTabDefault = app.trade.binding.TradeMultiDataBinding.inflate(LayoutInflater.from(AppBridge.getCurrentActivity()), settleCcyContainer, true);
            keyboardTabDefault.container.setOnClickListener(v -> onSettlePickerClick(v));
            loadSettleCcyPicker();
            keyboardTabQty = null;
        } else {
            keyboardTabQty = app.trade.binding.TradeSingleDataBinding.inflate(LayoutInflater.from(AppBridge.getCurrentActivity()), settleCcyContainer, true);
            keyboardTabQty.settleCcy.setText(settleCcy);
            keyboardTabDefault = null;
        }
        // Recorded so the next call can detect the same layout.
        layoutRoot = settleCcyContainer.getChildAt(0);
        multiLayout = isShowDialog;
    }

    /**
     * Rebuilds the buy and sell tables for the four ratios. Buying power shows "HKD ---" without
     * account info, and without account info or a cached quote all inputs are zero, so each row
     * shows "0".
     */
    public void refreshQtyOptions() {
        clearConfirmViews();
        FragmentActivity activity = fragment.getActivity();
        QuoteRecord quote = MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchangeCode, stockCode));
        Account accountInfo = TradeStorage.getAccount(
                account == null ? AppConfig.appVersion : account, "ALL");

        double purchasePower;
        double price;
        int lot;
        long shareQty;
        int multiple;
        double exchangeRate;
        if (accountInfo == null) {
            binding.qtyKeypad.keyboardPp.setText("HKD ---");
        } else {
            binding.qtyKeypad.keyboardPp.setText("HKD " + TradeUtils.formatTwoDecimals(accountInfo.getPurchasePower()));
        }
        if (accountInfo == null || quote == null) {
            purchasePower = 0;
            price = 0;
            lot = 0;
            shareQty = 0L;
            multiple = 1;
            exchangeRate = 0;
            binding.qtyKeypad.keyboardSellAll.setText(AppBridge.getFormattedString(R.string.keyboard_shares, "---"));
        } else {
            // Negative buying power counts as 0; sellable shares come from the first portfolio
            // entry matching account and code. JPY stocks use a multiple of 1000, and exchangeRate
            // converts the stock currency.
            purchasePower = accountInfo.getPurchasePower() < 0 ? 0 : accountInfo.getPurchasePower();
            price = getPrice();
            lot = Integer.parseInt(quote.getLotSize());
            shareQty = 0;
            for (Object entry : TradeStorage.getPortfolios()) {
                Portfolio item = (Portfolio) entry;
                String currentStockCode = TradeUtils.buildCodeWithExchange(item.getExchangeId(), item.getSecId());
                if (accountInfo.getAccId().equals(item.getAccId())
                        && quote.getCode().equals(currentStockCode)) {
                    shareQty = item.getSellableQty();
                    break;
                }
            }
            String currency = quote.getCurrency();
            multiple = currency.equals("JPY") ? 1000 : 1;
            exchangeRate = TradeStorage.getExRate2(currency);
            binding.qtyKeypad.keyboardSellAll.setText(AppBridge.getFormattedString(R.string.keyboard_shares, TradeUtils.formatIntegerValue(shareQty)));
        }

        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams suffixParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        suffixParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams qtyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        qtyParams.gravity = Gravity.CENTER_VERTICAL;

        for (int i = 0; i < ratios.length; i++) {
            final LinearLayout row = new LinearLayout(activity);
            TextView label = new TextView(activity);
            label.setTextColor(AppBridge.getColorById(R.color.white));
            label.setTextSize(16f);
            if (i == 0) {
                // ALL
                label.setText(buyAbleLabels[i]);
                row.addView(label);
            } else {
                // ¾ ½ ¼
                label.setText(Html.fromHtml("<font><big><big>" + buyAbleLabels[i] + "</big></big></font>"));
                row.addView(label);
                TextView suffix = new TextView(activity);
                suffix.setTextColor(AppBridge.getColorById(R.color.white));
                suffix.setTextSize(16f);
                suffix.setText("\b" + AppBridge.getFormattedString(R.string.buy_able_unit));
                row.addView(suffix, suffixParams);
            }

            TransTextView qtyText = new TransTextView(activity, null);
            qtyText.setTextColor(AppBridge.getColorById(R.color.white));
            qtyText.setTextSize(16f);
            qtyText.setLocation("right|center_vertical");

            double maxBuyQty = ratios[i] * purchasePower;
            // Buyable shares are whole lots affordable from that share of buying power: 100,000 at
            // ratio 0.5 with price 10, lot 100, multiple 1 and rate 1 gives floor(50,000 / 1,000)
            // = 50 lots, 5,000 shares. A zero price, lot or rate would divide by zero, so the row
            // shows "0".
            double buyQty = (Math.floor(maxBuyQty / (price * lot * multiple * exchangeRate))) * lot;
            String qtyDisplay = price == 0 || lot == 0 || exchangeRate == 0 ? "0" : TradeUtils.formatWholeDown(buyQty);
            qtyText.setText(AppBridge.getFormattedString(R.string.keyboard_shares, qtyDisplay));
            row.addView(qtyText, qtyParams);

            row.setPadding(TradeUtils.dpToPx(activity, 12), TradeUtils.dpToPx(activity, 6), TradeUtils.dpToPx(activity, 12), TradeUtils.dpToPx(activity, 4));
            row.setBackground(AppBridge.getDrawableById(R.drawable.keyboard_qty_mode_bg));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row copies its number into quantity with the cursor at the end.
                    binding.tradeQty.setText(qtyDisplay);
                    binding.tradeQty.setSelection(qtyDisplay.length());
                }
            });
            binding.qtyKeypad.buyTable.addView(row, rowParams);

            // sell
            LinearLayout sellRow = new LinearLayout(activity);
            TextView sellLabel = new TextView(activity);
            sellLabel.setTextColor(AppBridge.getColorById(R.color.white));
            sellLabel.setTextSize(16f);
            if (i == 0) {
                sellLabel.setText(sellAbleLabels[i]);
                sellRow.addView(sellLabel);
            } else {
                sellLabel.setText(Html.fromHtml("<font><big><big>" + sellAbleLabels[i] + "</big></big></font>"));
                sellRow.addView(sellLabel);
                TextView suffix = new TextView(activity);
                suffix.setTextColor(AppBridge.getColorById(R.color.white));
                suffix.setTextSize(16f);
                suffix.setText("\b" + AppBridge.getFormattedString(R.string.sell_able_unit));
                sellRow.addView(suffix, suffixParams);
            }

            TransTextView sellQtyText = new TransTextView(activity, null);
            sellQtyText.setTextColor(AppBridge.getColorById(R.color.white));
            sellQtyText.setTextSize(16f);
            sellQtyText.setLocation("right|center_vertical");
            // Sellable rows round down to whole lots: 1,250 shares at 0.75 gives 937.5, so 9 lots
            // or 900 shares; a lot of 0 shows "0".
            double roundedSellShares = Math.floor((shareQty * ratios[i]) / lot) * lot;
            String sellQtyDisplay = lot == 0 ? "0" : TradeUtils.formatWholeDown(roundedSellShares);
            sellQtyText.setText(AppBridge.getFormattedString(R.string.keyboard_shares, sellQtyDisplay));
            sellRow.addView(sellQtyText, qtyParams);

            sellRow.setPadding(TradeUtils.dpToPx(activity, 12), TradeUtils.dpToPx(activity, 6), TradeUtils.dpToPx(activity, 12), TradeUtils.dpToPx(activity, 4));
            sellRow.setBackground(AppBridge.getDrawableById(R.drawable.keyboard_qty_mode_bg));
            sellRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.tradeQty.setText(sellQtyDisplay);
                    binding.tradeQty.setSelection(sellQtyDisplay.length());
                }
            });
            binding.qtyKeypad.sellTable.addView(sellRow, rowParams);
        }

        // Only the table for the current side stays visible.
        setSideVisibility(bidAsk); // update buy/sell list
    }

    private void setSideVisibility(String orderSide) {
        // Values other than "B" and "S" leave visibility unchanged.
        if (orderSide.equals("B")) {
            binding.qtyKeypad.buyAble.setVisibility(View.VISIBLE);
            binding.qtyKeypad.buyTable.setVisibility(View.VISIBLE);
            binding.qtyKeypad.sellAble.setVisibility(View.GONE);
            binding.qtyKeypad.sellTable.setVisibility(View.GONE);
        } else if (orderSide.equals("S")) {
            binding.qtyKeypad.buyAble.setVisibility(View.GONE);
            binding.qtyKeypad.buyTable.setVisibility(View.GONE);
            binding.qtyKeypad.sellAble.setVisibility(View.VISIBLE);
            binding.qtyKeypad.sellTable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delayed quotes ("DL") use one colour and all others the real-time colour, for the borders
     * and headings of all three prices.
     */
    private void applyQuoteColors(String quoteType) {
        int quoteColor = AppBridge.getColorById(quoteType.equals("DL")
                ? R.color.dialogDL : R.color.dialogRT);
        int whiteColor = AppBridge.getColorById(R.color.white);

        TradeUtils.setRoundedBorder(binding2.llBidPrice, whiteColor, quoteColor, 1, 0);
        TradeUtils.setRoundedBorder(binding2.llNominalPrice, whiteColor, quoteColor, 1, 0);
        TradeUtils.setRoundedBorder(binding2.llAskPrice, whiteColor, quoteColor, 1, 0);

        binding2.tvBidPrice.setBackgroundColor(quoteColor);
        binding2.tvNominalPrice.setBackgroundColor(quoteColor);
        binding2.tvAskPrice.setBackgroundColor(quoteColor);
    }

    private void applySideStyle() {
        // Buy and sell branches set the same views; with onlyBs the other tab hides and the
        // remaining one aligns left. Step buttons are recoloured only when present, and the
        // matching quantity table is shown at the end.
        if ("B".equals(bidAsk)) {
            // status bar / banner
            binding.llRefOn.setBackgroundColor(buyHeaderColor);
            binding.modifyType.setText(AppBridge.getFormattedString(R.string.modOrd_bid_title));
            // main
            binding.mainLl.setBackgroundColor(buyBackground);

            // tab
            binding.divider.setBackgroundColor(buyHeaderColor);
            binding.tabBuy.setBackgroundColor(buyHeaderColor);
            binding.tabSell.setBackgroundColor(AppBridge.getColorById(R.color.disable));
            if (onlyBs) {
                binding.tabBuy.setLocation("left");
                binding.tabSell.setVisibility(View.GONE);
            }

            // info
            binding.stockCode.setTextColor(buyStockNameColor);
            binding.stockName.setTextColor(buyStockNameColor);

            // buy button
            binding.confirm.setText(AppBridge.getFormattedString(R.string.buy));

            if (priceDownButton != null) {
                // price
                priceDownButton.setImageResource(R.drawable.btn_buy_minus);
                priceUpButton.setImageResource(R.drawable.btn_buy_add);
                // quantity
                qtyDownButton.setImageResource(R.drawable.btn_buy_minus);
                qtyUpButton.setImageResource(R.drawable.btn_buy_add);
            }

            // confirm bar
            AppBridge.setViewBackground(binding.confirm,
                    AppBridge.getDrawableById(R.drawable.trade_quote_keyb_bid_bg));
            binding.orderQuote.setTextColor(buyQuoteColor);
            AppBridge.setViewBackground(binding.orderQuote,
                    AppBridge.getDrawableById(R.drawable.trade_bid_quote_btn_bg));

        } else {
            // status bar
            binding.llRefOn.setBackgroundColor(sellHeaderColor);
            binding.modifyType.setText(AppBridge.getFormattedString(R.string.modOrd_ask_title));
            binding.mainLl.setBackgroundColor(sellBackground);

            binding.tabBuy.setBackgroundColor(AppBridge.getColorById(R.color.disable));
            binding.divider.setBackgroundColor(sellHeaderColor);
            binding.tabSell.setBackgroundColor(sellHeaderColor);
            if (onlyBs) {
                binding.tabSell.setLocation("left");
                binding.tabBuy.setVisibility(View.GONE);
            }


            binding.stockCode.setTextColor(sellStockNameColor);
            binding.stockName.setTextColor(sellStockNameColor);

            // sell button
            binding.confirm.setText(AppBridge.getFormattedString(R.string.sell));

            if (priceDownButton != null) {
                // price
                priceDownButton.setImageResource(R.drawable.btn_sell_minus);
                priceUpButton.setImageResource(R.drawable.btn_sell_add);
                // quantity
                qtyDownButton.setImageResource(R.drawable.btn_sell_minus);
                qtyUpButton.setImageResource(R.drawable.btn_sell_add);
            }

            // confirm bar
            AppBridge.setViewBackground(binding.confirm,
                    AppBridge.getDrawableById(R.drawable.trade_quote_keyb_ask_bg));

            binding.orderQuote.setTextColor(sellQuoteColor);
            AppBridge.setViewBackground(binding.orderQuote,
                    AppBridge.getDrawableById(R.drawable.trade_ask_quote_btn_bg));
        }

        setSideVisibility(bidAsk);
    }

    /**
     * 请求股票行情
     */
    private void requestStockInfo() {
        // Unsubscribes any earlier quote, then subscribes to this code with the listed field ids;
        // codes and usFieldList are shared with the dismiss cleanup.
        removeRequest(codes, fieldList);
        codes.clear();
        usFieldList.clear();
        String quoteCode = TradeUtils.buildCodeWithExchange(exchangeCode, stockCode);
        codes.add(quoteCode);
        usFieldList.add("1");
        usFieldList.add("2");
        usFieldList.add("3");
        usFieldList.add("4");
        usFieldList.add("34");
        usFieldList.add("85");
        sendRequestForTrade(codes, fieldList, false, false, usFieldList, Boolean.FALSE);
    }

    private void requestOrderBookFields() {
        // Nothing is requested without a code; field ids go into tradeCodes so
        // onQuoteDialogDismiss removes exactly these.
        if ("".equals(stockCode)) {
            return;
        }
        removeRequest(codes, fieldList);
        codes.clear();
        tradeCodes.clear();
        String baseCode = TradeUtils.buildCodeWithExchange(exchangeCode, stockCode);
        codes.add(baseCode);
        codes.add("US");
        tradeCodes.add("1");
        tradeCodes.add("34");
        tradeCodes.add("53");
        tradeCodes.add("52");

        sendRequestForTrade(codes, null, true, false, tradeCodes, usMarket);
    }

    /**
     * 刷新中的行情
     */
    private void applyStockInfo(QuoteRecord quoteRecord) {
        // Syncs stockInfo, then on the first quote for a priced type uses the intent price or, for
        // a nominal request, the nominal price, falling back to previous close and then to a
        // formatted zero. Later pushes leave user input alone.
        if (quoteRecord == null)
            return;

        // keep in sync the property we need
        stockInfo.setValuesFromRecent(quoteRecord);
        stockInfo.setStockCode(stockCode);

        if (!isMarketOrder()) {
            if (firstShow) {
                firstShow = false;
                if (price > 0) {
                    binding.tradePrice.setText(formatPrice(price));
                } else if (setNominalPrice) {
                    if (quoteRecord.getNominalPrice() != null && TradeUtils.parseDoubleOr(quoteRecord.getNominalPrice(), 0) > 0) {
                        binding.tradePrice.setText(formatPrice(TradeUtils.parseDoubleOr(quoteRecord.getNominalPrice(), 0)));
                    } else if (quoteRecord.getPrevClose() != null && TradeUtils.parseDoubleOr(quoteRecord.getPrevClose(), 0) > 0) {
                        binding.tradePrice.setText(formatPrice(TradeUtils.parseDoubleOr(quoteRecord.getPrevClose(), 0)));
                    } else {
                        binding.tradePrice.setText(formatPrice(TradeUtils.parseDoubleOr(quoteRecord.getNominalPrice(), 0)));
                    }
                }
            }
        }
        moveCursorToEnd();
        binding.stockCode.setText(stockInfo.getStockCode());
        binding.stockName.setText(stockInfo.getStockName());


        // A known currency updates the price label and the settlement selection.
        if (!"".equals(stockInfo.getCurrency())) {
            binding.currency.setText(AppBridge.getFormattedString(R.string.OrdConfirm_Price) + "(" + stockInfo.getCurrency() + ")");
            updateSessionSelection(stockInfo.getCurrency());
        }

        // Set default quantity to lot size (first editing)
        if (stockInfo.getLotSize() != 0) {
            // With a known lot size the label shows it and, on the first quote only, an empty
            // quantity becomes one lot.
            binding.shares.setText(AppBridge.getFormattedString(R.string.OrdConfirm_Qty)
                    + "(" + stockInfo.getLotSize() + "/"
                    + AppBridge.getFormattedString(R.string.OrdTicket_Lot) + ")");
            if (firstLotShow) {
                firstLotShow = false;
                if (qty <= 0) {
                    binding.tradeQty.setText(qtyFormat.format(stockInfo.getLotSize()));
                }
            }
        }
    }

    /**
     * 刷新报价弹窗中的行情
     */
    private void applyQuoteResult(QuoteRecord quoteRecord) {
        // Runs only while the dialog and its binding exist; a null field keeps the previous level
        // and an unparsable one becomes 0.
        if (binding2 != null && quoteDialog != null && quoteDialog.isShowing()) {
            if (quoteRecord.getNominalPrice() != null) {
                try {
                    this.quoteLevel2 = Double.parseDouble(quoteRecord.getNominalPrice());
                } catch (NumberFormatException e) {
                    quoteLevel2 = 0;
                }
            }
            binding2.btnNominalPrice.setText(formatPrice(quoteLevel2));

            if (quoteRecord.getAskPrice() != null) {
                try {
                    this.quoteLevel3 = Double.parseDouble(quoteRecord.getAskPrice());
                } catch (NumberFormatException e) {
                    quoteLevel3 = 0;
                }
            }
            binding2.btnAskPrice.setText(formatPrice(quoteLevel3));

            if (quoteRecord.getBidPrice() != null) {
                try {
                    this.quoteLevel1 = Double.parseDouble(quoteRecord.getBidPrice());
                } catch (NumberFormatException e) {
                    quoteLevel1 = 0;
                }
            }
            binding2.btnBidPrice.setText(formatPrice(quoteLevel1));
        }
    }

    /**
     * US prices use TradeUtils' display format, others the three-decimal pattern.
     */
    private String formatPrice(double value) {
        if (usMarket) return TradeUtils.formatPriceDisplay(value);
        return priceFormat.format(value);
    }

    /**
     * The cursor is placed at the end of the new text.
     */
    private void setTextAndCursor(EditText editText, String text) {
        int cursorPosition = text.length();
        editText.setText(text);
        editText.setSelection(cursorPosition, cursorPosition);
    }

    /**
     * Returns true only for code "0", false for failures and when a warning or approval dialog
     * opens. Non-JSON replies are split: one part is the code, two are code and order id, and any
     * other count gives RTN00002.
     */
    public boolean handlePlaceResult(String placeResultJson) {
        String errorMessage = "";
        String returnCode = "RTN00001";
        String origOrderId = "";
        boolean success = true;

        Map resultData = null;
        String notionalValue = "";
        String orderAmount = "";
        String ccAvailable = null;

        boolean isJson = TradeUtils.isJsonObjectString(placeResultJson);
        if (isJson) {
            resultData = TradeUtils.parseJsonToMap(placeResultJson);
            if (resultData.containsKey("returnCode")) {
                //contains returnCode means normal response, we need to extract them for processing
                returnCode = (String) resultData.get("returnCode");
                origOrderId = (String) resultData.get("origOrderId");
                ccAvailable = (String) resultData.get("ccAvailable");
                notionalValue = resultData.containsKey("notionalValue") ? (String) resultData.get("notionalValue") : "";
                orderAmount = resultData.containsKey("orderAmount") ? (String) resultData.get("orderAmount") : "";
            } else if (resultData.containsKey("errorCode")) {
                //contains errorCode means error response, we need to extract them for show error message dialog
                returnCode = (String) resultData.get("errorCode");
            } else {
                returnCode = "RTN00002";
            }
            errorMessage = resultData.containsKey("errorMessage") ? (String) resultData.get("errorMessage") : "";
        } else {
            String[] split = TradeUtils.splitDelimitedData(placeResultJson);
            if (split.length == 1) {
                // only the return code
                returnCode = split[0];
            } else if (split.length == 2) {
                // return code and order id
                String[] resultArray = split;
                returnCode = resultArray[0];
                origOrderId = resultArray[1];
            } else {
                returnCode = "RTN00002";
            }
        }
        resultCode = returnCode;

        if (returnCode.equals("-100")) {
            // Show consideration warning using exRate and considerationAmount from resultData
            showConsiderationWarning(Double.valueOf((String) resultData.get("exRate")), Double.valueOf((String) resultData.get("considerationAmount")));
            return false;
        }
        if (ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(returnCode);
            return false;
        }

        String title;
        String message = "";
        if (returnCode.equals("0")) {
            title = AppBridge.getFormattedString(R.string.new_order_success);
            popup.dismiss();
        } else {
            title = AppBridge.getFormattedString(R.string.new_order_fail);
            String errorMessage02;
            try {
                errorMessage02 = TradeUtils.urlDecodeMessage(errorMessage);
            } catch (Exception e) {
                errorMessage02 = errorMessage;
            }
            if (errorMessage == null || errorMessage.equals("")) {
                if (returnCode.equals("20118")) {
                    String notionalValue02 = TradeUtils.normalizeAmount(notionalValue);
                    String orderAmount02 = TradeUtils.normalizeAmount(orderAmount);
                    errorMessage02 = AppBridge.getFormattedString(R.string.trade_alert_placeOrder_notional_value_failed, notionalValue02, orderAmount02, ReturnCodeMessages.getReturnMessage(returnCode, AppBridge.getAppResources(), resultData != null ? (String) resultData.get("returnMsg") : ""));
                } else {
                    errorMessage02 = AppBridge.getFormattedString(R.string.trade_alert_placeOrder_failed, returnCode, ReturnCodeMessages.getReturnMessage(returnCode, AppBridge.getAppResources(), resultData != null ? (String) resultData.get("returnMsg") : ""));
                }
            }
            // Escaped newlines in the message become real line breaks.
            message = TradeUtils.unescapeNewlines(errorMessage02);

            success = false;
        }

        // The order id is appended whenever present, failures included.
        if (origOrderId != null && !origOrderId.equals("")) {
            message = message + AppBridge.getFormattedString(R.string.OrdTicket_RefNo) + ": " + origOrderId;
        }

        if (returnCode.equals("-3")) {
            TradeUtils.showConfirmDialog();
        } else {
            TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0);
            tradeMsgDialog.setTitle(title);
            TradeUtils.dismissLoadingDialog();
            tradeMsgDialog.showMsg(message);
            tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (resultCode.equals("0") && fragment instanceof QuoteIntegrate) {
                        ((QuoteIntegrate) fragment).sendRequest();
                    }
                }
            });
        }
        return success;
    }
}
