/*
 * Runs a single order ticket screen: the user enters a stock code, price and quantity on an in-app
 * numeric keypad, and the screen subscribes to live quotes for that code. When the code field
 * loses focus, lookupStockCode pads the code, clears stockInfo and sends a fresh quote request;
 * refresh then feeds onQuoteUpdate, which fills the quote boxes and stockInfo. The steppers use
 * stockInfo for tick and lot rules and stay inert until it matches stockNo. Tapping bid or ask
 * validates the input, checks for a duplicate and opens a confirm dialog, whose confirm fills
 * orderRequest and calls TradeApi.newOrder. handleOrderResponse either shows a result dialog or
 * resubmits after a warning or approval dialog; the inputs are saved to PrefStore as a draft when
 * the screen pauses, stops or hides, and restored when it is created, resumed or shown.
 */
package app.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.PrefStore;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import app.account.LoginScreen;
import app.portfolio3.TradeStorage;
import app.ui.AppBridge;
import app.ui.AppLog;
import app.login.SessionStore;
import network.ResponseError;
import app.quote.QuoteRecord;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

public class GmOrderTicketFragment extends QuoteIntegrate {
   /**
    * Supplies the selected account text for validation, the confirm dialog and the request; it
    * must be set through setAccount before a bid or ask tap.
    */
   TradeMainFragment account;
   /** The account chosen on the trade screen, set by PlaceOrderWithQuoteFragment. */
   String accountId;
   /**
    * In-memory copy of the saved inputs; loadDraft fills it from PrefStore only while it is null,
    * and saveDraft rewrites both it and PrefStore.
    */
   public OrderDraft draft;
   String spareText;
   /**
    * Reused for every submission; the consideration and approval dialogs change single flags on it
    * and resubmit it unchanged otherwise.
    */
   OrderRequestStruct orderRequest = new OrderRequestStruct();
   protected View rootView;
   protected ImageView quoteImage;
   protected EditText stockCodeInput;
   protected EditText priceInput;
   protected ImageView pricePlusButton;
   protected ImageView priceMinusButton;
   protected EditText qtyInput;
   protected ImageView qtyPlusButton;
   protected ImageView qtyMinusButton;
   protected Button bidButton;
   protected Button askButton;
   /**
    * Order type code chosen from the picker or set by setupOrderTypes; isMarketOrder and the
    * confirm dialog resolve it through OrderTypeStruct each time.
    */
   protected String orderType;
   protected TransTextView orderTypeText;
   /**
    * Last code parsed by handleOrderResponse; onOrderResultDismissed reads it later to decide on
    * logout or clearing the inputs.
    */
   protected String returnCode = "";
   /**
    * Set by SideClickListener to "B" or "A"; confirmAndSubmit sends "B" for "B" and "S" for
    * anything else.
    */
   protected String side = "B";
   /**
    * Numeric stock code in use; 0 or less means no stock, which makes requestStockQuote and
    * onQuoteUpdate return early.
    */
   protected int stockNo = 0;
   protected double lastAmount = 0.0D;
   /**
    * Each repeating flag is set by a long click and cleared by touch-up, touch-cancel or a click;
    * while set, its runnable keeps reposting itself.
    */
   protected boolean priceDownRepeating = false;
   protected boolean priceUpRepeating = false;
   protected boolean qtyDownRepeating = false;
   protected boolean qtyUpRepeating = false;
   /**
    * Set by both text watchers; nothing in this class reads it back.
    */
   protected boolean qtyEdited = false;
   /**
    * Code of the last quote request without the "GM." prefix; lookupStockCode falls back to it
    * when the typed code is zero or less.
    */
   protected String lastStockCode = "";
   /**
    * Tick spread, lot size and currency for the current stock; cleared on each lookup and refilled
    * by onQuoteUpdate, so steppers and validation see empty data until a quote arrives.
    */
   protected StockInfoStruct stockInfo = new StockInfoStruct();
   /**
    * Three fixed decimals with grouping, e.g. 1234.5 formats as "1,234.500"; parsePrice parses
    * with the same format, so the displayed text round-trips.
    */
   protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
   protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
   protected AppCompatTextView stockNameText;
   protected TransTextView currencyText;
   protected TransTextView lotText;
   protected TransTextView bidText;
   protected TransTextView nominalText;
   protected TransTextView quoteDiffText;
   protected TransTextView quoteDiffByText;
   protected TransTextView askText;
   protected LinearLayout bidLayout;
   protected LinearLayout askLayout;
   protected LinearLayout nominalLayout;
   protected LinearLayout codeLayout;
   LinearLayout stockCodeRow;
   LinearLayout stockPriceRow;
   LinearLayout stockQtyRow;
   LinearLayout orderTypeRow;
   protected TransTextView gtdText;
   protected String sessionId = null;
   /**
    * Drives the press-and-hold repeats; created with no looper argument, so it posts to the thread
    * that constructs the fragment.
    */
   protected Handler handler = new Handler();
   /**
    * Zero-padded code built in showConfirmDialog and copied into orderRequest by confirmAndSubmit,
    * so the dialog must run before each submission.
    */
   String securityId = "";
   /**
    * Built once in bindListeners and dropped in onDestroyView, so a recreated view gets a keypad
    * bound to its new fields.
    */
   OrderKeyboard numericKeypad = null;
   /**
    * Stays false until onCreateView runs; setUserVisibleHint checks it because visibility changes
    * can arrive before any view exists.
    */
   boolean viewCreated = false;
   String exchangeCode = "GM";
   /**
    * Replaced in setupOrderTypes by the per-exchange default, or "L" when the map has none.
    */
   protected String defaultOrderType = "L";
   /**
    * Order type codes for this exchange, in the same order as the picker labels, so a picker
    * position indexes straight into it.
    */
   ArrayList orderTypes;
   protected SortSpinnerDialog orderTypePicker;
   LinearLayout orderTab;
   /**
    * Set by lookupStockCode so that the next clearFields also empties price and quantity once,
    * then resets itself.
    */
   private boolean inputReset = false;
   /**
    * Kept so a second bid or ask tap does nothing while the dialog is open, and so onDestroyView
    * can dismiss it.
    */
   private Dialog confirmDialog;
   /**
    * Theme colours read in applyThemeColors; each falls back to -1 when its attribute is missing.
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
    * Press-and-hold step up for price: the long click posts it after 300 ms, and it reposts itself
    * every 80 ms while priceUpRepeating stays true.
    */
   protected Runnable priceUpRunnable = new Runnable() {
      @Override
      public void run() {
         // Does nothing without a matching quote; because it then returns before reposting, the
         // repeat chain ends by itself.
         if(!isCurrentStock(stockNo)) {
            return;
         }
         double price = parsePrice(priceInput);
         // The next tick comes from the stock's spread table, so the step size varies with the
         // price level rather than being a fixed amount.
         double higherPrice = TradeUtils.getHigherTickPrice(stockInfo.getSpreadType(), price);
         // Puts the caret after the new text so the keypad keeps typing at the end.
         setTextKeepCursor(priceInput, priceFormat.format(higherPrice));
         if(priceUpRepeating) {
            handler.postDelayed(this, 80L);
         }
      }
   };
   /**
    * Mirror of priceUpRunnable that steps to the next lower tick, with the same 300 ms start and
    * 80 ms repeat.
    */
   protected Runnable priceDownRunnable = new Runnable() {
      @Override
      public void run() {
         if(!isCurrentStock(stockNo)) {
            return;
         }
         double price = parsePrice(priceInput);
         double lowerPrice = TradeUtils.getLowerTickPrice(stockInfo.getSpreadType(), price);
         setTextKeepCursor(priceInput, priceFormat.format(lowerPrice));
         if(priceDownRepeating) {
            handler.postDelayed(this, 80L);
         }
      }
   };
   /**
    * Press-and-hold step for quantity; each run passes the current quantity and lot size to
    * TradeUtils.roundUpQty.
    */
   protected Runnable qtyUpRunnable = new Runnable() {
      @Override
      public void run() {
         if(!isCurrentStock(stockNo)) {
            return;
         }
         // getQty also writes "0" into an empty field before the rounding, so the field is never
         // left blank here.
         int qty = TradeUtils.roundUpQty(getQty(), stockInfo.getLotSize());
         setTextKeepCursor(qtyInput, qtyFormat.format(qty));
         if(qtyUpRepeating) {
            handler.postDelayed(this, 80L);
         }
      }
   };
   /**
    * Mirror of qtyUpRunnable that steps quantity down through TradeUtils.roundDownQty.
    */
   protected Runnable qtyDownRunnable = new Runnable() {
      @Override
      public void run() {
         if(!isCurrentStock(stockNo)) {
            return;
         }
         int qty = TradeUtils.roundDownQty(getQty(), stockInfo.getLotSize());
         setTextKeepCursor(qtyInput, qtyFormat.format(qty));
         if(qtyDownRepeating) {
            handler.postDelayed(this, 80L);
         }
      }
   };

   /**
    * A tap on the bid box copies the bid into the price and resets quantity to whatever roundUpQty
    * returns for zero at the current lot size.
    */
   private void fillPriceFromBid(View view) {
      // The price field is disabled and blank for market-style types, so only the quantity is set,
      // and the caret is moved to its end.
      if(isMarketOrder()) {
         int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
         qtyInput.setText(qtyFormat.format(qty));
         qtyInput.setSelection(qtyInput.getText().length());
         return;
      }
      // "-" is the placeholder showQuoteFields writes when the bid is missing or not positive, so
      // such a bid is never copied into the price.
      if(!bidText.getText().equals("") && !bidText.getText().equals("-")) {
         priceInput.setText(bidText.getText());
         int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
         qtyInput.setText(qtyFormat.format(qty));
      }
      selectInputText();
   }

   /**
    * Same as fillPriceFromBid but for the nominal box; it only skips empty text, because
    * showQuoteFields never writes "-" there.
    */
   private void fillPriceFromNominal(View view) {
      if(isMarketOrder()) {
         int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
         qtyInput.setText(qtyFormat.format(qty));
         qtyInput.setSelection(qtyInput.getText().length());
         return;
      }
      if(!nominalText.getText().equals("")) {
         priceInput.setText(nominalText.getText());
         int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
         qtyInput.setText(qtyFormat.format(qty));
      }
      selectInputText();
   }

   /**
    * Same as fillPriceFromBid but copies the ask price.
    */
   private void fillPriceFromAsk(View view) {
      if(isMarketOrder()) {
         int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
         qtyInput.setText(qtyFormat.format(qty));
         qtyInput.setSelection(qtyInput.getText().length());
         return;
      }
      if(!askText.getText().equals("") && !askText.getText().equals("-")) {
         priceInput.setText(askText.getText());
         int qty = TradeUtils.roundUpQty(0, stockInfo.getLotSize());
         qtyInput.setText(qtyFormat.format(qty));
      }
      selectInputText();
   }

   /**
    * Field type codes match bindListeners: 3 is the stock code, 1 the price and 2 the quantity.
    * "Done" on the code field clears its focus, which runs lookupStockCode through the focus
    * listener.
    */
   private void onKeypadNext(int fieldType, boolean done) {
      if(done) {
         if(fieldType == 3) {
            stockCodeInput.clearFocus();
         }
      } else if(isMarketOrder()) {
         if(fieldType == 3) {
            qtyInput.requestFocus();
         }
      } else if(fieldType == 3) {
         priceInput.requestFocus();
      } else if(fieldType == 1) {
         View price = priceInput;
         if(price != null && price.isFocused()) {
            qtyInput.requestFocus();
         }
      }
   }

   /**
    * Losing focus runs the code lookup; gaining focus opens the keypad for field type 3.
    */
   private void onStockCodeFocusChange(View view, boolean hasFocus) {
      if(!hasFocus) {
         lookupStockCode();
      } else {
         numericKeypad.show2((EditText) view, 3, stockNo);
         // An emptied code field also wipes stockInfo and the name, so stale tick and lot rules do
         // not apply to the next code.
         if("".equals(stockCodeInput.getEditableText().toString())) {
            clearStock();
            return;
         }
         selectInputText();
      }
   }

   /**
    * Acts only in keypad mode. On blur it normalises the text: market types get an empty field,
    * empty text becomes "0", and anything else is reformatted, e.g. "12.5" becomes "12.500".
    */
   private void onPriceFocusChange(View view, boolean hasFocus) {
      if(!MainHelper.isKeypadMode()) {
         return;
      }
      if(!hasFocus) {
         String text = priceInput.getText().toString();
         if(isMarketOrder()) {
            priceInput.setText("");
         } else if("".equals(text)) {
            priceInput.setText("0");
         } else {
            EditText price = priceInput;
            price.setText(priceFormat.format(parsePrice(price)));
         }
      } else if(!isMarketOrder() && MainHelper.hasText(stockCodeInput.getText().toString())) {
         numericKeypad.show2((EditText) view, 1, stockNo);
         selectInputText();
      }
   }

   private void onQtyFocusChange(View view, boolean hasFocus) {
      // The quantity keypad likewise waits until a stock code has been entered.
      if(hasFocus && MainHelper.hasText(stockCodeInput.getText().toString())) {
         numericKeypad.show2((EditText) view, 2, stockNo);
         selectInputText();
      }
   }

   /**
    * Hides the system keyboard on any editor action from the quantity field; returning false
    * leaves the action to the view's default handling.
    */
   private boolean hideKeyboardOnAction(TextView view, int actionId, KeyEvent event) {
      Context activity = getActivity();
      ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
      return false;
   }

   /**
    * The picker exists only when the exchange has more than one order type; a tap while it is
    * already open is ignored.
    */
   private void showOrderTypePicker(View view) {
      Dialog picker = orderTypePicker;
      if(picker != null && !picker.isShowing()) {
         orderTypePicker.show();
      }
   }

   /**
    * The position indexes orderTypes because the labels were built in the same order; enabling or
    * disabling the price follows the new type.
    */
   private void onOrderTypeSelected(int position, String label) {
      orderType = (String) orderTypes.get(position);
      orderTypeText.setText(label);
      setInputsEnabled(isMarketOrder());
   }

   /**
    * Starts the repeat 300 ms after the long press; returning true marks the long press as
    * handled.
    */
   private boolean onQtyDownLongClick(View view) {
      qtyDownRepeating = true;
      handler.postDelayed(qtyDownRunnable, 300L);
      return true;
   }

   /**
    * Action 1 is ACTION_UP and 3 is ACTION_CANCEL; either ends a running repeat. Returning false
    * lets the view still deliver the click and long-click events.
    */
   private boolean onPriceUpTouch(View view, MotionEvent event) {
      // Stopping on cancel as well as on up means the repeat also ends when the finger slides off
      // the button.
      if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && priceUpRepeating) {
         priceUpRepeating = false;
         handler.removeCallbacks(priceUpRunnable);
      }
      return false;
   }

   private boolean onPriceUpLongClick(View view) {
      priceUpRepeating = true;
      handler.postDelayed(priceUpRunnable, 300L);
      return true;
   }

   /**
    * A normal tap steps one tick. If a repeat is still running, the tap only stops it and does not
    * step again.
    */
   private void onPriceUpClick(View view) {
      if(priceUpRepeating) {
         priceUpRepeating = false;
         handler.removeCallbacks(priceUpRunnable);
         return;
      }
      if(!isCurrentStock(stockNo)) {
         return;
      }
      double price = parsePrice(priceInput);
      double higherPrice = TradeUtils.getHigherTickPrice(stockInfo.getSpreadType(), price);
      setTextKeepCursor(priceInput, priceFormat.format(higherPrice));
   }

   private boolean onPriceDownTouch(View view, MotionEvent event) {
      if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && priceDownRepeating) {
         priceDownRepeating = false;
         handler.removeCallbacks(priceDownRunnable);
      }
      return false;
   }

   private boolean onPriceDownLongClick(View view) {
      priceDownRepeating = true;
      handler.postDelayed(priceDownRunnable, 300L);
      return true;
   }

   /**
    * Single-tap counterpart of priceDownRunnable, with the same stop-if-repeating guard as
    * onPriceUpClick.
    */
   private void onPriceDownClick(View view) {
      if(priceDownRepeating) {
         priceDownRepeating = false;
         handler.removeCallbacks(priceDownRunnable);
         return;
      }
      if(!isCurrentStock(stockNo)) {
         return;
      }
      double price = parsePrice(priceInput);
      double lowerPrice = TradeUtils.getLowerTickPrice(stockInfo.getSpreadType(), price);
      setTextKeepCursor(priceInput, priceFormat.format(lowerPrice));
   }

   private boolean onQtyUpTouch(View view, MotionEvent event) {
      if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && qtyUpRepeating) {
         qtyUpRepeating = false;
         handler.removeCallbacks(qtyUpRunnable);
      }
      return false;
   }

   /**
    * Single-tap quantity step up, with the same stop-if-repeating guard.
    */
   private void onQtyUpClick(View view) {
      if(qtyUpRepeating) {
         qtyUpRepeating = false;
         handler.removeCallbacks(qtyUpRunnable);
         return;
      }
      if(!isCurrentStock(stockNo)) {
         return;
      }
      int qty = TradeUtils.roundUpQty(getQty(), stockInfo.getLotSize());
      setTextKeepCursor(qtyInput, qtyFormat.format(qty));
   }

   private boolean onQtyDownTouch(View view, MotionEvent event) {
      if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && qtyDownRepeating) {
         qtyDownRepeating = false;
         handler.removeCallbacks(qtyDownRunnable);
      }
      return false;
   }

   /**
    * Single-tap quantity step down, with the same stop-if-repeating guard.
    */
   private void onQtyDownClick(View view) {
      if(qtyDownRepeating) {
         qtyDownRepeating = false;
         handler.removeCallbacks(qtyDownRunnable);
         return;
      }
      if(!isCurrentStock(stockNo)) {
         return;
      }
      int qty = TradeUtils.roundDownQty(getQty(), stockInfo.getLotSize());
      setTextKeepCursor(qtyInput, qtyFormat.format(qty));
   }

   private boolean onQtyUpLongClick(View view) {
      qtyUpRepeating = true;
      handler.postDelayed(qtyUpRunnable, 300L);
      return true;
   }

   /**
    * Success path of TradeApi.newOrder; the raw text is logged at error level, then parsed by
    * handleOrderResponse.
    */
   private void onNewOrderResponse(String response) {
      AppLog.error("PlaceOrderGMFM", "NewOrder Response : " + response);
      handleOrderResponse(response);
   }

   /**
    * submitOrder disabled both side buttons, so they are enabled again here before the network
    * error dialog is shown.
    */
   private void onNewOrderError(ResponseError error) {
      setButtonsEnabled(true);
      TradeUtils.showNetErrorDialog();
   }

   /**
    * Posted to mHandler by requestStockQuote, so the boxes are cleared on that handler's thread.
    */
   private void clearFieldsDeferred() {
      clearFields();
   }

   /**
    * Runs when the result dialog is confirmed. A "-3" code logs the user out, and a "0" code
    * resets price and quantity for a new order; the side buttons are enabled again in every case.
    */
   private void onOrderResultDismissed() {
      if(returnCode.equals("-3")) {
         LoginScreen.logout();
      }
      if(returnCode.equals("0")) {
         if(isMarketOrder()) {
            priceInput.setText("");
         } else {
            priceInput.setText("0");
         }
         qtyInput.setText("0");
         selectInputText();
      }
      setButtonsEnabled(true);
   }

   /**
    * Both sides share one enabled state, so a pending submission blocks bid and ask together.
    */
   private void setButtonsEnabled(boolean enabled) {
      bidButton.setEnabled(enabled);
      askButton.setEnabled(enabled);
   }

   /**
    * Only the first focused field is handled, checked in the order quantity, price, code; the
    * setting decides whether to select all or just move the caret to the end.
    */
   private void selectInputText() {
      if(MarketConstants.selectAllOnFocus) {
         View qty = qtyInput;
         if(qty != null && qty.isFocused()) {
            qtyInput.selectAll();
         } else {
            View price = priceInput;
            if(price != null && price.isFocused()) {
               priceInput.selectAll();
            } else {
               View code = stockCodeInput;
               if(code != null && code.isFocused()) {
                  stockCodeInput.selectAll();
               }
            }
         }
      } else {
         View qty = qtyInput;
         if(qty != null && qty.isFocused()) {
            qtyInput.setSelection(qtyInput.getText().toString().length());
         } else {
            View price = priceInput;
            if(price != null && price.isFocused()) {
               priceInput.setSelection(priceInput.getText().toString().length());
            } else {
               View code = stockCodeInput;
               if(code != null && code.isFocused()) {
                  stockCodeInput.setSelection(stockCodeInput.getText().toString().length());
               }
            }
         }
      }
   }

   /**
    * True only when stockInfo holds the code that TradeUtils.buildCodeWithExchange builds from the
    * exchange and this number. Because lookupStockCode clears stockInfo, the steppers are inert
    * from a new lookup until onQuoteUpdate refills it.
    */
   private boolean isCurrentStock(int code) {
      String stockCode = stockInfo.getStockCode();
      return stockCode != null && stockCode.length() > 0 && stockCode.equals(TradeUtils.buildCodeWithExchange(exchangeCode, String.valueOf(code)));
   }

   /**
    * The length is taken from the new text, so the caret lands after the last character, e.g. at 7
    * for "1.230,0".
    */
   private void setTextKeepCursor(EditText editText, String text) {
      int length = text.length();
      editText.setText(text);
      editText.setSelection(length, length);
   }

   /**
    * Empties the quote boxes and hides currency, lot and the change arrow; price and quantity are
    * wiped only on the first call after a lookup, as flagged by inputReset.
    */
   private void clearFields() {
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
      if(inputReset) {
         priceInput.setText("");
         qtyInput.setText("");
         inputReset = false;
      }
      ImageView image = quoteImage;
      if(image != null) {
         image.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * A true argument means a market-style type: the price is blanked and locked with its steppers,
    * and the keypad is closed in case it was editing the price.
    */
   private void setInputsEnabled(boolean marketOrder) {
      if(marketOrder) {
         priceInput.setText("");
         priceInput.setEnabled(false);
         pricePlusButton.setEnabled(false);
         priceMinusButton.setEnabled(false);
         OrderKeyboard keyboard = numericKeypad;
         if(keyboard != null) {
            keyboard.dismiss();
         }
      } else {
         priceInput.setEnabled(true);
         pricePlusButton.setEnabled(true);
         priceMinusButton.setEnabled(true);
      }
   }

   /**
    * The order amount is quantity × price × exRate, and 1000 times that for JPY stocks; e.g. 100 ×
    * 2.5 × 7.8 = 1950.0.
    */
   private void showConsiderationWarning(double exRate, double considerationAmount) {
      TradeUtils.hideProgress();
      double amount = getQty() * parsePrice(priceInput) * exRate;
      String currency = stockInfo.getCurrency();
      double orderAmount = currency != null && currency.equals("JPY") ? amount * 1000.0 : amount;
      // Set before the dialog so that a confirm resubmits with "N", where confirmAndSubmit had
      // sent "Y".
      orderRequest.setConsiderationWarning("N");
      TradeMsgDialog dialog = new TradeMsgDialog(1, "-100");
      dialog.setBothBtnText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_continue_yes),
            AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_continue_no));
      dialog.showMsg(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_warning) + " : HKD "
            + TradeUtils.formatConsideration(considerationAmount) + "\n"
            + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_order)
            + " : HKD " + TradeUtils.formatConsideration(orderAmount) + "\n"
            + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.consideration_continue_hint));
      // Confirm resubmits the same request with progress shown; cancel only re-enables the side
      // buttons, because no request is then pending.
      dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
         @Override
         public void doConfirm() {
            TradeUtils.showProgress();
            submitOrder();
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
    * Chosen when the response flags ccAvailable as "Y". The title names codes 20008 and 20024 and
    * is a single space for any other code.
    */
   private void showApprovalDialog(String code) {
      TradeUtils.hideProgress();
      String title = code.equals("20008")
            ? AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_title_08) + "(" + code + ")"
            : code.equals("20024")
            ? AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_title_24) + "(" + code + ")" : " ";
      TradeMsgDialog dialog = new TradeMsgDialog(1, "-100");
      dialog.setTitle(title);
      dialog.setBothBtnText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_toCC),
            AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_cancel));
      dialog.showMsg(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.approval_dialog_msg));
      // Confirm resubmits the unchanged request with toCC set to "Y"; cancel re-enables the side
      // buttons.
      dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
         @Override
         public void doConfirm() {
            TradeUtils.showProgress();
            orderRequest.setToCC("Y");
            submitOrder();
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
    * Reads eight theme colours, in the order of the attribute array, and draws rounded borders on
    * the nominal, bid, ask and tableRow2 boxes; it needs the views from init, so init calls it
    * after finding them.
    */
   private void applyThemeColors() {
      TypedArray array = AppBridge.getActivityContext()
            .obtainStyledAttributes(new int[]{com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_trade_update_border,
                  com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_trade_update_bg,
                  com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_trade_norminal_border,
                  com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_trade_buy_border,
                  com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_trade_sell_border,
                  com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_general_bg,
                  com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_trade_buy_bg,
                  com.ettrade.ssplus.android.ffgwm.R.attr.com_talrotia_trade_sell_bg});
      updateBorderColor = array.getColor(0, -1);
      updateBgColor = array.getColor(1, -1);
      nominalBorderColor = array.getColor(2, -1);
      buyBorderColor = array.getColor(3, -1);
      sellBorderColor = array.getColor(4, -1);
      generalBgColor = array.getColor(5, -1);
      buyBgColor = array.getColor(6, -1);
      sellBgColor = array.getColor(7, -1);
      // A TypedArray must be recycled once read; the colours are already copied into fields by
      // then.
      array.recycle();
      TradeUtils.setRoundedBorder(nominalLayout, generalBgColor, nominalBorderColor, 1, 2);
      TradeUtils.setRoundedBorder(bidLayout, buyBgColor, buyBorderColor, 1, 2);
      TradeUtils.setRoundedBorder(askLayout, sellBgColor, sellBorderColor, 1, 2);
      TradeUtils.setRoundedBorder((LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tableRow2), updateBgColor, updateBorderColor, 1, 2);
   }

   /**
    * Wires touches, focus and keypad callbacks. The type codes 3, 1 and 2 given to
    * KeypadTouchListener are the same codes onKeypadNext and the focus handlers use.
    */
   private void bindListeners() {
      rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.main_ll).setOnClickListener(view -> onRootClick(view));
      bidLayout.setOnClickListener(view -> fillPriceFromBid(view));
      nominalLayout.setOnClickListener(view -> fillPriceFromNominal(view));
      askLayout.setOnClickListener(view -> fillPriceFromAsk(view));
      // The system keyboard is suppressed for all three inputs; text arrives only through
      // OrderKeyboard.
      AppBridge.disableSoftInput(stockCodeInput);
      AppBridge.disableSoftInput(priceInput);
      AppBridge.disableSoftInput(qtyInput);
      stockCodeInput.setOnTouchListener(new KeypadTouchListener(3));
      priceInput.setOnTouchListener(new KeypadTouchListener(1));
      qtyInput.setOnTouchListener(new KeypadTouchListener(2));
      // The keypad is built once per view and first pointed at the price field; the next-field
      // listener is reset on every call.
      if(numericKeypad == null) {
         numericKeypad = new OrderKeyboard(getActivity(), false, account, false, exchangeCode);
         numericKeypad.setInputField(priceInput);
      }
      numericKeypad.setListener((fieldType, done) -> onKeypadNext(fieldType, done));
      priceInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Marks qtyEdited when a stock is loaded, quantity is zero or less, and the price
            // turns into something other than "" or "0".
            if(getQty() <= 0) {
               if(isCurrentStock(stockNo)) {
                  if(!qtyEdited && !"0".equals(sequence.toString()) && !"".equals(sequence.toString())) {
                     qtyEdited = true;
                  }
                  if(getQty() == 0 && !"".equals(sequence.toString())) {
                     "0".equals(sequence.toString());
                  }
               }
            }
         }
      });
      qtyInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            // Fires for programmatic changes as well, such as getQty writing "0", so qtyEdited
            // does not strictly mean the user typed.
            qtyEdited = true;
         }

         @Override
         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence sequence, int start, int before, int count) {
         }
      });
      stockCodeInput.setOnFocusChangeListener((view, hasFocus) -> onStockCodeFocusChange(view, hasFocus));
      priceInput.setOnFocusChangeListener((view, hasFocus) -> onPriceFocusChange(view, hasFocus));
      qtyInput.setOnFocusChangeListener((view, hasFocus) -> onQtyFocusChange(view, hasFocus));
      bidButton.setOnClickListener(new SideClickListener("B"));
      askButton.setOnClickListener(new SideClickListener("A"));
      // Only the quantity field handles editor actions, which hide the system keyboard.
      qtyInput.setOnEditorActionListener((view, actionId, event) -> hideKeyboardOnAction(view, actionId, event));
   }

   /**
    * Picks the order types for exchangeCode. With several types, a picker is built from string
    * resources named "order_type_" plus each code, e.g. "order_type_L", and the default is
    * preselected. With one type the row becomes static, and with none the default type is used.
    */
   private void setupOrderTypes() {
      defaultOrderType = AppBridge.isEmpty((String) TradeUtils.defaultOrderTypeMap.get(exchangeCode)) ? "L" : (String) TradeUtils.defaultOrderTypeMap.get(exchangeCode);
      ArrayList list = (ArrayList) TradeUtils.orderTypeMap.get(exchangeCode);
      orderTypes = list;
      if(list != null && list.size() > 0) {
         // The picker is reused when it already exists, so a second setup replaces its labels
         // instead of creating another dialog.
         if(orderTypes.size() > 1) {
            ArrayList labels = new ArrayList<>();
            for(int i = 0; i < orderTypes.size(); i++) {
               labels.add(AppBridge.getString(AppBridge.getResources()
                     .getIdentifier("order_type_" + (String) orderTypes.get(i), "string", AppBridge.getAppContext().getPackageName())));
            }
            SortSpinnerDialog picker = orderTypePicker;
            if(picker != null) {
               picker.setItems(labels);
            } else {
               orderTypePicker = new SortSpinnerDialog(labels);
            }
            rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.OrdTypeSpinner_img).setVisibility(View.VISIBLE);
            rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ordtype_LinearLayout)
                  .setOnClickListener(view -> showOrderTypePicker(view));
            orderTypePicker.setOnSelectListener((position, label) -> onOrderTypeSelected(position, label));
            String defaultLabel = AppBridge.getString(AppBridge.getResources().getIdentifier("order_type_" + defaultOrderType, "string", AppBridge.getAppContext().getPackageName()));
            // selectValue matches by label, so the default is found through its resource text, not
            // its code.
            orderTypePicker.selectValue(defaultLabel);
         } else {
            rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
            rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ordtype_LinearLayout).setBackground(null);
            rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ordtype_LinearLayout).setOnClickListener(null);
            // A single type leaves nothing to pick: the arrow is hidden, the row stops reacting to
            // taps and the price enablement follows that type.
            orderType = (String) orderTypes.get(0);
            setInputsEnabled(isMarketOrder());
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
            orderTypeText.setText(AppBridge.getString(orderTypeStruct.getOrderTypeStringId()));
         }
      } else {
         rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
         rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ordtype_LinearLayout).setBackground(null);
         rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ordtype_LinearLayout).setOnClickListener(null);
         orderType = defaultOrderType;
         setInputsEnabled(isMarketOrder());
         OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
         orderTypeText.setText(AppBridge.getString(orderTypeStruct.getOrderTypeStringId()));
      }
   }

   /**
    * With SettingHelper.buttonType 0, each layout button keeps its own role; otherwise the plus
    * and minus views swap roles. The icons are set by role afterwards, so the plus icon always
    * sits on the view that steps up.
    */
   private void setupQuantityButtons() {
      if(SettingHelper.buttonType == 0) {
         pricePlusButton = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_PricePlus);
         priceMinusButton = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_PriceMinus);
         qtyPlusButton = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_QtyPlus);
         qtyMinusButton = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_QtyMinus);
      } else {
         pricePlusButton = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_PriceMinus);
         priceMinusButton = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_PricePlus);
         qtyPlusButton = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_QtyMinus);
         qtyMinusButton = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Btn_QtyPlus);
      }
      // Each stepper gets touch (stop repeat), long click (start repeat) and click (single step)
      // handlers. Quantity buttons get the same set, registered in a different order.
      priceMinusButton.setImageResource(com.ettrade.ssplus.android.ffgwm.R.drawable.btn_buy_minus);
      pricePlusButton.setImageResource(com.ettrade.ssplus.android.ffgwm.R.drawable.btn_buy_add);
      qtyMinusButton.setImageResource(com.ettrade.ssplus.android.ffgwm.R.drawable.btn_buy_minus);
      qtyPlusButton.setImageResource(com.ettrade.ssplus.android.ffgwm.R.drawable.btn_buy_add);
      AppBridge.setSize(pricePlusButton, 30, 30);
      AppBridge.setSize(priceMinusButton, 30, 30);
      AppBridge.setSize(qtyPlusButton, 30, 30);
      AppBridge.setSize(qtyMinusButton, 30, 30);
      qtyPlusButton.setOnLongClickListener(view -> onQtyUpLongClick(view));
      qtyMinusButton.setOnLongClickListener(view -> onQtyDownLongClick(view));
      pricePlusButton.setOnTouchListener((view, event) -> onPriceUpTouch(view, event));
      pricePlusButton.setOnLongClickListener(view -> onPriceUpLongClick(view));
      pricePlusButton.setOnClickListener(view -> onPriceUpClick(view));
      priceMinusButton.setOnTouchListener((view, event) -> onPriceDownTouch(view, event));
      priceMinusButton.setOnLongClickListener(view -> onPriceDownLongClick(view));
      priceMinusButton.setOnClickListener(view -> onPriceDownClick(view));
      qtyPlusButton.setOnTouchListener((view, event) -> onQtyUpTouch(view, event));
      qtyPlusButton.setOnClickListener(view -> onQtyUpClick(view));
      qtyMinusButton.setOnTouchListener((view, event) -> onQtyDownTouch(view, event));
      qtyMinusButton.setOnClickListener(view -> onQtyDownClick(view));
   }

   /**
    * Order type codes "A" and "M" are the types that carry no price; every price-related branch in
    * this class depends on this test.
    */
   private boolean isMarketOrder() {
      OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, getActivity());
      return "A".equals(orderTypeStruct.getOrderTypeCode()) || "M".equals(orderTypeStruct.getOrderTypeCode());
   }

   /**
    * A tap on the main layout closes the keypad.
    */
   private void onRootClick(View view) {
      numericKeypad.dismiss();
   }

   @Override
   public void _refreshUI(Message message) {
   }

   /**
    * Removes any pending repeat steps; the repeating flags are left as they are.
    */
   public void cancelRepeats() {
      handler.removeCallbacks(priceUpRunnable);
      handler.removeCallbacks(priceDownRunnable);
      handler.removeCallbacks(qtyUpRunnable);
      handler.removeCallbacks(qtyDownRunnable);
   }

   /**
    * The first call reads the draft from PrefStore keys "gmStockCode", "gmStockPrice",
    * "gmStockQty", "gmOrderType" and "gmRecentSearchStruct"; later calls reuse the in-memory
    * draft. The saved quote is shown before the inputs are restored.
    */
   public void loadDraft() {
      if(draft == null) {
         draft = new OrderDraft();
         draft.stockCode = PrefStore.getString(AppBridge.getActivityContext(), "gmStockCode");
         draft.price = PrefStore.getString(AppBridge.getActivityContext(), "gmStockPrice");
         draft.qty = PrefStore.getString(AppBridge.getActivityContext(), "gmStockQty");
         draft.orderType = PrefStore.getString(AppBridge.getActivityContext(), "gmOrderType");
         draft.recentSearch = PrefStore.getObject(AppBridge.getActivityContext(), "gmRecentSearchStruct");
      }
      QuoteRecord recentSearch = draft.recentSearch;
      if(recentSearch != null) {
         showStockInfo(recentSearch);
      }
      stockCodeInput.setText(draft.stockCode);
      // This test uses the order type set by setupOrderTypes, since the saved type is applied only
      // afterwards.
      if(!isMarketOrder()) {
         priceInput.setText(draft.price);
      }
      qtyInput.setText(draft.qty);
      String savedOrderType = draft.orderType;
      // The saved type is applied only through the picker, so exchanges with a single type keep
      // their fixed type.
      if(savedOrderType != null && !savedOrderType.isEmpty() && orderTypePicker != null) {
         String label = AppBridge.getString(AppBridge.getResources().getIdentifier("order_type_" + draft.orderType, "string", AppBridge.getAppContext().getPackageName()));
         orderTypePicker.selectValue(label);
      }
      // A stock number still at 0 is taken from the saved quote code by stripping "GM.", e.g.
      // "GM.700" gives 700.
      if(stockNo <= 0) {
         QuoteRecord record = draft.recentSearch;
         if(record != null && record.getCode() != null && !draft.recentSearch.getCode().equals("")) {
            stockNo = Integer.parseInt(draft.recentSearch.getCode().replace("GM.", ""));
         }
      }
      // Focus moves to the code row container, so no input is left focused after the fields are
      // rewritten.
      codeLayout.requestFocus();
   }

   /**
    * Forgets the stock: the cleared stockInfo turns the steppers into no-ops, and the emptied
    * lastStockCode stops lookupStockCode from falling back to it.
    */
   protected void clearStock() {
      stockInfo.clear();
      lastStockCode = "";
      stockNameText.setText("");
      stockCodeInput.setText("");
   }

   /**
    * Shows a saved quote. Currency and lot size come from the record, or from the chart cache for
    * that code when the record lacks them; the lot text reads like "1000 / " plus the lot label.
    */
   protected void showStockInfo(QuoteRecord record) {
      if(record != null) {
         showQuoteFields(record);
         QuoteRecord cached = MainHelper.getChartData(record.getCode());
         currencyText.setVisibility(View.VISIBLE);
         lotText.setVisibility(View.VISIBLE);
         if(record.getCurrency() != null && !TradeUtils.isEmptyValue(record.getCurrency())) {
            currencyText.setText(record.getCurrency().trim());
         } else if(cached != null && !TradeUtils.isEmptyValue(cached.getCurrency())) {
            currencyText.setText(cached.getCurrency().trim());
         }
         if(!TradeUtils.isEmptyValue(record.getLotSize())) {
            lotText.setText(record.getLotSize() + " / " + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Lot));
         } else if(cached != null && !TradeUtils.isEmptyValue(cached.getLotSize())) {
            lotText.setText(cached.getLotSize() + " / " + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Lot));
         }
         if(!TradeUtils.isEmptyValue(record.getName())) {
            stockNameText.setVisibility(View.VISIBLE);
            stockNameText.setText(draft.recentSearch.getName());
         }
      }
   }

   /**
    * Copies the three inputs and the order type into the draft and PrefStore. The stored quote is
    * refreshed only when the chart cache holds the typed code; otherwise the previous recentSearch
    * is kept.
    */
   public void saveDraft() {
      if(draft == null) {
         draft = new OrderDraft();
      }
      draft.stockCode = stockCodeInput.getText().toString();
      draft.price = priceInput.getText().toString();
      draft.qty = qtyInput.getText().toString();
      OrderDraft current = draft;
      current.orderType = orderType;
      if(current.recentSearch == null) {
         current.recentSearch = new QuoteRecord();
      }
      Editable editableText = stockCodeInput.getEditableText();
      if(editableText != null && !editableText.toString().equals("")) {
         // Parsing drops leading zeros, so the padded "00700" becomes 700 before the cache key is
         // built.
         int code = Integer.parseInt(stockCodeInput.getEditableText().toString());
         QuoteRecord record = MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchangeCode, String.valueOf(code)));
         if(record != null) {
            // Bid, ask, nominal and change come from what the screen shows; the static fields come
            // from the cache.
            draft.recentSearch.setAsk(askText.getText().toString());
            draft.recentSearch.setBid(bidText.getText().toString());
            draft.recentSearch.setNominal(nominalText.getText().toString());
            draft.recentSearch.setLotSize(record.getLotSize());
            draft.recentSearch.setChange(quoteDiffText.getText().toString());
            draft.recentSearch.setChangePercent(quoteDiffByText.getText().toString());
            draft.recentSearch.setCode(record.getCode());
            draft.recentSearch.setCurrency(record.getCurrency());
            draft.recentSearch.setName(record.getName());
            draft.recentSearch.setNameTc(record.getNameTc());
            draft.recentSearch.setNameSc(record.getNameSc());
            draft.recentSearch.setNameEn(record.getNameEn());
            draft.recentSearch.setSpreadType(record.getSpreadType());
            draft.recentSearch.setSecurityType(record.getSecurityType());
            draft.recentSearch.setMarketType(record.getMarketType());
            draft.recentSearch.setStatus(record.getStatus());
         }
      }
      PrefStore.put(AppBridge.getActivityContext(), "gmStockCode", stockCodeInput.getText().toString());
      PrefStore.put(AppBridge.getActivityContext(), "gmStockPrice", priceInput.getText().toString());
      PrefStore.put(AppBridge.getActivityContext(), "gmStockQty", qtyInput.getText().toString());
      PrefStore.put(AppBridge.getActivityContext(), "gmOrderType", orderType);
      PrefStore.putObject(AppBridge.getActivityContext(), "gmRecentSearchStruct", draft.recentSearch);
   }

   /**
    * Sends every field of orderRequest, with an empty string in one position, and disables both
    * side buttons until a result dialog, the network error handler or a dialog cancel enables them
    * again.
    */
   protected void submitOrder() {
      TradeApi.newOrder((Response.Listener<String>) response -> onNewOrderResponse(response), error -> onNewOrderError(error),
            orderRequest.getSessionId(), orderRequest.getClientId(), orderRequest.getAccId(), orderRequest.getAccType(),
            orderRequest.getOrderSide(), orderRequest.getSecId(), orderRequest.getOrderType(), orderRequest.getPrice(),
            orderRequest.getQty(), orderRequest.getConsiderationWarning(), orderRequest.getToCC(),
            orderRequest.getGoodtillDate(), orderRequest.getSettleCcy(), "", orderRequest.getExchangeId());
      setButtonsEnabled(false);
   }

   /**
    * Fills orderRequest from the screen and submits it. Side "A" is sent as "S". The account is
    * looked up with "HKD"; when no account is found, the account text doubles as client id and the
    * type defaults to "C".
    */
   protected void confirmAndSubmit() {
      String orderSide = "B";
      if(!side.equals("B")) {
         orderSide = "S";
      }
      String orderTypeCode = OrderTypeStruct.getOrderTypeStruct(orderType, getActivity()).getOrderTypeCode();
      String accountId = account.getAccountText();
      Account tradeAccount = TradeStorage.getAccount(accountId, "HKD");
      String clientId;
      String accType;
      if(tradeAccount != null) {
         clientId = tradeAccount.getClientId();
         accType = tradeAccount.getAccType();
      } else {
         accType = "C";
         clientId = accountId;
      }
      // A rejected account type ends the attempt here, so the buttons and progress indicator must
      // be reset before returning.
      if(!TradeUtils.checkAccountType(getActivity(), accType)) {
         setButtonsEnabled(true);
         TradeUtils.hideProgress();
         return;
      }
      orderRequest.setSessionId(sessionId);
      orderRequest.setClientId(clientId);
      orderRequest.setAccId(accountId);
      orderRequest.setAccType(accType);
      orderRequest.setOrderSide(orderSide);
      orderRequest.setSecId(securityId);
      orderRequest.setOrderType(orderTypeCode);
      // For market-style types the price field is empty, so parsePrice sends 0.0.
      orderRequest.setPrice(parsePrice(priceInput));
      orderRequest.setQty(getQty());
      orderRequest.setSettleCcy("");
      orderRequest.setExchangeId(exchangeCode);
      // The first attempt asks for the consideration check ("Y") and no referral ("N"); the two
      // follow-up dialogs flip these flags one at a time.
      orderRequest.setConsiderationWarning("Y");
      orderRequest.setToCC("N");
      submitOrder();
   }

   /**
    * Replaces the current quote subscription with one for "GM." plus stockNo. Nothing happens
    * while the fragment is hidden or stockNo is 0 or less.
    */
   public void requestStockQuote() {
      if(!isVisible) {
         return;
      }
      String code = String.valueOf(stockNo);
      if(stockNo <= 0) {
         return;
      }
      // The clearing is posted rather than run inline; the new request is built straight away.
      mHandler.post(() -> clearFieldsDeferred());
      lastStockCode = code;
      // Must come before adding, because it unsubscribes and empties codes and fieldList; the list
      // then holds only this code and these field ids.
      removeRequest();
      codes.add("GM." + code);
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
      fieldList.add("201");
      fieldList.add("49");
      sendRequestForTrade(codes, fieldList, true, true);
   }

   /**
    * Needs rootView, so onCreateView calls it right after inflating. The views are looked up
    * first, then listeners, steppers, order types and colours are set up in that order, because
    * each step uses views found before it.
    */
   @Override
   protected void init() {
      super.init();
      sessionId = (String) SessionStore.values.get("sessionId");
      stockNameText = (AppCompatTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.TextView_StockName);
      currencyText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.TextView_Currency);
      lotText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.TextView_Lot);
      bidText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.quote_bid_text);
      nominalText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.quote_nominal_text);
      quoteDiffText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Ord_QuoteDiff);
      quoteDiffByText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Ord_QuoteDiffBy);
      askText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.quote_ask_text);
      quoteImage = (ImageView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Ord_QuoteImg);
      bidLayout = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.bid_linearLayout);
      nominalLayout = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.nominal_LinearLayout);
      askLayout = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ask_linearLayout);
      codeLayout = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.code_linearLayout);
      stockCodeInput = (EditText) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.EditTextStockCode);
      priceInput = (EditText) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.EditTextPrice);
      qtyInput = (EditText) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.EditTextQty);
      // The inputs are set to plain text, and the system keyboard is disabled for them in
      // bindListeners.
      stockCodeInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
      priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
      qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);
      stockCodeInput.setEnabled(true);
      stockCodeInput.setFocusable(true);
      orderTypeText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_ordertype);
      (gtdText = (TransTextView) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_ordergtd))
            .setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.goodTillDate_today));
      bidButton = (Button) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.bidButton);
      askButton = (Button) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.askButton);
      AppBridge.setSize(bidButton, 80, 40);
      AppBridge.setSize(askButton, 80, 40);
      AppBridge.setTextSizeScaled(bidButton, 16.0F);
      AppBridge.setTextSizeScaled(askButton, 16.0F);
      AppBridge.setTextSizeScaled(stockCodeInput, 16.0F);
      AppBridge.setTextSizeScaled(priceInput, 16.0F);
      AppBridge.setTextSizeScaled(qtyInput, 16.0F);
      AppBridge.setSize(rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.img_select), 20, 20);
      AppBridge.setSize(quoteImage, -2, 20);
      AppBridge.setSize(rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.OrdTypeSpinner_img), 20, 20);
      AppBridge.setSize(rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.OrdGtdSpinner_img), 20, 20);
      stockCodeRow = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.stockCode_row);
      stockPriceRow = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.stockPrice_row);
      stockQtyRow = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.stockQty_row);
      orderTypeRow = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.TableRow_OrdType);
      orderTab = (LinearLayout) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.orderTab);
      bindListeners();
      setupQuantityButtons();
      setupOrderTypes();
      applyThemeColors();
      setButtonsEnabled(true);
   }

   public void setAccount(TradeMainFragment orderContext) {
      account = orderContext;
   }

   /**
    * Builds and shows the order summary. It returns at once if a summary is already showing, and
    * it recomputes securityId, which confirmAndSubmit sends.
    */
   void showConfirmDialog(String[] args) {
      TradeUtils.hideProgress();
      Dialog dialog = confirmDialog;
      if(dialog != null && dialog.isShowing()) {
         return;
      }
      Context context = AppBridge.getActivityContext();
      LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
      double price = parsePrice(priceInput);
      int qty = getQty();
      String currency = stockInfo.getCurrency();
      // Amount shown is quantity × price, e.g. 2000 × 1.230 = 2460.0; no exchange rate is applied
      // here.
      double amount = qty * price;
      View view = inflater.inflate(com.ettrade.ssplus.android.ffgwm.R.layout.com_talrotia_trade_order_confirm,
            (ViewGroup) rootView.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.ConfirmView_Layout_Root));
      view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tr_refval).setVisibility(View.GONE);
      (confirmDialog = new Dialog(AppBridge.getActivityContext(), com.ettrade.ssplus.android.ffgwm.R.style.MyDialog)).setContentView(view);
      // Not cancelable, so only the two buttons close it.
      confirmDialog.setCancelable(false);
      Window window = confirmDialog.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      window.setGravity(Gravity.CENTER);
      // Integer division happens first: a 1080-pixel screen gives 1080 / 5 = 216, times 4 = 864;
      // 1083 also gives 864.
      attributes.width = AppBridge.getScreenWidth() / 5 * 4;
      attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(attributes);
      TransTextView titleView = (TransTextView) view.findViewById(androidx.media.R.id.title);
      View confirmButton = (TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.confirm);
      View cancelButton = (TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.cancel);
      AppBridge.setSize(confirmButton, 80, 40);
      AppBridge.setSize(cancelButton, 80, 40);
      titleView.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.order_confirm));
      // Confirm takes the next sequence id, shows progress, builds and submits the request, and
      // closes the summary.
      confirmButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            TradeApi.nextSequenceId();
            TradeUtils.showProgress();
            confirmAndSubmit();
            confirmDialog.dismiss();
         }
      });
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            confirmDialog.dismiss();
         }
      });
      String priceText = new DecimalFormat("#,###,##0.000").format(price);
      boolean marketOrder = isMarketOrder();
      TransTextView accountView = (TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.AccNo_Val);
      AppBridge.setTextSizeScaled(accountView, 18.0F);
      accountView.setText(account.getAccountText());
      ((TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Action_Val)).setText(getOrderTypeText());
      TransTextView sideView = (TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.BidAsk_Val);
      if(side.equals("B")) {
         sideView.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Bid));
         ((TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_totalAmt_label))
               .setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Amount_B));
      } else if(side.equals("A")) {
         sideView.setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Ask));
         ((TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.tv_totalAmt_label))
               .setText(AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Amount_S));
      }
      if(stockInfo.getStockCode() != null && !stockInfo.getStockCode().equals("")) {
         // Strips "GM." and pads to five digits, e.g. "GM.700" becomes "00700"; with no quote
         // loaded, the raw text typed as the code is used.
         securityId = String.format("%05d", Integer.valueOf(Integer.parseInt(securityId = stockInfo.getStockCode().replace("GM.", ""))));
      } else {
         securityId = stockCodeInput.getText().toString();
      }
      int code = Integer.parseInt(securityId);
      TransTextView stockCodeView = (TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.StockCode_Val);
      stockCodeView.setText(String.format("%05d", code));
      AppLog.debug("testtt", " stockInfo = ");
      AppLog.debug("testtt", stockInfo.getStockCode() + ", getStockName = " + stockInfo.getStockName());
      ((TextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.StockName_Val)).setText(stockInfo.getStockName());
      TransTextView priceView = (TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Price_Val);
      // Market-style orders show " - " instead of a price.
      if(marketOrder) {
         priceView.setText(stockInfo.getCurrency() + " - ");
      } else {
         priceView.setText(stockInfo.getCurrency() + " " + priceText);
      }
      ((TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Qty_Val)).setText(qtyFormat.format(qty));
      // The amount row is hidden for JPY stocks and shown for any other currency.
      if(!currency.equalsIgnoreCase("JPY")) {
         TransTextView amountView = (TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.Amount_Val);
         view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.amount_row).setVisibility(View.VISIBLE);
         if(marketOrder) {
            amountView.setText(currency + " - ");
         } else {
            amountView.setText(currency + " " + TradeUtils.formatAmount(amount));
         }
      } else {
         view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.amount_row).setVisibility(View.GONE);
      }
      ((TransTextView) view.findViewById(com.ettrade.ssplus.android.ffgwm.R.id.exchange_code)).setText(TradeUtils.getExchangeName(exchangeCode));
      confirmDialog.show();
   }

   public void dismissKeypad() {
      OrderKeyboard keyboard = numericKeypad;
      if(keyboard != null) {
         keyboard.dismiss();
      }
   }

   /**
    * Starts from "RTN00001" and parses the response. JSON is read through its keys; other text
    * goes through splitResponse, where one part is the code, two parts are code and order id, and
    * anything else gives "RTN00002". A JSON reply without "returnCode" uses "errorCode", or
    * "RTN00002" when that is absent too.
    */
   protected void handleOrderResponse(String response) {
      Resources resources = AppBridge.getResources();
      returnCode = "RTN00001";
      boolean isDefault = response.equals("RTN00001");
      String ccAvailable = null;
      Map map;
      String notionalValue;
      String orderAmount;
      String orderId;
      String errorMessage;
      if(!isDefault) {
         if(TradeUtils.isJson(response)) {
            map = TradeUtils.parseJson(response);
            if(map.containsKey("returnCode")) {
               returnCode = (String) map.get("returnCode");
               orderId = (String) map.get("origOrderId");
               ccAvailable = (String) map.get("ccAvailable");
               notionalValue = map.containsKey("notionalValue") ? (String) map.get("notionalValue") : "";
               orderAmount = map.containsKey("orderAmount") ? (String) map.get("orderAmount") : "";
            } else {
               if(map.containsKey("errorCode")) {
                  returnCode = (String) map.get("errorCode");
               } else {
                  returnCode = "RTN00002";
               }
               orderId = "";
               notionalValue = "";
               orderAmount = "";
            }
            if(map.containsKey("errorMessage")) {
               errorMessage = (String) map.get("errorMessage");
            } else {
               errorMessage = "";
            }
         } else {
            String[] parts = TradeUtils.splitResponse(response);
            if(parts.length == 1) {
               returnCode = parts[0];
               orderId = "";
               notionalValue = "";
            } else if(parts.length == 2) {
               returnCode = parts[0];
               orderId = parts[1];
               notionalValue = "";
            } else {
               returnCode = "RTN00002";
               orderId = "";
               notionalValue = "";
            }
            orderAmount = "";
            errorMessage = "";
            map = null;
         }
      } else {
         orderId = "";
         notionalValue = "";
         orderAmount = "";
         errorMessage = "";
         map = null;
      }
      // "-3" sets result 0 (RESULT_CANCELED) and still shows the result dialog; later codes set -1
      // (RESULT_OK).
      if(returnCode.equals("-3")) {
         Activity activity = getActivity();
         activity.setResult(0);
      } else {
         // "-100" opens the consideration dialog instead of a result, using exRate and
         // considerationAmount from the JSON map; that dialog can resubmit.
         if(returnCode.equals("-100")) {
            showConsiderationWarning(Double.parseDouble((String) map.get("exRate")),
                  Double.parseDouble((String) map.get("considerationAmount")));
            return;
         }
         // ccAvailable is only read from JSON replies that carry "returnCode"; when it is "Y", the
         // approval dialog replaces the result dialog.
         if(ccAvailable != null && ccAvailable.equals("Y")) {
            showApprovalDialog(returnCode);
            return;
         }
         Activity activity = getActivity();
         activity.setResult(-1);
      }
      String title;
      String message;
      // "0" is the only success code; any other code gets the failure title and an error text.
      if(returnCode.equals("0")) {
         title = resources.getText(com.ettrade.ssplus.android.ffgwm.R.string.new_order_success).toString();
         message = "";
      } else {
         title = resources.getText(com.ettrade.ssplus.android.ffgwm.R.string.trade_alert_title_fail).toString();
         AppLog.error("PlaceOrderGMFM", "errorMsg" + response);
         try {
            // A message that fails to decode is shown as received.
            errorMessage = TradeUtils.decodeMessage(errorMessage);
         } catch(Exception e) {
            // the message is used as received
         }
         // With no server message, a text is built from string resources; code 20118 also shows
         // the formatted notional value and order amount.
         if(errorMessage == null || errorMessage.equals("")) {
            if(returnCode.equals("20118")) {
               errorMessage = AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.trade_alert_placeOrder_notional_value_failed,
                     TradeUtils.formatValue(notionalValue), TradeUtils.formatValue(orderAmount),
                     ReturnCodeMessages.getReturnMessage(returnCode, resources, map != null ? (String) map.get("returnMsg") : ""));
            } else {
               errorMessage = AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.trade_alert_placeOrder_failed,
                     returnCode, ReturnCodeMessages.getReturnMessage(returnCode, resources, map != null ? (String) map.get("returnMsg") : ""));
            }
         }
         message = TradeUtils.formatMessage(errorMessage);
      }
      // An order id, when present, is appended after the message as a reference number.
      String dialogMessage = orderId != null && !orderId.equals("")
            ? message + resources.getText(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_RefNo) + " : " + orderId : message;
      TradeMsgDialog dialog = new TradeMsgDialog(0, returnCode);
      dialog.setTitle(title);
      TradeUtils.hideProgress();
      dialog.showMsg(dialogMessage);
      dialog.setConfirmListener(() -> onOrderResultDismissed());
   }

   /**
    * Runs when the code field loses focus. Empty text becomes "0". A code of 0 or less falls back
    * to lastStockCode, e.g. "0" with last "700" gives 700. Any other number is padded to five
    * digits ("700" gives "00700"), marked for an input reset and requested.
    */
   public void lookupStockCode() {
      if(stockCodeInput.getEditableText().toString().equals("")) {
         stockCodeInput.setText("0");
      }
      stockNo = Integer.parseInt(stockCodeInput.getEditableText().toString());
      if(!lastStockCode.equals("") && !lastStockCode.equals("0") && stockNo <= 0) {
         stockNo = Integer.parseInt(lastStockCode);
      }
      int code = stockNo;
      // Still no code after the fallback, so the stock is cleared and no request is sent.
      if(code <= 0) {
         clearStock();
         return;
      }
      String formatted = String.format("%05d", Integer.valueOf(code));
      stockCodeInput.setText(formatted);
      inputReset = true;
      stockInfo.clear();
      requestStockQuote();
   }

   /**
    * Back first closes the keypad popup and consumes the press; only without an open popup does
    * the base class handle it.
    */
   @Override
   public boolean onBackPressed() {
      OrderKeyboard keyboard = numericKeypad;
      if(keyboard != null) {
         PopupWindow popup = keyboard.popup;
         if(popup != null && popup.isShowing()) {
            numericKeypad.dismiss();
            return true;
         }
      }
      return super.onBackPressed();
   }

   /**
    * Inflates without a parent, marks the view as created, drops any pending repeats, wires the
    * views in init, restores the draft, then wraps the view through the base class.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(com.ettrade.ssplus.android.ffgwm.R.layout.com_talrotia_trade_order_ticket_gm, null);
      viewCreated = true;
      cancelRepeats();
      init();
      loadDraft();
      return createView(rootView);
   }

   /**
    * Unsubscribes the quote before the base class tears down.
    */
   @Override
   public void onDestroy() {
      removeRequest();
      super.onDestroy();
   }

   /**
    * Closes the confirm dialog and drops it along with the keypad, so a recreated view builds
    * fresh ones bound to its new fields.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      Dialog dialog = confirmDialog;
      if(dialog != null) {
         if(dialog.isShowing()) {
            confirmDialog.dismiss();
         }
         confirmDialog = null;
      }
      numericKeypad = null;
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   /**
    * Saves the draft so PrefStore holds the latest inputs, and closes the keypad.
    */
   @Override
   public void onPause() {
      super.onPause();
      saveDraft();
      dismissKeypad();
   }

   /**
    * Restores lastStockCode from the saved quote without the "GM." prefix, then reloads the draft;
    * the focus move keeps the inputs unfocused.
    */
   @Override
   public void onResume() {
      setLoadingVisibility(false);
      codeLayout.requestFocus();
      OrderDraft current = draft;
      if(current != null) {
         QuoteRecord recentSearch = current.recentSearch;
         if(recentSearch != null && recentSearch.getCode() != null) {
            lastStockCode = draft.recentSearch.getCode().replace("GM.", "");
            loadDraft();
         }
      }
      super.onResume();
   }

   /**
    * Saves again on stop, after onPause has already saved once.
    */
   @Override
   public void onStop() {
      super.onStop();
      saveDraft();
   }

   /**
    * Parses with priceFormat, so grouped text like "1,234.500" gives 1234.5; DecimalFormat stops
    * at the first bad character, so "12abc" gives 12.0. Empty text gives 0.0, and a parse failure
    * also gives 0.0, logged only when error-level logging is enabled.
    */
   protected double parsePrice(EditText editText) {
      String text = editText.getText().toString();
      String value = text.equals("") ? "0.0" : text;
      double doubleValue;
      try {
         doubleValue = priceFormat.parse(value).doubleValue();
      } catch(Exception e) {
         if(Log.isLoggable("PlaceOrderGMFM", 6)) {
            AppLog.error("PlaceOrderGMFM", e.toString());
         }
         doubleValue = 0.0;
      }
      return doubleValue;
   }

   /**
    * Writes the quote into the boxes while the fragment is visible. The change value picks one
    * colour for nominal, change and change percent, plus the arrow icon and its visibility.
    */
   protected void showQuoteFields(QuoteRecord record) {
      if(!isVisible) {
         return;
      }
      if(record.getNominal() != null) {
         nominalText.setText(record.getNominal());
         // colour, arrow image and its visibility for the change
         Object[] style = AppBridge.resolveArgs(AppBridge.getAppContext(), record.getChange());
         nominalText.setTextColor((Integer) style[0]);
         quoteDiffText.setTextColor((Integer) style[0]);
         quoteDiffByText.setTextColor((Integer) style[0]);
         quoteImage.setImageDrawable((Drawable) style[1]);
         quoteImage.setVisibility((Integer) style[2]);
      }
      // Bid and ask each show "-" when the value is empty or not above zero, which the
      // fill-from-box taps then skip.
      if(record.hasBid()) {
         if(!TradeUtils.isEmptyValue(record.getBid()) && Double.parseDouble(record.getBid()) > 0.0) {
            bidText.setText(record.getBid());
         } else {
            bidText.setText("-");
         }
      }
      if(record.hasAsk()) {
         if(!TradeUtils.isEmptyValue(record.getAsk()) && Double.parseDouble(record.getAsk()) > 0.0) {
            askText.setText(record.getAsk());
         } else {
            askText.setText("-");
         }
      }
      if(record.getChange() != null) {
         quoteDiffText.setText(record.getChange());
      }
      if(record.getChangePercent() != null) {
         quoteDiffByText.setText(record.getChangePercent());
      }
   }

   /**
    * Removes grouping commas, so "1,000" gives 1000. Empty text is written back as "0", which
    * fires the quantity watcher. Text that fails to parse, such as a value beyond the int range,
    * gives 0.
    */
   protected int getQty() {
      String text = qtyInput.getText().toString().replaceAll(",", "");
      if(text.equals("")) {
         qtyInput.setText("0");
         text = "0";
      }
      int intValue;
      try {
         intValue = Integer.valueOf(text);
      } catch(Exception e) {
         if(Log.isLoggable("PlaceOrderGMFM", 6)) {
            AppLog.error("PlaceOrderGMFM", e.toString());
         }
         intValue = 0;
      }
      return intValue;
   }

   /**
    * Handles a live quote for the current stock. Currency, lot size and name come from the record,
    * or from the chart cache when the record lacks them. stockInfo is filled from the cache when
    * it exists, which turns on the steppers and validation.
    */
   protected void onQuoteUpdate(QuoteRecord record) {
      if(!isVisible) {
         return;
      }
      int code = stockNo;
      if(code <= 0) {
         return;
      }
      QuoteRecord cached = MainHelper.getChartData(TradeUtils.buildCodeWithExchange(exchangeCode, String.valueOf(code)));
      if(record != null) {
         AppLog.debug("RSS_Stock_Info", record.toString());
         showQuoteFields(record);
         currencyText.setVisibility(View.VISIBLE);
         lotText.setVisibility(View.VISIBLE);
         if(!TradeUtils.isEmptyValue(record.getCurrency())) {
            currencyText.setText(record.getCurrency().trim());
         } else if(cached != null && !TradeUtils.isEmptyValue(cached.getCurrency())) {
            currencyText.setText(cached.getCurrency().trim());
         }
         if(!TradeUtils.isEmptyValue(record.getLotSize())) {
            lotText.setText(record.getLotSize() + " / " + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Lot));
         } else if(cached != null && !TradeUtils.isEmptyValue(cached.getLotSize())) {
            lotText.setText(cached.getLotSize() + " / " + AppBridge.getString(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_Lot));
         }
         if(record.getName() != null && !"".equals(record.getName())) {
            stockNameText.setVisibility(View.VISIBLE);
            stockNameText.setText(QuoteIntegrate.processCodeName(record.getNameEn(), record.getNameSc(), record.getNameTc()));
         } else if(cached != null && !"".equals(cached.getName())) {
            stockNameText.setVisibility(View.VISIBLE);
            stockNameText.setText(QuoteIntegrate.processCodeName(cached.getNameEn(), cached.getNameSc(), cached.getNameTc()));
         }
         if(cached != null) {
            stockInfo.setValuesFromRecent(cached);
         } else {
            stockInfo.setValuesFromRecent(record);
         }
      }
   }

   /**
    * Resolves the current type code to its display string through OrderTypeStruct.
    */
   protected String getOrderTypeText() {
      return AppBridge.getString(OrderTypeStruct.getOrderTypeStruct(orderType, getActivity()).getOrderTypeStringId());
   }

   /**
    * Checks run in this order and stop at the first failure: an empty code returns false with no
    * message, then price ticks (priced types only), lot quantity, a known order type and a
    * selected account each show a short toast raised 20% from the bottom.
    */
   protected boolean validateOrder() {
      Resources resources = AppBridge.getResources();
      if(stockCodeInput.getText().toString().equals("")) {
         return false;
      }
      if(!isMarketOrder()) {
         double price = parsePrice(priceInput);
         if(!TradeUtils.isValidPrice(stockInfo.getSpreadType(), price)) {
            Toast toast = Toast.makeText(getActivity(),
                  resources.getText(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_invalid_price), 0);
            toast.setMargin(0.0F, 0.2F);
            toast.show();
            return false;
         }
      }
      if(!TradeUtils.isValidQty(getQty(), stockInfo.getLotSize())) {
         Toast toast = Toast.makeText(getActivity(),
               resources.getText(com.ettrade.ssplus.android.ffgwm.R.string.OrdTicket_invalid_qty), 0);
         qtyInput.selectAll();
         toast.setMargin(0.0F, 0.2F);
         toast.show();
         return false;
      }
      if(OrderTypeStruct.getOrderTypeStruct(orderType, getActivity()).getOrderTypeCode().equals("")) {
         Toast toast = Toast.makeText(getActivity(),
               resources.getText(com.ettrade.ssplus.android.ffgwm.R.string.RTN00202), 0);
         toast.setMargin(0.0F, 0.2F);
         toast.show();
         return false;
      }
      if(TradeUtils.isEmptyValue(account.getAccountText())) {
         Toast toast = Toast.makeText(getActivity(),
               resources.getText(com.ettrade.ssplus.android.ffgwm.R.string.trade_alert_placeorder_noselectedaccount), 0);
         toast.setMargin(0.0F, 0.2F);
         toast.show();
         return false;
      }
      return true;
   }

   /**
    * Only the first record in an update is used; this screen subscribes one code at a time.
    */
   @Override
   public void refresh(ArrayList list) {
      super.refresh(list);
      if(list.size() > 0) {
         onQuoteUpdate((QuoteRecord) list.get(0));
      }
   }

   /**
    * Unsubscribes the current code and fields, then empties both lists so the next request starts
    * from nothing.
    */
   @Override
   public void removeRequest() {
      super.removeRequest();
      removeRequest(codes, fieldList);
      codes.clear();
      fieldList.clear();
   }

   /**
    * Re-requests the current stock with the loading indicator hidden.
    */
   @Override
   public void sendRequest() {
      setLoadingVisibility(false);
      requestStockQuote();
   }

   /**
    * Ignored until onCreateView has run. Becoming visible restores the draft and stock code as
    * onResume does; becoming hidden saves the draft and closes the keypad.
    */
   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      if(!viewCreated) {
         return;
      }
      if(isVisibleToUser) {
         OrderDraft current = draft;
         if(current != null) {
            QuoteRecord recentSearch = current.recentSearch;
            if(recentSearch != null && recentSearch.getCode() != null) {
               lastStockCode = draft.recentSearch.getCode().replace("GM.", "");
               loadDraft();
            }
         }
         codeLayout.requestFocus();
      } else {
         saveDraft();
         dismissKeypad();
      }
   }

   // Shows the in-app keypad for the touched field instead of the system keyboard.
   class KeypadTouchListener implements View.OnTouchListener {
      /**
       * Same field type codes as bindListeners: 3 code, 1 price, 2 quantity.
       */
      int fieldType;

      public KeypadTouchListener(int fieldType) {
         this.fieldType = fieldType;
      }

      /**
       * The input type is set to TYPE_NULL while the EditText handles the touch, so it places the
       * caret without opening the system keyboard; the type is then restored. The event is always
       * consumed.
       */
      @Override
      public boolean onTouch(View view, MotionEvent event) {
         TextView textView = (EditText) view;
         int inputType = textView.getInputType();
         textView.setInputType(InputType.TYPE_NULL);
         view.onTouchEvent(event);
         EditText editText = (EditText) view;
         editText.setInputType(inputType);
         view.requestFocus();
         numericKeypad.show2(editText, fieldType, stockNo);
         return true;
      }
   }

   /**
    * Bound with "B" to the bid button and "A" to the ask button; each tap sets the side before
    * anything else.
    */
   class SideClickListener implements View.OnClickListener {
      private String orderSide;

      public SideClickListener(String orderSide) {
         this.orderSide = orderSide;
      }

      @Override
      public void onClick(View view) {
         side = orderSide;
         dismissKeypad();
         // Invalid input ends the tap with the side already set; the keypad is closed first so the
         // toasts are visible.
         if(!validateOrder()) {
            return;
         }
         if(confirmDialog != null && confirmDialog.isShowing()) {
            return;
         }
         double price = parsePrice(priceInput);
         getQty();
         // Duplicate detection compares price 0.0 for market-style types. Parsing the code drops
         // padding ("00700" becomes "700"), so the duplicate check sees the plain number.
         double orderPrice = isMarketOrder() ? 0.0 : price;
         String sideCode = side.equals("B") ? "B" : "S";
         String stockCode = String.valueOf(Integer.parseInt(stockCodeInput.getText().toString()));
         String accountId = account.getAccountText();
         OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(orderType, AppBridge.getAppContext());
         // A likely duplicate shows an alert and no confirm dialog, so nothing is submitted from
         // this tap.
         if(TradeUtils.isDuplicateOrder(exchangeCode, sideCode, stockCode, orderPrice, accountId, orderTypeStruct.getOrderTypeCode())) {
            TradeUtils.showDuplicateOrderAlert();
         } else {
            showConfirmDialog(null);
         }
      }
   }

   /**
    * In-memory mirror of the PrefStore draft; every string starts empty, and the quote stays null
    * until saveDraft or PrefStore supplies one.
    */
   private class OrderDraft {
      String stockCode = "";
      String price = "";
      String qty = "";
      String orderType = "";
      QuoteRecord recentSearch = null;
   }
}
