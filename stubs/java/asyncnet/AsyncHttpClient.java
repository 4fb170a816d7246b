// Stand-in for AndroidAsync's AsyncHttpClient (outside code; the first commit named it HashUtil); hands on to okhttp.
package asyncnet;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The shared WebSocket client. An SSL context set here (with its own trust manager, e.g. a pinning one) and a
 * host-name verifier apply to every later connection.
 */
public final class AsyncHttpClient {

    public interface WebSocketConnectCallback {
        /** ex is null and webSocket open on success; else ex tells why and webSocket is null. */
        void onCompleted(Exception ex, WebSocket webSocket);
    }

    private static final AsyncHttpClient INSTANCE = new AsyncHttpClient();

    private volatile SSLContext sslContext;
    private volatile HostnameVerifier hostnameVerifier;

    private AsyncHttpClient() {
    }

    public static AsyncHttpClient getInstance() {
        return INSTANCE;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    /** Opens a WebSocket to the ws:// or wss:// URL; protocol (may be null) is the requested subprotocol. */
    public void connectWebSocket(String url, String protocol, WebSocketConnectCallback callback) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS);
            if (sslContext != null) {
                // The context's own trust manager checks the server during the handshake.
                builder.sslSocketFactory(sslContext.getSocketFactory(), platformTrustManager());
            }
            if (hostnameVerifier != null) {
                builder.hostnameVerifier(hostnameVerifier);
            }
            Request.Builder request = new Request.Builder().url(url);
            if (protocol != null) {
                request.header("Sec-WebSocket-Protocol", protocol);
            }
            WebSocket webSocket = new WebSocket();
            builder.build().newWebSocket(request.build(), webSocket.listener(callback));
        } catch (Exception e) {
            callback.onCompleted(e, null);
        }
    }

    private static X509TrustManager platformTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager");
    }
}
