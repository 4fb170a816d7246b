/*
 * Shows the orders of the host's selected client as colored tags that wrap into rows, and each row
 * is followed by a container where a tapped tag's trades and order details expand. reloadOrders
 * copies orders and trades from TradeStorage for the current clientId. rebuildList then makes one
 * OrderTagView per order struct, keyed by OrderKey, and a one-shot layout listener regroups the
 * measured tags into rows. A trade update either recolors an existing tag in place or triggers a
 * rebuild; the rebuild is put off through pendingRebuild while the page is hidden. Names and
 * currencies come from cached chart data, and a quote request is sent for codes the cache can't
 * fill.
 */
package app.chat.orders;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.chat.MyScroll.ConstraintScrollView;
import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.components.AutoAdjustLinearLayout;
import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.android.iq.trade.struct.OrderStruct;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.TradeUtils;
import app.ui.AppBridge;
import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;
import app.quote.QuoteRecord;
import views.ExpandOrderTagView;
import views.OrderTagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class OrderDetailFragment extends QuoteIntegrate {
    View rootView;
    ConstraintScrollView scrollView;
    Context context;
    LinearLayout detailArea = null;
    OrderStruct selectedOrder = null;
    /**
     * orders holds the raw Order messages of clientId, and orderStructs holds the details of those
     * with a non-empty security id, so positions in the two lists need not line up.
     */
    List orders = new ArrayList();
    List orderStructs = new ArrayList();
    List trades = new ArrayList();
    UpperPanelViewPager viewPager = null;
    PortfolioHostFragment hostFragment = null;
    /**
     * Maps "Content" plus a row number to the empty container placed under that row of tags;
     * expanded details are added to it and cleared from it.
     */
    HashMap contentViews = new HashMap();
    /**
     * Maps each OrderKey to its tag so updates and toggles can find the view without walking the
     * layout; it is cleared on every rebuild.
     */
    HashMap tagViews = new HashMap();
    String clientId = "";
    /**
     * Row of the currently selected tag, or -1 when nothing has been tapped since the last
     * rebuild.
     */
    int selectedRow = -1;
    /**
     * Codes and field types of the last quote request sent, kept so that request can be removed
     * before the next one is built.
     */
    private List requestStockCodes = new ArrayList();
    private List requestTypes = new ArrayList();
    TextView totalText;
    /**
     * Set when data changed but a rebuild couldn't run; _refreshUI and setUserVisibleHint rebuild
     * and clear it once the host page is selected.
     */
    boolean pendingRebuild = false;

    /**
     * Takes the detail struct of each order whose security id isn't empty, passing the order's
     * position in the list; an empty list gives an empty result.
     */
    private List collectDetails(List list) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Order order = (Order) list.get(i);
            if (!order.getSecId().equalsIgnoreCase("")) {
                arrayList.add(order.getOrderDetails(i));
            }
        }
        return arrayList;
    }

    /**
     * Builds the expanded panel for one order from its OrderStruct (null if none matches) and the
     * trade histories with the same reference number and exchange; stockName isn't used here.
     */
    private ExpandOrderTagView createDetailRow(String refNumber, String stockName, String exchangeCode) {
        ExpandOrderTagView expandOrderTagView = new ExpandOrderTagView(this.context, this);
        expandOrderTagView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        OrderStruct findOrderStruct = findOrderStruct(refNumber, exchangeCode);
        ArrayList findTrades = findTrades(refNumber, exchangeCode);
        expandOrderTagView.setOrderData(findTrades, findOrderStruct);
        return expandOrderTagView;
    }

    /**
     * Linear search by reference number and exchange code; it returns the first match, or null.
     */
    private OrderStruct findOrderStruct(String refNumber, String exchangeCode) {
        for (int i = 0; i < this.orderStructs.size(); i++) {
            OrderStruct orderStruct = (OrderStruct) this.orderStructs.get(i);
            if (orderStruct.getRefNumber().equals(refNumber) && orderStruct.getExchangeCode().equals(exchangeCode)) {
                return orderStruct;
            }
        }
        return null;
    }

    /**
     * Collects the history of every trade whose original order id and exchange match, in storage
     * order; the result is empty when none match.
     */
    private ArrayList findTrades(String refNumber, String exchangeCode) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.trades.size(); i++) {
            Trade trade = (Trade) this.trades.get(i);
            if (trade.getOrigOrderId().equals(refNumber) && trade.getExchangeId().equals(exchangeCode)) {
                arrayList.add(trade.getTradeHist(i));
            }
        }
        return arrayList;
    }

    /**
     * Always reloads the lists and the total from TradeStorage. It rebuilds the tags only when the
     * update's first account is this fragment's client and updateExistingTag finds no tag to
     * patch. A rebuild needed while this fragment or its host page is hidden is put off by setting
     * pendingRebuild.
     */
    private void onTradeUpdate(UpdateResponse updateResponse) {
        this.orders.clear();
        this.orderStructs.clear();
        this.trades.clear();
        reloadOrders();
        this.totalText.setText(AppBridge.getFormattedString(R.string.chat_totalOrderNum, Integer.valueOf(this.orders.size())));
        String clientId = updateResponse.getAccounts().get(0).getClientId();
        if (!AppBridge.isBlankString(clientId) && this.clientId.equals(clientId) && !updateExistingTag(updateResponse)) {
            if (this.isVisible && this.hostFragment.isPageSelected()) {
                rebuildList();
            } else {
                this.pendingRebuild = true;
            }
        }
    }

    /**
     * Appends, without clearing, the stored orders whose account id equals clientId and the trades
     * whose client id equals it, then replaces orderStructs. Callers clear the lists first so
     * entries aren't duplicated.
     */
    private void reloadOrders() {
        for (Order order : (List<Order>) TradeStorage.getOrders()) {
            if (!order.getAccId().equals(this.clientId)) {
            } else {
                this.orders.add(order);
            }
        }
        this.orderStructs = collectDetails(this.orders);
        for (Trade trade : (List<Trade>) TradeStorage.getTrades()) {
            if (!trade.getClientId().equals(this.clientId)) {
            } else {
                this.trades.add(trade);
            }
        }
    }

    /**
     * Stores the pager and host directly; when these are null, onCreate and onCreateView fall back
     * to the parent fragment and its upperPanel.
     */
    public static OrderDetailFragment newInstance(ViewPager viewPager, Fragment fragment) {
        OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
        orderDetailFragment.viewPager = (UpperPanelViewPager) viewPager;
        orderDetailFragment.hostFragment = (PortfolioHostFragment) fragment;
        return orderDetailFragment;
    }

    /**
     * Returns false when the response has no order or no tag has the order's key, so the caller
     * rebuilds. Otherwise it recolors the tag by the new status, shows the new quantity and stores
     * the new details on it. An expanded tag is collapsed and its row's container emptied, so no
     * details from before the update stay shown.
     */
    private boolean updateExistingTag(UpdateResponse updateResponse) {
        if (updateResponse.getOrder() == null) {
            return false;
        }
        Order order = updateResponse.getOrder();
        OrderKey orderKey = new OrderKey(order.getAccId(), order.getClientId(), order.getExchangeId(), order.getOrigOrderId(), order.getSecId(), order.getOrderSide());
        OrderTagView orderTagView = (OrderTagView) this.tagViews.get(orderKey);
        if (orderTagView == null) {
            return false;
        }
        // Only the first detail struct of the updated order is used.
        OrderStruct orderDetails = order.getOrderDetails(0);
        OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(this.context, orderDetails.getStatus(), orderDetails.getOrderType());
        orderTagView.setColor(orderStatusStruct.getStatusWithOrderSideColor());
        orderTagView.qtyView.setText(TradeUtils.formatIntegerValue(orderDetails.getOrderQty()));
        orderTagView.setTag(R.id.tag_data, orderDetails);
        if (orderTagView.getOrderIsExpand()) {
            int intValue = ((Integer) orderTagView.getTag(R.id.tag_row)).intValue();
            orderTagView.setExpand(false, orderStatusStruct.getStatusWithOrderSideColor());
            LinearLayout linearLayout = (LinearLayout) this.contentViews.get("Content" + intValue);
            if (linearLayout.getChildCount() > 0) {
                linearLayout.removeAllViews();
            }
        }
        return true;
    }

    /**
     * Passes a client id on to the host fragment, which holds the selection.
     */
    public void forwardMessage(String clientId) {
        this.hostFragment.setClientId(clientId);
    }

    /**
     * Clears all tags, containers and selection, then adds one tag per order struct to a temporary
     * AutoAdjustLinearLayout. Tags can't be split into rows before they are measured, so the
     * grouping happens in a global layout listener that runs after the temporary layout is first
     * laid out inside detailArea.
     */
    public void rebuildList() {
        this.detailArea.removeAllViews();
        this.contentViews.clear();
        this.tagViews.clear();
        this.selectedOrder = null;
        this.selectedRow = -1;
        final AutoAdjustLinearLayout autoAdjustLinearLayout = new AutoAdjustLinearLayout(this.context);
        autoAdjustLinearLayout.setTag(0);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        autoAdjustLinearLayout.setLayoutParams(layoutParams);
        autoAdjustLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the regrouping runs once, even though moving views below
                // triggers further layouts.
                autoAdjustLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Move the measured tags into rows that fit the available width;
                // each row is followed by an empty container for its expanded details.
                List<Integer> childWidth = autoAdjustLinearLayout.getChildWidth();
                // Takes the temporary layout out of detailArea; its children are then moved into
                // the row layouts built below.
                OrderDetailFragment.this.detailArea.removeAllViews();
                int childIndex = 0;
                int row = 0;
                int rowCount = 0;
                int rowWidth = 0;
                // Example with widths 40, 50 and 30 and a maximum of 100: 40 and then 90 fit.
                // Adding 30 gives 120, so the first two tags move into row 0, followed by
                // Content0, and the index steps back. The 30 then starts row 1 and, as the last
                // tag, goes there with Content1. With no tags the loop doesn't run and detailArea
                // stays empty.
                while (childIndex < childWidth.size()) {
                    rowWidth += childWidth.get(childIndex).intValue();
                    rowCount++;
                    // The child that made the row overflow stays behind, so only rowCount - 1
                    // children move; each is taken from index 0 because every removal shifts the
                    // rest down.
                    if (rowWidth > autoAdjustLinearLayout.getMaxWidth()) {
                        LinearLayout linearLayout = new LinearLayout(OrderDetailFragment.this.context);
                        linearLayout.setTag(Integer.valueOf(row));
                        for (int moved = 0; moved < rowCount - 1; moved++) {
                            View childAt = autoAdjustLinearLayout.getChildAt(0);
                            autoAdjustLinearLayout.removeView(childAt);
                            // The row number is stored on each tag so a click can find its Content
                            // container.
                            childAt.setTag(R.id.tag_row, Integer.valueOf(row));
                            linearLayout.addView(childAt);
                        }
                        OrderDetailFragment.this.detailArea.addView(linearLayout);
                        LinearLayout linearLayout2 = new LinearLayout(OrderDetailFragment.this.context);
                        linearLayout2.setLayoutParams(layoutParams);
                        OrderDetailFragment.this.contentViews.put("Content" + row, linearLayout2);
                        OrderDetailFragment.this.detailArea.addView(linearLayout2);
                        row++;
                        rowCount = 0;
                        rowWidth = 0;
                        // Steps back so the increment below revisits the overflowing child as the
                        // first of the next row.
                        childIndex--;
                    }
                    // At the last child every tag still left goes into the final row, and
                    // returning ends the loop.
                    if (childIndex == childWidth.size() - 1) {
                        LinearLayout linearLayout3 = new LinearLayout(OrderDetailFragment.this.context);
                        linearLayout3.setTag(Integer.valueOf(row));
                        int childCount = autoAdjustLinearLayout.getChildCount();
                        for (int moved = 0; moved < childCount; moved++) {
                            View childAt2 = autoAdjustLinearLayout.getChildAt(0);
                            autoAdjustLinearLayout.removeView(childAt2);
                            childAt2.setTag(R.id.tag_row, Integer.valueOf(row));
                            linearLayout3.addView(childAt2);
                        }
                        OrderDetailFragment.this.detailArea.addView(linearLayout3);
                        LinearLayout linearLayout4 = new LinearLayout(OrderDetailFragment.this.context);
                        linearLayout4.setLayoutParams(layoutParams);
                        OrderDetailFragment.this.contentViews.put("Content" + row, linearLayout4);
                        OrderDetailFragment.this.detailArea.addView(linearLayout4);
                        return;
                    }
                    childIndex++;
                }
            }
        });
        for (int i = 0; i < this.orderStructs.size(); i++) {
            OrderStruct orderStruct = (OrderStruct) this.orderStructs.get(i);
            OrderKey orderKey = new OrderKey(orderStruct.getAccountId(), orderStruct.getClientId(), orderStruct.getExchangeCode(), orderStruct.getRefNumber(), orderStruct.getStockCode(), orderStruct.getOrderType());
            OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(this.context, orderStruct.getStatus(), orderStruct.getOrderType());
            String stockCode = orderStruct.getStockCode();
            // For exchanges TradeUtils treats as special, the code is shown without leading zeros.
            // The label is the exchange's notify string, a dot, then the code.
            if (!TradeUtils.isNotSpecialExchange(orderStruct.getExchangeCode())) {
                stockCode = TradeUtils.stripLeadingZeros(orderStruct.getStockCode());
            }
            String displayCode = TradeUtils.getNotifyString(orderStruct.getExchangeCode(), this.context) + "." + stockCode;
            OrderTagView orderTagView = new OrderTagView(this.context);
            orderTagView.setColor(orderStatusStruct.getStatusWithOrderSideColor());
            orderTagView.setTag(R.id.tag_data, orderStruct);
            orderTagView.codeView.setText(displayCode);
            orderTagView.qtyView.setText(TradeUtils.formatIntegerValue(orderStruct.getOrderQty()));
            // toggleExpand returns false when the tap leaves this tag expanded, and only then is a
            // fresh detail panel added to the tag's row container.
            orderTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean toggleExpand = OrderDetailFragment.this.toggleExpand((OrderStruct) view.getTag(R.id.tag_data), ((Integer) view.getTag(R.id.tag_row)).intValue());
                    if (!toggleExpand) {
                        LinearLayout linearLayout = (LinearLayout) OrderDetailFragment.this.contentViews.get("Content" + view.getTag(R.id.tag_row));
                        OrderStruct orderStruct2 = (OrderStruct) view.getTag(R.id.tag_data);
                        linearLayout.addView(OrderDetailFragment.this.createDetailRow(orderStruct2.getRefNumber(), orderStruct2.getStockName(), orderStruct2.getExchangeCode()));
                    }
                }
            });
            autoAdjustLinearLayout.addView(orderTagView);
            // Orders with equal keys leave only the last of their tags in the map.
            this.tagViews.put(orderKey, orderTagView);
        }
        // Adding the temporary layout here is what triggers the layout pass registered above.
        this.detailArea.addView(autoAdjustLinearLayout);
    }

    /**
     * Returns true when the tap collapsed the tapped tag, and false when it is now expanded, in
     * which case the caller adds its details. On the first tap after a rebuild, the previous
     * selection is set to the tapped order, so both lookups find the same tag. Tapping another tag
     * collapses the previous one, empties the previous row's container, expands the new one and
     * records it as selected.
     */
    public boolean toggleExpand(OrderStruct orderStruct, int i) {
        if (this.selectedOrder == null) {
            this.selectedOrder = orderStruct;
        }
        if (this.selectedRow == -1) {
            this.selectedRow = i;
        }
        OrderKey orderKey = new OrderKey(this.selectedOrder.getAccountId(), this.selectedOrder.getClientId(), this.selectedOrder.getExchangeCode(), this.selectedOrder.getRefNumber(), this.selectedOrder.getStockCode(), this.selectedOrder.getOrderType());
        OrderTagView orderTagView = (OrderTagView) this.tagViews.get(orderKey);
        OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(this.context, this.selectedOrder.getStatus(), this.selectedOrder.getOrderType());
        OrderKey orderKey2 = new OrderKey(orderStruct.getAccountId(), orderStruct.getClientId(), orderStruct.getExchangeCode(), orderStruct.getRefNumber(), orderStruct.getStockCode(), orderStruct.getOrderType());
        OrderTagView orderTagView2 = (OrderTagView) this.tagViews.get(orderKey2);
        OrderStatusStruct orderStatusStruct2 = OrderStatusStruct.getOrderStatusStruct(this.context, orderStruct.getStatus(), orderStruct.getOrderType());
        if (orderTagView == orderTagView2) {
            if (orderTagView2.getOrderIsExpand()) {
                orderTagView2.setExpand(false, orderStatusStruct2.getStatusWithOrderSideColor());
                LinearLayout linearLayout = (LinearLayout) this.contentViews.get("Content" + i);
                if (linearLayout.getChildCount() > 0) {
                    linearLayout.removeAllViews();
                }
                // The selection is kept, so the next tap on this tag expands it again through the
                // same-tag branch.
                return true;
            }
            orderTagView2.setExpand(true, orderStatusStruct2.getStatusWithOrderSideColor());
        } else {
            if (orderTagView.getOrderIsExpand()) {
                orderTagView.setExpand(false, orderStatusStruct.getStatusWithOrderSideColor());
                LinearLayout linearLayout2 = (LinearLayout) this.contentViews.get("Content" + this.selectedRow);
                if (linearLayout2.getChildCount() > 0) {
                    linearLayout2.removeAllViews();
                }
            }
            orderTagView2.setExpand(true, orderStatusStruct2.getStatusWithOrderSideColor());
        }
        this.selectedRow = i;
        this.selectedOrder = orderStruct;
        return false;
    }

    /**
     * Drops the previous quote request before building a new one. Each order's name and currency
     * are reset, then filled from cached chart data. When TradeUtils.fixSecurityName returns true,
     * the order's code is queued for request instead. The HashSet sends each code once even if
     * several orders share it, and nothing is sent when no code is queued.
     */
    protected void requestTradeDetails() {
        removeRequest(this.requestStockCodes, this.requestTypes);
        this.requestStockCodes.clear();
        this.requestTypes.clear();
        HashSet hashSet = new HashSet();
        for (int i = 0; i < this.orderStructs.size(); i++) {
            OrderStruct orderStruct = (OrderStruct) this.orderStructs.get(i);
            // Orders without a stock code are skipped and keep their current name and currency.
            if (orderStruct.getStockCode().length() != 0) {
                String buildCodeWithExchange = TradeUtils.buildCodeWithExchange(orderStruct.getExchangeCode(), orderStruct.getStockCode());
                QuoteRecord chartData = MainHelper.getChartData(buildCodeWithExchange);
                // Cleared first, so codes still waiting on a request carry no name or currency
                // from an earlier load.
                orderStruct.setStockName("");
                orderStruct.setStockCcy("");
                if (TradeUtils.fixSecurityName(chartData)) {
                    // For ASHG orders the "ASHG." prefix is replaced by the market prefix from
                    // TradeUtils.addMarketPrefix.
                    if (orderStruct.getExchangeCode().equals("ASHG")) {
                        buildCodeWithExchange = TradeUtils.addMarketPrefix(buildCodeWithExchange.replace("ASHG.", ""));
                    }
                    hashSet.add(buildCodeWithExchange);
                } else {
                    orderStruct.setStockName(chartData.getStockName());
                    orderStruct.setStockCcy(chartData.getCurrency());
                }
            }
        }
        if (hashSet.size() > 0) {
            this.requestStockCodes.addAll(hashSet);
            // The same six field types go with every code in the request.
            this.requestTypes.add("2");
            this.requestTypes.add("3");
            this.requestTypes.add("4");
            this.requestTypes.add("84");
            this.requestTypes.add("85");
            this.requestTypes.add("201");
            sendRequestForTrade(this.requestStockCodes, this.requestTypes, false);
        }
    }

    /**
     * Message 8688 runs a put-off rebuild once the host page is selected, and 8699 reloads this
     * client's data and rebuilds at once; other codes are ignored.
     */
    @Override
    public void _refreshUI(Message message) {
        int what = message.what;
        if (what == 8688) {
            if (this.pendingRebuild && this.hostFragment.isPageSelected()) {
                rebuildList();
                this.pendingRebuild = false;
            }
        } else if (what == 8699) {
            this.orders.clear();
            this.orderStructs.clear();
            this.trades.clear();
            reloadOrders();
            this.totalText.setText(AppBridge.getFormattedString(R.string.chat_totalOrderNum, Integer.valueOf(this.orders.size())));
            rebuildList();
        }
    }

    @Override
    protected void handleMsg(Object obj) {
        // Only tradeUpdate messages are handled, matched case-sensitively.
        if (((MsgBase) obj).getMsgType().equals("tradeUpdate")) {
            onTradeUpdate((UpdateResponse) obj);
        }
    }

    /**
     * Runs after onCreateView, so a saved client id replaces the one read in onCreate. The lists
     * and total are reloaded for it, and the tags, built for the earlier id, are rebuilt later
     * through pendingRebuild.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null && bundle.containsKey("orderDetailClientId")) {
            this.clientId = bundle.getString("orderDetailClientId");
            this.orders.clear();
            this.orderStructs.clear();
            this.trades.clear();
            reloadOrders();
            this.totalText.setText(AppBridge.getFormattedString(R.string.chat_totalOrderNum, Integer.valueOf(this.orders.size())));
            this.pendingRebuild = true;
        }
    }

    /**
     * Registers for trade updates, which onDestroy undoes. The client id is taken from the host,
     * and the host comes from the parent fragment when newInstance didn't supply it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.hostFragment == null) {
            this.hostFragment = (PortfolioHostFragment) getParentFragment();
        }
        TradeConnection.register2("tradeUpdate", this);
        this.clientId = this.hostFragment.getSelectedClientId();
        reloadOrders();
    }

    /**
     * Builds the tags for the orders loaded in onCreate and hands the view to the pager at
     * position 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = inflater.inflate(R.layout.upperpanel_orderdetail, viewGroup, false);
        this.context = getContext();
        this.scrollView = (ConstraintScrollView) this.rootView.findViewById(R.id.detail_scrollView);
        this.scrollView.setContext(this.context);
        this.scrollView.setHorizontalFadingEdgeEnabled(false);
        this.detailArea = (LinearLayout) this.rootView.findViewById(R.id.detail_area);
        TextView textView = (TextView) this.rootView.findViewById(R.id.detail_text);
        this.totalText = textView;
        AppBridge.setTextSizeScaled(textView, 14.0f);
        this.totalText.setText(AppBridge.getFormattedString(R.string.chat_totalOrderNum, Integer.valueOf(this.orders.size())));
        rebuildList();
        if (this.viewPager == null) {
            this.viewPager = this.hostFragment.upperPanel;
        }
        this.viewPager.setPageView(this.rootView, 2);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TradeConnection.unregister("tradeUpdate", this);
    }

    /**
     * Saves clientId so onActivityCreated can restore it after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("orderDetailClientId", this.clientId);
    }

    /**
     * Fills the name and trimmed currency of each order that has a code and now has cached chart
     * data, leaving the others unchanged. It then removes the last request when one was sent. The
     * arrayList argument isn't used, and the request lists are not cleared here.
     */
    @Override
    public void refresh(ArrayList arrayList) {
        for (int i = 0; i < this.orderStructs.size(); i++) {
            OrderStruct orderStruct = (OrderStruct) this.orderStructs.get(i);
            if (orderStruct.getStockCode().length() != 0) {
                QuoteRecord chartData = MainHelper.getChartData(TradeUtils.buildCodeWithExchange(orderStruct.getExchangeCode(), orderStruct.getStockCode()));
                if (chartData != null) {
                    orderStruct.setStockName(chartData.getStockName());
                    orderStruct.setStockCcy(chartData.getCurrency().trim());
                }
            }
        }
        if (this.requestStockCodes.size() > 0) {
            removeRequest(this.requestStockCodes, this.requestTypes);
        }
    }

    /**
     * On becoming visible, switches to the host's selected client when it differs from a non-empty
     * current id, and marks a rebuild as pending. It then always requests quote details and runs
     * any pending rebuild if the host page is selected. An empty clientId is never replaced here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            String currentId = this.clientId;
            if (currentId != null && !currentId.equals("") && !this.clientId.equals(this.hostFragment.getSelectedClientId())) {
                this.clientId = this.hostFragment.getSelectedClientId();
                this.orders.clear();
                this.orderStructs.clear();
                this.trades.clear();
                this.pendingRebuild = true;
                reloadOrders();
                this.totalText.setText(AppBridge.getFormattedString(R.string.chat_totalOrderNum, Integer.valueOf(this.orders.size())));
            }
            requestTradeDetails();
            if (this.pendingRebuild && this.hostFragment.isPageSelected()) {
                rebuildList();
                this.pendingRebuild = false;
            }
        }
    }

    /**
     * Key for an order tag built from six strings. equals compares all six, and hashCode mixes the
     * same six with 351 as seed and 13 as multiplier, so equal keys hash alike in tagViews. Every
     * field must be non-null, and equals expects another OrderKey.
     */
    class OrderKey {
        String accountId;
        String clientId;
        String exchangeId;
        String refNumber;
        String stockCode;
        String orderType;

        public OrderKey(String accountId, String clientId, String exchangeId, String refNumber, String stockCode, String orderType) {
            this.accountId = accountId;
            this.clientId = clientId;
            this.exchangeId = exchangeId;
            this.refNumber = refNumber;
            this.stockCode = stockCode;
            this.orderType = orderType;
        }

        @Override
        public boolean equals(Object obj) {
            return this.accountId.equals(((OrderKey) obj).accountId) && this.clientId.equals(((OrderKey) obj).clientId) && this.exchangeId.equals(((OrderKey) obj).exchangeId) && this.refNumber.equals(((OrderKey) obj).refNumber) && this.stockCode.equals(((OrderKey) obj).stockCode) && this.orderType.equals(((OrderKey) obj).orderType);
        }

        @Override
        public int hashCode() {
            return (((((351 + this.accountId.hashCode()) * 13 + this.clientId.hashCode()) * 13 + this.exchangeId.hashCode()) * 13 + this.refNumber.hashCode()) * 13 + this.stockCode.hashCode()) * 13 + this.orderType.hashCode();
        }
    }

    /**
     * The request hook, which here sends the quote request for the current orders.
     */
    @Override
    public void sendRequest() {
        requestTradeDetails();
    }
}
