// Stand-in for the obfuscated AndroidAsync AsyncHttpClient (outside code): n() is the default client,
// o() its SSL settings (F = setSSLContext, E = setHostnameVerifier), x(url, protocol, h_2) opens a
// WebSocket and tells h_2 once it is open or has failed. The WebSocket work is done by okhttp.
package a6;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class b_2 {

    /** WebSocketConnectCallback: the open socket, or the failure. */
    public interface h_2 {
        void a(Exception ex, f0_2 webSocket);
    }

    /** The SSL settings of the client. */
    public static class SslSettings {
        SSLContext sslContext;
        HostnameVerifier hostnameVerifier;

        public void F(SSLContext context) {
            sslContext = context;
        }

        public void E(HostnameVerifier verifier) {
            hostnameVerifier = verifier;
        }
    }

    private static b_2 instance;
    private final SslSettings ssl = new SslSettings();

    public static synchronized b_2 n() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public SslSettings o() {
        return ssl;
    }

    public void x(String url, String protocol, final h_2 callback) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS);
        try {
            if (ssl.sslContext != null) {
                // The context's own trust managers check the server; okhttp only needs one for its
                // certificate pinner, which is not used here.
                builder.sslSocketFactory(ssl.sslContext.getSocketFactory(), platformTrustManager());
            }
            if (ssl.hostnameVerifier != null) {
                builder.hostnameVerifier(ssl.hostnameVerifier);
            }
        } catch (Exception e) {
            callback.a(e, null);
            return;
        }
        Request.Builder request = new Request.Builder().url(url);
        if (protocol != null) {
            request.header("Sec-WebSocket-Protocol", protocol);
        }
        final f0_2 socket = new f0_2();
        socket.webSocket = builder.build().newWebSocket(request.build(), new WebSocketListener() {
            private boolean opened;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                opened = true;
                callback.a(null, socket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                socket.onText(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                socket.onClosed(null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Exception ex = t instanceof Exception ? (Exception) t : new Exception(t);
                if (opened) {
                    socket.onClosed(ex);
                } else {
                    callback.a(ex, null);
                }
            }
        });
    }

    private static X509TrustManager platformTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager");
    }
}
