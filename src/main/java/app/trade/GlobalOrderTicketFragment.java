/*
 * Runs an order ticket screen: the user picks a market, a stock from an autocomplete box, an order
 * type, an optional trading session and a settlement currency, then types a price and a quantity.
 * onCreateView calls init, which looks up views, builds the selection popups and calls
 * setupListeners; it then calls loadPlaceOrderState to refill the inputs from the in-memory
 * PlaceOrderState or, on first use, from PrefStore. A bid or ask click validates the input, checks
 * for a conflicting order and shows a confirm dialog. On confirm, submitOrder fills the shared
 * orderRequest and placeOrder sends it; handleOrderResponse reads the reply and may re-send the
 * same request after a warning or approval dialog. Inputs are saved on pause, on stop and whenever
 * the page is hidden.
 */
package app.trade;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.components.OrderConfirmDialog;
import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.trade.globalsearch.Securities;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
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
import app.portfolio3.TradeStorage;
import app.ui.AppBridge;
import app.ui.AppLog;
import network.ResponseError;
import app.quote.QuoteRecord;
import app.search.StockSuggestAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Order ticket for placing global equities orders.
 */
public class GlobalOrderTicketFragment extends QuoteIntegrate {

    /**
     * Last saved ticket inputs. It stays null until the first load or save; after that,
     * loadPlaceOrderState reads from this object and no longer from PrefStore.
     */
    public PlaceOrderState recentState;

    /**
     * Handed to the OrderKeyboard constructor in setupListeners, so setParentCallback has to run
     * before onCreateView for the keyboard to receive it.
     */
    TradeMainFragment parentFragment;
    protected View rootView;
    protected AutoCompleteTextView stockCodeInput;
    protected Button bidButton;
    protected Button askButton;
    protected TransTextView orderTypeText;
    protected TransTextView tradingSessionText;
    protected TransTextView marketText;
    protected LinearLayout marketLayout;
    /**
     * Position of the chosen entry in the market popup's list. It is saved under "glStockMarket"
     * and selected again on restore.
     */
    protected int marketIndex = 0;
    protected int orderTypeIndex = 0;
    protected TransTextView currencyText;
    protected TransTextView settleCcyText;
    protected TransTextView settleCcyOnlyText;
    protected TransTextView lotSizeText;
    protected LinearLayout settleCcyLayout;
    protected EditText priceInput;
    protected EditText qtyInput;
    /**
     * Set by the clicked bid or ask listener to "B" or "A". Order code maps every value other than
     * "B" to "S".
     */
    protected String buySellSide = "B";
    /**
     * Order type key taken from the exchange's order type list or its default code. It feeds
     * OrderTypeStruct lookups and the "order_type_" + key string resource names.
     */
    protected String orderType;
    protected String stockCode;
    protected AppCompatTextView stockNameText;
    /**
     * Read from SessionStore in onCreateView and copied into each request by submitOrder.
     */
    protected String sessionId = null;
    /**
     * Kept as a field because the result dialog's confirm listener reads it after
     * handleOrderResponse has returned.
     */
    protected String returnCode = "";
    protected boolean qtyEdited = false;
    /**
     * Id of the security last applied. applySecurity clears the inputs only when a different id
     * arrives, so choosing the same stock again keeps the price and quantity.
     */
    protected String currentSecId = "";
    /**
     * Filled from quote records. It supplies the lot size that validateInput checks against, and
     * the code, name and currency shown in the confirm dialog.
     */
    protected StockInfoStruct stockInfo = new StockInfoStruct();
    /**
     * Groups quantity digits for the confirm dialog, for example 12000 becomes "12,000".
     */
    protected NumberFormat numberFormat = new DecimalFormat("#,###,###");
    String orderStockCode = "";
    boolean viewCreated = false;
    /**
     * Default order type for the current exchange. setupOrderTypeSpinner sets it to "L" when
     * defaultOrderTypeMap has no non-blank entry.
     */
    protected String orderTypeCode = "L";
    /**
     * Exchange code derived from the chosen market label by reverseTranslateCode. It is the key
     * for every TradeUtils map lookup, for quote keys and for the suggestion adapter.
     */
    String exchangeId;
    /**
     * Order type keys allowed on the current exchange. A null or empty list means the default code
     * is used. One entry fixes the type, and more than one enables the order type popup.
     */
    ArrayList orderTypes;
    /**
     * Settlement currency to send. "---" marks that no usable currency exists, and validateInput
     * rejects it just as it rejects "".
     */
    String settleCcy;
    ArrayList settleCcyList = new ArrayList();
    /**
     * init and refreshSettleCcyOptions call equals on this value, so it must be non-null before
     * the view is created. "---" is treated as a placeholder account.
     */
    String accountId;
    private boolean visibleToUser = false;
    /**
     * Chosen trading session: "N" or one of "Pre", "Post" or "PrePost" offered by
     * setupTradingSessionSpinner.
     */
    private String tradingSession = "N";
    /**
     * True only while the trading session row is visible. submitOrder sends an empty session when
     * it is false.
     */
    private boolean tradingSessionShown = false;
    private SortSpinnerDialog tradingSessionPopup;
    SortSpinnerDialog marketPopup, orderTypePopup, settleCcyPopup;
    /**
     * Created once in setupListeners. onDestroyView sets it to null, so a recreated view builds a
     * fresh keyboard.
     */
    OrderKeyboard keyboardHelper = null;
    // Whether choosing a market clears the current inputs.
    boolean resetOnMarketChange = true;
    /**
     * One request object reused for every submission. submitOrder overwrites all its fields, while
     * the warning and approval dialogs change only a single flag before re-sending it.
     */
    OrderRequestStruct orderRequest = new OrderRequestStruct();

    public GlobalOrderTicketFragment() {
    }

    /* -------------------------------------------------------------------- */
    /* Trading session spinner                                               */
    /* -------------------------------------------------------------------- */

    private void updateTradingSessionVisibility(String currentOrderType) {
        // The row is shown only when the exchange lists the current order type among its
        // session-capable types and a session popup exists. For example, if the list holds the
        // current type but setupTradingSessionSpinner built no popup, the row stays hidden and no
        // session is sent.
        List tsAccTypes = (List) TradeUtils.prePostOrderTypeMap.get(exchangeId);
        boolean show = tsAccTypes != null && !tsAccTypes.isEmpty()
                && tsAccTypes.contains(currentOrderType);
        if (show && tradingSessionPopup != null) {
            rootView.findViewById(R.id.TableRow_TradeSession).setVisibility(View.VISIBLE);
            tradingSessionShown = true;
        } else {
            rootView.findViewById(R.id.TableRow_TradeSession).setVisibility(View.GONE);
            tradingSessionShown = false;
        }
    }

    /**
     * A null security, which the editor and focus handlers pass when the suggestion list is empty,
     * clears the stock details but leaves the typed code in place.
     */
    private void applySecurity(Securities secInfo) {
        if (secInfo == null) {
            clearStock();
        } else {
            // clearInputs also empties the code box and resets settlement, so the lines below
            // refill the code after a switch to another stock.
            if (!secInfo.secId.equals(currentSecId)) {
                clearInputs();
                currentSecId = secInfo.secId;
            }
            stockCode = secInfo.secId;
            stockCodeInput.setText(stockCode);
            stockNameText.setText(secInfo.name);
            stockNameText.setVisibility(View.VISIBLE);
            // The name starts as secInfo.name. It is replaced by scName when checkLan(1) holds and
            // then by tcName when checkLan(0) holds, so the last check that passes wins.
            if (SettingHelper.checkLan(1)) {
                stockNameText.setText(secInfo.scName);
            }
            if (SettingHelper.checkLan(0)) {
                stockNameText.setText(secInfo.tcName);
            }
            currencyText.setText(secInfo.currency);
            lotSizeText.setText(" " + secInfo.lotSize + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
            // When the account offers several settlement currencies, this preselects the one equal
            // to the stock's currency if it is in the list; otherwise no entry is selected.
            updateSettleCcy(secInfo.currency);

            // The cached quote found under the exchange and security key refreshes stockInfo,
            // which later supplies the lot size for quantity validation.
            QuoteRecord recentSearchStruct = MainHelper.getChartData(TradeUtils.buildQuoteKey(secInfo.exchangeId, secInfo.secId));
            stockInfo.setValuesFromRecent(recentSearchStruct);
        }
    }

    /**
     * Reached when the response code is "-100". The amounts come from the exRate and
     * considerationAmount fields of the response.
     */
    private void showConsiderationWarning(double exRate, double considerationAmount) {
        TradeUtils.dismissLoadingDialog();

        // Shown order amount is quantity times price times rate. For example, 200 shares at 12.5
        // with a rate of 7.8 gives 19500.
        final double orderAmount = getQty() * getPrice() * exRate;

        // Set before the dialog appears so that a re-send from the confirm button carries "N" here
        // instead of the "Y" that submitOrder put in.
        orderRequest.setConsiderationWarning("N");
        final TradeMsgDialog msgDialog = new TradeMsgDialog(1, "-100");

        msgDialog.setBothBtnText(AppBridge.getFormattedString(R.string.consideration_continue_yes), AppBridge.getFormattedString(R.string.consideration_continue_no));

        String msg = AppBridge.getFormattedString(R.string.consideration_warning) + " : HKD " + TradeUtils.formatHkdAmount(considerationAmount) + "\n" +
                AppBridge.getFormattedString(R.string.consideration_order) + " : HKD " + TradeUtils.formatHkdAmount(orderAmount) + "\n" + AppBridge.getFormattedString(R.string.consideration_continue_hint);
        msgDialog.showMsg(msg);

        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            // Confirm re-sends the existing orderRequest unchanged apart from the flag above.
            // Cancel only re-enables the bid and ask buttons, which placeOrder had disabled.
            public void doConfirm() {
                TradeUtils.showLoadingDialog();
                placeOrder();
            }
        });
        msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            public void doCancle() {
                setOrderButtonsEnabled(true);
            }
        });

    }

    /**
     * Reached when the response carries ccAvailable "Y". Only codes "20008" and "20024" get a
     * titled header with the code in brackets; any other code leaves a single space as the title.
     */
    private void showApprovalDialog(String returnCode) {
        TradeUtils.dismissLoadingDialog();
        String title = " ";
        if (returnCode.equals("20008")) {
            title = (AppBridge.getFormattedString(R.string.approval_dialog_title_08) + "(" + returnCode + ")");
        } else if (returnCode.equals("20024")) {
            title = (AppBridge.getFormattedString(R.string.approval_dialog_title_24) + "(" + returnCode + ")");
        }

        TradeMsgDialog msgDialog = new TradeMsgDialog(1, "-100");
        msgDialog.setTitle(title);
        msgDialog.setBothBtnText(AppBridge.getFormattedString(R.string.approval_dialog_toCC), AppBridge.getFormattedString(R.string.approval_dialog_cancel));
        msgDialog.showMsg(AppBridge.getFormattedString(R.string.approval_dialog_msg));
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            public void doConfirm() {
                TradeUtils.showLoadingDialog();
                // Re-sends the same request with toCC switched to "Y". Every other field stays as
                // submitOrder set it.
                orderRequest.setToCC("Y");
                placeOrder();
            }
        });
        msgDialog.setCancleListener(new TradeMsgDialog.CancleListener() {
            public void doCancle() {
                setOrderButtonsEnabled(true);
            }
        });

    }

    /**
     * Order codes M, D and G count as types without a price. For these types the price box is
     * cleared and disabled, the confirm dialog hides the price, and the conflict check uses 0 as
     * the price.
     */
    private boolean isNoPriceOrderType(String orderTypeName) {
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderTypeName, AppBridge.getAppContext());
        return "M".equals(orderTypeStruct.getOrderTypeCode())
                || "D".equals(orderTypeStruct.getOrderTypeCode())
                || "G".equals(orderTypeStruct.getOrderTypeCode());
    }

    /**
     * Disabled while a request is pending. Every exit path, whether a result dialog, a warning or
     * approval cancel, a network error or a failed account check, turns them back on.
     */
    private void setOrderButtonsEnabled(boolean enabled) {
        bidButton.setEnabled(enabled);
        askButton.setEnabled(enabled);
    }

    /**
     * Only the first focused field is touched, checked in the order quantity, price, then code.
     * The whole text is selected when MarketConstants.selectAllOnFocus is set; otherwise the caret
     * moves to the end.
     */
    private void selectInputText() {
        if (MarketConstants.selectAllOnFocus) {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.selectAll();
            } else if (this.priceInput != null && this.priceInput.isFocused()) {
                this.priceInput.selectAll();
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.selectAll();
            }
        } else {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.setSelection(qtyInput.getText().toString().length());
            } else if (this.priceInput != null && this.priceInput.isFocused()) {
                this.priceInput.setSelection(this.priceInput.getText().toString().length());
            } else if (stockCodeInput != null && stockCodeInput.isFocused()) {
                stockCodeInput.setSelection(stockCodeInput.getText().toString().length());
            }
        }
    }

    private void refreshOrderType() {
        // With at most one order type, the label is set straight from OrderTypeStruct and the
        // price box state is updated here. With more types, the localized label is selected in the
        // popup instead, and this method does not touch the price box itself.
        if (orderTypes == null || orderTypes.size() <= 1) {
            setPriceInputEnabled(isNoPriceOrderType(orderType));

            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
            orderTypeText.setText(AppBridge.getFormattedString(orderTypeStruct.getOrderTypeStringId()));
        } else {
            // Resource lookup by name: an order type key of "L" resolves the string named
            // "order_type_L" in the app package.
            int identifier = AppBridge.getAppResources().getIdentifier("order_type_" + orderType, "string", AppBridge.getAppContext().getPackageName());
            String orderTypeLabel = AppBridge.getFormattedString(identifier);
            orderTypePopup.selectValue(orderTypeLabel);
        }
    }

    /**
     * A true argument clears and disables the price box and hides the order keyboard; false
     * enables it again. Callers pass the result of isNoPriceOrderType, so true means the type
     * takes no price.
     */
    private void setPriceInputEnabled(boolean enabled) {
        if (enabled) {
            priceInput.setText("");
            priceInput.setEnabled(false);
            if (keyboardHelper != null) {
                keyboardHelper.dismiss();
            }
        } else {
            priceInput.setEnabled(true);
        }
    }

    public void dismissKeyboard() {
        if (keyboardHelper != null) keyboardHelper.dismiss();
    }

    protected double getPrice() {
        double price = 0;

        String priceStr = priceInput.getText().toString();

        // An empty box is read as zero. A parse failure is only logged and also yields 0, which
        // validateInput then rejects for priced order types.
        if (priceStr.equals("")) priceStr = "0.0";
        try {
            price = TradeUtils.parsePrice3(priceStr);
        } catch (ParseException e) {
            if (Log.isLoggable("PlaceOrderGlobalFM", Log.ERROR)) {
                AppLog.log("PlaceOrderGlobalFM", e.toString());
            }
        }

        return price;
    }

    protected int getQty() {
        int qty = 0;
        // Commas are stripped first, so "1,200" gives 1200. An empty box gets "0" written back
        // into it, which also triggers the quantity text watcher.
        String qtyStr = qtyInput.getText().toString().replaceAll(",", "");
        if (qtyStr.equals("")) {
            qtyInput.setText("0");
            qtyStr = "0";
        }

        // Non-numeric text such as "12a", or a value beyond the int range, is only logged and
        // returns 0.
        try {
            qty = Integer.valueOf(qtyStr);
        } catch (Exception e) {
            if (Log.isLoggable("PlaceOrderGlobalFM", Log.ERROR)) {
                AppLog.log("PlaceOrderGlobalFM", e.toString());
            }
        }
        return qty;
    }

    /* -------------------------------------------------------------------- */
    /* State save/load                                                       */
    /* -------------------------------------------------------------------- */

    public void loadPlaceOrderState() {
        // PrefStore is read only when no state exists yet in memory. Later calls restore from
        // recentState as saved by savePlaceOrderState.
        if (null == recentState) {

            recentState = new PlaceOrderState();

            recentState.marketCode = com.talrotia.library.android.util.PrefStore.getInt(AppBridge.getMainActivity(), "glStockMarket");
            recentState.stockCode = com.talrotia.library.android.util.PrefStore.getString(AppBridge.getMainActivity(), "glStockCode");
            recentState.price = com.talrotia.library.android.util.PrefStore.getString(AppBridge.getMainActivity(), "glStockPrice");
            recentState.qty = com.talrotia.library.android.util.PrefStore.getString(AppBridge.getMainActivity(), "glStockQty");
            recentState.orderType = com.talrotia.library.android.util.PrefStore.getPref(AppBridge.getMainActivity(), "glOrderType");
            recentState.tradingSession = com.talrotia.library.android.util.PrefStore.getPref(AppBridge.getMainActivity(), "glTradingSession");
            recentState.settleCcy = com.talrotia.library.android.util.PrefStore.getString(AppBridge.getMainActivity(), "glSettleCcy");
            recentState.recentStruct = com.talrotia.library.android.util.PrefStore.getObject(AppBridge.getMainActivity(), "glRecentSearchStruct");
        }
        if (null != recentState.recentStruct) {
            // Stock details are restored first, from the saved quote record and the quote cache,
            // before the market and the other inputs.
            applyRecentStock(recentState.recentStruct);
        }
        // Set false so that, if selecting the saved market fires the market listener, that
        // listener does not wipe the inputs being restored here.
        resetOnMarketChange = false;
        if (null != marketPopup) {
            int marketCode = recentState.marketCode;
            // A stored market index of -1 falls back to the first market. Nothing is selected when
            // there is only one market and so no popup.
            marketPopup.selectIndex(marketCode != -1 ? marketCode : 0);
        }
        stockCodeInput.setText(recentState.stockCode);
        // A null saved order type or session keeps the current value, which setupOrderTypeSpinner
        // has already set.
        orderType = null == recentState.orderType ? orderType : recentState.orderType;
        tradingSession = null == recentState.tradingSession ? tradingSession : recentState.tradingSession;
        refreshOrderType();
        updateTradingSessionText();
        // The price is restored only for priced order types, so a no-price type keeps its box
        // empty.
        if (!isNoPriceOrderType(orderType)) {
            priceInput.setText(recentState.price);
        }

        qtyInput.setText(recentState.qty);
        // Restores the settlement selection by matching the saved text against the account's list;
        // no match leaves nothing selected.
        updateSettleCcy(recentState.settleCcy);
    }

    /**
     * Clears the stock details and the price and quantity boxes. Unlike clearInputs, it leaves the
     * code box, stockCode and the settlement selection untouched.
     */
    protected void clearStock() {
        stockInfo.clear();
        currentSecId = "";
        priceInput.setText("");
        qtyInput.setText("");
        currencyText.setText("");
        lotSizeText.setText("");
        stockNameText.setText("");
    }

    /**
     * Each field prefers the saved record and falls back to the live quote cache looked up by the
     * record's code. If neither has a value, the view keeps what it shows.
     */
    protected void applyRecentStock(QuoteRecord recentSearchStruct) {
        if (recentSearchStruct != null) {
            QuoteRecord quoteCache = AppStateHelper.getQuoteCache(recentSearchStruct.getCode());
            if (recentSearchStruct.getCurrency() != null) {
                currencyText.setText(TradeUtils.translateCode(recentSearchStruct.getCurrency().trim()));
            } else if (quoteCache != null && quoteCache.getCurrency() != null) {
                currencyText.setText(TradeUtils.translateCode(quoteCache.getCurrency().trim()));
            }
            if (recentSearchStruct.getLotSize() != null && !"".equals(recentSearchStruct.getLotSize())) {
                lotSizeText.setText(" " + recentSearchStruct.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
            } else if (quoteCache != null) {
                lotSizeText.setText(" " + quoteCache.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));

            }
            if (recentSearchStruct.getName() != null) {
                stockNameText.setText(AppStateHelper.pickLocalizedText(recentSearchStruct.getTraditionalName(), recentSearchStruct.getSimplifiedName(), recentSearchStruct.getEnglishName()));
                stockNameText.setVisibility(View.VISIBLE);
            } else if (quoteCache != null) {
                stockNameText.setText (AppStateHelper.pickLocalizedText(quoteCache.getTraditionalName(), quoteCache.getSimplifiedName(), quoteCache.getEnglishName()));
                stockNameText.setVisibility(View.VISIBLE);
            }
            // stockInfo is refreshed only when a cache entry exists. It then takes the saved
            // record if that has a non-empty lot size, otherwise the cache entry.
            if (quoteCache != null)
                if(recentSearchStruct.getLotSize() !=null && !"".equals(recentSearchStruct.getLotSize())){
                    stockInfo.setValuesFromRecent(recentSearchStruct);
                }else {
                    stockInfo.setValuesFromRecent(quoteCache);
                }
        }
    }

    /**
     * Full reset used on a stock switch or a market change. It blanks every input, clears the
     * settlement selection and hides both the order keyboard and the system soft keyboard.
     */
    protected void clearInputs() {
        stockCode = "";
        currentSecId = "";
        priceInput.setText("");
        qtyInput.setText("");
        stockNameText.setText("");
        currencyText.setText("");
        lotSizeText.setText("");

        stockCodeInput.setText("");

        updateSettleCcy("");

        dismissKeyboard();

        // getActivity is null when the fragment is detached, so the soft keyboard is then left
        // alone.
        if (getActivity() != null)
            ((InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
    }

    public void savePlaceOrderState() {
        // Stops market changes from clearing inputs until the user next opens the market popup,
        // which sets the flag back to true.
        resetOnMarketChange = false;
        if (null == recentState) {
            recentState = new PlaceOrderState();
        }
        recentState.marketCode = marketIndex;
        recentState.stockCode = stockCodeInput.getText().toString();
        recentState.price = priceInput.getText().toString();
        recentState.qty = qtyInput.getText().toString();
        recentState.orderType = orderType;
        recentState.settleCcy = settleCcyText.getText();
        recentState.tradingSession = tradingSession;

        // The saved record object is reused across saves. Its fields are overwritten only when
        // chart data exists for the current code, so otherwise the previous stock's details
        // remain.
        if (null == recentState.recentStruct) {
            recentState.recentStruct = new QuoteRecord();
        }

        Editable editable = stockCodeInput.getEditableText();
        if (editable != null && !editable.toString().equals("")) {
            QuoteRecord recentSearchStruct = MainHelper.getChartData(TradeUtils.buildQuoteKey(exchangeId, stockCodeInput.getEditableText().toString()));
            if (recentSearchStruct != null) {
                recentState.recentStruct.setSymbol(recentSearchStruct.getSymbol());
                recentState.recentStruct.setLotSize(recentSearchStruct.getLotSize());
                recentState.recentStruct.setCode(recentSearchStruct.getCode());
                recentState.recentStruct.setCurrency(recentSearchStruct.getCurrency());
                recentState.recentStruct.setName(recentSearchStruct.getName());
                recentState.recentStruct.setEnglishName(recentSearchStruct.getEnglishName());
                recentState.recentStruct.setSimplifiedName(recentSearchStruct.getSimplifiedName());
                recentState.recentStruct.setTraditionalName(recentSearchStruct.getTraditionalName());
                recentState.recentStruct.setSecType(recentSearchStruct.getSecType());
                recentState.recentStruct.setExchange(recentSearchStruct.getExchange());
                recentState.recentStruct.setMarket(recentSearchStruct.getMarket());
                recentState.recentStruct.setSpreadType(recentSearchStruct.getSpreadType());
            }
        }
        // The same values go to PrefStore so that loadPlaceOrderState can restore them when no
        // in-memory state exists, on its first run.
        com.talrotia.library.android.util.PrefStore.put(AppBridge.getMainActivity(), "glStockMarket", marketIndex);
        com.talrotia.library.android.util.PrefStore.put(AppBridge.getMainActivity(), "glStockCode", stockCodeInput.getText().toString());
        com.talrotia.library.android.util.PrefStore.put(AppBridge.getMainActivity(), "glStockPrice", priceInput.getText().toString());
        com.talrotia.library.android.util.PrefStore.put(AppBridge.getMainActivity(), "glStockQty", qtyInput.getText().toString());
        com.talrotia.library.android.util.PrefStore.put(AppBridge.getMainActivity(), "glOrderType", orderType);
        com.talrotia.library.android.util.PrefStore.put(AppBridge.getMainActivity(), "glSettleCcy", settleCcyText.getText());
        com.talrotia.library.android.util.PrefStore.put(AppBridge.getMainActivity(), "glTradingSession", tradingSession);
        com.talrotia.library.android.util.PrefStore.putObject(AppBridge.getMainActivity(), "glRecentSearchStruct", recentState.recentStruct);
    }

    /* -------------------------------------------------------------------- */
    /* Order placement                                                       */
    /* -------------------------------------------------------------------- */

    protected void placeOrder() {
        // The volley callback hands back an Object, which is cast to String and logged before
        // handleOrderResponse parses it.
        Response.Listener loadingListener = new Response.Listener() {
            public void handleResponse(String response) {
                AppLog.log("PlaceOrderGlobalFM", "NewOrder Response : " + response);
                handleOrderResponse(response);
            }

            @Override
            public void onResponse(Object var) {
                handleResponse((String) var);
            }
        };
        // A network failure re-enables the buttons and shows a generic network error; no response
        // parsing takes place.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(ResponseError error) {
                setOrderButtonsEnabled(true);
                TradeUtils.showNetErrorDialog();
            }
        };
        // Every value comes from orderRequest, so re-sends from the warning and approval dialogs
        // reuse what submitOrder stored.
        TradeApi.newOrder(loadingListener, errorListener, orderRequest.getSessionId(), orderRequest.getClientId(), orderRequest.getAccId(),
                orderRequest.getAccType(), orderRequest.getOrderSide(), orderRequest.getSecId(), orderRequest.getOrderType(), orderRequest.getPrice(),
                orderRequest.getQty(), orderRequest.getConsiderationWarning(), orderRequest.getToCC(), "", orderRequest.getSettleCcy(), orderRequest.getTradingSession(), orderRequest.getExchangeId());

        // The buttons stay disabled until a result dialog, a dialog cancel or the error listener
        // enables them again.
        setOrderButtonsEnabled(false);
    }

    protected void submitOrder() {
        String orderSide;
        // "B" stays "B"; the ask button's "A", or any other value, is sent as "S".
        if (this.buySellSide.equals("B")) {
            orderSide = "B";
        } else {
            orderSide = "S";
        }
        String orderTypeStr = OrderTypeStruct.getOrderTypeStruct(orderType, getActivity()).getOrderTypeCode();
        String secId = stockCodeInput.getText().toString();
        String settleCcy = this.settleCcy;
        // The account is looked up with "HKD". When none is found, the account id doubles as the
        // client id and the account type defaults to "C".
        Account temp = TradeStorage.getAccount(accountId, "HKD");
        String clientId;
        String accountType;

        if (temp != null) {
            clientId = temp.getClientId();
            accountType = temp.getAccType();
        } else {
            clientId = accountId;
            accountType = "C";
        }

        // An account type that checkAccountType refuses aborts the submission, and the buttons and
        // loading dialog are restored.
        if (!TradeUtils.checkAccountType(getActivity(), accountType)) {
            setOrderButtonsEnabled(true);
            TradeUtils.dismissLoadingDialog();
            return;
        }

        orderRequest.setSessionId(sessionId);
        orderRequest.setClientId(clientId);
        orderRequest.setAccId(accountId);
        orderRequest.setAccType(accountType);
        orderRequest.setOrderSide(orderSide);
        orderRequest.setSecId(secId);
        orderRequest.setOrderType(orderTypeStr);
        // Price and quantity are read again from the boxes at send time, not taken from the values
        // shown in the confirm dialog.
        orderRequest.setPrice(this.getPrice());
        orderRequest.setQty(this.getQty());
        orderRequest.setSettleCcy(settleCcy);
        // The session goes out only when its row is visible; otherwise an empty string is sent.
        orderRequest.setTradingSession(tradingSessionShown ? tradingSession : "");
        orderRequest.setExchangeId(exchangeId);
        // Each fresh submission resets both flags. The consideration dialog later sets the first
        // to "N" and the approval dialog sets toCC to "Y" before re-sending.
        orderRequest.setConsiderationWarning("Y");
        orderRequest.setToCC("N");
        placeOrder();
    }

    @Override
    protected void init() {
        // The parent's init runs before any view lookups here.
        super.init();
        stockNameText = rootView.findViewById(R.id.TextView_StockName);
        currencyText = rootView.findViewById(R.id.TextView_Currency);

        lotSizeText = rootView.findViewById(R.id.TextView_Lot);
        tradingSessionText = rootView.findViewById(R.id.tv_tradeSession);


        stockCodeInput = rootView.findViewById(R.id.EditTextStockCodeGlobal);
        stockCodeInput.setText("");
        // Suggestions start after a single typed character.
        stockCodeInput.setThreshold(1);
        stockCodeInput.setDropDownVerticalOffset(3);

        stockCodeInput.setAdapter(new StockSuggestAdapter(getActivity()));

        stockCodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Securities secInfo = (Securities) parent.getItemAtPosition(position);
                applySecurity(secInfo);
            }
        });

        // Posted so it runs after layout, when the code row's left edge is known. Example: 1080
        // from getScreenWidth, minus a left edge of 120, minus 30dp at density 3 (90) gives 870.
        stockCodeInput.post(new Runnable() {
            public void run() {
                if (getContext() == null) {
                    return;
                }
                int leftRect = AppBridge.getScreenWidth() - rootView.findViewById(R.id.code_linearLayout).getLeft() - TradeUtils.dpToPx(getContext(), 30.0F);
                stockCodeInput.setDropDownWidth(leftRect);
            }
        });
        priceInput = rootView.findViewById(R.id.EditTextPrice);
        qtyInput = rootView.findViewById(R.id.EditTextQty);
        orderTypeText = rootView.findViewById(R.id.tv_ordertype);
        stockCodeInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Captured so the market listener can point suggestions at the newly chosen exchange.
        final StockSuggestAdapter adapter = (StockSuggestAdapter) stockCodeInput.getAdapter();
        settleCcyText = rootView.findViewById(R.id.tv_settleCcy);
        settleCcyLayout = rootView.findViewById(R.id.settleCcy_LinearLayout);
        settleCcyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!settleCcyPopup.isShowing()) {
                    settleCcyPopup.show();
                }
            }
        });
        settleCcyOnlyText = rootView.findViewById(R.id.tv_settleCcy_only);
        // When localeTag is "S" the settlement row is hidden, and updateSettleCcy,
        // refreshSettleCcyOptions and the settlement check in validateInput all skip their work.
        if (!AppConfig.localeTag.equals("S")) {
            rootView.findViewById(R.id.TableRow_SettleCcy).setVisibility(View.VISIBLE);
            if (!settleCcyList.isEmpty()) {
                settleCcyList.clear();
            }
            // The "---" account shows a fixed "---" and leaves settleCcy at "---", which
            // validateInput rejects.
            if (accountId.equals("---")) {
                settleCcyLayout.setVisibility(View.GONE);
                settleCcyOnlyText.setVisibility(View.VISIBLE);
                settleCcy = "---";
                settleCcyOnlyText.setText("---");
            } else {
                // AppConfig.quoteCache maps each account id to its list of settlement currencies.
                ArrayList settle = (ArrayList) AppConfig.quoteCache.get(accountId);
                if (null != settle && !settle.isEmpty()) {
                    settleCcyList.addAll(settle);
                    // Two or more currencies get a selectable popup. A single currency is shown as
                    // fixed text and becomes settleCcy directly; for example, a list holding only
                    // one code sets settleCcy to that code.
                    if (settleCcyList.size() > 1) {
                        settleCcyPopup = new SortSpinnerDialog(settleCcyList);
                        settleCcyPopup.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
                            @Override
                            public void onSelect(int pos, String show) {
                                settleCcyText.setText(show);
                                settleCcy = show;
                            }
                        });
                        settleCcyLayout.setVisibility(View.VISIBLE);
                        settleCcyOnlyText.setVisibility(View.GONE);
                    } else {
                        settleCcyLayout.setVisibility(View.GONE);
                        settleCcyOnlyText.setVisibility(View.VISIBLE);
                        settleCcyOnlyText.setText((String) settleCcyList.get(0));
                        settleCcy = (String) settleCcyList.get(0);
                    }
                } else {
                    settleCcyLayout.setVisibility(View.GONE);
                    settleCcyOnlyText.setVisibility(View.VISIBLE);
                    settleCcy = "---";
                    settleCcyText.setText("---");
                }
            }
        } else {
            rootView.findViewById(R.id.TableRow_SettleCcy).setVisibility(View.GONE);
        }
        marketText = rootView.findViewById(R.id.tv_market);


        // Market labels come from the configured exchanges, with special exchanges skipped, and
        // each label is a translated resource string.
        ArrayList<String> values = new ArrayList<>();
        for (String i : AppConfig.exchangeList) {
            if (TradeUtils.isNotSpecialExchange(i)) {
                values.add(TradeUtils.getResourceString(i));
            }
        }
        // The US label is dropped only when both the hide flag and the restricted account state
        // hold.
        if (MarketConstants.hideUsMarket && AccountState.isRestricted()) {
            values.remove(TradeUtils.getResourceString("US"));
        }

        // With more than one market the user chooses from a popup. With exactly one, that market
        // is fixed and its order types are set up at once.
        if (values.size() > 1) {
            marketPopup = new SortSpinnerDialog(values);
            marketPopup.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
                @Override
                public void onSelect(int pos, String show) {
                    marketText.setText(show);
                    marketIndex = pos;
                    // The exchange code is recovered from the shown label, then passed on to the
                    // suggestion adapter and the keyboard, and the order types are rebuilt for it.
                    exchangeId = TradeUtils.reverseTranslateCode(show);
                    adapter.setExchangeId(exchangeId);
                    if (keyboardHelper != null) keyboardHelper.setExchange(exchangeId);
                    setupOrderTypeSpinner();
                    com.talrotia.library.android.util.PrefStore.reset(AppBridge.getMainActivity());
                    // Inputs are cleared only when the user opened the popup, because the click
                    // handler below arms the flag; restores and saves disarm it.
                    if (resetOnMarketChange) clearInputs();
                }
            });
            rootView.findViewById(R.id.marketSpinner_img).setVisibility(View.VISIBLE);
            marketLayout = rootView.findViewById(R.id.market_LinearLayout);
            marketLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!marketPopup.isShowing()) {
                        resetOnMarketChange = true;
                        marketPopup.show();
                    }
                }
            });
            // Selects the initial market, 0 on a fresh instance, which sets exchangeId and the
            // order types.
            marketPopup.selectIndex(marketIndex);

        } else {
            rootView.findViewById(R.id.marketSpinner_img).setVisibility(View.GONE);
            marketText.setText(values.get(0));
            exchangeId = TradeUtils.reverseTranslateCode(values.get(0));
            adapter.setExchangeId(exchangeId);
            setupOrderTypeSpinner();
        }
        updateSettleCcy("");


        bidButton = rootView.findViewById(R.id.bidButton);
        askButton = rootView.findViewById(R.id.askButton);
        AppBridge.setViewSize(bidButton, 80, 40);
        AppBridge.setViewSize(askButton, 80, 40);
        AppBridge.setTextSizeScaled(bidButton, 16.0F);
        AppBridge.setTextSizeScaled(askButton, 16.0F);
        AppBridge.setTextSizeScaled(stockCodeInput, 16.0F);
        AppBridge.setTextSizeScaled(priceInput, 16.0F);
        AppBridge.setTextSizeScaled(qtyInput, 16.0F);
        AppBridge.setViewSize(rootView.findViewById(R.id.OrdTypeSpinner_img), 20, 20);
        AppBridge.setViewSize(rootView.findViewById(R.id.marketSpinner_img), 20, 20);
        AppBridge.setViewSize(rootView.findViewById(R.id.settleCcySpinner_img), 20, 20);

        setupListeners();
    }

    private void setupListeners() {
        // Tapping the main layout hides the order keyboard.
        rootView.findViewById(R.id.main_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardHelper.dismiss();
            }
        });
        AppBridge.resetInput(priceInput);
        AppBridge.resetInput(qtyInput);
        // Mode 4 is passed for the price box and mode 2 for the quantity box; the same modes are
        // used by the focus listeners below.
        priceInput.setOnTouchListener(new FieldTouchListener(4));
        qtyInput.setOnTouchListener(new FieldTouchListener(2));
        // The keyboard is built once, with the exchange chosen at that moment; later market
        // changes reach it through setExchange.
        if (keyboardHelper == null) {
            keyboardHelper = new OrderKeyboard(getActivity(), false, parentFragment, false, exchangeId);
            keyboardHelper.setInputField(priceInput);
        }
        // On key release, mode 3 moves focus to price, mode 4 moves it to quantity and mode 2
        // closes the keyboard, so the fields form a chain. On key press, only mode 3 clears the
        // code box's focus.
        keyboardHelper.setListener(new OrderKeyboard.KeyboardListener() {
            @Override
            public void onKeyboardResult(int mode, boolean keydown) {
                if (keydown) {
                    if (mode == 3) {
                        stockCodeInput.clearFocus();
                    }
                } else {
                    if (mode == 3) {
                        priceInput.requestFocus();
                    } else if (mode == 4) {
                        qtyInput.requestFocus();
                    } else if (mode == 2) {
                        keyboardHelper.dismiss();
                    }
                }
            }
        });
        priceInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // getQty writes "0" into an empty quantity box, so typing a price while the
                // quantity is empty fills it with 0.
                if (getQty() > 0) return;
                if (!qtyEdited && !"0".equals(charSequence.toString()) && !"".equals(charSequence.toString())) {
                    qtyEdited = true;
                }
                if (getQty() == 0 && !"".equals(charSequence.toString()) && "0".equals(charSequence.toString())) {

                }
            }
        });

        qtyInput.addTextChangedListener(new TextWatcher() {
            // Any edit of the quantity box, including text set by code, marks it as edited.
            public void afterTextChanged(Editable editable) {
                qtyEdited = true;
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });

        stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter takes the first suggestion, if any; with no suggestions the stock details
                // are cleared.
                Securities secInfo = stockCodeInput.getAdapter().getCount() > 0 ? (Securities) stockCodeInput.getAdapter().getItem(0) : null;
                applySecurity(secInfo);
                stockCodeInput.dispatchWindowFocusChanged(false);
                ((InputMethodManager) AppBridge.getAppContext().getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
                stockCodeInput.selectAll();
                return true;
            }
        });

        stockCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the first suggestion is applied, just as the editor action does.
                // On gaining focus an empty box clears the stock; otherwise the text is selected.
                if (!hasFocus) {
                    Securities secinfo = stockCodeInput.getAdapter().getCount() > 0 ? (Securities) stockCodeInput.getAdapter().getItem(0) : null;
                    applySecurity(secinfo);
                    dismissKeyboard();

                    ((InputMethodManager) AppBridge.getAppContext().getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
                } else {
                    if ("".equals(stockCodeInput.getEditableText().toString())) {
                        clearStock();
                        return;
                    }
                    selectInputText();
                }
            }
        });
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    dismissKeyboard();
                    ((InputMethodManager) AppBridge.getAppContext().getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(priceInput.getWindowToken(), 0);
                    // An empty price becomes "0" when the box loses focus. Any other text is
                    // parsed and written back through formatPrice3Plain, and unparsable text
                    // becomes the formatted zero.
                    if ("".equals(priceInput.getText().toString())) {
                        priceInput.setText("0");
                        return;
                    } else {
                        priceInput.setText(TradeUtils.formatPrice3Plain(getPrice()));
                    }

                } else {
                    // Focus opens the order keyboard for the price, passing the current stockCode.
                    keyboardHelper.show2((EditText) v, 4, stockCode);
                    selectInputText();
                }
            }
        });

        qtyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardHelper.show2((EditText) v, 2, stockCode);
                    selectInputText();
                } else {
                    dismissKeyboard();
                    ((InputMethodManager) AppBridge.getAppContext().getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
                }
            }
        });

        qtyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ((InputMethodManager) AppBridge.getAppContext().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
                // Returns false so the default handling of the editor action still runs after the
                // soft keyboard is hidden.
                return false;
            }
        });
        setOrderButtonsEnabled(true);
        // The bid button passes "B" and the ask button "A"; submission maps "A" to "S".
        bidButton.setOnClickListener(new PlaceOrderClickListener("B"));
        askButton.setOnClickListener(new PlaceOrderClickListener("A"));
        // The root view takes focus so that no input starts out focused with a keyboard open.
        rootView.requestFocus();
    }

    private void setupOrderTypeSpinner() {
        // The session popup is built first, when the exchange has a non-blank session entry, so
        // the visibility checks below can find it.
        if (!AppBridge.isBlankString((String) TradeUtils.prePostSupportMap.get(exchangeId))) {
            setupTradingSessionSpinner();
        }
        // Falls back to "L" when the exchange has no non-blank default order type.
        orderTypeCode = AppBridge.isBlankString((String) TradeUtils.defaultOrderTypeMap.get(exchangeId)) ? "L" : (String) TradeUtils.defaultOrderTypeMap.get(exchangeId);
        orderTypes = (ArrayList) TradeUtils.orderTypeMap.get(exchangeId);
        // Three cases follow. With no type list, the default code is fixed and the popup is
        // disabled. With several types, a popup is used. With one type, that type is fixed.
        if (orderTypes == null || orderTypes.isEmpty()) {
            rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
            rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(null);
            orderType = orderTypeCode;
            OrderTypeStruct struct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
            orderTypeText.setText(AppBridge.getFormattedString(struct.getOrderTypeStringId()));
            updateTradingSessionVisibility(orderType);
        } else if (orderTypes.size() > 1) {
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < orderTypes.size(); i++) {
                int identifier = AppBridge.getAppResources().getIdentifier("order_type_" + (String) orderTypes.get(i), "string", AppBridge.getAppContext().getPackageName());
                String label = AppBridge.getFormattedString(identifier);
                values.add(label);
            }
            // An existing popup is reused with new items, so a market change does not create a
            // second order type dialog.
            if (orderTypePopup != null) {
                orderTypePopup.setItems(values);
            } else {
                orderTypePopup = new SortSpinnerDialog(values);
            }
            rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderTypePopup != null && !orderTypePopup.isShowing()) {
                        orderTypePopup.show();
                    }
                }
            });
            orderTypePopup.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
                @Override
                public void onSelect(int pos, String show) {
                    orderTypeIndex = pos;
                    orderType = (String) orderTypes.get(pos);
                    orderTypeText.setText(show);
                    setPriceInputEnabled(isNoPriceOrderType(orderType));

                    updateTradingSessionVisibility(orderType);
                }
            });
            // The exchange's default type is preselected by its localized label.
            int identifier = AppBridge.getAppResources().getIdentifier("order_type_" + orderTypeCode, "string", AppBridge.getAppContext().getPackageName());
            String result = AppBridge.getFormattedString(identifier);
            orderTypePopup.selectValue(result);
        } else {
            rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
            rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(null);
            orderType = (String) orderTypes.get(0);
            OrderTypeStruct struct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
            orderTypeText.setText(AppBridge.getFormattedString(struct.getOrderTypeStringId()));

            updateTradingSessionVisibility(orderType);
        }
    }

    /**
     * "N" is always offered first, with one more entry only when the support string is exactly
     * "Pre", "Post" or "PrePost". For example, "Post" gives the list N, Post; any other string
     * gives only N.
     */
    private void setupTradingSessionSpinner() {
        String acceptableTS = (String) TradeUtils.prePostSupportMap.get(exchangeId);
        if (acceptableTS == null || AppBridge.isBlankString(acceptableTS) || acceptableTS.equals("N")) {
            return;
        }
        final ArrayList<String> tsValues = new ArrayList<>();
        ArrayList<String> displayValues = new ArrayList<>();
        tsValues.add("N");
        displayValues.add(getString(R.string.OrdTicket_TradingSession_N));
        if (acceptableTS.equals("Pre")) {
            tsValues.add("Pre");
            displayValues.add(getString(R.string.OrdTicket_TradingSession_Pre));
        }
        if (acceptableTS.equals("Post")) {
            tsValues.add("Post");
            displayValues.add(getString(R.string.OrdTicket_TradingSession_Post));
        }
        if (acceptableTS.equals("PrePost")) {
            tsValues.add("PrePost");
            displayValues.add(getString(R.string.OrdTicket_TradingSession_PrePost));
        }
        tradingSessionPopup = new SortSpinnerDialog(displayValues);
        tradingSessionPopup.setOnSelectListener((pos, show) -> onTradingSessionSelected(tsValues, pos, show));
        rootView.findViewById(R.id.tradeSession_LinearLayout).setOnClickListener(v -> onTradingSessionClick(v));
        // Keeps the current session if the exchange offers it; otherwise it falls back to "N" at
        // index 0.
        int defaultIndex = tsValues.contains(tradingSession) ? tsValues.indexOf(tradingSession) : 0;
        tradingSessionPopup.selectIndex(defaultIndex);
    }

    /**
     * tsValues and the popup labels share positions, so pos picks the session code for the chosen
     * label.
     */
    private void onTradingSessionSelected(ArrayList<String> tsValues, int pos, String show) {
        tradingSession = tsValues.get(pos);
        tradingSessionText.setText(show);
    }

    private void onTradingSessionClick(View v) {
        if (tradingSessionPopup != null && !tradingSessionPopup.isShowing()) {
            tradingSessionPopup.show();
        }
    }

    /**
     * Reselects the popup label named "OrdTicket_TradingSession_" + tradingSession, but only when
     * the exchange supports sessions and the current order type allows one.
     */
    private void updateTradingSessionText() {
        String acceptableTS = (String) TradeUtils.prePostSupportMap.get(exchangeId);
        if (acceptableTS != null && !AppBridge.isBlankString(acceptableTS) && !acceptableTS.equals("N")) {
            List tsAccTypes = (List) TradeUtils.prePostOrderTypeMap.get(exchangeId);
            boolean show = tsAccTypes != null && !tsAccTypes.isEmpty()
                    && tsAccTypes.contains(orderType);
            if (show && tradingSessionPopup != null) {
                int identifier = AppBridge.getAppResources().getIdentifier("OrdTicket_TradingSession_" + tradingSession, "string", AppBridge.getAppContext().getPackageName());
                String result = AppBridge.getFormattedString(identifier);
                tradingSessionPopup.selectValue(result);
            }
        }
    }

    public void setParentCallback(TradeMainFragment parentCallback) {

        parentFragment = parentCallback;
    }

    /**
     * curr is matched against the account's currency list. A currency not in the list, such as "",
     * selects index -1 when there are several entries. With one entry or none, only the views
     * change, not settleCcy.
     */
    public void updateSettleCcy(String curr){
        if (AppConfig.localeTag.equals("S")) {
            return;
        }
        ArrayList settle = (ArrayList) AppConfig.quoteCache.get(accountId);
        if (null == settle || settle.isEmpty()) {
            settleCcyLayout.setVisibility(View.GONE);
            settleCcyOnlyText.setVisibility(View.VISIBLE);
            settleCcyOnlyText.setText("---");
        } else if (settle.size() == 1) {
            settleCcyLayout.setVisibility(View.GONE);
            settleCcyOnlyText.setVisibility(View.VISIBLE);
            settleCcyOnlyText.setText((String) settle.get(0));
        } else {
            settleCcyLayout.setVisibility(View.VISIBLE);
            settleCcyOnlyText.setVisibility(View.GONE);
            if(settle.contains(curr)) {
                settleCcyPopup.selectValue(curr);
            }else {
                settleCcyPopup.selectIndex(-1);
            }
        }

    }

    void showOrderConfirm() {

        TradeUtils.dismissLoadingDialog();

        // The amount is quantity times price; for example, 1000 at 2.345 gives 2345.0.
        double price = getPrice();
        int qty = getQty();
        double amountPrice = qty * price;
        // The price is shown with three decimals and grouping, so 1234.5 becomes "1,234.500".
        String priceStr = new DecimalFormat("#,###,##0.000").format(price);
        boolean hidePrice = isNoPriceOrderType(orderType);
        String orderTypeStr = AppBridge.getFormattedString(OrderTypeStruct.getOrderTypeStruct(orderType, getActivity()).getOrderTypeStringId());

        // The code saved in stockInfo is preferred; the typed text is used when stockInfo has
        // none.
        if (stockInfo.getStockCode() != null && !stockInfo.getStockCode().equals("")) {
            orderStockCode = stockInfo.getStockCode();
        } else {
            orderStockCode = stockCodeInput.getText().toString();
        }

        OrderConfirmDialog.OrderInfo orderInfo = new OrderConfirmDialog.OrderInfo();
        orderInfo.orderType = "N";
        orderInfo.accountNo = accountId;
        orderInfo.action = orderTypeStr;
        orderInfo.hidePrice = hidePrice;
        orderInfo.side = buySellSide;
        orderInfo.stockCode = orderStockCode;
        orderInfo.stockName = stockInfo.getStockName();
        orderInfo.currency = stockInfo.getCurrency();
        orderInfo.price = priceStr;
        orderInfo.qty = numberFormat.format(qty);
        orderInfo.amountSuffix = TradeUtils.formatAmount(amountPrice);
        orderInfo.settleCurrency = settleCcy;
        orderInfo.exchangeCode = exchangeId;
        orderInfo.showTradingSession = tradingSessionShown;
        orderInfo.tradingSession = tradingSessionText.getText();

        // Confirm shows loading, disables the buttons and submits. Cancel does nothing, since the
        // buttons were never disabled at this point.
        OrderConfirmDialog dialog = new OrderConfirmDialog(AppBridge.getMainActivity(), orderInfo, new OrderConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                TradeUtils.showLoadingDialog();
                setOrderButtonsEnabled(false);

                submitOrder();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    protected void handleOrderResponse(String orderResponse) {

        Resources resources = AppBridge.getAppResources();
        // The code starts as "RTN00001", which a bare "RTN00001" reply keeps.
        returnCode = "RTN00001";

        String orderId = "";
        String ccAvailable = null;
        Map<String, Object> rtnMap = null;
        String notionalValue = "";
        String orderAmount = "";
        String errorMsg = "";
        // Three reply forms are handled: the literal "RTN00001", a JSON object, or a delimited
        // string.
        if (orderResponse.equals("RTN00001")) {
        } else if (TradeUtils.isJsonObjectString(orderResponse)) {
            rtnMap = TradeUtils.parseJsonToMap(orderResponse);
            // A JSON reply with returnCode supplies the code, order id and ccAvailable, plus the
            // notional and order amounts when present. Without returnCode, errorCode is used, or
            // "RTN00002" if that is also absent.
            if (rtnMap.containsKey("returnCode")) {
                returnCode = (String) (rtnMap.get("returnCode"));
                orderId = (String) rtnMap.get("origOrderId");
                ccAvailable = (String) rtnMap.get("ccAvailable");
                if (rtnMap.containsKey("notionalValue")) {
                    notionalValue = (String) rtnMap.get("notionalValue");
                }
                if (rtnMap.containsKey("orderAmount")) {
                    orderAmount = (String) rtnMap.get("orderAmount");
                }
            } else {
                if (rtnMap.containsKey("errorCode")) {
                    returnCode = (String) rtnMap.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
            }
            if (rtnMap.containsKey("errorMessage")) {
                errorMsg = (String) rtnMap.get("errorMessage");
            }
        } else {
            // A delimited reply of one part is the code alone, two parts are the code and the
            // order id, and any other count becomes "RTN00002".
            String[] rtnList = TradeUtils.splitDelimitedData(orderResponse);
            if (rtnList.length == 1) {
                returnCode = rtnList[0];
            } else if (rtnList.length == 2) {
                returnCode = rtnList[0];
                orderId = rtnList[1];
            } else {
                returnCode = "RTN00002";
            }
        }
        // "-100" opens the consideration warning and ccAvailable "Y" opens the approval dialog.
        // Both return before any result dialog is built.
        if(returnCode.equals("-100")){
            Double exRate = Double.valueOf((String) rtnMap.get("exRate"));
            Double considerationAmount = Double.valueOf((String) rtnMap.get("considerationAmount"));
            showConsiderationWarning(exRate,considerationAmount);
            return ;
        }else if(ccAvailable != null && ccAvailable.equals("Y")){
            showApprovalDialog(returnCode);
            return;
        }

        String title;
        String msg = "";

        // Only a code of "0" gets the success title; every other code gets the failure title and
        // an error line.
        if (returnCode.equals("0")) {
            title = resources.getText(R.string.new_order_success).toString();
        } else {
            title = resources.getText(R.string.trade_alert_title_fail).toString();
            AppLog.log("errorMsg", orderResponse);

            // The error message is URL-decoded, and any decoding error keeps the message as it
            // was.
            try {
                errorMsg = TradeUtils.urlDecodeMessage(errorMsg);
            } catch (Exception e) {
            }
            // When the reply has no message, one is built from string resources. Code "20118" also
            // includes the notional and order amounts; other codes include the code itself.
            if (null == errorMsg || errorMsg.equals("")) {
                if (returnCode.equals("20118")) {
                    errorMsg = AppBridge.getFormattedString(R.string.trade_alert_placeOrder_notional_value_failed,
                            TradeUtils.normalizeAmount(notionalValue),
                            TradeUtils.normalizeAmount(orderAmount),
                            ReturnCodeMessages.getReturnMessage(returnCode, resources, null != rtnMap ? (String) rtnMap.get("returnMsg") : ""));
                } else {
                    errorMsg = AppBridge.getFormattedString(R.string.trade_alert_placeOrder_failed, returnCode, ReturnCodeMessages.getReturnMessage(returnCode, resources, null != rtnMap ? (String) rtnMap.get("returnMsg") : ""));
                }
            }
            msg += TradeUtils.unescapeNewlines(errorMsg) + "\n";
        }
        // The reference number is appended when the reply carried an order id, whether the order
        // succeeded or failed.
        if (orderId != null && (!orderId.equals(""))) {
            msg += (resources.getText(R.string.OrdTicket_RefNo) + " : " + orderId);
        }
        TradeMsgDialog msgDialog = new TradeMsgDialog(0);
        msgDialog.setTitle(title);
        TradeUtils.dismissLoadingDialog();
        msgDialog.showMsg(msg);

        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            public void doConfirm() {
                // A code of "-3" logs the user out once the dialog is confirmed.
                if (returnCode.equals("-3")) {
                    LoginScreen.logout();
                }
                // After a success, the price is reset to "" for no-price types and to "0"
                // otherwise, and the quantity to "0", before the buttons are enabled again.
                if (returnCode.equals("0")) {
                    if (isNoPriceOrderType(orderType)) {
                        priceInput.setText("");
                    } else {
                        priceInput.setText("0");
                    }
                    qtyInput.setText("0");
                    selectInputText();
                }
                setOrderButtonsEnabled(true);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open order keyboard and consumes the press; otherwise the parent
        // handles it.
        if (keyboardHelper != null && keyboardHelper.popup != null && keyboardHelper.popup.isShowing()) {
            keyboardHelper.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent. The order matters: init must build the views and popups
        // before loadPlaceOrderState fills them.
        rootView = inflater.inflate(R.layout.com_talrotia_trade_order_ticket_global, null);

        viewCreated = true;
        sessionId = (String) SessionStore.values.get("sessionId");
        init();
        loadPlaceOrderState();
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that the next view creation builds a new keyboard bound to the new views.
        keyboardHelper = null;
    }

    public void onPause() {
        super.onPause();
        // Saves before hiding the keyboard, so the inputs are kept when the fragment leaves the
        // screen.
        savePlaceOrderState();
        dismissKeyboard();
    }

    public void onResume() {
        super.onResume();
        visibleToUser = true;
        // Reloads only when the flag is on and a saved stock code exists. currentSecId takes that
        // code with every occurrence of exchangeId removed; for example, "ABC123" with exchange
        // "ABC" gives "123".
        if (MarketConstants.reloadOnResume && null != recentState && null != recentState.recentStruct && null != recentState.recentStruct.getCode()) {
            loadPlaceOrderState();
            currentSecId = recentState.recentStruct.getCode().replace(exchangeId, "");
        }
    }

    public void onStop() {
        super.onStop();
        savePlaceOrderState();
        visibleToUser = false;
    }

    /**
     * Rebuilds the settlement choices from the account's cached list. An empty cache returns after
     * clearing the list, leaving the views as they were.
     */
    public void refreshSettleCcyOptions() {
        if (AppConfig.localeTag.equals("S")) {
            return;
        }

        if (!settleCcyList.isEmpty()) {
            settleCcyList.clear();
        }
        if (accountId.equals("---")) {
            settleCcyLayout.setVisibility(View.GONE);
            settleCcyOnlyText.setVisibility(View.VISIBLE);
            settleCcy = "---";
            settleCcyOnlyText.setText("---");
        } else {
            ArrayList cache = (ArrayList) AppConfig.quoteCache.get(accountId);
            if (cache == null || cache.isEmpty()) {
                return;
            }
            settleCcyList.addAll(cache);
            // The popup is created only once and is given the new items on later calls.
            if (settleCcyPopup == null) {
                settleCcyPopup = new SortSpinnerDialog(settleCcyList);
                settleCcyPopup.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
                    @Override
                    public void onSelect(int pos, String show) {
                        settleCcyText.setText(show);
                        settleCcy = show;
                    }
                });
            }
            if (settleCcyList.size() > 1) {
                settleCcyPopup.setItems(settleCcyList);
                updateSettleCcy("");
                settleCcyLayout.setVisibility(View.VISIBLE);
                settleCcyOnlyText.setVisibility(View.GONE);
            } else {
                settleCcyLayout.setVisibility(View.GONE);
                settleCcyOnlyText.setVisibility(View.VISIBLE);
                settleCcyOnlyText.setText((String) settleCcyList.get(0));
                settleCcy = (String) settleCcyList.get(0);
            }
        }
    }

    /**
     * Checks run in order: activity, code, price, quantity, account, then settlement. The first
     * failure stops the rest, and every failure except the first two shows a toast.
     */
    protected boolean validateInput() {
        Context activity = getActivity();
        if (activity == null) {
            return false;
        }
        Resources resources = activity.getResources();
        if (stockCodeInput.getText().toString().equals("")) {
            return false;
        }
        // The price must be above zero only for priced types; M, D and G skip this check.
        if (!isNoPriceOrderType(orderType) && getPrice() <= 0) {
            Toast toast = Toast.makeText(getActivity(), resources.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }

        // The quantity is checked against the lot size held in stockInfo, which is set when a
        // stock is applied or restored.
        if (!TradeUtils.isValidQuantity(getQty(), stockInfo.getLotSize())) {
            Toast toast = Toast.makeText(getActivity(), resources.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }
        if (TradeUtils.isEmptyValue(accountId)) {
            Toast toast = Toast.makeText(getActivity(), resources.getText(R.string.trade_alert_placeorder_noselectedaccount), Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();

            return false;
        }
        // Settlement is checked only outside locale "S", where the settlement row exists.
        if(!AppConfig.localeTag.equals("S")){
        if (settleCcy.equals("") || settleCcy.equals("---")) {
            Toast toast = Toast.makeText(getActivity(), resources.getText(R.string.OrdTicket_invalid_settlementCcy), Toast.LENGTH_SHORT);
            toast.setMargin(0, 0.2f);
            toast.show();
            return false;
        }}
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (!viewCreated) {
            return;
        }
        if (isVisibleToUser) {
            if (null != recentState && null != recentState.recentStruct && null != recentState.recentStruct.getCode()) {
                // Unlike onResume, the full saved code is used here, without removing the exchange
                // id.
                currentSecId = recentState.recentStruct.getCode();
                loadPlaceOrderState();
            }
        } else {
            removeRequest();
            savePlaceOrderState();
            dismissKeyboard();
        }
    }

    /**
     * Snapshot of the ticket inputs. The market index defaults to 0 and the text fields to "".
     */
    private class PlaceOrderState {
        int marketCode;
        String stockCode = "";
        String price = "";
        String qty = "";
        String orderType = "";
        String settleCcy = "";
        String tradingSession = "";
        QuoteRecord recentStruct = null;
    }

    // Shows the order keyboard for the touched field instead of the system soft keyboard.
    class FieldTouchListener implements View.OnTouchListener {

        /**
         * Keyboard mode passed to show2: 4 for price and 2 for quantity in this class.
         */
        int touchMode;

        public FieldTouchListener(int mode) {
            touchMode = mode;
        }

        public boolean onTouch(View v, MotionEvent event) {
            EditText editText = (EditText) v;
            // The input type is switched to TYPE_NULL around the touch, so the caret moves without
            // the system keyboard opening; the old type is then restored.
            int inType = editText.getInputType();
            editText.setInputType(InputType.TYPE_NULL);
            editText.onTouchEvent(event);
            editText.setInputType(inType);
            v.requestFocus();
            keyboardHelper.show2((EditText) v, touchMode, stockCode);
            return true;
        }

    }

    class PlaceOrderClickListener implements View.OnClickListener {

        /**
         * "B" for the bid button and "A" for the ask button.
         */
        private String side;

        public PlaceOrderClickListener(String side) {
            this.side = side;
        }

        @Override
        public void onClick(View v) {
            // The side is stored before validation, so the confirm dialog and submitOrder both see
            // the clicked side.
            buySellSide = side;
            dismissKeyboard();
            if (!validateInput()) {
                return;
            }

            double orderPrice = getPrice();
            // No-price types are checked for conflicts with a price of 0.
            orderPrice = isNoPriceOrderType(orderType) ? 0 : orderPrice;
            String orderSide = buySellSide.equals("B") ? "B" : "S";
            String secId = stockCodeInput.getText().toString();
            String accId = accountId;
            getQty();
            String orderTypeCode = OrderTypeStruct.getOrderTypeStruct(orderType, getActivity()).getOrderTypeCode();
            // A conflicting order shows a message instead of the confirm dialog, so nothing is
            // sent.
            if (TradeUtils.hasConflictingOrder(exchangeId, orderSide, secId, orderPrice, accId, orderTypeCode)) {
                TradeUtils.showDirectTradeMessage();
            } else {
                showOrderConfirm();
            }
        }
    }

    /** Nothing to request on refresh: the ticket asks for a stock's data when one is picked. */
    @Override
    public void sendRequest() {
    }
}
