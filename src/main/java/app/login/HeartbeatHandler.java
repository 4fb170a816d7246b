/*
 * Keeps the trade session alive on a background thread. enqueue appends incoming ResponseMsg
 * objects under a lock. Every second, run moves them into a private batch and records a receive
 * time for each. While TradeConnection reports a connection, run sends a HeartbeatRequest with the
 * stored session id when none has been sent yet or nothing has arrived for over 5 seconds. A
 * heartbeat reply with return code "-3" calls TradeConnection.postResumeSession.
 */
package app.login;

import com.talrotia.android.iq.nstd.msg.HeartbeatRequest;
import com.talrotia.android.iq.nstd.msg.ResponseMsg;

import app.portfolio3.TradeConnection;
import app.ui.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class HeartbeatHandler extends Thread {
    /**
     * Static millisecond readings from System.nanoTime, shared by every instance and meaningful
     * only as differences. While lastMsgReceivedTime is -1, elapsed is now + 1, far above 5000, so
     * a heartbeat goes out.
     */
    private static long lastHeartbeatSentTime = -1;
    private static long lastMsgReceivedTime = -1;
    private final ReentrantLock queueLock = new ReentrantLock();
    private List incomingMsgs = new ArrayList();
    /**
     * Used only by the run thread, so it needs no lock. Copying the queue into it keeps the lock
     * held only for the copy and not while messages are handled.
     */
    private List batchMsgs = new ArrayList();

    private void handleMessage(ResponseMsg response) {
        // Every message refreshes the receive time, heartbeat or not, so any traffic puts off the
        // next heartbeat.
        HeartbeatHandler.lastMsgReceivedTime = System.nanoTime() / 1000000L;

        if (response.getMsgType().equals("heartbeat")) {
            AppLog.debug("HeartbeatHandler", "Heartbeat received.");

            if (response.getReturnCode().equals("-3")) {
                TradeConnection.postResumeSession();
            }
        }
    }

    public void enqueue(ResponseMsg msg) {
        this.queueLock.lock();

        try {
            this.incomingMsgs.add(msg);
        } finally {
            this.queueLock.unlock();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                while (true) {
                    this.queueLock.lock();

                    try {
                        this.batchMsgs.addAll(this.incomingMsgs);
                        this.incomingMsgs.clear();
                    } finally {
                        this.queueLock.unlock();
                    }

                    while (this.batchMsgs.size() > 0) {
                        ResponseMsg msg = (ResponseMsg) this.batchMsgs.remove(0);
                        this.handleMessage(msg);
                    }

                    if (TradeConnection.isConnected()) {
                        long now = System.nanoTime() / 1000000L;
                        // elapsed counts from the last received message, not from the last
                        // heartbeat sent. A silent connection therefore gets a heartbeat on every
                        // 1-second pass once 5 seconds have gone by.
                        long elapsed = now - HeartbeatHandler.lastMsgReceivedTime;
                        // send a heartbeat when none was sent yet or nothing arrived for more than 5 seconds
                        if (HeartbeatHandler.lastHeartbeatSentTime == -1 || elapsed > 5000L) {
                            AppLog.debug("HeartbeatHandler", "[" + elapsed + "] have passed since last msg received, sending a heartbeat.");
                            HeartbeatRequest request = new HeartbeatRequest();
                            request.setSessionId((String) SessionStore.values.get("sessionId"));
                            TradeConnection.send(request);
                            HeartbeatHandler.lastHeartbeatSentTime = now;
                        }
                    }

                    Thread.sleep(1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
