/*
 * Hosts a set of child quote fragments in a ViewPager with a tab strip and keeps childFM pointing
 * at the fragment of the selected tab. The subclass's createTabs fills childFragments, and
 * reloadTabs then binds the adapter and picks the start tab, honouring AppStateHelper.marketIndex
 * once. Pushed quote items pass through _refresh to childFM and indexbar. Pager scrolling toggles
 * the shared AppStateHelper.isScrolling flag and flushes QuoteBatchProcessor when idle.
 */
package com.talrotia.library.mq.basefragments;

import app.quote.dispatch.QuoteBatchProcessor;
import app.res.DrawableIds;
import app.res.IdRes;
import app.res.KeyboardPopup;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class TabbedQuoteFragment extends BaseFragment {
    /**
     * Static, so these view references are shared by every instance and not tied to one fragment's
     * views.
     */
    public static ImageView searchIcon;
    public static TransTextView statusText;
    public static TransTextView headerTextA, headerTextB;
    public static LinearLayout sortBarLeft, sortBarMiddle, sortBarRight;
    public static CustomSpinner filterSpinner;

    /**
     * Empty by default; reloadTabs hides the strip only when this is null, not when it is empty.
     */
    protected String[] tabTitles = {};
    protected final int[] tabTitleIds = {DrawableIds.firstTab, DrawableIds.secondTab};
    public ViewPager viewPager;
    protected TabPagerStrip tabStrip;
    protected MyFragmentPageAdapter pageAdapter;
    protected int currentIndex;
    protected boolean[] tabEnabled;
    protected CustomSpinner sortSpinner;
    public List childFragments = new ArrayList();
    /**
     * Works with lastPageTime to limit the page correction in onPageSelected to one mismatch
     * within 50 ms of initViews.
     */
    private boolean firstPageSync = true;
    private long lastPageTime;

    /**
     * The sort button opens the sortPopupWindow of the current child only when the child is one of
     * the three list types that have one; any other child, or a missing popup, does nothing.
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.searchButton) {
                TabbedQuoteFragment.this.showPopupBar(true);
            } else if (id == IdRes.refreshButton) {
                TabbedQuoteFragment.this.refresh();
            } else if (id == IdRes.sortButton) {
                RefreshContentFragment frag = TabbedQuoteFragment.this.childFM;
                if (frag != null) {
                    if (frag instanceof StockListFragment) {
                        SortByFieldPopupWindow popup = ((StockListFragment) frag).sortPopupWindow;
                        if (popup != null) {
                            popup.show();
                        }
                    } else if (frag instanceof IndexListFragment) {
                        SortByFieldPopupWindow popup = ((IndexListFragment) frag).sortPopupWindow;
                        if (popup != null) {
                            popup.show();
                        }
                    } else if (frag instanceof WarrantListFragment) {
                        SortByFieldPopupWindow popup = ((WarrantListFragment) frag).sortPopupWindow;
                        if (popup != null) {
                            popup.show();
                        }
                    }
                }
            }
        }
    };

    /**
     * An index at or past the child count is ignored. Otherwise currentIndex, childFM and the
     * strip move together, so refreshes go to the tab being shown.
     */
    public void showTab(int index) {
        if (index >= childFragments.size()) return;
        currentIndex = index;
        childFM = (RefreshContentFragment) childFragments.get(index);
        tabStrip.setCurrentItem(currentIndex);
    }

    /**
     * filterSpinner is static, so this affects the spinner held in the shared field, whichever
     * instance set it.
     */
    @Override
    public void setRefreshEnabled(boolean enabled) {
        super.setRefreshEnabled(enabled);
        if (filterSpinner != null) {
            filterSpinner.setEnabled(enabled);
        }
    }

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Example: initViews runs at time t, and the pager selects page 0 at t + 10 ms while
        // currentIndex is 2, so page 2 is shown and the correction is switched off. A matching
        // position inside the window leaves the flag on. A pending AppStateHelper.marketIndex
        // overrides the position in every case and is not reset here.
        public void onPageSelected(int position) {
            // Right after the views are created, keep the page that was already chosen
            if (firstPageSync && System.currentTimeMillis() - lastPageTime < 50) {
                if (position != currentIndex) {
                    firstPageSync = false;
                    position = currentIndex;
                }
            }
            if (AppStateHelper.marketIndex != -1) {
                showTab(AppStateHelper.marketIndex);
            } else {
                showTab(position);
            }
        }

        public void onPageScrollStateChanged(int state) {
            // On idle, isScrolling is cleared before QuoteBatchProcessor flushes, so the flush
            // runs with the flag already false. Dragging and settling both set it back to true.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                AppStateHelper.isScrolling = false;
                QuoteBatchProcessor.flushPending();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                AppStateHelper.isScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                AppStateHelper.isScrolling = true;
            }
        }
    };

    protected abstract void createTabs(int position);

    /**
     * Recreates all child fragments for the given position.
     */
    protected void reloadTabs(int position) {
        // The list is emptied first so createTabs starts from nothing, and the adapter is set only
        // after it has been filled.
        childFragments.clear();
        createTabs(position);
        viewPager.setAdapter(pageAdapter);
        currentIndex = 0;
        // A pending marketIndex is used once and then reset to -1. If the chosen index is out of
        // range, childFM and the strip keep their previous state.
        if (AppStateHelper.marketIndex != -1) {
            currentIndex = AppStateHelper.marketIndex;
            AppStateHelper.marketIndex = -1;
        }
        if (currentIndex < childFragments.size()) {

            childFM = (RefreshContentFragment) childFragments.get(currentIndex);
            tabStrip.setTitles(viewPager, tabTitles, tabEnabled);
            if (tabTitles == null) tabStrip.setVisibility(View.GONE);
            else tabStrip.setVisibility(View.VISIBLE);
            tabStrip.setCurrentItem(currentIndex);
        }
    }

    /**
     * An empty list is not forwarded; a non-empty one goes to the current child and to indexbar,
     * whichever is present.
     */
    @Override
    public void _refresh(List quoteItems) {
        if (quoteItems.size() != 0) {
            if (childFM != null)
                childFM._refresh(quoteItems);
            if (indexbar != null)
                indexbar._refresh(quoteItems);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Must run after view is inflated, since every lookup goes through it. Only search and refresh
     * get the click listener here. The time recorded at the end opens the 50 ms window that
     * onPageSelected checks.
     */
    protected void initViews() {
        sortSpinner = (CustomSpinner) view.findViewById(IdRes.spinner);
        refresh = (ImageView) view.findViewById(IdRes.refreshButton);
        search = (ImageView) view.findViewById(IdRes.searchButton);
        AppStateHelper.setViewSize(search, 28, 28);
        AppStateHelper.setViewSize(refresh, 28, 28);
        search.setOnClickListener(tabClickListener);
        refresh.setOnClickListener(tabClickListener);
        tabStrip = (TabPagerStrip) view.findViewById(IdRes.tabStrip);
        viewPager = (ViewPager) view.findViewById(IdRes.viewPager);
        pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), childFragments);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        firstPageSync = true;
        lastPageTime = System.currentTimeMillis();

    }

    /**
     * Clears the static KeyboardPopup.visible flag each time this fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        KeyboardPopup.visible = false;
    }
}
