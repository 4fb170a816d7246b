/*
 * Handles the result of a login attempt by reading a token from it, then takes one of two paths.
 * If a token is found, it stores the token on the session and asks the session to ensure a
 * connection for the captured market. If no token is found, it sends an initialize-error event to
 * the captured callback and also passes an event to the session's error reporting. The constructor
 * only captures its arguments, and run() does nothing, so all the work happens in onResult.
 */
package app.quote3;

import android.util.Log;

import app.event.SessionEvent;

import login.LoginResponse;

import market.Market;

/** Handles the token result: stores the token and ensures the connection,
 * or reports an initialize error when no token was retrieved. */
public final class InitSubscriber implements ResultCallback {

    public InitSubscriber(
            QuoteDataCore session,
            String userId,
            String token,
            String packageString,
            Market market,
            CoreEventCallback callback) {
        this.session = session;
        this.userId = userId;
        this.token = token;
        this.packageString = packageString;
        this.market = market;
        this.callback = callback;
    }

    @Override
    public final void run() {}

    @Override
    public final void onResult(Object result) {
        // Logs fixed version and user details on every result, before the token is checked.
        Log.i("SDK version", "1.3.3.4-ett");
        Log.i(
                "Initial Info",
                "userId: "
                        + this.userId
                        + " | packageString: "
                        + this.packageString);
        // The token starts empty, so a null result goes to the error branch instead of throwing; a
        // non-null result must be a LoginResponse, or the cast throws ClassCastException.
        String newToken = "";
        if (result != null) {
            LoginResponse response = (LoginResponse) result;
            newToken = response.getToken();
        }
        // An empty token from the response is handled the same way as a null result.
        boolean empty = newToken.isEmpty();
        if (!empty) {
            // The token is stored through setUserName before ensureConnection runs, so the session
            // holds it when the connection is requested.
            this.session.setUserName(newToken);
            QuoteDataCore core = this.session;
            Market connectMarket = this.market;
            core.getHost();
            this.session.getUserName();
            core.ensureConnection(connectMarket, this.callback);
        } else {
            // Both events share this details map and the INITIALIZE_ERROR type; the market's
            // toString() supplies the source text, so market must not be null on this path.
            InitTokenErrorMessage details = new InitTokenErrorMessage();
            int type = SessionEvent.INITIALIZE_ERROR;
            SessionEvent event = new SessionEvent(type, "InitializeError", this.market.toString(), details);
            CoreEventCallback listener = this.callback;
            listener.onCoreEvent(event);
            String message = "Init core error! Token cannot be retrieved!";
            // A second event with the same contents goes to reportError with the message, separate
            // from the one already delivered to the callback.
            event = new SessionEvent(type, "InitializeError", this.market.toString(), details);
            this.session.reportError(event, message);
        }
    }

    public final QuoteDataCore session;
    public final String userId;
    public final String token;
    public final String packageString;
    public final Market market;
    public final CoreEventCallback callback;
}
