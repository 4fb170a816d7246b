/*
 * Holds typed references to the views of the trade ticket layout so that callers never look them
 * up by id themselves. A caller either inflates the layout through one of the two inflate
 * overloads, both of which hand the new view tree to bind, or passes an existing tree straight to
 * bind. bind looks up each required child in a fixed order, wraps the nested quantity keypad in
 * its own KeyboardBuySellBinding, and only then builds the instance through the private
 * constructor. The first view that is not found stops the lookups and raises a
 * NullPointerException naming that id. Every field is final and is set once, in the constructor.
 */
package app.trade.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Fulfils the ViewBinding contract by exposing the outer LinearLayout through getRoot, with one
 * public final field for each bound child so callers reach views directly instead of calling
 * findViewById.
 */
public final class GlobalTicketBinding implements ViewBinding {
  /**
   * The outer layout returned by getRoot; bind passes the same cast root object here and to
   * rootLayout, so the two fields always refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public view field below, this is never null once construction finishes, because
   * bind returns nothing when a lookup fails.
   */
  @NonNull
  public final ImageView accSelect;

  @NonNull
  public final TransTextView account;

  @NonNull
  public final LinearLayout accountLl;

  @NonNull
  public final ImageView btnPriceMinus;

  @NonNull
  public final ImageView btnPricePlus;

  @NonNull
  public final ImageView btnQtyMinus;

  @NonNull
  public final ImageView btnQtyPlus;

  @NonNull
  public final TransTextView cancel;

  @NonNull
  public final TransTextView confirm;

  @NonNull
  public final TransTextView currency;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imgSelect2;

  @NonNull
  public final Spinner keySpinner;

  @NonNull
  public final TextView keyboardModeDefault;

  @NonNull
  public final TextView keyboardModeQty;

  /**
   * Kept as a plain View rather than a specific widget type, so callers must cast it themselves
   * before using anything beyond View methods.
   */
  @NonNull
  public final View keypad;

  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout llBuySellTab;

  @NonNull
  public final LinearLayout llRefOn;

  /**
   * Not a looked-up child but the root itself, cast to LinearLayout in bind; changing it changes
   * rootView as well.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout mainLl;

  @NonNull
  public final LinearLayout modeRow;

  @NonNull
  public final TransTextView modifyOrderType;

  @NonNull
  public final TransTextView modifyRefNo;

  @NonNull
  public final TransTextView modifyTradingSession;

  @NonNull
  public final TransTextView modifyType;

  @NonNull
  public final TransTextView orderQuote;

  @NonNull
  public final TransTextView orderType;

  @NonNull
  public final LinearLayout orderTypeLl;

  @NonNull
  public final LinearLayout priceLl;

  /**
   * A nested binding, not a view: bind finds the qtyKeypad child as a plain View and builds this
   * object from it, so the keypad's own views are reached through this field.
   */
  @NonNull
  public final KeyboardBuySellBinding qtyKeypad;

  @NonNull
  public final LinearLayout qtyLl;

  @NonNull
  public final FrameLayout settleCcyContainer;

  @NonNull
  public final LinearLayout settleCcyContentRow;

  @NonNull
  public final TransTextView settleCcyTitleRow;

  @NonNull
  public final TransTextView shares;

  @NonNull
  public final TransTextView stockCode;

  @NonNull
  public final TransTextView stockName;

  @NonNull
  public final TransTextView tabBuy;

  @NonNull
  public final TransTextView tabSell;

  @NonNull
  public final LinearLayout tableRowSpinner;

  /**
   * Price input; the plus and minus image buttons above sit beside it in the layout but are wired
   * to it only by calling code.
   */
  @NonNull
  public final EditText tradePrice;

  @NonNull
  public final EditText tradeQty;

  @NonNull
  public final TransTextView tradingSession;

  @NonNull
  public final LinearLayout tradingSessionGroup;

  @NonNull
  public final LinearLayout tradingSessionLl;

  @NonNull
  public final ImageView tvArro;

  @NonNull
  public final TextView tvKey;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null. The parameter order must match the call in bind exactly; many neighbours share a
   * type (for example TransTextView or LinearLayout), so swapping two of them still compiles but
   * silently binds the wrong view to a field.
   */
  private GlobalTicketBinding(@NonNull LinearLayout rootView, @NonNull ImageView accSelect,
      @NonNull TransTextView account, @NonNull LinearLayout accountLl,
      @NonNull ImageView btnPriceMinus, @NonNull ImageView btnPricePlus,
      @NonNull ImageView btnQtyMinus, @NonNull ImageView btnQtyPlus, @NonNull TransTextView cancel,
      @NonNull TransTextView confirm, @NonNull TransTextView currency, @NonNull View divider,
      @NonNull ImageView imgSelect2, @NonNull Spinner keySpinner,
      @NonNull TextView keyboardModeDefault, @NonNull TextView keyboardModeQty,
      @NonNull View keypad, @NonNull View line, @NonNull LinearLayout llBuySellTab,
      @NonNull LinearLayout llRefOn, @NonNull LinearLayout rootLayout,
      @NonNull LinearLayout mainLl, @NonNull LinearLayout modeRow,
      @NonNull TransTextView modifyOrderType, @NonNull TransTextView modifyRefNo,
      @NonNull TransTextView modifyTradingSession, @NonNull TransTextView modifyType,
      @NonNull TransTextView orderQuote, @NonNull TransTextView orderType,
      @NonNull LinearLayout orderTypeLl, @NonNull LinearLayout priceLl,
      @NonNull KeyboardBuySellBinding qtyKeypad, @NonNull LinearLayout qtyLl,
      @NonNull FrameLayout settleCcyContainer, @NonNull LinearLayout settleCcyContentRow,
      @NonNull TransTextView settleCcyTitleRow, @NonNull TransTextView shares,
      @NonNull TransTextView stockCode, @NonNull TransTextView stockName,
      @NonNull TransTextView tabBuy, @NonNull TransTextView tabSell,
      @NonNull LinearLayout tableRowSpinner, @NonNull EditText tradePrice,
      @NonNull EditText tradeQty, @NonNull TransTextView tradingSession,
      @NonNull LinearLayout tradingSessionGroup, @NonNull LinearLayout tradingSessionLl,
      @NonNull ImageView tvArro, @NonNull TextView tvKey, @NonNull ViewSwitcher viewSwitcher) {
    // Plain one-to-one assignments with no copying or checks; the null checks have already
    // happened in bind.
    this.rootView = rootView;
    this.accSelect = accSelect;
    this.account = account;
    this.accountLl = accountLl;
    this.btnPriceMinus = btnPriceMinus;
    this.btnPricePlus = btnPricePlus;
    this.btnQtyMinus = btnQtyMinus;
    this.btnQtyPlus = btnQtyPlus;
    this.cancel = cancel;
    this.confirm = confirm;
    this.currency = currency;
    this.divider = divider;
    this.imgSelect2 = imgSelect2;
    this.keySpinner = keySpinner;
    this.keyboardModeDefault = keyboardModeDefault;
    this.keyboardModeQty = keyboardModeQty;
    this.keypad = keypad;
    this.line = line;
    this.llBuySellTab = llBuySellTab;
    this.llRefOn = llRefOn;
    this.rootLayout = rootLayout;
    this.mainLl = mainLl;
    this.modeRow = modeRow;
    this.modifyOrderType = modifyOrderType;
    this.modifyRefNo = modifyRefNo;
    this.modifyTradingSession = modifyTradingSession;
    this.modifyType = modifyType;
    this.orderQuote = orderQuote;
    this.orderType = orderType;
    this.orderTypeLl = orderTypeLl;
    this.priceLl = priceLl;
    this.qtyKeypad = qtyKeypad;
    this.qtyLl = qtyLl;
    this.settleCcyContainer = settleCcyContainer;
    this.settleCcyContentRow = settleCcyContentRow;
    this.settleCcyTitleRow = settleCcyTitleRow;
    this.shares = shares;
    this.stockCode = stockCode;
    this.stockName = stockName;
    this.tabBuy = tabBuy;
    this.tabSell = tabSell;
    this.tableRowSpinner = tableRowSpinner;
    this.tradePrice = tradePrice;
    this.tradeQty = tradeQty;
    this.tradingSession = tradingSession;
    this.tradingSessionGroup = tradingSessionGroup;
    this.tradingSessionLl = tradingSessionLl;
    this.tvArro = tvArro;
    this.tvKey = tvKey;
    this.viewSwitcher = viewSwitcher;
  }

  /**
   * Satisfies ViewBinding; callers pass this root to setContentView or add it to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object as rootLayout, since both fields hold the one cast root.
    return rootView;
  }

  /**
   * Convenience form with no parent, so the layout root gets no LayoutParams from a parent and is
   * not attached anywhere; the caller must add getRoot to a container itself.
   */
  @NonNull
  public static GlobalTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * called on it directly.
   */
  @NonNull
  public static GlobalTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller asked to attach; parent is
    // used here only so the root's layout attributes produce LayoutParams suited to that parent.
    View root = inflater.inflate(R.layout.com_talrotia_trade_global_ticket, parent, false);
    // Attaching by hand after inflation makes root the inflated layout itself; inflating with
    // attachToRoot true would instead return the parent, which bind could not cast to the root
    // LinearLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs the same way whether or not the root was attached, so a missing view fails here
    // before the caller receives anything.
    return bind(root);
  }

  /**
   * Precondition: rootView must be the ticket layout's LinearLayout root and must contain every id
   * listed below; otherwise this throws instead of returning a partly filled binding.
   */
  @NonNull
  public static GlobalTicketBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Every failed check breaks out of this labelled block, which skips the return and falls
    // through to the throw at the end with id still holding the lookup that failed. For example,
    // if acc_select is found but account is not, id is R.id.account when control leaves the block,
    // and the message names that resource.
    missingId: {
      id = R.id.acc_select;
      ImageView accSelect = ViewBindings.findChildViewById(rootView, id);
      if (accSelect == null) {
        break missingId;
      }

      id = R.id.account;
      TransTextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.account_ll;
      LinearLayout accountLl = ViewBindings.findChildViewById(rootView, id);
      if (accountLl == null) {
        break missingId;
      }

      id = R.id.btn_price_minus;
      ImageView btnPriceMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnPriceMinus == null) {
        break missingId;
      }

      id = R.id.btn_price_plus;
      ImageView btnPricePlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPricePlus == null) {
        break missingId;
      }

      id = R.id.btn_qty_minus;
      ImageView btnQtyMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnQtyMinus == null) {
        break missingId;
      }

      id = R.id.btn_qty_plus;
      ImageView btnQtyPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnQtyPlus == null) {
        break missingId;
      }

      id = R.id.cancel;
      TransTextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      TransTextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.currency;
      TransTextView currency = ViewBindings.findChildViewById(rootView, id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.img_select2;
      ImageView imgSelect2 = ViewBindings.findChildViewById(rootView, id);
      if (imgSelect2 == null) {
        break missingId;
      }

      id = R.id.keySpinner;
      Spinner keySpinner = ViewBindings.findChildViewById(rootView, id);
      if (keySpinner == null) {
        break missingId;
      }

      id = R.id.keyboardMode_default;
      TextView keyboardModeDefault = ViewBindings.findChildViewById(rootView, id);
      if (keyboardModeDefault == null) {
        break missingId;
      }

      id = R.id.keyboardMode_qty;
      TextView keyboardModeQty = ViewBindings.findChildViewById(rootView, id);
      if (keyboardModeQty == null) {
        break missingId;
      }

      id = R.id.keypad;
      View keypad = ViewBindings.findChildViewById(rootView, id);
      if (keypad == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.ll_buy_sell_tab;
      LinearLayout llBuySellTab = ViewBindings.findChildViewById(rootView, id);
      if (llBuySellTab == null) {
        break missingId;
      }

      id = R.id.ll_refON;
      LinearLayout llRefOn = ViewBindings.findChildViewById(rootView, id);
      if (llRefOn == null) {
        break missingId;
      }

      // The cast happens only after the first eighteen lookups succeed, so a missing earlier view
      // is reported through the missing-id message first; a root that is not a LinearLayout then
      // fails here with a ClassCastException instead of that message.
      LinearLayout rootContainer = (LinearLayout) rootView;

      id = R.id.main_ll;
      LinearLayout mainLl = ViewBindings.findChildViewById(rootView, id);
      if (mainLl == null) {
        break missingId;
      }

      id = R.id.modeRow;
      LinearLayout modeRow = ViewBindings.findChildViewById(rootView, id);
      if (modeRow == null) {
        break missingId;
      }

      id = R.id.modify_order_type;
      TransTextView modifyOrderType = ViewBindings.findChildViewById(rootView, id);
      if (modifyOrderType == null) {
        break missingId;
      }

      id = R.id.modify_refNo;
      TransTextView modifyRefNo = ViewBindings.findChildViewById(rootView, id);
      if (modifyRefNo == null) {
        break missingId;
      }

      id = R.id.modify_trading_session;
      TransTextView modifyTradingSession = ViewBindings.findChildViewById(rootView, id);
      if (modifyTradingSession == null) {
        break missingId;
      }

      id = R.id.modify_type;
      TransTextView modifyType = ViewBindings.findChildViewById(rootView, id);
      if (modifyType == null) {
        break missingId;
      }

      id = R.id.order_quote;
      TransTextView orderQuote = ViewBindings.findChildViewById(rootView, id);
      if (orderQuote == null) {
        break missingId;
      }

      id = R.id.order_type;
      TransTextView orderType = ViewBindings.findChildViewById(rootView, id);
      if (orderType == null) {
        break missingId;
      }

      id = R.id.order_type_ll;
      LinearLayout orderTypeLl = ViewBindings.findChildViewById(rootView, id);
      if (orderTypeLl == null) {
        break missingId;
      }

      id = R.id.price_ll;
      LinearLayout priceLl = ViewBindings.findChildViewById(rootView, id);
      if (priceLl == null) {
        break missingId;
      }

      // Looked up as a plain View because it is not used directly; it only feeds the nested
      // binding built on the next line.
      id = R.id.qtyKeypad;
      View qtyKeypad = ViewBindings.findChildViewById(rootView, id);
      if (qtyKeypad == null) {
        break missingId;
      }
      // The nested keypad binding is built at this point in the sequence, before qty_ll and every
      // later id are looked up.
      KeyboardBuySellBinding binding_qtyKeypad = KeyboardBuySellBinding.bind(qtyKeypad);

      id = R.id.qty_ll;
      LinearLayout qtyLl = ViewBindings.findChildViewById(rootView, id);
      if (qtyLl == null) {
        break missingId;
      }

      id = R.id.settleCcy_container;
      FrameLayout settleCcyContainer = ViewBindings.findChildViewById(rootView, id);
      if (settleCcyContainer == null) {
        break missingId;
      }

      id = R.id.settleCcy_content_row;
      LinearLayout settleCcyContentRow = ViewBindings.findChildViewById(rootView, id);
      if (settleCcyContentRow == null) {
        break missingId;
      }

      id = R.id.settleCcy_title_row;
      TransTextView settleCcyTitleRow = ViewBindings.findChildViewById(rootView, id);
      if (settleCcyTitleRow == null) {
        break missingId;
      }

      id = R.id.shares;
      TransTextView shares = ViewBindings.findChildViewById(rootView, id);
      if (shares == null) {
        break missingId;
      }

      id = R.id.stock_code;
      TransTextView stockCode = ViewBindings.findChildViewById(rootView, id);
      if (stockCode == null) {
        break missingId;
      }

      id = R.id.stock_name;
      TransTextView stockName = ViewBindings.findChildViewById(rootView, id);
      if (stockName == null) {
        break missingId;
      }

      id = R.id.tab_buy;
      TransTextView tabBuy = ViewBindings.findChildViewById(rootView, id);
      if (tabBuy == null) {
        break missingId;
      }

      id = R.id.tab_sell;
      TransTextView tabSell = ViewBindings.findChildViewById(rootView, id);
      if (tabSell == null) {
        break missingId;
      }

      id = R.id.tableRowSpinner;
      LinearLayout tableRowSpinner = ViewBindings.findChildViewById(rootView, id);
      if (tableRowSpinner == null) {
        break missingId;
      }

      // The two input fields are EditText rather than TransTextView, so callers can read and set
      // the typed price and quantity text on them.
      id = R.id.trade_price;
      EditText tradePrice = ViewBindings.findChildViewById(rootView, id);
      if (tradePrice == null) {
        break missingId;
      }

      id = R.id.trade_qty;
      EditText tradeQty = ViewBindings.findChildViewById(rootView, id);
      if (tradeQty == null) {
        break missingId;
      }

      id = R.id.trading_session;
      TransTextView tradingSession = ViewBindings.findChildViewById(rootView, id);
      if (tradingSession == null) {
        break missingId;
      }

      id = R.id.trading_session_group;
      LinearLayout tradingSessionGroup = ViewBindings.findChildViewById(rootView, id);
      if (tradingSessionGroup == null) {
        break missingId;
      }

      id = R.id.trading_session_ll;
      LinearLayout tradingSessionLl = ViewBindings.findChildViewById(rootView, id);
      if (tradingSessionLl == null) {
        break missingId;
      }

      id = R.id.tv_arro;
      ImageView tvArro = ViewBindings.findChildViewById(rootView, id);
      if (tvArro == null) {
        break missingId;
      }

      id = R.id.tv_key;
      TextView tvKey = ViewBindings.findChildViewById(rootView, id);
      if (tvKey == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // rootContainer is passed twice, once for rootView and once for rootLayout, which is why
      // those two fields are always the same object; every other argument is a child found above.
      return new GlobalTicketBinding(rootContainer, accSelect, account, accountLl,
          btnPriceMinus, btnPricePlus, btnQtyMinus, btnQtyPlus, cancel, confirm, currency, divider,
          imgSelect2, keySpinner, keyboardModeDefault, keyboardModeQty, keypad, line, llBuySellTab,
          llRefOn, rootContainer, mainLl, modeRow, modifyOrderType, modifyRefNo,
          modifyTradingSession, modifyType,
          orderQuote, orderType, orderTypeLl, priceLl, binding_qtyKeypad, qtyLl,
          settleCcyContainer, settleCcyContentRow, settleCcyTitleRow, shares, stockCode, stockName,
          tabBuy, tabSell, tableRowSpinner, tradePrice, tradeQty, tradingSession,
          tradingSessionGroup, tradingSessionLl, tvArro, tvKey, viewSwitcher);
    }
    // Reached only through a break from the block above, so id is the lookup that failed;
    // getResourceName turns it into the package-qualified type/entry name so the message says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException matches the non-null contract of the fields: the binding refuses to
    // exist with any required view absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
