/*
 * Keeps one WebSocket connection alive and turns its text frames into quote records for the active
 * screen. connect() opens the socket on a background handler thread, then onConnectResult marks it
 * CONNECTED, starts the heartbeat and sends a login packet, and a login reply moves it to
 * AUTHENTICATED. Errors, silence and unexpected closes lead to scheduleReconnect, which retries
 * with a growing delay up to a fixed count. Quote messages are parsed row by row into NamedStore
 * records and posted to the current fragment's handler. initThreads() must run before connect() or
 * any lifecycle callback, because every timer and retry is posted to workerHandler.
 */
package com.talrotia.library.network.wss;

import asyncnet.AsyncHttpClient;
import asyncnet.WebSocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.formatter.FormatterRegistry;
import app.quote.util.CsvBuilder;
import app.quote2.IpoStock;
import app.quote2.OrderSupportConfig;
import app.ui.AppLog;

import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;

import processor.HeartbeatBase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import model2.ItemContainer;
import model2.NamedStore;

import asyncio.ByteBufferList;
import asyncio.DataEmitter;

/**
 * Connection lifecycle manager for WebSocket data transport.
 */
public class WebSocketConnectionManager implements LifecycleObserver {

    private static final String TAG = "WebSocketManager";
    /**
     * Heartbeat check period; heartbeatTask reruns every second while the link is up.
     */
    private static final long HEARTBEAT_INTERVAL = 1000L;
    /**
     * Longest allowed silence before the heartbeat drops the link; the health check allows three
     * times this, 15000 ms.
     */
    private static final long MAX_HEARTBEAT_INTERVAL = 5000L;
    /**
     * Delay before connectTimeoutTask ends an attempt that has produced no connect result.
     */
    private static final long CONNECT_TIMEOUT = 10000L;
    /**
     * Time allowed between sending the login packet and a success reply while still CONNECTED.
     */
    private static final long LOGIN_TIMEOUT = 5000L;
    /**
     * Retries allowed before scheduleReconnect gives up and reports onFailed.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;
    /**
     * First retry delay; doubled per attempt, giving 1000, 2000 and 4000 ms for attempts 1 to 3.
     */
    private static final int RECONNECT_BASE_DELAY = 1000;
    private static final int RECONNECT_MAX_DELAY = 10000;
    private static final char SEPARATOR = ',';

    /**
     * Emptied on every socket close; reached by other classes through getQuoteDataMap.
     */
    private final Map quoteDataMap = new HashMap<>();
    /**
     * Reset to 0 by each login packet, which takes 1, so nextRequestSequence hands out 2 upward
     * after login.
     */
    private final AtomicInteger requestSequence = new AtomicInteger(0);
    /**
     * Starts true; ON_STOP clears it, and onConnectionLost then skips both the listener and the
     * retry.
     */
    private final AtomicBoolean appInForeground = new AtomicBoolean(true);

    private String serverUrl;
    private String loginData;

    private WebSocket webSocket;
    /**
     * Set only while a login reply is awaited; the "8" reply branch clears it after use.
     */
    private SocketCallbacks.LoginCallback loginCallback;
    private SocketCallbacks.ConnectionListener connectionListener;

    private HandlerThread backgroundThread;
    private Handler workerHandler;
    /**
     * Every listener notification is posted here, so listeners run on the main thread.
     */
    private Handler mainHandler;

    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * Time of the last sign of life: connect success, any text frame or any data frame.
     */
    private final AtomicLong lastHeartbeatTime = new AtomicLong(0);
    private final AtomicInteger reconnectAttempts = new AtomicInteger(0);
    /**
     * Set by disconnect() and cleared by connect(); while set, no retry is scheduled or run.
     */
    private final AtomicBoolean manuallyDisconnected = new AtomicBoolean(false);

    private final Runnable connectTimeoutTask = () -> onConnectTimeout();
    private final Runnable loginTimeoutTask = () -> onLoginTimeout();
    private final Runnable reconnectTask = () -> reconnectIfNeeded();
    /**
     * Reschedules itself only while CONNECTED or AUTHENTICATED, so it stops on its own once the
     * state leaves those.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (state == ConnectionState.AUTHENTICATED || state == ConnectionState.CONNECTED) {
                long elapsedTime = System.currentTimeMillis() - lastHeartbeatTime.get();
                // With frames arriving, markActivity keeps elapsedTime under 5000 and the task
                // just reschedules; after 5001 ms of silence the link is treated as lost and the
                // task is not reposted.
                if (elapsedTime > MAX_HEARTBEAT_INTERVAL) {
                    AppLog.debug(TAG, "Heartbeat timeout: " + elapsedTime + "ms");
                    handleHeartbeatTimeout();
                } else {
                    workerHandler.postDelayed(this, HEARTBEAT_INTERVAL);
                }
            }
        }
    };

    /**
     * Logs only real transitions; setting the same state again is silent.
     */
    private void setState(ConnectionState newState) {
        ConnectionState oldState = state;
        if (oldState != newState) {
            state = newState;
            AppLog.info(TAG, "State changed: " + oldState + " -> " + newState);
        }
    }

    private void closeSocket() {
        if (webSocket != null && webSocket.isOpen()) {
            webSocket.close();
        }
        // Cleared even when the socket was already closed, so later send and health checks see no
        // socket.
        webSocket = null;
    }

    private void connectSocket() {
        AppLog.info(TAG,"Connecting to [" + serverUrl + "] ... " + "Attempt: " + (reconnectAttempts.get() + 1));
        // Removing first keeps a single pending timeout when attempts follow each other.
        workerHandler.removeCallbacks(connectTimeoutTask);
        workerHandler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
        // The result arrives through onConnectResult; the timeout task covers the case where it
        // never does.
        AsyncHttpClient.getInstance().connectWebSocket(serverUrl, null, (ex, ws) -> onConnectResult(ex, ws));
    }

    private void dispatchQuotes(ItemContainer itemContainer) {
        // Quotes are dropped while no user is logged in or no fragment is shown.
        if(!AppSession.isLogin || AppSession.activeFragment == null) return;
        ArrayList<ItemContainer> items = new ArrayList<>();
        items.add(itemContainer);
        // The fragment handler receives message code -1 with a one-item list holding the
        // container.
        AppSession.activeFragment.messageHandler.sendMessage(
                AppSession.activeFragment.messageHandler.obtainMessage(-1, items));
    }

    /**
     * Shared failure path for connect errors, connect and login timeouts, login failures and
     * closes before authentication.
     */
    private void onConnectionError(Exception ex) {
        AppLog.error(TAG, "Connection error: " + ex.getMessage());
        closeSocket();

        // During retries the state drops to DISCONNECTED only briefly; scheduleReconnect sets
        // RECONNECTING again or reports the retry limit.
        if (state == ConnectionState.RECONNECTING) {
            AppLog.info(TAG, "Reconnect attempt " + reconnectAttempts.get() + " failed, will continue retrying");
            setState(ConnectionState.DISCONNECTED);
            scheduleReconnect();
        } else {
            // A failure outside a retry run is reported once and is not retried here.
            setState(ConnectionState.DISCONNECTED);
            if (connectionListener != null) {
                mainHandler.post(() -> notifyConnectFailed(ex));
            }
        }
    }

    /**
     * Used once the link had been working: heartbeat silence, health check failure or an
     * unexpected close after login.
     */
    private void onConnectionLost(Exception ex) {
        AppLog.error(TAG, "Connection lost: " + (ex != null ? ex.getMessage() : "Unknown"));
        closeSocket();
        setState(ConnectionState.DISCONNECTED);

        // In the background the state stays DISCONNECTED; performHealthCheck on the next ON_START
        // starts the retries.
        if (appInForeground.get()) {
            if (connectionListener != null) {
                mainHandler.post(() -> notifyConnectionLost(ex));
            }
            scheduleReconnect();
        }
    }

    private void handleHeartbeatTimeout() {
        AppLog.error(TAG, "Heartbeat timeout detected");
        onConnectionLost(new Exception("Heartbeat timeout"));
    }

    private void parseQuoteMessage(String[] messageLines, String fs) {
        String[] fieldIdArray = messageLines[1].split(",");

        Vector<String> fieldIds = new Vector<>();
        int codeIndex = -1;
        // With a duplicated id "1", the last column holding it is used as the code column.
        for (int i = 0; i < fieldIdArray.length; i++) {
            String fieldId = fieldIdArray[i];
            fieldIds.add(fieldId);
            if ("1".equals(fieldId)) {
                codeIndex = i;
            }
        }

        if (codeIndex == -1) {
            AppLog.error(TAG, "Quote message doesn't contain code field (ID: 1)");
            return;
        }

        ItemContainer itemContainer = new ItemContainer();
        // A row failing with a caught exception is logged and skipped; the rest still go through.
        for (int i = 2; i < messageLines.length; i++) {
            try {
                String[] fieldValues = StringUtil.parseCsvLine(messageLines[i]);

                // Returns from the whole message, so rows already collected in itemContainer are
                // not dispatched.
                if (fieldValues.length <= codeIndex) {
                    AppLog.error(TAG, "Field values array too short, cannot get code");
                    return;
                }

                // A grey-market code "ABC" becomes the key "GM.ABC"; the other codes subscribed here
                // (RequestDispatcher, without the HK stream) keep their own.
                String code = (WssQuoteClient.greyMarketCodes.contains(fieldValues[codeIndex]) ? "GM." : "") + fieldValues[codeIndex];

                // A non-empty fs header field marks every field in this message as realtime.
                NamedStore quoteData = buildQuoteData(code, fieldIds, fieldValues, fs != null && !fs.isEmpty());

                FormatterRegistry.getInstance().format(code, quoteData);

                itemContainer.addItem(quoteData);

            } catch (IllegalArgumentException e) {
                // An ArrayIndexOutOfBoundsException from buildQuoteData, raised when a row has
                // fewer values than field ids, lands in the next catch since it is an
                // IndexOutOfBoundsException.
                AppLog.error(TAG, "Invalid CSV format in field values: " + e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                AppLog.error(TAG, "Index out of bounds when processing field values: " + e.getMessage());
            } catch (Exception e) {
                AppLog.error(TAG, "Unexpected error processing quote data: " + e.getMessage()+e);
            }
        }

        // Nothing is posted when every row failed.
        if (itemContainer.getCount() > 0) {
            dispatchQuotes(itemContainer);
        }
    }

    /**
     * Runs on the main thread; posted only when a listener was set.
     */
    private void onReconnectLimit() {
        connectionListener.onFailed(new Exception("Max reconnect attempts reached"));
    }

    private void onConnectResult(Exception ex, WebSocket ws) {
        workerHandler.removeCallbacks(connectTimeoutTask);
        // A null exception with a null socket still fails, with its own message.
        if (ex == null && ws != null) {
            AppLog.info(TAG, "WebSocket connection successful.");
            webSocket = ws;
            // Refreshing the activity time first stops the heartbeat from seeing an old value and
            // ending the new link.
            markActivity();
            registerSocketCallbacks();
            setState(ConnectionState.CONNECTED);
            startHeartbeat();
            authenticate();
            return;
        }
        onConnectionError(ex == null ? new Exception("WebSocket is null") : ex);
    }

    /**
     * Reports recovery as onLost with a null exception, before retries start.
     */
    private void notifyRecovered() {
        connectionListener.onLost(null);
    }

    /**
     * Does nothing once login has succeeded or the link has already changed state.
     */
    private void onLoginTimeout() {
        if (state == ConnectionState.CONNECTED) {
            onConnectionError(new Exception("Login timeout"));
        }
    }

    private void notifyConnectFailed(Exception e) {
        connectionListener.onFailed(e);
    }

    private void onConnectTimeout() {
        // Ends both the initial connect in CONNECTING and an attempt started from RECONNECTING.
        if (state == ConnectionState.CONNECTING || state == ConnectionState.RECONNECTING) {
            onConnectionError(new Exception("Connection timeout"));
        }
    }

    /**
     * A retry cancelled by disconnect() or by a state change in the meantime is skipped.
     */
    private void reconnectIfNeeded() {
        if (state == ConnectionState.RECONNECTING && !manuallyDisconnected.get()) {
            connectSocket();
        }
    }

    private void notifyConnectionLost(Exception e) {
        connectionListener.onLost(e);
    }

    /**
     * Called by the socket for each text frame.
     */
    private void onMessage(String stringMessage) {
        AppLog.info(TAG, "WebSocket message received: " + stringMessage);
        // Any text frame counts as a heartbeat, whatever it holds.
        markActivity();
        try {
            handleMessage(stringMessage);
        } catch (Exception e) {
            AppLog.error(TAG, "Error processing WebSocket message: " + e.getMessage()+e);
        }
    }

    /**
     * Binary frames only refresh the activity time; their bytes are read off and not used.
     */
    private void onPingFrame(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
        markActivity();
        // Drain the incoming buffer
        byte[] pong = new byte[byteBufferList.remaining()];
        byteBufferList.get(pong);
    }

    private void notifyDisconnected(Exception e) {
        connectionListener.onDisconnected(e, true);
    }

    /**
     * Each close cancels all four timers and clears quoteDataMap before the state decides what
     * follows.
     */
    private void onSocketClosed(Exception ex) {
        AppLog.info(TAG, "WebSocket closed" + (ex != null ? " with error: " + ex : ""));
        boolean manual = manuallyDisconnected.get();
        cancelTimers();

        quoteDataMap.clear();

        // An earlier error path or disconnect() already set DISCONNECTED, so nothing more is
        // reported or retried.
        if (state == ConnectionState.DISCONNECTED) {
            return;
        }

        if (manual) {
            setState(ConnectionState.DISCONNECTED);
            if (connectionListener != null) {
                mainHandler.post(() -> notifyDisconnected(ex));
            }
        } else if (state == ConnectionState.AUTHENTICATED) {
            // Only a close after a working login counts as a lost link that is reported and
            // retried.
            AppLog.error(TAG, "Unexpected disconnection, will attempt reconnect");
            onConnectionLost(ex);
        } else {
            AppLog.error(TAG, "Connection closed in state: " + state);
            onConnectionError(ex != null ? ex : new Exception("Connection closed unexpectedly"));
        }
    }

    
    /**
     * Runs on the worker thread at every app start.
     */
    private void performHealthCheck() {
        ConnectionState currentState = state;
        AppLog.debug(TAG, "Health check - Current state: " + currentState);

        // Checks that a link the state calls open still has an open socket and recent traffic.
        if (currentState == ConnectionState.AUTHENTICATED || currentState == ConnectionState.CONNECTED) {
            if (webSocket == null || !webSocket.isOpen()) {
                AppLog.error(TAG, "Health check failed: WebSocket is closed");
                onConnectionLost(new Exception("WebSocket closed during health check"));
                return;
            }

            long timeSinceLastHeartbeat = System.currentTimeMillis() - lastHeartbeatTime.get();
            // Uses 15000 ms instead of the heartbeat's 5000 ms.
            if (timeSinceLastHeartbeat > MAX_HEARTBEAT_INTERVAL * 3) {
                AppLog.error(TAG, "Health check failed: Stale heartbeat (" + timeSinceLastHeartbeat + "ms)");
                handleHeartbeatTimeout();
                return;
            }

            AppLog.info(TAG, "Health check passed");
        } else if (currentState == ConnectionState.DISCONNECTED && !manuallyDisconnected.get()) {
            // The flag starts false, so this branch also runs when connect() has never been
            // called.
            AppLog.info(TAG, "Health check: App resumed and found disconnected, attempting reconnect");
            reconnectAttempts.set(0);
            if (connectionListener != null) {
                mainHandler.post(this::notifyRecovered);
            }
            scheduleReconnect();
        }
    }

    /**
     * Runs only from onConnectResult; any state but CONNECTED leaves login unsent.
     */
    private void authenticate() {
        if (state != ConnectionState.CONNECTED) {
            return;
        }

        // The timeout is armed before sending, so a reply that never comes still ends the attempt.
        workerHandler.removeCallbacks(loginTimeoutTask);
        workerHandler.postDelayed(loginTimeoutTask, LOGIN_TIMEOUT);
        // When sendLoginPacket fails at once, onFailure runs on this thread before authenticate
        // returns.
        sendLoginRequest(new SocketCallbacks.LoginCallback() {
            @Override
            public void onSuccess() {
                workerHandler.removeCallbacks(loginTimeoutTask);
                // A successful login starts the retry count again, so a later drop gets the full
                // three attempts.
                reconnectAttempts.set(0);
                setState(ConnectionState.AUTHENTICATED);
                if (connectionListener != null) {
                    mainHandler.post(this::notifyConnected);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // The timeout is removed first so it cannot fire a second error for the same
                // attempt.
                workerHandler.removeCallbacks(loginTimeoutTask);
                closeSocket();
                onConnectionError(ex);
            }

            private void notifyConnected() {
                connectionListener.onConnected();
            }
        });
    }

    /**
     * The first line is a header whose second field is the reply id and whose optional third field
     * is fs; later lines are the body.
     */
    private void handleMessage(String message) {
        if (message == null || message.isEmpty()) {
            AppLog.error(TAG, "Received empty message");
            return;
        }

        String[] messageLines = message.split("\n");
        // A message without a newline has no body and is dropped.
        if (messageLines.length <= 1) {
            AppLog.error(TAG, "Invalid message format: no data line");
            return;
        }

        String[] headerFields = messageLines[0].split(",");
        if (headerFields.length < 2) {
            AppLog.error(TAG, "Invalid header format: " + messageLines[0]);
            return;
        }

        String replyId = headerFields[1];
        String fs = headerFields.length > 2 ? headerFields[2] : "";

        // Reply id 0 is accepted and ignored; onMessage has already refreshed the activity time
        // for it.
        if (replyId.equals("0")) {
        } else if (replyId.equals("8")) {
            if (loginCallback != null) {
                // The login result is the whole second line, compared with the HeartbeatBase
                // constants.
                String loginResult = messageLines[1];
                if (loginResult.equals(HeartbeatBase.LOGIN_SUCCESS)) {
                    loginCallback.onSuccess();
                } else if (loginResult.equals(HeartbeatBase.LOGIN_FAILED)) {
                    loginCallback.onFailure(new Exception("Login Failed"));
                } else if (loginResult.equals(HeartbeatBase.DUPLICATE_LOGIN)) {
                    loginCallback.onFailure(new Exception("Duplicate Login"));
                }
                // Cleared even when the result matches none of the three values; no callback runs
                // then, and the login timeout later ends the attempt.
                loginCallback = null;
            }
        } else if (replyId.equals("1")) {
            // A quote message needs the header, the field id line and at least one data row.
            if (messageLines.length < 3) {
                AppLog.error(TAG, "Invalid quote message format: not enough lines");
                return;
            }
            parseQuoteMessage(messageLines, fs);
        }
    }

    /**
     * The three socket callbacks drive text parsing, activity tracking and close handling.
     */
    private void registerSocketCallbacks() {
        webSocket.setStringCallback(this::onMessage);

        webSocket.setDataCallback(this::onPingFrame);

        webSocket.setClosedCallback(this::onSocketClosed);
    }

    /**
     * The first check is one second after connect success, with the activity time freshly set.
     */
    private void startHeartbeat() {
        markActivity();
        workerHandler.removeCallbacks(heartbeatTask);
        workerHandler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);
    }

    private void markActivity() {
        lastHeartbeatTime.set(System.currentTimeMillis());
    }

    /**
     * Each call uses one attempt; with MAX_RECONNECT_ATTEMPTS 3, the fourth call in a row stops
     * retrying.
     */
    private void scheduleReconnect() {
        if (manuallyDisconnected.get()) {
            AppLog.info(TAG, "Manual disconnect, skip reconnect");
            return;
        }

        int attempts = reconnectAttempts.incrementAndGet();
        // The count is reset only by connect(), a successful login or the health check.
        if (attempts > MAX_RECONNECT_ATTEMPTS) {
            AppLog.error(TAG, "Max reconnect attempts reached");
            setState(ConnectionState.DISCONNECTED);
            if (connectionListener != null) {
                mainHandler.post(() -> onReconnectLimit());
            }
            return;
        }

        setState(ConnectionState.RECONNECTING);
        // Exponential backoff capped at the maximum delay
        int delay = Math.min(RECONNECT_BASE_DELAY * (int) Math.pow(2, attempts - 1), RECONNECT_MAX_DELAY);

        // The 10000 ms cap is never reached with three attempts; the third waits 4000 ms.
        AppLog.info(TAG,
                "Reconnecting in " + delay + "ms (attempt " + attempts + "/" + MAX_RECONNECT_ATTEMPTS + ")");

        // Only one retry stays pending, even if several failures schedule one.
        workerHandler.removeCallbacks(reconnectTask);
        workerHandler.postDelayed(reconnectTask, delay);
    }

    /**
     * The null check lets disconnect() and shutdown() run before initThreads().
     */
    private void cancelTimers() {
        if (workerHandler != null) {
            workerHandler.removeCallbacks(heartbeatTask);
            workerHandler.removeCallbacks(reconnectTask);
            workerHandler.removeCallbacks(connectTimeoutTask);
            workerHandler.removeCallbacks(loginTimeoutTask);
        }
    }

    /**
     * Must be set before connect(); the login packet reads loginData directly, so it must not be
     * null then.
     */
    void setEndpoint(String serverUrl, String loginData) {
        this.serverUrl = serverUrl;
        this.loginData = loginData;
    }

    /**
     * Calls made during an attempt or a retry wait are ignored; calls in other states start over
     * with a full retry budget.
     */
    public void connect() {
        if (state == ConnectionState.CONNECTING || state == ConnectionState.RECONNECTING) {
            return;
        }
        manuallyDisconnected.set(false);
        reconnectAttempts.set(0);
        setState(ConnectionState.CONNECTING);
        connectSocket();
    }

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        AUTHENTICATED,
        RECONNECTING
    }

    /**
     * Builds one record per quote row: each field becomes an OrderSupportConfig under its own id,
     * and also under every key that codeFieldMapping lists for that id and code.
     */
    public synchronized NamedStore buildQuoteData(String code, Vector<String> fields, String[] fieldValues,
                                                  boolean isRealtime) {
        NamedStore namedStore = new NamedStore(code);
        Map quoteItems = namedStore.getAttributes();
        // A code with no mapping gets only the per-field entries.
        Map<String, List<String>> codeFieldMap = RefreshContentFragment.codeFieldMapping.get(code);

        for (int i = 0; i < fields.size(); i++) {
            String fieldId = fields.get(i);
            IpoStock field = new IpoStock(fieldId);
            // Reads fieldValues at the field's position, so a row shorter than the field list
            // throws here.
            field.setValue(fieldValues[i]);
            field.setFlag(isRealtime);

            if (codeFieldMap != null && codeFieldMap.containsKey(fieldId)) {
                List<String> keyCodes = codeFieldMap.get(fieldId);
                if (keyCodes != null && !keyCodes.isEmpty()) {
                    for (int j = 0; j < keyCodes.size(); j++) {
                        // Several field ids mapped to the same key add to one shared
                        // OrderSupportConfig; e.g. ids "31" and "32" both mapped to key "last"
                        // leave both fields in "last".
                        OrderSupportConfig quoteItem = (OrderSupportConfig) quoteItems.get(keyCodes.get(j));
                        if (quoteItem == null) {
                            quoteItem = new OrderSupportConfig();
                        }
                        quoteItem.addField(field);
                        try {
                            quoteItems.put(keyCodes.get(j), quoteItem);
                        } catch (Exception e) {
                            AppLog.error(TAG, "construct QuoteData Exception: " + e.getMessage() + e);
                        }
                    }
                }
            }

            // Put after the mapped entries, so a key code equal to a field id is replaced by this
            // single-field entry.
            OrderSupportConfig quoteItem = new OrderSupportConfig();
            quoteItem.addField(field);
            quoteItems.put(fields.get(i), quoteItem);
        }
        return namedStore;
    }

    /**
     * No listener is told here; once the state is DISCONNECTED, onSocketClosed returns early.
     */
    public void disconnect() {
        manuallyDisconnected.set(true);
        cancelTimers();
        closeSocket();
        setState(ConnectionState.DISCONNECTED);
    }

    Map getQuoteDataMap() {
        return quoteDataMap;
    }

    int getRequestSequence() {
        return requestSequence.get();
    }

    int nextRequestSequence() {
        return requestSequence.incrementAndGet();
    }

    /**
     * Must run once before connect(), the lifecycle callbacks and any timer.
     */
    public void initThreads() {
        backgroundThread = new HandlerThread("WebSocket-Background");
        backgroundThread.start();
        workerHandler = new Handler(backgroundThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public boolean isAuthenticated() {
        return state == ConnectionState.AUTHENTICATED;
    }

    /**
     * Sends the loginData stored by setEndpoint.
     */
    void sendLoginRequest(SocketCallbacks.LoginCallback callback) {
        sendLoginPacket(loginData, callback);
    }

    void sendLoginPacket(String loginData, SocketCallbacks.LoginCallback callback) {
        // Fails through the callback at once instead of throwing, so authenticate still goes down
        // its failure path.
        if (webSocket == null || state != ConnectionState.CONNECTED || !webSocket.isOpen()) {
            Exception notConnectedError = new Exception("WebSocket not connected");
            AppLog.error(TAG, "Cannot login: " + notConnectedError.getMessage());
            if (callback != null) {
                callback.onFailure(notConnectedError);
            }
            return;
        }
        // Stored before sending, so the "8" reply can find it in handleMessage.
        loginCallback = callback;
        // Each login restarts the request sequence; this packet takes number 1.
        requestSequence.set(0);
        CsvBuilder csv = new CsvBuilder();
        csv.appendRaw("-1");
        csv.appendString("8");
        csv.appendInt(requestSequence.incrementAndGet());
        csv.appendString("1");
        csv.appendChar(SEPARATOR);
        CsvBuilder csvend = new CsvBuilder();
        csvend.appendChar('\n');
        // The header and trailing newline surround the raw login bytes; decoding the whole array
        // as ISO-8859-1 keeps each login byte as one char.
        byte[] loginbytes = loginData.getBytes(StandardCharsets.ISO_8859_1);
        byte[] firstchars = csv.toString().getBytes();
        byte[] endchars = csvend.toString().getBytes();
        byte[] result=new byte[firstchars.length+loginbytes.length+endchars.length];
        System.arraycopy(firstchars,0,result,0,firstchars.length);
        System.arraycopy(loginbytes,0,result,firstchars.length,loginbytes.length);
        System.arraycopy(endchars,0,result,firstchars.length+loginbytes.length,endchars.length);
        webSocket.send(new String(result, StandardCharsets.ISO_8859_1));
        AppLog.info(TAG,"Login command sent");
    }


    void sendMessage(String string) {
        // Messages are sent only after login has succeeded; before that they are logged and
        // dropped.
        if (webSocket != null && state == ConnectionState.AUTHENTICATED && webSocket.isOpen()) {
            webSocket.send(string);
        } else {
            AppLog.error(TAG, "WebSocket not connected, cannot send message");
        }
    }

    void setConnectionListener(SocketCallbacks.ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Stops the connection and then the worker thread; the manager can't be used again without
     * another initThreads().
     */
    public void shutdown() {
        disconnect();
        cancelTimers();
        if (backgroundThread != null) {
            // Lets messages already due on the worker run before its looper stops.
            backgroundThread.quitSafely();
            try {
                // Waits at most five seconds for the worker thread to end.
                backgroundThread.join(5000);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it.
                Thread.currentThread().interrupt();
                AppLog.error(TAG, "Interrupted while waiting for background thread to finish");
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStarted() {
        appInForeground.set(true);
        AppLog.info(TAG, "App started, performing connection health check");
        // The check runs on the worker thread, in order with the timer tasks.
        workerHandler.post(this::performHealthCheck);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppStop() {
        // The socket and timers keep running; only reconnects after a lost link are held back.
        appInForeground.set(false);
        AppLog.info(TAG, "App stop, WebSocket will continue in background");
    }
}
