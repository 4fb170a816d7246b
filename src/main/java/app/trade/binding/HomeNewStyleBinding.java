/*
 * Gives typed access to the views of the home_new_style layout. inflate turns the layout into a
 * view tree and passes its root to bind. bind looks up each required child by id and builds one
 * immutable holder from them. The holder keeps the root ConstraintLayout for getRoot and exposes
 * each child as a public final field, so callers reach views without further lookups. The
 * constructor is private, so holders come only from these static methods, and bind either returns
 * a complete holder or throws.
 */
package app.trade.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ettrade.ssplus.android.ffgwm.R;

public final class HomeNewStyleBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind casts the view it is given to
   * ConstraintLayout, so the tree's top view must be one, or the cast throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final FrameLayout childFm;

  @NonNull
  public final LinearLayout clientLoginEntry;

  @NonNull
  public final ImageView clientLoginIcon;

  @NonNull
  public final TextView clientLoginTx;

  @NonNull
  public final RecyclerView gridMenu;

  @NonNull
  public final ToggleButton homeLang;

  @NonNull
  public final LinearLayout homeLangLl;

  @NonNull
  public final FrameLayout homeScroll;

  @NonNull
  public final ImageView homeSetting;

  /**
   * Typed only as View, so any widget carrying this id satisfies bind.
   */
  @NonNull
  public final View loading;

  @NonNull
  public final LinearLayout selectTrade;

  @NonNull
  public final ImageView selectTradeIcon;

  private HomeNewStyleBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout bottomBar,
      @NonNull FrameLayout childFm, @NonNull LinearLayout clientLoginEntry,
      @NonNull ImageView clientLoginIcon, @NonNull TextView clientLoginTx,
      @NonNull RecyclerView gridMenu, @NonNull ToggleButton homeLang,
      @NonNull LinearLayout homeLangLl, @NonNull FrameLayout homeScroll,
      @NonNull ImageView homeSetting, @NonNull View loading, @NonNull LinearLayout selectTrade,
      @NonNull ImageView selectTradeIcon) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.childFm = childFm;
    this.clientLoginEntry = clientLoginEntry;
    this.clientLoginIcon = clientLoginIcon;
    this.clientLoginTx = clientLoginTx;
    this.gridMenu = gridMenu;
    this.homeLang = homeLang;
    this.homeLangLl = homeLangLl;
    this.homeScroll = homeScroll;
    this.homeSetting = homeSetting;
    this.loading = loading;
    this.selectTrade = selectTrade;
    this.selectTradeIcon = selectTradeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false, so the inflater returns the layout's own root rather than
   * parent, then attaches it by hand if asked. bind therefore always receives the layout root.
   * When attachToParent is true, parent must be non-null, or addView cannot be called on it.
   */
  @NonNull
  public static HomeNewStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent still lets the inflater derive LayoutParams for the new root from it, even
    // though the root is not attached here.
    View root = inflater.inflate(R.layout.home_new_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each id in a fixed order, and the first null ends the search. For
   * example, if bottom_Bar is found but childFM is not, id still holds R.id.childFM at the break,
   * and the exception names that resource. No later ids are looked up in that case.
   */
  @NonNull
  public static HomeNewStyleBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The lookup order only decides which id is reported when several views are absent. A
      // successful holder has the same fields whatever the order.
      id = R.id.bottom_Bar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.childFM;
      FrameLayout childFm = ViewBindings.findChildViewById(rootView, id);
      if (childFm == null) {
        break missingId;
      }

      id = R.id.client_login_entry;
      LinearLayout clientLoginEntry = ViewBindings.findChildViewById(rootView, id);
      if (clientLoginEntry == null) {
        break missingId;
      }

      id = R.id.client_login_icon;
      ImageView clientLoginIcon = ViewBindings.findChildViewById(rootView, id);
      if (clientLoginIcon == null) {
        break missingId;
      }

      id = R.id.client_login_tx;
      TextView clientLoginTx = ViewBindings.findChildViewById(rootView, id);
      if (clientLoginTx == null) {
        break missingId;
      }

      id = R.id.gridMenu;
      RecyclerView gridMenu = ViewBindings.findChildViewById(rootView, id);
      if (gridMenu == null) {
        break missingId;
      }

      id = R.id.home_lang;
      ToggleButton homeLang = ViewBindings.findChildViewById(rootView, id);
      if (homeLang == null) {
        break missingId;
      }

      id = R.id.home_lang_ll;
      LinearLayout homeLangLl = ViewBindings.findChildViewById(rootView, id);
      if (homeLangLl == null) {
        break missingId;
      }

      id = R.id.home_scroll;
      FrameLayout homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.home_setting;
      ImageView homeSetting = ViewBindings.findChildViewById(rootView, id);
      if (homeSetting == null) {
        break missingId;
      }

      id = R.id.loading;
      View loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.select_trade;
      LinearLayout selectTrade = ViewBindings.findChildViewById(rootView, id);
      if (selectTrade == null) {
        break missingId;
      }

      id = R.id.select_trade_icon;
      ImageView selectTradeIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectTradeIcon == null) {
        break missingId;
      }

      // The root is first cast to ConstraintLayout here, so a root of another type fails only
      // after all thirteen children have been found.
      return new HomeNewStyleBinding((ConstraintLayout) rootView, bottomBar, childFm,
          clientLoginEntry, clientLoginIcon, clientLoginTx, gridMenu, homeLang, homeLangLl,
          homeScroll, homeSetting, loading, selectTrade, selectTradeIcon);
    }
    // getResourceName turns the int id into its full resource name for the message. It throws
    // Resources.NotFoundException if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that catches that type also catches a layout
    // that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
