/*
 * Shows the user's past orders and fills as a paged list under a sliding search panel where a tab,
 * a date range and the account are chosen. A search or a pull-to-load-more calls loadHistory,
 * which serves a page from TradeStorage or sends a request through TradeConnection; either way the
 * page arrives in handleMsg. handleOrderResponse or handleTradeResponse then appends the rows,
 * caches the page and posts 898 or 899 through mHandler, and _refreshUI rebinds the list. Stock
 * names for a row are fetched on demand through requestStockName, and the answer comes back in
 * refresh. Panel, tab, search summary and dates are saved when the page is hidden and restored
 * when it is shown or resumed.
 */
package app.history;

import android.content.res.Resources;
import app.login.SessionStore;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrotia.android.iq.components.slidinguppanel.SlidingUpPanelLayout;
import com.talrotia.android.iq.components.xlistview.XListView;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.OrderHistResponse;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeHistResponse;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.MarketConstants;
import app.trade.ReturnCodeMessages;
import app.trade.SortSpinnerDialog;
import app.trade.TradeMainFragment;
import app.trade.TradeUtils;

import com.talrotia.library.android.util.AppSession;
import app.login.SysSettings;

import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;

import app.ui.AppBridge;
import app.ui.AppLog;

import app.quote.QuoteRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryFragment extends QuoteIntegrate {

	/**
	 * Account shown in the filter summary; when it equals the "all accounts" label, requests and
	 * cache keys use an empty account instead.
	 */
	String accountId = "";
	View rootView;

	private TradeMainFragment tradeMainFragment;

	/**
	 * Both flags are static, so their values are shared by every instance of this fragment.
	 */
	static boolean contentShouldShow = true;
	static boolean scrolledBack;
	private SlidingUpPanelLayout slidingLayout;
	private TextView orderTab;
	private TextView fillTab;
	
	private RelativeLayout searchLayout;
	private Button historySearchButton;
	private TextView fromDateText;
	private TextView toDateText;
	private SortSpinnerDialog fromDatePicker;
	private SortSpinnerDialog toDatePicker;
	String fromDate;
	String toDate = "";
	/**
	 * Selectable dates in yyyy-MM-dd form, newest first; filled by setupDates.
	 */
	ArrayList fromDateOptions;
	ArrayList toDateOptions;

	Date tradeDate;
	/**
	 * Both values are read from system settings in setupDates. retentionPeriod sets how many past
	 * days can be chosen, and searchablePeriod is the widest span, in days, that a search may
	 * cover.
	 */
	int retentionPeriod;
	int searchablePeriod;
	
	private TableRow filterOptions;
	private TextView typeFilterBtn; 
	private TextView dateFilterBtn; 
	private TextView accountFilterBtn;
	private Button searchBtn;
	private TextView pageText;
	private TextView errorMsgText;
	XListView historyList;
	View loadingView;

	/**
	 * -1 means no tab is selected yet. 898 and 899 double as the order and fill tab ids, the
	 * loadHistory selector and the mHandler message codes.
	 */
	int currentTab = -1;
	/**
	 * Last page requested. loadHistory increments it before building a request, so resetting it to
	 * 0 makes the next load ask for page 1.
	 */
	int page = 0;
	String pageTextFormat = "";

	/**
	 * Rows of all pages loaded so far for the current search; each response appends its page.
	 */
	ArrayList orderList = null;
	ArrayList tradeList = null;

	OrderHistoryAdapter orderAdapter = null;
	TradeHistoryAdapter tradeAdapter = null;

	private boolean maskEnabled = false;

	/**
	 * Orders or trades waiting for a stock name, keyed by their exchange-qualified security code;
	 * created in onCreate.
	 */
	Map pendingItems = null;
	NameCallback nameCallback;

	int orderTotalPages;
	int tradeTotalPages;
	/**
	 * List position passed back to nameCallback; only the latest requestStockName call's position
	 * is kept.
	 */
	int pendingPosition = -1;
	private int selectedColor = AppBridge.getColorById(R.color.com_talrotia_setting_selected);
	private int unselectedColor = AppBridge.getColorById(R.color.com_talrotia_setting_unselected);

	/**
	 * Set once onCreateView has built the views; setUserVisibleHint does nothing until then
	 * because the views would still be null.
	 */
	boolean viewCreated = false;
	/**
	 * True after the search button was used, false after the summary's search button reopens the
	 * panel; saved so that restoreState can rerun the search.
	 */
	boolean searchMode = false;

	SavedState savedState;

	/**
	 * The early return means selecting the current tab again does nothing, so onDestroyView resets
	 * currentTab to -1 to let restoreState select a tab on the next view. Both tabs are greyed
	 * first, then only the matching one is coloured.
	 */
	private void selectTab(int newTab) {
		if (currentTab == newTab)
			return;
		currentTab = newTab;
		fillTab.setTextColor(unselectedColor);
		orderTab.setTextColor(unselectedColor);
		switch (currentTab) {
		case 898:
			orderTab.setTextColor(selectedColor);
			break;
		case 899:
			fillTab.setTextColor(selectedColor);
		default:
			break;
		}
	}

	/**
	 * On success, records the total page count, caches the page and appends its orders; on
	 * failure, shows the server message. Both paths end by posting 898, so refreshOrderList runs
	 * either way and shows the rows or the empty-list message.
	 */
	private void handleOrderResponse(OrderHistResponse msg) {
		if(msg.isSuccessful()) {
			orderTotalPages = msg.getTotalPage();
			List<Order> orders = msg.getOrders();
			int size = orders.size();
			if (size > 0) {
				String accountNum = AppBridge.getFormattedString(R.string.acc_all).equals(accountId) ? "" : accountId;
				// The key is the message type, both compact dates, the account and the current
				// page, built the same way as the lookup in loadHistory, so repeating the same
				// search reads this page from storage. Only pages with at least one order are
				// stored.
				TradeStorage.putMsg(msg.getMsgType() + TradeUtils.formatDateCompact(fromDate) + TradeUtils.formatDateCompact(toDate) + accountNum + page,
						msg);
				for (int i = 0; i < size; i++) {
					// Each row remembers its page so the floating page label can show which page
					// the top visible row came from.
					orders.get(i).setCurPage(page);
				}
				if (orderList == null)
					orderList = new ArrayList();
				orderList.addAll(orders);
			}
		}else {
			final String returnCode = msg.getReturnCode();
			Resources r = AppBridge.getAppResources();
			String title = AppBridge.getFormattedString(R.string.histoty_get_fail);
			String dialogText = ReturnCodeMessages.getReturnMessage(returnCode, r, msg.getReturnMsg());
			// The loading dialog is dismissed before the error dialog is shown, so the two never
			// overlap.
			TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0, returnCode);
			tradeMsgDialog.setTitle(title);
			TradeUtils.dismissLoadingDialog();
			tradeMsgDialog.showMsg(dialogText);
			tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
				
				@Override
				public void doConfirm() {
					// When the dialog is confirmed, only return code "-3" opens a further
					// confirmation dialog through TradeUtils.
					if(returnCode.equals("-3")){
						TradeUtils.showConfirmDialog();
					}					
				}
			});

		}
		mHandler.sendEmptyMessage(898);
	}

	/**
	 * Same flow as handleOrderResponse, but for fills and message 899. Here the list is created
	 * and appended even when the page has no trades, so a successful empty page leaves an empty,
	 * non-null list.
	 */
	private void handleTradeResponse(TradeHistResponse msg) {
		if(msg.isSuccessful()) {
			tradeTotalPages = msg.getTotalPage();
			List<Trade> trades = msg.getTrades();
			int size = trades.size();
			if (size > 0) {
				String accountNum = AppBridge.getFormattedString(R.string.acc_all).equals(accountId) ? "" : accountId;
				TradeStorage.putMsg(msg.getMsgType() + TradeUtils.formatDateCompact(fromDate) + TradeUtils.formatDateCompact(toDate) + accountNum + page,
					msg);
				for (int i = 0; i < size; i++) {
					trades.get(i).setCurPage(page);
				}
			}

			if (tradeList == null)
				tradeList = new ArrayList();
			tradeList.addAll(trades);
		}else {
			final String returnCode = msg.getReturnCode();
			Resources r = getActivity().getBaseContext().getResources();
			String title = r.getText(R.string.histoty_get_fail).toString();
			String dialogText = ReturnCodeMessages.getReturnMessage(returnCode, r, msg.getReturnMsg());
			TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0, returnCode);
			tradeMsgDialog.setTitle(title);
			TradeUtils.dismissLoadingDialog();
			tradeMsgDialog.showMsg(dialogText);
			tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
				
				@Override
				public void doConfirm() {
					if(returnCode.equals("-3")){
						TradeUtils.showConfirmDialog();
					}					
					
				}
			});
		}
		mHandler.sendEmptyMessage(899);
	}

	/**
	 * Builds both date lists from the session trade date and picks the default range. It must run
	 * after the date text views are found, because it writes to them.
	 */
	private void setupDates() {
		// The trade date is stored in the session as yyyyMMddHHmmss text; when it cannot be
		// parsed, the current time is used instead.
		String tradeDateStr = (String)SessionStore.values.get("tradeDate");
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		try {
			tradeDate = dateFormat.parse(tradeDateStr);
		} catch (ParseException e) {
			AppLog.logError("HistoryData",
					"Unable to parse trade date [" + tradeDateStr + "] " + e);
			tradeDate = new Date(System.currentTimeMillis());
		}
		toDateOptions = new ArrayList();

		// Both settings must hold integer text; any other value makes Integer.parseInt throw.
		retentionPeriod = Integer.parseInt(SysSettings.getSetting(SysSettings.SettingKey.HISTORY_RETENTION_PERIOD));
		searchablePeriod = Integer.parseInt(SysSettings.getSetting(SysSettings.SettingKey.HISTORY_SEARCHABLE_PERIOD));

        // The options start the day before the trade date and go back retentionPeriod days. With a
        // retention of 30 and a trade date on day D, the options run from D-1 down to D-30, and
        // the trade date itself is never offered.
        for (int i = 0; i < retentionPeriod; i++) {
            toDateOptions.add(formatDate(TradeUtils.addDays(tradeDate, -(i + 1))));
        }
        // Reading index 0 requires retentionPeriod to be at least 1. The newest option becomes the
        // default end date.
        toDate = (String) toDateOptions.get(0);
        toDateText.setText(toDate);

		fromDateOptions = new ArrayList();
		for (int i = 0; i < retentionPeriod; i++) {
			fromDateOptions.add(formatDate(TradeUtils.addDays(tradeDate,-(i+1))));
		}
		// The default range covers searchablePeriod days, end date included. With a period of 7
		// and a to date on day D-1, the from date is D-7.
		fromDate = formatDate(TradeUtils.addDays(parseDate(toDate), -(searchablePeriod - 1)));
		fromDateText.setText(fromDate);
		// With a one-day period the from field and the "to" label are hidden, and the range is the
		// single to date.
		if(searchablePeriod ==1){
			fromDateText.setVisibility(View.GONE);
			rootView.findViewById(R.id.history_to).setVisibility(View.GONE);
		}
		fromDatePicker = new SortSpinnerDialog(fromDateOptions);
		fromDatePicker.selectValue(fromDate);

		// The handler acts only when the choice really changes; it then moves the other end of the
		// range through adjustDateRange before updating the label.
		fromDatePicker.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
			@Override
			public void onSelect(int index, String value) {
				if (!fromDate.equals(fromDateOptions.get(index))) {
					fromDate = (String) fromDateOptions.get(index);
					adjustDateRange(true);
					fromDateText.setText(fromDate);
				}
			}
		});

		toDatePicker = new SortSpinnerDialog(toDateOptions);
		toDatePicker.setOnSelectListener(new SortSpinnerDialog.OnSortSelectListener() {
			@Override
			public void onSelect(int index, String value) {
				if (!toDate.equals(toDateOptions.get(index))) {
					toDate = (String) toDateOptions.get(index);
					adjustDateRange(false);
					toDateText.setText(toDate);
				}
			}

		});
	}

	/**
	 * Fills the compact summary row from the current tab, dates and account, fades it in, and then
	 * toggles the panel, which collapses it when it is open.
	 */
	private void showFilterSummary() {
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

		if (currentTab == 899) {
			typeFilterBtn.setText(R.string.history_fill_search_title);
		} else {
			typeFilterBtn.setText(R.string.history_order_search_title);
		}
		// With a one-day period only the to date is shown, because the from date is hidden in the
		// panel.
		if(searchablePeriod ==1){
			dateFilterBtn.setText(toDateText.getText());
		}else {
			dateFilterBtn.setText(fromDateText.getText() + " "+ AppBridge.getFormattedString(R.string.to)+ " " + toDateText.getText());
		}
		accountFilterBtn.setText(accountId);

		typeFilterBtn.setVisibility(View.VISIBLE);
		dateFilterBtn.setVisibility(View.VISIBLE);
		accountFilterBtn.setVisibility(View.VISIBLE);
		filterOptions.startAnimation(anim);
		filterOptions.setVisibility(View.VISIBLE);
		pageText.setVisibility(View.INVISIBLE);
		togglePanelState();
	}

	/**
	 * Wires the tabs, the date pickers, the search buttons, the load-more callback and the scroll
	 * behaviour. It must run after initViews, because every view it uses is looked up there.
	 */
	private void setListeners() {
		slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelCollapsed(View panel) {
			}

			@Override
			public void onPanelExpanded(View panel) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

		});

		orderTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(898);
			}
		});

		fillTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(899);
			}
		});

		fromDateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fromDatePicker != null && !fromDatePicker.isShowing()) {
					fromDatePicker.show();
				}
			}
		});
		toDateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (toDatePicker != null && !toDatePicker.isShowing()) {
					toDatePicker.show();
				}
			}
		});

		typeFilterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		dateFilterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		accountFilterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		searchLayout.setOnClickListener(null);// consume clicks on the search area

		historySearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search resets page to 0 so that loadHistory asks for page 1 and clears the
				// old rows. The dates just searched are copied into any saved state so that
				// reopening the panel selects them again.
				searchMode = true;
				showFilterSummary();
				page = 0;
				loadHistory(currentTab, true);
				pageText.setVisibility(View.INVISIBLE);
				updateSavedDates();
			}
		});

		historyList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Pulling past the end asks for the next page of the current tab without clearing
				// the rows already shown.
				loadHistory(currentTab, false);
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The summary's search button leaves search mode and reopens the panel so the
				// filters can be changed.
				searchMode = false;
				togglePanelState();
			}
		});

		historyList.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling or flinging clears scrolledBack. When scrolling settles, the
				// panel is told to hide its content unless onListScrolled saw a scroll back in the
				// meantime, or the panel is still being dragged.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					scrolledBack = false;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//idle state
					if(slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)
						return;
					if (!scrolledBack)
						slidingLayout.setContentShouldShow(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The page label is handled only while the panel content is hidden. It fades in
				// once the top row is no longer the first item and fades out again at the top, but
				// never while the panel is expanded.
				contentShouldShow = slidingLayout.getContentShouldShow();
				if (contentShouldShow) {
					return;
				} else {
					if (firstVisibleItem > 0 && pageText.getVisibility() != View.VISIBLE && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
						pageText.startAnimation(anim);
						pageText.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem == 0 && pageText.getVisibility() == View.VISIBLE && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
						pageText.startAnimation(anim);
						pageText.setVisibility(View.INVISIBLE);
					}

					if (currentTab == 898) {
						if (orderList != null && orderList.get(firstVisibleItem) != null) {
							// "%@" in the page text resource is replaced by the row's page and the
							// total count. For example, a row from page 2 of 5 shows "2/5".
							pageText.setText(pageTextFormat.replace("%@", ((Order) orderList.get(firstVisibleItem)).getCurPage() + "/" + orderTotalPages));
						}
					} else if (currentTab == 899) {
						if (tradeList != null && tradeList.get(firstVisibleItem) != null) {
							pageText.setText(pageTextFormat.replace("%@", ((Trade) tradeList.get(firstVisibleItem)).getCurPage() + "/" + tradeTotalPages));
						}
					}
				}
			}

			@Override
			public void onListScrolled(View scrollView) {
				// A scroll-back value of 1 from the list marks that the user scrolled back, so the
				// panel content is shown again.
				if (historyList.getScrollBack() == 1) {
					scrolledBack = true;
					slidingLayout.setContentShouldShow(true);
				}
			}

		});
	}
	
	/**
	 * Hides the loading view and shows the empty-list message when there are no orders, or else
	 * binds them. The adapter is created once and then reused with the updated list and page
	 * count.
	 */
	private void refreshOrderList() {
		historyList.stopLoadMore();

		if (orderList == null || orderList.size() <= 0) {
			errorMsgText.setText(getResources().getString(R.string.RTN00004));
			errorMsgText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		} else {
			errorMsgText.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);

			if (orderAdapter == null) {
				orderAdapter = new OrderHistoryAdapter(this, orderList, orderTotalPages);
				historyList.setAdapter(orderAdapter);
			} else {
				orderAdapter.setOrders(orderList);
				orderAdapter.setPageCount(orderTotalPages);
				historyList.setAdapter(orderAdapter);
				// After the adapter is set again, the list jumps to the first row of the newest
				// page, with the offset growing by 16 for each page. For example, page 3 gives
				// position 33.
				historyList.setSelection((page - 1) * 16 + 1);
			}
			if (historyList.isLoading()) {
				historyList.stopLoadMore();
			}
			// Pull-to-load is turned off once the page just shown equals the total; loadHistory
			// turns it back on for a new search.
			if (orderTotalPages == page) {
				historyList.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * Same steps as refreshOrderList, applied to the fill list, its adapter and tradeTotalPages.
	 */
	private void refreshTradeList() {
		historyList.stopLoadMore();
		if (tradeList == null || tradeList.size() <= 0) {
			errorMsgText.setText(getResources().getString(R.string.RTN00004));
			errorMsgText.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		} else {
			errorMsgText.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);

			if (tradeAdapter == null) {
				tradeAdapter = new TradeHistoryAdapter(this, tradeList, tradeTotalPages);
				historyList.setAdapter(tradeAdapter);
			} else {
				historyList.setAdapter(tradeAdapter);
				tradeAdapter.setTrades(tradeList);
				tradeAdapter.setPageCount(tradeTotalPages);
				historyList.setSelection((page - 1) * 16 + 1);
			}
			if (historyList.isLoading()) {
				historyList.stopLoadMore();
			}
			if (tradeTotalPages == page) {
				historyList.setPullLoadEnable(false);
			}
		}
	}
	
	/**
	 * Opens the panel when it is hidden or collapsed, and collapses it otherwise.
	 */
	public void togglePanelState() {
		if (slidingLayout != null) {
			if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
				slidingLayout.setContentShouldShow(true);
				slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				// Opening the panel puts the pickers back on the dates last saved or searched,
				// even if other dates were chosen but never searched.
				if (savedState != null) {
					fromDatePicker.selectValue(savedState.fromDate);
					toDatePicker.selectValue(savedState.toDate);
				}
				pageText.setVisibility(View.INVISIBLE);
			} else {
				slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				// After collapsing, the page label is shown only when the list is not scrolled to
				// the top.
				if (historyList.getFirstVisiblePosition() != 0) {
					pageText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * A new formatter is made on each call using the default locale; the output looks like
	 * 2024-01-31 in form.
	 */
	public String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * Returns null after printing the stack trace when the text is not in yyyy-MM-dd form.
	 */
	public Date parseDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Receives the codes posted through mHandler. 898 and 899 come from the history responses.
	 * MULTIQUOTE_GLOBAL_DATA carries quote JSON under "Json", which TradeUtils turns into quote
	 * records, masked when maskEnabled is true, before they are passed to refresh.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case 898:
			refreshOrderList();
			break;
		case 899:
			refreshTradeList();
			break;
		case MULTIQUOTE_GLOBAL_DATA:
			Bundle bundle = msg.getData();
			String json = bundle.getString("Json", "");
			ArrayList l = TradeUtils.searchSecurities(json, maskEnabled);
			refresh(l);
			break;
		}
	}

	/**
	 * For a refresh, the loading view is shown, pull-to-load is re-enabled, and the current tab's
	 * old rows, selection and pending name lookups are cleared. A cached page is then handled at
	 * once through handleMsg, or a request is sent and its answer later reaches handleMsg.
	 */
	public void loadHistory(int id, boolean isRefresh) {
		if (isRefresh) {
			errorMsgText.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			historyList.setPullLoadEnable(true);
		}
		page++;
		// This local variable hides the field: it holds the account sent to the server, which is
		// empty for the "all accounts" label.
		String accountId = AppBridge.getFormattedString(R.string.acc_all).equals(this.accountId) ? "" : this.accountId;
		MsgBase msg;
		switch (id) {
		case 898:
			// Rows are cleared only when refreshing and when there are rows; loading more keeps
			// them so the next page is appended.
			if (orderList != null && orderList.size() > 0 && isRefresh) {
				orderList.clear();
				if (orderAdapter != null) {
					orderAdapter.setSelectedPosition(-1);
				}
				if (pendingItems != null) {
					pendingItems.clear();
				}
				pageText.setVisibility(View.INVISIBLE);
			}
			// The lookup key must match the one stored by handleOrderResponse, including the page
			// number that was just incremented.
			msg = TradeStorage.getMsg("orderHist" + TradeUtils.formatDateCompact(fromDate) + TradeUtils.formatDateCompact(toDate) + accountId + page);
			if (msg == null) {
				TradeConnection.sendOrderHistoryRequest(TradeUtils.formatDateCompact(fromDate), TradeUtils.formatDateCompact(toDate), accountId, page);
			} else {
				handleMsg(msg);
			}
			break;
		case 899:
			if (tradeList != null && tradeList.size() > 0 && isRefresh) {
				tradeList.clear();
				if (tradeAdapter != null) {
					tradeAdapter.setSelectedPosition(-1);
				}
				if (pendingItems != null) {
					pendingItems.clear();
				}
				pageText.setVisibility(View.INVISIBLE);
			}
			msg = TradeStorage.getMsg("tradeHist" + TradeUtils.formatDateCompact(fromDate) + TradeUtils.formatDateCompact(toDate) + accountId + page);
			if (msg == null) {
				TradeConnection.sendTradeHistoryRequest(TradeUtils.formatDateCompact(fromDate), TradeUtils.formatDateCompact(toDate), accountId, page);
			} else {
				handleMsg(msg);
			}
			break;
		}
	}

	public synchronized void requestStockName(Order order, Trade trade, int position, NameCallback nameCallback) {
		removeRequest();
		pendingPosition = position;
		this.nameCallback = nameCallback;
		QuoteRecord cd;
		if (order != null) {
			String code = TradeUtils.buildCodeWithExchange(order.getExchangeId(), order.getSecId());
			cd = MainHelper.getChartData(code);
			// The row is registered under its code before the check, so refresh can later find it
			// by the code of the returned quote.
			pendingItems.put(code, order);
			if (!TradeUtils.fixSecurityName(cd)) {
				if (nameCallback != null) {
					if (pendingItems.containsKey(code)
							&& pendingItems.get(code) instanceof Order) {
						((Order) pendingItems.get(code)).setStockName(cd.getStockName());
					}
					nameCallback.onStockNameReady(cd.getStockName(), pendingPosition);
				}
				return;
			} else {
				String codeToQuote = code;
				// For exchange id "ASHG" the queued code drops the "ASHG." prefix and gets a
				// market prefix from TradeUtils, while pendingItems keeps the original code.
				if (order.getExchangeId().equals("ASHG")) {
					code = code.replace("ASHG.", "");
					code = TradeUtils.addMarketPrefix(code);
					codeToQuote = code;
				}
				codes.add(codeToQuote);
			}
		} else if (trade != null) {
			String code = TradeUtils.buildCodeWithExchange(trade.getExchangeId(), trade.getSecId());
			cd = MainHelper.getChartData(code);
			pendingItems.put(code, trade);
			if (!TradeUtils.fixSecurityName(cd)) {
				if (nameCallback != null) {
					if (pendingItems.containsKey(code)
							&& pendingItems.get(code) instanceof Trade) {
						((Trade) pendingItems.get(code)).setStockName(cd.getStockName());
					}
					nameCallback.onStockNameReady(cd.getStockName(), pendingPosition);
				}
				return;
			} else {
				String codeToQuote = code;
				if (trade.getExchangeId().equals("ASHG")) {
					code = code.replace("ASHG.", "");
					code = TradeUtils.addMarketPrefix(code);
					codeToQuote = code;
				}
				codes.add(codeToQuote);
			}
		}
		requestStockQuotes();
	}
	
	/**
	 * Does nothing when no code is queued. Otherwise it adds the fixed field ids to both field
	 * lists and sends one quote request for all queued codes.
	 */
	private void requestStockQuotes() {
		if (codes.size() <= 0)
			return;

		fieldList.add("2");
		fieldList.add("3");
		fieldList.add("4");
		fieldList.add("84");
		fieldList.add("85");
		fieldList.add("201");
		usFieldList.add("1");
		usFieldList.add("2");
		usFieldList.add("3");
		usFieldList.add("4");
		usFieldList.add("85");
		sendRequestForTrade(codes, fieldList, false, false, usFieldList, false);
	}

	/**
	 * Registers for "orderHist" and "tradeHist" messages so that their responses reach handleMsg,
	 * and creates pendingItems before any name lookup can use it.
	 */
	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);

		TradeConnection.register2("orderHist", this);
		TradeConnection.register2("tradeHist", this);
		pendingItems = new HashMap();
	}

	/**
	 * The parent fragment must be a TradeMainFragment, because initViews reads the account from
	 * it. Masking is on only when the market supports it and the account state is secured. The
	 * returned view is the layout wrapped by createMaskingView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.history_main_view, null);
		tradeMainFragment = (TradeMainFragment)getParentFragment();

		viewCreated = true;
		maskEnabled = MarketConstants.maskSupported && AccountState.isSecured();
		initViews();
		setListeners();
		return createMaskingView(rootView);
	}


	/**
	 * Without a saved panel state, opens the panel on the order tab. When the saved state was in
	 * search mode, the summary and account are restored and page 1 is loaded again; otherwise only
	 * the picker selections are restored.
	 */
	private void restoreState() {
		if (savedState == null || savedState.panelState == null) {
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			selectTab(898);
		} else {
			slidingLayout.setPanelState(savedState.panelState);
			selectTab(savedState.tab);
			if (savedState.searchMode) {
				typeFilterBtn.setText(savedState.typeText);
				typeFilterBtn.setVisibility(View.VISIBLE);
				dateFilterBtn.setText(savedState.dateText);
				dateFilterBtn.setVisibility(View.VISIBLE);
				accountFilterBtn.setText(savedState.accountText);
				accountId = savedState.accountText;
				accountFilterBtn.setVisibility(View.VISIBLE);
				filterOptions.setVisibility(View.VISIBLE);
				pageText.setVisibility(View.INVISIBLE);
				page = 0;
				loadHistory(currentTab, true);
			} else {
				fromDatePicker.selectValue(savedState.fromDate);
				toDatePicker.selectValue(savedState.toDate);
			}
		}

	}


	/**
	 * Snapshots the panel, tab, search mode, summary texts, dates and account; called when the
	 * fragment stops being visible.
	 */
	private void saveState() {
		if (savedState == null)
			savedState = new SavedState();
		savedState.panelState = slidingLayout.getPanelState();
		savedState.tab = currentTab;
		savedState.searchMode = searchMode;
		savedState.typeText = typeFilterBtn.getText().toString();
		savedState.dateText = dateFilterBtn.getText().toString();
		savedState.accountText = accountFilterBtn.getText().toString();
		savedState.fromDate = fromDate;
		savedState.toDate = toDate;
		savedState.accountId = accountId;
	}


	/**
	 * Does nothing when no snapshot exists yet; the first saveState creates it.
	 */
	private void updateSavedDates() {
		if (savedState != null) {
			savedState.fromDate = fromDate;
			savedState.toDate = toDate;
			savedState.accountId = accountId;
		}
	}

	/**
	 * Finds every view and applies scaled sizes. setupDates runs after the date text views are
	 * found because it writes to them, and the account is read from the parent last.
	 */
	private void initViews() {
       	slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
		orderTab = (TextView) rootView.findViewById(R.id.order_btn);
		fillTab = (TextView) rootView.findViewById(R.id.fill_btn);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.history_search_rl);
		historySearchButton = (Button) rootView.findViewById(R.id.history_search);
		fromDateText = (TextView) rootView.findViewById(R.id.history_fromDate_text);
		toDateText = (TextView) rootView.findViewById(R.id.history_toDate_text);
		filterOptions = (TableRow) rootView.findViewById(R.id.histoy_filter_options);
		typeFilterBtn = (TextView) rootView.findViewById(R.id.type_filter_btn);
		dateFilterBtn = (TextView) rootView.findViewById(R.id.date_filter_btn);
		accountFilterBtn = (TextView) rootView.findViewById(R.id.account_filter_btn);
		historyList = (XListView)
				rootView.findViewById(R.id.history_list);
		errorMsgText = (TextView) rootView.findViewById(R.id.error_msg_tv);
		loadingView = rootView.findViewById(R.id.loading_view);
		historyList.setPullLoadEnable(true);
		historyList.setPullRefreshEnable(false);
		searchBtn = (Button) rootView.findViewById(R.id.search_btn);
		LinearLayout filterLin = (LinearLayout) rootView.findViewById(R.id.filter_lin);
		pageText = (TextView) rootView.findViewById(R.id.page_text);
		historyList.stopLoadMore();
		pageTextFormat = getResources().getString(R.string.page_text);

        AppBridge.setViewSize(filterLin, LayoutParams.MATCH_PARENT, 35);

        AppBridge.setViewSize(filterOptions, 0, 35);
        AppBridge.setTextSizeScaled(typeFilterBtn, 12);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.type_filter_line), 12);
        AppBridge.setTextSizeScaled(dateFilterBtn, 12);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.type_filter_line), 12);
        AppBridge.setTextSizeScaled(accountFilterBtn, 12);
        AppBridge.setViewSize(searchBtn, 100, 25);
        AppBridge.setTextSizeScaled(searchBtn, 12);
		AppBridge.setTextSizeScaled(errorMsgText, 16);
        AppBridge.setTextSizeScaled(orderTab, 14);
        AppBridge.setViewSize(orderTab, 0, 40);
        AppBridge.setTextSizeScaled(fillTab, 14);
        AppBridge.setViewSize(fillTab, 0, 40);
        AppBridge.setTextSizeScaled(rootView.findViewById(R.id.history_date_title), 14);
        AppBridge.setViewSize(rootView.findViewById(R.id.history_date_title), 0, 30);
        AppBridge.setTextSizeScaled(fromDateText, 14);
        AppBridge.setViewSize(fromDateText, 0, 30);
        AppBridge.setTextSizeScaled(toDateText, 14);
        AppBridge.setViewSize(toDateText, 0, 30);
        AppBridge.setViewSize(historySearchButton, 80, -2);
        AppBridge.setTextSizeScaled(historySearchButton, 14);
        AppBridge.setViewSize(pageText, LayoutParams.MATCH_PARENT, 30);
        AppBridge.setTextSizeScaled(pageText, 14);
        setupDates();

		accountId = tradeMainFragment.getAccountText();
	}

	/**
	 * Drops the loaded rows and resets the tab to -1, so selectTab(898) in the next restoreState
	 * is not skipped by its early return. viewCreated turns false so that visibility changes are
	 * ignored until the view exists again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		tradeList = null;
		orderList = null;
		currentTab = -1;
		viewCreated = false;
	}

	/**
	 * Stops history responses from reaching this fragment; this is the counterpart of the
	 * registration in onCreate.
	 */
	@Override
	public void onDestroy() {
		TradeConnection.unregister("orderHist", this);
		TradeConnection.unregister("tradeHist", this);
		super.onDestroy();
	}

	/**
	 * Restores the panel, tab and search each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		restoreState();
	}

	/**
	 * Lets the superclass handle the message first, then sends history responses to the matching
	 * handler by type, ignoring case. Cached pages from loadHistory arrive here too.
	 */
	@Override
	protected void handleMsg(Object o) {
		super.handleMsg(o);
		MsgBase msg = (MsgBase) o;
		String msgType = msg.getMsgType();
		if (msgType.equalsIgnoreCase("orderHist")) {
			handleOrderResponse((OrderHistResponse) msg);
		} else if (msgType.equalsIgnoreCase("tradeHist")) {
			handleTradeResponse((TradeHistResponse) msg);
		}
	}


	/**
	 * Receives a stock name together with the list position given to requestStockName.
	 */
	public interface NameCallback {
		void onStockNameReady(String name, int position);
	}
	
	/**
	 * keep the from date and the to date within the searchable period
	 * @param forward true - the from date changed, adjust the to date
	 * 			  false - the to date changed, adjust the from date
	 */
	void adjustDateRange(boolean forward) {

		Date fd = parseDate(fromDate); // from date
		Date td = parseDate(toDate); // to date

		// Adjusts only when the span is too wide: the check is true when the to date is before
		// the from date, or when the to date lies searchablePeriod or more days after
		// the from date. With a period of 7, from on day 60 and to on day 67 gives 67 - 60 = 7, so
		// the range is adjusted.
		if (!isDateInRange(fd, td, searchablePeriod, false)) {
			return;
		}
		
		// Forward moves the to date to the from date plus searchablePeriod - 1 days, but never
		// past the newest option. With a period of 7, a newest option on day 100 and a from date
		// of day 97, the to date would be day 103 and is clamped to day 100.
		if (forward) {
			td = TradeUtils.addDays(fd, searchablePeriod - 1);
			toDate = formatDate(td);

			Date latestDate = parseDate((String) toDateOptions.get(0));
			
			// clamp the to date to the latest date option
			if (isDateInRange(td, latestDate, 0, true)) {
				toDate = (String) toDateOptions.get(0);
			}
			toDateText.setText(toDate);
			toDatePicker.selectValue(toDate);
		} else {
			// Backward moves the from date to the to date minus searchablePeriod - 1 days, but
			// never before the oldest option, in the same way as the forward case.
			fd = TradeUtils.addDays(td, -(searchablePeriod - 1));
			fromDate = formatDate(fd);

			Date earliestDate = parseDate((String) fromDateOptions.get(fromDateOptions.size() - 1));
			// clamp the from date to the earliest date option
			if (isDateInRange(fd, earliestDate, 0, false)) {
				fromDate = (String) fromDateOptions.get(fromDateOptions.size() - 1);
			}
			fromDateText.setText(fromDate);
			fromDatePicker.selectValue(fromDate);
		}
	}
	
	/**
	 * Two modes. With a non-zero range, returns true when otherDate is range or more days after
	 * targetDate, or when otherDate is before targetDate. With range 0, returns true
	 * when both fall on the same day, or targetDate is after (isAfter) or before (!isAfter)
	 * otherDate.
	 */
	private boolean isDateInRange(Date targetDate, Date otherDate, int range, boolean isAfter) {

		Calendar tc = Calendar.getInstance();
		tc.setTime(otherDate);

		Calendar fc = Calendar.getInstance();
		fc.setTime(targetDate);
		
		// with a range, compare the number of days between the two dates
		if (range != 0) {
			int currentDay = tc.get(Calendar.DAY_OF_YEAR);
			int targetDay = fc.get(Calendar.DAY_OF_YEAR);
			int currentYear = tc.get(Calendar.YEAR);
			int targetYear = fc.get(Calendar.YEAR);
			
			// currentDay and currentYear belong to otherDate, and targetDay and targetYear belong
			// to targetDate. An otherDate before targetDate counts as in range.
			if (currentYear < targetYear || (currentYear == targetYear && currentDay < targetDay)) {
				return true;
			} else if (currentYear == targetYear) {
				currentDay -= targetDay;
				return currentDay >= range;
			} else {
				// count the number of days of each year, until the same year
				int diff = 0;
				while (targetYear < currentYear) { 
					if ((targetYear % 4 == 0 && targetYear % 100 != 0) || targetYear % 400 == 0) {
						diff += 366;
					} else {
						diff += 365;
					}
					targetYear++;
				}
				// For example, with targetDate on day 364 of a non-leap year and otherDate on day
				// 2 of the next year, diff is 365 + 2 - 364 = 3. The leap-year test is applied to
				// each year that is crossed.
				diff += currentDay - targetDay;
				
				return diff >= range;
			}	
		} else {
			if (isAfter) { // same day, or after the other date
				return (fc.get(Calendar.YEAR) == tc.get(Calendar.YEAR) && fc.get(Calendar.DAY_OF_YEAR) == tc.get(Calendar.DAY_OF_YEAR))
						|| targetDate.after(tc.getTime());	
			} else { // same day, or before the other date
				return (fc.get(Calendar.YEAR) == tc.get(Calendar.YEAR) && fc.get(Calendar.DAY_OF_YEAR) == tc.get(Calendar.DAY_OF_YEAR))
						|| targetDate.before(tc.getTime());
			}

		}		
	}

	/**
	 * Snapshot written by saveState and read by restoreState and togglePanelState. It defaults to
	 * the order tab and has no panel state, which restoreState treats as nothing saved.
	 */
	private class SavedState {
		SlidingUpPanelLayout.PanelState panelState;
		int tab = 898;
		boolean searchMode = false;
		String typeText = "";
		String dateText = "";
		String accountText = "";
		String fromDate = "";
		String toDate = "";
		String accountId = "";
	}

	/**
	 * Handles a quote answer: it hides the loading view and, if there is at least one record,
	 * looks only at the first. That record's name is copied to the pending order or trade with the
	 * same code and reported through nameCallback with the last requested position; the entry is
	 * then removed.
	 */
	@Override
	public void refresh(ArrayList list) {
		super.refresh(list);
		loadingView.setVisibility(View.GONE);
		if (list == null || list.size() == 0)
			return;

		QuoteRecord cd = (QuoteRecord) list.get(0);
		String code = cd.getCode();
		if (pendingItems.containsKey(code)
				&& pendingItems.get(code) instanceof Order) {
			Order order = (Order) pendingItems.get(code);
			order.setStockName(cd.getStockName());
		} else if (pendingItems.containsKey(code)
				&& pendingItems.get(code) instanceof Trade) {
			Trade trade = (Trade) pendingItems.get(code);
			trade.setStockName(cd.getStockName());
		}

		if (nameCallback != null) {
			nameCallback.onStockNameReady(cd.getStockName(), pendingPosition);
		}
		pendingItems.remove(code);
	}

	/**
	 * Cancels the outstanding quote request for the queued codes and fields, then empties all
	 * three lists so that the next requestStockQuotes starts fresh.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		removeRequest(codes, fieldList);
		codes.clear();
		fieldList.clear();
		usFieldList.clear();
	}

	/**
	 * Saves state when the fragment is hidden and restores it when it becomes visible, but only
	 * after the view exists.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!viewCreated)
			return;
		if (isVisibleToUser) {//is front view
			restoreState();
		} else {
			saveState();
		}
	}

	/**
	 * When the account changes and the panel is not hidden, the search panel is reopened and the
	 * page label hidden; no history is reloaded. The new account is stored in every case.
	 */
	@Override
	public void updateAccount(String accountId) {
		if (!this.accountId.equals(accountId)) {
			if (slidingLayout != null && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
				slidingLayout.setContentShouldShow(true);
				slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				pageText.setVisibility(View.INVISIBLE);
			}
		}
		this.accountId = accountId;
	}

	/**
	 * Sends the quote request again for whatever codes are still queued.
	 */
	@Override
	public void sendRequest() {
		requestStockQuotes();
	}
}
