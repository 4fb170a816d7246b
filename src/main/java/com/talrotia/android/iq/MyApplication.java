/*
 * Application object that sets up process-wide state at start and tears the whole process down on
 * exit. onCreate runs in a set order: it registers for process lifecycle events, starts MobileAds
 * and MainHelper, and installs a default cookie store. It then binds the traffic and status
 * services, registers the network receiver and activity callbacks, and configures the image
 * loader. The activity callbacks feed MyActivityManager's stack and a count of started activities,
 * which hasStartedActivities reads. exitApp reverses the setup and kills the process, and several
 * paths lead to it: Welcome's back press, handleTaskRemoved, onAppExit and the exitOnDestroy flag.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.talrotia.library.android.mq.NetworkChangeReceiver;
import com.talrotia.library.external.AppStatusService;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.TrafficStatsService;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.ettrade.ssplus.android.ffgwm.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import app.login.SessionStore;

import app.login.VersionChecker;

import app.ui.AppBridge;

import app.ui.AppLog;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import bridge.AppController;

public class MyApplication extends MultiDexApplication implements AppController, LifecycleObserver {

    static {
        // Runs once when the class is loaded, before onCreate; if the native library cannot be
        // found, an UnsatisfiedLinkError stops the app from starting.
        System.loadLibrary("LameMp3");
    }

    /**
     * Kept so that exitApp can unbind both services; they are null until onCreate has called the
     * two bind methods.
     */
    private ServiceConnection statusConnection, trafficConnection;


    /**
     * Updated by the process lifecycle ON_START and ON_STOP handlers below; it starts as true.
     */
    public static boolean isForeground = true;
    /**
     * When another part of the app sets this, the next activity that is destroyed triggers
     * exitApp.
     */
    public static boolean exitOnDestroy = false;

    /**
     * Installed in onCreate as the JVM-wide default CookieHandler, so java.net HTTP connections
     * made afterwards share this cookie store.
     */
    public static CookieManager cookieManager;


    /**
     * Configures the shared image loader to cache under the external cache directory, or the
     * internal cache directory when external storage is unavailable. Called once from onCreate.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        AppLog.debug("cacheDir", cacheDir.getPath());

        // Three worker threads at priority 3 and LIFO ordering, so the most recently requested
        // image loads first. Disk files are named by MD5 hash in an unbounded disk cache, and only
        // one decoded size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(new UnlimitedDiskCache(cacheDir)).writeDebugLogs().build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    private void initPlaceholder() {
    }


    @Override
    public boolean hasStartedActivities() {
        // True while at least one activity sits between onStart and onStop, according to the
        // counter kept by the activity callbacks.
        return startedActivityCount > 0;
    }

    @Override
    public void releaseResources() {
        VersionChecker.checkVersion();
    }

    @Override
    public void onAppExit() {
        exitApp();
    }

    @Override
    public void clearSession() {
        MainHelper.reconnectSocket();
    }

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; both happen in
     * lifecycle callbacks on the main thread.
     */
    private int startedActivityCount = 0;

    /**
     * bind the traffic service
     */
    private void bindTrafficStatsService() {
        Intent intent = new Intent(this, TrafficStatsService.class);
        // When the binding completes, the binder is cast to the service's own binder type to reach
        // the service object, and traffic calculation starts at once.
        trafficConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                TrafficStatsService trafficService = ((TrafficStatsService.MyTrafficBinder) service).getService();
                trafficService.calculateTrafficData();
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running; the binding lasts
        // until exitApp unbinds it.
        bindService(intent, trafficConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * bind the app status service
     */
    private void bindAppStatusService() {

        Intent intent = new Intent(this, AppStatusService.class);
        statusConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Same pattern as the traffic service: the binder gives access to the service, and
                // the status check starts as soon as the connection is made.
                AppStatusService appStatusService = ((AppStatusService.MyStatusBinder) service).getService();
                appStatusService.checkAppStatus();
            }
        };
        bindService(intent, statusConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The user removed the app's task while KeepService ran: the app exits as from the exit dialog.
     */
    public void handleTaskRemoved() {
        exitApp();
    }

    /**
     * exit th app
     */
    public void exitApp() {
        // Teardown order: unregister the network receiver, finish the tracked activities, unbind
        // both services, then kill the process; nothing after the kill runs.
        NetworkChangeReceiver.unRegisterReceiver(this);
        MyActivityManager.getInstance().exit();
        // unbindService throws IllegalArgumentException for a connection that is not bound, so a
        // failure here is only printed and does not stop the process kill.
        try {
            unbindService(trafficConnection);
            unbindService(statusConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // killProcess normally ends the process at once; System.exit is the fallback in case
        // execution continues.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // ProcessLifecycleOwner sends ON_STOP only after the last visible activity of the process
        // has stopped, not for each activity.
        isForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // Sent when the first activity of the process starts again, including the very first
        // start.
        isForeground = true;
        if (MainHelper.isLoggedIn()) {
            HashMap sessionInfo = SessionStore.values;
            if (sessionInfo != null) {
                TextUtils.isEmpty((CharSequence) sessionInfo.get("sessionId"));
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Applies the language stored in SettingHelper.globalLan again after every configuration
        // change, so the language chosen in the app's settings stays in force.
        SettingHelper.changeLanOnly(AppBridge.getAppContext(), SettingHelper.globalLan);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlaceholder();
        // Registers this object so the annotated ON_START and ON_STOP methods receive process-wide
        // lifecycle events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AppLog.verbose("MyApplication","MobileAds initialize complete!");
            }
        });
        // Hands MainHelper the application context, this object as its AppController, and the
        // user-agent app name from resources.
        MainHelper.initApp(getApplicationContext(), this, getResources().getString(R.string.userAgentAppName));

        // Set up before the services are bound and before the image loader starts, so later
        // java.net requests use this cookie store.
        cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

        bindTrafficStatsService();
        bindAppStatusService();

        NetworkChangeReceiver.registerReceiver(this);

        // Keeps MyActivityManager's stack in step with activity creation and destruction, so its
        // exit() can finish every open activity. For a newly launched activity, checkUpdate runs
        // twice: once in onActivityCreated and again in onActivityStarted.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                MainHelper.checkUpdate(activity);
                startedActivityCount++;

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The activity is removed from the stack before the exit check, so exitApp runs
                // after that removal.
                MyActivityManager.getInstance().popActivity(activity);
                if (exitOnDestroy) {
                    exitApp();
                    exitOnDestroy = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyActivityManager.getInstance().pushActivity(activity);
                MainHelper.checkUpdate(activity);
            }
        });

        // The image loader is configured last, using the application context so the cache does not
        // hold on to any activity.
        initImageLoader(getApplicationContext());

    }
}
