/*
 * Runs a US stock order ticket: the user picks a security from the autocomplete code box, watches
 * its quote, sets price and quantity with steppers or a custom keypad, and sends a buy or sell
 * order. A side button runs validateOrder, a conflict check and a confirmation dialog; submitOrder
 * then fills orderRequest and sendOrder posts it, and handleOrderResponse can resend it after a
 * consideration or approval dialog. Quotes arrive through the inherited refresh and _refreshUI
 * callbacks once requestQuote subscribes. Inputs are saved to an OrderDraft and PrefStore on
 * pause, stop or hide, and restored on create, resume or show.
 */
package app.trade;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ImageView;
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
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.PrefStore;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.core.UsCoreHelper;
import network.ResponseError;
import app.search.StockSuggestAdapter;
import app.quote.QuoteRecord;
import app.account.AppConfig;
import app.account.LoginScreen;
import app.login.SessionStore;
import app.ui.AppBridge;
import app.ui.AppLog;
import app.portfolio3.TradeStorage;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Setup runs in onCreateView through init and then restoreDraft. Most listeners are lambdas that
 * forward to private handler methods below, so the views must be bound before any handler can run.
 */
public class USOrderTicket extends QuoteIntegrate {
	/**
	 * Account number the order is placed for; a recreated fragment reads it from the parent hub.
	 * The settlement-currency code treats the value "---" as no account.
	 */
	public String accountId;
	/**
	 * In-memory snapshot of the ticket's inputs. restoreDraft loads it from PrefStore only while
	 * it is still null and otherwise reuses it as it stands.
	 */
	public USOrderTicket.OrderDraft savedDraft;
	protected AutoCompleteTextView stockCodeInput;
	protected ImageView priceMinusButton;
	protected ImageView qtyPlusButton;
	protected EditText qtyEdit;
	protected Button askButton;
	protected ImageView pricePlusButton;
	protected ImageView qtyMinusButton;
	protected EditText priceEdit;
	protected ImageView quoteImage;
	protected Button bidButton;
	protected View rootView;
	/**
	 * Order type key as listed in TradeUtils.orderTypeMap. OrderTypeStruct maps it to a wire code,
	 * and that code decides whether the price box is used (see isMarketOrder).
	 */
	protected String orderType;
	protected SortSpinnerDialog orderTypePicker;
	protected LinearLayout nominalLayout;
	protected LinearLayout bidLayout;
	protected LinearLayout askLayout;
	protected TransTextView bidText;
	protected TransTextView nominalText;
	protected TransTextView quoteDiffText;
	protected TransTextView quoteDiffByText;
	protected TransTextView askText;
	protected AppCompatTextView stockNameText;
	protected TransTextView currencyText;
	protected TransTextView lotText;
	protected TransTextView orderTypeText;
	protected TransTextView tradeSessionText;
	protected TransTextView settleCcyText;
	private ImageView settleCcyArrow;
	protected TransTextView tradeStatusText;
	protected LinearLayout settleCcyLayout;
	protected LinearLayout codeLayout;
	private SortSpinnerDialog tradeSessionPicker;
	private SortSpinnerDialog settleCcyPicker;
	/**
	 * True while the trading-session row is shown. Only then does submitOrder send
	 * tradeSessionCode and the confirmation dialog list the session.
	 */
	private boolean tradeSessionVisible = false;
	/**
	 * Theme drawable read in applyColors and put behind the settlement-currency row when more than
	 * one currency can be chosen.
	 */
	private Drawable settleCcyBackground;
	/**
	 * Parent trade hub. It supplies the account number when the fragment is recreated and the
	 * account used by the conflict check in SideClickListener.
	 */
	private TradeMainFragment accountContext;
	/**
	 * Exchange key for every TradeUtils lookup map and for quote code prefixes; nothing in this
	 * class changes it from "US".
	 */
	private String exchangeCode = "US";
	/**
	 * Code of the security whose quote was last requested or chosen. onSecuritySelected compares
	 * against it to tell a new security from a reselection; clearInputs and resetStockInput empty
	 * it.
	 */
	public String lastStockCode = "";
	/**
	 * Custom numeric keypad, created lazily in bindListeners and set to null in onDestroyView so
	 * the next view gets a fresh one.
	 */
	public OrderKeyboard keypadPopup = null;
	/**
	 * Last pressed side: "B" for the bid button, "A" for the ask button. It is mapped to "B" or
	 * "S" when the order is built.
	 */
	private String side = "B";
	/**
	 * Set once the view is inflated. setUserVisibleHint ignores visibility changes before that,
	 * because its restore and save paths write to and read from views.
	 */
	boolean viewCreated = false;

	/**
	 * True when stockInfo holds no code, or a code that differs from the argument after "US." is
	 * removed. Example: stockInfo code "US.XYZ" with argument "XYZ" gives false, so the stepper
	 * buttons run; an empty stockInfo code gives true and they do nothing.
	 */
	private boolean isStockMismatch(String stockCode) {
		String currentCode = this.stockInfo.getStockCode();
		return currentCode == null || currentCode.isEmpty() || !stockCode.equals(currentCode.replace("US.", ""));
	}

	/**
	 * Flags set by a long press and cleared on touch up, touch cancel or the next click. Each
	 * repeating runnable re-posts itself only while its flag is true.
	 */
	protected boolean priceMinusRepeating = false;
	protected boolean pricePlusRepeating = false;
	protected boolean qtyMinusRepeating = false;
	protected boolean qtyPlusRepeating = false;
	/**
	 * Trading session code: "N", "Pre", "Post" or "PrePost", matching the lists built in
	 * initTradeSession and the string resource name suffixes.
	 */
	private String tradeSessionCode = "N";
	/**
	 * Details of the chosen security, notably the lot size used by quantity steps and validation.
	 * It is refilled from quote records or cached chart records.
	 */
	protected StockInfoStruct stockInfo = new StockInfoStruct();
	/**
	 * Order built by submitOrder and kept across resends, so the consideration and approval
	 * dialogs only flip one flag and call sendOrder again.
	 */
	private OrderRequestStruct orderRequest = new OrderRequestStruct();
	/**
	 * Settlement currencies for the account, copied from AppConfig.quoteCache. The same list
	 * object is handed to settleCcyPicker.
	 */
	private ArrayList settleCcyList = new ArrayList<>();
	private String settleCcy;
	/**
	 * Bare code of the current security without the "US." prefix. It is used for the quote
	 * subscription, for matching incoming quotes and by the keypad.
	 */
	private String stockCode = "";
	private String sessionId = null;
	/**
	 * Formats quantities with grouping and no decimals, e.g. 1200 becomes "1,200".
	 */
	private NumberFormat priceFormat = new DecimalFormat("#,###,###");

	/**
	 * Called by the order request on network failure; it re-enables the side buttons that
	 * sendOrder disabled.
	 */
	private void onRequestError(ResponseError error) {
		setButtonsEnabled(true);
		TradeUtils.showNetErrorDialog();
	}

	/**
	 * Runs when the result dialog is confirmed. Return code "-3" logs the user out, "0" clears
	 * price and quantity for the next order, and the side buttons are re-enabled in every case.
	 */
	private void onOrderDone() {
		String errorCode = this.returnCode;
		if (errorCode.equals("-3")) {
			LoginScreen.logout();
		}
		if (errorCode.equals("0")) {
			priceEdit.setText(null);
			qtyEdit.setText(null);
			selectInputText();
		}
		setButtonsEnabled(true);
	}

	/**
	 * Select listener for a settlement picker created by refreshSettleCcyList. It stores both the
	 * currency shown and the one sent with the order.
	 */
	private void onSettleCcySelectedAt(int index, String ccy) {
		settleCcyText.setText(ccy);
		settleCcy = ccy;
	}

	/**
	 * Order type keys for the exchange. The list is index-aligned with the names in
	 * orderTypePicker, so a picked index maps straight back to a key.
	 */
	private ArrayList orderTypeList;
	/**
	 * Order type used when the exchange map gives none; it is also the type first preselected in
	 * the picker.
	 */
	protected String defaultOrderType = "L";
	/**
	 * Set by onSecuritySelected for a new security so that the next clearQuote also empties price
	 * and quantity; clearQuote then resets it.
	 */
	private boolean pendingStockFill = false;


	/**
	 * Factory used by the hub. Keeping the hub here lets onCreateView skip its recreation lookup.
	 */
	public static USOrderTicket newInstance(TradeMainFragment ctx) {
		USOrderTicket ticket = new USOrderTicket();
		ticket.accountContext = ctx;
		return ticket;
	}

	/**
	 * Shows the trading-session row only when the exchange's pre/post order-type list contains the
	 * given type and initTradeSession has built a picker. Example: with list [L] and type L the
	 * row shows; switching to a type not in the list hides it, and submitOrder then sends an empty
	 * session.
	 */
	private void updateTradeSessionRow(String currentOrderType) {
		List prePostOrderTypes = (List) TradeUtils.prePostOrderTypeMap.get(exchangeCode);
		boolean hasPrePostSupport = prePostOrderTypes != null && !prePostOrderTypes.isEmpty()
				&& prePostOrderTypes.contains(currentOrderType);
		if (hasPrePostSupport && tradeSessionPicker != null) {
			rootView.findViewById(R.id.TableRow_TradeSession).setVisibility(View.VISIBLE);
			tradeSessionVisible = true;
		} else {
			rootView.findViewById(R.id.TableRow_TradeSession).setVisibility(View.GONE);
			tradeSessionVisible = false;
		}
	}

	/**
	 * Empties the quote labels before a new subscription. requestQuote posts this to mHandler
	 * rather than calling it inline.
	 */
	private void clearQuote() {
		stockNameText.setText("");
		currencyText.setText("");
		currencyText.setVisibility(View.GONE);
		lotText.setText("");
		lotText.setVisibility(View.GONE);
		nominalText.setText("");
		bidText.setText("");
		askText.setText("");
		quoteDiffText.setText("");
		quoteDiffByText.setText("");
		tradeStatusText.setText("");
		// Only the first clear after a new security is chosen wipes the inputs; later quote
		// requests for the same security keep what the user typed.
		if (pendingStockFill) {
			priceEdit.setText("");
			qtyEdit.setText("");
			pendingStockFill = false;
		}
		if (quoteImage != null)
			quoteImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Selects the label of the saved tradeSessionCode in the session picker. It builds the
	 * resource name from the code, e.g. code "Pre" looks up OrdTicket_TradingSession_Pre. It does
	 * nothing when the exchange has no pre/post support, when that support is "N", or when the
	 * current order type has no session row.
	 */
	private void updateTradingSessionLabel() {
		String supportedSession = (String) TradeUtils.prePostSupportMap.get(exchangeCode);
		boolean hasSupport = supportedSession != null && !AppBridge.isBlankString(supportedSession)
				&& !supportedSession.equals("N");
		if (!hasSupport)
			return;

		List orderTypesForSession = (List) TradeUtils.prePostOrderTypeMap.get(exchangeCode);
		boolean canShowSession = orderTypesForSession != null && !orderTypesForSession.isEmpty()
				&& orderTypesForSession.contains(orderType);
		if (canShowSession && tradeSessionPicker != null) {
			Resources res = AppBridge.getAppResources();
			String txtId = "OrdTicket_TradingSession_" + tradeSessionCode;
			int textResId = res.getIdentifier(txtId, "string", AppBridge.getAppContext().getPackageName());
			String displayText = AppBridge.getFormattedString(textResId);
			tradeSessionPicker.selectValue(displayText);
		}
	}

	/**
	 * Empty price text counts as 0.0; all other parsing is left to TradeUtils.parseAmountSafe.
	 */
	private double getPriceValue() {
		String priceStr = priceEdit.getText().toString();
		if (priceStr.equals(""))
			priceStr = "0.0";
		return TradeUtils.parseAmountSafe(priceStr);
	}

	/**
	 * Reads the quantity without grouping commas, e.g. "1,200" gives 1200. An empty box has "0"
	 * written into it as a side effect. More than 16 characters are clamped to sixteen nines, and
	 * the box is rewritten with that value, cursor at the end. Text that still fails to parse is
	 * logged and gives 0.
	 */
	private long getQtyValue() {
		String qtyStr = qtyEdit.getText().toString().replaceAll(",", "");
		if (qtyStr.isEmpty()) {
			qtyEdit.setText("0");
			qtyStr = "0";
		}

		try {
			long maxValue = 9999999999999999L;
			// Length is checked on the comma-free text, so 17 digits such as 12345678901234567 are
			// clamped instead of parsed.
			if (qtyStr.length() > 16) {
				qtyEdit.setText(TradeUtils.formatQuantity(maxValue));
				qtyEdit.setSelection(qtyEdit.getText().length());
				return maxValue;
			}
			return Long.parseLong(qtyStr);
		} catch (NumberFormatException e) {
			AppLog.logError("PlaceOrderUSFM", e.toString());
			return 0L;
		}
	}

	/**
	 * Shown for return code "-100". The order total is qty × price × exchangeRate, e.g. 100 × 12.5
	 * × 7.8 = 9750. It is listed beside the server's consideration amount, and both carry the HKD
	 * label.
	 */
	private void showConsiderationWarning(double exchangeRate, double considerationAmount) {
		TradeUtils.dismissLoadingDialog();
		double totalAmount = getQtyValue() * getPriceValue() * exchangeRate;
		// Turns the warning flag off on the kept orderRequest so that the resend from the Yes
		// button goes through without this check again.
		this.orderRequest.setConsiderationWarning("N");
		TradeMsgDialog dialog = new TradeMsgDialog(1, "-100");
		String yesText = AppBridge.getFormattedString(R.string.consideration_continue_yes);
		String noText = AppBridge.getFormattedString(R.string.consideration_continue_no);
		dialog.setBothBtnText(yesText, noText);
		String warningText = AppBridge.getFormattedString(R.string.consideration_warning);
		String currencyLabel = "HKD";
		String formattedConsideration = TradeUtils.formatAmountValue(considerationAmount);
		String orderText = AppBridge.getFormattedString(R.string.consideration_order);
		String formattedTotal = TradeUtils.formatAmountValue(totalAmount);
		String continueHint = AppBridge.getFormattedString(R.string.consideration_continue_hint);
		String fullMsg = warningText + " : " + currencyLabel + " " + formattedConsideration + "\n" + orderText + " : "
				+ currencyLabel + " " + formattedTotal + "\n" + continueHint;
		dialog.showMsg(fullMsg);
		dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			@Override
			public void doConfirm() {
				TradeUtils.showLoadingDialog();
				sendOrder();
			}
		});
		dialog.setCancleListener(new TradeMsgDialog.CancleListener() {
			@Override
			public void doCancle() {
				setButtonsEnabled(true);
			}
		});
	}

	/**
	 * Fills orderRequest from the current inputs and sends it. It is called only from the
	 * confirmation dialog, after the side buttons were disabled.
	 */
	private void submitOrder() {
		String sideCode = side.equals("B") ? "B" : "S";
		OrderTypeStruct typeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, getActivity());
		String orderTypeCode = typeStruct.getOrderTypeCode();
		String stockCode = stockCodeInput.getText().toString();
		String settlementCurrency = settleCcy;
		String selectedAccount = accountId;
		// Account details come from TradeStorage. Without a match, the account number doubles as
		// the client id and the account type falls back to "C".
		Account accountInfo = TradeStorage.getAccount(selectedAccount, "HKD");
		String clientId = selectedAccount;
		String accType = "C";
		if (accountInfo != null) {
			clientId = accountInfo.getClientId();
			accType = accountInfo.getAccType();
		}

		// If the account type may not place this order, the flow ends here: buttons are
		// re-enabled, the loading dialog is closed and no request is sent.
		boolean canPlaceOrder = TradeUtils.checkAccountType(getActivity(), accType);
		if (!canPlaceOrder) {
			setButtonsEnabled(true);
			TradeUtils.dismissLoadingDialog();
			return;
		}

		this.orderRequest.setSessionId(this.sessionId);
		this.orderRequest.setClientId(clientId);
		this.orderRequest.setAccId(selectedAccount);
		this.orderRequest.setAccType(accType);
		this.orderRequest.setOrderSide(sideCode);
		this.orderRequest.setSecId(stockCode);
		this.orderRequest.setOrderType(orderTypeCode);
		this.orderRequest.setPrice(getPriceValue());
		this.orderRequest.setQty(getQtyValue());
		this.orderRequest.setSettleCcy(settlementCurrency);
		// The session goes out only while its row is visible; otherwise an empty string is sent.
		this.orderRequest.setTradingSession(tradeSessionVisible ? tradeSessionCode : "");
		this.orderRequest.setExchangeId(exchangeCode);
		// The first send asks for the consideration check ("Y") and no approval routing ("N"). The
		// dialogs below change these on the same request before resending.
		this.orderRequest.setConsiderationWarning("Y");
		this.orderRequest.setToCC("N");

		sendOrder();
	}

	/**
	 * Shown when the response has ccAvailable "Y". Codes 20008 and 20024 get their own title with
	 * the code appended, e.g. "(20008)"; any other code gets a blank title. Confirming resends the
	 * same order with toCC set to "Y".
	 */
	private void showApprovalDialog(String errorCode) {
		TradeUtils.dismissLoadingDialog();
		String titlePrefix = "";
		if (errorCode.equals("20008")) {
			titlePrefix = AppBridge.getFormattedString(R.string.approval_dialog_title_08);
			titlePrefix += "(" + errorCode + ")";
		} else if (errorCode.equals("20024")) {
			titlePrefix = AppBridge.getFormattedString(R.string.approval_dialog_title_24);
			titlePrefix += "(" + errorCode + ")";
		} else {
			titlePrefix = " ";
		}

		TradeMsgDialog dialog = new TradeMsgDialog(1, "-100");
		dialog.setTitle(titlePrefix);
		String toCcText = AppBridge.getFormattedString(R.string.approval_dialog_toCC);
		String cancelText = AppBridge.getFormattedString(R.string.approval_dialog_cancel);
		String msg = AppBridge.getFormattedString(R.string.approval_dialog_msg);
		dialog.setBothBtnText(toCcText, cancelText);
		dialog.showMsg(msg);
		dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			@Override
			public void doConfirm() {
				TradeUtils.showLoadingDialog();
				orderRequest.setToCC("Y");
				sendOrder();
			}
		});
		dialog.setCancleListener(new TradeMsgDialog.CancleListener() {
			@Override
			public void doCancle() {
				setButtonsEnabled(true);
			}
		});
	}

	/**
	 * Reads nine theme attributes and paints rounded borders on the nominal, bid, ask and update
	 * rows. Entry indexes follow the array order, so adding an attribute means shifting every
	 * getColor index after it.
	 */
	private void applyColors() {
		int[] colorAttrs = new int[]{
				R.attr.com_talrotia_trade_update_border,
				R.attr.com_talrotia_trade_update_bg,
				R.attr.com_talrotia_trade_norminal_border,
				R.attr.com_talrotia_trade_buy_border,
				R.attr.com_talrotia_trade_sell_border,
				R.attr.com_talrotia_general_bg,
				R.attr.com_talrotia_trade_buy_bg,
				R.attr.com_talrotia_trade_sell_bg,
				R.attr.com_talrotia_trade_edittext_bg
		};
		TypedArray ta = AppBridge.getMainActivity().obtainStyledAttributes(colorAttrs);

		// -1 is the fallback color int for attributes the theme lacks.
		int defaultColor = -1;
		int callPrice_updateViewBoderColor = ta.getColor(0, defaultColor);
		int callPrice_updateViewBgColor = ta.getColor(1, defaultColor);
		int stkPrice_updateViewBoderColor = ta.getColor(2, defaultColor);
		int callPrice_ViewBoderColor = ta.getColor(3, defaultColor);
		int putPrice_ViewBoderColor = ta.getColor(4, defaultColor);
		int callPrice_ViewBgColor = ta.getColor(5, defaultColor);
		int buy_ViewBgColor = ta.getColor(6, defaultColor);
		int sell_ViewBgColor = ta.getColor(7, defaultColor);
		// Index 8 is read as a drawable and kept for the settlement row. The TypedArray may be
		// recycled only after every read.
		this.settleCcyBackground = ta.getDrawable(8);
		ta.recycle();

		int cornerRadius = 2;
		int strokeWidth = 1;
		TradeUtils.setRoundedBorder(this.nominalLayout, callPrice_ViewBgColor, stkPrice_updateViewBoderColor, strokeWidth, cornerRadius);
		TradeUtils.setRoundedBorder(this.bidLayout, buy_ViewBgColor, callPrice_ViewBoderColor, strokeWidth, cornerRadius);
		TradeUtils.setRoundedBorder(this.askLayout, sell_ViewBgColor, putPrice_ViewBoderColor, strokeWidth, cornerRadius);

		LinearLayout layout_update = (LinearLayout) rootView.findViewById(R.id.tableRow2);
		TradeUtils.setRoundedBorder(layout_update, callPrice_updateViewBgColor, callPrice_updateViewBoderColor, strokeWidth, cornerRadius);
	}

	/**
	 * Both side buttons are disabled while an order is in flight. They are re-enabled by the error
	 * handler, the dialog cancels, onOrderDone and the account-type check in submitOrder.
	 */
	private void setButtonsEnabled(boolean enabled) {
		bidButton.setEnabled(enabled);
		askButton.setEnabled(enabled);
	}

	/**
	 * Wires all input listeners. It relies on init having bound the views and on
	 * initPriceQtyButtons and initOrderTypes having run. On first use it creates the keypad with
	 * priceEdit as its field.
	 */
	private void bindListeners() {
		rootView.findViewById(R.id.main_ll).setOnClickListener((View v) -> onMainLayoutClick(v));
		bidLayout.setOnClickListener((View v) -> onBidClick(v));
		nominalLayout.setOnClickListener((View v) -> onNominalClick(v));
		askLayout.setOnClickListener((View v) -> onAskClick(v));
		AppBridge.resetInput(priceEdit);
		AppBridge.resetInput(qtyEdit);
		// Field ids 1 (price) and 2 (quantity) match the ids the focus handlers pass to
		// keypadPopup.show2.
		priceEdit.setOnTouchListener(new PriceTouchListener(1));
		qtyEdit.setOnTouchListener(new PriceTouchListener(2));
		if (keypadPopup == null) {
			keypadPopup = new OrderKeyboard(getActivity(), false, accountContext, false, exchangeCode);
			keypadPopup.setInputField(priceEdit);
		}
		keypadPopup.setListener((int nextFocusId, boolean shouldCapture) -> onKeypadNav(nextFocusId, shouldCapture));

		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// getQtyValue has a side effect here: an empty quantity box is set to "0" as soon
				// as the price text changes.
				if (getQtyValue() > 0) {
					return;
				}
				String newText = s.toString();
				if (!priceEdited && !"0".equals(newText) && !"".equals(newText)) {
					priceEdited = true;
				}
			}
		});
		qtyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				priceEdited = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// Typed codes are forced to capitals before they reach the suggestion adapter and the
		// order.
		stockCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		stockCodeInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> onStockCodeAction(v, actionId, event));
		stockCodeInput.setOnFocusChangeListener((View v, boolean hasFocus) -> onStockCodeFocus(v, hasFocus));
		priceEdit.setOnFocusChangeListener((View v, boolean hasFocus) -> onPriceFocus(v, hasFocus));
		qtyEdit.setOnFocusChangeListener((View v, boolean hasFocus) -> onQtyFocus(v, hasFocus));
		qtyEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> onQtyAction(v, actionId, event));
		settleCcyLayout.setOnClickListener((View v) -> onSettleCcyClick(v));
		// The ask button passes "A"; submitOrder and the conflict check turn any side other than
		// "B" into "S".
		bidButton.setOnClickListener(new SideClickListener("B"));
		askButton.setOnClickListener(new SideClickListener("A"));
		rootView.requestFocus();
	}

	/**
	 * Acts on whichever of quantity, price and code has focus, checked in that order. With
	 * selectAllOnFocus set, the whole text is selected so it can be typed over; otherwise the
	 * cursor moves to the end.
	 */
	private void selectInputText() {
		if (MarketConstants.selectAllOnFocus) {
			if (qtyEdit != null && qtyEdit.isFocused()) {
				qtyEdit.selectAll();
			} else if (priceEdit != null && priceEdit.isFocused()) {
				priceEdit.selectAll();
			} else if (stockCodeInput != null && stockCodeInput.isFocused()) {
				stockCodeInput.selectAll();
			}
		} else if (qtyEdit != null && qtyEdit.isFocused()) {
			qtyEdit.setSelection(qtyEdit.getText().toString().length());
		} else if (priceEdit != null && priceEdit.isFocused()) {
			priceEdit.setSelection(priceEdit.getText().toString().length());
		} else if (stockCodeInput != null && stockCodeInput.isFocused()) {
			stockCodeInput.setSelection(stockCodeInput.getText().toString().length());
		}
	}

	/**
	 * Sets up the order-type row from the exchange maps. initTradeSession runs first so that
	 * tradeSessionPicker exists before updateTradeSessionRow checks it. With two or more types a
	 * picker is shown and preselects the default; with exactly one, the row is fixed to it; with
	 * none, it is fixed to defaultOrderType.
	 */
	private void initOrderTypes() {
		String prePostSupport = (String) TradeUtils.prePostSupportMap.get(exchangeCode);
		if (!AppBridge.isBlankString(prePostSupport)) {
			initTradeSession();
		}

		if (AppBridge.isBlankString((String) TradeUtils.defaultOrderTypeMap.get(exchangeCode))) {
			defaultOrderType = "L";
		} else {
			defaultOrderType = (String) TradeUtils.defaultOrderTypeMap.get(exchangeCode);
		}

		orderTypeList = (ArrayList) TradeUtils.orderTypeMap.get(exchangeCode);
		if (orderTypeList != null && !orderTypeList.isEmpty()) {
			if (orderTypeList.size() > 1) {
				ArrayList orderTypeNames = new ArrayList();

				// Each key becomes a label through the string resource "order_type_" + key, e.g.
				// key L reads order_type_L. The names list keeps the same order as orderTypeList.
				for (int i = 0; i < orderTypeList.size(); i++) {
					int resId = AppBridge.getAppResources().getIdentifier(
							"order_type_" + orderTypeList.get(i),
							"string",
							AppBridge.getAppContext().getPackageName());
					orderTypeNames.add(AppBridge.getFormattedString(resId));
				}

				if (orderTypePicker != null) {
					orderTypePicker.setItems(orderTypeNames);
				} else {
					orderTypePicker = new SortSpinnerDialog(orderTypeNames);
				}

				rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener((View v) -> onOrderTypeClick(v));
				orderTypePicker.setOnSelectListener((int index, String selectedType) -> onOrderTypePicked(index, selectedType));
				int defaultTypeRes = AppBridge.getAppResources().getIdentifier(
						"order_type_" + defaultOrderType,
						"string",
						AppBridge.getAppContext().getPackageName());
				String defaultTypeName = AppBridge.getFormattedString(defaultTypeRes);
				orderTypePicker.selectValue(defaultTypeName);
			} else {
				rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
				rootView.findViewById(R.id.ordtype_LinearLayout).setBackground(null);
				rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(null);
				// A single listed type replaces the default, and the price box is disabled when
				// that type is market-style.
				orderType = (String) orderTypeList.get(0);
				setPriceEnabled(isMarketOrder());
				OrderTypeStruct defaultStruct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
				orderTypeText.setText(AppBridge.getFormattedString(defaultStruct.getOrderTypeStringId()));
				updateTradeSessionRow(orderType);
			}
		} else {
			rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
			rootView.findViewById(R.id.ordtype_LinearLayout).setBackground(null);
			rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(null);
			orderType = defaultOrderType;
			setPriceEnabled(isMarketOrder());
			OrderTypeStruct defaultStruct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
			orderTypeText.setText(AppBridge.getFormattedString(defaultStruct.getOrderTypeStringId()));
			updateTradeSessionRow(orderType);
		}
	}

	/**
	 * Sets the text and puts the cursor after the last character, so repeated stepper updates
	 * don't leave the cursor at the start.
	 */
	private void setTextKeepCursor(EditText editText, String value) {
		int length = value.length();
		editText.setText(value);
		editText.setSelection(length, length);
	}

	/**
	 * Builds the settlement-currency row, which is hidden when localeTag is "S". A "---" account
	 * or an empty currency list shows "---" with no arrow. One currency is fixed text; two or more
	 * get a picker with the theme background from applyColors.
	 */
	private void initSettleCcy() {
		if (!AppConfig.localeTag.equals("S")) {
			rootView.findViewById(R.id.TableRow_SettleCcy).setVisibility(View.VISIBLE);
			if (!settleCcyList.isEmpty()) {
				settleCcyList.clear();
			}
			if (accountId.equals("---")) {
				settleCcyLayout.setBackground(null);
				settleCcyArrow.setVisibility(View.GONE);
				settleCcy = "---";
				settleCcyText.setText("---");
			} else {
				ArrayList availableCurrencies = (ArrayList) AppConfig.quoteCache.get(accountId);
				if (availableCurrencies == null || availableCurrencies.isEmpty()) {
					settleCcyLayout.setBackground(null);
					settleCcyArrow.setVisibility(View.GONE);
					settleCcy = "---";
					settleCcyText.setText("---");
				} else {
					settleCcyList.addAll(availableCurrencies);
					if (settleCcyList.size() > 1) {
						if (settleCcyPicker == null) {
							settleCcyPicker = new SortSpinnerDialog(settleCcyList);
							settleCcyPicker.setOnSelectListener((int index, String ccy) -> onSettleCcyPicked(index, ccy));
						} else {
							settleCcyPicker.setItems(settleCcyList);
						}
						settleCcyLayout.setBackground(settleCcyBackground);
						settleCcyArrow.setVisibility(View.VISIBLE);
					} else {
						settleCcyLayout.setBackground(null);
						settleCcyArrow.setVisibility(View.GONE);
						settleCcy = (String) settleCcyList.get(0);
						settleCcyText.setText(settleCcy);
					}
				}
			}
		} else {
			rootView.findViewById(R.id.TableRow_SettleCcy).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the confirmation dialog from the current inputs. Consideration is price × qty, e.g.
	 * 12.5 × 200 = 2500, and is passed with the price to formatAmountByMagnitude. If the typed
	 * code no longer matches stockInfo, the typed code is shown with a blank name and currency;
	 * otherwise the stored code without "US." is used. The stockCode field is overwritten either
	 * way.
	 */
	private void showPlaceOrderConfirm() {
		TradeUtils.dismissLoadingDialog();
		double price = getPriceValue();
		long qty = getQtyValue();
		double consideration = price * qty;
		String formattedPrice = TradeUtils.formatPriceDisplay(price);
		boolean isMarketType = isMarketOrder();
		OrderTypeStruct typeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, getActivity());
		int typeResId = typeStruct.getOrderTypeStringId();
		String typeName = AppBridge.getFormattedString(typeResId);
		String typedCode = stockCodeInput.getText().toString();
		boolean typedMismatch = isStockMismatch(typedCode);
		if (typedMismatch) {
			stockCode = typedCode;
		} else {
			stockCode = stockInfo.getStockCode().replace("US.", "");
		}

		OrderConfirmDialog.OrderInfo info = new OrderConfirmDialog.OrderInfo();
		info.orderType = "N";
		info.accountNo = accountId;
		info.action = typeName;
		info.hidePrice = isMarketType;
		info.side = side;
		info.stockCode = stockCode;
		info.stockName = typedMismatch ? "" : stockInfo.getStockName();
		info.currency = typedMismatch ? "" : stockInfo.getCurrency();
		info.price = formattedPrice;
		info.qty = priceFormat.format(qty);
		info.amountSuffix = TradeUtils.formatAmountByMagnitude(price, consideration);
		info.settleCurrency = settleCcy;
		info.exchangeCode = exchangeCode;
		info.showTradingSession = tradeSessionVisible;
		info.tradingSession = tradeSessionText.getText();

		// Confirming disables the buttons and submits. Cancelling does nothing, since the buttons
		// were not yet disabled.
		new OrderConfirmDialog(AppBridge.getMainActivity(), info, new OrderConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				TradeUtils.showLoadingDialog();
				setButtonsEnabled(false);
				submitOrder();
			}

			@Override
			public void onCancel() {
			}
		}).show();
	}

	/**
	 * Builds the session picker from the exchange's support value. Codes and labels are parallel
	 * lists that always start with "N". Support "Pre", "Post" or "PrePost" adds that one code,
	 * e.g. "Post" gives [N, Post]. The saved tradeSessionCode is preselected when it is present in
	 * the list; otherwise index 0 is.
	 */
	private void initTradeSession() {
		String sessionSupport = (String) TradeUtils.prePostSupportMap.get(exchangeCode);
		if (sessionSupport != null && !AppBridge.isBlankString(sessionSupport)
				&& !sessionSupport.equals("N")) {
			ArrayList sessionCodes = new ArrayList();
			ArrayList sessionLabels = new ArrayList();
			sessionCodes.add("N");
			sessionLabels.add(getString(R.string.OrdTicket_TradingSession_N));
			if (sessionSupport.equals("Pre")) {
				sessionCodes.add("Pre");
				sessionLabels.add(getString(R.string.OrdTicket_TradingSession_Pre));
			}
			if (sessionSupport.equals("Post")) {
				sessionCodes.add("Post");
				sessionLabels.add(getString(R.string.OrdTicket_TradingSession_Post));
			}
			if (sessionSupport.equals("PrePost")) {
				sessionCodes.add("PrePost");
				sessionLabels.add(getString(R.string.OrdTicket_TradingSession_PrePost));
			}

			tradeSessionPicker = new SortSpinnerDialog(sessionLabels);
			tradeSessionPicker.setOnSelectListener((int index, String session) -> onTradeSessionPicked(sessionCodes, index, session));
			rootView.findViewById(R.id.tradeSession_LinearLayout).setOnClickListener((View v) -> onTradeSessionClick(v));
			int defaultIndex = sessionCodes.contains(tradeSessionCode) ? sessionCodes.indexOf(tradeSessionCode) : 0;
			tradeSessionPicker.selectIndex(defaultIndex);
		}
	}

	/**
	 * When SettingHelper.buttonType is not 0, the plus and minus roles are swapped between the two
	 * views of each pair. Icons and listeners are set after the assignment, so each view shows the
	 * icon of the action it performs.
	 */
	private void initPriceQtyButtons() {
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

		// A long press starts repetition after 300 ms. The touch listeners stop it on up or cancel
		// and return false, so clicks and long presses still reach the view.
		qtyPlusButton.setOnLongClickListener((View v) -> onQtyPlusLongClick(v));
		qtyMinusButton.setOnLongClickListener((View v) -> onQtyMinusLongClick(v));
		pricePlusButton.setOnTouchListener((View v, MotionEvent event) -> onPricePlusTouch(v, event));
		pricePlusButton.setOnLongClickListener((View v) -> onPricePlusLongClick(v));
		pricePlusButton.setOnClickListener((View v) -> onPricePlusClick(v));
		priceMinusButton.setOnTouchListener((View v, MotionEvent event) -> onPriceMinusTouch(v, event));
		priceMinusButton.setOnLongClickListener((View v) -> onPriceMinusLongClick(v));
		priceMinusButton.setOnClickListener((View v) -> onPriceMinusClick(v));
		qtyPlusButton.setOnTouchListener((View v, MotionEvent event) -> onQtyPlusTouch(v, event));
		qtyPlusButton.setOnClickListener((View v) -> onQtyPlusClick(v));
		qtyMinusButton.setOnTouchListener((View v, MotionEvent event) -> onQtyMinusTouch(v, event));
		qtyMinusButton.setOnClickListener((View v) -> onQtyMinusClick(v));
	}

	/**
	 * Reapplies orderType after a restore. With at most one type, the price box and label are set
	 * directly; otherwise the matching localized name is selected in the picker.
	 */
	private void refreshOrderType() {
		if (orderTypeList == null || orderTypeList.size() <= 1) {
			setPriceEnabled(isMarketOrder());
			OrderTypeStruct typeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
			int typeResId = typeStruct.getOrderTypeStringId();
			orderTypeText.setText(AppBridge.getFormattedString(typeResId));
		} else {
			int typeResId = AppBridge.getAppResources().getIdentifier(
					"order_type_" + orderType,
					"string",
					AppBridge.getAppContext().getPackageName());
			String typeName = AppBridge.getFormattedString(typeResId);
			orderTypePicker.selectValue(typeName);
		}
	}

	/**
	 * Type codes M, D and G take no price. For them the price box is cleared and disabled,
	 * validation skips the price check and the conflict check sends 0.
	 */
	private boolean isMarketOrder() {
		OrderTypeStruct typeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, getActivity());
		return "M".equals(typeStruct.getOrderTypeCode())
				|| "D".equals(typeStruct.getOrderTypeCode())
				|| "G".equals(typeStruct.getOrderTypeCode());
	}

	/**
	 * The argument means disable. True clears and locks the price box and its steppers and closes
	 * the keypad; false unlocks them without restoring any text.
	 */
	private void setPriceEnabled(boolean disabled) {
		if (disabled) {
			priceEdit.setText("");
			priceEdit.setEnabled(false);
			pricePlusButton.setEnabled(false);
			priceMinusButton.setEnabled(false);
			if (keypadPopup != null) {
				keypadPopup.dismissAndApply();
			}
		} else {
			priceEdit.setEnabled(true);
			pricePlusButton.setEnabled(true);
			priceMinusButton.setEnabled(true);
		}
	}

	private void onSuggestionPicked(AdapterView<?> parent, View view, int position, long id) {
		Securities selected = (Securities) parent.getItemAtPosition(position);
		onSecuritySelected(selected);
	}

	/**
	 * Skipped while the ticket is hidden. AppBridge.resolveArgs turns the up/down value into a
	 * color, an arrow drawable and a visibility; the color is applied to nominal, bid and ask.
	 */
	private void updateQuoteUI(QuoteRecord quote) {
		if (!isVisible) {
			return;
		}
		if (quote.getNominal() != null) {
			//last price
			nominalText.setText(quote.getNominal());
			Object[] quoteArgs = AppBridge.resolveArgs(AppBridge.getAppContext(), quote.getUpDown());
			nominalText.setTextColor((int) quoteArgs[0]);
			bidText.setTextColor((int) quoteArgs[0]);
			askText.setTextColor((int) quoteArgs[0]);
			quoteImage.setImageDrawable((Drawable) quoteArgs[1]);
			quoteImage.setVisibility((int) quoteArgs[2]);
		}

		//BID
		if (quote.hasBid()) {
			// An empty, zero or negative bid shows "-", which the bid tap handler treats as no
			// price.
			if (!TradeUtils.isEmptyValue(quote.getBid())
					&& Double.parseDouble(quote.getBid()) > 0) {
				bidText.setText(quote.getBid());
			} else {
				bidText.setText("-");
			}
		}

		//ASK
		if (quote.hasAsk()) {
			if (!TradeUtils.isEmptyValue(quote.getAsk())
					&& Double.parseDouble(quote.getAsk()) > 0) {
				askText.setText(quote.getAsk());
			} else {
				askText.setText("-");
			}
		}

		//UP_DOWN
		if (quote.getUpDown() != null) {
			quoteDiffText.setText(quote.getUpDown());
		}

		//UP_DOWN_BY
		if (quote.getUpDownBy() != null) {
			quoteDiffByText.setText(quote.getUpDownBy());
		}
	}

	/**
	 * Posted so getLeft is read after layout. The width is getScreenWidth minus the code row's left
	 * edge minus 30 dp.
	 */
	private void fitDropDownWidth() {
		int availableWidth = AppBridge.getScreenWidth()
				- rootView.findViewById(R.id.code_linearLayout).getLeft()
				- TradeUtils.dpToPx(AppBridge.getMainActivity(), 30.0F);
		stockCodeInput.setDropDownWidth(availableWidth);
	}

	/**
	 * For market-style types, only the quantity is set, to roundUpQty(0, lotSize). Otherwise the
	 * nominal price is copied when present, together with that quantity.
	 */
	private void onNominalClick(View v) {
		if (isMarketOrder()) {
			int defaultQty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
			qtyEdit.setText(TradeUtils.formatQuantity((long) defaultQty));
			qtyEdit.setSelection(qtyEdit.getText().length());
		} else {
			if (!nominalText.getText().equals("")) {
				priceEdit.setText(nominalText.getText());
				int defaultQty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
				qtyEdit.setText(TradeUtils.formatQuantity((long) defaultQty));
			}
			selectInputText();
		}
	}

	/**
	 * Works like the nominal tap, but an ask of "-" or empty copies nothing.
	 */
	private void onAskClick(View v) {
		if (isMarketOrder()) {
			int defaultQty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
			qtyEdit.setText(TradeUtils.formatQuantity((long) defaultQty));
			qtyEdit.setSelection(qtyEdit.getText().length());
		} else {
			if (!askText.getText().equals("") && !askText.getText().equals("-")) {
				priceEdit.setText(askText.getText());
				int defaultQty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
				qtyEdit.setText(TradeUtils.formatQuantity((long) defaultQty));
			}
			selectInputText();
		}
	}

	/**
	 * Applies a quote only when its code equals exchange + "." + stockCode, e.g. "US.XYZ", so late
	 * updates for a previous security are dropped. Currency, lot and name fall back to the cached
	 * chart record when the quote lacks them.
	 */
	private void refreshStockInfo(QuoteRecord quote) {
		if (!isVisible) {
			return;
		}
		QuoteRecord cachedQuote = MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchangeCode, stockCode));
		if (quote == null) {
			return;
		}
		if (quote.getCode() != null && quote.getCode().equals(exchangeCode + "." + stockCode)) {
			AppLog.logInfo("RSS_Stock_Info", quote.toString());
			updateQuoteUI(quote);
			currencyText.setVisibility(View.VISIBLE);
			lotText.setVisibility(View.VISIBLE);
			if (!TradeUtils.isEmptyValue(quote.getCurrency())) {
				currencyText.setText(quote.getCurrency().trim());
			} else if (cachedQuote != null && !TradeUtils.isEmptyValue(cachedQuote.getCurrency())) {
				currencyText.setText(cachedQuote.getCurrency().trim());
			}

			if (!TradeUtils.isEmptyValue(quote.getLotSize())) {
				lotText.setText(quote.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
			} else if (cachedQuote != null && !TradeUtils.isEmptyValue(cachedQuote.getLotSize())) {
				lotText.setText(cachedQuote.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
			}

			if (quote.getDisplayName() != null && !"".equals(quote.getDisplayName())) {
				stockNameText.setVisibility(View.VISIBLE);
				stockNameText.setText(QuoteIntegrate.processCodeName(quote.getNameEn(), quote.getNameTc(), quote.getNameSc()));
			} else if (cachedQuote != null && !"".equals(cachedQuote.getDisplayName())) {
				stockNameText.setVisibility(View.VISIBLE);
				stockNameText.setText(processCodeName(cachedQuote.getNameEn(), cachedQuote.getNameTc(), cachedQuote.getNameSc()));
			}

			// Source for stockInfo: in realtime mode the cached record wins when it has a
			// non-empty display name, else the quote when its name isn't empty. In other modes the
			// cached record wins whenever it exists.
			if (UsCoreHelper.isRealtimeMode()) {
				if (cachedQuote != null && !"".equals(cachedQuote.getDisplayName())) {
					stockInfo.setValuesFromRecent(cachedQuote);
				} else if (!"".equals(quote.getDisplayName())) {
					stockInfo.setValuesFromRecent(quote);
				}
			} else {
				if (cachedQuote != null) {
					stockInfo.setValuesFromRecent(cachedQuote);
				} else {
					stockInfo.setValuesFromRecent(quote);
				}
			}
		}
	}

	/**
	 * Keypad navigation callback. When closing, index 0 drops code focus only if the code box had
	 * it, and 3 always drops it. Otherwise 3 moves to price, or to quantity for market-style types
	 * where price is locked. Index 1 moves to quantity and 2 closes the keypad, both only for
	 * priced types.
	 */
	private void onKeypadNav(int targetIndex, boolean closing) {
		if (closing) {
			if (targetIndex == 0 && stockCodeInput.hasFocus()) {
				stockCodeInput.clearFocus();
			}
			if (targetIndex == 3) {
				stockCodeInput.clearFocus();
			}
		} else {
			if (isMarketOrder()) {
				if (targetIndex == 3) {
					qtyEdit.requestFocus();
				}
			} else if (targetIndex == 3) {
				priceEdit.requestFocus();
			} else if (targetIndex == 1) {
				qtyEdit.requestFocus();
			} else if (targetIndex == 2) {
				keypadPopup.dismissAndApply();
			}
		}
	}

	/**
	 * Checks run in order, and the first failure shows its toast and stops. The checks are: empty
	 * code (no toast), price ≤ 0 for priced types, quantity not valid for the lot size, no
	 * account, and, unless localeTag is "S", an empty or "---" settlement currency.
	 */
	private boolean validateOrder() {
		String stockCodeText = stockCodeInput.getText().toString();
		if (stockCodeText.equals("")) {
			return false;
		}
		double price = getPriceValue();
		if (!isMarketOrder() && price <= 0.0) {
			Toast toast = Toast.makeText(getActivity(),
					AppBridge.getFormattedString(R.string.OrdTicket_invalid_price),
					Toast.LENGTH_SHORT);
			toast.setMargin(0, 0.2F);
			toast.show();
			return false;
		}
		else
		if (!TradeUtils.isValidQuantity(getQtyValue(), stockInfo.getLotSize())) {
			Toast toast = Toast.makeText(getActivity(),
					AppBridge.getFormattedString(R.string.OrdTicket_invalid_qty),
					Toast.LENGTH_SHORT);
			toast.setMargin(0, 0.2F);
			toast.show();
			return false;
		}
		else if (TradeUtils.isEmptyValue(accountId)) {
			Toast toast = Toast.makeText(getActivity(),
					AppBridge.getFormattedString(R.string.trade_alert_placeorder_noselectedaccount),
					Toast.LENGTH_SHORT);
			toast.setMargin(0, 0.2F);
			toast.show();
			return false;
		} else if (!AppConfig.localeTag.equals("S") && (settleCcy.equals("") || settleCcy.equals("---"))) {
			Toast toast = Toast.makeText(getActivity(),
					AppBridge.getFormattedString(R.string.OrdTicket_invalid_settlementCcy),
					Toast.LENGTH_SHORT);
			toast.setMargin(0, (float) 0.2);
			toast.show();
			return false;
		}

		return true;
	}

	/**
	 * Enter on the code box takes the first suggestion, or null when there are none; null clears
	 * the stock state through onSecuritySelected.
	 */
	private boolean onStockCodeAction(TextView v, int actionId, KeyEvent event) {
		Securities selected = stockCodeInput.getAdapter().getCount() > 0
				? (Securities) stockCodeInput.getAdapter().getItem(0)
				: null;
		onSecuritySelected(selected);
		stockCodeInput.dispatchWindowFocusChanged(false);
		InputMethodManager imm = (InputMethodManager) AppBridge.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
		stockCodeInput.selectAll();
		return true;
	}

	/**
	 * Focusing an empty code box wipes stockInfo and the inputs, so a later stepper press finds no
	 * match and does nothing.
	 */
	private void onStockCodeFocus(View v, boolean hasFocus) {
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager) AppBridge.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
		} else {
			String inputText = stockCodeInput.getEditableText().toString();
			if ("".equals(inputText)) {
				clearInputs();
			} else {
				selectInputText();
			}
		}
	}

	/**
	 * Does nothing unless MainHelper reports keypad mode. Leaving the box normalizes it: empty for
	 * market-style types, "0" when empty, else the reformatted price.
	 */
	private void onPriceFocus(View v, boolean hasFocus) {
		if (!MainHelper.isKeypadMode()) {
			return;
		}

		if (!hasFocus) {
			String priceStr = priceEdit.getText().toString();
			if (isMarketOrder()) {
				priceEdit.setText("");
			} else if (priceStr.isEmpty()) {
				priceEdit.setText("0");
			} else {
				priceEdit.setText(TradeUtils.formatPriceDisplay(getPriceValue()));
			}
			dismissKeypad();
			InputMethodManager imm = (InputMethodManager) AppBridge.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
		} else if (!isMarketOrder()) {
			EditText field = (EditText) v;
			keypadPopup.show2(field, 1, stockCode);
			selectInputText();
		}
	}

	/**
	 * Unlike the price handler, this runs in every mode and always opens the keypad with field id
	 * 2.
	 */
	private void onQtyFocus(View v, boolean hasFocus) {
		if (hasFocus) {

			EditText field = (EditText) v;
			keypadPopup.show2(field, 2, stockCode);
			selectInputText();
		} else {
			dismissKeypad();
			InputMethodManager imm = (InputMethodManager) AppBridge.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Returns false so the editor's default action still runs after the soft keyboard is hidden.
	 */
	private boolean onQtyAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
		return false;
	}

	/**
	 * settleCcyPicker stays null until an account offers two or more currencies, so until then the
	 * click does nothing.
	 */
	private void onSettleCcyClick(View v) {
		if (settleCcyPicker != null && !settleCcyPicker.isShowing())
			settleCcyPicker.show();
	}

	private void onMainLayoutClick(View v) {
		keypadPopup.dismissAndApply();
	}

	private void onBidClick(View v) {
		if (isMarketOrder()) {
			int defaultQty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
			qtyEdit.setText(TradeUtils.formatQuantity((long) defaultQty));
			qtyEdit.setSelection(qtyEdit.getText().length());
		} else {
			if (!bidText.getText().equals("") && !bidText.getText().equals("-")) {
				priceEdit.setText(bidText.getText());
				int defaultQty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
				qtyEdit.setText(TradeUtils.formatQuantity((long) defaultQty));
			}
			selectInputText();
		}
	}

	private void onOrderTypeClick(View v) {
		if (orderTypePicker != null && !orderTypePicker.isShowing()) {
			orderTypePicker.show();
		}
	}

	/**
	 * The index maps into orderTypeList because the picker's names were built in the same order.
	 */
	private void onOrderTypePicked(int index, String selectedType) {
		orderType = (String) orderTypeList.get(index);
		orderTypeText.setText(selectedType);
		setPriceEnabled(isMarketOrder());
		updateTradeSessionRow(orderType);
	}

	private void onSettleCcyPicked(int index, String ccy) {
		settleCcyText.setText(ccy);
		settleCcy = ccy;
	}

	/**
	 * sessionCodes is the list captured when the picker was built, aligned index for index with
	 * its labels.
	 */
	private void onTradeSessionPicked(ArrayList sessionCodes, int index, String displayName) {
		tradeSessionCode = (String) sessionCodes.get(index);
		tradeSessionText.setText(displayName);
	}

	private void onTradeSessionClick(View v) {
		if (tradeSessionPicker != null && !tradeSessionPicker.isShowing()) {
			tradeSessionPicker.show();
		}
	}

	private boolean onQtyPlusLongClick(View v) {
		qtyPlusRepeating = true;
		repeatHandler.postDelayed(qtyPlusRunnable, 300);
		return true;
	}

	private boolean onQtyMinusLongClick(View v) {
		qtyMinusRepeating = true;
		repeatHandler.postDelayed(qtyMinusRunnable, 300);
		return true;
	}

	private boolean onPriceMinusTouch(View v, MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && priceMinusRepeating) {
			priceMinusRepeating = false;
			repeatHandler.removeCallbacks(priceMinusRunnable);
		}
		return false;
	}

	private boolean onPriceMinusLongClick(View v) {
		priceMinusRepeating = true;
		repeatHandler.postDelayed(priceMinusRunnable, 300);
		return true;
	}

	/**
	 * A click that arrives while repeating only stops the repeat. Otherwise the price moves one
	 * step down through TradeUtils.roundDownPrice; the step is skipped when stockCode doesn't
	 * match stockInfo.
	 */
	private void onPriceMinusClick(View v) {
		if (priceMinusRepeating) {
			priceMinusRepeating = false;
			repeatHandler.removeCallbacks(priceMinusRunnable);
			return;
		}
		if (isStockMismatch(stockCode)) {
			return;
		}
		double roundedPrice = TradeUtils.roundDownPrice(getPriceValue());
		setTextKeepCursor(priceEdit, TradeUtils.formatPriceDisplay(roundedPrice));
	}

	private boolean onPricePlusTouch(View v, MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && pricePlusRepeating) {
			pricePlusRepeating = false;
			repeatHandler.removeCallbacks(pricePlusRunnable);
		}
		return false;
	}

	private boolean onPricePlusLongClick(View v) {
		pricePlusRepeating = true;
		repeatHandler.postDelayed(pricePlusRunnable, 300);
		return true;
	}

	/**
	 * Mirror of the minus click, stepping up through roundUpPrice.
	 */
	private void onPricePlusClick(View v) {
		if (pricePlusRepeating) {
			pricePlusRepeating = false;
			repeatHandler.removeCallbacks(pricePlusRunnable);
			return;
		}
		if (isStockMismatch(stockCode)) {
			return;
		}
		double roundedPrice = TradeUtils.roundUpPrice(getPriceValue());
		setTextKeepCursor(priceEdit, TradeUtils.formatPriceDisplay(roundedPrice));
	}

	private boolean onQtyPlusTouch(View v, MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && qtyPlusRepeating) {
			qtyPlusRepeating = false;
			repeatHandler.removeCallbacks(qtyPlusRunnable);
		}
		return false;
	}

	/**
	 * Handler bound to the constructing thread. The four runnables below re-post themselves every
	 * 80 ms while their flag holds, and cancelRepeats removes them all.
	 */
	protected Handler repeatHandler = new Handler();
	protected Runnable pricePlusRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStockMismatch(stockCode)) {
				return;
			}
			double currentPrice = getPriceValue();
			double roundedPrice = TradeUtils.roundUpPrice(currentPrice);
			setTextKeepCursor(priceEdit, TradeUtils.formatPriceDisplay(roundedPrice));
			if (pricePlusRepeating)
				repeatHandler.postDelayed(this, 80);
		}
	};
	protected Runnable priceMinusRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStockMismatch(stockCode)) {
				return;
			}
			double currentPrice = getPriceValue();
			double roundedPrice = TradeUtils.roundDownPrice(currentPrice);
			setTextKeepCursor(priceEdit, TradeUtils.formatPriceDisplay(roundedPrice));
			if (priceMinusRepeating)
				repeatHandler.postDelayed(this, 80);
		}
	};
	protected Runnable qtyPlusRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStockMismatch(stockCode)) {
				return;
			}
			long currentQty = getQtyValue();
			// Quantity steps are lot-aware: roundUpLong and roundDownLong take stockInfo's lot
			// size.
			long roundedQty = TradeUtils.roundUpLong(currentQty, stockInfo.getLotSize());
			setTextKeepCursor(qtyEdit, TradeUtils.formatQuantity(roundedQty));
			if (qtyPlusRepeating)
				repeatHandler.postDelayed(this, 80);
		}
	};
	protected Runnable qtyMinusRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStockMismatch(stockCode)) {
				return;
			}
			long currentQty = getQtyValue();
			long roundedQty = TradeUtils.roundDownLong(currentQty, stockInfo.getLotSize());
			setTextKeepCursor(qtyEdit, TradeUtils.formatQuantity(roundedQty));
			if (qtyMinusRepeating)
				repeatHandler.postDelayed(this, 80);
		}
	};

	private boolean onQtyMinusTouch(View v, MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && qtyMinusRepeating) {
			qtyMinusRepeating = false;
			repeatHandler.removeCallbacks(qtyMinusRunnable);
		}
		return false;
	}

	/**
	 * Single lot-aware step down; it is ignored when it ends a repeat or when the code doesn't
	 * match stockInfo.
	 */
	private void onQtyMinusClick(View v) {
		if (qtyMinusRepeating) {
			qtyMinusRepeating = false;
			repeatHandler.removeCallbacks(qtyMinusRunnable);
			return;
		}
		if (isStockMismatch(stockCode)) {
			return;
		}
		long roundedQty = TradeUtils.roundDownLong(getQtyValue(), stockInfo.getLotSize());
		setTextKeepCursor(qtyEdit, TradeUtils.formatQuantity(roundedQty));
	}

	private void onQtyPlusClick(View v) {
		if (qtyPlusRepeating) {
			qtyPlusRepeating = false;
			repeatHandler.removeCallbacks(qtyPlusRunnable);
			return;
		}
		if (isStockMismatch(stockCode)) {
			return;
		}
		long roundedQty = TradeUtils.roundUpLong(getQtyValue(), stockInfo.getLotSize());
		setTextKeepCursor(qtyEdit, TradeUtils.formatQuantity(roundedQty));
	}

	private void onNewOrderResponse(String response) {
		AppLog.logError("PlaceOrderUSFM", "NewOrder Response : " + response);
		handleOrderResponse(response);
	}

	private String returnCode = "";

	/**
	 * Removes pending stepper runnables. It is called on view creation so that no repeat still
	 * queued from an earlier view keeps stepping.
	 */
	public void cancelRepeats() {
		repeatHandler.removeCallbacks(pricePlusRunnable);
		repeatHandler.removeCallbacks(priceMinusRunnable);
		repeatHandler.removeCallbacks(qtyPlusRunnable);
		repeatHandler.removeCallbacks(qtyMinusRunnable);
	}

	/**
	 * Fills the ticket from savedDraft, first loading it from the PrefStore keys saveDraft writes
	 * if it is null. The recent record is applied first, so labels and lot size are set before the
	 * code. orderType and the session are set before refreshOrderType and
	 * updateTradingSessionLabel, which read them. Price is written only for priced types, since
	 * market-style types keep the box empty.
	 */
	public void restoreDraft() {
		if (this.savedDraft == null) {
			this.savedDraft = new OrderDraft();
			savedDraft.stockCode = PrefStore.getPref(AppBridge.getMainActivity(), "usStockCode");
			savedDraft.price = PrefStore.getPref(AppBridge.getMainActivity(), "usStockPrice");
			savedDraft.qty = PrefStore.getPref(AppBridge.getMainActivity(), "usStockQty");
			savedDraft.orderType = PrefStore.getPref(AppBridge.getMainActivity(), "usOrderType");
			savedDraft.tradeSession = PrefStore.getPref(AppBridge.getMainActivity(), "usTradingSession");
			savedDraft.settleCcy = PrefStore.getPref(AppBridge.getMainActivity(), "usSettleCcy");
			savedDraft.recentStock = PrefStore.getObject(AppBridge.getMainActivity(), "usRecentSearchStruct");
		}

		if (savedDraft.recentStock != null) {
			applyRecentStock(savedDraft.recentStock);
		}

		stockCodeInput.setText(savedDraft.stockCode);
		orderType = this.savedDraft.orderType != null ? this.savedDraft.orderType : this.orderType;
		tradeSessionCode = this.savedDraft.tradeSession != null ? this.savedDraft.tradeSession
				: this.tradeSessionCode;
		refreshOrderType();
		updateTradingSessionLabel();
		if (!isMarketOrder()) {
			priceEdit.setText(this.savedDraft.price);
		}
		qtyEdit.setText(this.savedDraft.qty);
		if (savedDraft.recentStock != null && savedDraft.recentStock.getCode() != null
				&& !savedDraft.recentStock.getCode().equals("")) {
			// stockCode comes from the saved record, e.g. "US.XYZ" becomes "XYZ", so steppers and
			// quote requests work without choosing the security again.
			stockCode = savedDraft.recentStock.getCode().replace("US.", "");
		}

		if (this.savedDraft.settleCcy != null) {
			updateSettleCcy(this.savedDraft.settleCcy);
		}
	}

	/**
	 * Clears stockInfo, lastStockCode, the inputs and the labels, but keeps stockCode and the code
	 * text; compare resetStockInput.
	 */
	protected void clearInputs() {
		stockInfo.clear();
		lastStockCode = "";
		priceEdit.setText("");
		qtyEdit.setText("");
		currencyText.setText("");
		lotText.setText("");
		stockNameText.setText("");
	}

	/**
	 * Fills labels and stockInfo from a saved record, falling back to AppStateHelper's quote cache
	 * for fields the record lacks. stockInfo takes the record when it has a lot size and the cache
	 * otherwise. In non-realtime mode, stockInfo is updated only when the cache has an entry.
	 */
	protected void applyRecentStock(QuoteRecord record) {
		if (record != null) {
			updateQuoteUI(record);
			QuoteRecord cachedQuote = AppStateHelper.getQuoteCache(record.getCode());
			//currency
			if (record.getCurrency() != null) {
				currencyText.setText(TradeUtils.translateCode(record.getCurrency().trim()));
			} else if (cachedQuote != null && cachedQuote.getCurrency() != null) {
				currencyText.setText(TradeUtils.translateCode(cachedQuote.getCurrency().trim()));
			}

			//lot_size
			if (record.getLotSize() != null && !"".equals(record.getLotSize())) {
				lotText.setText(" " + record.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
			} else if (cachedQuote != null) {
				lotText.setText(" " + cachedQuote.getLotSize() + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
			}

			//name
			if (record.getDisplayName() != null) {
				stockNameText.setText(AppStateHelper.pickLocalizedText(record.getNameEn(), record.getNameTc(), record.getNameSc()));
				stockNameText.setVisibility(View.VISIBLE);
			} else if (cachedQuote != null) {
				stockNameText.setText(AppStateHelper.pickLocalizedText(cachedQuote.getNameEn(), cachedQuote.getNameTc(), cachedQuote.getNameSc()));
				stockNameText.setVisibility(View.VISIBLE);
			}

			if (UsCoreHelper.isRealtimeMode()) {
				if (record.getLotSize() != null && !"".equals(record.getLotSize())) {
					stockInfo.setValuesFromRecent(record);
				} else {
					if (cachedQuote != null) {
						stockInfo.setValuesFromRecent(cachedQuote);
					}
				}
			} else {
				if (cachedQuote != null) {
					if (record.getLotSize() != null && !"".equals(record.getLotSize())) {
						stockInfo.setValuesFromRecent(record);
					} else {
						stockInfo.setValuesFromRecent(cachedQuote);
					}
				}
			}
		}
	}

	public void dismissKeypad() {
		if (keypadPopup != null)
			keypadPopup.dismissAndApply();
	}

	/**
	 * Full reset for a new security: it also empties stockCode and the code box, closes the keypad
	 * and hides the soft keyboard.
	 */
	protected void resetStockInput() {
		stockCode = "";
		lastStockCode = "";
		priceEdit.setText("");
		qtyEdit.setText("");
		stockNameText.setText("");
		currencyText.setText("");
		lotText.setText("");
		stockCodeInput.setText("");
		dismissKeypad();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
	}

	/**
	 * Entry point for a chosen security, from a suggestion or from Enter. Null clears the stock
	 * state. A secId different from lastStockCode resets all inputs first. Then the code, the name
	 * (checkLan(1) picks scName, checkLan(0) tcName, else name), currency, lot and settlement
	 * currency are filled, and price gets focus.
	 */
	public void onSecuritySelected(Securities sec) {
		if (sec == null) {
			clearInputs();
		} else {
			boolean newSecurity = !sec.secId.equals(this.lastStockCode);
			if (newSecurity) {
				resetStockInput();
				this.lastStockCode = sec.secId;
			}

			this.stockCode = sec.secId;
			stockCodeInput.setText(stockCode);
			stockNameText.setVisibility(View.VISIBLE);

			String displayName = null;
			if (SettingHelper.checkLan(1)) {
				displayName = sec.scName;
			} else if (SettingHelper.checkLan(0)) {
				displayName = sec.tcName;
			} else {
				displayName = sec.name;
			}

			stockNameText.setText(displayName);
			currencyText.setText(sec.currency);
			lotText.setText(" " + sec.lotSize + " / " + AppBridge.getFormattedString(R.string.OrdTicket_Lot));
			// The security's currency is preselected as the settlement currency when the account
			// offers it.
			updateSettleCcy(sec.currency);
			priceEdit.requestFocus();
			// stockInfo is rebuilt from the cached chart record before the quote request.
			// For a new security, pendingStockFill makes the clearQuote posted by requestQuote wipe
			// price and quantity once more.
			stockInfo.clear();
			QuoteRecord record = MainHelper.getChartData(TradeUtils.buildCodeWithExchange(sec.exchangeId, sec.secId));
			stockInfo.setValuesFromRecent(record);
			pendingStockFill = newSecurity;
			requestQuote();
		}
	}

	/**
	 * Snapshots the inputs into savedDraft and PrefStore under the keys restoreDraft reads. The
	 * recent record is copied from the cached chart record for the typed code. When none is cached
	 * or the code is empty, the previous record's values stay.
	 */
	public void saveDraft() {
		if (this.savedDraft == null) {
			this.savedDraft = new OrderDraft();
		}

		this.savedDraft.stockCode = stockCodeInput.getText().toString();
		this.savedDraft.price = priceEdit.getText().toString();
		this.savedDraft.qty = qtyEdit.getText().toString();
		this.savedDraft.orderType = orderType;
		this.savedDraft.settleCcy = settleCcyText.getText();
		this.savedDraft.tradeSession = tradeSessionCode;
		if (this.savedDraft.recentStock == null) {
			this.savedDraft.recentStock = new QuoteRecord();
		}

		Editable codeText = stockCodeInput.getEditableText();
		if (codeText != null && !codeText.toString().equals("")) {
			String stockCode = stockCodeInput.getEditableText().toString();
			QuoteRecord record = MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchangeCode, stockCode));
			if (record != null) {
				this.savedDraft.recentStock.setNominal(record.getNominal());
				this.savedDraft.recentStock.setLotSize(record.getLotSize());
				this.savedDraft.recentStock.setCode(record.getCode());
				this.savedDraft.recentStock.setCurrency(record.getCurrency());
				this.savedDraft.recentStock.setDisplayName(record.getDisplayName());
				this.savedDraft.recentStock.setNameSc(record.getNameSc());
				this.savedDraft.recentStock.setNameTc(record.getNameTc());
				this.savedDraft.recentStock.setNameEn(record.getNameEn());
				this.savedDraft.recentStock.setExtraField(record.getExtraField());
				this.savedDraft.recentStock.setExtraValue(record.getExtraValue());
				this.savedDraft.recentStock.setExtraText(record.getExtraText());
				this.savedDraft.recentStock.setExchangeCode(record.getExchangeCode());
			}
		}

		PrefStore.put(AppBridge.getMainActivity(), "usStockCode", stockCodeInput.getText().toString());
		PrefStore.put(AppBridge.getMainActivity(), "usStockPrice", priceEdit.getText().toString());
		PrefStore.put(AppBridge.getMainActivity(), "usStockQty", qtyEdit.getText().toString());
		PrefStore.put(AppBridge.getMainActivity(), "usOrderType", orderType);
		PrefStore.put(AppBridge.getMainActivity(), "usSettleCcy", this.settleCcyText.getText());
		PrefStore.put(AppBridge.getMainActivity(), "usTradingSession", tradeSessionCode);
		PrefStore.putObject(AppBridge.getMainActivity(), "usRecentSearchStruct", this.savedDraft.recentStock);
	}

	/**
	 * Arguments are positional and must follow the parameter order of
	 * TradeApi.newOrder; the empty string sits between the toCC flag and the
	 * settlement currency. Both side buttons stay disabled until the response or error handler
	 * runs.
	 */
	protected void sendOrder() {
		// The consideration and approval dialogs call this again with the same orderRequest, after
		// changing only one flag.
		TradeApi.newOrder(
				(Response.Listener<String>) response -> onNewOrderResponse(response),
				errorResponse -> onRequestError(errorResponse),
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
				orderRequest.getExchangeId()
		);
		setButtonsEnabled(false);
	}

	private boolean priceEdited = false;

	/**
	 * Subscribes to quotes for stockCode; nothing happens while hidden or with no code.
	 * removeRequest unsubscribes and empties the code and field lists before the new entries are
	 * added, so the lists don't grow across calls.
	 */
	public void requestQuote() {
		if (!isVisible) {
			return;
		}
		if (TextUtils.isEmpty(stockCode)) {
			return;
		}
		mHandler.post(() -> clearQuote());
		lastStockCode = stockCode;
		removeRequest();
		// The quote code is "US." plus the bare code, e.g. "US.XYZ", which is the form
		// refreshStockInfo matches against.
		codes.add("US." + stockCode);
		codes.add("US");
		usFieldList.add("1");
		usFieldList.add("34");
		usFieldList.add("36");
		usFieldList.add("40");
		usFieldList.add("52");
		usFieldList.add("53");
		usFieldList.add("302");
		sendRequestForTrade(codes, null, true, false, usFieldList, Boolean.TRUE);
	}

	/**
	 * Parses the JSON reply. Without a returnCode key, the code stays "RTN00001" and the order is
	 * shown as failed. "-100" leads to the consideration dialog and ccAvailable "Y" to the
	 * approval dialog. Anything else shows a result dialog whose confirm runs onOrderDone.
	 */
	protected void handleOrderResponse(String response) {
		this.returnCode = "RTN00001";
		String errorText = "";
		String errorMessage = null;
		String conversionRate = "";
		String consideration = "";
		Map parsed = TradeUtils.parseJsonToMap(response);
		if (parsed.containsKey("returnCode")) {
			this.returnCode = (String) parsed.get("returnCode");
			// origOrderId is appended to the result message as the reference number when it is
			// present.
			errorText = (String) parsed.get("origOrderId");
			errorMessage = (String) parsed.get("ccAvailable");
			if (parsed.containsKey("notionalValue")) {
				conversionRate = (String) parsed.get("notionalValue");
			}
			if (parsed.containsKey("orderAmount")) {
				consideration = (String) parsed.get("orderAmount");
			}
		}
		String msgToShow;
		// errorCode is reused: it holds the exchange-rate text in the "-100" branch and the dialog
		// title in the result branch.
		String errorCode;
		if (this.returnCode.equals("-100")) {
			errorCode = (String) parsed.get("exRate");
			double rate = Double.valueOf(errorCode);
			String amountStr = (String) parsed.get("considerationAmount");
			double amount = Double.valueOf(amountStr);
			showConsiderationWarning(rate, amount);
		} else if (errorMessage != null && errorMessage.equals("Y")) {
			showApprovalDialog(this.returnCode);
		} else {
			if (this.returnCode.equals("0")) {
				errorCode = AppBridge.getFormattedString(R.string.new_order_success);
				msgToShow = "";
			} else {
				errorCode = AppBridge.getFormattedString(R.string.trade_alert_title_fail);
				AppLog.logError("PlaceOrderUSFM", "errorMsg: " + response);

				try {
					msgToShow = TradeUtils.urlDecodeMessage("");
				} catch (Exception ex) {
					ex.printStackTrace();
					msgToShow = "";
				}

				if (msgToShow == null || msgToShow.equals("")) {
					// Code 20118 gets a message with the normalized notional value and order
					// amount. Other codes get a message with the return code as an argument. Both
					// include ReturnCodeMessages text, which receives the server's returnMsg.
					if (this.returnCode.equals("20118")) {
						msgToShow = AppBridge.getFormattedString(
								R.string.trade_alert_placeOrder_notional_value_failed,
								TradeUtils.normalizeAmount(conversionRate),
								TradeUtils.normalizeAmount(consideration),
								ReturnCodeMessages.getReturnMessage(this.returnCode, AppBridge.getAppResources(), (String) parsed.get("returnMsg")));
					} else {
						msgToShow = AppBridge.getFormattedString(
								R.string.trade_alert_placeOrder_failed,
								this.returnCode,
								ReturnCodeMessages.getReturnMessage(this.returnCode, AppBridge.getAppResources(), (String) parsed.get("returnMsg")));
					}
				}
				msgToShow = TradeUtils.unescapeNewlines(msgToShow) + "\n";
			}
			if (errorText != null && !errorText.equals("")) {
				msgToShow = msgToShow + AppBridge.getFormattedString(R.string.OrdTicket_RefNo) + " : " + errorText;
			}
			TradeMsgDialog dialog = new TradeMsgDialog(0);
			dialog.setTitle(errorCode);
			TradeUtils.dismissLoadingDialog();
			dialog.showMsg(msgToShow);
			dialog.setConfirmListener(() -> onOrderDone());
		}

	}

	/**
	 * Rebuilds settleCcyList for accountId, creating a picker only when none exists and the
	 * account offers two or more currencies. It then refreshes the row with an empty currency; the
	 * picker selects that value only if the list contains it, and otherwise falls to
	 * selectIndex(-1).
	 */
	public void refreshSettleCcyList() {
		if (AppConfig.localeTag.equals("S")) {
			return;
		}
		if (this.settleCcyList.size() > 0) {
			this.settleCcyList.clear();
		}

		if (accountId != null && !accountId.equals("---")) {
			ArrayList availableCurrencies = (ArrayList) AppConfig.quoteCache.get(accountId);
			if (availableCurrencies != null) {
				this.settleCcyList.addAll(availableCurrencies);
				if (this.settleCcyPicker != null || this.settleCcyList.size() <= 1) {
					if (this.settleCcyPicker != null) {
						this.settleCcyPicker.setItems(this.settleCcyList);
					}
				} else {
					this.settleCcyPicker = new SortSpinnerDialog(this.settleCcyList);
					this.settleCcyPicker.setOnSelectListener((int index, String ccy) -> onSettleCcySelectedAt(index, ccy));
				}
			}
		}

		updateSettleCcy("");
	}

	/**
	 * Shows the settlement choice for accountId. One currency is fixed text. Several select the
	 * given one in the picker, or index -1 when it isn't offered. None shows "---". The method is
	 * skipped when localeTag is "S".
	 */
	public void updateSettleCcy(String currency) {
		if (AppConfig.localeTag.equals("S")) {
			return;
		}
		ArrayList availableCurrencies = (ArrayList) AppConfig.quoteCache.get(accountId);
		if (availableCurrencies != null && availableCurrencies.size() != 0) {
			if (availableCurrencies.size() == 1) {
				settleCcyLayout.setBackground(null);
				settleCcyArrow.setVisibility(View.GONE);
				settleCcyText.setText((String) availableCurrencies.get(0));
			} else {
				settleCcyLayout.setBackground(settleCcyBackground);
				settleCcyArrow.setVisibility(View.VISIBLE);
				if (availableCurrencies.contains(currency)) {
					settleCcyPicker.selectValue(currency);
				} else {
					settleCcyPicker.selectIndex(-1);
				}
			}
		} else {
			settleCcyLayout.setBackground(null);
			settleCcyArrow.setVisibility(View.GONE);
			settleCcyText.setText("---");
		}
	}

	/**
	 * Adds trade-status handling for message 11113 after the inherited handling; the timestamp is
	 * only logged.
	 */
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);

		if (msg.what == 11113) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				final String quoteTime = bundle.getString("TimeStamp");
				String tradeStatus = bundle.getString("TradeStatus");
				AppLog.logDebug("USQuote", "QuoteTime： " + quoteTime);
				AppLog.logDebug("USQuote", "交易状态： " + tradeStatus);
				// An empty status leaves the previous label; clearQuote empties it on each new
				// request.
				if (!TextUtils.isEmpty(tradeStatus)) {
					tradeStatusText.setText(UsCoreHelper.getStatusLabel(tradeStatus));
				}
			}
		}
	}

	/**
	 * Binds every view, then runs the setup steps in order. applyColors comes before initSettleCcy
	 * because it supplies the row background. initPriceQtyButtons comes before initOrderTypes
	 * because setPriceEnabled touches the stepper buttons. bindListeners runs last.
	 */
	@Override
	protected void init() {
		super.init();
		stockNameText = (AppCompatTextView) rootView.findViewById(R.id.TextView_StockName);

		currencyText = (TransTextView) rootView.findViewById(R.id.TextView_Currency);
		lotText = (TransTextView) rootView.findViewById(R.id.TextView_Lot);

		bidText = (TransTextView) rootView.findViewById(R.id.quote_bid_text);
		nominalText = (TransTextView) rootView.findViewById(R.id.quote_nominal_text);
		quoteDiffText = (TransTextView) rootView.findViewById(R.id.Ord_QuoteDiff);
		quoteDiffByText = (TransTextView) rootView.findViewById(R.id.Ord_QuoteDiffBy);
		askText = (TransTextView) rootView.findViewById(R.id.quote_ask_text);
		quoteImage = (ImageView) rootView.findViewById(R.id.Ord_QuoteImg);
		bidLayout = (LinearLayout) rootView.findViewById(R.id.bid_linearLayout);
		nominalLayout = (LinearLayout) rootView.findViewById(R.id.nominal_LinearLayout);
		askLayout = (LinearLayout) rootView.findViewById(R.id.ask_linearLayout);

		codeLayout = (LinearLayout) rootView.findViewById(R.id.code_linearLayout);

		priceEdit = (EditText) rootView.findViewById(R.id.EditTextPrice);

		qtyEdit = (EditText) rootView.findViewById(R.id.EditTextQty);
		orderTypeText = (TransTextView) rootView.findViewById(R.id.tv_ordertype);
		tradeSessionText = (TransTextView) rootView.findViewById(R.id.tv_tradeSession);
		settleCcyText = (TransTextView) rootView.findViewById(R.id.tv_settleCcy);
		settleCcyLayout = (LinearLayout) rootView.findViewById(R.id.settleCcy_LinearLayout);
		settleCcyArrow = (ImageView) rootView.findViewById(R.id.settleCcySpinner_img);
		tradeStatusText = (TransTextView) rootView.findViewById(R.id.trade_status);

		stockCodeInput = (AutoCompleteTextView) rootView.findViewById(R.id.EditTextStockCodeGlobal);
		stockCodeInput.setText("");
		// Suggestions appear after one typed character.
		stockCodeInput.setThreshold(1);
		stockCodeInput.setDropDownVerticalOffset(3);
		stockCodeInput.setAdapter(new StockSuggestAdapter(AppBridge.getMainActivity()));
		stockCodeInput.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
				onSuggestionPicked(parent, view, position, id)
		);
		stockCodeInput.post(() -> fitDropDownWidth());
		((StockSuggestAdapter) stockCodeInput.getAdapter()).setExchangeId(exchangeCode);

		// All three boxes take plain text; price and quantity input comes through keypadPopup,
		// which opens on touch and on focus.
		stockCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
		priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);

		bidButton = (Button) rootView.findViewById(R.id.bidButton);

		askButton = (Button) rootView.findViewById(R.id.askButton);
		AppBridge.setViewSize(bidButton, 80, 40);
		AppBridge.setViewSize(askButton, 80, 40);
		AppBridge.setTextSizeScaled(bidButton, 16.0F);
		AppBridge.setTextSizeScaled(askButton, 16.0F);
		AppBridge.setTextSizeScaled(stockCodeInput, 16.0F);
		AppBridge.setTextSizeScaled(priceEdit, 16.0F);
		AppBridge.setTextSizeScaled(qtyEdit, 16.0F);
		AppBridge.setViewSize(rootView.findViewById(R.id.img_select), 20, 20);
		AppBridge.setViewSize(quoteImage, -2, 20);
		AppBridge.setViewSize(rootView.findViewById(R.id.OrdTypeSpinner_img), 20, 20);
		AppBridge.setViewSize(rootView.findViewById(R.id.settleCcySpinner_img), 20, 20);
		applyColors();
		initPriceQtyButtons();
		initOrderTypes();
		initSettleCcy();
		bindListeners();
		setButtonsEnabled(true);
	}

	/**
	 * Back closes the keypad popup first and is consumed. The inherited handling runs only when
	 * the popup isn't showing.
	 */
	@Override
	public boolean onBackPressed() {
		if (keypadPopup != null && keypadPopup.popup != null && keypadPopup.popup.isShowing()) {
			keypadPopup.dismissAndApply();
			return true;
		}
		return super.onBackPressed();
	}

	/**
	 * Inflates the layout, clears stale repeats and reads the session id that submitOrder sends,
	 * then runs init and restoreDraft. The draft must come after init because it writes into the
	 * views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_trade_order_ticket_us, null);
		viewCreated = true;
		cancelRepeats();
		sessionId = (String) SessionStore.values.get("sessionId");
		// A ticket the system recreates takes the hub and account that newInstance and selectMarket give.
		if (accountContext == null) {
			accountContext = ((PlaceOrderWithQuoteFragment) getParentFragment()).parentTicketFragment;
			accountId = accountContext.getAccountText();
		}
		init();
		restoreDraft();
		return createView(rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dropping the keypad makes bindListeners create a fresh one for the next view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		keypadPopup = null;
	}

	/**
	 * Saves the draft so the inputs survive leaving the screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveDraft();
		dismissKeypad();
	}

	/**
	 * Marks the ticket visible before restoring, since the quote methods skip work while hidden.
	 * lastStockCode is set after the restore to the saved code without "US.".
	 */
	@Override
	public void onResume() {
		setLoadingVisibility(false);
		isVisible = true;
		if (savedDraft != null && savedDraft.recentStock != null && savedDraft.recentStock.getCode() != null) {
			restoreDraft();
			lastStockCode = savedDraft.recentStock.getCode().replace("US.", "");
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		saveDraft();
	}

	/**
	 * The first field is the quote record for the subscribed code.
	 */
	@Override
	public void refresh(ArrayList fields) {
		super.refresh(fields);
		setLoadingVisibility(false);
		if (fields.size() > 0) {
			refreshStockInfo((QuoteRecord) fields.get(0));
		}
	}

	/**
	 * Unsubscribes the current codes and clears codes, fieldList and usFieldList, so the next
	 * requestQuote starts from empty lists.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		removeRequest(codes, fieldList);
		codes.clear();
		fieldList.clear();
		usFieldList.clear();
	}

	@Override
	public void sendRequest() {
		setLoadingVisibility(false);
		requestQuote();
	}

	/**
	 * Tracks tab visibility. Showing restores the draft; hiding unsubscribes quotes, saves the
	 * draft and closes the keypad. Before the view exists, only isVisible is updated.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (!viewCreated) {
			return;
		}
		if (isVisibleToUser) {
			if (savedDraft != null && savedDraft.recentStock != null && savedDraft.recentStock.getCode() != null) {
				lastStockCode = savedDraft.recentStock.getCode().replace("US.", "");
				restoreDraft();
			}
		} else {
			removeRequest();
			saveDraft();
			dismissKeypad();
		}
	}

	/**
	 * Touch handler for price (id 1) and quantity (id 2) that moves focus to the box and opens the
	 * custom keypad for it.
	 */
	class PriceTouchListener implements View.OnTouchListener {
		int inputId;

		public PriceTouchListener(int id) {
			inputId = id;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText et = (EditText) v;

			//For preventing keyboard pop-out.
			int inType = et.getInputType();
			et.setInputType(InputType.TYPE_NULL);
			v.onTouchEvent(event);
			et = (EditText) v;
			et.setInputType(inType);

			v.requestFocus();
			keypadPopup.show2(et, inputId, stockCode);
			// Returns true because the touch was already passed to the view above, so it is not
			// handled a second time.
			return true;
		}
	}

	/**
	 * Bid or ask button handler. It stores the side, validates, normalizes the quantity text, then
	 * either warns about a conflicting order or opens the confirmation dialog.
	 */
	class SideClickListener implements View.OnClickListener {

		private String side;

		public SideClickListener(String side) {
			this.side = side;
		}

		@Override
		public void onClick(View v) {
			USOrderTicket.this.side = side;
			dismissKeypad();
			if (!validateOrder()) {
				return;
			}

			// Market-style types send price 0 to the conflict check, whatever the box holds.
			double price = getPriceValue();
			if (isMarketOrder()) {
				price = 0;
			}
			setTextKeepCursor(qtyEdit, TradeUtils.formatQuantity(getQtyValue()));
			String sideVal = USOrderTicket.this.side.equals("B") ? "B" : "S";
			String stockCode = stockCodeInput.getText().toString();
			// The account here comes from the hub, not from the accountId field that submitOrder
			// uses.
			String accountId = USOrderTicket.this.accountContext.getAccountText();

			OrderTypeStruct typeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, USOrderTicket.this.getActivity());
			boolean hasConflict = TradeUtils.hasConflictingOrder(exchangeCode, sideVal, stockCode, price, accountId, typeStruct.getOrderTypeCode());
			if (hasConflict) {
				TradeUtils.showDirectTradeMessage();
			} else {
				showPlaceOrderConfirm();
			}
		}
	}

	/**
	 * Holds the field values as text, as they were in the boxes. recentStock holds the cached
	 * quote for the code and is null until a draft is saved or loaded.
	 */
	private class OrderDraft {
		String stockCode = "";
		String price = "";
		String qty = "";
		String orderType = "";
		String settleCcy = "";
		String tradeSession = "";
		QuoteRecord recentStock = null;
	}
}
