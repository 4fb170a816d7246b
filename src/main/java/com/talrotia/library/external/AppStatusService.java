/*
 * A bound service whose checkAppStatus starts a background thread that checks every 1.5 s whether
 * the data manager reports the app in the foreground, and reacts to changes. On going to
 * background it cancels the refresh timer, stamps lastCheckTime and sets pendingRestore once per
 * transition. While logged in and away for more than a second, it stops navigator timers and sets
 * tradeEnabled. On return with pendingRestore set, it recomputes menuStates, picks a status code
 * from login and session state, and posts the UI follow-up to the main thread. The loop ends after
 * onDestroy sets stopped, and clients reach the instance through MyStatusBinder.getService.
 */
package com.talrotia.library.external;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.MenuIconManager;


public class AppStatusService extends Service {
    private ActivityManager activityManager;
    private String packageName;
    private long lastCheckTime;
    private boolean pendingRestore;
    private boolean[] menuStates;
    /**
     * Volatile so the polling thread sees the stop request written by onDestroy.
     */
    private volatile boolean stopped = false;
    private MyStatusBinder binder = new MyStatusBinder();
    /**
     * Created during service construction on the main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    /**
     * Status code for handleRefreshResult; it is set to 2, 4 or 5 just before each post.
     */
    private int lastStatus = -1;

    private void refreshMenuIcons() {
        if (!MenuIconManager.isTotalMenuSet() || !MenuIconManager.isMenuBarListSet()) {
            MainHelper.loadMenuSettings();
        }
    }

    @Keep
    public void checkAppStatus() {
        // The lifecycle methods here don't start polling; it begins only when this method is
        // called.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();

        new Thread() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        // While isRunning is false nothing is checked, but the thread keeps
                        // sleeping and looping.
                        if (AppStateHelper.isRunning) {
                            if (isAppInForeground()) {
                                // Restore work runs once per return from background, because
                                // pendingRestore is set only on the way into background.
                                if (pendingRestore) {
                                    pendingRestore = false;

                                    // The posted runnable reads indexes 0 and 1 of this array.
                                    menuStates = AppInitializer.checkTradingDays();
                                    if (!AppStateHelper.isLogin) {
                                        if (AppStateHelper.getDataManager() != null && !MainHelper.getQFlag()) {
                                            AppStateHelper.getDataManager().reconnect();
                                            AppStateHelper.getDataManager().resubscribe();
                                        }
                                        lastStatus = 2;
                                        AppInitializer.restartRefreshTimer(AppInitializer.refreshInterval);
                                    } else {
                                        if (AuthenticationUtils.isAutoLogin()) {
                                            lastStatus = 4;
                                        } else {
                                            // True when the time in background exceeds
                                            // getSessionTimeout() minutes. A timeout of 5 gives
                                            // 300000 ms, so 360000 ms away sets true. The timer
                                            // restarts only when the result is false and the
                                            // account is streaming or realtime.
                                            AuthenticationUtils.quoteVerified = System.currentTimeMillis() - lastCheckTime > AuthenticationUtils.getSessionTimeout() * 60 * 1000;
                                            if (!AuthenticationUtils.quoteVerified
                                                    && (AccountState.isStreaming() || AccountState.isRealtime())) {
                                                AppInitializer.restartRefreshTimer(AppInitializer.refreshInterval);
                                            }
                                            lastStatus = 5;
                                        }
                                    }
                                    // The runnable reads lastStatus and menuStates when it runs,
                                    // not when it is posted.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppInitializer.handleRefreshResult(lastStatus, menuStates[0], menuStates[1]);
                                            refreshMenuIcons();
                                        }
                                    });

                                    // The ad refresh applies only when the host activity's simple
                                    // class name equals MainActivity, ignoring case.
                                    if (AppStateHelper.hostActivity != null && AppStateHelper.hostActivity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdUtil.refreshOnResume(true);
                                            }
                                        });
                                    }
                                }
                            } else {
                                CustomToast.cancel();
                                // back to background now, pause the app
                                if (!pendingRestore) {
                                    AppInitializer.cancelRefreshTimer();
                                    lastCheckTime = System.currentTimeMillis();
                                    pendingRestore = true;
                                }

                                // Because lastCheckTime is fixed at the transition, this runs on
                                // every poll after the first second away while logged in.
                                if (AppStateHelper.isLogin && (System.currentTimeMillis() - lastCheckTime) > 1000) {
                                    if (AppStateHelper.getNavigator() != null) {
                                        AppStateHelper.getNavigator().stopTimers();
                                    }
                                    AuthenticationUtils.tradeEnabled = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure in one poll is printed, and the loop goes on to the next poll.
                        e.printStackTrace();
                    }

                    try {
                        sleep(1500L); //wait till next check
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * False when no data manager exists, so polling then treats the app as in background.
     */
    public boolean isAppInForeground() {
        boolean isAppInForeground = false;
        if (AppStateHelper.getDataManager() != null) {
            isAppInForeground = AppStateHelper.getDataManager().isForeground();
        }
        return isAppInForeground;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {    
        super.onDestroy();
        // The polling thread is not interrupted; it stops after its current sleep and check.
        stopped = true;

    }

    @Override
    public boolean onUnbind(Intent intent) {     
        return super.onUnbind(intent);
    }

    public class MyStatusBinder extends Binder {
        @Keep
        public AppStatusService getService() {
            return AppStatusService.this;
        }
    }
}
