/*
 * Fills a list of executed trades using the same collapsed or expanded row pattern: getView
 * inflates or recycles a row, initViews resolves and sizes its views into a tag holder, and
 * bindTrade writes the Trade at that position. The price comes from the fill price, with a format
 * chosen per exchange. The fill time is taken from the trade or the exchange depending on two
 * flags, and a cancel marker appears on rows flagged "Y". selectedPosition and the page-header
 * cache pageIndexMap are shared between binding and the row click listener, and setTrades clears
 * the cache when the list is swapped.
 */
package app.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.trade.TradeUtils;
import app.ui.AppBridge;

import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class TradeHistoryAdapter extends BaseAdapter {

	private HistoryFragment owner;
	private LayoutInflater inflater;
	/**
	 * Three decimals with grouping, e.g. 12.5 becomes "12.500".
	 */
	protected NumberFormat amountFormat = new DecimalFormat("#,###,##0.000");
	/**
	 * Holds Trade objects, cast on every read.
	 */
	private ArrayList trades;
	/**
	 * -1 means no row is expanded.
	 */
	private int selectedPosition =-1;
	private int pageCount;
	private String pageText;
	/**
	 * Maps a page number to the first list index of that page; filled lazily in bindTrade.
	 */
	private Map pageIndexMap;


	public TradeHistoryAdapter(HistoryFragment owner, ArrayList trades, int pageCnt) {
		this.owner = owner;
		this.inflater = LayoutInflater.from(owner.getActivity());
		this.trades = trades;
		this.pageCount = pageCnt;
		this.pageIndexMap = new HashMap();
		pageText = owner.getResources().getString(R.string.page_text);
	}

	/**
	 * Holds one row's child views; stored as the row tag by initViews.
	 */
	public class TradeViewHolder {
		LinearLayout llContainer;
		TextView pageText;
		LinearLayout hideCell;
		TextView stockCode;
		TextView orderType;
		TextView price;
		TextView orderQty;
		TextView updateTime;
		TextView cancelHide;

		LinearLayout expandCell;
		TextView expandOrderType;
		TransTextView expandMarket;
		TextView expandStockCode;
		AppCompatTextView expandStockName;
		TextView stockCcy;
		TextView expandPrice;
		TextView expandOrderQty;
		TextView expandUpdateTime;
		TextView cancelExpand;
		TextView orderRef;
		TransTextView accountNo;
	}

	/**
	 * Runs once per inflated row; recycled rows reuse the holder from the tag.
	 */
	private void initViews(final TradeViewHolder view, View convertView) {
		view.llContainer = convertView.findViewById(R.id.history_ll);
		view.pageText = convertView.findViewById(R.id.page_text);
		view.hideCell = convertView.findViewById(R.id.history_hide_cell);
		view.stockCode = convertView.findViewById(R.id.tv_stock_code);
		view.orderType = convertView.findViewById(R.id.tv_order_type);
		view.price = convertView.findViewById(R.id.tv_price);
		view.orderQty = convertView.findViewById(R.id.tv_order_qty);
		view.updateTime = convertView.findViewById(R.id.tv_order_updatetime);
		view.cancelHide = convertView.findViewById(R.id.tv_iscancel_hide);

		AppBridge.setViewSize(view.pageText,-1,30);
		AppBridge.setTextSizeScaled(view.pageText,14f);
		AppBridge.setViewSize(view.hideCell,-1,40);
		AppBridge.setViewSize(view.orderType,40,40);
		AppBridge.setTextSizeScaled(view.orderType,14f);
		AppBridge.setViewSize(view.stockCode,60,-2);
		AppBridge.setTextSizeScaled(view.stockCode,12f);
		AppBridge.setTextSizeScaled(view.price,12f);
		AppBridge.setTextSizeScaled(view.orderQty,12f);
		AppBridge.setViewSize(view.cancelHide,10,-2);
		AppBridge.setTextSizeScaled(view.cancelHide,12f);
		AppBridge.setViewSize(view.updateTime,50,-1);
		AppBridge.setTextSizeScaled(view.updateTime,12f);
		AppBridge.setViewSize(convertView.findViewById(R.id.history_arrow_down),20,20);

		view.expandCell = convertView.findViewById(R.id.history_expend_cell);
		view.expandOrderType = convertView.findViewById(R.id.tv_expend_order_type);
		view.expandMarket = convertView.findViewById(R.id.stock_market);
		view.expandStockCode = convertView.findViewById(R.id.tv_expend_stock_code);
		view.expandStockName = convertView.findViewById(R.id.tv_expend_stock_name);
		view.stockCcy = convertView.findViewById(R.id.tv_order_stockCcy);
		view.expandPrice = convertView.findViewById(R.id.tv_expend_price);
		view.expandOrderQty = convertView.findViewById(R.id.tv_expend_order_qty);

		view.accountNo = convertView.findViewById(R.id.tv_order_acc);
		view.orderRef = convertView.findViewById(R.id.tv_order_ref);
		view.expandUpdateTime = convertView.findViewById(R.id.tv_order_expend_updatetime);
		view.cancelExpand = convertView.findViewById(R.id.tv_iscancel_expend);

		AppBridge.setViewSize(convertView.findViewById(R.id.history_expend_cell_ll),-1,40);
		AppBridge.setViewSize(view.expandOrderType,40,40);
		AppBridge.setTextSizeScaled(view.expandOrderType,14f);
		AppBridge.setViewSize(view.expandMarket,25,40);
		AppBridge.setTextSizeScaled(view.expandMarket,14f);
		AppBridge.setViewSize(view.expandStockCode,60,-2);
		AppBridge.setTextSizeScaled(view.expandStockCode,14f);
		AppBridge.setTextSizeScaled(view.expandStockName,14f);
		AppBridge.setViewSize(view.expandUpdateTime,0,-1);
		AppBridge.setTextSizeScaled(view.expandUpdateTime,12f);
		AppBridge.setTextSizeScaled(view.stockCcy,14f);
		AppBridge.setTextSizeScaled(view.expandPrice,14f);
		AppBridge.setTextSizeScaled(view.expandOrderQty,14f);
		AppBridge.setViewSize(view.cancelExpand,50,-2);
		AppBridge.setTextSizeScaled(view.cancelExpand,14f);
		AppBridge.setViewSize(convertView.findViewById(R.id.tv_ref_no),80,-2);
		AppBridge.setTextSizeScaled(convertView.findViewById(R.id.tv_ref_no),12f);
		AppBridge.setTextSizeScaled(view.orderRef,12f);
		AppBridge.setViewSize(view.accountNo,80,-1);
		AppBridge.setTextSizeScaled(view.accountNo,12f);
		AppBridge.setViewSize(convertView.findViewById(R.id.history_fill_time_title),80,-2);
		AppBridge.setTextSizeScaled(convertView.findViewById(R.id.history_fill_time_title),12f);
		AppBridge.setViewSize(convertView.findViewById(R.id.history_arrow_rl),80,20);
		AppBridge.setViewSize(convertView.findViewById(R.id.history_arrow_up),20,20);

		// Without this tag, getView would find no holder for a recycled row and would skip binding
		// it.
		convertView.setTag(view);
	}

	/**
	 * Every view state is set on both branches, because the row may be recycled from another
	 * trade.
	 */
	private void bindTrade(TradeViewHolder view, int position, Trade trade) {
		if(selectedPosition==position){
			view.expandCell.setVisibility(View.VISIBLE);
			view.hideCell.setVisibility(View.GONE);
		}else{
			view.expandCell.setVisibility(View.GONE);
			view.hideCell.setVisibility(View.VISIBLE);
		}

		// For example, page 3 of 4 turns "%@" into "3/4".
		view.pageText.setText(pageText.replace("%@",trade.getCurPage()+"/"+pageCount));
		// The header shows only on the first position of a page in the list. The Integer cast unboxes,
		// so == compares numbers.
		if (!pageIndexMap.containsKey(trade.getCurPage())) pageIndexMap.put(trade.getCurPage(), firstIndexOfPage(position));
		if ((Integer) pageIndexMap.get(trade.getCurPage()) == position) {
			view.pageText.setVisibility(View.VISIBLE);
		} else {
			view.pageText.setVisibility(View.GONE);
		}

		// Only an exact "Y" marks the trade as cancelled.
		boolean isHistoryCancelOrder = trade.getCancel().equals("Y");
		view.stockCode.setText(trade.getSecId());

		view.orderType.setTextColor(AppBridge.getColorById(R.color.white));

		if ("B".equals(trade.getOrderSide())) {
			view.orderType.setText(AppBridge.getFormattedString(R.string.buy));
			view.orderType.setBackgroundColor(AppBridge.getColorById(R.color.bid));
		} else {
			view.orderType.setText(AppBridge.getFormattedString(R.string.sell));
			view.orderType.setBackgroundColor(AppBridge.getColorById(R.color.ask));
		}
		
		double priceDbl = 0;
		// A parse failure leaves 0, which trades display as a formatted zero; there is no dash
		// rule here.
		try {
			priceDbl = TradeUtils.parsePrice3(trade.getFillPrice());
		} catch (Exception e) {

		}
		
		// Exchanges that fail isNotSpecialExchange, and "CN", get three decimals; all others get
		// TradeUtils.formatValue with 4.
		if(!TradeUtils.isNotSpecialExchange(trade.getExchangeId()) || trade.getExchangeId().equals("CN")){
			view.price.setText(amountFormat.format(priceDbl));
		}else{
			view.price.setText(TradeUtils.formatValue(priceDbl, 4));
		}
		
		String orderQtyVLC = TradeUtils.formatQuantity(trade.getFillQty());
		view.orderQty.setText(orderQtyVLC);

		//如果book-in交易, 或者不是 autotransfer交易, 就顯示正常的fillTime, 否則顯示exchFillTime
		String fillTime;
		// For example, bookIn "N" with transferParent "Y" takes exchFillTime, and so does any
		// transferParent value other than "N" when bookIn is not "Y".
		if (trade.getBookInFlag().equals("Y") || (trade.getTransferParentFlag().equals("N"))) {
			fillTime = trade.getFillTime();
		} else {
			fillTime = trade.getExchFillTime();
		}

		String[] datetime = TradeUtils.splitDateTime(fillTime);
		view.updateTime.setText(datetime[0]+"\n"+datetime[1]);
		// INVISIBLE keeps the marker's layout space, so other views in the row do not shift
		// between cancelled and uncancelled trades.
		if(isHistoryCancelOrder){
			view.cancelHide.setVisibility(View.VISIBLE);
		}else{
			view.cancelHide.setVisibility(View.INVISIBLE);
		}

		/*display expand*/
		view.expandOrderType.setTextColor(AppBridge.getColorById(R.color.white));

		if ("B".equals(trade.getOrderSide())) {
			view.expandOrderType.setText(AppBridge.getFormattedString(R.string.buy));
			view.expandOrderType.setBackgroundColor(AppBridge.getColorById(R.color.bid));
		} else {
			view.expandOrderType.setText(AppBridge.getFormattedString(R.string.sell));
			view.expandOrderType.setBackgroundColor(AppBridge.getColorById(R.color.ask));
		}

		// The market badge text and color both come from the exchange id.
		view.expandMarket.setText(TradeUtils.getFilterName(trade.getExchangeId(), AppBridge.getMainActivity()));
		view.expandMarket.setBackgroundColor(TradeUtils.getExchangeColor(trade.getExchangeId(), AppBridge.getAppContext()));
		view.expandStockCode.setText(trade.getSecId());
		view.expandStockName.setText(trade.getStockName());
		view.stockCcy.setText(trade.getCcy());
		
		if(!TradeUtils.isNotSpecialExchange(trade.getExchangeId()) || trade.getExchangeId().equals("CN")){
			view.expandPrice.setText(amountFormat.format(priceDbl));
		}else{
			view.expandPrice.setText(TradeUtils.formatValue(priceDbl, 4));
		}
		
		view.expandOrderQty.setText(orderQtyVLC);
		view.accountNo.setText(trade.getAccId());
		view.orderRef.setText(trade.getOrigOrderId());
		// The expanded time uses the same chosen fill time, in ISO form.
		String updatetime = TradeUtils.formatDateTimeIso(fillTime);
		view.expandUpdateTime.setText(updatetime);

		if(isHistoryCancelOrder){
			view.cancelExpand.setVisibility(View.VISIBLE);
		}else{
			view.cancelExpand.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Compares page values as strings and walks back while the previous trade has the same page;
	 * for example, pages [1,2,2] at position 2 give 1.
	 */
	private int firstIndexOfPage(int position) {
		String page = String.valueOf(((Trade) trades.get(position)).getCurPage());
		int first = position;
		while (first > 0 && page.equals(String.valueOf(((Trade) trades.get(first - 1)).getCurPage()))) {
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
		return trades.size();
	}

	@Override
	public Object getItem(int position) {
		return trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are not enabled list items; taps go through the listener set on each row in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TradeViewHolder tradeViewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.history_trade_list_item, parent,false);
			tradeViewHolder = new TradeViewHolder();
			initViews(tradeViewHolder, convertView);
		} else {
			tradeViewHolder = (TradeViewHolder) convertView.getTag();
		}
		// Binding is skipped when there is no holder or the list is empty.
		if (tradeViewHolder != null && trades.size() > 0) {
			Trade trade1 = (Trade) trades.get(position);
			bindTrade(tradeViewHolder, position, trade1);
		}

		// Tapping the expanded row collapses it. Tapping another row selects it, asks the owner
		// for the stock name with a null order and this trade, and redraws. The callback redraws
		// only if pos is still a valid, non-null entry.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedPosition ==position){
					selectedPosition = -1;
					notifyDataSetChanged();
					return;
				}
				selectedPosition = position;
				owner.requestStockName(null,(Trade) trades.get(position),position, new HistoryFragment.NameCallback() {
					@Override
					public void onStockNameReady(String stkNm, int pos) {
						if(trades.size() > pos && trades.get(pos) != null) {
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
	 * Swaps the list and clears the header cache, whose indexes refer to the old list; it does not
	 * itself call notifyDataSetChanged.
	 */
	void setTrades(ArrayList trades) {
		this.trades = trades;
		this.pageIndexMap.clear();
	}

	/**
	 * Only stores the count, which the header text uses on the next bind.
	 */
	void setPageCount(int pageCnt) {
		this.pageCount = pageCnt;
	}
}
