package com.talrotia.library.android.util;

import app.login.SessionStore;

/**
 * The quote and trade rights of the user now logged in (or of the guest), as login sets them, and
 * the questions the screens ask about them.
 *
 * <ul>
 * <li>hkLevel: HK quote level from the login's module codes: 0 delayed (7091), 1 real-time
 * snapshot (7092), 3 streaming (7093, 7081).</li>
 * <li>usLevel: US quote level: -1 none, 0 delayed (11091), 1 real-time snapshot (11092),
 * 2 streaming (11093).</li>
 * <li>level8000 / level8050: Shanghai / Shenzhen A-share level: 0 delayed, 2 real-time.</li>
 * <li>hkMode: the HK update mode the quote screens use: 0 real-time, 1 delayed, 3 streaming.</li>
 * </ul>
 * The remaining switches are product settings that the account and device give; they keep their
 * defaults until set.
 */
public final class AccountState {

    public static int hkLevel = 0;
    public static int usLevel = -1;
    public static int level8000 = 0;
    public static int level8050 = 0;
    public static int hkMode = 1;

    /** The settings screen's access-right switches. */
    public static boolean showUs = false;
    public static boolean showAshare = true;
    public static boolean showFuture = false;

    /** Account-kind and product switches. */
    public static int accountType = 0;
    public static int memberLevel = 0;
    public static int restrictLevel = 0;
    public static boolean accountLinked = false;
    public static boolean member = false;
    public static boolean futuresPermission = false;
    public static boolean pushAlertEnabled = true;
    public static boolean online = true;
    public static boolean tablet = false;
    public static boolean smallScreen = false;
    public static boolean primaryServer = true;
    /** Quote batches wait for the screen to stop scrolling (QuoteBatchProcessor). Nothing turns it on; were it on, a logged-out screen would never get its rows. */
    public static boolean queueMode = false;
    public static boolean newCoreEnabled = true;
    public static boolean menu85Enabled = false;
    public static boolean menu92Hidden = false;
    public static boolean menu93Enabled = false;
    public static boolean menu30ExtraItem = false;
    public static boolean extendedMenus = false;
    public static boolean dashboardHidden = false;
    public static boolean indexTabHidden = false;
    public static boolean usLanguageSupported = true;
    public static boolean updateSettingSupported = true;
    public static boolean maskingAllowed = true;
    public static boolean loginRequired = false;
    public static boolean quoteAuthRequired = false;

    private static boolean initialized;

    private AccountState() {
    }

    /** Sets the guest's rights at start-up. */
    public static void initAccount() {
        reset();
    }

    /** Marks the trade side ready once the trade screens have read the rights. */
    public static void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Back to the guest's rights (logout, session end). */
    public static void reset() {
        hkLevel = 0;
        usLevel = -1;
        level8000 = 0;
        level8050 = 0;
        hkMode = 1;
        accountLinked = false;
        member = false;
        initialized = false;
    }

    // ---- levels ----

    /** 0 guest, 1 delayed, 2 real-time (HK). */
    public static int getAccountLevel() {
        if (!AppStateHelper.isLogin) return 0;
        return hkLevel == 0 ? 1 : 2;
    }

    public static int getAccountType() { return accountType; }
    public static int getUserType() { return accountType; }
    public static int getMemberLevel() { return memberLevel; }
    public static int getPermissionLevel() { return hkLevel; }
    public static int getRestrictLevel() { return restrictLevel; }
    public static int getState() { return restrictLevel; }
    public static int getStatus() { return restrictLevel; }

    /** A-share mode: 2 when both Shanghai and Shenzhen are real-time, 1 when one is, else 0. */
    public static int getAShareMode() {
        return (level8000 == 2 ? 1 : 0) + (level8050 == 2 ? 1 : 0);
    }

    // ---- HK ----

    public static boolean isHkDelayed() { return hkLevel == 0; }
    public static boolean isHkRealtime() { return hkLevel == 1; }
    public static boolean isHkRealTime() { return isHkRealtime(); }
    public static boolean isHkSs() { return hkLevel == 3; }
    public static boolean hasHkRealtime() { return hkLevel >= 1; }
    public static boolean hasHkSnapshot() { return hkLevel == 1; }
    public static boolean isHkEnabled() { return hkLevel >= 0; }
    public static boolean isHkOnly() { return usLevel < 0; }
    public static boolean isDL() { return isHkDelayed(); }
    public static boolean isRT() { return isHkRealtime(); }
    public static boolean isSS() { return isHkSs(); }
    public static boolean isDelayed() { return isHkDelayed(); }
    public static boolean isDelayedMode() { return isHkDelayed(); }
    public static boolean isDlMode() { return isHkDelayed(); }
    public static boolean isRealtime() { return hasHkRealtime(); }
    public static boolean isRealTimeUser() { return hasHkRealtime(); }
    public static boolean isRealtimeAllowed() { return hasHkRealtime(); }
    public static boolean hasRealtimeQuote() { return hasHkRealtime(); }
    public static boolean hasRealtimePermission() { return hasHkRealtime(); }
    public static boolean hasRealtimeTrial() { return false; }
    public static boolean isRealTimeSnapshot() { return hasHkSnapshot(); }
    public static boolean isContentMode() { return hasHkRealtime(); }
    public static boolean isTimerEnabled() { return !isStreaming(); }
    public static boolean isStreaming() { return hkLevel == 3; }
    public static boolean isStreamingMode() { return isStreaming(); }
    public static boolean isStreamingEnabled() { return isStreaming(); }
    public static boolean isRealTimeStreaming() { return isStreaming(); }
    public static boolean isSdStreamed() { return isStreaming(); }
    public static boolean isZdStreamed() { return isStreaming(); }
    public static boolean isSdLocked() { return !AppStateHelper.isLogin; }
    public static boolean isZdLocked() { return !AppStateHelper.isLogin; }
    public static boolean isLiteMode() { return !AppStateHelper.isLogin; }
    public static boolean isCompact() { return smallScreen; }
    public static boolean isAlternateLayout() { return tablet; }
    public static boolean isPrimaryMode() { return primaryServer; }
    public static boolean usePrimaryServer() { return primaryServer; }
    public static boolean isFiveDigitCodeOnly() { return false; }
    public static boolean useShortCodeInput() { return isFiveDigitCodeOnly(); }

    // ---- US ----

    public static boolean isUsDisabled() { return usLevel < 0; }
    public static boolean isUsDelayed() { return usLevel == 0; }
    public static boolean isUsRealtime() { return usLevel == 1; }
    public static boolean isUsRealTime() { return isUsRealtime(); }
    public static boolean isUsSnapshot() { return usLevel == 1; }
    public static boolean isUsStreaming() { return usLevel == 2; }
    public static boolean isUsSs() { return isUsStreaming(); }
    public static boolean isUSDL() { return isUsDelayed(); }
    public static boolean isUSRT() { return isUsRealtime(); }
    public static boolean isUSSS() { return isUsStreaming(); }
    public static boolean hasUsRealtime() { return usLevel >= 1; }
    public static boolean hasUsSnapshot() { return usLevel == 1; }
    public static boolean isUsSnapshotEnabled() { return isUsSnapshot(); }
    public static boolean isUsStreamingEnabled() { return isUsStreaming(); }
    public static boolean hasUsAccess() { return usLevel >= 0; }
    public static boolean isUsAccess() { return hasUsAccess(); }
    public static boolean isUsAccount() { return hasUsAccess(); }
    public static boolean isUsEnabled() { return hasUsAccess(); }
    public static boolean isUsMarketEnabled() { return hasUsAccess(); }
    public static boolean hasUsMarketAccess() { return hasUsAccess(); }
    public static boolean hasUsQuoteRight() { return hasUsAccess(); }
    public static boolean isRestricted() { return !hasUsAccess(); }
    public static boolean isSingleMarket() { return !hasUsAccess(); }
    public static boolean isDlssUser() { return isUsDelayed(); }
    public static boolean isRtssUser() { return isUsRealtime(); }
    public static boolean isSsUser() { return isUsStreaming(); }

    // ---- A shares (Shanghai 8000, Shenzhen 8050) ----

    public static boolean isShDelayed() { return level8000 == 0; }
    public static boolean isShRealtime() { return level8000 == 2; }
    public static boolean isShCcog() { return level8000 == 1; }
    public static boolean isShSs() { return level8000 == 3; }
    public static boolean isShEnabled() { return level8000 >= 0; }
    public static boolean isShDisabled() { return level8000 < 0; }
    public static boolean isShanghaiDisabled() { return isShDisabled(); }
    public static boolean hasShanghaiRealtime() { return isShRealtime(); }
    public static boolean isShTradeLocked() { return !isShRealtime(); }
    public static boolean isSzDelayed() { return level8050 == 0; }
    public static boolean isSzRealtime() { return level8050 == 2; }
    public static boolean isSzCcog() { return level8050 == 1; }
    public static boolean isSzSs() { return level8050 == 3; }
    public static boolean isSzEnabled() { return level8050 >= 0; }
    public static boolean isSzDisabled() { return level8050 < 0; }
    public static boolean isShenzhenDisabled() { return isSzDisabled(); }
    public static boolean hasShenzhenRealtime() { return isSzRealtime(); }
    public static boolean hasSzseRealtime() { return isSzRealtime(); }
    public static boolean hasSzseAccess() { return isSzEnabled(); }
    public static boolean isSzTradeLocked() { return !isSzRealtime(); }
    public static boolean hasCsiRealtime() { return isShRealtime() || isSzRealtime(); }
    public static boolean hasCsiSnapshot() { return !hasCsiRealtime(); }
    public static boolean hasNoAshareRight() { return isShDisabled() && isSzDisabled(); }
    public static boolean isFirstMarketDisabled() { return isShDisabled(); }
    public static boolean isSecondMarketDisabled() { return isSzDisabled(); }
    public static boolean isSecondMarketHidden() { return isShDisabled(); }
    public static boolean isThirdMarketHidden() { return isSzDisabled(); }
    public static boolean isFirstKindAllowed() { return isShEnabled(); }
    public static boolean isSecondKindAllowed() { return isSzEnabled(); }

    // ---- other indexes ----

    public static boolean hasDjiAccess() { return hasUsAccess(); }
    public static boolean hasSpiAccess() { return hasUsAccess(); }

    // ---- account kind ----

    public static boolean isLoggedIn() { return AppStateHelper.isLogin; }
    public static boolean isActive() { return AppStateHelper.isLogin; }
    public static boolean isReady() { return AppStateHelper.isLogin && hasTradeAccount(); }
    public static boolean isSecured() { return maskingAllowed; }
    public static boolean isMaskingAllowed() { return maskingAllowed; }
    /** A trade session is open (the trade login stored its session id). */
    public static boolean hasTradeAccount() { return SessionStore.values != null && SessionStore.values.get("sessionId") != null; }
    public static boolean isTradeEnabled() { return hasTradeAccount(); }
    public static boolean isAccountLinked() { return accountLinked; }
    public static boolean isMember() { return member; }
    public static boolean isMemberAccount() { return member; }
    public static boolean isGuestAccount() { return !AppStateHelper.isLogin; }
    public static boolean hasFuturesPermission() { return futuresPermission; }
    public static boolean isQuoteBlocked() { return false; }
    public static boolean isLoginRequired() { return loginRequired; }
    public static boolean isQuoteAuthRequired() { return quoteAuthRequired; }
    public static boolean isPushAlertEnabled() { return pushAlertEnabled; }
    public static boolean isOnline() { return online; }
    public static boolean isTablet() { return tablet; }
    public static boolean isSmallScreen() { return smallScreen; }
    public static boolean isQueueMode() { return queueMode; }
    public static boolean isNewCoreEnabled() { return newCoreEnabled; }
    public static boolean isUSLanguageSupported() { return usLanguageSupported; }
    public static boolean isUpdateSettingSupported() { return updateSettingSupported; }

    // ---- menus ----

    public static boolean hasExtendedMenus() { return extendedMenus; }
    public static boolean isMenu85Enabled() { return menu85Enabled; }
    public static boolean isMenu92Hidden() { return menu92Hidden; }
    public static boolean isMenu93Enabled() { return menu93Enabled; }
    public static boolean isMenu30ExtraItemEnabled() { return menu30ExtraItem; }
    public static boolean isMenu30ExtraItemGranted() { return menu30ExtraItem && AppStateHelper.isLogin; }
    public static boolean isDashboardHidden() { return dashboardHidden; }
    public static boolean isIndexTabHidden() { return indexTabHidden; }
}
