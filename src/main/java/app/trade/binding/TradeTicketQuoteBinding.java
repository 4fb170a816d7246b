/*
 * Gives typed access to the views of the com_talrotia_trade_ticket_quote layout. inflate creates
 * the tree and bind fetches sixteen required children by id into public final fields beside the
 * LinearLayout root. Ten of these fields are TransTextView, five are LinearLayout and one,
 * btnClose, is an ImageView. This is the only binding in the package with a one-argument inflate,
 * which yields a detached tree. Missing children are reported by the resource name of the first id
 * not found.
 */
package app.trade.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

public final class TradeTicketQuoteBinding implements ViewBinding {
  /**
   * bind casts the root it is given to LinearLayout, so the layout must have one at its top.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TransTextView btnAskPrice;

  @NonNull
  public final TransTextView btnBidPrice;

  /**
   * An ImageView, unlike the other btn fields, which are TransTextView, so text calls made on
   * those do not apply here.
   */
  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TransTextView btnNominalPrice;

  @NonNull
  public final LinearLayout llAskPrice;

  @NonNull
  public final LinearLayout llBidPrice;

  @NonNull
  public final LinearLayout llNominalPrice;

  @NonNull
  public final LinearLayout llQuoteCnt;

  @NonNull
  public final TransTextView quoteDelayMsg;

  @NonNull
  public final LinearLayout remalkLl;

  @NonNull
  public final TransTextView rtText;

  @NonNull
  public final TransTextView tvAskPrice;

  @NonNull
  public final TransTextView tvBidPrice;

  @NonNull
  public final TransTextView tvNominalPrice;

  @NonNull
  public final TransTextView tvQuoteCnt;

  @NonNull
  public final TransTextView updateTime;

  /**
   * Reached only from bind after all sixteen lookups have returned non-null.
   */
  private TradeTicketQuoteBinding(@NonNull LinearLayout rootView, @NonNull TransTextView btnAskPrice,
      @NonNull TransTextView btnBidPrice, @NonNull ImageView btnClose,
      @NonNull TransTextView btnNominalPrice, @NonNull LinearLayout llAskPrice,
      @NonNull LinearLayout llBidPrice, @NonNull LinearLayout llNominalPrice,
      @NonNull LinearLayout llQuoteCnt, @NonNull TransTextView quoteDelayMsg,
      @NonNull LinearLayout remalkLl, @NonNull TransTextView rtText,
      @NonNull TransTextView tvAskPrice, @NonNull TransTextView tvBidPrice,
      @NonNull TransTextView tvNominalPrice, @NonNull TransTextView tvQuoteCnt,
      @NonNull TransTextView updateTime) {
    this.rootView = rootView;
    this.btnAskPrice = btnAskPrice;
    this.btnBidPrice = btnBidPrice;
    this.btnClose = btnClose;
    this.btnNominalPrice = btnNominalPrice;
    this.llAskPrice = llAskPrice;
    this.llBidPrice = llBidPrice;
    this.llNominalPrice = llNominalPrice;
    this.llQuoteCnt = llQuoteCnt;
    this.quoteDelayMsg = quoteDelayMsg;
    this.remalkLl = remalkLl;
    this.rtText = rtText;
    this.tvAskPrice = tvAskPrice;
    this.tvBidPrice = tvBidPrice;
    this.tvNominalPrice = tvNominalPrice;
    this.tvQuoteCnt = tvQuoteCnt;
    this.updateTime = updateTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attachment. The inflater then has no parent to build
   * LayoutParams from, so the root's width and height attributes take effect only once the caller
   * adds it to a container.
   */
  @NonNull
  public static TradeTicketQuoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is called on it directly.
   */
  @NonNull
  public static TradeTicketQuoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the returned root is the layout's own LinearLayout and
    // can be passed to bind.
    View root = inflater.inflate(R.layout.com_talrotia_trade_ticket_quote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Performs sixteen lookups in a fixed order, stopping at the first null. For example, if
   * btn_askPrice and btn_bidPrice exist but btn_close does not, id holds R.id.btn_close at the
   * break, the message names it, and the thirteen later ids are never searched.
   */
  @NonNull
  public static TradeTicketQuoteBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The order of these lookups only decides which id is reported when several views are
      // missing, not which fields a successful holder receives.
      id = R.id.btn_askPrice;
      TransTextView btnAskPrice = ViewBindings.findChildViewById(rootView, id);
      if (btnAskPrice == null) {
        break missingId;
      }

      id = R.id.btn_bidPrice;
      TransTextView btnBidPrice = ViewBindings.findChildViewById(rootView, id);
      if (btnBidPrice == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_nominalPrice;
      TransTextView btnNominalPrice = ViewBindings.findChildViewById(rootView, id);
      if (btnNominalPrice == null) {
        break missingId;
      }

      id = R.id.ll_askPrice;
      LinearLayout llAskPrice = ViewBindings.findChildViewById(rootView, id);
      if (llAskPrice == null) {
        break missingId;
      }

      id = R.id.ll_bidPrice;
      LinearLayout llBidPrice = ViewBindings.findChildViewById(rootView, id);
      if (llBidPrice == null) {
        break missingId;
      }

      id = R.id.ll_nominalPrice;
      LinearLayout llNominalPrice = ViewBindings.findChildViewById(rootView, id);
      if (llNominalPrice == null) {
        break missingId;
      }

      id = R.id.ll_quote_cnt;
      LinearLayout llQuoteCnt = ViewBindings.findChildViewById(rootView, id);
      if (llQuoteCnt == null) {
        break missingId;
      }

      id = R.id.quote_delay_msg;
      TransTextView quoteDelayMsg = ViewBindings.findChildViewById(rootView, id);
      if (quoteDelayMsg == null) {
        break missingId;
      }

      id = R.id.remalk_ll;
      LinearLayout remalkLl = ViewBindings.findChildViewById(rootView, id);
      if (remalkLl == null) {
        break missingId;
      }

      id = R.id.rt_text;
      TransTextView rtText = ViewBindings.findChildViewById(rootView, id);
      if (rtText == null) {
        break missingId;
      }

      id = R.id.tv_askPrice;
      TransTextView tvAskPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvAskPrice == null) {
        break missingId;
      }

      id = R.id.tv_bidPrice;
      TransTextView tvBidPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvBidPrice == null) {
        break missingId;
      }

      id = R.id.tv_nominalPrice;
      TransTextView tvNominalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvNominalPrice == null) {
        break missingId;
      }

      id = R.id.tv_quote_cnt;
      TransTextView tvQuoteCnt = ViewBindings.findChildViewById(rootView, id);
      if (tvQuoteCnt == null) {
        break missingId;
      }

      id = R.id.update_time;
      TransTextView updateTime = ViewBindings.findChildViewById(rootView, id);
      if (updateTime == null) {
        break missingId;
      }

      // Reached only when every child exists. The root cast here can still throw
      // ClassCastException if the top view is not a LinearLayout.
      return new TradeTicketQuoteBinding((LinearLayout) rootView, btnAskPrice, btnBidPrice,
          btnClose, btnNominalPrice, llAskPrice, llBidPrice, llNominalPrice, llQuoteCnt,
          quoteDelayMsg, remalkLl, rtText, tvAskPrice, tvBidPrice, tvNominalPrice, tvQuoteCnt,
          updateTime);
    }
    // Turns the recorded int id into its resource name for the message. An unknown id throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carries the missing-view message, so callers handling that type also
    // see layouts that lack a required child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
