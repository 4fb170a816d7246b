/*
 * Fills a list of orders, where each row shows a collapsed summary, or the expanded detail panel
 * if it is the selected position. getView inflates a row only when no recycled view is given, and
 * initViews looks up and sizes the child views and stores them as the row's tag. On every call,
 * bindOrder writes the Order at that position into those views. selectedPosition links bindOrder
 * and the row click listener: a tap toggles the expansion, asks the owning fragment for the stock
 * name, and redraws. pageIndexMap caches the first list index of each page so that only that row
 * shows the page header, and setOrders clears it when the list is replaced.
 */
package app.history;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.trade.TradeUtils;
import app.ui.AppBridge;

import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class OrderHistoryAdapter extends BaseAdapter {
	private HistoryFragment owner;
	private LayoutInflater inflater;
	/**
	 * Three decimals with grouping, e.g. 1234.5 becomes "1,234.500"; used for every non-US price.
	 */
	private NumberFormat amountFormat = new DecimalFormat("#,###,##0.000");
	/**
	 * Holds Order objects; getView and firstIndexOfPage cast each element to Order.
	 */
	private ArrayList orders;
	/**
	 * -1 means no row is expanded; otherwise it is the list index of the single expanded row.
	 */
	private int selectedPosition =-1;
	private int pageCount;
	private String pageText;
	/**
	 * Maps a page number to the first list index of that page; filled lazily in bindOrder and
	 * cleared in setOrders.
	 */
	private Map pageIndexMap;

	public OrderHistoryAdapter(HistoryFragment owner, ArrayList orders, int pageCnt) {
		this.owner = owner;
		this.inflater = LayoutInflater.from(owner.getActivity());
		this.orders = orders;
		this.pageCount = pageCnt;
		this.pageIndexMap = new HashMap();
		// Template whose "%@" is replaced in bindOrder with "page/count".
		this.pageText = owner.getResources().getString(R.string.page_text);
	}

	/**
	 * Holds the child views of one inflated row so that recycled rows skip repeated findViewById
	 * lookups.
	 */
	class OrderViewHolder {
		LinearLayout llContainer;
		TextView pageText;
		LinearLayout hideCell;
		TextView stockCode;
		TextView orderType;
		TextView price;
		TextView exeQty;
		TextView orderQty;
		TextView updateTime;

		LinearLayout expandCell;
		TextView expandOrderType;
		TransTextView market;
		TextView expandStockCode;
		AppCompatTextView stockName;
		TextView orderStatus;
		TextView stockCcy;
		TextView settlementCcy;
		TextView settlementCcyFlag;
		TextView expandPrice;
		TextView expandExeQty;
		TextView expandOrderQty;
		TransTextView accountNo;
		TextView orderRef;
		TextView expandUpdateTime;
		LinearLayout goodTillDateLine;
		TextView goodTillDate;
	}

	/**
	 * Runs once per inflated row: it resolves both the collapsed views and the expanded views,
	 * then applies fixed sizes and scaled text sizes through AppBridge.
	 */
	private void initViews(final OrderViewHolder view, View convertView) {
		view.llContainer = convertView.findViewById(R.id.history_ll);
		view.pageText = convertView.findViewById(R.id.page_text);
		view.hideCell = convertView.findViewById(R.id.history_hide_cell);
		view.stockCode = convertView.findViewById(R.id.tv_stock_code);
		view.orderType = convertView.findViewById(R.id.tv_order_type);
		view.price = convertView.findViewById(R.id.tv_price);
		view.exeQty = convertView.findViewById(R.id.tv_exe_qty);
		view.orderQty = convertView.findViewById(R.id.tv_order_qty);
		view.updateTime = convertView.findViewById(R.id.tv_order_updatetime);

		AppBridge.setViewSize(view.pageText,-1,30);
		AppBridge.setTextSizeScaled(view.pageText,14f);
		AppBridge.setViewSize(view.hideCell,-1,40);
		AppBridge.setViewSize(view.orderType,40,40);
		AppBridge.setTextSizeScaled(view.orderType,14f);
		AppBridge.setViewSize(view.stockCode,60,-2);
		AppBridge.setTextSizeScaled(view.stockCode,12f);
		AppBridge.setTextSizeScaled(view.price,12f);
		AppBridge.setTextSizeScaled(view.exeQty,12f);
		AppBridge.setTextSizeScaled(convertView.findViewById(R.id.dividend),12f);
		AppBridge.setTextSizeScaled(view.orderQty,12f);
		AppBridge.setViewSize(view.updateTime,50,-1);
		AppBridge.setTextSizeScaled(view.updateTime,12f);
		AppBridge.setViewSize(convertView.findViewById(R.id.history_arrow_down),20,20);

		view.expandCell = convertView.findViewById(R.id.history_expend_cell);
		view.expandOrderType = convertView.findViewById(R.id.tv_expend_order_type);
		view.market = convertView.findViewById(R.id.stock_market);
		view.expandStockCode = convertView.findViewById(R.id.tv_expend_stock_code);
		view.stockName = convertView.findViewById(R.id.tv_expend_stock_name);
		view.orderStatus = convertView.findViewById(R.id.tv_order_sts);
		view.stockCcy = convertView.findViewById(R.id.tv_order_stockCcy);
		view.settlementCcyFlag = convertView.findViewById(R.id.settlementCcy_flag);
		view.settlementCcy = convertView.findViewById(R.id.tv_order_settlementCcy);
		view.expandPrice = convertView.findViewById(R.id.tv_expend_price);
		view.expandExeQty = convertView.findViewById(R.id.tv_expend_exe_qty);
		view.expandOrderQty = convertView.findViewById(R.id.tv_expend_order_qty);
		view.accountNo = convertView.findViewById(R.id.tv_order_acc);
		view.orderRef = convertView.findViewById(R.id.tv_order_ref);
		view.expandUpdateTime = convertView.findViewById(R.id.tv_order_expend_updatetime);
		view.goodTillDateLine = convertView.findViewById(R.id.line_goodTillDate);
		view.goodTillDate = convertView.findViewById(R.id.tv_order_goodTillDate);

		AppBridge.setViewSize(convertView.findViewById(R.id.history_expend_cell_ll),-1,40);
		AppBridge.setViewSize(view.expandOrderType,40,40);
		AppBridge.setTextSizeScaled(view.expandOrderType,14f);
		AppBridge.setViewSize(view.market,25,40);
		AppBridge.setTextSizeScaled(view.market,14f);
		AppBridge.setViewSize(view.expandStockCode,60,-2);
		AppBridge.setTextSizeScaled(view.expandStockCode,14f);
		AppBridge.setTextSizeScaled(view.stockName,14f);
		AppBridge.setViewSize(view.orderStatus,100,-1);
		AppBridge.setTextSizeScaled(view.orderStatus,14f);
		AppBridge.setTextSizeScaled(view.stockCcy,14f);
		AppBridge.setTextSizeScaled(view.settlementCcyFlag,11f);
		AppBridge.setTextSizeScaled(view.expandPrice,14f);
		AppBridge.setTextSizeScaled(view.expandExeQty,14f);
		AppBridge.setTextSizeScaled(convertView.findViewById(R.id.dividend_2),14f);
		AppBridge.setTextSizeScaled(view.expandOrderQty,14f);
		AppBridge.setViewSize(view.expandUpdateTime,0,-2);
		AppBridge.setTextSizeScaled(view.expandUpdateTime,12f);
		AppBridge.setTextSizeScaled(view.orderRef,12f);
		AppBridge.setViewSize(view.accountNo,80,-1);
		AppBridge.setTextSizeScaled(view.accountNo,12f);
		AppBridge.setViewSize(convertView.findViewById(R.id.history_arrow_up),20,20);
		AppBridge.setTextSizeScaled(view.settlementCcy,10f);
		AppBridge.setTextSizeScaled(convertView.findViewById(R.id.tv_order_goodTillDate_label),12f);
		AppBridge.setTextSizeScaled(convertView.findViewById(R.id.delimiter),12f);
		AppBridge.setTextSizeScaled(view.goodTillDate,12f);

		// getView reads this tag back for recycled rows; without it the holder would be null and
		// the row would be left unbound.
		convertView.setTag(view);
	}

	/**
	 * The row may be recycled from another order, so every visibility, color, flag and text set
	 * here is set on both branches.
	 */
	private void bindOrder(OrderViewHolder view, int position, Order order) {
		// Only the selected position shows the expanded cell; all others show the collapsed cell.
		if(selectedPosition==position){
			view.expandCell.setVisibility(View.VISIBLE);
			view.hideCell.setVisibility(View.GONE);
		}else{
			view.expandCell.setVisibility(View.GONE);
			view.hideCell.setVisibility(View.VISIBLE);
		}

		// For example, an order on page 2 with pageCount 5 gets "%@" replaced by "2/5".
		view.pageText.setText(pageText.replace("%@",order.getCurPage()+"/"+pageCount));
		// The header shows only on the first position of a page in the list. The Integer cast unboxes,
		// so == compares numbers.
		if (!pageIndexMap.containsKey(order.getCurPage())) pageIndexMap.put(order.getCurPage(), firstIndexOfPage(position));
		if ((Integer) pageIndexMap.get(order.getCurPage()) == position) {
			view.pageText.setVisibility(View.VISIBLE);
		} else {
			view.pageText.setVisibility(View.GONE);
		}

		view.stockCode.setText(order.getSecId());
		view.orderType.setTextColor(AppBridge.getColorById(R.color.white));
		// Any side other than "B" is shown as a sell.
		if ("B".equals(order.getOrderSide())) {
			view.orderType.setText(AppBridge.getFormattedString(R.string.buy));
			view.orderType.setBackgroundColor(AppBridge.getColorById(R.color.bid));
		} else {
			view.orderType.setText(AppBridge.getFormattedString(R.string.sell));
			view.orderType.setBackgroundColor(AppBridge.getColorById(R.color.ask));
		}
		double priceDbl = 0;

		// If parsing fails, priceDbl stays 0, so types M, G and D show "---" and other types show
		// a formatted zero.
		try {
			priceDbl = TradeUtils.parsePrice3(order.getPrice());
		} catch (Exception e) {
		}


		// Dash rules: type "A" always shows a dash; "M" shows one only when the price is exactly
		// 0; "G" and "D" show one when the price is 0 or negative. Other types always show the
		// number.
		boolean showDash = false;
		String orderType = order.getOrderType();
		String exchId = order.getExchangeId();

		if (orderType.equals("A")) {
			showDash = true;
		}
		if (orderType.equals("M") && priceDbl == 0) {
			showDash = true;
		}
		if (orderType.equals("G") && priceDbl<=0) {
			showDash = true;
		}
		if (orderType.equals("D") && priceDbl<=0) {
			showDash = true;
		}
		if(showDash){
			view.price.setText("---");
		}else{
			// US prices go through TradeUtils.formatPriceDisplay, and all others use the fixed
			// three-decimal format.
			if("US".equals(exchId)){
				view.price.setText(TradeUtils.formatPriceDisplay(priceDbl));
			} else{
				view.price.setText(amountFormat.format(priceDbl));
			}

		}

		// The two quantities are compared as formatted strings. The equality test runs first, so a
		// fill equal to the order quantity gets the full color even when both are "0". A "0" fill
		// otherwise gets the light color, and a partial fill gets the dark color.
		String exeQtyValue = TradeUtils.formatQuantity(order.getFillQty());
		String orderQtyValue = TradeUtils.formatQuantity(order.getQty());
		view.orderQty.setText(orderQtyValue);
		
		if(exeQtyValue.equals(orderQtyValue)){
			view.exeQty.setTextColor(AppBridge.getColorById(R.color.order_qty_color));
		}else if(exeQtyValue.equals("0")){
			view.exeQty.setTextColor(AppBridge.getColorById(R.color.order_exe_qty_light));
		}else{
			view.exeQty.setTextColor(AppBridge.getColorById(R.color.order_exe_qty_dark));
		}
		
		view.exeQty.setText(exeQtyValue);

		// Date and time go on separate lines; the code reads two elements from the split.
		String[] datetime = TradeUtils.splitDateTime(order.getOrderTime());
		view.updateTime.setText(datetime[0]+"\n"+datetime[1]);

		/*display expand*/
		view.expandOrderType.setTextColor(AppBridge.getColorById(R.color.white));
		if ("B".equals(order.getOrderSide())) {
			view.expandOrderType.setText(AppBridge.getFormattedString(R.string.buy));
			view.expandOrderType.setBackgroundColor(AppBridge.getColorById(R.color.bid));
		} else {
			view.expandOrderType.setText(AppBridge.getFormattedString(R.string.sell));
			view.expandOrderType.setBackgroundColor(AppBridge.getColorById(R.color.ask));
		}

		view.market.setText(TradeUtils.getFilterName(exchId, AppBridge.getMainActivity()));
		view.market.setBackgroundColor(TradeUtils.getExchangeColor(exchId, AppBridge.getAppContext()));
		view.expandStockCode.setText(order.getSecId());
		view.stockName.setText(order.getStockName());

		String status = order.getStatus();
		long fill = order.getFillQty();
		// The status code and the filled quantity are first reduced to a display key by
		// TradeUtils; the looked-up struct then supplies the text, text color and background.
		OrderStatusStruct osStruct = OrderStatusStruct.getOrderStatusStruct(AppBridge.getAppContext(),TradeUtils.getOrderStatusDisplay(status, fill));
		view.orderStatus.setText(osStruct.getStatusStringId());
		view.orderStatus.setTextColor(osStruct.getStatusColorId());
		int statusColorBgID = osStruct.getStatusBackgroundColorId();
		view.orderStatus.setBackgroundColor(statusColorBgID);
		view.stockCcy.setText(order.getCcy());

		// The settlement note shows only for exchanges that pass isNotSpecialExchange and when a
		// settlement currency is present and differs from the trade currency; both views are
		// hidden on every other path.
		if(TradeUtils.isNotSpecialExchange(exchId)){
			if (order.getSettleCcy()!=null&&!order.getCcy().equals(order.getSettleCcy())) {
				view.settlementCcyFlag.setVisibility(View.VISIBLE);
				view.settlementCcy.setVisibility(View.VISIBLE);
				// Built as footnote_1, the settlement currency and footnote_2, separated by single
				// spaces.
				String settlementCcyStr = String.format("%s %s %s", AppBridge.getFormattedString(R.string.orderHistory_footnote_1), order.getSettleCcy(), AppBridge.getFormattedString(R.string.orderHistory_footnote_2));
				view.settlementCcy.setText(settlementCcyStr);
			}else{
				view.settlementCcyFlag.setVisibility(View.GONE);
				view.settlementCcy.setVisibility(View.GONE);
			}
		}else{
			view.settlementCcyFlag.setVisibility(View.GONE);
			view.settlementCcy.setVisibility(View.GONE);
		}

		// The good-till-date line is shown only for exchanges accepted by isHkOrGm.
		if (TradeUtils.isHkOrGm(exchId)){
			view.goodTillDateLine.setVisibility(View.VISIBLE);
			if (order.getGoodtillDate().isEmpty()){
				// Only the strike-through flag is removed. This clears a strike-through left on a
				// recycled row by an earlier order.
				view.goodTillDate.getPaint().setFlags(view.goodTillDate.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				view.goodTillDate.setText(AppBridge.getFormattedString(R.string.goodTillDate_today));
			}else{
				// The date is struck through only when the status is "CN" and the system cancel
				// flag is "N"; otherwise the flag is removed.
				if (order.getStatus().equals("CN") && order.getSystemCancelFlag().equals("N")){
					view.goodTillDate.getPaint().setFlags(view.goodTillDate.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}else{
					view.goodTillDate.getPaint().setFlags(view.goodTillDate.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}
				String gtd = TradeUtils.formatDateDashes(order.getGoodtillDate());
				view.goodTillDate.setText(gtd);
			}
		}else{
			view.goodTillDateLine.setVisibility(View.GONE);
		}

		// The expanded price repeats the collapsed row's dash and format decision.
		if(showDash){
			view.expandPrice.setText("---");
		}else{
			if("US".equals(exchId)){
				view.expandPrice.setText(TradeUtils.formatPriceDisplay(priceDbl));
			} else{
				view.expandPrice.setText(amountFormat.format(priceDbl));
			}

		}

		if(exeQtyValue.equals(orderQtyValue)){
			view.expandExeQty.setTextColor(AppBridge.getColorById(R.color.order_qty_color));
		}else if(exeQtyValue.equals("0")){
			view.expandExeQty.setTextColor(AppBridge.getColorById(R.color.order_exe_qty_light));
		}else{
			view.expandExeQty.setTextColor(AppBridge.getColorById(R.color.order_exe_qty_dark));
		}

		view.expandExeQty.setText(exeQtyValue);
		view.expandOrderQty.setText(orderQtyValue);
		view.accountNo.setText(order.getAccId());
		view.orderRef.setText(order.getOrigOrderId());
		// The collapsed row shows the split two-line time; the expanded cell shows the same order
		// time in ISO form.
		String iso_update_time = TradeUtils.formatDateTimeIso(order.getOrderTime());
		view.expandUpdateTime.setText(iso_update_time);
	}

	/**
	 * Walks backwards while the previous row has the same page. For example, pages [1,1,2,2,2] at
	 * position 4 give 2. This assumes all rows of a page are contiguous.
	 */
	private int firstIndexOfPage(int position) {
		int first = position;
		while (first > 0 && ((Order) orders.get(first - 1)).getCurPage() == ((Order) orders.get(position)).getCurPage()) {
			first--;
		}
		return first;
	}

	/**
	 * Only stores the index; rows change on their next bind.
	 */
	void setSelectedPosition(int pos){
		selectedPosition = pos;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are not enabled list items, so expansion is driven by the click listener that getView
	 * sets on each row view.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Order order = (Order) orders.get(position);
		OrderViewHolder orderView = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_order_list_item, parent,false);
			orderView = new OrderViewHolder();
			initViews(orderView, convertView);
		} else {
			orderView = (OrderViewHolder) convertView.getTag();
		}
		// Binding is skipped if the recycled view carried no holder or the list is empty.
		if (orderView != null && orders.size() > 0) {
			Order order1 = (Order) orders.get(position);
			bindOrder(orderView, position, order1);
		}

		// A new listener is set on every bind, so it holds this call's position and order. Tapping
		// the expanded row collapses it to -1. Tapping another row selects it, asks the owner for
		// the stock name with the order and a null trade, and redraws at once. The callback
		// redraws again only if pos is still within the list and its element is non-null.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedPosition ==position) {
					selectedPosition = -1;
					notifyDataSetChanged();
					return;
				}
				selectedPosition = position;
				owner.requestStockName(order,null, position, new HistoryFragment.NameCallback() {
					@Override
					public void onStockNameReady(String stkNm, int pos) {
						if(orders.size() > pos && orders.get(pos) != null) {
							notifyDataSetChanged();
						}
					}
				});
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Replaces the list and refreshes. The page header map is rebuilt.
	 */
	public void setOrders(ArrayList orders) {
		this.orders = orders;
		// Cached first indexes refer to the old list, so keeping them would place page headers on
		// the wrong rows.
		this.pageIndexMap.clear();
		notifyDataSetChanged();
	}

	/**
	 * Only stores the count; the "page/count" header text picks it up on the next bind.
	 */
	void setPageCount(int pageCnt) {
		this.pageCount = pageCnt;
	}
}
