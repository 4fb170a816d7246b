/*
 * Shows five ranking tabs in a ViewPager, each a RecyclerView of stock rows, and fills the current
 * tab from a sort request plus streamed quote fields. initViews builds one page per tab with a
 * touch-blocking loading overlay. setupPager wires the titles and sets fieldList from fieldCodes.
 * When paging comes to rest, reload drops the previous sort and subscriptions, shows the overlay,
 * clears codes and calls sendRequest, which picks a sort field and direction from currentTab.
 * Sorted rows reach handleSortStruct, quote fields reach updateQuote, and handleUI redraws the
 * adapter and hides the overlay.
 */
package app.home2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.RealtimeListFragment;

import app.index.DisplayMode;
import app.quote.dispatch.QuoteBatchProcessor;
import pager.ItemPagerAdapter;
import model2.ListState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same five-tab ranking layout, but lists come from RealtimeListFragment's sort request and
 * subscriptions.
 */
public class PorListFragment extends RealtimeListFragment {

	/**
	 * One holder per tab, stored in tabs at the tab's position.
	 */
	private class ListTabHolder {
		RelativeLayout loadingOverlay;
		RecyclerView list;
		StockListAdapter adapter;
	}

	private TransTextView emptyText;
	private TabPagerStrip tabStrip;
	private ViewPager pager;
	private ListPageListener pageListener;
	private List pages;
	/**
	 * Written by the page listener; sendRequest, handleSortStruct, handleUI and updateLoading act
	 * only on this tab's holder.
	 */
	public int currentTab = 0;
	private LayoutInflater inflater;
	private ListTabHolder[] tabs = new ListTabHolder[5];
	private final String ascType = "A";
	private final String descType = "D";

	/**
	 * Points at the most recently created view of this fragment, set in onCreateView.
	 */
	public static PorListFragment instance;
	/**
	 * These public strings are separate from super.sortType, a number that holds the open sort
	 * request and is -1 when none is open.
	 */
	public String sortType = descType;
	public String sortField = "37";
	private String sortOrder = "1";

	private View rootView;

	private void initViews() {
		emptyText = (TransTextView) rootView.findViewById(app.res.IdRes.headerText);
		AppSession.setViewSize(emptyText, -1, 25);
		tabStrip = (TabPagerStrip) rootView.findViewById(app.res.IdRes.tabPagerStrip);

		pager = (ViewPager) rootView.findViewById(app.res.IdRes.viewPager);
		AppSession.setViewSize(pager, -1, 250);
		tabStrip.setmHeight(35);
		tabStrip.setFixCount(5);
		pages = new ArrayList();
		for (int i = 0; i < 5; i++) {
			View listView = inflater.inflate(app.res.ResIds.recyclerPage, null);
			tabs[i] = new ListTabHolder();
			// Each page is a FrameLayout, so the overlay, added second, is drawn above the list.
			FrameLayout pageLayout = new FrameLayout(AppSession.hostActivity);
			pageLayout.addView(listView);
			tabs[i].loadingOverlay = (RelativeLayout) inflater.inflate(app.res.ResIds.loading_layout, null);
			// Returning true consumes every touch while the overlay is showing, so taps never
			// reach the list beneath.
			tabs[i].loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			tabs[i].loadingOverlay.setVisibility(View.GONE);
			pageLayout.addView(tabs[i].loadingOverlay);
			tabs[i].list = listView.findViewById(app.res.IdRes.recyclerView);

			DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AppSession.hostActivity, 1);
			tabs[i].list.addItemDecoration(dividerItemDecoration);
			final LinearLayoutManager layoutManager = new LinearLayoutManager(AppSession.hostActivity, LinearLayoutManager.VERTICAL, false);
			tabs[i].list.setLayoutManager(layoutManager);
			tabs[i].list.setNestedScrollingEnabled(false);
			// Every tab gets a MODE_ALL adapter, but only the current tab's adapter receives data.
			tabs[i].adapter = new StockListAdapter(StockListAdapter.MODE_ALL);
			tabs[i].list.setAdapter(tabs[i].adapter);
			pages.add(pageLayout);

		}
		setupPager();
	}

	/**
	 * Quote fields subscribed for each listed code; setupPager turns them into fieldList.
	 */
	private String[] fieldCodes = { "49", "1", "2", "3", "4", "9", "10", "11", "12", "34", "41", "42", "40", "36", "37", "38", "223", "286" };

	private class ListPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only records the tab. Loading starts later, in onPageScrollStateChanged once the
			// pager is idle.
			currentTab = position;
			tabStrip.setCurrentItem(position);

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// isScrolling is true only while the pager is being dragged or settling. When it
			// stops, pending batched quotes are flushed and then the current tab reloads.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				AppSession.isScrolling = false;
				QuoteBatchProcessor.flushPending();
				reload();
			} else if (state == ViewPager.SCROLL_STATE_DRAGGING) { // Touch
				AppSession.isScrolling = true;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) { // Release

				AppSession.isScrolling = true;
			}
		}
	}

	public void setupPager() {
		String[] titles = { AppSession.appResources.getString(app.res.StringRes.tabTitleFirst), AppSession.appResources.getString(app.res.StringRes.tabTitleSecond)
				, AppSession.appResources.getString(app.res.StringRes.tabTitleThird)
				, AppSession.appResources.getString(app.res.StringRes.tabTitleFourth), AppSession.appResources.getString(app.res.StringRes.tabTitleFifth) };
		ItemPagerAdapter pagerAdapter = new ItemPagerAdapter(pages);
		pager.setAdapter(pagerAdapter);
		pageListener = new ListPageListener();
		pager.setOnPageChangeListener(pageListener);
		tabStrip.setTitles(pager, titles);
		tabStrip.setCurrentItem(currentTab);
		// fieldList must be set before any request, since onCodesAdded and removeRequest both pass
		// it.
		fieldList = MarketDataUtils.arrayToList(fieldCodes);
	}

	public void updateLoading(final boolean go) {
		// Does nothing while isRefreshing, so a pull-to-refresh keeps its own indicator instead of
		// this overlay.
		if (tabs != null && tabs.length >= currentTab && currentTab >= 0 && tabs[currentTab].loadingOverlay != null && !isRefreshing) {
			final RelativeLayout loadingOverlay = tabs[currentTab].loadingOverlay;
			// Runs through mHandler. The refresh gesture is disabled while the overlay shows and
			// enabled again when it hides.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (go) {
						if (loadingOverlay.getVisibility() != View.VISIBLE) {
							loadingOverlay.setVisibility(View.VISIBLE);
							AppSession.activeFragment.setRefreshEnabled(false);
						}
					} else {
						if (loadingOverlay.getVisibility() != View.GONE) {
							loadingOverlay.setVisibility(View.GONE);
							AppSession.activeFragment.setRefreshEnabled(true);
						}
					}
				}
			});
			// While the fragment is visible, a fallback hides the overlay after 20 * 1000 ms in
			// case handleUI never arrives.
			if (isVisible) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loadingOverlay.getVisibility() != View.GONE) {
							loadingOverlay.setVisibility(View.GONE);
							AppSession.activeFragment.setRefreshEnabled(true);
						}
					}
				}, 20 * 1000);
			}
		}
	}

	public void reload() {
		// The old sort and subscriptions are released before codes is cleared, and only then does
		// sendRequest open a sort for the current tab.
		removeRequest();
		updateLoading(true);
		codes.clear();
		sendRequest();
	}

	/** The listed codes get fieldList streamed (removeRequest unsubscribes them). */
	@Override
	public void onCodesAdded(List codes) {
		RequestCommand.updateCodeListsAsync(codes, fieldList, commandType);
	}

	@Override
	public void updateQuote(String data, PorDataStruct porData, Map objectMap) {
		DisplayMode.fillBaseFields(data, porData, objectMap);
		DisplayMode.fillExtraFields(data, porData, objectMap);
	}

	@Override
	public void handleSortStruct(ListState state, HashMap map) {
		super.handleSortStruct(state, map);

		// Rows are applied only when state.getCount() equals super.sortType, so a reply for a sort
		// that has since been replaced is ignored.
		if (super.sortType == state.getCount()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (tabs[currentTab].adapter != null) {
						tabs[currentTab].adapter.setData(codes, resultMap);
					}
				}
			});
		}
	}

	@Override
	public void handleUI(HashMap objectMap) {
		if (tabs[currentTab].adapter != null) {
			tabs[currentTab].adapter.notifyDataSetChanged();
		}
		updateLoading(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		autoRefresh = false;
		rootView = inflater.inflate(app.res.ResIds.tabPagerLayout, null);
		this.inflater = inflater;

		instance = this;

		initViews();
		return rootView;
	}

	@Override
	public void removeRequest() {
		super.removeRequest();
		// Sends updateCodeAt for the open sort, then sets super.sortType to -1 so a second call
		// skips this step.
		if (super.sortType != -1) {
			RequestCommand.updateCodeAt("6", super.sortType, sortField);
			super.sortType = -1;
		}
		// Unsubscribes codesList from fieldList and empties it, so the next onCodesAdded starts
		// from nothing.
		RequestCommand.updateCodeLists(codesList, fieldList);
		codesList.clear();
	}

	@Override
	public void sendRequest() {

		// Tab 0 sorts field 235 descending; tabs 1 and 2 sort field 36 descending and ascending;
		// tabs 3 and 4 sort fields 95 and 96 descending. Any other value keeps the previous field
		// and direction.
		switch (currentTab) {
			case 0:
				sortField = "235";
				sortType = descType;
				break;
			case 1:
				sortField = "36";
				sortType = descType;
				break;
			case 2:
				sortField = "36";
				sortType = ascType;
				break;
			case 3:
				sortField = "95";
				sortType = descType;
				break;
			case 4:
				sortField = "96";
				sortType = descType;
				break;

		}
		// Asks for 5 rows starting at row 0, with request id "6"; sortOrder fills the category
		// parameter.
		requestSortedCodes("6", sortOrder, sortField, sortType, 0, 5, "", "", "");

	}

	/** Starts the sort request, replacing the one held in super.sortType; handleSortStruct takes its rows. */
	private void requestSortedCodes(String reqId, String category, String sortFieldId, String order, int from, int size,
									String sort, String filter, String url) {
		super.sortType = RequestCommand.fetchIntResult(reqId, super.sortType, commandType, category, sortFieldId, order, from, size, sort, filter, url);
	}
}
