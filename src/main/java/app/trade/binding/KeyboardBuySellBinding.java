/*
 * Binds an already inflated tree of buy and sell keyboard widgets to typed fields. bind looks up
 * nine required children by id in turn. If all are present, it wraps them with the root
 * LinearLayout in one holder. Unlike the other bindings in this package, it has no inflate method,
 * so the caller must obtain the tree itself and pass its root to bind.
 */
package app.trade.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ettrade.ssplus.android.ffgwm.R;

public final class KeyboardBuySellBinding implements ViewBinding {
  /**
   * bind casts the root it is given to LinearLayout, so the tree passed in must have one at its
   * top.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buyAble;

  @NonNull
  public final TextView buyAbleTitle;

  @NonNull
  public final TableLayout buyTable;

  /**
   * Typed only as View, so any widget with this id is accepted.
   */
  @NonNull
  public final View keyboardModeQtyLine;

  @NonNull
  public final TextView keyboardPp;

  @NonNull
  public final TextView keyboardSellAll;

  @NonNull
  public final LinearLayout sellAble;

  @NonNull
  public final TextView sellAbleTitle;

  @NonNull
  public final TableLayout sellTable;

  /**
   * Called only by bind once every lookup has succeeded, so no field is ever null.
   */
  private KeyboardBuySellBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buyAble,
      @NonNull TextView buyAbleTitle, @NonNull TableLayout buyTable,
      @NonNull View keyboardModeQtyLine, @NonNull TextView keyboardPp,
      @NonNull TextView keyboardSellAll, @NonNull LinearLayout sellAble,
      @NonNull TextView sellAbleTitle, @NonNull TableLayout sellTable) {
    this.rootView = rootView;
    this.buyAble = buyAble;
    this.buyAbleTitle = buyAbleTitle;
    this.buyTable = buyTable;
    this.keyboardModeQtyLine = keyboardModeQtyLine;
    this.keyboardPp = keyboardPp;
    this.keyboardSellAll = keyboardSellAll;
    this.sellAble = sellAble;
    this.sellAbleTitle = sellAbleTitle;
    this.sellTable = sellTable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a holder only when all nine ids resolve below rootView, and the first absent id, in
   * the order written, ends the search. For example, if buy_able_title is missing, buyTable and
   * every later id are never looked up, and the exception names buy_able_title.
   */
  @NonNull
  public static KeyboardBuySellBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buy_able;
      LinearLayout buyAble = ViewBindings.findChildViewById(rootView, id);
      if (buyAble == null) {
        break missingId;
      }

      id = R.id.buy_able_title;
      TextView buyAbleTitle = ViewBindings.findChildViewById(rootView, id);
      if (buyAbleTitle == null) {
        break missingId;
      }

      id = R.id.buyTable;
      TableLayout buyTable = ViewBindings.findChildViewById(rootView, id);
      if (buyTable == null) {
        break missingId;
      }

      id = R.id.keyboardMode_qty_line;
      View keyboardModeQtyLine = ViewBindings.findChildViewById(rootView, id);
      if (keyboardModeQtyLine == null) {
        break missingId;
      }

      id = R.id.keyboard_pp;
      TextView keyboardPp = ViewBindings.findChildViewById(rootView, id);
      if (keyboardPp == null) {
        break missingId;
      }

      id = R.id.keyboard_sell_all;
      TextView keyboardSellAll = ViewBindings.findChildViewById(rootView, id);
      if (keyboardSellAll == null) {
        break missingId;
      }

      id = R.id.sell_able;
      LinearLayout sellAble = ViewBindings.findChildViewById(rootView, id);
      if (sellAble == null) {
        break missingId;
      }

      id = R.id.sell_able_title;
      TextView sellAbleTitle = ViewBindings.findChildViewById(rootView, id);
      if (sellAbleTitle == null) {
        break missingId;
      }

      id = R.id.sellTable;
      TableLayout sellTable = ViewBindings.findChildViewById(rootView, id);
      if (sellTable == null) {
        break missingId;
      }

      // The cast happens only after all children are found, so a non-LinearLayout root fails here
      // with ClassCastException rather than with the missing-view message.
      return new KeyboardBuySellBinding((LinearLayout) rootView, buyAble, buyAbleTitle, buyTable,
          keyboardModeQtyLine, keyboardPp, keyboardSellAll, sellAble, sellAbleTitle, sellTable);
    }
    // Converts the int id that was recorded at the break into a readable resource name. An id
    // unknown to the resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
