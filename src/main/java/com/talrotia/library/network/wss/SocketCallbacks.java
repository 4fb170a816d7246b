package com.talrotia.library.network.wss;

/**
 * Callbacks of the quote WebSocket (WebSocketConnectionManager).
 */
public class SocketCallbacks {

    /** The connection's state changes, reported on the main thread. */
    public interface ConnectionListener {

        /** Connected and logged in. */
        void onConnected();

        /** The connection could not be made, or the retries ran out. */
        void onFailed(Exception error);

        /** The connection dropped while in use (a retry follows); null when a resume found it gone. */
        void onLost(Exception error);

        /** Closed by disconnect(). */
        void onDisconnected(Exception error, boolean manual);
    }

    /** The answer to the login frame. */
    public interface LoginCallback {

        void onSuccess();

        void onFailure(Exception error);
    }
}
