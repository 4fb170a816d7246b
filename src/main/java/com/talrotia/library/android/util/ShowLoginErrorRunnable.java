/*
 * Shows the login-failed message and reports code 1, run on the handler of the login whose MQ
 * connect failed.
 */
package com.talrotia.library.android.util;

import app.res.StringRes;

class ShowLoginErrorRunnable  implements Runnable {
	final QuoteServerThread thread;

	ShowLoginErrorRunnable(QuoteServerThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.loginFailedMsg));
		AuthenticationUtils.authCallback.onLoginFailed(1);
	}
}
