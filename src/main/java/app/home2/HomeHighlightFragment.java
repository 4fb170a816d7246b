/*
 * Shows a paged strip of highlight cards built from fetched listing data, with two entries on each
 * page. sendRequest downloads text for the current language and parses it with IpoParser. An empty
 * result shows the no-data view. Otherwise the list goes to mHandler in a message whose what is 3,
 * the case _refreshUI handles. _refreshUI stores the list in items, rebuilds the page listener and
 * adapter, and binds the first page; later pages are bound as the pager reports them selected.
 * Three inflated page views, held in pageViews and itemHolders, are reused for every page by index
 * modulo three.
 */
package app.home2;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import app.res.AttrRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.stock2.IpoParser;

import pager.ItemPagerAdapter;
import pager.PageIndicatorListener;
import pager.PageSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeHighlightFragment extends RefreshContentFragment {
	/**
	 * Number of page views createItemViews inflates; bindPage maps page idx to holder idx %
	 * columnCount, so pages 0, 3, 6 share one view.
	 */
	private final int columnCount = 3;
	private final int rowCount = 3;
	/**
	 * Height passed to AppSession.setViewSize for the empty view and for each page container.
	 */
	private final int rowHeight = 70;

	private View rootView;
	private TextView emptyView;
	private ViewPager pager;
	private PageIndicatorListener pageChangeListener;
	private LinearLayout indicatorLayout;
	private List pageViews;
	private ItemPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	/**
	 * Parsed entries laid out two per page: entry 2*idx fills card1 of page idx and entry 2*idx+1
	 * fills card2. _refreshUI replaces the whole list.
	 */
	ArrayList items;
	/**
	 * One holder per inflated page, parallel to pageViews by position.
	 */
	private ItemHolder[] itemHolders;
	/**
	 * Half the item count rounded up, set in _refreshUI.
	 */
	private int pageCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(ResIds.home_highlight, null);
		initViews();
		return createView(rootView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the listener before releasing it, so the pager cannot call into a released
		// listener after the view is gone.
		pager.setOnPageChangeListener(null);
		if (pageChangeListener != null) pageChangeListener.release();
	}

	@Override
	public void sendRequest() {
		// The URL is the highlight_url string with a lang parameter taken from
		// SettingHelper.getLanTopicCode().
		RequestCommand.send4StringData(new Response.Listener() {
			public void handleResponse(String html) {
				setLoadingVisibility(false);
				isRefreshing = false;
				ArrayList list = IpoParser.parse(html);
				// An empty parse result stops here, so _refreshUI is not reached and the pager
				// keeps its earlier content.
				if (list.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					AppSession.setTextSizeScaled(emptyView, 16);
					emptyView.setText(AppSession.getString(StringRes.no_data));
					return;
				}
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

		}, new AppSession.RefreshErrorListener(),
				AppSession.getString(StringRes.highlight_url) + "&lang=" + SettingHelper.getLanTopicCode(), "");
	}


	private void initViews() {
		emptyView = (TextView) rootView.findViewById(IdRes.highlight_empty);
		AppSession.setViewSize(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
				rowHeight);

		pager = (ViewPager) rootView.findViewById(IdRes.highlight_pager);
		indicatorLayout = (LinearLayout) rootView.findViewById(IdRes.highlight_indicator);

		pageViews = new ArrayList();
		items = new ArrayList();

		createItemViews();
		// Padding of two density-scaled units on every side, scaled again by
		// AppSession.densityMultiplier.
		final int offset = (int) (2 * AppSession.getDensityScale() * AppSession.densityMultiplier);
		pager.setPadding(offset, offset, offset, offset);
	}

	private void createItemViews() {
		int count = columnCount;
		itemHolders = new ItemHolder[count];
		for (int i = 0; i < count; i++) {
			itemHolders[i] = new ItemHolder();
			View page = inflater.inflate(ResIds.home_highlight_page, null, false);
			itemHolders[i].container = (LinearLayout) page
					.findViewById(IdRes.page_container);
			AppSession.setViewSize(itemHolders[i].container,
					ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
			itemHolders[i].card1 = page.findViewById(IdRes.page_card1);
			itemHolders[i].card2 = page.findViewById(IdRes.page_card2);
			itemHolders[i].emptyCard = page.findViewById(IdRes.page_empty_card);
			itemHolders[i].nameView1 = (TransTextView) itemHolders[i].card1
					.findViewById(IdRes.highlight_name);
			itemHolders[i].listDate1 = (TransTextView) itemHolders[i].card1
					.findViewById(IdRes.list_date);
			itemHolders[i].offerPrice1 = (TransTextView) itemHolders[i].card1
					.findViewById(IdRes.offer_price);

			itemHolders[i].nameView2 = (TransTextView) itemHolders[i].card2
					.findViewById(IdRes.highlight_name);
			itemHolders[i].listDate2 = (TransTextView) itemHolders[i].card2
					.findViewById(IdRes.list_date);
			itemHolders[i].offerPrice2 = (TransTextView) itemHolders[i].card2
					.findViewById(IdRes.offer_price);

			// Index 0 of the TypedArray is card_background and index 1 is card_border, following
			// the order of this array; white is the fallback for each.
			TypedArray a = AppSession.hostActivity.obtainStyledAttributes(new int[]{AttrRes.card_background, AttrRes.card_border});
			GradientDrawable bg_drawable = new GradientDrawable();
			bg_drawable.setStroke((int) (1.0f * AppSession.getDensityScale() * AppSession.densityMultiplier), a.getColor(1, Color.WHITE));
			bg_drawable.setColor(a.getColor(0, Color.WHITE));
			// Recycled only after both colors are read into the drawable.
			a.recycle();
			// Each page builds its own drawable, which card1 and card2 of that page both receive.
			AppSession.setViewBackground(itemHolders[i].card1, bg_drawable);
			AppSession.setViewBackground(itemHolders[i].card2, bg_drawable);

			itemHolders[i].card1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppSession.trackEvent("Click", "Home_click");
					ModuleManager.changeMainMenuByChild(90, 0);
				}
			});

			itemHolders[i].card2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppSession.trackEvent("Click", "Home_click");
					ModuleManager.changeMainMenuByChild(90, 0);
				}
			});

			pageViews.add(page);
		}
	}

	// Each page shows two items; the page views are reused cyclically.
	private void bindPage(int idx) {
		int index = idx;
		// Worked example: idx 4 uses holder 4 % 3 = 1 and reads entries 8 and 9.
		int page = index % columnCount;
		index = index * 2;
		HashMap item = (HashMap) items.get(index);
		if (item != null && item.size() != 0) {
			String code = (String) item.get("code");
			// Picks the English name when checkLan(2) holds, otherwise the Chinese one; appending
			// "" turns the map value into a String.
			String name = (SettingHelper.checkLan(2) ? item.get("nameeng") : item
					.get("namechi")) + "";
			itemHolders[page].nameView1.setText(code + "   " + name);
			itemHolders[page].listDate1.setText(item.get("listdate") + "");
			String price = (String) item.get("offerp");
			// An empty price clears the text from an earlier binding of this reused view.
			itemHolders[page].offerPrice1.setText(TextUtils.isEmpty(price) ? "" : price);
		}

		index = index + 1;

		// With 5 items, page 2 puts entry 4 in card1; entry 5 does not exist, so card2 is hidden
		// and the empty placeholder card shows instead.
		if (index >= items.size()) {
			itemHolders[page].card2.setVisibility(View.GONE);
			itemHolders[page].emptyCard.setVisibility(View.VISIBLE);
		} else {
			// Both visibilities are set on each branch because the holder may last have shown a
			// page with an odd final entry.
			itemHolders[page].emptyCard.setVisibility(View.GONE);
			itemHolders[page].card2.setVisibility(View.VISIBLE);
			HashMap item2 = (HashMap) items.get(index);
			if (item2 == null || item2.size() == 0) return;
			String codeb = (String) item2.get("code");
			String nameb = (SettingHelper.checkLan(2) ? item2.get("nameeng")
					: item2.get("namechi")) + "";

			itemHolders[page].nameView2.setText(codeb + "   " + nameb);
			itemHolders[page].listDate2.setText(item2.get("listdate") + "");
			String priceb = (String) item2.get("offerp");
			itemHolders[page].offerPrice2.setText(TextUtils.isEmpty(priceb) ? "" : priceb);
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case 3:
				emptyView.setVisibility(View.GONE);
				items = msg.obj == null ? new ArrayList() : (ArrayList) msg.obj;
				// Rounds up: 5 items give (5 + 1) / 2 = 3 pages, and 4 items give 2.
				pageCount = (items.size() + 1) / 2;
				// The old listener is detached and released before a new one is built for the new
				// page count.
				pager.setOnPageChangeListener(null);
				if (pageChangeListener != null) pageChangeListener.release();
				// With a single page (one or two items) the listener receives a count of zero
				// rather than one.
				final int count = pageCount > 1 ? pageCount : 0;
				pageChangeListener = new PageIndicatorListener(count, new PageSelectListener() {
					@Override
					public void onPageSelected(int idx) {
						bindPage(idx);
					}
				}, indicatorLayout, null);
				pager.setOnPageChangeListener(pageChangeListener);
				// The adapter receives the three recycled views together with the real page count.
				pagerAdapter = new ItemPagerAdapter(pageViews, pageCount);
				pager.setAdapter(pagerAdapter);
				// The first page is bound directly here; otherwise bindPage runs only from
				// onPageSelected.
				bindPage(0);

				// Posted to the pager's queue so the height change runs after the current message
				// is handled.
				pager.post(new Runnable() {
					@Override
					public void run() {
						// The cast requires the pager's parent to be a LinearLayout.
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pager.getLayoutParams();
						lp.height = (int) (AppSession.getDensityScale() * 74 * AppSession.densityMultiplier);
						pager.setLayoutParams(lp);
					}
				});
				break;

		}
	}

	/**
	 * Views of one recycled page: card1 and card2 hold the two entries, and emptyCard takes
	 * card2's place when the page has only one entry.
	 */
	private class ItemHolder {
		LinearLayout container;
		View card1;
		View card2;
		View emptyCard;
		TransTextView nameView1, listDate1;
		TransTextView nameView2, listDate2;
		TransTextView offerPrice1;
		TransTextView offerPrice2;
	}
}
