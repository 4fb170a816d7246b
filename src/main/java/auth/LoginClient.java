package auth;

import org.json.JSONObject;

import java.io.IOException;

import login.LoginResponse;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Logs in to the quote login server over HTTP POST, the credentials in the form body. The answer is
 * a JSON object with userId, userName, token, sessionId and isReady.
 */
public final class LoginClient {
    private final OkHttpClient client = new OkHttpClient();

    /** The login the server answered, or null when it refused (an HTTP error). */
    public LoginResponse fetch(String url, RequestBody form) throws IOException {
        Request request = new Request.Builder().url(url).post(form).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(response.body().string());
                return new LoginResponse(request.url().host(), json.optString("userName"), null,
                        json.optString("userId"), json.optString("token"), json.optString("sessionId"),
                        json.optBoolean("isReady"), null, null, null, null);
            } catch (org.json.JSONException e) {
                throw new IOException("login reply is not JSON", e);
            }
        }
    }
}
