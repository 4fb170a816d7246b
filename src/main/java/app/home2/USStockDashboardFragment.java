/*
 * Builds the US stock dashboard screen. It inflates one layout, wires the shortcut tiles and
 * header icons to event tracking and main-menu navigation, and places six child fragments (a
 * portfolio and five market rankings) into fixed containers. The child list built in the
 * constructor is the shared state that fans work out to the children: a pull gesture calls
 * requestData, which asks each child to performRequest, incoming lists passed to _refresh go to
 * every child, and visibility hints are forwarded to every child. When the refresh came from the
 * pull gesture, _refresh posts message 102 and _refreshUI ends the pull animation.
 */
package app.home2;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.ViewPagerScrollView;

import java.util.ArrayList;
import java.util.List;

public class USStockDashboardFragment extends RefreshContentFragment {
    View rootView;
    public PullToRefreshLayout refreshLayout;
    public ViewPagerScrollView scrollView;
    /**
     * Holds the six children in a fixed order: index 0 is the portfolio and indexes 1 to 5 are
     * ranking types 0 to 4. initViews maps each index to one container, and requestData, _refresh
     * and setUserVisibleHint walk the list in this order.
     */
    private ArrayList fragments = new ArrayList();
    private ImageView usIndexImageView;
    private ImageView topImageView;
    private ImageView industryImageView;
    /**
     * Set only when a pull gesture starts a refresh. It gates both sending and handling message
     * 102, so a refresh started any other way never calls refreshFinish.
     */
    public boolean refreshing = false;
    private boolean loadFlag = false;

    /**
     * The children are created once per dashboard object, before any view exists, so the same
     * child instances are placed again if onCreateView runs again.
     */
    public USStockDashboardFragment() {
        this.fragments.clear();
        this.fragments.add(new PortfolioFragment());
        this.fragments.add(UsRankingFragment.newInstance(0));
        this.fragments.add(UsRankingFragment.newInstance(1));
        this.fragments.add(UsRankingFragment.newInstance(2));
        this.fragments.add(UsRankingFragment.newInstance(3));
        this.fragments.add(UsRankingFragment.newInstance(4));
    }

    /**
     * Reads views from rootView, so it may run only after onCreateView has inflated the layout.
     */
    private void initShortcuts() {
        LinearLayout tradeLayout = (LinearLayout) rootView.findViewById(IdRes.tradeShortcut);
        // The trade tile is hidden when the shared login flag is set, so its click handler below
        // is only reachable while that flag is false.
        if (AppStateHelper.isLogin) {
            tradeLayout.setVisibility(View.GONE);
        }
        LinearLayout constituentLayout = (LinearLayout) rootView.findViewById(IdRes.constituentShortcut);
        LinearLayout depositoryLayout = (LinearLayout) rootView.findViewById(IdRes.adrShortcut);
        LinearLayout educationLayout = (LinearLayout) rootView.findViewById(IdRes.educationShortcut);
        tradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStateHelper.trackEvent("Click", "Dashboard_USStock_Shortcut_ClickTrade");
                // The click re-checks login through MainHelper rather than the flag used for
                // visibility: a logged-out user is sent to the login request, otherwise the main
                // menu switches.
                if (!MainHelper.isLoggedIn()) {
                    AppStateHelper.getActionHandler().requestLogin(AppStateHelper.hostActivity);
                } else {
                    ModuleManager.changeMainMenu(40);
                }
            }
        });
        constituentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStateHelper.trackEvent("Click", "Dashboard_USStock_Shortcut_ClickConstituent");
                ModuleManager.changeMainMenuByChild(93, 5);
            }
        });
        depositoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStateHelper.trackEvent("Click", "Dashboard_USStock_Shortcut_ClickADR");
                ModuleManager.changeMainMenuByChild(93, 3);
            }
        });
        educationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStateHelper.trackEvent("Click", "Dashboard_USStock_Shortcut_ClickEducation");
                ModuleManager.changeMainMenuByChild(93, 4);
            }
        });
        // All four shortcut icons get the same 50 by 50 size through the shared helper, so they
        // line up regardless of the layout's own sizes.
        AppStateHelper.setViewSize(rootView.findViewById(IdRes.tradeShortcutIcon), 50, 50);
        AppStateHelper.setViewSize(rootView.findViewById(IdRes.constituentShortcutIcon), 50, 50);
        AppStateHelper.setViewSize(rootView.findViewById(IdRes.adrShortcutIcon), 50, 50);
        AppStateHelper.setViewSize(rootView.findViewById(IdRes.educationShortcutIcon), 50, 50);
    }

    private void initViews() {
        usIndexImageView = rootView.findViewById(IdRes.usIndexButton);
        AppStateHelper.setViewSize(usIndexImageView, 17, 17);
        usIndexImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppStateHelper.trackEvent("Click", "Dashboard_USStock_ClickUSIndex");
                // The shared market index is written before the menu change, so the value is
                // already in place when the switch happens.
                AppStateHelper.marketIndex = 2;
                ModuleManager.changeMainMenuByChild(80, 0);
            }
        });
        refreshLayout = rootView.findViewById(IdRes.pullToRefresh);
        scrollView = rootView.findViewById(IdRes.dashboardScroll);
        //set swipe listener for the main swipe layout
        if (AccountState.isRealtime() && SettingHelper.updateType != 0) {
            refreshLayout.setPullable(false);
        } else {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshing = true;
                    requestData();
                }
            });
        }
        //set the layout to be scrolled by pull down and up
        if (refreshLayout.getPullable()) scrollView.setSwipe(refreshLayout);

        topImageView = rootView.findViewById(IdRes.topImage);
        AppStateHelper.setViewSize(topImageView, 17, 17);
        topImageView.setOnClickListener(USStockDashboardFragment::onTopImageClick);

        industryImageView = rootView.findViewById(IdRes.industryButton);
        AppStateHelper.setViewSize(industryImageView, 17, 17);
        industryImageView.setOnClickListener(USStockDashboardFragment::onIndustryClick);

        AppStateHelper.setViewSize(rootView.findViewById(IdRes.headerBanner), 0, 100);

        // The constructor always adds six children, so this guard holds; it keeps get(5) from
        // being reached with a shorter list.
        if (this.fragments.size() > 5) {
            AppStateHelper.replaceChildFragment(USStockDashboardFragment.this, IdRes.portfolioContainer, (Fragment) this.fragments.get(0));
            AppStateHelper.replaceChildFragment(USStockDashboardFragment.this, IdRes.allRankingContainer, (Fragment) this.fragments.get(1));
            AppStateHelper.replaceChildFragment(USStockDashboardFragment.this, IdRes.nasdaqRankingContainer, (Fragment) this.fragments.get(2));
            AppStateHelper.replaceChildFragment(USStockDashboardFragment.this, IdRes.nyseRankingContainer, (Fragment) this.fragments.get(3));
            AppStateHelper.replaceChildFragment(USStockDashboardFragment.this, IdRes.nyseMktRankingContainer, (Fragment) this.fragments.get(4));
            AppStateHelper.replaceChildFragment(USStockDashboardFragment.this, IdRes.arcaRankingContainer, (Fragment) this.fragments.get(5));
        }
    }

    private static void onTopImageClick(View view) {
        // Intentionally does nothing
    }

    private static void onIndustryClick(View view) {
        AppStateHelper.trackEvent("Click", "Dashboard_USStock_ClickIndstry");
        ModuleManager.changeMainMenuByChild(93, 1);
    }

    private void prepareRequest() {
    }

    /**
     * prepareRequest has no body, so the work is done entirely by each child's performRequest, in
     * list order.
     */
    public void requestData() {
        prepareRequest();
        // The raw list is cast per element as the loop reads it, so every entry must be a
        // RefreshContentFragment or the loop throws ClassCastException.
        for (RefreshContentFragment fragment : (ArrayList<RefreshContentFragment>)fragments) {
            if (fragment != null) {
                fragment.performRequest();
            }
        }
    }

    @Override
    public void _refresh(List list) {
        // An empty list returns before message 102 is sent, so a pending pull refresh stays open
        // until a non-empty list arrives.
        if (list.size() == 0) {
            return;
        }

        // The finish message is queued before the children handle the list, and it is handled
        // later on the handler, not inside this call.
        if (refreshing) {
            mHandler.sendEmptyMessage(102);
        }

        for (RefreshContentFragment fragment : (ArrayList<RefreshContentFragment>)fragments) {
            if (fragment != null) {
                fragment._refresh(list);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Both the message code and the flag must match. Clearing the flag first makes a second
        // 102 message a no-op.
        if (msg.what == 102 && refreshing) {
            refreshing = false;
            refreshLayout.refreshFinish(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout attributes are not resolved
        // against the container.
        rootView = inflater.inflate(ResIds.usStockDashboard, null);
        initShortcuts();
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void sendRequest() {
        prepareRequest();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppStateHelper.trackScreen("HomeUSStock");
            boolean accFlag = AccountState.isRealtime();
            // The update icon is refreshed with the inverse of the realtime state, so a realtime
            // account passes false.
            accFlag = !accFlag;
            AppStateHelper.refreshUpdateIcon(accFlag);
        }
        // The hint is forwarded for both true and false, so children also learn when the dashboard
        // is hidden.
        for (RefreshContentFragment fragment : (ArrayList<RefreshContentFragment>) fragments) {
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
