/*
 * Resolves menu ids to the fragments shown for them, keeping each fragment in one static
 * SparseArray cache keyed by menu id. getFragment chooses the logged-in table or the standard
 * table from demo mode, the login flag and AccountState. Each table returns the cached fragment
 * for an id or creates and caches one, so the first fragment made for an id keeps being returned,
 * whichever table made it, until initMenuMap replaces the cache. changeMainMenu switches by
 * checking the radio button whose id equals the menu id, and changeMainMenuByChild first tells the
 * target fragment which child to open.
 */
package com.talrotia.library.android.mq;

import app.core.MarketTabFragment;
import app.futures.ui.InfoFragment;
import app.futures.ui.MarketFragment;
import app.home2.MainFragment;
import app.ipo.ChildMenuFragment;
import app.messages.NotificationCenterFragment;
import app.news.NewsPagerFragment;
import app.quote.QuoteFragment;
import app.quote.TradeFragment;
import app.alarm.ui.TabbedChartFragment;
import app.broker.TurnoverTabFragment;
import app.stockdetail.BaseTabFragment;
import app.stockdetail.TabFragment;
import market.LoggedInMarketFragment;
import market.StandardMarketFragment;
import app.ui.AppLog;

import android.util.SparseArray;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.market.ScreenerMainFM;
import com.talrotia.library.mq.watchlist.LoggedInWatchlistFragment;
import com.talrotia.library.mq.watchlist.PortfolioFragment;

import java.util.Map;

public class ModuleManager {

    /**
     * These menu ids serve both as cache keys and as the radio button ids checked in
     * MenuFragment.mRadiogroup; all values are distinct.
     */
    @Keep
    public static final int HOME = 0;
    @Keep
    public static final int QUOTE = 10;
    @Keep
    public static final int DASH_BOARD = 20;
    @Keep
    public static final int WATCHLIST = 30;
    @Keep
    public static final int MY = 35;
    @Keep
    public static final int TRADE = 40;
    @Keep
    public static final int BROKER = 50;
    @Keep
    public static final int FUTURE = 60;
    @Keep
    public static final int NEWS = 70;
    @Keep
    public static final int MARKET = 80;

    @Keep
    public static final int SCREENER = 85;

    @Keep
    public static final int MARKET_CALENDAR = 90;

    @Keep
    public static final int A_SHARE = 92;

    @Keep
    public static final int US_MARKET = 93;

    @Keep
    public static final int PRICE_ALERT = 95;

    @Keep
    public static final int SETTING = 99;

    @Keep
    public static final int NOTIFICATION_CENTER = 100;
    @Keep
    public static final int MESSAGE = 120;

    @Keep
    public static final int CHAT = 110;

    @Keep
    public static final int INTEGRATED_PORTFOLIO = 130;

    @Keep
    public static final int FUND = 140;

    @Keep
    public static final int PERSON = 150;

    @Keep
    public static final int NAVIGATION = 160;

    @Keep
    public static int beforeSetting = -1;
    @Keep
    public static int beforeChatMenuId = TRADE;

    /**
     * Both start at -1, a value none of the menu constants use.
     */
    @Keep
    public static int lastMenuId = -1;
    @Keep
    public static int curMenuId = -1;

    /**
     * Maps a menu id to a BaseFragment and is shared by both tables and by initMenuMap. Every read
     * casts its value to BaseFragment, so it must hold only BaseFragment instances.
     */
    private static SparseArray fragmentCache = new SparseArray();
    private static String TAG = "ModuleManager";

    /**
     * The standard table, used when there is no active login. HOME, SETTING, MESSAGE, FUND and
     * PERSON are built by AppStateHelper's module host, and the other listed ids get fixed
     * fragment classes. For example, the first QUOTE call creates a QuoteFragment and stores it
     * under 10, and later calls return that same instance.
     */
    private static BaseFragment getStandardFragment(int menuId) {
        BaseFragment fragment = null;
        switch (menuId) {
            case HOME:
                fragment = (BaseFragment) fragmentCache.get(HOME);
                if (fragment == null) {
                    // Creating HOME is delegated to the module host, so what it builds is decided
                    // outside this class.
                    fragment = AppStateHelper.getModuleHost().createFragment(HOME);
                    fragmentCache.put(HOME, fragment);
                }
                break;
            case QUOTE:
                fragment = (BaseFragment) fragmentCache.get(QUOTE);
                if (fragment == null) {
                    fragment = new QuoteFragment();
                    fragmentCache.put(QUOTE, fragment);
                }
                break;
            case NEWS:
                fragment = (BaseFragment) fragmentCache.get(NEWS);
                if (fragment == null) {
                    fragment = new NewsPagerFragment();
                    fragmentCache.put(NEWS, fragment);
                }
                break;
            case MARKET:
                fragment = (BaseFragment) fragmentCache.get(MARKET);
                if (fragment == null) {
                    fragment = new StandardMarketFragment();
                    fragmentCache.put(MARKET, fragment);
                }
                break;

            case SCREENER:
                fragment = (BaseFragment) fragmentCache.get(SCREENER);
                if (fragment == null) {
                    fragment = new ScreenerMainFM();
                    fragmentCache.put(SCREENER, fragment);
                }
                break;

            case FUTURE:
                fragment = (BaseFragment) fragmentCache.get(FUTURE);
                if (fragment == null) {
                    fragment = new InfoFragment();
                    fragmentCache.put(FUTURE, fragment);
                }
                break;
            case DASH_BOARD:
                fragment = (BaseFragment) fragmentCache.get(DASH_BOARD);
                if (fragment == null) {
                    fragment = new MainFragment();
                    fragmentCache.put(DASH_BOARD, fragment);
                }
                break;
            case WATCHLIST:
                fragment = (BaseFragment) fragmentCache.get(WATCHLIST);
                if (fragment == null) {
                    fragment = new PortfolioFragment();
                    fragmentCache.put(WATCHLIST, fragment);
                }
                break;
            case NOTIFICATION_CENTER:
                fragment = (BaseFragment) fragmentCache.get(NOTIFICATION_CENTER);
                if (fragment == null) {
                    fragment = new NotificationCenterFragment();
                    fragmentCache.put(NOTIFICATION_CENTER, fragment);
                }
                break;
            case SETTING:
                fragment = (BaseFragment) fragmentCache.get(SETTING);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(SETTING);
                    fragmentCache.put(SETTING, fragment);
                }
                break;
            case MESSAGE:
                fragment = (BaseFragment) fragmentCache.get(MESSAGE);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(MESSAGE);
                    fragmentCache.put(MESSAGE, fragment);
                }
                break;

            case FUND:
                fragment = (BaseFragment) fragmentCache.get(FUND);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(FUND);
                    fragmentCache.put(FUND, fragment);
                }
                break;

            case PERSON:
                fragment = (BaseFragment) fragmentCache.get(PERSON);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(PERSON);
                    fragmentCache.put(PERSON, fragment);
                }
                break;

            case MARKET_CALENDAR:
                fragment = (BaseFragment) fragmentCache.get(MARKET_CALENDAR);
                if (fragment == null) {
                    fragment = new ChildMenuFragment();
                    fragmentCache.put(MARKET_CALENDAR, fragment);
                }
                break;

            case A_SHARE:
                fragment = (BaseFragment) fragmentCache.get(A_SHARE);
                if (fragment == null) {
                    fragment = new BaseTabFragment();
                    fragmentCache.put(A_SHARE, fragment);
                }
                break;

            case US_MARKET:
                fragment = (BaseFragment) fragmentCache.get(US_MARKET);
                if (fragment == null) {
                    fragment = new MarketTabFragment();
                    fragmentCache.put(US_MARKET, fragment);
                }
                break;

            // Ids with no case here, such as TRADE, BROKER, CHAT or PRICE_ALERT, return only what
            // is already cached. That is null if neither initMenuMap nor the other table stored
            // one.
            default:
                fragment = (BaseFragment) fragmentCache.get(menuId);
                break;
        }
        return fragment;
    }

    /**
     * The logged-in table. It differs from the standard table in QUOTE (TradeFragment), MARKET
     * (LoggedInMarketFragment), WATCHLIST (LoggedInWatchlistFragment) and A_SHARE (TabFragment),
     * adds BROKER and PRICE_ALERT, and picks the FUTURE fragment by a feature check.
     */
    private static BaseFragment getLoggedInFragment(int menuId) {
        BaseFragment fragment = null;
        switch (menuId) {
            case HOME:
                fragment = (BaseFragment) fragmentCache.get(HOME);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(HOME);
                    fragmentCache.put(HOME, fragment);
                }
                break;
            case QUOTE:
                // Both tables share the QUOTE key, so a QuoteFragment cached by the standard table
                // is returned here instead of a TradeFragment until the cache is reset.
                fragment = (BaseFragment) fragmentCache.get(QUOTE);
                if (fragment == null) {
                    fragment = new TradeFragment();
                    fragmentCache.put(QUOTE, fragment);
                }
                break;
            case NEWS:
                fragment = (BaseFragment) fragmentCache.get(NEWS);
                if (fragment == null) {
                    fragment = new NewsPagerFragment();
                    fragmentCache.put(NEWS, fragment);
                }
                break;
            case MARKET:
                fragment = (BaseFragment) fragmentCache.get(MARKET);
                if (fragment == null) {
                    fragment = new LoggedInMarketFragment();
                    fragmentCache.put(MARKET, fragment);
                }
                break;

            case SCREENER:
                fragment = (BaseFragment) fragmentCache.get(SCREENER);
                if (fragment == null) {
                    fragment = new ScreenerMainFM();
                    fragmentCache.put(SCREENER, fragment);
                }
                break;


            case BROKER:
                fragment = (BaseFragment) fragmentCache.get(BROKER);
                if (fragment == null) {
                    fragment = new TurnoverTabFragment();
                    fragmentCache.put(BROKER, fragment);
                }
                break;
            case FUTURE:
                fragment = (BaseFragment) fragmentCache.get(FUTURE);
                if (fragment == null) {
                    // The feature check runs only when FUTURE is first created; the fragment
                    // chosen then stays cached even if the check's result changes later.
                    if (AuthenticationUtils.isFeature7100()) {
                        fragment = new MarketFragment();
                    } else {
                        fragment = new InfoFragment();
                    }
                    fragmentCache.put(FUTURE, fragment);
                }
                break;
            case DASH_BOARD:
                fragment = (BaseFragment) fragmentCache.get(DASH_BOARD);
                if (fragment == null) {
                    fragment = new MainFragment();
                    fragmentCache.put(DASH_BOARD, fragment);
                }
                break;
            case WATCHLIST:
                fragment = (BaseFragment) fragmentCache.get(WATCHLIST);
                if (fragment == null) {
                    fragment = new LoggedInWatchlistFragment();
                    fragmentCache.put(WATCHLIST, fragment);
                }
                break;
            case NOTIFICATION_CENTER:
                fragment = (BaseFragment) fragmentCache.get(NOTIFICATION_CENTER);
                if (fragment == null) {
                    fragment = new NotificationCenterFragment();
                    fragmentCache.put(NOTIFICATION_CENTER, fragment);
                }
                break;

            case MESSAGE:
                fragment = (BaseFragment) fragmentCache.get(MESSAGE);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(MESSAGE);
                    fragmentCache.put(MESSAGE, fragment);
                }
                break;

            case SETTING:
                fragment = (BaseFragment) fragmentCache.get(SETTING);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(SETTING);
                    fragmentCache.put(SETTING, fragment);
                }
                break;

            case FUND:
                fragment = (BaseFragment) fragmentCache.get(FUND);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(FUND);
                    fragmentCache.put(FUND, fragment);
                }
                break;
            case PERSON:
                fragment = (BaseFragment) fragmentCache.get(PERSON);
                if (fragment == null) {
                    fragment = AppStateHelper.getModuleHost().createFragment(PERSON);
                    fragmentCache.put(PERSON, fragment);
                }
                break;

            case MARKET_CALENDAR:
                fragment = (BaseFragment) fragmentCache.get(MARKET_CALENDAR);
                if (fragment == null) {
                    fragment = new ChildMenuFragment();
                    fragmentCache.put(MARKET_CALENDAR, fragment);
                }
                break;

            case A_SHARE:
                fragment = (BaseFragment) fragmentCache.get(A_SHARE);
                if (fragment == null) {
                    fragment = new TabFragment();
                    fragmentCache.put(A_SHARE, fragment);
                }
                break;

            case US_MARKET:
                fragment = (BaseFragment) fragmentCache.get(US_MARKET);
                if (fragment == null) {
                    fragment = new MarketTabFragment();
                    fragmentCache.put(US_MARKET, fragment);
                }
                break;

            case PRICE_ALERT:
                fragment = (BaseFragment) fragmentCache.get(PRICE_ALERT);
                if (fragment == null) {
                    fragment = new TabbedChartFragment();
                    fragmentCache.put(PRICE_ALERT, fragment);
                }
                break;

            default:
                // Unlisted ids, such as TRADE or CHAT, fall back to whatever the cache holds,
                // possibly null.
                fragment = (BaseFragment) fragmentCache.get(menuId);
                break;
        }
        return fragment;
    }

    @Keep
    public static void changeMainMenu(int menuId) {
        // Checks the radio button whose id equals menuId in MenuFragment's static radio group, so
        // that group must exist when this runs.
        MenuFragment.mRadiogroup.check(menuId);
    }


    /**
     * The child index is set before the menu switch so the target fragment already has it when
     * shown. When getFragment yields null, only an error is logged and the menu stays as it was.
     */
    @Keep
    public static void changeMainMenuByChild(int menuId, int childIndex) {
        AppLog.debug(TAG, "changeChildMenu menuId=" + menuId + "|childIndex=" + childIndex);
        BaseFragment curFragment = getFragment(menuId);
        if (curFragment != null) {
            curFragment.setCurrentChildIndex(childIndex);
            changeMainMenu(menuId);
        } else {
            AppLog.error(TAG, "curParentFM is null,please check");
        }
    }

    @Keep
    public static BaseFragment getFragment(int menuId) {
        AppLog.debug(TAG, "Library getFragement menuId=" + menuId);
        // In demo mode the login flag alone picks the table. Otherwise the logged-in table also
        // needs AccountState.isActive(); for example, a logged-in user whose account is inactive
        // gets the standard table.
        if (AppStateHelper.isDemoMode()) {
            if (AppStateHelper.isLogin)
                return getLoggedInFragment(menuId);
            else
                return getStandardFragment(menuId);
        }

        if (AppStateHelper.isLogin && AccountState.isActive()) {
            return getLoggedInFragment(menuId);
        } else {
            return getStandardFragment(menuId);
        }
    }

    @Keep
    public static void initMenuMap() {
        // A fresh SparseArray drops every fragment cached so far, so both tables create new ones
        // on their next call unless an entry below replaces them.
        fragmentCache = new SparseArray();
        // Keys must be Integer and values BaseFragment, or the casts throw ClassCastException.
        // Seeded fragments are returned as-is by both tables, since each checks the cache before
        // creating.
        for (Object item : SettingHelper.getMenuFragments().entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            fragmentCache.put((Integer) entry.getKey(), (BaseFragment) entry.getValue());
        }
    }

}
