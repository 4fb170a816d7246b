/*
 * Runs the home screen: a ViewPager of tab child fragments under a top bar, and a detail area that
 * shows either a news-article list or a web child fragment in one shared fragment container.
 * onCreateView reads a one-shot status flag, then initViews binds the widgets and wires the click
 * listeners, and initTabs builds the pager, picks the starting tab and, while the flag holds,
 * requests a US trade-status feed. _refreshUI reacts to message 11113 by moving to another tab at
 * most once, and onDestroyView releases the feed. The inherited childFM field is the fragment that
 * receives data passed to _refresh, so most view switches reassign it.
 */
package app.home2;

import app.res.AnimRes;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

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

import app.core.UsCoreHelper;
import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsHelper;
import app.quote3.QuoteDataCore;
import quote.core.CoreConnectionManager;
import quote.core.UsCacheKeys;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.AltIndexBarFragment;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MainFragment — home shell fragment.
 * Manages the tab pager, the top-bar controls (search, refresh, popup bar) and the news/web detail panels.
 */
public class MainFragment extends BaseFragment {
    /**
     * Set in onCreateView to the fragment whose view was created most recently, so other code can
     * reach it statically.
     */
    public static MainFragment instance;

    // Modes for switchMode
    public static int MODE_INDEX;
    public static int MODE_DEFAULT = 1;

    // Top bar widgets
    public ImageView backButton;
    private TransTextView titleText;
    private ImageView filterIcon;
    private ImageView sortIcon;
    private ImageView floatingSearchIcon;
    private View panelView;
    private ImageView loadingIconOne;
    private ImageView loadingIconTwo;

    private IconTextView indexModeButton;
    private FrameLayout indexBarContainer;
    private FrameLayout fragmentContainer;

    private RelativeLayout mainLayout;
    private LinearLayout detailContainer;
    private TransTextView detailTitle;
    private RelativeLayout detailLayout;
    private FontSizePopup popupWindow;

    public TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private MyFragmentPageAdapter pagerAdapter;
    /**
     * Index into childFragments, which is also the pager position. It is set by page selection, by
     * the lockPageChange restore in initTabs, or by the trade-status check.
     */
    public int currentTab = 0;
    /**
     * Raw list rebuilt by initTabs in the same order as tabTitles. refresh() and the refresh
     * button cast index 0 to HomeFragment and index 1 to USStockDashboardFragment.
     */
    private ArrayList childFragments = new ArrayList();
    private String[] tabTitles;
    /**
     * Created again on each view creation. It fills the shared fragment container in showQuoteList
     * and receives font changes from the popup.
     */
    public NewsArticleFragment listFragment;
    /**
     * Built lazily by showWebPage and then reused, so later calls only give it new arguments.
     */
    public RefreshContentFragment webFragment;

    private boolean hasPendingUpdate = false;
    /**
     * One-shot flag taken from the checkStatusFlag argument. Several paths clear it: the first
     * trade-status reply, any page scroll state change, and a locked page change at start.
     */
    private boolean checkStatus = false;
    /**
     * Marks that initTabs subscribed to the status feed, so onDestroyView releases only a feed
     * this view asked for.
     */
    private boolean statusRequested = false;

    /**
     * Returns from the detail area to the tab view, restores visibility and replays the enter
     * animation. With MODE_INDEX it only detaches listFragment. Any other mode also resets the top
     * bar (refresh hidden in streaming mode, back button hidden, main title) and removes the
     * fragment childFM now points to.
     */
    public void switchMode(int mode) {
        fragmentContainer.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        panelView.setVisibility(View.VISIBLE);
        panelView.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.main_enter));
        // Re-pointed before the branch, so childFM again follows the current tab and data passed
        // to _refresh goes to that tab's fragment instead of the detail fragment.
        childFM = (RefreshContentFragment) childFragments.get(currentTab);
        if (mode == MODE_INDEX) {
            AppStateHelper.removeChildFragment(this, listFragment);
        } else {
            refresh.setVisibility(AccountState.isStreamingMode() ? View.GONE : View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleText.setText(AppStateHelper.getString(StringRes.main_title));
            AppStateHelper.removeChildFragment(this, childFM);
        }
    }

    /**
     * Restores the index bar and the tab view, hides the detail container and detaches
     * webFragment. Unlike switchMode, it leaves childFM unchanged.
     */
    public void showNewsPage() {
        indexBarContainer.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);
        panelView.setVisibility(View.VISIBLE);
        panelView.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.main_enter));
        AppStateHelper.removeChildFragment(this, webFragment);
    }

    /**
     * The popup is built once per view, because onCreateView nulls it. Its listener forwards the
     * chosen font size and background flag to listFragment so the open article restyles.
     */
    public void showFontSizePopup() {
        if (popupWindow == null) {
            popupWindow = new FontSizePopup(AppStateHelper.appContext);
            popupWindow.setListener(new FontSizePopup.OnSizeChangedListener() {
                @Override
                public void onSizeChanged(int fontSize, int bgFlag) {
                    listFragment.refreshStyle(fontSize, bgFlag);
                }
            });
        }
        popupWindow.showAtLocation(view, 17, 0, 0);
    }

    /**
     * Shows the detail layout and puts listFragment into the shared container. It becomes childFM,
     * so data from _refresh now reaches the list instead of a tab.
     */
    public void showQuoteList(final String... equityCode) {
        fragmentContainer.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.GONE);
        fragmentContainer.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.detail_enter));
        mainLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        childFM = listFragment;
        AppStateHelper.replaceChildFragment(this, IdRes.fragment_container, (NewsArticleFragment) childFM);
    }

    /**
     * The url is only shown as the detail title. The fragment itself gets the page type through
     * its "web_type" argument.
     */
    public void showWebPage(String url, int newsType) {
        detailTitle.setText(url);
        mainLayout.setVisibility(View.GONE);
        detailContainer.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.GONE);
        indexBarContainer.setVisibility(View.GONE);
        fragmentContainer.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, AnimRes.detail_enter));
        if (webFragment == null) {
            // newsType picks the factory product only on the first call. Later calls keep that
            // fragment even if newsType differs.
            webFragment = AppStateHelper.getFragmentFactory().createChildFragment(newsType);
        }
        Bundle args = new Bundle();
        args.putInt("web_type", newsType);
        webFragment.setArguments(args);
        AppStateHelper.replaceChildFragment(this, IdRes.fragment_container, this.webFragment);
    }

    /**
     * Empty lists are dropped. Otherwise the same list goes first to the index bar, then to
     * whichever fragment childFM currently points to.
     */
    @Override
    public void _refresh(List list) {
        if (list.size() != 0) {
            if (indexbar != null) indexbar._refresh(list);
            if (childFM != null) childFM._refresh(list);
        }
    }

    @Override
    public void _refreshUI(Message message) {
        // Acts only while checkStatus is still set, and clears it before switching, so a status
        // reply moves the tab at most once. A status that is neither auction nor regular targets
        // tab 3; auction or regular targets tab 0. Either switch happens only if that tab is not
        // already current.
        if (message.what == 11113
            && !TextUtils.isEmpty(UsCoreHelper.tradeStatus)
            && viewPager != null && tabStrip != null && checkStatus) {
            checkStatus = false;
            if (!UsCoreHelper.isAuctionStatus() && !UsCoreHelper.isRegularStatus()) {
                if (currentTab != 3) {
                    changeMenu(3);
                }
            } else if (currentTab != 0) {
                changeMenu(0);
            }
        }
    }

    /**
     * Ids greater than the list size are rejected. childFM is re-pointed from currentTab, not from
     * id, so it matches the requested tab only when currentTab was set before the call, as
     * onPageSelected does.
     */
    @Override
    public void changeMenu(int id) {
        if (id > childFragments.size()) {
            return;
        }
        super.changeMenu(id);
        if (AppStateHelper.lockPageChange) {
            // The lock is one-shot: once any menu change gets past the guard, it is released.
            AppStateHelper.lockPageChange = false;
        }
        childFM = (RefreshContentFragment) childFragments.get(currentTab);
        tabStrip.setCurrentItem(id);
    }

    /**
     * On any tab but 0 the back press returns to tab 0 and is consumed. Only on tab 0 does the
     * base class decide.
     */
    @Override
    public boolean onBackPressed() {
        int i = currentTab;
        if (i != 0) {
            changeMenu(0);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResIds.fragment_main, null);
        instance = this;
        // Reset so showFontSizePopup builds a popup bound to the new view.
        popupWindow = null;
        Bundle args = getArguments();
        if (args != null && args.containsKey("checkStatusFlag")) {
            checkStatus = args.getBoolean("checkStatusFlag");
            // The key is removed and the arguments written back, so a later re-creation with the
            // same arguments does not run the status check again.
            args.remove("checkStatusFlag");
            setArguments(args);
        }
        initViews();
        initTabs();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the popup does not outlive the view it was shown on.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The US market status feed is released when this view requested it. Realtime mode
        // clears its cached status; other modes unsubscribe.
        if (statusRequested && AccountState.isUsMarketEnabled()) {
            statusRequested = false;
            QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
            boolean isRealtime = UsCoreHelper.isRealtimeMode();
            if (isRealtime) {
                core.clearStatusForStock(UsCacheKeys.usMarketStatusKey);
            } else {
                core.unsubscribeSimple(UsCacheKeys.usMarketStatusKey);
            }
        }
        // Animations are cleared only when both loading icons are bound.
        if (loadingIconOne != null && loadingIconTwo != null) {
            loadingIconOne.clearAnimation();
            loadingIconTwo.clearAnimation();
        }
    }

    /**
     * Hides the base retry UI, then refreshes by tab: tab 0 reloads all home pages, tab 1
     * re-requests dashboard data, and other tabs do nothing. childFM must be the current tab's
     * fragment, or the cast fails.
     */
    @Override
    public void refresh() {
        if (AppStateHelper.getStateHandlerBase() != null) {
            AppStateHelper.getStateHandlerBase().hideRetry();
        }
        int i = currentTab;
        if (i != 0) {
            if (i == 1) {
                ((USStockDashboardFragment) childFM).requestData();
            }
        } else {
            ((HomeFragment) childFM).refreshAllPages();
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // When the news list is in front, it is detached first, so the base refresh acts on the
        // tab view.
        if (childFM == listFragment) {
            switchMode(MODE_INDEX);
        }
        super.refreshBaseAndScrollTop();
    }

    /**
     * Binds the top-bar views, sets up the index bar and the click listeners.
     */
    private void initViews() {
        floatingSearchIcon = (ImageView) this.view.findViewById(IdRes.floating_search_icon);
        // Visibility of the floating search icon follows the setting read when the view is
        // created.
        if (SettingHelper.floatingIcon) {
            floatingSearchIcon.setVisibility(View.VISIBLE);
        } else {
            floatingSearchIcon.setVisibility(View.GONE);
        }

        this.panelView = this.view.findViewById(IdRes.panel_view);
        this.refresh = (ImageView) this.view.findViewById(IdRes.refresh_button);
        this.search = (ImageView) this.view.findViewById(IdRes.search_button);
        this.listFragment = new NewsArticleFragment();
        this.fragmentContainer = (FrameLayout) this.view.findViewById(IdRes.fragment_container);
        this.titleText = (TransTextView) this.view.findViewById(IdRes.title_text);
        this.backButton = (ImageView) this.view.findViewById(IdRes.back_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainFragment.this.switchMode(MainFragment.MODE_DEFAULT);
            }
        });
        this.indexModeButton = (IconTextView) this.view.findViewById(IdRes.index_mode_button);
        this.popupIcon = (ImageView) this.view.findViewById(IdRes.popup_icon);
        this.filterIcon = (ImageView) this.view.findViewById(IdRes.filter_icon);
        this.sortIcon = (ImageView) this.view.findViewById(IdRes.sort_icon);
        this.detailLayout = (RelativeLayout) this.view.findViewById(IdRes.detail_layout);
        this.mainLayout = (RelativeLayout) this.view.findViewById(IdRes.main_layout);
        this.detailContainer = (LinearLayout) this.view.findViewById(IdRes.detail_container);
        this.detailTitle = (TransTextView) this.view.findViewById(IdRes.detail_title);
        this.indexBarContainer = (FrameLayout) this.view.findViewById(IdRes.index_bar_container);

        // Gives all six top-bar icons the same 28 by 28 size through AppStateHelper.
        AppStateHelper.setViewSize(this.backButton, 28, 28);
        AppStateHelper.setViewSize(this.popupIcon, 28, 28);
        AppStateHelper.setViewSize(this.filterIcon, 28, 28);
        AppStateHelper.setViewSize(this.sortIcon, 28, 28);
        AppStateHelper.setViewSize(this.search, 28, 28);
        AppStateHelper.setViewSize(this.refresh, 28, 28);

        // The index-bar variant depends on streaming mode. It fills its own container and is what
        // _refresh feeds first.
        this.indexbar = AccountState.isStreamingMode() ? new AltIndexBarFragment() : new IndexBarFragment();
        AppStateHelper.replaceChildFragment(this, IdRes.index_bar_container, this.indexbar);

        this.indexModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainFragment.this.switchMode(MainFragment.MODE_INDEX);
            }
        });
        this.popupIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The guard keeps currentIndex within the list. The bookmark key joins the
                // article's "refid" and "language" with "_" and ends with "|"; for example, refid
                // 123 and language en give "123_en|".
                if (listFragment.newsList != null && listFragment.newsList.size() > listFragment.currentIndex) {
                    NewsArticleFragment nf = listFragment;
                    String shareKey = ((HashMap) nf.newsList.get(nf.currentIndex)).get("refid")
                        + "_" + ((HashMap) listFragment.newsList.get(listFragment.currentIndex)).get("language") + "|";
                    NewsHelper.toggleBookmark(popupIcon, shareKey);
                }
            }
        });
        this.filterIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainFragment.this.showFontSizePopup();
            }
        });
        this.sortIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainFragment.this.listFragment.share(MainFragment.this.sortIcon, 1);
            }
        });
        this.refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same tab dispatch as refresh(), without hiding the retry UI, and with the same
                // reliance on childFM matching the tab.
                int tab = MainFragment.this.currentTab;
                if (tab != 0) {
                    if (tab == 1) {
                        ((USStockDashboardFragment) MainFragment.this.childFM).requestData();
                    }
                } else {
                    ((HomeFragment) MainFragment.this.childFM).refreshAllPages();
                }
            }
        });
        this.search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPopupBar(true);
            }
        });
        // Both search entries open the popup bar. Only the floating one logs a click event first.
        this.floatingSearchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppStateHelper.trackEvent("Click", "FloatingSearchIcon");
                showPopupBar(true);
            }
        });
    }

    /**
     * With the US market enabled there are two tabs (home and the US dashboard) and the strip is
     * visible. Otherwise there is only the home tab and the strip is hidden.
     */
    private void initTabs() {
        this.tabStrip = (TabPagerStrip) this.view.findViewById(IdRes.tab_strip);
        this.viewPager = (ViewPager) this.view.findViewById(IdRes.view_pager);
        this.childFragments = new ArrayList();
        if (AccountState.isUsMarketEnabled()) {
            this.tabTitles = new String[]{
                AppStateHelper.getString(StringRes.tab_home),
                AppStateHelper.getString(StringRes.tab_us_stock)
            };
            this.childFragments.add(new HomeFragment());
            this.childFragments.add(new USStockDashboardFragment());
            this.tabStrip.setVisibility(View.VISIBLE);
        } else {
            this.tabTitles = new String[]{
                AppStateHelper.getString(StringRes.tab_home)
            };
            this.childFragments.add(new HomeFragment());
            this.tabStrip.setVisibility(View.GONE);
        }
        // The adapter gets this same list, so list indices and pager positions stay aligned.
        this.pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), this.childFragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // While lockPageChange is set, the selection is pushed back to currentChildIndex. The
            // inherited indices then rotate: lastChildIndex takes currentChildIndex, and
            // currentChildIndex takes the old currentTab. Otherwise currentTab follows the page
            // and changeMenu runs.
            public void onPageSelected(int position) {
                if (position >= childFragments.size()) {
                    return;
                }
                if (AppStateHelper.lockPageChange) {
                    int previous = currentTab;
                    tabStrip.setCurrentItem(currentChildIndex);
                    lastChildIndex = currentChildIndex;
                    currentChildIndex = previous;
                } else {
                    currentTab = position;
                    changeMenu(position);
                }
            }
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change cancels a pending status-driven switch, so the user's
                // own tab choice is kept.
                if (checkStatus) {
                    checkStatus = false;
                }
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (AppStateHelper.lockPageChange) {
                    AppStateHelper.lockPageChange = false;
                }
            }
        });
        // A locked change at creation restores the saved tab and drops the status check, so the
        // status cannot override the restore.
        if (AppStateHelper.lockPageChange) {
            currentTab = currentChildIndex;
            if (checkStatus) {
                checkStatus = false;
            }
        }
        // Tab 3 is picked only if the list holds at least four fragments. With the two-tab setup,
        // 3 < 2 is false and currentTab stays as it is. Auction or regular status picks tab 0.
        if (checkStatus && !TextUtils.isEmpty(UsCoreHelper.tradeStatus)) {
            if (!UsCoreHelper.isAuctionStatus() && !UsCoreHelper.isRegularStatus()) {
                if (3 < this.childFragments.size()) {
                    currentTab = 3;
                }
            } else {
                currentTab = 0;
            }
        }
        // Points childFM at the starting tab before the strip is set up, so early data from
        // _refresh reaches it.
        childFM = (RefreshContentFragment) this.childFragments.get(currentTab);
        this.tabStrip.setFixCount(5);
        this.tabStrip.setTitles(this.viewPager, this.tabTitles);
        this.tabStrip.setCurrentItem(currentTab);
        // The status request comes last, only if no earlier step cleared checkStatus.
        // statusRequested lets onDestroyView release the feed.
        if (checkStatus) {
            statusRequested = true;
            UsCoreHelper.requestTradeStatus(this.messageHandler, UsCoreHelper.getRefreshMode());
        }
    }
}
