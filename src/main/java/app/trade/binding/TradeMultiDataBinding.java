/*
 * Wraps the trade multi data layout. inflate builds the tree and calls bind. bind finds an
 * ImageView and a TransTextView by id and reuses the root itself as the container field, then
 * throws if either child is absent.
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

public final class TradeMultiDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView. bind assigns it from the root instead of looking up a child.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView imgSelect;

  @NonNull
  public final TransTextView settleCcy;

  private TradeMultiDataBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull ImageView imgSelect, @NonNull TransTextView settleCcy) {
    this.rootView = rootView;
    this.container = container;
    this.imgSelect = imgSelect;
    this.settleCcy = settleCcy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent true needs a non-null parent, because the root is added to it by hand after
   * inflating without attaching.
   */
  @NonNull
  public static TradeMultiDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.com_ettrade_trade_multi_data_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Two lookups, img_select then settleCcy. The exception names whichever is found missing first.
   */
  @NonNull
  public static TradeMultiDataBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.img_select;
      ImageView imgSelect = ViewBindings.findChildViewById(rootView, id);
      if (imgSelect == null) {
        break missingId;
      }

      id = R.id.settleCcy;
      TransTextView settleCcy = ViewBindings.findChildViewById(rootView, id);
      if (settleCcy == null) {
        break missingId;
      }

      // No id lookup here. Because the container is the root, it can never be the missing view,
      // and this cast and the one below refer to the same object.
      LinearLayout container = (LinearLayout) rootView;

      return new TradeMultiDataBinding((LinearLayout) rootView, container, imgSelect, settleCcy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
