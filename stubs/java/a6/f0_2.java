// Stand-in for the obfuscated AndroidAsync WebSocket (outside code): c(String) sends a text frame,
// close() closes, i(c_2) sets the text-frame callback, j(a_2) the closed callback. Backed by okhttp.
package a6;

import app.callback2.a_2;

import okhttp3.WebSocket;

public class f0_2 {

    /** StringCallback: told each text frame. */
    public interface c_2 {
        void a(String s);
    }

    WebSocket webSocket;
    volatile c_2 stringCallback;
    volatile a_2 closedCallback;
    private volatile boolean closed;

    f0_2() {
    }

    public void c(String text) {
        webSocket.send(text);
    }

    public void close() {
        webSocket.close(1000, null);
    }

    public void i(c_2 callback) {
        stringCallback = callback;
    }

    public void j(a_2 callback) {
        closedCallback = callback;
    }

    void onText(String text) {
        c_2 cb = stringCallback;
        if (cb != null) {
            cb.a(text);
        }
    }

    /** Tells the closed callback once. */
    void onClosed(Exception ex) {
        if (closed) {
            return;
        }
        closed = true;
        a_2 cb = closedCallback;
        if (cb != null) {
            cb.a(ex);
        }
    }
}
