/*
 * Binds the trade single data layout, whose only required child is a TransTextView with id
 * settleCcy under a LinearLayout root. inflate creates the tree and bind checks for that child.
 */
package app.trade.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

public final class TradeSingleDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TransTextView settleCcy;

  private TradeSingleDataBinding(@NonNull LinearLayout rootView,
      @NonNull TransTextView settleCcy) {
    this.rootView = rootView;
    this.settleCcy = settleCcy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it after
   * inflating without attaching.
   */
  @NonNull
  public static TradeSingleDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.com_ettrade_trade_single_data_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With one lookup, a failure can only name settleCcy. The root is then cast to LinearLayout.
   */
  @NonNull
  public static TradeSingleDataBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.settleCcy;
      TransTextView settleCcy = ViewBindings.findChildViewById(rootView, id);
      if (settleCcy == null) {
        break missingId;
      }

      return new TradeSingleDataBinding((LinearLayout) rootView, settleCcy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
