/*
 * Hosts the market screen: a menu spinner picks a section, and createTabs fills childFragments and
 * the tab titles for it. setupSpinner and the tab strip listeners send user actions to changeMenu
 * and toggleSortOrder. toggleSortOrder flips the shared DisplayMode.mode between 0 and 1, updates
 * the icons and asks a sortable child to request its data again. onCreateView must inflate view
 * before initViews, which looks up the header widgets, installs the index bar and then calls
 * setupSpinner to load the current menu. The static instance points to the live fragment from
 * onCreateView until onDestroyView.
 */
package app.core;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.res.ArrayRes;
import app.res.DrawableIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.index.DisplayMode;
import app.core.CategoryListFragment;
import app.index.IndexRankingFragment;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.AltIndexBarFragment;
import com.talrotia.library.external.IndexBarFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SortableQuoteFragment;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;

public class MarketTabFragment extends TabbedQuoteFragment {

    /**
     * Maps spinner position to menu index; the identity mapping 0 to 4 makes position p open menu
     * p.
     */
    private int[] menuIndexes;

    /**
     * Cleared in onDestroyView only while it still points to that fragment, so an older fragment's
     * teardown does not wipe a newer one.
     */
    public static MarketTabFragment instance = null;
    private TransTextView emptyHint;

    /**
     * Flips DisplayMode.mode between 0 and 1, leaving any other value as it is; the icon is
     * tabTitleIds[mode], so tabTitleIds needs at least two entries.
     */
    private void toggleSortOrder() {
        if (DisplayMode.mode == 0) DisplayMode.mode = 1;
        else if (DisplayMode.mode == 1) DisplayMode.mode = 0;
        filterSpinner.setSpinnerIcon(tabTitleIds[DisplayMode.mode]);
        // Only a sortable child is updated: it gets the new mode and requests again, re-sorts when
        // the mode returns to 0, gets message 2 on its handler and has its loading view hidden.
        if (childFM instanceof SortableQuoteFragment) {
            SortableQuoteFragment.setDisplayMode(DisplayMode.mode);
            childFM.performRequest();
            if (DisplayMode.mode == 0) ((SortableQuoteFragment) childFM).refreshSort();
            childFM.mHandler.sendEmptyMessage(2);
            childFM.setLoadingVisibility(false);
        }
        // The new mode is saved whatever the type of the child.
        SettingHelper.saveMarketViewMode();
    }

    private void setupSpinner() {
        // The five strings must stay in the same order as cases 0 to 4 in createTabs, since a
        // position is passed straight through as the menu index.
        menuIndexes = new int[]{0, 1, 2, 3, 4};
        String[] array = new String[]{
                AppSession.getString(StringRes.menu_us_stocks),
                AppSession.getString(StringRes.menu_ranking),
                AppSession.getString(StringRes.menu_warrants),
                AppSession.getString(StringRes.menu_adr),
                AppSession.getString(StringRes.menu_index_ranking)
        };
        sortSpinner.setAdapter(new CustomSpinnerTwoAdapter(
                AppSession.hostActivity,
                array));
        sortSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(menuIndexes[position]);
            }
        });

        // The filter spinner shows only the icon for the current mode; a click toggles the mode
        // and gives the current tab the matching title.
        filterSpinner.setSpinnerIcon(tabTitleIds[DisplayMode.mode]);
        filterSpinner.setTextViewVisibility(false);
        filterSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSortOrder();
                tabStrip.selectTab(currentIndex, tabTitleIds[DisplayMode.mode]);
            }
        });

        // Opens the menu that was current when the view was built.
        changeMenu(currentChildIndex);
    }

    @Override
    public void showTab(int index) {
        super.showTab(index);
    }

    @Override
    protected void createTabs(int menuIndex) {
        // Resets the shared header widgets before the switch turns on what each menu needs; the ad
        // container is shown again only in menu 4, and refresh is hidden when online with a
        // non-zero updateType.
        if (adContainer != null)
			adContainer.setVisibility(View.GONE);
        sortBarLeft.setVisibility(View.GONE);
        headerTextB.setVisibility(View.GONE);
        // emptyHint is shown outside demo mode, then hidden again by menus 0, 2 and 3.
        if (!AppSession.isDemoMode()) {
            emptyHint.setVisibility(View.VISIBLE);
        }
        refresh.setVisibility(AccountState.isOnline() && SettingHelper.updateType != 0 ? View.GONE : View.VISIBLE);
        switch (menuIndex) {
            case 0:
                searchIcon.setVisibility(View.GONE);
                filterSpinner.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                tabEnabled = new boolean[]{false, false, false};
                tabTitles = AppSession.appResources.getStringArray(ArrayRes.us_stock_tabs);
                // Each child is a stock list for one category code; tab order follows the order of
                // the adds and must match the order of the us_stock_tabs titles.
                childFragments.add(USStockListFragment.newInstance("16"));
                childFragments.add(USStockListFragment.newInstance("US.NASDAQ"));
                childFragments.add(USStockListFragment.newInstance("US.NYSE"));
                childFragments.add(USStockListFragment.newInstance("US.NYSE-M"));
                childFragments.add(USStockListFragment.newInstance("US.ARCA"));
                break;

            case 1:
                searchIcon.setVisibility(View.VISIBLE);
                searchIcon.setImageDrawable(AppSession.getDrawableById(DrawableIds.ic_search));
                filterSpinner.setVisibility(View.GONE);
                tabEnabled = null;
                tabTitles = AppSession.appResources.getStringArray(ArrayRes.ranking_tabs);
                childFragments.add(new RankingFragment());
                childFragments.add(new IndustryFragment());
                break;

            case 2:
                searchIcon.setVisibility(View.VISIBLE);
                filterSpinner.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                tabEnabled = new boolean[]{false, false, false};
                tabTitles = AppSession.appResources.getStringArray(ArrayRes.warrant_tabs);
                childFragments.add(CategoryListFragment.newInstance("SEC.3"));
                childFragments.add(CategoryListFragment.newInstance("SEC.4"));
                childFragments.add(CategoryListFragment.newInstance("SEC.5"));
                childFragments.add(CategoryListFragment.newInstance("SEC.6"));
                childFragments.add(CategoryListFragment.newInstance("SEC.7"));
                childFragments.add(CategoryListFragment.newInstance("SEC.8"));
                break;

            case 3:
                searchIcon.setVisibility(View.VISIBLE);
                filterSpinner.setVisibility(View.GONE);
                emptyHint.setVisibility(View.GONE);
                tabEnabled = null;
                // Null titles for a menu that holds a single child.
                tabTitles = null;
                // Both modes show the category list; its subscriptions follow the streaming mode
                // themselves.
                if (AccountState.isStreamingMode()) {
                    childFragments.add(CategoryListFragment.newInstance("ADR"));
                } else {
                    childFragments.add(CategoryListFragment.newInstance("ADR"));
                }
                break;
            case 4:
                // The ad is loaded under the page name "Market" only when an ad container exists;
                // refresh is hidden for this menu whatever the online state.
                if (adContainer != null){
                    adContainer.setVisibility(View.VISIBLE);
                    loadAdForPage("Market");
                }
                searchIcon.setVisibility(View.GONE);
                filterSpinner.setVisibility(View.GONE);
                refresh.setVisibility(View.GONE);
                tabEnabled = null;
                tabTitles = null;
                childFragments.add(IndexRankingFragment.create(5));
                break;

            case 5:
                // No spinner position reaches menu 5, since menuIndexes only covers 0 to 4.
                searchIcon.setVisibility(View.VISIBLE);
                filterSpinner.setVisibility(View.GONE);
                tabEnabled = new boolean[]{false, false, false};
                searchIcon.setImageDrawable(AppSession.getDrawableById(DrawableIds.ic_search));
                tabTitles = AppSession.appResources.getStringArray(ArrayRes.constituent_tabs);
                // Three constituent lists; their category codes also decide which screen name
                // ConstituentFragment tracks.
                childFragments.add(ConstituentFragment.newInstance("US.NDI3K"));
                childFragments.add(ConstituentFragment.newInstance("US.DJI30"));
                childFragments.add(ConstituentFragment.newInstance("US.SPI500"));
                break;

            default:
                break;
        }
    }

    @Override
    public void changeMenu(int menuIndex) {
        // Picking the menu already shown, once a child has been shown and with
        // AppSession.marketIndex at -1, only refreshes the current child and scrolls it to the
        // top; any other pick rebuilds the tabs, updates the spinner selection and clears
        // IndexBarFragment.pendingReset.
        if(lastChildIndex!= -1 && AppSession.marketIndex==-1 && currentChildIndex == menuIndex){
            if (childFM != null) {
                childFM.refreshChildAndScrollTop();
            }
        } else {
            super.changeMenu(menuIndex);
            reloadTabs(menuIndex);
            sortSpinner.setSelection(menuIndex);
            if(IndexBarFragment.pendingReset) {
                IndexBarFragment.pendingReset = false;
            }
        }
    }

    @Override
    public void dismissAllLoading(){
        // Nothing happens before a child exists.
        if(childFM!=null){
            childFM.setLoadingVisibility(false);
        }
    }

    public void watchSpinnerWidth(){
        if(sortSpinner != null){
            sortSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] xy = new int[2];
                    sortSpinner.getLocationInWindow(xy);
                    xy[0] = (int) (xy[0] + sortSpinner.getWidth() * 0.20);
                    // The listener removes itself on the first layout pass, so its body runs once.
                    sortSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        // These widgets must be assigned before setupSpinner runs at the end, because it uses
        // filterSpinner and loads a menu, and createTabs touches searchIcon and emptyHint.
        filterSpinner = (CustomSpinner) view.findViewById(IdRes.filter_spinner);
        searchIcon = (ImageView) view.findViewById(IdRes.search_icon);
        AppSession.setViewSize(searchIcon, 28, 28);
        searchIcon.setOnClickListener(tabClickListener);

        sortBarLeft = (LinearLayout) view.findViewById(IdRes.sort_bar_left);
        headerTextA = (TransTextView) view.findViewById(IdRes.header_text_a);
        headerTextB = (TransTextView) view.findViewById(IdRes.header_text_b);
        emptyHint = (TransTextView) view.findViewById(IdRes.empty_hint);
        // Streaming accounts get the alternative index bar; either kind is placed in the index bar
        // container as a child fragment.
        indexbar = AccountState.isStreamingMode() ? new AltIndexBarFragment() : new IndexBarFragment();
        AppSession.replaceChildFragment(this,IdRes.indexbar_container,indexbar);
        // Selecting a tab reapplies the current mode's title, and reselecting the same tab toggles
        // the mode as the filter spinner does.
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                tabStrip.selectTab(currentIndex, tabTitleIds[DisplayMode.mode]);
            }

            @Override
            public void onTabReselected(int position) {
                toggleSortOrder();
                tabStrip.selectTab(position, tabTitleIds[DisplayMode.mode]);
            }
        });
        setupSpinner();
        watchSpinnerWidth();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        view = inflater.inflate(ResIds.us_market_tab, null);
        // The shared display mode is passed to SortableQuoteFragment before initViews loads the
        // first menu.
        SortableQuoteFragment.setDisplayMode(DisplayMode.mode);
        super.addAd(view);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

}
