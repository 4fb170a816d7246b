/*
 * Receives the MQ login answer for a validated user: a reply under 100 characters that contains a
 * colon starts a QuoteServerThread with it; any other reply dismisses the progress dialog and
 * reports code 1.
 */
package com.talrotia.library.android.util;

import app.res.StringRes;

import com.talrotia.library.volley.Response;

/**
 * Handles the MQ login response and starts the server connection on success.
 */
class QuoteLoginListener implements Response.Listener<String> {
	/**
	 * Kept so QuoteServerThread can reach the login handler on failure.
	 */
	final LoginValidationListener outer;
	final String uid;
	final String token;

	QuoteLoginListener(LoginValidationListener outer, String uid, String token) {
		this.outer = outer;
		this.uid = uid;
		this.token = token;
	}

	public void handleQuoteResponse(final String response) {
		if (response.length() < 100 && response.contains(":")) {

			Thread t = new QuoteServerThread(QuoteLoginListener.this, response);
			t.start();
		} else {
			AuthenticationUtils.progressDialog.dismiss();
			AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.loginFailedMsg));
			AuthenticationUtils.authCallback.onLoginFailed(1);
		}
	}

	@Override
	public void onResponse(String var) {
		handleQuoteResponse(var);
	}
}
