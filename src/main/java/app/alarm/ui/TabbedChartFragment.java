/*
 * Hosts a two-tab pager, with the alerted list at index 0 and the alarm monitor at index 1, plus a
 * chart fragment that replaces the tabs while expanded. initViews wires the views and clicks,
 * places the chart fragment and calls setupTabs. Page changes go through PageChangeListener into
 * changeMenu, which keeps childFM, the tab strip and the expand button in step. expand and
 * collapse swap the two layouts, move the refresh target between chartFragment and childFM, and
 * copy the selected items across when the monitor has loaded data. onDestroyView sets
 * pendingReset, so the first page event after a rebuild restores currentChildIndex.
 */
package app.alarm.ui;

import app.res.IdRes;
import app.res.KeyboardPopup;
import app.res.ResIds;
import app.res.StringRes;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class TabbedChartFragment extends BaseFragment {

    private int selectedIndex;

    private View rootView;

    private ViewPager viewPager;
    private MyFragmentPageAdapter pagerAdapter;
    private TabPagerStrip tabStrip;
    private List fragments;

    private RelativeLayout normalLayout, expandedLayout;
    /**
     * Static so that PinnedQuoteFragment can hide it while this fragment is active. onDestroyView
     * clears it only when it still points at this instance's view.
     */
    public static ImageView expandButton;
    private IconTextView backIcon;

    public TiOptionStore chartFragment;

    private View normalTitleView, expandedTitleView;

    public boolean expanded = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == IdRes.expand_button) {
                expand();

            } else if (id == IdRes.search_button) {
                showPopupBar(true);

            } else if (id == IdRes.back_icon) {
                AppStateHelper.trackEvent("Back", "Back_button");
                collapse();

            }
        }
    };

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // After the view was recreated, restore the previously selected tab
            if (pendingReset && page != currentChildIndex) {
                // Resetting lastChildIndex makes changeMenu take its full switch branch, not the
                // same-tab refresh branch, even though currentChildIndex equals the target page.
                lastChildIndex = -1;
                changeMenu(currentChildIndex);
                pendingReset = false;

            } else {
                pendingReset = false;
                changeMenu(page);
                updateExpandButton(page);
            }
        }
    }

    /**
     * Index 0 hides the button and index 1 shows it; any other index leaves the visibility
     * unchanged.
     */
    private void updateExpandButton(int index) {
        if (index == 0) {
            expandButton.setVisibility(View.GONE);
        } else if (index == 1) {
            expandButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        if (rootView == null) {

            return;
        }

        normalLayout = (RelativeLayout) rootView.findViewById(IdRes.normal_layout);
        expandedLayout = (RelativeLayout) rootView.findViewById(IdRes.expanded_layout);
        expandButton = (ImageView) rootView.findViewById(IdRes.expand_button);
        search = (ImageView) rootView.findViewById(IdRes.search_button);

        AppStateHelper.setViewSize(expandButton, 28, 28);
        AppStateHelper.setViewSize(search, 28, 28);

        backIcon = (IconTextView) rootView.findViewById(IdRes.back_icon);
        expandButton.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);

        tabStrip = (TabPagerStrip) rootView.findViewById(IdRes.tab_strip);
        viewPager = (ViewPager) rootView.findViewById(IdRes.view_pager);

        normalTitleView = rootView.findViewById(IdRes.normal_title);
        expandedTitleView = rootView.findViewById(IdRes.expanded_content);

        chartFragment = new TiOptionStore();
        // The chart fragment sits in the expanded container and stays attached while collapsed;
        // onDestroyView removes it.
        AppStateHelper.replaceChildFragment(this, IdRes.expanded_content, chartFragment);
        setupTabs();
    }


    public void expand() {

        normalLayout.setVisibility(View.GONE);
        expandedLayout.setVisibility(View.VISIBLE);
        expandedTitleView.setVisibility(View.VISIBLE);
        normalTitleView.setVisibility(View.GONE);
        expanded = true;

        if (chartFragment != null) {
            AppStateHelper.setRefreshFragment(chartFragment);
        }

        // Selections are copied only from a monitor tab whose data has loaded. The copy is a new
        // list, so the two adapters never share one list.
        if (childFM != null && childFM instanceof AlarmMonitorFragment) {
            if (((AlarmBaseFragment) childFM).dataLoaded) {

                List triggered = new ArrayList(((AlarmMonitorFragment) childFM).adapter.getSelectedItems());
                chartFragment.adapter.setSelectedItems(triggered);
            }
        }
    }

    public void setupTabs() {

        fragments = new ArrayList();
        String[] tabsStr;

        tabsStr = new String[]{AppStateHelper.appResources.getString(StringRes.tab_alerted), AppStateHelper.appResources.getString(StringRes.tab_monitor)};

        RefreshContentFragment quote = new PinnedQuoteFragment();
        RefreshContentFragment triggered = new AlarmMonitorFragment();

        fragments.add(quote);
        fragments.add(triggered);
        selectedIndex = 0;

        // A pending AppStateHelper.marketIndex takes priority and is consumed by resetting it to
        // -1, so it applies to one build only. For example, a marketIndex of 1 opens the monitor
        // tab. Otherwise the tab from before the rebuild is reused, which overrides the 0 set
        // above.
        if (AppStateHelper.marketIndex != -1) {
            selectedIndex = AppStateHelper.marketIndex;
            AppStateHelper.marketIndex = -1;
        } else {
            selectedIndex = currentChildIndex;

        }
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // childFM must match the starting tab before any page event, because _refresh, collapse
        // and dismissAllLoading act on it.
        childFM = (RefreshContentFragment) fragments.get(selectedIndex);

        tabStrip.setTitles(viewPager, tabsStr);
        tabStrip.setCurrentItem(selectedIndex);
        updateExpandButton(selectedIndex);
    }

    public void collapse() {
        normalLayout.setVisibility(View.VISIBLE);
        expandedLayout.setVisibility(View.GONE);
        expandedTitleView.setVisibility(View.GONE);
        normalTitleView.setVisibility(View.VISIBLE);
        expanded = false;

        // While collapsed, refresh requests go back to the current tab instead of the chart.
        AppStateHelper.setRefreshFragment(childFM);

        if (chartFragment != null) {
            chartFragment.onCollapse();
            // onCollapse runs before the chart's selection is read. That selection is copied back
            // into the monitor only when the monitor has loaded data.
            List triggered = new ArrayList(chartFragment.adapter.getSelectedItems());
            if (childFM != null && childFM instanceof AlarmMonitorFragment) {
                if (((AlarmBaseFragment) childFM).dataLoaded) {

                    ((AlarmMonitorFragment) childFM).adapter.setSelectedItems(triggered);
                }
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void _refresh(List symbols) {
        if (childFM != null) {
            // Updates go to both the current tab and the chart, whether or not the view is
            // expanded.
            childFM._refresh(symbols);
        }
        if (chartFragment != null) {
            chartFragment._refresh(symbols);
        }
    }

    @Override
    public void changeMenu(int page) {
        // Any page change made while expanded collapses first, so the tab content becomes visible
        // again.
        if (normalLayout.getVisibility() == View.GONE) {
            collapse();
        }
        // Selecting the tab that is already current, after a first switch has set lastChildIndex,
        // scrolls that tab to the top and reloads it. When lastChildIndex is -1, a full switch is
        // forced instead.
        if (lastChildIndex != -1 && currentChildIndex == page) {
            childFM.refreshChildAndScrollTop();
        } else {
            super.changeMenu(page);
            childFM = (RefreshContentFragment) fragments.get(page);
            tabStrip.setCurrentItem(page);
            updateExpandButton(page);
        }
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
        if (chartFragment != null) {
            chartFragment.setLoadingVisibility(false);
        }
    }

    public boolean pendingReset = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResIds.alarm_tabs_fragment, null, false);
        // Empties the shared direction cache that every new SectionedQuoteAdapter starts from,
        // each time this view is built.
        AlertManager.quoteCache.clear();
        initViews();
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        viewPager = null;
        childFM = null;
        if (chartFragment != null) {
            AppStateHelper.removeChildFragment(this, chartFragment);
            chartFragment = null;
        }

        fragments = null;
        if (rootView != null && expandButton == rootView.findViewById(IdRes.expand_button)) {
            expandButton = null;
        }
        // pendingReset makes the first page event after the view is rebuilt restore
        // currentChildIndex. A lastChildIndex of -1 keeps changeMenu from treating that event as a
        // tap on the same tab.
        pendingReset = true;
        lastChildIndex = -1;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the keyboard popup as hidden whenever this fragment stops.
        KeyboardPopup.visible = false;
    }
}
