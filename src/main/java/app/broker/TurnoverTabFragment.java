/*
 * Hosts two content pages, BrokerStockFragment and BrokerFragment, in a ViewPager with a title tab
 * strip, together with refresh and search buttons and an index bar child fragment. Page selections
 * flow from onPageSelected into changeMenu. changeMenu either points childFM at the selected page
 * or, when the current tab is chosen again, asks that page to refresh and scroll to the top.
 * onDestroy marks the fragment so that, once its view is built again, the first page selection
 * returns to the tab chosen before.
 */
package app.broker;

import app.res.ArrayRes;
import app.res.IdRes;
import app.res.ResIds;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class TurnoverTabFragment extends BaseFragment {
	private ViewPager viewPager;
	private TabPagerStrip tabStrip;
	/**
	 * Static reference to the fragment whose view was most recently created, set in onCreateView.
	 */
	public static TurnoverTabFragment instance;
	private String[] titles;
	private ArrayList fragments;
	private MyFragmentPageAdapter pagerAdapter;
	/**
	 * Set by onDestroy and cleared by the first onPageSelected call afterwards.
	 */
	private boolean pendingReset;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting lastChildIndex to -1 makes changeMenu skip its reselect shortcut on its next
		// call.
		lastChildIndex = -1;
		pendingReset = true;
	}

	@Override
	public void changeMenu(int position) {
		// Choosing the current tab again does not switch pages. refreshChildAndScrollTop's result
		// decides whether performRequest is also sent.
		if (lastChildIndex != -1) {
			if (currentChildIndex == position) {
				if (childFM.refreshChildAndScrollTop()) {
					childFM.performRequest();
				}
				return;
			}
		}
		// Full switch: the base class handles the change, then childFM and the tab strip follow
		// the new position, which must be 0 or 1 for the two pages.
		super.changeMenu(position);
		childFM = (RefreshContentFragment) fragments.get(position);
		tabStrip.setCurrentItem(position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		view = inflater.inflate(ResIds.turnover_main, null);
		initViews();
		return view;
	}

	protected void initViews() {
		tabStrip = (TabPagerStrip) view.findViewById(IdRes.tab_pager_strip);
		viewPager = (ViewPager) view.findViewById(IdRes.view_pager);
		refresh = (ImageView) view.findViewById(IdRes.refresh_button);
		search = (ImageView) view.findViewById(IdRes.search_button);
		AppSession.setViewSize(refresh, 28, 28);
		AppSession.setViewSize(search, 28, 28);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupBar(true);
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// after the view is recreated, go back to the previously selected tab once
				if (pendingReset && index != currentChildIndex) {
					// Cleared so changeMenu switches fully instead of returning early. If the
					// selected page already equals currentChildIndex, pendingReset is cleared below.
					lastChildIndex = -1;
					changeMenu(currentChildIndex);
					pendingReset = false;
				} else {
					pendingReset = false;
					changeMenu(index);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		indexbar = new IndexBarFragment();
		AppSession.replaceChildFragment(this, IdRes.index_bar, (IndexBarFragment) indexbar);

		// The tab titles come from a string array resource, and setTitles pairs them with the
		// pages by index.
		titles = AppSession.appResources.getStringArray(ArrayRes.turnover_tab_titles);

		fragments = new ArrayList();
		fragments.add(new BrokerStockFragment());
		fragments.add(new BrokerFragment());

		pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setTitles(viewPager, titles);
		// Starts childFM and the tab strip on currentChildIndex.
		childFM = (RefreshContentFragment) fragments.get(currentChildIndex);
		tabStrip.setCurrentItem(currentChildIndex);

	}

	@Override
	public void _refresh(List refreshables) {
		// Only the index bar receives the refreshables here. The pages are not passed them.
		if (indexbar != null)
			indexbar._refresh(refreshables);

	}

	@Override
	public void _refreshUI(Message msg) {

	}

	@Override
	public void dismissAllLoading() {
		// Hides the loading indicator of the current page only.
		if (childFM != null)
			childFM.setLoadingVisibility(false);
	}
}
