/*
 * Shows a summary of the selected client's orders: their count in large text and one tag per order
 * side and status. Buy-side tags go in one column and all others in another. reloadOrders copies
 * orders from TradeStorage for clientId, and rebuildOverview regroups them from scratch. That
 * rebuild runs on view creation, on each trade update, on a restored id and when the host's
 * selected client changes. Trade updates arrive through the connection registered in onCreate and
 * removed in onDestroy.
 */
package app.chat.orders;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.ettrade.ssplus.android.ffgwm.R;

import app.ui.AppBridge;
import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;
import views.OverviewTagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderOverviewFragment extends QuoteIntegrate {
    View rootView;
    TransTextView orderCountText;
    LinearLayout buyArea;
    LinearLayout fillArea;
    Context context;
    /**
     * Orders of clientId reloaded from TradeStorage; rebuildOverview sorts this list in place.
     */
    List orders = new ArrayList();
    /**
     * Maps side plus status to the tag counting those orders; it is refilled on each rebuild.
     */
    HashMap tagViews = new HashMap();
    UpperPanelViewPager viewPager = null;
    PortfolioHostFragment parentFragment = null;
    String clientId = "";

    /**
     * Every update reloads and rebuilds, whatever client it concerns.
     */
    private void onTradeUpdate(UpdateResponse updateResponse) {
        this.orders.clear();
        reloadOrders();
        this.orderCountText.setText(String.valueOf(this.orders.size()));
        rebuildOverview();
    }

    public static OrderOverviewFragment newInstance(ViewPager viewPager, Fragment fragment) {
        OrderOverviewFragment orderOverviewFragment = new OrderOverviewFragment();
        orderOverviewFragment.viewPager = (UpperPanelViewPager) viewPager;
        orderOverviewFragment.parentFragment = (PortfolioHostFragment) fragment;
        return orderOverviewFragment;
    }

    /**
     * Appends the orders whose account id equals clientId without clearing; callers clear the list
     * first.
     */
    private void reloadOrders() {
        for (Order order : (List<Order>) TradeStorage.getOrders()) {
            if (!order.getAccId().equals(this.clientId)) {
            } else {
                this.orders.add(order);
            }
        }
    }

    /**
     * Each order either increments the tag for its side and status or creates that tag, counted
     * once. A new tag goes start-aligned into buyArea when the side is "B", and end-aligned into
     * fillArea otherwise. For example, three buy orders with one status and one with another give
     * two tags in buyArea, counted 3 and 1. With no orders both areas stay empty.
     */
    public void rebuildOverview() {
        this.buyArea.removeAllViews();
        this.fillArea.removeAllViews();
        this.tagViews.clear();
        if (this.orders.size() == 0) {
            return;
        }
        HashUtil.sortOrders(this.orders);
        for (int i = 0; i < this.orders.size(); i++) {
            // New params for each order because gravity is set per view below; orders that only
            // increment an existing tag leave these unused.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 8);
            Order order = (Order) this.orders.get(i);
            // Side and status are joined without a separator to form the grouping key.
            String key = order.getOrderSide() + order.getStatus();
            if (this.tagViews.get(key) != null) {
                ((OverviewTagView) this.tagViews.get(key)).incrementCount();
            } else {
                OverviewTagView overviewTagView = new OverviewTagView(this.context, order);
                overviewTagView.setLayoutParams(layoutParams);
                this.tagViews.put(key, overviewTagView);
                if (order.getOrderSide().equals("B")) {
                    layoutParams.gravity = GravityCompat.START;
                    overviewTagView.incrementCount();
                    this.buyArea.addView(overviewTagView);
                } else {
                    layoutParams.gravity = GravityCompat.END;
                    overviewTagView.incrementCount();
                    this.fillArea.addView(overviewTagView);
                }
            }
        }
        // When a column holds exactly two tags, the first gets a bottom margin of 22 instead of 8,
        // widening the gap between them.
        if (this.buyArea.getChildCount() == 2) {
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0, 0, 0, 22);
            layoutParams2.gravity = GravityCompat.START;
            this.buyArea.getChildAt(0).setLayoutParams(layoutParams2);
        }
        if (this.fillArea.getChildCount() == 2) {
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams3.setMargins(0, 0, 0, 22);
            layoutParams3.gravity = GravityCompat.END;
            this.fillArea.getChildAt(0).setLayoutParams(layoutParams3);
        }
    }

    @Override
    public void _refreshUI(Message message) {
        // On message 8699, switches to the host's selected client when it differs from a non-empty
        // current id, then reloads and rebuilds; other messages only reach the superclass.
        super._refreshUI(message);
        if (message.what == 8699 && !this.clientId.equals("") && !this.clientId.equals(this.parentFragment.getSelectedClientId())) {
            this.clientId = this.parentFragment.getSelectedClientId();
            this.orders.clear();
            reloadOrders();
            this.orderCountText.setText(String.valueOf(this.orders.size()));
            rebuildOverview();
        }
    }

    @Override
    protected void handleMsg(Object obj) {
        super.handleMsg(obj);
        // The message type is matched ignoring case.
        if (((MsgBase) obj).getMsgType().equalsIgnoreCase("tradeUpdate")) {
            onTradeUpdate((UpdateResponse) obj);
        }
    }

    /**
     * Runs after onCreateView, so a saved id replaces the one from onCreate and the overview is
     * rebuilt at once.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null && bundle.containsKey("overviewClientId")) {
            this.clientId = bundle.getString("overviewClientId");
            this.orders.clear();
            reloadOrders();
            this.orderCountText.setText(String.valueOf(this.orders.size()));
            rebuildOverview();
        }
    }

    /**
     * The host falls back to the parent fragment when newInstance didn't set it; this registration
     * pairs with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.parentFragment == null) {
            this.parentFragment = (PortfolioHostFragment) getParentFragment();
        }
        TradeConnection.register2("tradeUpdate", this);
        this.clientId = this.parentFragment.getSelectedClientId();
        reloadOrders();
    }

    /**
     * The view goes to the pager at position 1; the center area and the texts are sized before the
     * first build.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = inflater.inflate(R.layout.upperpanel_orderoverview, viewGroup, false);
        this.context = getContext();
        this.orderCountText = (TransTextView) this.rootView.findViewById(R.id.order_num);
        this.buyArea = (LinearLayout) this.rootView.findViewById(R.id.buy_overview);
        this.fillArea = (LinearLayout) this.rootView.findViewById(R.id.fill_overview);
        AppBridge.setViewSize(this.rootView.findViewById(R.id.chatRoom_overView_center), 110, 86);
        AppBridge.setTextSizeScaled(this.orderCountText, 48.0f);
        AppBridge.setTextSizeScaled(this.rootView.findViewById(R.id.order_num_title), 18.0f);
        this.orderCountText.setText(String.valueOf(this.orders.size()));
        rebuildOverview();
        if (this.viewPager == null) {
            this.viewPager = this.parentFragment.upperPanel;
        }
        this.viewPager.setPageView(this.rootView, 1);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TradeConnection.unregister("tradeUpdate", this);
    }

    /**
     * Saved so onActivityCreated can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("overviewClientId", this.clientId);
    }

    /**
     * Reloads only when visible, with the host page selected, and when the current non-empty id
     * differs from the host's.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (this.parentFragment.isPageSelected()) {
                String currentId = this.clientId;
                if (currentId != null && !currentId.equals("") && !this.clientId.equals(this.parentFragment.getSelectedClientId())) {
                    this.clientId = this.parentFragment.getSelectedClientId();
                    this.orders.clear();
                    reloadOrders();
                    this.orderCountText.setText(String.valueOf(this.orders.size()));
                    rebuildOverview();
                }
            }
        }
    }

    /** Nothing to request on refresh: this screen's data comes over the trade connection. */
    @Override
    public void sendRequest() {
    }
}
