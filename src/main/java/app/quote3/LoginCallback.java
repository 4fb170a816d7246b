package app.quote3;

import login.LoginResponse;

/**
 * Receives the answer of a quote login (QuoteDataCore.loginAsync): the login server's reply, or on
 * a failure a response carrying only the user id.
 */
public interface LoginCallback {
    void onResult(LoginResponse response);
}
