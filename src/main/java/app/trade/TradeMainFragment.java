/*
 * Runs the trading screen: a ViewPager of trade pages under a tab strip, a title bar with refresh,
 * search, sort, filter and back icons, an account drop-down, and a detail pane that takes the
 * pager's place for a while. onCreateView inflates the layout and calls initViews, which wires the
 * icons, builds the account popup and then the pages. Each page change decides which icons show,
 * whether the account list gains an 'all' entry, and which page becomes childFM, the page that
 * receives data pushes, refreshes and account changes. showDetailFragment swaps in a detail
 * fragment, and the back icon leads to showMainContent or showMainFromDetail.
 */
package app.trade;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.account.AppConfig;
import app.lanlatix.EipoFragment;
import app.history.HistoryFragment;
import app.portfolio3.TradeConnection;
import app.ui.AppBridge;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.List;

public class TradeMainFragment extends BaseFragment{
    /**
     * Static, so they outlive the view that created them; they point at the icons of the most
     * recently created view, and onDestroyView sets both to null.
     */
    public static ImageView sortIcon,filterIcon;
    IconTextView backButton;
    LinearLayout emptyLayout;
    /**
     * The order page at index 0 when TradeUtils.isFeatureEnabled() is false; localMarketFragment
     * holds index 0 otherwise.
     */
    PlaceOrderHKFragment orderFragment;
    PlaceOrderWithQuoteFragment localMarketFragment;
    /**
     * The page at index 2; the sort icon opens its sortPopup when currentChildIndex is 2.
     */
    PortfolioFragment orderBookFragment;
    private LinearLayout mainContent;
    /**
     * The fragment now shown in detail_content; the back-icon handler picks how to return by its
     * type.
     */
    private RefreshContentFragment detailFragment;
    private ViewPager viewPager;

    /**
     * The page at index 1; its basicTabSelected flag decides whether the filter icon shows and
     * whether a filter click opens its drawer.
     */
    OrderStatusFragment portfolioFragment;

    /**
     * The page at index 3; a filter click opens its drawer with no further check.
     */
    TradeHistoryFragment historyFragment;
    /**
     * The last fixed page, at index 4; optional pages follow it from index 5 on.
     */
    HistoryFragment historyBookFragment;
    /**
     * Optional pages; each stays null unless initTabs finds its function code in
     * AppConfig.functionList.
     */
    com.talrotia.android.iq.hybrid.Corporate.CorporateFragment corporateFragment;
    com.talrotia.android.iq.hybrid.eStatement.EStatementFragment eStatementFragment;
    com.talrotia.android.iq.hybrid.FundIO.FundInOutFragment fundIoFragment;
    EipoFragment eipoFragment;

    private MyFragmentPageAdapter pagerAdapter;
    private FrameLayout detailContent;
    private TransTextView detailTitle, itradeMenu;
    RelativeLayout titleBar;
    View indexBarContent;
    private LinearLayout accountSelectLayout;
    private TransTextView accountText;
    private AccountPopup accountSelector;
    private TabPagerStrip tabStrip;
    /**
     * True while the page is 1, 3 or 4, as set by isAccountFilterTab; account picks are then
     * stored per page group instead of in selectedAccountIndex.
     */
    private boolean accountFilterActive;
    /**
     * Within filter mode, true only on page 4, whose pick goes to allAccountIndex; pages 1 and 3
     * share tradeAccountIndex.
     */
    private boolean accountSingleMode;
    /**
     * Sized to menuTitles in initTabs, so toArray fills it exactly.
     */
    private String[] tabTitles;
    /**
     * Time at which initTabs finished; onPageSelected treats a selection within 50 ms of it as a
     * setup echo.
     */
    private long lastSwitchTime;
    /**
     * Static handle to the live instance, set in onCreateView and cleared in onDestroyView only if
     * it still points at this object.
     */
    public static TradeMainFragment instance;

    /**
     * Index of the page treated as current; initTabs chooses it and changeMenu updates it.
     */
    private int selectedIndex = 0;
    /**
     * Pages in tab order; must stay index-aligned with menuTitles.
     */
    private ArrayList pageFragments = new ArrayList();
    private ArrayList menuTitles = null;
    /**
     * True from the end of initTabs until onPageSelected consumes the first setup echo.
     */
    private boolean firstSwitch = true;
    /**
     * -2 means no account has been chosen yet. onDestroyView resets it, so the next view picks the
     * account through TradeUtils again.
     */
    private int selectedAccountIndex = -2;
    /**
     * Position picked on pages 1 and 3; that list may start with the 'all' entry, so it need not
     * match a plain watchlist position.
     */
    private int tradeAccountIndex = 0;
    /**
     * Position picked on page 4; like tradeAccountIndex, onDestroyView resets it to 0.
     */
    private int allAccountIndex = 0;
    /**
     * Backing list handed to accountSelector and rebuilt in place by updateAccountList.
     */
    private ArrayList accountList = new ArrayList();
    /**
     * One click handler for all title-bar icons, dispatching on view id; sort opens the popup of
     * the page at currentChildIndex 1, 2 or 3, and does nothing on other pages.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.sort) {
                if (currentChildIndex == 1) {
                    portfolioFragment.sortPopup.show();
                } else if (currentChildIndex == 2) {
                    orderBookFragment.sortPopup.show();
                } else if (currentChildIndex == 3) {
                    historyFragment.sortPopup.show();
                }
            } else if (id == R.id.refresh) {
                refresh();
            } else if (id == R.id.search) {
                showPopupBar(true);
            } else if (id == R.id.filter) {
                // Filter acts only while page 1 or page 3 is current, and on page 1 only while its
                // basic tab is selected.
                if (childFM instanceof OrderStatusFragment) {
                    if (portfolioFragment.basicTabSelected) {
                        portfolioFragment.toggleFilterDrawer();
                    }
                }
                if (childFM instanceof TradeHistoryFragment) {
                    historyFragment.toggleDrawer();
                }
            } else if (id == R.id.trade_title_canBack) {
                // Order details return with refresh hidden and filter shown, fund-in details
                // return with refresh shown; other detail types are not handled here.
                if (detailFragment instanceof OrderDetailFragment) {
                    showMainFromDetail();
                }
                if (detailFragment instanceof com.talrotia.android.iq.hybrid.FundIO.FundInDetailFragment) {
                    showMainContent();
                }
            }
        }
    };

    /**
     * Builds the account popup from MainHelper.getWatchlist(), installs its selection listener,
     * then chooses the account shown first.
     */
    private void initAccountSelector() {
        accountSelectLayout = (LinearLayout) view.findViewById(R.id.trade_bar_acc_select);
        accountText = (TransTextView) view.findViewById(R.id.trade_bar_acc);
        AppBridge.setTextSizeScaled(accountText, 18);
        ImageView profileImageView = (ImageView) view.findViewById(R.id.trade_bar_acc_img);
        AppBridge.setViewSize(profileImageView, 20, 24);
        ImageView selectImageView = (ImageView) view.findViewById(R.id.img_select);
        AppBridge.setViewSize(selectImageView, 16, 16);

        accountFilterActive = false;
        accountSingleMode = false;
        accountSelector = new AccountPopup(MainHelper.getWatchlist());
        accountSelector.setSelectionListener(new AccountPopup.OnAccountSelectedListener() {
            @Override
            public void onSelected(int position, String name) {
                // Where a pick is stored depends on the current page group, so
                // refreshAccountSelection can restore the right one after a page switch; only
                // picks outside filter mode update selectedAccountIndex and AppConfig.appVersion,
                // which is later used to find the account again by name.
                if (accountFilterActive) {
                    if (accountSingleMode) {
                        allAccountIndex = position;
                    } else {
                        tradeAccountIndex = position;
                    }
                } else {
                    selectedAccountIndex = position;
                    AppConfig.appVersion = name;
                }
                accountText.setText(name);
                // childFM is assigned only in initTabs and changeMenu, hence the null check.
                if (childFM != null) {
                    childFM.updateAccount(name);
                }
            }
        });
        // With zero or several accounts the arrow is shown and a tap opens the popup under the
        // title bar; with exactly one account there is nothing to choose, so its name is only
        // displayed and stored in AppConfig.appVersion.
        if (MainHelper.getWatchlist().size() != 1) {
            selectImageView.setVisibility(View.VISIBLE);
            accountSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops a repeated tap from opening a second popup.
                    if (!accountSelector.isShowing()) {
                        accountSelector.showPopup(titleBar, false);
                    }
                }
            });
            // On first creation the account is taken from TradeUtils. On later creations it is
            // restored by the name saved in AppConfig.appVersion.
            if (selectedAccountIndex == -2) {
                selectedAccountIndex = TradeUtils.setAccountDisplay(accountText);
                accountSelector.setSelectedIndex(selectedAccountIndex);
            } else {
                accountSelector.selectAccount(AppConfig.appVersion);
            }
        } else {
            selectImageView.setVisibility(View.GONE);
            selectedAccountIndex = TradeUtils.setAccountDisplay(accountText);
            AppConfig.appVersion = accountText.getText();
        }
    }

    /**
     * Looks up views in the inflated layout, sizes and wires the title-bar icons, and builds the
     * account selector before the tabs, because the page listener set up in initTabs uses
     * accountSelector and accountSelectLayout.
     */
    private void initViews() {
        itradeMenu = (TransTextView) view.findViewById(R.id.menu_itrade);
        detailTitle = (TransTextView) view.findViewById(R.id.detail_title);
        detailContent = (FrameLayout) view.findViewById(R.id.detail_content);
        mainContent = (LinearLayout) view.findViewById(R.id.main_content);
        emptyLayout = (LinearLayout)view.findViewById(R.id.empty_linearlayout);
        titleBar = (RelativeLayout) view.findViewById(R.id.tradetitle);
        indexBarContent = view.findViewById(R.id.indexbar_content);

        refresh = (ImageView) view.findViewById(R.id.refresh);
        search = (ImageView) view.findViewById(R.id.search);

        sortIcon = (ImageView) view.findViewById(R.id.sort);
        filterIcon = view.findViewById(R.id.filter);
        backButton = (IconTextView)view.findViewById(R.id.trade_title_canBack);
        AppBridge.setViewSize(sortIcon, 28, -1);
        AppBridge.setViewSize(filterIcon, 28, -1);
        AppBridge.setViewSize(refresh, 28, 28);
        AppBridge.setViewSize(search, 28, 28);

        refresh.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        sortIcon.setOnClickListener(clickListener);
        filterIcon.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        tabStrip = (TabPagerStrip)view.findViewById(R.id.id_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);
        initAccountSelector();
        initTabs();
    }

    /**
     * Rebuilds pages and titles from scratch, attaches them to the pager and picks the starting
     * page.
     */
    private void initTabs() {
        // A new list each time, so pages from an earlier view are not reused.
        pageFragments = new ArrayList();
        if(menuTitles != null && menuTitles.size() > 0){
            menuTitles.clear();
        }else{
            menuTitles = new ArrayList();
        }
        menuTitles.add(AppBridge.getFormattedString(R.string.trade_place_order));
        menuTitles.add(AppBridge.getFormattedString(R.string.trade_order_book));
        menuTitles.add(AppBridge.getFormattedString(R.string.trade_trade_portfolio));
        menuTitles.add(AppBridge.getFormattedString(R.string.trade_trade_history));


        portfolioFragment = new OrderStatusFragment();

        orderBookFragment = new PortfolioFragment();
        historyFragment = new TradeHistoryFragment();
        orderFragment = new PlaceOrderHKFragment();

        // Index 0 is the quote-based order page when the feature is on; otherwise it is the HK
        // order page, which gets this fragment as its account selector and starts with the
        // local-market refresh state.
        if(TradeUtils.isFeatureEnabled()){
            localMarketFragment = new PlaceOrderWithQuoteFragment();
            pageFragments.add(localMarketFragment);
        }else {
            orderFragment.setAccountSelector(this);
            pageFragments.add(orderFragment);
            updateRefreshByMarket(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local));
        }

        pageFragments.add(portfolioFragment);
        pageFragments.add(orderBookFragment);
        pageFragments.add(historyFragment);

        menuTitles.add(AppBridge.getFormattedString(R.string.trade_history_book));
        historyBookFragment = new HistoryFragment();
        pageFragments.add(historyBookFragment);
        // Each optional tab is added only when its code is in AppConfig.functionList. Title and
        // fragment must be appended together so both lists stay index-aligned, and the index of
        // each optional tab depends on which earlier ones are present.
        if(AppConfig.functionList.contains("10001")){
            menuTitles.add(AppBridge.getFormattedString(R.string.trade_trade_eipo));
            eipoFragment = new EipoFragment();
            pageFragments.add(eipoFragment);
        }
        if(AppConfig.functionList.contains("10002") || AppConfig.functionList.contains("10007")) {
            menuTitles.add(AppBridge.getFormattedString(R.string.trade_fund_io));
            fundIoFragment = new com.talrotia.android.iq.hybrid.FundIO.FundInOutFragment();
            pageFragments.add(fundIoFragment);
        }
        if(AppConfig.functionList.contains("10004")) {
            menuTitles.add(AppBridge.getFormattedString(R.string.trade_eStatement));
            eStatementFragment = new com.talrotia.android.iq.hybrid.eStatement.EStatementFragment();
            pageFragments.add(eStatementFragment);
        }
        if(AppConfig.functionList.contains("10003")) {
            menuTitles.add(AppBridge.getFormattedString(R.string.trade_corporate));
            corporateFragment = new com.talrotia.android.iq.hybrid.Corporate.CorporateFragment();
            pageFragments.add(corporateFragment);
        }

        tabTitles =  new String[menuTitles.size()];
        pagerAdapter = new MyFragmentPageAdapter(TradeMainFragment.this, getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
        // recreated on every switch.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A selection within 50 ms of setup, while firstSwitch is still true, that differs
                // from selectedIndex is treated as a pager echo and overridden. Example: initTabs
                // picks 3 and the pager reports 0 at 20 ms, so position becomes 3; the same report
                // at 80 ms is honoured.
                boolean keepStart = firstSwitch&& System.currentTimeMillis()-lastSwitchTime<50L&&position!=selectedIndex;
                if (keepStart) position = selectedIndex;
                // Icon rules by page: sort is hidden on every page; refresh follows the market on
                // page 0, is hidden on pages 1 to 4 and shown on optional pages from 5.
                if (position == 0) {
                    sortIcon.setVisibility(View.GONE);
                    if(TradeUtils.isFeatureEnabled()){
                        updateRefreshByMarket(localMarketFragment.currentMarket);
                    }else{
                        updateRefreshByMarket(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local));
                    }
                } else if (position == 4) {
                    sortIcon.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                } else if (position > 4) {
                    sortIcon.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                } else {
                    sortIcon.setVisibility(View.GONE);
                    refresh.setVisibility(View.GONE);
                }

                // Filter shows on page 3 always and on page 1 only while its basic tab is
                // selected.
                if (position==1||position==3) {
                    if (position==1) filterIcon.setVisibility(portfolioFragment.basicTabSelected?View.VISIBLE:View.GONE);
                    if (position==3) filterIcon.setVisibility(View.VISIBLE);
                }else{
                    filterIcon.setVisibility(View.GONE);
                }

                // isAccountFilterTab also sets the flags that the selection listener and
                // refreshAccountSelection read, so it must run before refreshAccountSelection
                // below.
                if(isAccountFilterTab(position)){
                    updateAccountList(true);
                }else{
                    updateAccountList(false);
                }
                // A page change fired right after setup keeps the initially selected page
                if (!keepStart) {
                    // A pending trade mode from MainHelper wins over the page that was swiped to.
                    if (MainHelper.getMode() != -1) {
                        changeMenu(MainHelper.getMode());
                    } else {
                        changeMenu(position);
                        if (accountSelectLayout.getVisibility() == View.VISIBLE) {
                            refreshAccountSelection();
                        }
                    }
                }else{
                    // Consumes the one-time echo guard.
                    firstSwitch = false;
                    position = selectedIndex;
                    if (MainHelper.getMode() != -1) {
                        changeMenu(MainHelper.getMode());
                    } else {
                        changeMenu(selectedIndex);
                        if (accountSelectLayout.getVisibility() == View.VISIBLE) {
                            refreshAccountSelection();
                        }
                    }
                }
            }
        });
        // Starts at page 0 when arriving from another menu, else at the last child index; a
        // pending trade mode overrides both and is cleared, and a set display flag, checked last,
        // brings back the last child index and is cleared.
        if ((ModuleManager.lastMenuId!=-1)&&(ModuleManager.lastMenuId!=ModuleManager.curMenuId)){
            selectedIndex = 0;
        }else{
            selectedIndex = currentChildIndex;
        }
        if(MainHelper.getMode()!=-1){
            selectedIndex = MainHelper.getMode();
            MainHelper.setTradeMode(-1);
        }
        if(MainHelper.getDisplayFlag()){
            selectedIndex = currentChildIndex;
            MainHelper.setDisplayFlag(false);
        }
        // Assigned directly so the chosen page is current even before onPageSelected runs.
        childFM = (RefreshContentFragment) pageFragments.get(selectedIndex);
        tabStrip.setTitles(viewPager,(String[]) menuTitles.toArray(tabTitles));
        tabStrip.setCurrentItem(selectedIndex);
        tabStrip.setmTabItemWidthShouldWrap(true);
        // Arms the echo guard in onPageSelected, timed from the end of setup.
        firstSwitch = true;
        lastSwitchTime = System.currentTimeMillis();
    }

    /**
     * Rebuilds the popup's list from the watchlist; with includeAll and at least two accounts an
     * 'all' entry goes in at position 0. Example: [A, B] becomes [All, A, B], while [A] stays [A].
     */
    private void updateAccountList(boolean includeAll){
        if(accountList.size()>0){
            accountList.clear();
        }
        accountList.addAll(MainHelper.getWatchlist());
        if(includeAll&&accountList.size()>1){
            accountList.add(0,AppBridge.getFormattedString(R.string.acc_all));
        }
        accountSelector.setAccounts(accountList);
    }

    /**
     * Besides answering, sets the mode flags for the page: 1 and 3 give active and not single, 4
     * gives active and single, and any other index clears active.
     */
    public boolean isAccountFilterTab(int index){
        accountFilterActive = true;
        accountSingleMode = false;
        if(index==1){
            return true;
        }else if(index==3){
            return true;
        }else if(index==4){
            accountSingleMode = true;
            return true;
        }
        accountFilterActive = false;
        return false;
    }

    /**
     * Hides the title bar and index bar with a push-up animation and shows emptyLayout in their
     * place; showTitleBar undoes each step.
     */
    public void hideTitleBar(){
        titleBar.setAnimation(AnimationUtils.loadAnimation(AppBridge.getMainActivity(),R.anim.title_push_up_out));
        titleBar.setVisibility(View.GONE);
        titleBar.setAnimation(AnimationUtils.loadAnimation(AppBridge.getMainActivity(),R.anim.title_push_up_out));
        indexBarContent.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void showTitleBar(){
        titleBar.setAnimation(AnimationUtils.loadAnimation(AppBridge.getMainActivity(),R.anim.title_push_up_in));
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setAnimation(AnimationUtils.loadAnimation(AppBridge.getMainActivity(),R.anim.title_push_up_in));
        indexBarContent.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Sends a non-empty data push to the current page, the index bar and the repository's popup
     * list, with MainHelper's version flag raised while they run; an empty list changes nothing.
     */
    @Override
    public void _refresh(List msg) {
        if (msg.size() == 0) return;
        MainHelper.setVersionFlag(true);
        if(childFM!=null)
            childFM._refresh(msg);
        if(indexbar!=null)
            indexbar._refresh(msg);
        AppBridge.getRepository().refreshPopupList(msg);
        MainHelper.setVersionFlag(false);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Measured height is 0 until the bar has been measured once.
     */
    public int getTitleBarHeight(){
        return titleBar.getMeasuredHeight();
    }

    @Override
    public void dismissAllLoading(){
        if(childFM!=null){
            childFM.setLoadingVisibility(false);
        }
    }


    public int getCurrentPageIndex(){
        return viewPager.getCurrentItem();
    }

    /**
     * After the base class has run, indexes past the last page are ignored; otherwise the page
     * becomes selectedIndex and childFM, and the tab strip moves to it.
     */
    @Override
    public void changeMenu(int index) {
        super.changeMenu(index);
        if(index>=pageFragments.size()){
            return;
        }
        selectedIndex= index;
        if(MainHelper.getDisplayFlag()){
            MainHelper.setDisplayFlag(false);
        }
        childFM = (RefreshContentFragment) pageFragments.get(selectedIndex);
        tabStrip.setCurrentItem(selectedIndex);
    }

    /**
     * Returns from a detail view with refresh shown: the detail fragment goes to
     * AppBridge.swapFragments and the main content slides in from the right.
     */
    public void showMainContent(){
        refresh.setVisibility(View.VISIBLE);
        accountSelectLayout.setVisibility(View.VISIBLE);
        detailContent.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        detailTitle.setVisibility(View.GONE);
        itradeMenu.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        search.setVisibility(View.VISIBLE);
        AppBridge.swapFragments(this, detailFragment);
        mainContent.startAnimation(AnimationUtils.loadAnimation(AppBridge.getAppContext(), R.anim.push_right_in));
    }

    /**
     * Return path for order details: refresh stays hidden and the filter icon shows again.
     */
    public void showMainFromDetail(){
        refresh.setVisibility(View.GONE);
        accountSelectLayout.setVisibility(View.VISIBLE);
        filterIcon.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);
        detailContent.setVisibility(View.GONE);
        itradeMenu.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        AppBridge.swapFragments(this, detailFragment);
        mainContent.startAnimation(AnimationUtils.loadAnimation(AppBridge.getAppContext(), R.anim.push_right_in));
    }

    public String getAccountText(){
        return accountText.getText();
    }


    public void setFilterVisible(boolean isVisible){
        filterIcon.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    /**
     * Sets refresh visibility for the order page's market: shown for A-stock, shown for US only
     * when US streaming or snapshot is enabled, hidden for local, global and GM; an empty or
     * unknown market leaves it as is. Local also initialises AccountState if it is not yet.
     */
    public void updateRefreshByMarket(String market){
        if(TextUtils.isEmpty(market)){
            return;
        }

        if(market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local))){
            if(!AccountState.isInitialized()){
                AccountState.initialize();
            }
            refresh.setVisibility(View.GONE);
        }else if(market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock))){
            refresh.setVisibility(View.VISIBLE);
        }else if(market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_global))){
            refresh.setVisibility(View.GONE);
        }else if(market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_us))){
            if(AccountState.isUsStreamingEnabled() || AccountState.isUsSnapshotEnabled()){
                refresh.setVisibility(View.VISIBLE);
            }else {
                refresh.setVisibility(View.GONE);
            }
        }else if(market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_gm))){
            refresh.setVisibility(View.GONE);
        }
    }


    /**
     * Hides refresh, the account selector, search and the menu label, shows the back icon, and
     * slides the detail into detail_content from the left; detailFragment is kept so the back icon
     * knows how to return.
     */
    public void showDetailFragment(RefreshContentFragment detail){
        refresh.setVisibility(View.GONE);
        accountSelectLayout.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        itradeMenu.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        detailFragment = detail;
        detailContent.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);

        AppBridge.replaceFragment(this,R.id.detail_content, detail);
        detailContent.startAnimation(AnimationUtils.loadAnimation(AppBridge.getAppContext(), R.anim.push_left_in));
    }

    /**
     * Like showDetailFragment, but also hides the filter icon.
     */
    public void showDetailFragmentNoFilter(RefreshContentFragment detail){
        refresh.setVisibility(View.GONE);
        accountSelectLayout.setVisibility(View.GONE);
        filterIcon.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        itradeMenu.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        detailFragment = detail;
        mainContent.setVisibility(View.GONE);
        detailContent.setVisibility(View.VISIBLE);


        AppBridge.replaceFragment(this,R.id.detail_content, detail);
        detailContent.startAnimation(AnimationUtils.loadAnimation(AppBridge.getAppContext(), R.anim.push_left_in));
    }

    /**
     * Selects the stored pick again for the page group set by isAccountFilterTab; outside filter
     * mode it finds the account by the name in AppConfig.appVersion. Does nothing when the
     * watchlist is empty.
     */
    public void refreshAccountSelection(){
        if(MainHelper.getWatchlist().size()==0){
            return;
        }
        if(accountFilterActive) {
            if (accountSingleMode) {
                accountSelector.setSelectedIndex(allAccountIndex);
            } else {
                accountSelector.setSelectedIndex(tradeAccountIndex);
            }
        }else {
            accountSelector.selectAccount(AppConfig.appVersion);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        // Inflated without a parent; the container attaches the returned view.
        view = inflater.inflate(R.layout.com_talrotia_trade_main, null, false);
        initViews();
        return view;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the icon listeners and resets the account positions, so the next view takes the
        // account from TradeUtils again.
        refresh.setOnClickListener(null);
        search.setOnClickListener(null);
        AppBridge.refreshFragment(this);
        selectedAccountIndex = -2;
        tradeAccountIndex = 0;
        allAccountIndex = 0;
        // Hands the index bar to AppBridge.swapFragments, as the return paths do with detail
        // fragments.
        if(indexbar!=null){
            AppBridge.swapFragments(this, indexbar);
        }
        // Resets the shared TradeConnection flags: a full sync is requested and the lost state is
        // cleared.
        TradeConnection.needsFullSync.set(true);
        TradeConnection.connectionLost.set(false);
        sortIcon = null;
        filterIcon = null;
        // Another instance may already have taken the static slot; only a reference to this object
        // is cleared.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void refresh() {
        // The index bar requests again when logged out, or when logged in with
        // SettingHelper.updateType other than 1.
        if(indexbar!=null&&(!MainHelper.isLoggedIn()||(MainHelper.isLoggedIn()&& SettingHelper.updateType!=1)))
            indexbar.performRequest();
        if(childFM!=null){
            // The order page has no request to repeat: its input is cleared, or its quote code is
            // reset and its quote fields requested again, and then the network status is checked.
            if(currentChildIndex==0){ //place order
                if(TradeUtils.isFeatureEnabled()){
                    localMarketFragment.clearCurrentInput();
                }else{
                    orderFragment.requestedCode = "";
                    orderFragment.requestQuoteFields();
                }
                if(AppSession.getStateHandlerBase()!=null){
                    AppSession.getStateHandlerBase().checkNetworkStatus();
                }
            }else if(currentChildIndex>4){
                childFM.isClickRefresh = true;
                childFM.performRequest();
            }else{
                childFM.performRequest();
            }
        }
    }
    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();
    }
}
