package app.chat.orders;

import android.content.Context;
import android.os.Bundle;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.volley.Response;

import app.account.AppConfig;

/**
 * The chat service's login: after a trade login with the chat module, a token request to the trade
 * server gives the chat server's URL, the user's chat id, access token and home server, which the chat
 * screens then use. Also keeps the jump parameters of a push that opens the trade tab.
 */
public final class LoginApi {

    /** The parameters of a pending jump to the trade tab (MainActivity). */
    public static Bundle pendingParams;

    private static Context context;
    private static String userPackage = "";

    private static String chatUrl;
    private static String chatUserId;
    private static String accessToken;
    private static String homeServer;

    private LoginApi() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Takes the package of the logged-in user (AppConfig.userPackage), sent with the token request. */
    public static void applyUserPackage() {
        userPackage = AppConfig.userPackage == null ? "" : AppConfig.userPackage;
    }

    /** Asks the trade server for a chat token; the answer is JSON with returnCode, url, user_id, access_token, home_server. */
    public static void requestToken(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "chatToken",
                "package=" + RequestCommand.encodeQuery(userPackage));
    }

    /** Keeps the chat session the token request returned. */
    public static synchronized void connect(String url, String userId, String token, String server) {
        chatUrl = url;
        chatUserId = userId;
        accessToken = token;
        homeServer = server;
    }

    /** The token request failed: no chat session. */
    public static synchronized void handleFailure() {
        chatUrl = null;
        chatUserId = null;
        accessToken = null;
        homeServer = null;
    }
}
