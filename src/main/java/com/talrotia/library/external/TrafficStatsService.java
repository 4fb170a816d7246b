package com.talrotia.library.external;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts this app's network traffic, split into Wi-Fi and mobile, since the last reset. The
 * counters live in shared preferences, so they outlast the process; each pass adds the bytes sent
 * and received since the previous pass to the network that is active now.
 */
public class TrafficStatsService extends Service {

    private static final String PREFS = "traffic_data";
    private static final long PERIOD = 60 * 1000;

    private final MyTrafficBinder binder = new MyTrafficBinder();
    private Timer timer;

    /**
     * Starts counting: one pass now and one a minute while the service is bound.
     */
    @Keep
    public void calculateTrafficData() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("traffic", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handleDataUsage();
            }
        }, 0, PERIOD);
    }

    private static SharedPreferences prefs() {
        return AppStateHelper.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static long uidBytes(boolean sent) {
        int uid = Process.myUid();
        long bytes = sent ? TrafficStats.getUidTxBytes(uid) : TrafficStats.getUidRxBytes(uid);
        return bytes < 0 ? 0 : bytes;
    }

    private static boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) AppStateHelper.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * Adds the traffic since the previous pass to the counters of the active network. The system
     * counters start again at boot; a smaller reading than the last one counts from zero.
     */
    public static synchronized void handleDataUsage() {
        SharedPreferences sp = prefs();
        long sent = uidBytes(true);
        long received = uidBytes(false);
        long lastSent = sp.getLong("lastSent", sent);
        long lastReceived = sp.getLong("lastReceived", received);
        long sentDelta = sent >= lastSent ? sent - lastSent : sent;
        long receivedDelta = received >= lastReceived ? received - lastReceived : received;
        String prefix = onWifi() ? "wifi" : "mobile";
        sp.edit()
                .putLong(prefix + "SendData", sp.getLong(prefix + "SendData", 0) + sentDelta)
                .putLong(prefix + "ReceivedData", sp.getLong(prefix + "ReceivedData", 0) + receivedDelta)
                .putLong("lastSent", sent)
                .putLong("lastReceived", received)
                .putLong("resetTime", sp.getLong("resetTime", System.currentTimeMillis()))
                .apply();
    }

    /**
     * Sets the four counters to zero and the reset time to now.
     */
    public static synchronized void resetTrafficData() {
        prefs().edit()
                .putLong("wifiSendData", 0)
                .putLong("wifiReceivedData", 0)
                .putLong("mobileSendData", 0)
                .putLong("mobileReceivedData", 0)
                .putLong("lastSent", uidBytes(true))
                .putLong("lastReceived", uidBytes(false))
                .putLong("resetTime", System.currentTimeMillis())
                .commit();
    }

    /**
     * The counters: wifiSendData, wifiReceivedData, mobileSendData, mobileReceivedData (bytes) and
     * resetTime (ms), each a Long.
     */
    public static synchronized HashMap<String, Long> getTrafficDataFromFile() {
        SharedPreferences sp = prefs();
        HashMap<String, Long> data = new HashMap<>();
        for (String key : new String[]{"wifiSendData", "wifiReceivedData", "mobileSendData", "mobileReceivedData"}) {
            data.put(key, sp.getLong(key, 0));
        }
        data.put("resetTime", sp.getLong("resetTime", System.currentTimeMillis()));
        return data;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public class MyTrafficBinder extends Binder {
        @Keep
        public TrafficStatsService getService() {
            return TrafficStatsService.this;
        }
    }
}
