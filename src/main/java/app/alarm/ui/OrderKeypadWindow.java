/*
 * Shows a bottom-anchored popup with its own numeric keypad for stock price alerts, in two modes:
 * creating new alerts from a stock code plus up to six threshold fields, or changing the value of
 * one existing alert. The constructor inflates the layout, and initViews wires every input to
 * shared focus, text and click listeners, so the digit, dot and delete keys all edit whichever
 * EditText is held in focusedInput. showForNewOrder or showForModify stores the mode, runs
 * applyMode to swap sections and reset fields, then shows the window; setOrderInfo and
 * setTypeNames must come before showForModify for the edit section to be filled. In order mode the
 * filled fields are joined into comma-separated type and value strings for AlertManager.addAlert,
 * while confirm sends one new value through AlertManager.modifyAlert; dismiss clears the stock and
 * alert state.
 */
package app.alarm.ui;

import app.res.DrawableIds;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.order.OrderInfo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.volley.Response;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderKeypadWindow extends PopupWindow {

	/**
	 * Stored in mode and read by applyMode and the action button; applyMode reacts only to these
	 * two values, so any other value leaves both sections as they were.
	 */
	public static final int MODE_ORDER = 0;
	public static final int MODE_MODIFY = 1;

	private View contentView;
	private View priceSection, editSection;
	private TextView messageView;
	private EditText codeInput, bidInput, askInput, priceInput, lotInput, amountInput, extraInput, editPriceInput;
	private TransTextView nameView, labelView, orderButton, typeView, warningView;

	Button digitOne, digitTwo, digitThree, digitFour, digitFive, digitSix, digitSeven, digitEight, digitNine, digitZero;
	Button dotButton;
	LinearLayout deleteLayout;
	Button actionButton;
	private View codeSection;
	private ImageView closeButton;

	/**
	 * Maps alert type strings to display labels; it is supplied by setTypeNames and read only when
	 * applyMode fills the modify section.
	 */
	HashMap typeNames;

	/**
	 * Every keypad key writes into focusedInput; previousInput holds the code field during
	 * new-order entry and is null in modify mode, and applyMode returns focus to it.
	 */
	public EditText focusedInput, previousInput;
	private String stockCode, stockName;
	private OrderInfo orderInfo;
	public int mode = MODE_ORDER;
	/**
	 * Set only when the action button leaves the code field, from whether
	 * AppStateHelper.getCodeKind accepts the normalized code.
	 */
	private boolean codeValid = true;

	/**
	 * Passed on to AlertManager.addAlert and modifyAlert so the caller learns the request result.
	 */
	AlarmCallback orderContext;

	public OrderKeypadWindow(AlarmCallback orderContext) {
		super();

		// Inflated with no parent, so the popup's size comes only from the setWidth and setHeight
		// calls below.
		contentView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.keypad_popup, null);
		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		// PopupWindow needs a non-null background to react to outside touches on older Android
		// versions; with outside touch enabled, a tap outside dismisses it, and focusable lets the
		// EditTexts take focus.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);

		this.orderContext = orderContext;
		// Must follow setContentView because initViews finds every view inside contentView.
		initViews();
	}

	/**
	 * Order mode shows the price fields, focuses previousInput or the first field, then wipes all
	 * inputs; modify mode hides them and fills the edit field from orderInfo.
	 */
	private void applyMode(int mode) {
		if (mode == MODE_ORDER) {
			priceSection.setVisibility(View.VISIBLE);
			editSection.setVisibility(View.GONE);
			actionButton.setText(AppStateHelper.getString(StringRes.btn_next));
			if (previousInput != null)
				focusedInput = previousInput;
			else
				focusedInput = bidInput;
			codeInput.setBackgroundResource(DrawableIds.input_bg_enabled);
			focusedInput.requestFocus();
			// Runs after the focus request; it also disables the extra field until setStock
			// accepts a code again.
			clearInputs();
		} else if (mode == MODE_MODIFY) {
			priceSection.setVisibility(View.GONE);
			editSection.setVisibility(View.VISIBLE);
			actionButton.setText(AppStateHelper.getString(StringRes.btn_confirm));
			actionButton.setEnabled(true);
			// The code of an existing alert cannot be changed here, so the field is locked and
			// greyed.
			codeInput.setEnabled(false);
			codeInput.setBackgroundResource(DrawableIds.input_bg_disabled);
			if (orderInfo != null) {
				String stockCode = orderInfo.getCode();
				codeInput.setText(MarketDataUtils.getSymbolCode(stockCode));
				nameView.setText((String)AlertManager.quoteCache.get(stockCode));
				String type = orderInfo.getType();
				String value = orderInfo.getValue();
				// Type "38" values are reformatted with the default DecimalFormat and the grouping
				// commas are removed; in a locale that groups with commas, "1234567.0" becomes
				// "1,234,567" and then "1234567".
				if (type.equals("38")) {
					DecimalFormat decimalFormat = new DecimalFormat();
					value = decimalFormat.format(StringUtil.toDoubleValue(value)).replace(",", "");
				}
				editPriceInput.setText(value);
				focusedInput = editPriceInput;
				editPriceInput.requestFocus();
				// Puts the cursor at the end so the delete key removes the last character first.
				editPriceInput.setSelection(editPriceInput.getText().length());
				String displayedType = type;
				if (typeNames != null)
					displayedType = (String)typeNames.get(type);
				typeView.setText(displayedType);
			}
			// Hides any warning left from an earlier confirm attempt.
			showWarning(null);
		}
	}

	/**
	 * Null or empty text hides the message line and any other text shows it; before initViews has
	 * found the view this does nothing.
	 */
	public void showMessage(String message) {
		if (this.messageView == null)
			return;
		if (!TextUtils.isEmpty(message)) {
			this.messageView.setVisibility(View.VISIBLE);
		} else {
			this.messageView.setVisibility(View.GONE);
		}
		this.messageView.setText(message);
	}

	/**
	 * Same show/hide rule as showMessage, but for the warning line in the modify section.
	 */
	public void showWarning(String message) {
		if (this.warningView == null)
			return;
		if (!TextUtils.isEmpty(message)) {
			this.warningView.setVisibility(View.VISIBLE);
		} else {
			this.warningView.setVisibility(View.GONE);
		}
		this.warningView.setText(message);
	}

	/**
	 * One instance is attached to each price-section field and picks a formatter by the id of the
	 * field it was built for.
	 */
	class PriceTextWatcher implements TextWatcher {

		Context context;
		EditText input;

		public PriceTextWatcher(Context context, EditText input) {
			this.context = context;
			this.input = input;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (this.input.getId() == IdRes.bid || this.input.getId() == IdRes.ask
					|| this.input.getId() == IdRes.price || this.input.getId() == IdRes.lot
					|| this.input.getId() == IdRes.et_extra) {
				// The formatters call setText, which fires afterTextChanged again, so each rewrite
				// is checked again until the text stops changing.
				formatPrice(s, this.input);
			} else if (input.getId() == IdRes.tv_amt) {
				formatLargeNumber(s, this.input);
			}
		}
	}

	// Keeps a decimal entry free of extra leading zeros, at most three decimals and a bounded length
	private void formatPrice(Editable s, EditText editText) {
		String cs = s.toString();
		// A leading "00" collapses to "0" and the cursor goes after it.
		if (cs.startsWith("00")) {
			editText.setText("0");
			editText.setSelection(1);
			return;
		} else if (cs.startsWith(".")) {
			editText.setText("0.");
			editText.setSelection(2);
		} else if (cs.startsWith("0") && cs.length() >= 2 && !cs.startsWith("0.")) {
			String newstr = cs.substring(1, cs.length());
			editText.setText(newstr);
			editText.setSelection(newstr.length());
			return;
		} else {
			if (cs.split(".").length > 2) {
				AppStateHelper.showToastById(StringRes.msg_invalid_input, false);
				editText.setText("");
			}
			int dotIndex = cs.indexOf(".");
			if (dotIndex != -1) {
				// offset counts the dot plus the decimals, so more than 4 means more than three
				// decimals; "1.2345" has dotIndex 1 and offset 5 and is cut to "1.234".
				int offset = (cs.substring(dotIndex, cs.length())).length();
				if (offset > 4) {
					String newstr = cs.substring(0, dotIndex + 4);
					editText.setText(newstr);
					editText.setSelection(newstr.length());
					return;
				}
			}

			// Length caps: "123456789." (10 chars) loses its dot, eleven chars with no dot lose
			// the last digit so whole numbers stop at ten digits, "12345678.12" (11) is kept, and
			// any twelve-char value with a dot loses its last character.
			switch (cs.length()) {
			case 10:
				if (cs.endsWith(".")) {
					String newstr = s.subSequence(0, cs.length() - 1).toString();
					editText.setText(newstr);
					editText.setSelection(newstr.length());
					return;
				}
				break;
			case 11:
				if (cs.endsWith(".") || dotIndex == -1) {
					String newstr = s.subSequence(0, cs.length() - 1).toString();
					editText.setText(newstr);
					editText.setSelection(newstr.length());
					return;
				}
				break;
			case 12:
				if (dotIndex != -1) {
					String newstr = s.subSequence(0, cs.length() - 1).toString();
					editText.setText(newstr);
					editText.setSelection(newstr.length());
					return;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A leading "00" is rejected with a toast and the field is cleared, not trimmed.
	 */
	private void formatLargeNumber(Editable s, EditText editText) {
		if (s.toString().startsWith("00")) {
			AppStateHelper.showToastById(StringRes.msg_invalid_input, false);
			editText.setText("");
			return;
		}

		int len = s.toString().length();
		String cs = s.toString();
		// With grouping commas the digits are counted without them; more than ten digits are cut
		// to the first ten and regrouped, so "12,345,678,901" becomes "1,234,567,890".
		if (s.toString().contains(",")) {
			cs = s.toString().replace(",", "");
			if (cs.length() > 10) {
				long numMantiss = Long.parseLong(cs.substring(0, 10));
				DecimalFormat decimalFormat = new DecimalFormat();
				editText.setText(decimalFormat.format(numMantiss));
				editText.setSelection(editText.getText().length());
				return;
			}
		} else if (len > 10) {
			editText.setText(cs.substring(0, 10));
			editText.setSelection(editText.getText().length());
		}
	}

	/**
	 * Shared by the six price fields and the modify field; the code field has its own listener in
	 * initViews.
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				EditText input = (EditText)view;
				input.setSelection(input.getText().length());

				// Clearing the code field's focus fires its own focus-loss listener, which
				// validates the code and looks up its name.
				if (previousInput != null && focusedInput == previousInput)
					focusedInput.clearFocus();
				focusedInput = input;
				// Numeric fields take a decimal point, while the code field switches this key to
				// "00" in setFocusedInput.
				dotButton.setText(".");
			}
		}
	};

	/**
	 * Handles the close, dot, delete, action and order-mode buttons by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == IdRes.iv_close) {
				dismiss();
			} else if (id == IdRes.btn_dot) {
				String dotText = dotButton.getText().toString();
				// The "00" label appends two zeros, used while typing a code; "." is appended only
				// if the field holds no dot yet.
				if (dotText.equals("00")) {
					if (focusedInput != null)
						focusedInput.append(dotText);
				} else if (dotText.equals(".")) {
					if (!focusedInput.getText().toString().contains(".")) {
						if (focusedInput != null)
							focusedInput.append(dotText);
					}
				}
			} else if (id == IdRes.btn_delete) {
				if (focusedInput == null) return;
				int start = focusedInput.getSelectionStart();
				int end = focusedInput.getSelectionEnd();
				// With no selection the character before the cursor is removed, and nothing
				// happens at the start; with a selection the whole range is removed.
				if (start == end) {
					if (start > 0)
						focusedInput.getText().delete(start - 1, end);
				} else {
					focusedInput.getText().delete(start, end);
				}
			} else if (id == IdRes.btn_order) {
				if (mode == MODE_ORDER) {
					if (focusedInput != null) {
						// Clearing focus first fires the focus-loss listener of the field being
						// left, including code validation for the code field.
						focusedInput.clearFocus();
					}
					if (focusedInput == previousInput) {
						// When the code field is being left, the code is normalized and checked;
						// an unknown kind keeps focus on the code field, otherwise entry moves to
						// the first price field.
						String oldCode = previousInput == null ? stockCode : previousInput.getText().toString();
						stockCode = normalizeCode(oldCode);
						codeValid = AppStateHelper.getCodeKind(stockCode) != -1;
						if (!codeValid) {
							focusedInput.requestFocus();
						} else {
							if (previousInput != null) {
								// Focusing then clearing the code field makes its focus-loss
								// listener run, which validates the code and starts the name
								// lookup.
								previousInput.requestFocus();
								previousInput.clearFocus();
							}
							focusedInput = bidInput;
							focusedInput.requestFocus();
						}
					} else {
						// Moves focus to the next input field
						if (focusedInput == bidInput)
							focusedInput = askInput;
						else if (focusedInput == askInput)
							focusedInput = priceInput;
						else if (focusedInput == priceInput)
							focusedInput = lotInput;
						else if (focusedInput == lotInput)
							focusedInput = amountInput;
						else if (focusedInput == amountInput) {
							// From the amount field focus moves on only if the extra field is
							// enabled; otherwise it stays on the amount field.
							if (extraInput.isEnabled())
								focusedInput = extraInput;
						}
						focusedInput.requestFocus();
					}
				} else {
					// Modify confirm: an empty value shows a warning and keeps the popup open.
					if (TextUtils.isEmpty(editPriceInput.getText().toString())) {
						showWarning(AppStateHelper.getString(StringRes.msg_invalid_input));
						return;
					}
					String newPrice = StringUtil.formatDecimal(editPriceInput.getText().toString(), 3);

					// orderInfo is updated and sent before dismiss, because dismiss sets orderInfo
					// to null.
					orderInfo.setValue(newPrice);
					AlertManager.modifyAlert(orderInfo.getCode(), orderInfo.getAlertId(), orderInfo.getType(),newPrice,orderContext);
					dismiss();
				}
			} else if (id == IdRes.order_mode) {
				// The code is checked only in new-order mode, where the code section is visible;
				// validateStockCode also stores the prefixed code in stockCode.
				if (codeSection.getVisibility() == View.VISIBLE){
					String msg = validateStockCode();
					if (!TextUtils.isEmpty(msg)) {
						nameView.setText("");
						showMessage(msg);
						return;
					}
				}
				// Collects the type ids and values of every filled field
				String alertString = "";
				String alertCodes = "";
				int alertCount = 0;

				// The local names do not match the fields: bid, ask, price, lot, amount and extra
				// map in that order to type ids "53", "52", "40", "36", "38" and "202". Both
				// strings grow in step with a trailing comma, so bid "10" and lot "5" give
				// "53,36," and "10,5," with alertCount 2.
				String codeText = bidInput.getText().toString();
				String priceText = askInput.getText().toString();
				String grossText = priceInput.getText().toString();
				String opmdText = lotInput.getText().toString();
				String lowText = amountInput.getText().toString();
				String highText = extraInput.getText().toString();

				if (!TextUtils.isEmpty(codeText)) {
					alertString += "53,";
					alertCodes += (codeText + ",");
					alertCount++;
				}
				if (!TextUtils.isEmpty(priceText)) {
					alertString += "52,";
					alertCodes += (priceText + ",");
					alertCount++;
				}
				if (!TextUtils.isEmpty(grossText)) {
					alertString += "40,";
					alertCodes += (grossText + ",");
					alertCount++;
				}
				if (!TextUtils.isEmpty(opmdText)) {
					alertString += "36,";
					alertCodes += (opmdText + ",");
					alertCount++;
				}
				if (!TextUtils.isEmpty(lowText)) {
					alertString += "38,";
					alertCodes += (lowText + ",");
					alertCount++;
				}
				// The extra field counts only while enabled, which means setStock accepted the
				// current code.
				if (extraInput.isEnabled() && !TextUtils.isEmpty(highText)) {
					alertString += "202,";
					alertCodes += (highText + ",");
					alertCount++;
				}

				if (!TextUtils.isEmpty(alertCodes)) {
					// The new alerts plus those already stored may not pass 20; for example 18
					// stored plus 3 new is rejected with a message showing the current count and
					// the limit.
					if (AlertManager.getAlertCount() + alertCount <= 20) {
						AlertManager.addAlert(stockCode, alertString, alertCodes, orderContext);
						dismiss();
					} else {
						showMessage(AppStateHelper.getString(StringRes.msg_alert_limit, AlertManager.getAlertCount(), 20));
					}
				} else {
					// Reached when no field was filled.
					showMessage(AppStateHelper.getString(StringRes.msg_invalid_input));
				}
			}
		}
	};

	/**
	 * Called when the code field gains focus: it records that field as previousInput, clears focus
	 * from any other field and switches the dot key to "00".
	 */
	public void setFocusedInput(EditText focusedInput) {
		if (focusedInput != null) {
			this.previousInput = focusedInput;
			if (this.focusedInput != null && this.focusedInput != focusedInput)
				this.focusedInput.clearFocus();
			this.focusedInput = focusedInput;
			dotButton.setText("00");
		}
	}

	/**
	 * Must be set before showForModify; dismiss clears it again.
	 */
	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setTypeNames(HashMap map) {
		typeNames = map;
	}

	/**
	 * Resets only the new-order fields and message; the modify field is filled separately by
	 * applyMode.
	 */
	private void clearInputs() {
		codeInput.setText("");
		nameView.setText("");
		bidInput.setText("");
		askInput.setText("");
		priceInput.setText("");
		lotInput.setText("");
		amountInput.setText("");
		extraInput.setText("");
		extraInput.setEnabled(false);
		extraInput.setBackgroundResource(DrawableIds.input_bg_disabled);
		showMessage(null);
	}

	/**
	 * A cache hit sets the name and stock at once; otherwise the name is requested asynchronously
	 * and the reply is read as "code|name".
	 */
	private void loadStockName(final String stockCode) {
		Map quoteCache = AlertManager.quoteCache;
		if ((quoteCache != null) && !TextUtils.isEmpty((CharSequence)quoteCache.get(stockCode))) {
			final String stockName = (String)AlertManager.quoteCache.get(stockCode);
			nameView.setText(stockName);
			setStock(stockCode, stockName);
		} else {
			RequestCommand.getNameData(new Response.Listener() {
				@Override
				public void onResponse(Object object) {
					handleNameData((List)object);
				}

				private void handleNameData(List stockNames) {
					String name = RequestCommand.retrieveName(stockNames);
					if (!TextUtils.isEmpty(name)) {
						String[] results = name.split("\\|");
						if (results.length == 2) {
							nameView.setText(results[1]);
							// The name is always shown, but the stock is set only if the reply's
							// code still matches the current code, so a late reply for an earlier
							// code does not replace it.
							if (results[0].equals(OrderKeypadWindow.this.stockCode))
								setStock(results[0], results[1]);
						}
					}
				}
			}, stockCode);
		}
	}

	/**
	 * Enables the code field and records it as previousInput so applyMode focuses it before the
	 * window appears.
	 */
	public void showForNewOrder(View parent, int mode) {
		this.mode = mode;
		codeSection.setVisibility(View.VISIBLE);
		codeInput.setEnabled(true);
		previousInput = codeInput;
		applyMode(mode);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * No code entry here: previousInput is cleared, and setStock runs after the popup is shown
	 * with the given code and no name, so the extra field follows that code.
	 */
	public void showForModify(View parent, int mode, String code) {
		previousInput = null;
		this.mode = mode;
		codeSection.setVisibility(View.GONE);
		applyMode(mode);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		setStock(code, null);
	}

	/**
	 * Clears only the per-session stock and alert data; view contents are reset on the next
	 * applyMode.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		stockCode = null;
		stockName = null;
		orderInfo = null;
	}

	// Short codes are parsed as numbers; six-digit codes get their exchange prefix
	private String normalizeCode(String code) {
		if (TextUtils.isEmpty(code))
			return code;
		String newCode = code;
		// Codes under six characters pass through StringUtil.toIntValue and back to text;
		// six-character codes starting with 0 or 3 become "SZ.000001" style, those starting with 6
		// become "SH.600000" style, and others are left unchanged.
		if (newCode.length() < 6) {
			newCode = "" + StringUtil.toIntValue(newCode);
		} else {
			if ((newCode.startsWith("0")) || (newCode.startsWith("3"))) {
				newCode = "SZ." + newCode;
			} else if (newCode.startsWith("6")) {
				newCode = "SH." + newCode;
			}
		}
		return newCode;
	}

	/**
	 * Returns an error message or null, and as a side effect stores the normalized and prefixed
	 * code in stockCode for addAlert and loadStockName.
	 */
	public String validateStockCode() {
		stockCode = codeInput.getText().toString().trim();
		if ((stockCode == null || stockCode.length() == 0))
			return AppStateHelper.getString(StringRes.msg_code_empty);
		String error = null;
		if (stockCode.length() != 6) {
			stockCode = "" + StringUtil.toIntValue(stockCode);
		}
		int codeKind = AppStateHelper.getCodeKind(stockCode);
		// Which code kinds pass depends on the enabled markets: with both enabled any kind but -1
		// passes, SZ only rejects -1 and 1, SH only rejects -1 and 2, and with neither enabled
		// only kind 0 passes.
		if (AccountState.isShEnabled() && AccountState.isSzEnabled()) {
			if (codeKind == -1)
				error = AppStateHelper.getString(StringRes.msg_code_invalid_all_markets);
		} else if (AccountState.isSzEnabled()) {
			if (codeKind == -1 || codeKind == 1)
				error = AppStateHelper.getString(StringRes.msg_code_invalid_sz_market);
		} else if (AccountState.isShEnabled()) {
			if (codeKind == -1 || codeKind == 2)
				error = AppStateHelper.getString(StringRes.msg_code_invalid_sh_market);
		} else {
			if (codeKind != 0)
				error = AppStateHelper.getString(StringRes.msg_code_invalid_local_market);
		}
		// The prefix is added even when an error message is returned.
		if (codeKind == 1)
			stockCode = "SH." + stockCode;
		else if (codeKind == 2)
			stockCode = "SZ." + stockCode;
		return error;
	}

	/**
	 * Enables the extra field only for codes AlertManager.isValidCode accepts; disabling it also
	 * hides the warning.
	 */
	public void setStock(String stockCode, String stockName) {
		this.stockCode = stockCode;
		this.stockName = stockName;
		if (AlertManager.isValidCode(stockCode)) {
			extraInput.setEnabled(true);
			extraInput.setBackgroundResource(DrawableIds.input_bg_enabled);
		} else {
			extraInput.setEnabled(false);
			extraInput.setBackgroundResource(DrawableIds.input_bg_disabled);
			showWarning(null);
		}
	}

	private void initViews() {
		if (this.contentView == null)
			return;

		// The sections are found first because the price and modify inputs are looked up inside
		// them.
		priceSection = this.contentView.findViewById(IdRes.order_price_section);
		editSection = this.contentView.findViewById(IdRes.order_edit_section);

		bidInput = (EditText)priceSection.findViewById(IdRes.bid);
		askInput = (EditText)priceSection.findViewById(IdRes.ask);
		priceInput = (EditText)priceSection.findViewById(IdRes.price);
		lotInput = (EditText)priceSection.findViewById(IdRes.lot);
		amountInput = (EditText)priceSection.findViewById(IdRes.tv_amt);
		extraInput = (EditText)priceSection.findViewById(IdRes.et_extra);
		labelView = (TransTextView)priceSection.findViewById(IdRes.tv_label);
		bidInput.setOnFocusChangeListener(focusListener);
		askInput.setOnFocusChangeListener(focusListener);
		priceInput.setOnFocusChangeListener(focusListener);
		lotInput.setOnFocusChangeListener(focusListener);
		amountInput.setOnFocusChangeListener(focusListener);
		extraInput.setOnFocusChangeListener(focusListener);
		bidInput.addTextChangedListener(new PriceTextWatcher(AppStateHelper.appContext, bidInput));
		askInput.addTextChangedListener(new PriceTextWatcher(AppStateHelper.appContext, askInput));
		priceInput.addTextChangedListener(new PriceTextWatcher(AppStateHelper.appContext, priceInput));
		lotInput.addTextChangedListener(new PriceTextWatcher(AppStateHelper.appContext, lotInput));
		amountInput.addTextChangedListener(new PriceTextWatcher(AppStateHelper.appContext, amountInput));
		extraInput.addTextChangedListener(new PriceTextWatcher(AppStateHelper.appContext, extraInput));

		messageView = ((TextView)this.priceSection.findViewById(IdRes.tv_warning));
		AppStateHelper.setTextSizeScaled(messageView, 14.0F);
		orderButton = (TransTextView)this.priceSection.findViewById(IdRes.order_mode);
		orderButton.setOnClickListener(clickListener);

		editPriceInput = (EditText)editSection.findViewById(IdRes.modify_price);
		editPriceInput.setOnFocusChangeListener(focusListener);
		typeView = (TransTextView)editSection.findViewById(IdRes.modify_type);
		warningView = (TransTextView)editSection.findViewById(IdRes.warning);
		// The modify field formats by the alert's type, using the amount rules for "38", and skips
		// formatting while no orderInfo is set.
		editPriceInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (orderInfo == null)
					return;

				if ("38".equals(orderInfo.getType()))
					formatLargeNumber(s, editPriceInput);
				else
					formatPrice(s, editPriceInput);
			}

		});

		digitOne = (Button)this.contentView.findViewById(IdRes.btn_one);
		digitTwo = (Button)this.contentView.findViewById(IdRes.btn_two);
		digitThree = (Button)this.contentView.findViewById(IdRes.btn_three);
		digitFour = (Button)this.contentView.findViewById(IdRes.btn_four);
		digitFive = (Button)this.contentView.findViewById(IdRes.btn_five);
		digitSix = (Button)this.contentView.findViewById(IdRes.btn_six);
		digitSeven = (Button)this.contentView.findViewById(IdRes.btn_seven);
		digitEight = (Button)this.contentView.findViewById(IdRes.btn_eight);
		digitNine = (Button)this.contentView.findViewById(IdRes.btn_nine);
		digitZero = (Button)this.contentView.findViewById(IdRes.btn_zero);
		dotButton = (Button)this.contentView.findViewById(IdRes.btn_dot);
		deleteLayout = (LinearLayout)this.contentView.findViewById(IdRes.btn_delete);
		actionButton = (Button)this.contentView.findViewById(IdRes.btn_order);

		// Ordered by digit so that array index i is the digit its button appends; the final copy
		// lets each listener capture its own value.
		final Button digitButtons[] = {digitZero, digitOne, digitTwo, digitThree, digitFour, digitFive, digitSix, digitSeven, digitEight, digitNine};
		for (int i = 0; i < 10; i++) {
			final int digit = i;
			digitButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (focusedInput != null) {
						focusedInput.append("" + digit);
					}
				}
			});
		}

		dotButton.setOnClickListener(clickListener);
		deleteLayout.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);

		codeSection = this.contentView.findViewById(IdRes.order_code_section);
		codeInput = (EditText)this.contentView.findViewById(IdRes.code);
		nameView = (TransTextView)this.contentView.findViewById(IdRes.tv_name);
		closeButton = (ImageView)this.contentView.findViewById(IdRes.iv_close);

		closeButton.setOnClickListener(clickListener);

		AppStateHelper.hideSoftKeyboard(this.codeInput);
		AppStateHelper.hideSoftKeyboard(this.bidInput);
		AppStateHelper.hideSoftKeyboard(this.askInput);
		AppStateHelper.hideSoftKeyboard(this.priceInput);
		AppStateHelper.hideSoftKeyboard(this.lotInput);
		AppStateHelper.hideSoftKeyboard(this.amountInput);
		AppStateHelper.hideSoftKeyboard(this.extraInput);
		AppStateHelper.hideSoftKeyboard(this.editPriceInput);
		// The code field accepts 6 characters, or 5 when short code input is on; normalizeCode and
		// validateStockCode treat shorter codes as numbers.
		int codeLen = !AccountState.useShortCodeInput() ? 6 : 5;
		codeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(codeLen)});

		// Gaining focus goes through setFocusedInput; losing focus validates the code, and on
		// success starts the name lookup and shows the symbol form of the prefixed code, otherwise
		// clears the name and shows the error.
		this.codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setFocusedInput(codeInput);
				} else {
					String error = validateStockCode();
					if (error == null) {
						loadStockName(stockCode);
						codeInput.setText(MarketDataUtils.getSymbolCode(stockCode));
						showMessage(null);
					} else {
						nameView.setText("");
						showMessage(error);
					}
				}
			}
		});
	}

}
