/*
 * Assembles a home screen from six child page fragments plus shortcut tiles and header icons, and
 * relays refresh traffic between the pull-to-refresh gesture and those children. The constructor
 * picks each child by streaming mode, and initViews attaches them to fixed containers by list
 * position. A pull sets isRefreshing and asks every child to request data. The next non-empty
 * _refresh forwards codes to the children and posts message 102, which _refreshUI turns into
 * stopping the refresh indicator. Visibility changes are passed down to every child, so children
 * track their own visibility.
 */
package app.home2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.news.NewsArticleFragment;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.state.HomeState;
import app.ui.AppBridge;
import com.talrotia.android.iq.home.CompanySiteActivity;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.ViewPagerScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts only as a container and relay: it sends no request of its own, and all data traffic goes
 * through the entries in pages.
 */
public class HomeFragment extends RefreshContentFragment {
    public PullToRefreshLayout refreshLayout;
    public ViewPagerScrollView scrollView;
    public NewsArticleFragment pageHelper;

    /**
     * Shared by the four shortcut tiles wired in bindShortcutButtons, and branches on the clicked
     * view's id. The tile-02 and tile-04 branches cast AppStateHelper.activeFragment to
     * MainFragment, so they require that fragment to be a MainFragment when clicked.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == IdRes.omDashboard01) {
                // A logged-out user gets the login screen instead of the menu switch, so the
                // switch to menu 40 is reached only after login.
                if (!MainHelper.isLoggedIn()) {
                    AppStateHelper.getActionHandler().showLogin(AppStateHelper.hostActivity);
                } else {
                    ModuleManager.changeMainMenu(40);
                }
            } else if (v.getId() == IdRes.omDashboard02) {
                ((MainFragment) AppStateHelper.activeFragment).showWebPage(AppStateHelper.getString(StringRes.investingTitle), 1);
            } else if (v.getId() == IdRes.omDashboard03) {
                try {
                    // The activity class is resolved by name at run time. A ClassNotFoundException
                    // is only printed, so the click then does nothing visible.
                    Intent intent = new Intent(getActivity(), Class.forName(CompanySiteActivity.class.getName()));
                    getActivity().startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == IdRes.omDashboard04) {
                ((MainFragment) AppStateHelper.activeFragment).showWebPage(AppStateHelper.getString(StringRes.socialMediaTitle), 2);
            }
        }
    };
    /**
     * Static handle to the most recent view-creating instance, assigned in onCreateView and never
     * cleared in this class.
     */
    public static HomeFragment instance;
    /**
     * Set by a type-1 tile click, returnedFromChild by a type-3 click. This class only sets them.
     */
    public boolean switchedToTab = false;
    public static boolean returnedFromChild = false;
    View rootView;
    /**
     * Position matters: initViews puts entry 0 into tabContent, 1 into tabMarket, 2 into
     * tabSnapShot, 3 into tabNews, 4 into tabPor and 5 into tabHighlight.
     */
    private ArrayList pages = new ArrayList<RefreshContentFragment>();
    private ImageView homeIconOne;
    private ImageView homeIconTwo;
    private ImageView homeIconThree;
    private ImageView homeIconFour;
    private FrameLayout tabContainer;
    private FrameLayout bottomContainer;
    private TransTextView titleText;

    /**
     * Builds the six children once per instance. Streaming mode is read here, so a mode change
     * only takes effect in a new HomeFragment. For example, in streaming mode the list is
     * HomeFragment3, HomeFragment4, HomeIndexFragment, NewsFragment, PorListFragment,
     * HomeHighlightFragment.
     */
    public HomeFragment() {
        pages.clear();
        pages.add(
            AccountState.isStreamingMode() ? new HomeFragment3() : new HomeFragment2()
        );

        pages.add(
                AccountState.isStreamingMode() ? new HomeFragment4() : new MarketTabFragment()
        );
        pages.add(
                AccountState.isStreamingMode() ? new HomeIndexFragment() : new MarketStatsFragment()
        );
        pages.add(new NewsFragment());

        pages.add(
                AccountState.isStreamingMode() ? new PorListFragment() : new PorTabFragment()
        );
        pages.add(new HomeHighlightFragment());
    }

    /**
     * Every tile click is tracked with the same event and then switches menu by module and child
     * page. The type argument only decides which flag, if any, is raised first: 1 sets
     * switchedToTab, 3 sets returnedFromChild, and any other value sets neither.
     */
    private void bindTileClick(View tile, final int module, final int page, final int type){
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateHelper.trackEvent("Click", "Home_click");
                if(type == 1){
                    switchedToTab = true;
                }else if(type == 3){
                    returnedFromChild = true;
                }
                ModuleManager.changeMainMenuByChild(module, page);
            }
        });
    }

    private void bindIconClicks() {
        // When the dashboard is hidden, the first icon is gone and gets no listener. The other
        // three icons are always bound.
        if (!AccountState.isDashboardHidden()) {
            homeIconOne.setVisibility(View.VISIBLE);
            bindTileClick(homeIconOne, 92, 0, 0);
        } else {
            homeIconOne.setVisibility(View.GONE);
        }
        // Icon two (module 70, page 0) is type 1 and icon three (module 80, page 1) is type 3, so
        // these are the only ones that raise a flag.
        bindTileClick(homeIconTwo, 70, 0, 1);
        bindTileClick(homeIconThree, 80, 1, 3);
        bindTileClick(homeIconFour, 90, 0, 0);
    }

    private void bindShortcutButtons() {
        (rootView.findViewById(IdRes.omDashboard08)).setVisibility((SettingHelper.notificationsEnabled) ? View.VISIBLE : View.GONE);
        LinearLayout alert =  rootView.findViewById(IdRes.omDashboard01);
        LinearLayout investing = rootView.findViewById(IdRes.omDashboard02);
        LinearLayout company = rootView.findViewById(IdRes.omDashboard03);
        LinearLayout socialMedia = rootView.findViewById(IdRes.omDashboard04);
        alert.setOnClickListener(menuClickListener);
        investing.setOnClickListener(menuClickListener);
        company.setOnClickListener(menuClickListener);
        socialMedia.setOnClickListener(menuClickListener);
        ImageView iconOne = rootView.findViewById(IdRes.dashboardIcon01);
        ImageView iconTwo = rootView.findViewById(IdRes.dashboardIcon02);
        ImageView iconThree = rootView.findViewById(IdRes.dashboardIcon03);
        ImageView iconFour = rootView.findViewById(IdRes.dashboardIcon04);

        AppBridge.setViewSize(iconOne, 0, 60);
        AppBridge.setViewSize(iconTwo, 0, 60);
        AppBridge.setViewSize(iconThree, 0, 60);
        AppBridge.setViewSize(iconFour, 0, 60);
    }

    private void initViews() {
        // These lookups must run before bindIconClicks, which uses the homeIcon fields assigned
        // below.
        tabContainer = (FrameLayout)rootView.findViewById(IdRes.tabContent);
        tabContainer.requestFocus();

        pageHelper = new NewsArticleFragment();

        bottomContainer = rootView.findViewById(IdRes.viewPagerScroll);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(IdRes.dashboardRefresh);
        scrollView = (ViewPagerScrollView) rootView.findViewById(IdRes.dashboardContent);
        homeIconOne = (ImageView) rootView.findViewById(IdRes.homeIconOne);
        homeIconTwo = (ImageView) rootView.findViewById(IdRes.homeIconTwo);
        homeIconThree = (ImageView) rootView.findViewById(IdRes.homeIconThree);
        homeIconFour = (ImageView) rootView.findViewById(IdRes.homeIconFour);

        AppStateHelper.setViewSize(homeIconOne, 17, 17);
        AppStateHelper.setViewSize(homeIconTwo, 17, 17);
        AppStateHelper.setViewSize(homeIconThree, 17, 17);
        AppStateHelper.setViewSize(homeIconFour, 17, 17);
        // The same three-way test decides the update icon in setUserVisibleHint. Pulling is
        // allowed when not streaming, or when updateType is 0, or when updateType is 1 and the
        // account is not realtime. For example, streaming with updateType 1 and realtime disables
        // pulling.
        if (!AccountState.isStreamingMode() || SettingHelper.updateType == 0 || (SettingHelper.updateType == 1 && !AccountState.isRealtime())) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The flag must be raised before the requests go out, so that the answering
                    // _refresh posts message 102 and the indicator stops.
                    isRefreshing = true;
                    refreshAllPages();
                }
            });
        } else {
            refreshLayout.setPullable(false);
        }

        // The scroll view is linked to the refresh layout only while pulling is possible.
        // Otherwise its scrolling stays independent of the disabled layout.
        if (refreshLayout.getPullable()) {
            scrollView.setSwipe(refreshLayout);
        }

        // The constructor always adds six entries, so this guard passes and every container gets
        // its child.
        if(pages.size() > 5) {
            AppStateHelper.replaceChildFragment(this, IdRes.tabContent, (Fragment) pages.get(0));
            AppStateHelper.replaceChildFragment(this, IdRes.tabMarket, (Fragment) pages.get(1));
            AppStateHelper.replaceChildFragment(this, IdRes.tabSnapShot, (Fragment) pages.get(2));
            AppStateHelper.replaceChildFragment(this, IdRes.tabNews, (Fragment) pages.get(3));
            AppStateHelper.replaceChildFragment(this, IdRes.tabPor, (Fragment) pages.get(4));
            AppStateHelper.replaceChildFragment(this, IdRes.tabHighlight, (Fragment) pages.get(5));
        }

        titleText = (TransTextView) rootView.findViewById(IdRes.tabHome);
        titleText.setText(AppStateHelper.getString(StringRes.homeTitle));
    }

    /**
     * When not streaming, or when updateType is 0, every non-null child runs performRequest. The
     * answers come back through _refresh.
     */
    public void refreshAllPages() {
        if (AccountState.isStreamingMode() && SettingHelper.updateType != 0) {
            if (pages.size() > 0 && pages.get(0) instanceof HomeFragment3) {
                HomeFragment3 homeFragment3 = (HomeFragment3) pages.get(0);
            }
        } else {
                for (RefreshContentFragment fragment : (ArrayList<RefreshContentFragment>) pages) {
                    if (fragment != null) {
                        fragment.performRequest();
                    }
                }
        }
    }

    @Override
    public void _refresh(List codes) {
        super._refresh(codes);
        if(codes.size() == 0){ return; }
        if (isRefreshing) {
            // Only a batch arriving while a pull is pending posts 102. Ordinary streaming batches
            // skip this step.
            mHandler.sendEmptyMessage(102);
        }
        for (RefreshContentFragment fragment : (ArrayList<RefreshContentFragment>) pages) {
            if (fragment != null) {
                fragment._refresh(codes);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // The flag is checked again here, so a second 102 message, or one arriving after the
        // refresh ended, does not call refreshFinish twice.
        if (msg.what == 102) {
            if (isRefreshing) {
                isRefreshing = false;
                refreshLayout.refreshFinish(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root attributes are not applied against the
        // container.
        rootView = inflater.inflate(ResIds.homeLayout, null);
        instance = this;
        // Order matters: initViews assigns the icon fields that bindIconClicks uses.
        // bindShortcutButtons needs only rootView.
        initViews();
        bindShortcutButtons();
        bindIconClicks();

        HomeState.setState(0);
        return rootView;
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppStateHelper.trackScreen("HomeHKStock");
            AppStateHelper.refreshUpdateIcon(!AccountState.isStreamingMode() || SettingHelper.updateType == 0 || (SettingHelper.updateType == 1 && !AccountState.isRealtime()));
        }
        // Runs for both true and false, so children learn of being hidden as well as shown.
        for (RefreshContentFragment fragment : (ArrayList<RefreshContentFragment>) pages) {
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
