/*
 * Abstract base for the app's fragments that supplies shared behaviour: per-page ads, a quote-code
 * keyboard popup, back navigation, and refresh of child content fragments. Lifecycle callbacks
 * point AppStateHelper's current and active fragment at this instance while it is shown, and clear
 * the current one when the view is destroyed. onResume picks an ad page name from the concrete
 * subclass. Quote updates arrive as Messages on messageHandler and go to the abstract _refresh or
 * _refreshUI. indexbar and childFM are public fields that this class never assigns except to clear
 * childFM, and refresh and reloadContent make them request data again.
 */
package com.talrotia.library.external;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.stockdetail.BaseTabFragment;
import app.ipo.ChildMenuFragment;
import app.quote.dispatch.QuoteBatchProcessor;
import app.futures.ui.InfoFragment;
import app.futures.ui.IntervalDataCache;
import app.ui.AppLog;
import app.home2.MainFragment;
import market.MarketFragment;
import app.messages.NotificationCenterFragment;
import app.news.NewsPagerFragment;
import app.quote.QuoteFragment;
import app.quote.TradeFragment;
import app.res.IdRes;
import app.res.KeyboardPopup;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.watchlist.PortfolioFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import quote.QuoteItem;

import java.util.List;

public abstract class BaseFragment extends Fragment implements KeyboardPopup.CodeListener {
    @Keep
    public View view;

    public FrameLayout adContainer;
    public AdManagerAdView adView;

    @Keep
    public ImageView refresh, search;
    public ImageView popupIcon;
    @Keep
    public RefreshContentFragment indexbar, childFM;

    @Keep
    public KeyboardPopup keyboard;

    /**
     * Messages with a positive what go to _refreshUI. All others must carry a List<QuoteItem> in
     * obj for _refresh.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                _refreshUI(msg);
            } else {
                _refresh((List<QuoteItem>) msg.obj);
            }
        }
    };

    /**
     * -1 means there is no previous child; onCreate resets it and changeMenu overwrites it.
     */
    @Keep
    public int lastChildIndex = -1;
    @Keep
    public int currentChildIndex = 0;

    public int getCurrentChildIndex() {
        return currentChildIndex;
    }

    /**
     * childFM.prepareForReWait108() runs before refresh, so the child is prepared before its
     * request is issued.
     */
    public void reloadContent() {
        if (childFM != null) {
            childFM.prepareForReWait108();
        }
        refresh();
    }

    /**
     * Written on the main thread in onPause and onResume and read by the InfoFragment waiting
     * thread, hence volatile.
     */
    private volatile boolean paused = false; // for ads pause / resume update
    /**
     * Tag of the view passed to addAd; onResume uses it to pick the Home ad page.
     */
    private String currentTag = null;

    /**
     * adContainer must be non-null, and any earlier ad view is replaced. If the created ad view's
     * tag is an Integer, it becomes the container height in pixels.
     */
    protected void loadAdForPage(String pageName) {
        adContainer.removeAllViews();
        adView = com.talrotia.library.android.util.AdUtil.createAdView("finance", "stocks", pageName, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);
            }
        });

        if (adView.getTag() != null && adView.getTag() instanceof Integer) {
            adContainer.getLayoutParams().height = (Integer) adView.getTag();
        }

        adContainer.setVisibility(View.VISIBLE);

        adContainer.addView(adView);


    }

    /**
     * Same steps as loadAdForPage, but the ad is built from a page name and an exchange code.
     */
    protected void loadAdForQuote(String page, String exchg) {
        adContainer.removeAllViews();
        adView = com.talrotia.library.android.util.AdUtil.createQuoteAdView(page, exchg, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);

            }
        });

        if (adView.getTag() != null && adView.getTag() instanceof Integer) {
            adContainer.getLayoutParams().height = (Integer) adView.getTag();
        }
        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(adView);
    }


    public void setRefreshEnabled(boolean enabled) {
        if (refresh != null) {
            refresh.setEnabled(enabled);
        }
    }


    public void setCurrentChildIndex(int index) {
        currentChildIndex = index;
    }

    @Keep
    abstract public void _refresh(List<QuoteItem> list);

    @Keep
    abstract public void _refreshUI(Message msg);

    /**
     * Changes the quote code entered with the keyboard popup.
     */
    @Override
    public void onCodeInput(String code) {
        AppStateHelper.trackEvent("Quote", "FN_Quote_ChgCode");
        // If current fragment is QuoteFragment or TradeFragment, change their quote code directly
        if (AppStateHelper.activeFragment instanceof QuoteFragment) {
            AppStateHelper.activeFragment.onCodeInput(code);
        } else if (AppStateHelper.activeFragment instanceof TradeFragment) {
            AppStateHelper.activeFragment.onCodeInput(code);
        } else {
            AppStateHelper.setDefaultCode(code);
            MarketDataUtils.configNeedRt(AccountState.isRealtime());
            ModuleManager.changeMainMenuByChild(10, 0);
        }
    }

    /**
     * Shows the ad container of the given view when ads apply; does nothing when logged in.
     *
     * @param view fragment view
     */
    @Keep
    protected void addAd(View view) {
        // Logged-in users get no container from here, and onResume loads ads only when adContainer
        // is non-null.
        if (AppStateHelper.isLogin) {
            return;
        }

        // Ads apply to account type 2, or to a view tagged Home in demo mode. currentTag is
        // recorded before this check, so onResume can still use it.
        boolean needCheckAd = (AccountState.getAccountType() == 2);
        currentTag = (view.getTag() == null) ? null : view.getTag().toString();
        needCheckAd = needCheckAd || ("Home".equals(currentTag) && AppStateHelper.isDemoMode());
        if (!needCheckAd) {
            return;
        }
        adContainer = (FrameLayout) view.findViewById(IdRes.adContainer);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Keep
    public void changeMenu(int index) {
        // Keeps the previous index before switching, so lastChildIndex trails currentChildIndex by
        // one change.
        lastChildIndex = currentChildIndex;
        setCurrentChildIndex(index);
    }

    @Keep
    public void dismissAllLoading() {
    }

    /**
     * @return true if the back press was handled
     */
    @Keep
    public boolean onBackPressed() {
        // Returns true only when it switched menus itself. In demo mode, any fragment other than
        // MainFragment goes to menu 20.
        if (AppStateHelper.isDemoMode()) {
            if (!(this instanceof MainFragment)) {
                ModuleManager.changeMainMenu(20);
                return true;
            }
        } else if (AppStateHelper.isLogin) {
            // Logged in, it goes to menu 20 when the total menu map lacks pageSize, otherwise to
            // pageSize unless that is already the current menu.
            if (null != MenuIconManager.getTotalMenuMap() && !MenuIconManager.getTotalMenuMap().containsKey(AppStateHelper.pageSize)) {
                ModuleManager.changeMainMenu(20);
                return true;
            } else if (ModuleManager.curMenuId != AppStateHelper.pageSize) {
                ModuleManager.changeMainMenu(AppStateHelper.pageSize);
                return true;
            }
        } else {
            if (SettingHelper.isMenuShortCutSet()) {
                // Exact classes are compared, so a subclass of the HOME fragment's class still
                // navigates to menu 0.
                if (!this.getClass().equals(ModuleManager.getFragment(ModuleManager.HOME).getClass())) {
                    ModuleManager.changeMainMenu(0);
                    return true;
                }
            } else {
                if (!(this instanceof MainFragment)) {
                    ModuleManager.changeMainMenu(20);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastChildIndex = -1;
        // Posted rather than set directly, so it runs on the handler's thread after onCreate
        // returns.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                AppStateHelper.setCurrentFragment(BaseFragment.this);
            }
        });

        AppLog.debug("BaseFragment", this + "   onCreate");
    }

    @Override
    public void onDestroyView() {
        if (adView != null) adView.destroy();

        AppLog.debug("BaseFragment", this + "   onDestroyView");


        super.onDestroyView();

        // commitAllowingStateLoss lets the child be removed even after state has been saved, where
        // a plain commit would throw.
        if (childFM != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(childFM);
            transaction.commitAllowingStateLoss();
            childFM = null;
        }
        // Cleared only when nothing is set or the stored fragment has this class's name, so
        // another instance of the same class is cleared too.
        if (AppStateHelper.getCurrentFragment() == null
                || AppStateHelper.getCurrentFragment().getClass().getName().equals(getClass().getName())) {
            AppStateHelper.setCurrentFragment(null);
        }

        if (keyboard != null) {
            keyboard.dismiss();
            keyboard = null;
        }
    }

    /**
     * Called when the popup closes, and runs the hide path of showPopupBar.
     */
    @Override
    public void onDismiss() {
        showPopupBar(false);
    }

    /**
     * Only becoming visible sets the current fragment. The visibility hints of indexbar and
     * childFM follow this fragment's hidden state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AppStateHelper.setCurrentFragment(this);
        }
        if (indexbar != null) {
            indexbar.setUserVisibleHint(!hidden);
        }
        if (childFM != null) {
            childFM.setUserVisibleHint(!hidden);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
        // Setting paused also ends the InfoFragment waiting loop started in onResume.
        paused = true;
        AppStateHelper.isWideLayout = true;
        AppLog.debug("BaseFragment", this + "   onPause");
        // Needs AppStateHelper.hostActivity to be set. The soft keyboard is hidden using the popup
        // input view's window token.
        InputMethodManager imm = (InputMethodManager) AppStateHelper.hostActivity.getSystemService(AppStateHelper.hostActivity.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            imm.hideSoftInputFromWindow(keyboard.getInputView().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        paused = false;

        if (adContainer != null) {
            // The instanceof checks run top to bottom, so a class matching several types gets the
            // first page name. Anything unmatched falls to the Home tag check or a null page.
            if (this instanceof QuoteFragment) {
                String exchgCode = AppStateHelper.getActiveCode();
                loadAdForQuote("Quote", exchgCode);
            } else if (this instanceof InfoFragment) {
                // Waits off the main thread, checking every 100 ms until both cache flags are
                // ready or the fragment pauses, then posts the Futures ad load to messageHandler.
                new Thread() {
                    @Override
                    public void run() {
                        while ((!IntervalDataCache.intervalReady || !IntervalDataCache.infoReady) && !paused) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadAdForPage("Futures");
                            }
                        });
                    }
                }.start();
            } else if (this instanceof MainFragment) {
                loadAdForPage("Dashboard");
            } else if (this instanceof PortfolioFragment) {
                loadAdForPage("Portfolio");
            } else if (this instanceof NewsPagerFragment) {
                loadAdForPage("News");
            } else if (this instanceof MarketFragment) {
                loadAdForPage("Market");
            } else if (this instanceof ChildMenuFragment) {
                loadAdForPage("MarketCal");
            } else if (this instanceof BaseTabFragment) {
                loadAdForPage("AShares");
            } else if (this instanceof NotificationCenterFragment) {
                loadAdForPage("Notification");
            } else if ("Home".equals(currentTag)) {
                loadAdForPage("Home");
            } else {
                loadAdForPage(null);
            }
        }

        // A hidden fragment never becomes the active one that onCodeInput checks.
        if (!isHidden()) AppStateHelper.activeFragment = BaseFragment.this;

        AppLog.debug("BaseFragment", BaseFragment.this + "   OnResume");
        QuoteBatchProcessor.clearPending();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug("BaseFragment", this + "   onStart");
        // Reapplies the global language setting each time a fragment starts.
        SettingHelper.changeLanOnly(AppStateHelper.appContext, SettingHelper.globalLan);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.debug("BaseFragment", this + "   onStop");
        KeyboardPopup.visible = false;
    }

    @Keep
    public void refresh() {
        if (AppStateHelper.getStateHandlerBase() != null) {
            AppStateHelper.getStateHandlerBase().hideRetry();
        }

        // Reduces to: indexbar requests when logged out, or when logged in with updateType other
        // than 1. childFM requests whenever it is present.
        if (indexbar != null && (!AppStateHelper.isLogin || (AppStateHelper.isLogin && SettingHelper.updateType != 1))) {
            indexbar.performRequest();
        }
        if (childFM != null) {
            childFM.performRequest();
        }
    }

    @Keep
    public void refreshBaseAndScrollTop() {
        if (childFM != null) {
            childFM.refreshChildAndScrollTop();
        }
    }

    /**
     * Use to show or hide a quote code popup bar in the bottom of this fragment
     */
    @Keep
    public void showPopupBar(boolean show) {
        // The popup is built once with this fragment as its code listener and reset on later
        // shows. It is shown at the bottom of getView(), so the view must exist.
        if (show) {
            if (keyboard == null) {
                keyboard = new KeyboardPopup.KeyboardPopupBuilder().setListener(BaseFragment.this).build();
            } else {
                keyboard.reset();
            }
            keyboard.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }
}
