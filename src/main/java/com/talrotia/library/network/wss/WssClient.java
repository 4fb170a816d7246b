package com.talrotia.library.network.wss;

import androidx.lifecycle.ProcessLifecycleOwner;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's one quote WebSocket: makes the WebSocketConnectionManager on first use, points it at
 * the server and login, and passes its state changes to the listener.
 */
public class WssClient {

    /** The quote socket's state changes, on the main thread. */
    public interface Listener {

        void onConnected();

        /** The connection could not be made; pong is false (no heartbeat answer was involved). */
        void onError(Exception error, boolean pong);

        void onConnectionLost(Exception error);

        void onClosed(Exception error);
    }

    private static WebSocketConnectionManager manager;
    private static Listener listener;

    static synchronized WebSocketConnectionManager manager() {
        if (manager == null) {
            manager = new WebSocketConnectionManager();
            manager.initThreads();
            manager.setConnectionListener(new SocketCallbacks.ConnectionListener() {
                @Override
                public void onConnected() {
                    if (listener != null) listener.onConnected();
                }

                @Override
                public void onFailed(Exception error) {
                    if (listener != null) listener.onError(error, false);
                }

                @Override
                public void onLost(Exception error) {
                    if (listener != null) listener.onConnectionLost(error);
                }

                @Override
                public void onDisconnected(Exception error, boolean manual) {
                    if (listener != null) listener.onClosed(error);
                }
            });
            final WebSocketConnectionManager observer = manager;
            new Handler(Looper.getMainLooper()).post(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(observer));
        }
        return manager;
    }

    public static void setListener(Listener wssListener) {
        listener = wssListener;
    }

    /**
     * @param serverUrl the wss address of the quote server
     * @param loginData the login token sent in the login frame
     */
    public static void configure(String serverUrl, String loginData) {
        manager().setEndpoint(serverUrl, loginData);
    }

    public static void connect() {
        manager().connect();
    }

    public static void disconnect() {
        if (manager != null) {
            manager.disconnect();
        }
    }

    static boolean isAuthenticated() {
        return manager != null && manager.isAuthenticated();
    }
}
