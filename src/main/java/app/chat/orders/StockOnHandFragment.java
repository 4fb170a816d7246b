/*
 * Shows the selected client account's stock holdings as a horizontally scrollable list, keeps them
 * priced from streamed quotes, and can render the list as a shareable image or open a sell order
 * for a row. Holdings from TradeStorage are grouped by account id in stocksByAccount, and the
 * current account's rows are copied into stocks, which the adapter, quote subscription and total
 * all read. A refresh cycle runs from requestQuotes, which drops empty holdings, to loadCodes,
 * which subscribes. Quote data then arrives through _refreshUI into refresh, which fills prices
 * and values, sorts by stock code and recomputes the HKD total. Trade updates, registered in
 * onCreate and unregistered in onDestroy, patch stocksByAccount and restart the cycle while the
 * page is visible.
 */
package app.chat.orders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;
import app.quote.QuoteRecord;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import com.talrotia.android.iq.chat.MyScroll.MyHScrollView;
import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The codes, fieldList, mHandler and isSS members used below come from QuoteIntegrate.
 */
public class StockOnHandFragment extends QuoteIntegrate {
	/**
	 * Account whose holdings are shown; it starts empty, is taken from the host in onCreateView,
	 * and is compared with the host's selection to detect an account switch.
	 */
	String clientId = "";
	TransTextView totalMarketValue, priceHeader, marketValueHeader;
	CheckBox marketValueToggle;
	LinearLayout stockBar;
	MyHScrollView horizontalScrollView;
	ListView stockListView;
	StockOnHandAdapter adapter;
	View rootView;
	UpperPanelViewPager upperPanel;
	PortfolioHostFragment host;
	ImageView shareButton;
	/**
	 * Set by setUserVisibleHint; applyPortfolioUpdate re-requests quotes only while this is true.
	 */
	private AtomicBoolean visible = new AtomicBoolean(false);
	/**
	 * Rows of ClientPortfolioStruct for clientId only. loadPortfolios refills this same list,
	 * while applyPortfolioUpdate swaps in a new copy.
	 */
	private ArrayList stocks = new ArrayList();
	/**
	 * Maps each account id to an ArrayList of ClientPortfolioStruct, one per portfolio entry for
	 * that account.
	 */
	private Hashtable stocksByAccount = new Hashtable();

	/**
	 * True only when the live nominal is zero and a nonzero previous close exists, unless
	 * streaming mode is on and the exchange is HKG. For example, nominal 0 and close 12.5 on a
	 * non-HKG exchange gives true, so refresh shows 12.5 as the price.
	 */
	private boolean isPrevCloseCase(double nominal, double closingPrice, String exchCode) {
		if (nominal != 0d) {
			return false;
		}
		if (closingPrice == 0d || (isSS && exchCode.equals("HKG")))
			return false;
		return true;
	}

	/**
	 * Drops rows with no outstanding buy or sell quantity whose trimmed stock-on-hand text is
	 * exactly "0"; text such as "0.00" is kept.
	 */
	private void removeEmptyHoldings(ArrayList stocks) {
		for (int i = 0; i < stocks.size(); i++) {
			ClientPortfolioStruct clientPortfolioStruct = (ClientPortfolioStruct) stocks.get(i);
			if (clientPortfolioStruct.getOsBuyExchangeQty() == 0 && clientPortfolioStruct.getOsSellExchangeQty() == 0
			 && clientPortfolioStruct.getStockOnHand().trim().equals("0")) {
				stocks.remove(i);
				// Step back so the element that shifted into slot i is checked too; without this,
				// the second of two adjacent empty rows would survive.
				i--;
			}
		}
	}

	private void handleTradeUpdate(UpdateResponse updateRsp) {
		applyPortfolioUpdate(updateRsp);
	}

	/**
	 * The header bar and the list both forward touches to the shared horizontal scroll view, so
	 * the columns scroll together; views must already be bound by bindViews.
	 */
	private void setupList() {
		stockBar.setFocusable(true);
		stockBar.setClickable(true);
		stockBar.setOnTouchListener(new ScrollTouchListener());
		stockListView.setOnTouchListener(new ScrollTouchListener());
		this.adapter = new StockOnHandAdapter(this, stocks, getContext(), this.horizontalScrollView);
		this.stockListView.setAdapter(this.adapter);
	}

	/**
	 * Needs the adapter from setupList, since the toggle shows or hides each row's value through
	 * it.
	 */
	private void setupListeners() {
		this.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.shareStockImage(buildListBitmap(stockListView));
			}
		});
		this.marketValueToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Tints the toggle white on every change, in both states.
				marketValueToggle.getBackground().setColorFilter(AppBridge.getColorById(R.color.white), PorterDuff.Mode.SRC_ATOP);
				if (isChecked) {
					StockOnHandFragment.this.totalMarketValue.showValue();
					StockOnHandFragment.this.adapter.setValueVisible(true);
				} else {
					StockOnHandFragment.this.totalMarketValue.hideValue();
					StockOnHandFragment.this.adapter.setValueVisible(false);
				}
			}
		});
	}

	/**
	 * Rebuilds the account map from TradeStorage. Each struct is fetched with the index it will
	 * take in its account's list, so the third portfolio of an account is fetched with 2.
	 */
	private void loadPortfolios() {
		stocksByAccount.clear();
		ArrayList portfolios;
		for (int i = 0; i < TradeStorage.getPortfolios().size(); i++) {
			Portfolio portfolio = TradeStorage.getPortfolios().get(i);
			if (stocksByAccount.containsKey(portfolio.getAccId()))
				portfolios = (ArrayList) stocksByAccount.get(portfolio.getAccId());
			else {
				portfolios = new ArrayList();
				stocksByAccount.put(portfolio.getAccId(), portfolios);
			}
			portfolios.add(portfolio.getClientPortfolioStruct(portfolios.size()));
		}
		// The list object stays the same; when clientId has no entry, stocks ends up empty.
		stocks.clear();
		if (stocksByAccount.get(clientId) != null)
			stocks.addAll((Collection) stocksByAccount.get(clientId));
	}

	/**
	 * Finds and styles the views; in streaming mode (isSS) the two column headers get their
	 * streaming texts. The price and market-value headers each take half the screen width.
	 */
	private void bindViews(View v) {
		shareButton = (ImageView) v.findViewById(R.id.chatRoom_share_stock);
		shareButton.getBackground().setColorFilter(AppBridge.getColorById(R.color.com_talrotia_setting_item),
		                                 PorterDuff.Mode.SRC_ATOP);
		totalMarketValue = (TransTextView) v.findViewById(R.id.chatRoom_total_mk);
		priceHeader = (TransTextView) v.findViewById(R.id.chatRoom_stockOnHand_Price);
		marketValueHeader = (TransTextView) v.findViewById(R.id.chatRoom_stockOnHand_MarketValue);

		if (isSS) {
			priceHeader.setText(AppBridge.getFormattedString(R.string.chat_price_streaming));
			marketValueHeader.setText(AppBridge.getFormattedString(R.string.chat_market_streaming));
		}

		marketValueToggle = (CheckBox) v.findViewById(R.id.chatRoom_mk_visible);
		marketValueToggle.getBackground().setColorFilter(AppBridge.getColorById(R.color.com_talrotia_setting_item),
		                                 PorterDuff.Mode.SRC_ATOP);
		stockBar = (LinearLayout) v.findViewById(R.id.chatRoom_stock_bar);
		horizontalScrollView = (MyHScrollView) v.findViewById(R.id.parent_horizontalScrollView);
		stockListView = (ListView) v.findViewById(R.id.chatRoom_stockOnHand);

		AppBridge.setViewSize(v.findViewById(R.id.chatRoom_stockOnHand_top), -1, 45);
		AppBridge.setTextSizeScaled(v.findViewById(R.id.chatRoom_stockOnHand_combination), 15);
		AppBridge.setViewSize(shareButton, 25, 25);
		AppBridge.setTextSizeScaled(totalMarketValue, 15f);
		AppBridge.setViewSize(marketValueToggle, 25, 25);
		AppBridge.setViewSize(stockBar, -1, 25);
		priceHeader.getLayoutParams().width = AppBridge.getScreenWidth() / 2;
		AppBridge.setTextSizeScaled(priceHeader, 16f);
		marketValueHeader.getLayoutParams().width = AppBridge.getScreenWidth() / 2;
		AppBridge.setTextSizeScaled(marketValueHeader, 16f);
		AppBridge.setViewSize(stockListView, -1, 120);
	}

	/**
	 * Stores the pager and host directly, and the casts throw if other types are passed. A
	 * recreated fragment does not have these fields, so onCreate and onCreateView fall back to the
	 * parent fragment and host.upperPanel.
	 */
	public static StockOnHandFragment newInstance(ViewPager pager, Fragment parent) {
		StockOnHandFragment fragment = new StockOnHandFragment();
		fragment.upperPanel = (UpperPanelViewPager) pager;
		fragment.host = (PortfolioHostFragment) parent;
		return fragment;
	}

	/**
	 * Plain String comparison of stock codes, so "10" sorts before "9".
	 */
	class StockCodeComparator implements Comparator {
		public int compare(Object first, Object second) {
			ClientPortfolioStruct firstStruct = (ClientPortfolioStruct) first;
			ClientPortfolioStruct secondStruct = (ClientPortfolioStruct) second;
			return firstStruct.getStockCode().compareTo(secondStruct.getStockCode());
		}
	}

	/**
	 * The share button is enabled only when at least one row exists, so buildListBitmap is reached
	 * with rows to draw.
	 */
	private void sortAndRefresh() {
		if (this.stocks.size() > 1)
			Collections.sort(this.stocks, new StockCodeComparator());
		if (this.stocks.size() > 0)
			this.shareButton.setEnabled(true);
		else
			this.shareButton.setEnabled(false);
		this.adapter.setData(this.stocks);
	}

	/**
	 * Empty holdings are removed before subscribing. If none remain, message 1000565 still reaches
	 * _refreshUI, which hides the loading state and shows the empty list.
	 */
	private void requestQuotes() {
		removeEmptyHoldings(this.stocks);
		if (this.stocks.size() > 0)
			loadCodes();
		else
			this.mHandler.sendEmptyMessage(1000565);
	}

	/**
	 * removeRequest runs first and clears codes and fieldList, so repeated calls do not pile up
	 * duplicate codes or field ids.
	 */
	private void loadCodes() {
		if (this.stocks.size() == 0)
			return;
		removeRequest();
		for (int i = 0; i < this.stocks.size(); i++) {
			// Rows with an empty stock code are left out of the subscription.
			if (((ClientPortfolioStruct) this.stocks.get(i)).getStockCode().length() != 0) {
				String code = TradeUtils.buildCodeWithExchange(
						((ClientPortfolioStruct) this.stocks.get(i)).getExchangeCode(),
						((ClientPortfolioStruct) this.stocks.get(i)).getStockCode());
				// For ASHG rows, the literal "ASHG." is cut from the built code and
				// TradeUtils.addMarketPrefix is applied instead.
				if (((ClientPortfolioStruct) this.stocks.get(i)).getExchangeCode().equals("ASHG"))
					code = TradeUtils.addMarketPrefix(code.replace("ASHG.", ""));
				this.codes.add(code);
			}
		}
		// The same ten field ids are requested for every code; the list was emptied by
		// removeRequest above.
		this.fieldList.add("2");
		this.fieldList.add("3");
		this.fieldList.add("4");
		this.fieldList.add("34");
		this.fieldList.add("53");
		this.fieldList.add("52");
		this.fieldList.add("36");
		this.fieldList.add("40");
		this.fieldList.add("49");
		this.fieldList.add("85");
		sendRequestForTrade(this.codes, this.fieldList, false);
	}

	/**
	 * Replaces the row of the update's account whose stock code equals the portfolio's sec id, or
	 * appends it if none matches. The index passed to getClientPortfolioStruct is the row's
	 * position in that account list.
	 */
	private void applyPortfolioUpdate(UpdateResponse updateRsp) {
		Portfolio portfolio = updateRsp.getPortfolio();
		if (portfolio == null)
			return;
		boolean notFound = true;
		ArrayList accountStocks;
		if (this.stocksByAccount.containsKey(portfolio.getAccId()))
			accountStocks = (ArrayList) this.stocksByAccount.get(portfolio.getAccId());
		else {
			accountStocks = new ArrayList();
			this.stocksByAccount.put(portfolio.getAccId(), accountStocks);
		}
		for (int i = 0; i < accountStocks.size(); i++) {
			if (((ClientPortfolioStruct) accountStocks.get(i)).getStockCode().equals(portfolio.getSecId())) {
				notFound = false;
				accountStocks.set(i, portfolio.getClientPortfolioStruct(i));
				break;
			}
		}
		if (notFound)
			accountStocks.add(portfolio.getClientPortfolioStruct(accountStocks.size()));
		if (this.stocksByAccount.containsKey(clientId)) {
			// A fresh copy, so the filtering and sorting that follow change only stocks and leave
			// the account map's rows in place.
			this.stocks = new ArrayList((Collection) this.stocksByAccount.get(clientId));
			if (this.visible.get())
				requestQuotes();
		}
	}

	/**
	 * Market value per row is quantity × nominal × exchange rate, with JPY rows on HKG multiplied
	 * by a further 1000. Each value is formatted, stored on the row, then parsed back and summed,
	 * so the total adds the formatted figures. For example, quantity "1,000", nominal "12.5" and
	 * rate 1 give 12500.0 before formatting.
	 */
	private void updateMarketValueTotal() {
		if (this.stocks != null && this.totalMarketValue != null) {
			Iterator iterator = this.stocks.iterator();
			Double total = 0.0D;
			while (iterator.hasNext()) {
				ClientPortfolioStruct struct = (ClientPortfolioStruct) iterator.next();
				try {
					// A quantity that is not a whole number, such as "100.5", throws here; that
					// row is skipped from the total and its stored value is left as it was.
					long quantity = Long.parseLong(struct.getStockOnHand().replace(",", ""));
					// Negative holdings count as zero toward the value.
					if (quantity < 0L)
						quantity = 0L;
					double exRate = TradeStorage.getExRate2(struct.getCurrency());
					Double marketValue = quantity * Double.valueOf(struct.getNominal().replace(",", ""))
					                      * exRate;
					if (struct.getCurrency().equals("JPY") && struct.getExchangeCode().equals("HKG"))
						marketValue = marketValue * 1000;
					struct.setMktValue(TradeUtils.formatAmount(marketValue));
					Double formattedValue = 0.0D;
					if (!struct.getMktValue().equals(""))
						formattedValue = Double.parseDouble(struct.getMktValue().replaceAll(",", ""));
					total = total + formattedValue;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.totalMarketValue.setText("HKD " + TradeUtils.formatAmount(total));
		}
	}

	/**
	 * Builds an off-screen header row of four quarter-width cells: a blank cell, price, market
	 * value and a blank cell. It is laid out and returned as its drawing cache, which
	 * buildListBitmap recycles after use.
	 */
	public Bitmap buildHeaderBitmap() {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25));
		linearLayout.setBackgroundColor(AppBridge.getColorById(R.color.upper_panel_onHand_bar));
		AppBridge.setViewSize(linearLayout, 0, 25);

		// All four cells share this one LayoutParams object, so each width assignment sets the
		// same field; all end at a quarter of the screen width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		TextView textView = new TextView(this.getActivity());
		textView.setLayoutParams(params);
		textView.getLayoutParams().width = AppBridge.getScreenWidth() / 4;
		linearLayout.addView(textView);

		TextView priceTitle = new TextView(this.getActivity());
		priceTitle.setTextSize(16);
		priceTitle.setTextColor(AppBridge.getColorById(R.color.black));
		priceTitle.setText(AppBridge.getFormattedString(R.string.chat_price));
		priceTitle.setGravity(Gravity.LEFT);
		priceTitle.setLayoutParams(params);
		priceTitle.getLayoutParams().width = AppBridge.getScreenWidth() / 4;
		linearLayout.addView(priceTitle);

		TextView marketValueTitle = new TextView(this.getActivity());
		marketValueTitle.setTextSize(16);
		marketValueTitle.setTextColor(AppBridge.getColorById(R.color.black));
		marketValueTitle.setText(AppBridge.getFormattedString(R.string.chat_marketValue));
		marketValueTitle.setGravity(Gravity.LEFT);
		marketValueTitle.setLayoutParams(params);
		marketValueTitle.getLayoutParams().width = AppBridge.getScreenWidth() / 4;
		linearLayout.addView(marketValueTitle);

		TextView actionsTitle = new TextView(this.getActivity());
		actionsTitle.setLayoutParams(params);
		actionsTitle.getLayoutParams().width = AppBridge.getScreenWidth() / 4;
		linearLayout.addView(actionsTitle);

		if(isSS){
			priceTitle.setText(AppBridge.getFormattedString(R.string.chat_price_streaming));
			marketValueTitle.setText(AppBridge.getFormattedString(R.string.chat_market_streaming));
		}

		// Measure-spec mode 0 is UNSPECIFIED, and getWidth/getHeight of an unattached view are 0,
		// so the size comes from the content.
		linearLayout.measure(MeasureSpec.makeMeasureSpec(linearLayout.getWidth(), 0),
		                     MeasureSpec.makeMeasureSpec(linearLayout.getHeight(), 0));
		linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
		linearLayout.setDrawingCacheEnabled(true);
		linearLayout.buildDrawingCache();
		return linearLayout.getDrawingCache();
	}

	/**
	 * Stacks the header bitmap and one freshly inflated bitmap per adapter row into a single
	 * ARGB_8888 image. The width comes from the last row measured, and the height is the sum of
	 * all parts. With no rows, width stays 0.
	 */
	public Bitmap buildListBitmap(ListView listView) {
		StockOnHandAdapter adaptter = (StockOnHandAdapter) listView.getAdapter();
		int aCount = adaptter.getCount();
		int totalHeight = 0;
		List bitmaps = new ArrayList();
		bitmaps.add(buildHeaderBitmap());
		totalHeight += ((Bitmap) bitmaps.get(0)).getHeight();
		int width = 0;
		for (int i = 0; i < aCount; i++) {
			// A null convertView makes the adapter build a new row, so resizing it does not touch
			// the rows on screen.
			View row = adaptter.getView(i, (View) null, listView);
			((LinearLayout) row.findViewById(R.id.stockOnHand_stockCode)).getLayoutParams().width =
					AppBridge.getScreenWidth() / 4 - 80;
			((RelativeLayout) row.findViewById(R.id.stockOnHand_Price)).getLayoutParams().width =
					AppBridge.getScreenWidth() / 4 + 100;
			((RelativeLayout) row.findViewById(R.id.stockOnHand_Market)).getLayoutParams().width =
					AppBridge.getScreenWidth() / 4 + 100;
			((RelativeLayout) row.findViewById(R.id.stockOnHand_sellAll)).getLayoutParams().width =
					AppBridge.getScreenWidth() / 4 - 120;
			// Column offsets −80, +100, +100 and −120 sum to zero, so the four columns still total
			// four quarter-screen widths.
			row.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), 0),
			             MeasureSpec.makeMeasureSpec(row.getHeight(), 0));
			width = row.getMeasuredWidth();
			row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
			row.setDrawingCacheEnabled(true);
			row.buildDrawingCache();
			bitmaps.add(row.getDrawingCache());
			totalHeight += row.getMeasuredHeight();
		}
		Bitmap result = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		int top = 0;
		for (int j = 0; j < bitmaps.size(); j++) {
			Bitmap part = (Bitmap) bitmaps.get(j);
			canvas.drawBitmap(part, 0, (float) top, paint);
			top += part.getHeight();
			// Each part is recycled once it has been drawn; only the combined result is returned.
			part.recycle();
		}
		return result;
	}

	/**
	 * Opens a sell order for the row's whole sellable quantity at the given price. The price has
	 * its commas removed and becomes 0.0 if it cannot be parsed. A sellable quantity that is not a
	 * plain integer after removing commas makes Long.parseLong throw before any bundle is built.
	 */
	public void openSellOrder(ClientPortfolioStruct struct, String price) {
		String stockName = struct.getStockName();
		String currency = struct.getCurrency();
		String dtdcStockCode = struct.getDtdcStockCode();
		long quantity = Long.parseLong(TradeUtils.removeCommas(struct.getSellableQty()));
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The account is added only when clientId is not empty, and the DTDC fields only when a
		// DTDC code exists.
		if (!TradeUtils.isEmptyValue(clientId))
			bundle.putString("ACCOUNT", clientId);
		bundle.putString("BID_ASK", "S");
		bundle.putString("STOCK_CODE", struct.getStockCode());
		bundle.putLong("QTY", quantity);
		bundle.putBoolean("SET_NOMINAL_PRICE", false);
		bundle.putString("ORDER_ACTION", "N");
		bundle.putInt("SRC", 6);
		bundle.putString("STOCK_NAME", stockName);
		bundle.putString("CURRENCY", currency);
		bundle.putDouble("PRICE",
		               TradeUtils.parseDoubleOr(TradeUtils.removeCommas(price), 0.0));
		if (dtdcStockCode != null && !dtdcStockCode.equals("")) {
			bundle.putString("DTDC_STOCK", dtdcStockCode);
			bundle.putString("DTDC_STOCK_ONHAND", struct.getDtdcStockOnHand());
		}
		bundle.putString("EXCHANGE_CODE", struct.getExchangeCode());
		intent.putExtras(bundle);
		AppBridge.getRepository().handleIntentPopup(intent);
	}

	/**
	 * Case 8688 restarts the quote cycle. Case 8699 reloads rows only when an account was already
	 * set and the host's selection differs, and it requests no quotes. Quote JSON is turned into
	 * QuoteRecords for refresh. Case 1000565 ends loading with the current rows.
	 */
	public void _refreshUI(Message message) {
		super._refreshUI(message);
		switch (message.what) {
			case 8688:
				requestQuotes();
				break;
			case 8699:
				if (!this.clientId.equals("") && !this.clientId.equals(this.host.getSelectedClientId())) {
					this.clientId = this.host.getSelectedClientId();
					loadPortfolios();
				}
				break;
			case MULTIQUOTE_GLOBAL_DATA:
				Bundle data = message.getData();
				String json = data.getString("Json", "");
				refresh(TradeUtils.searchSecurities(json, false));
				break;
			case 1000565:
				setLoadingVisibility(false);
				sortAndRefresh();
		}
	}

	/**
	 * Only "tradeUpdate" messages (case-insensitive) are acted on here; "portfolio" and any other
	 * type are left to the superclass.
	 */
	protected void handleMsg(Object msg) {
		super.handleMsg(msg);
		MsgBase base = (MsgBase) msg;
		String msgType = base.getMsgType();
		if (!msgType.equalsIgnoreCase("portfolio")) {
			if (msgType.equalsIgnoreCase("tradeUpdate"))
				handleTradeUpdate((UpdateResponse) base);
		}
	}

	/**
	 * On restore, the saved account and its rows are reloaded before quotes are requested;
	 * otherwise rows come from onCreateView.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			this.clientId = savedInstanceState.getString("stockOnHandClientId");
			loadPortfolios();
		}
		this.requestQuotes();
	}

	/**
	 * The host is recovered from the parent fragment when newInstance did not set it, as after the
	 * system recreates the fragment.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.host == null)
			this.host = (PortfolioHostFragment) this.getParentFragment();
		TradeConnection.register2("tradeUpdate", this);
	}

	/**
	 * clientId must be set before loadPortfolios, views must be bound before setupList, and the
	 * adapter must exist before setupListeners. The root view is then placed as page 0 of the
	 * upper panel.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.upperpanel_stockonhand, container, false);
		clientId = host.getSelectedClientId();
		bindViews(rootView);
		loadPortfolios();
		setupList();
		setupListeners();

		if (upperPanel == null)
			upperPanel = host.upperPanel;
		upperPanel.setPageView(rootView, 0);
		return rootView;
	}

	public void onDestroy() {
		super.onDestroy();
		TradeConnection.unregister("tradeUpdate", this);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stockOnHandClientId", this.clientId);
	}

	/**
	 * Matches each quote to rows by exchange-plus-code. A row's name is filled only if empty, and
	 * its price falls back to the previous close when isPrevCloseCase holds. Its currency is
	 * replaced only by a non-empty quote currency. Numbers that fail to parse count as 0.
	 */
	public void refresh(ArrayList quotes) {
		super.refresh(quotes);
		if (quotes != null && quotes.size() != 0) {
			Iterator iterator = quotes.iterator();

			while (iterator.hasNext()) {
				QuoteRecord quote = (QuoteRecord) iterator.next();
				int index = 0;
				while (index < this.stocks.size()) {
					if (TradeUtils.buildCodeWithExchange(
							((ClientPortfolioStruct) this.stocks.get(index)).getExchangeCode(),
							((ClientPortfolioStruct) this.stocks.get(index)).getStockCode()).equals(quote.getCode())) {
						if (TextUtils
								    .isEmpty(((ClientPortfolioStruct) this.stocks.get(index)).getStockName())) {
							((ClientPortfolioStruct) this.stocks.get(index)).setStockName(QuoteIntegrate
									.processCodeName(quote.getTraditionalName(), quote.getSimplifiedName(),
									                 quote.getEnglishName()));
						}
						double prevClose = 0.0D;
						double nominal = 0.0D;
						try {
							nominal = Double.parseDouble(quote.getNominal());
						} catch (Exception e) {
						}
						try {
							prevClose = Double.parseDouble(quote.getPrevClose());
						} catch (Exception e) {
						}
						// For example, an unparsable nominal with previous close "8.20" on a
						// non-HKG exchange flags the row as prev-close, sets its nominal to "8.2",
						// and rewrites the quote's nominal to match.
						if (this.isPrevCloseCase(nominal, prevClose,
						                         ((ClientPortfolioStruct) this.stocks.get(index)).getExchangeCode())) {
							((ClientPortfolioStruct) this.stocks.get(index)).setPrevClose(true);
							((ClientPortfolioStruct) this.stocks.get(index)).setNominal(String.valueOf(prevClose));
							quote.setNominal(String.valueOf(prevClose));
						} else {
							((ClientPortfolioStruct) this.stocks.get(index)).setPrevClose(false);
							((ClientPortfolioStruct) this.stocks.get(index)).setNominal(String.valueOf(nominal));
						}
						if (quote.getCurrency() != null && !quote.getCurrency().equals("")) {
							((ClientPortfolioStruct) this.stocks.get(index)).setCurrency(quote.getCurrency());
						}
						if (!TextUtils
								    .isEmpty(((ClientPortfolioStruct) this.stocks.get(index)).getStockOnHand()) && !TextUtils
								    .isEmpty(
								    ((ClientPortfolioStruct) this.stocks.get(index)).getNominal())) {
							// This value is quantity × price with no exchange rate;
							// updateMarketValueTotal, called after the loop, overwrites it with
							// the converted figure.
							try {
								Double quantity = Double.valueOf(((ClientPortfolioStruct) this.stocks.get(index))
										                              .getStockOnHand().replace(",", ""));
								Double price = Double.valueOf(((ClientPortfolioStruct) this.stocks.get(index))
										                              .getNominal().replace(",", ""));
								((ClientPortfolioStruct) this.stocks.get(index)).setMktValue(
										TradeUtils.formatAmount(quantity * price));
							} catch (Exception e) {
							}
						}
					}

					++index;
				}
			}

			// Sorting runs before the total is recomputed, and runs only when at least one quote
			// arrived.
			this.sortAndRefresh();
			this.updateMarketValueTotal();
		}
	}

	/**
	 * Returning false lets the touched view still handle the event after the scroll view receives
	 * a copy.
	 */
	class ScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			horizontalScrollView.onTouchEvent(event);
			return false;
		}

	}

	/**
	 * Cancels both the base request and this fragment's code and field subscription, then empties
	 * the lists for the next loadCodes.
	 */
	public void removeRequest() {
		super.removeRequest();
		this.removeRequest(this.codes, this.fieldList);
		this.codes.clear();
		this.fieldList.clear();
	}

	/**
	 * Records visibility. Once shown with a ready host, a changed account reloads rows and resets
	 * the total to a hidden "HKD 0.00". An empty clientId is not replaced here. Quotes are then
	 * requested.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.visible.set(isVisibleToUser);
		if (isVisibleToUser && this.host.isReady()) {
			if (this.clientId != null && !this.clientId.equals("") && !this.clientId.equals(this.host.getSelectedClientId())) {
				this.clientId = this.host.getSelectedClientId();
				this.loadPortfolios();
				this.totalMarketValue.setText("HKD 0.00");
				this.totalMarketValue.hideValue();
			}

			requestQuotes();
		}
	}

	/**
	 * Base-class requests go through requestQuotes, so empty holdings are filtered before
	 * subscribing.
	 */
	@Override
	public void sendRequest() {
		requestQuotes();
	}
}
