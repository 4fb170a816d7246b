/*
 * Runs the notification centre screen, which pairs a tabbed ViewPager list pane with a detail pane
 * that shows a NewsArticleFragment. setupTabs runs during onCreateView and always adds a message
 * tab. Logged-in users also get a pinned-quote tab when push alerts are available and a history
 * tab when notifications are enabled. currentFragment tracks the selected tab and receives
 * _refresh calls; page changes and changeMenu keep it, the tab strip and the notification icon in
 * step. showSelectionMode swaps the detail fragment in and slides the panes, and backToList
 * reverses this.
 */
package app.messages;

import app.alarm.ui.PinnedQuoteFragment;
import app.news.FontSizePopup;
import app.news.NewsArticleFragment;
import app.news.NewsHelper;
import app.res.Anims;
import app.res.Ids;
import app.res.Layouts;
import app.res.Strings;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationCenterFragment extends BaseFragment {

    private MyFragmentPageAdapter pageAdapter;

    //list/detail
    private View primaryPane;
    private FrameLayout secondaryPane;

    public NewsArticleFragment model;    // News detail view

    private IconTextView backButton;
    private ViewPager viewPager;
    private TabPagerStrip tabStrip;
    private ImageView notificationIcon;

    /**
     * Static, so each new view creation overwrites it and only the latest instance's icon is held.
     */
    public static ImageView optionsIcon;
    public static ImageView sortIcon;
    private FontSizePopup popup;    // options

    private RelativeLayout defaultBar, selectionBar;

    /**
     * Tab fragments in page order; a ViewPager position or currentChildIndex is used directly as
     * an index into this list.
     */
    private List fragments;

    /**
     * The selected tab's fragment, updated on every page change and changeMenu call.
     */
    public RefreshContentFragment currentFragment;


    /**
     * Refresh codes go to the selected tab only, then always to the shared popup list handler.
     */
    @Override
    public void _refresh(List code) {
        if (this.currentFragment != null) {
            currentFragment._refresh(code);
        }
        AppStateHelper.getStateHandlerRaw().refreshPopupList(code);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * The icon is visible only on position 1 and only when logged in with a registration id and
     * push alerts on. That is the same condition that puts the pinned-quote tab at index 1; in
     * every other case it is hidden.
     */
    private void updateNotificationIcon(int position) {
        if (AppStateHelper.isLogin) {
            if (!StringUtil.isEmpty(NotificationUtils.regId)
                    && AccountState.isPushAlertEnabled()) {
                if (position == 1) {
                    notificationIcon.setVisibility(View.VISIBLE);
                } else {
                    notificationIcon.setVisibility(View.GONE);
                }
            } else {
                notificationIcon.setVisibility(View.GONE);
            }
        } else {
            notificationIcon.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // onCreateView assigns view just before calling this, so a null view skips all setup.
        if (view != null) {
            // A fresh detail fragment is made for each view creation; onDestroyView nulls it, so
            // the handlers below assume the view is still alive.
            model = new NewsArticleFragment();

            primaryPane = view.findViewById(Ids.list_pane);
            secondaryPane = (FrameLayout) view.findViewById(Ids.detail_pane);
            tabStrip = (TabPagerStrip) view.findViewById(Ids.tabStrip);
            viewPager = (ViewPager) view.findViewById(Ids.timeList);
            notificationIcon = (ImageView) view.findViewById(Ids.notificationIcon);
            AppStateHelper.setViewSize(notificationIcon, 28, 28);

            backButton = (IconTextView) view.findViewById(Ids.back);
            // popupIcon is inherited from BaseFragment
            popupIcon = (ImageView) view.findViewById(Ids.article_popup_menu);
            optionsIcon = (ImageView) view.findViewById(Ids.popup_menu);
            sortIcon = (ImageView) view.findViewById(Ids.popup_sort);
            AppStateHelper.setViewSize(popupIcon, 28, 28);
            AppStateHelper.setViewSize(optionsIcon, 28, 28);
            AppStateHelper.setViewSize(sortIcon, 28, 28);

            defaultBar = (RelativeLayout) view.findViewById(Ids.defaultLayer);
            selectionBar = (RelativeLayout) view.findViewById(Ids.secondLayer);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStateHelper.trackEvent("Back", "Back_button");
                    backToList();
                }
            });

            popupIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index guard keeps the lookup inside the article list; with no list or a
                    // short one the tap does nothing.
                    if (model.newsList != null && model.newsList.size() > model.currentIndex) {
                        // The bookmark id is refid, "_", language and a trailing "|" taken from
                        // the article currently shown; e.g. refid 42 with language en gives
                        // "42_en|".
                        String id = String.valueOf(((HashMap) model.newsList.get(model.currentIndex)).get("refid")) + "_" + ((HashMap) model.newsList.get(model.currentIndex)).get("language") + "|";

                        NewsHelper.toggleBookmark(popupIcon, id);
                    }
                }
            });

            optionsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(); // displays available options
                }
            });

            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.share(sortIcon, 1);
                }
            });

            notificationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleManager.changeMainMenuByChild(95, 1);
                }
            });
            setupTabs();
        }
    }

    /**
     * The panes slide back first; then the detail fragment is removed and childFM points back at
     * the selected tab, so it no longer refers to the removed fragment.
     */
    public void backToList() {
        switchPanes(0);
        AppStateHelper.removeChildFragment(this, model);
        childFM = currentFragment;
    }

    /**
     * The tab list is rebuilt from current login and settings state, so the number of tabs can be
     * one, two or three.
     */
    public void setupTabs() {
        ArrayList titles = new ArrayList();
        fragments = new ArrayList();
        titles.add(AppStateHelper.appResources.getString(Strings.push_alert_center_title));
        fragments.add(new MessageFragment());
        if (AppStateHelper.isLogin) {
            if (!StringUtil.isEmpty(NotificationUtils.regId) && AccountState.isPushAlertEnabled()) {
                titles.add(AppStateHelper.appResources.getString(Strings.pinalert_title));
                fragments.add(new PinnedQuoteFragment());
            }
            if (SettingHelper.notificationsEnabled) {
                titles.add(AppStateHelper.appResources.getString(Strings.notification_history_title));
                fragments.add(new NotificationHistoryFragment());
            }
        }
        pageAdapter = new MyFragmentPageAdapter(this,getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // currentChildIndex comes from the base class and must be a valid index into the tabs just
        // built.
        currentFragment = (RefreshContentFragment) fragments.get(currentChildIndex);
        String titleArray[] = null;
        // Titles are passed only when there are two or more tabs; a single tab hands null to
        // setTitles.
        if (titles.size() > 1) {
            titleArray = new String[titles.size()];
        }
        tabStrip.setTitles(viewPager, titleArray != null ? (String[]) titles.toArray(titleArray) : titleArray);
        tabStrip.setCurrentItem(currentChildIndex);
        updateNotificationIcon(currentChildIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(Layouts.layout_alert_main_tab, null, false);
        // The ad is attached only for users who are not logged in.
        if (!AppStateHelper.isLogin) {
            super.addAd(view);
        }
        initViews();
        return view;
    }

    @Override
    public void changeMenu(int index) {
        super.changeMenu(index);
        // index must be below the tab count set up in setupTabs.
        currentFragment = (RefreshContentFragment) fragments.get(index);
        tabStrip.setCurrentItem(index);
        updateNotificationIcon(index);
    }

    /**
     * Back is always consumed and returns to the last main menu, even while the detail pane is
     * open; backToList runs only from the on-screen back button.
     */
    @Override
    public boolean onBackPressed() {
        ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // model is released, and an open popup is dismissed so it does not outlive the view.
        model = null;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * The popup is created once and reused; the listener is set again on each call so size changes
     * reach the current model.
     */
    public void showPopup() {
        if (popup == null) {
            popup = new FontSizePopup(AppStateHelper.appContext);
        }
        popup.setListener(new FontSizePopup.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int tag, int size) {
                model.refreshStyle(tag, size);
            }
        });
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppStateHelper.trackScreen("Notification Centre");
    }

    /**
     * The detail fragment goes into detail_pane and becomes childFM before the panes slide,
     * mirroring backToList.
     */
    public void showSelectionMode() {
        AppStateHelper.replaceChildFragment(this, Ids.detail_pane, model);
        childFM = model;
        switchPanes(0x01);
    }

    /**
     * 0 shows the list with the default bar and 1 shows the detail with the selection bar; any
     * other value does nothing. Each pane starts its slide animation before its visibility
     * changes.
     */
    public void switchPanes(int padeId) {
        switch (padeId) {
            case 0x00:
                selectionBar.setVisibility(View.GONE);
                defaultBar.setVisibility(View.VISIBLE);

                secondaryPane.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, Anims.slide_out_right));
                secondaryPane.setVisibility(View.GONE);
                primaryPane.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, Anims.slide_in_left));
                primaryPane.setVisibility(View.VISIBLE);
                break;

            case 0x01:
                defaultBar.setVisibility(View.GONE);
                selectionBar.setVisibility(View.VISIBLE);

                primaryPane.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, Anims.slide_out_left));
                primaryPane.setVisibility(View.GONE);
                secondaryPane.startAnimation(AnimationUtils.loadAnimation(AppStateHelper.appContext, Anims.slide_in_right));
                secondaryPane.setVisibility(View.VISIBLE);
                break;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The position is written to AppStateHelper.activeFragment, but the tab strip and icon
            // read this fragment's own currentChildIndex; the two agree when this fragment is the
            // active one.
            AppStateHelper.activeFragment.currentChildIndex = position;
            currentFragment = (RefreshContentFragment) fragments.get(position);
            tabStrip.setCurrentItem(currentChildIndex);
            updateNotificationIcon(currentChildIndex);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
