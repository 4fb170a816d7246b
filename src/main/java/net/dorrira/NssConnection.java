package net.dorrira;

import android.util.Log;

import app.model2.ProcessorConfig;
import app.network.SocketConnection;

import data.pair.ValueFlag;

import market.Market;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The NSS quote connection of one market: an OkHttp WebSocket to the market's stream endpoint.
 * NssWebSocketListener passes the socket's callbacks back here; an abnormal close reconnects
 * after a delay while the retries last.
 */
public final class NssConnection {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    /** The market this connection streams. */
    public final Market market;
    /** The socket holder this connection belongs to (its config, mode and link). */
    public SocketConnection socket;
    public ProcessorConfig config;
    /** The current WebSocket; each callback stores the one it came from. */
    public WebSocket webSocket;
    /** The user and whether they may stream, as the last connect was given. */
    public ValueFlag user;

    public volatile boolean open;
    public volatile boolean initialized;
    public volatile boolean connected;
    public volatile boolean userDisconnected;
    public volatile boolean reconnecting;

    private NssWebSocketListener listener;

    public int retryCount;
    public int maxRetries = 3;
    /** Delay in ms before a reconnect the quote core asks for. */
    public int retryDelay = 2000;

    /** 1000 while the connection is healthy; a socket failure sets it to the failure's code. */
    public int statusCode = 1000;
    public int closeCode;
    public String closeReason;

    public NssConnection(Market market) {
        this.market = market;
    }

    public void configure(ProcessorConfig config) {
        this.config = config;
    }

    /** The stream endpoint of the configured market. */
    private String endpoint() {
        if (config == null || config.getListener() == null || config.getListener().endpoint == null) {
            return null;
        }
        return config.getListener().endpoint.key;
    }

    /**
     * Opens the WebSocket. The user (null on a reconnect) is kept for the login the listener sends
     * when the socket opens.
     */
    public void connect(ValueFlag user) {
        if (user != null) {
            this.user = user;
        }
        String url = endpoint();
        if (url == null) {
            Log.e("NssConnection", "no endpoint for " + market);
            return;
        }
        if (webSocket != null && open) {
            return;
        }
        initialized = true;
        statusCode = 1000;
        Request request = new Request.Builder().url(url).build();
        listener = new NssWebSocketListener(this);
        webSocket = CLIENT.newWebSocket(request, listener);
    }

    /** Sends one command line; false when there is no open socket. */
    public boolean send(String line) {
        WebSocket ws = webSocket;
        return ws != null && ws.send(line);
    }

    /** Closes the socket on the user's request; no reconnect follows. */
    public void close() {
        userDisconnected = true;
        WebSocket ws = webSocket;
        if (ws != null) {
            ws.close(1000, "close user session");
        }
        webSocket = null;
        connected = false;
        open = false;
    }

    /** A binary frame: the server's frames are text, so it is dispatched as UTF-8 text. */
    public void handleAcquired(ByteString bytes) {
        WebSocket ws = webSocket;
        if (ws != null && bytes != null && listener != null) {
            listener.onMessage(ws, bytes.utf8());
        }
    }

    /**
     * The socket failed (or closed abnormally): the connection is marked down and, unless the user
     * closed it, reconnected after retryDelay while the retries last.
     */
    public void handleError(Object error, StackTraceElement[] trace) {
        Log.e("NssConnection", "socket error: " + error);
        open = false;
        connected = false;
        statusCode = -1;
        webSocket = null;
        if (!userDisconnected && !reconnecting && ++retryCount <= maxRetries) {
            reconnecting = true;
            runLater(new ReconnectTask(this), retryDelay);
        }
    }

    /** Runs the task once after the delay, on a daemon timer whose thread ends when the task has run. */
    static void runLater(final TimerTask task, long delay) {
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }
}
