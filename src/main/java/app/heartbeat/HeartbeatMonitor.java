/*
 * Tracks whether heartbeat messages keep arriving and tells a HeartbeatListener when they stop.
 * startHeartbeat schedules a daemon timer task that increments a shared missed counter on each
 * tick, and each heartbeat passed to handleMessage resets or decrements it, so the counter stays
 * at or below 0 while messages keep coming. A count of 1 or 2 reports the heartbeat as missing; at
 * 3 the task stops the timer and asks the listener to reconnect. One instance is shared through
 * getInstance.
 */
package app.heartbeat;

import com.talrotia.library.android.util.StringUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import app.broker.BrokerUtils;
import app.connection.HeartbeatListener;
import processor.HeartbeatBase;

public class HeartbeatMonitor extends HeartbeatBase {

    String formattedTime;

    /**
     * Ticks minus heartbeats received; -1 is the reset value, so the first tick brings it to 0 and
     * still reports healthy.
     */
    int missedHeartbeats = -1;

    HeartbeatListener listener;

    /**
     * With the first run at 3000 ms and no heartbeats, ticks at 3 s, 18 s, 33 s and 48 s take the
     * counter from -1 to 3, so reconnect happens at about 48 s.
     */
    long intervalMillis = 15000L;

    private static HeartbeatMonitor instance = null;

    private Timer timer = null;

    private TimerTask timerTask = null;
    /**
     * While true, the next heartbeat resets the counter instead of decrementing it.
     */
    boolean firstHeartbeat = true;

    private HeartbeatMonitor(){
    }

    /**
     * Lazily creates the single instance on the first call; the constructor is private.
     */
    public static HeartbeatMonitor getInstance(){
        if (instance == null)
            instance = new HeartbeatMonitor();
        return instance;
    }

    /**
     * Reads heartbeatTime as epoch milliseconds, keeps the "HH:mm" form in formattedTime and
     * passes the dated form to BrokerUtils; a non-numeric value instead prints every struct
     * element with its index and leaves formattedTime unchanged.
     */
    private void handleHeartbeatTime(String heartbeatTime, Vector struct) {
        try {
            long timeStampValue = Long.parseLong(heartbeatTime);
            Timestamp timestamp = new Timestamp(timeStampValue);
            DateFormat dateFormat = StringUtil.getSimpleDateFormat("HH:mm");
            DateFormat dateFormat2 = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
            this.formattedTime = dateFormat.format(timestamp);
            BrokerUtils.setSavedCode(dateFormat2.format(timestamp));
        } catch (NumberFormatException e) {
            for (int idx = 0; idx < struct.size(); idx++) {
                System.err.println(idx + " : " + struct.get(idx));
            }
        }
    }

    @Override
    public synchronized void handleMessage(Vector struct) {
        setStruct(struct);
        notifyStatus(0);
        String heartbeatTime = null;
        try {
            // A null or single-element struct leaves heartbeatTime null, so the message is stored
            // but not counted as a heartbeat.
            if (struct != null && struct.size() > 1) {
                heartbeatTime = (String) struct.get(1);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("heartbeat : struct.size < 1");
        }
        if (heartbeatTime != null) {
            handleHeartbeatTime(heartbeatTime, struct);
            if (firstHeartbeat) {
                missedHeartbeats = -1;
                notifyStatus(0);
                firstHeartbeat = false;
            } else {
                // Each later heartbeat offsets one tick; if heartbeats come faster than ticks, the
                // counter drops below -1 and gives slack before missing is reported.
                decrementMissedCount();
            }
        }
    }

    public void onHeartbeatLost() {
        System.err.println("Reconnect by cant receiving heartbeat!");
        if (listener != null)
            listener.reconnect();
    }

    public synchronized void decrementMissedCount() {
        missedHeartbeats -= 1;
    }

    public synchronized void startHeartbeat() {
        /*
         * start the sequence by resetting the missed count
         * before setting up a timerTask that increments it on each
         * run
         */

        missedHeartbeats = -1;
        firstHeartbeat = true;
        notifyStatus(0);
        // This cancels any earlier task and timer and sets timer to null; a cancelled Timer cannot
        // be scheduled again, so a new one is always built below.
        stopHeartbeat();
        if (timer == null) {
            // Daemon thread, so the timer does not keep the process alive.
            timer = new Timer(true);
        }
        // first run after 3 seconds, then every intervalMillis
        timerTask = new TimerTask() {
            public void run() {
                int curHB;
                synchronized (HeartbeatMonitor.this) {
                    // The value is copied under the lock so the branch below decides on one
                    // consistent count.
                    curHB = ++missedHeartbeats;
                }
                if (curHB <= 0) {
                    notifyStatus(0);
                } else if (curHB >= 3) {
                    notifyStatus(2);
                    // treat first heartbeat as connected
                    firstHeartbeat = true;
                    // Called on the timer's own thread; cancelling lets this run finish before the
                    // reconnect request.
                    stopHeartbeat();
                    HeartbeatMonitor.this.onHeartbeatLost();
                } else {
                    notifyStatus(1);
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 3000, intervalMillis);
    }

    public void resetMissedCount() {
        missedHeartbeats = -1;
    }

    /**
     * The listener gets only a boolean, so status 1 and status 2 both mean missing; with no
     * listener nothing happens.
     */
    public void notifyStatus(int status) {
        if (listener != null) {
            listener.setHeartbeatMissing(status != 0);
        }
    }

    public void setListener(HeartbeatListener l) {
        listener = l;
    }

    /**
     * Cancels and drops both the task and the timer and resets the counter; if nothing was
     * started, only the reset takes effect.
     */
    public synchronized void stopHeartbeat() {
        missedHeartbeats = -1;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timerTask = null;
        timer = null;
    }
}
