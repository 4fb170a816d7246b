// Stand-in for AndroidAsync's WebSocket (outside code; the first commit named it WarmupLoader); hands on to okhttp's WebSocket.
package asyncnet;

import asyncio.ByteBufferList;
import asyncio.DataEmitter;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A WebSocket: text frames go to the string callback, binary frames to the data callback, and the end of the
 * connection (null on a normal close, else the failure) to the closed callback.
 */
public class WebSocket implements DataEmitter {

    public interface StringCallback {
        void onStringAvailable(String message);
    }

    /** Told the end of the connection: null on a normal close, else the failure. */
    public interface CompletedCallback {
        void onCompleted(Exception ex);
    }

    private volatile okhttp3.WebSocket socket;
    private volatile boolean open;
    private volatile StringCallback stringCallback;
    private volatile DataCallback dataCallback;
    private volatile CompletedCallback closedCallback;

    WebSocket() {
    }

    public boolean isOpen() {
        return open;
    }

    public void send(String message) {
        socket.send(message);
    }

    public void close() {
        socket.close(1000, null);
    }

    public void setStringCallback(StringCallback callback) {
        this.stringCallback = callback;
    }

    @Override
    public void setDataCallback(DataCallback callback) {
        this.dataCallback = callback;
    }

    public void setClosedCallback(CompletedCallback callback) {
        this.closedCallback = callback;
    }

    private void ended(Exception ex) {
        boolean wasOpen = open;
        open = false;
        CompletedCallback callback = closedCallback;
        if (wasOpen && callback != null) {
            callback.onCompleted(ex);
        }
    }

    /** The okhttp listener of this socket; the connect callback runs on open, before any frame is read. */
    WebSocketListener listener(final AsyncHttpClient.WebSocketConnectCallback connectCallback) {
        return new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                socket = webSocket;
                open = true;
                connectCallback.onCompleted(null, WebSocket.this);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                StringCallback callback = stringCallback;
                if (callback != null) {
                    callback.onStringAvailable(text);
                }
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                DataCallback callback = dataCallback;
                if (callback != null) {
                    callback.onDataAvailable(WebSocket.this, new ByteBufferList(bytes.toByteArray()));
                }
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                ended(null);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                Exception ex = t instanceof Exception ? (Exception) t : new Exception(t);
                if (socket == null) {
                    connectCallback.onCompleted(ex, null);
                } else {
                    ended(ex);
                }
            }
        };
    }
}
