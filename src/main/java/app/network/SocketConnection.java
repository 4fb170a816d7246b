package app.network;

import android.util.Log;

import app.callback.ResultCallback;
import app.model2.ProcessorConfig;
import codec.Codec;
import market.Market;
import okhttp3.WebSocket;
import net.dorrira.NssConnection;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SocketConnection extends ResultCallback {

    public ProcessorConfig config;
    public Market mode;
    private static final OkHttpClient HTTP = new OkHttpClient();
    public final Codec codec = new Codec();
    public NssConnection link;

    @Override
    public final void onResult(ProcessorConfig config) {
        this.config = config;
        mode = Market.valueOf(config.getSessionKey());
    }

    public final void sendCommand(String command) {
        // Commands are never queued: without a link or websocket they are only logged and dropped.
        if (link != null) {
            WebSocket websocket = link.webSocket;
            if (websocket != null) {
                websocket.send(command);
            } else {
                Log.e("NssConnection", "websocket is nil");
            }
        } else {
            Log.i("NetworkController", "connection lost, drop cmd: " + command);
        }
    }

    /**
     * The body of an HTTP GET of the url (the common lists, the trading-time list), or null when
     * the request fails.
     */
    public final String fetch(String url) {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = HTTP.newCall(request).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            Log.e("NetworkController", "fetch failed: " + url + " " + e);
            return null;
        }
    }

    // Returns null when the codec fails.
    public final String convertPayload(String request) {
        try {
            return codec.encode(request);
        } catch (Exception error) {
            // Any exception from the codec becomes null here, so callers must handle a null result
            // instead of a thrown error.
            return null;
        }
    }
}
