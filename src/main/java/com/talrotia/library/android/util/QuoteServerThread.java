/*
 * Connects to the MQ server named in the login reply, off the response thread: the part before the
 * first colon becomes serverIp, the rest serverPort, and uid and token become the quote identity
 * before MqConnector.connect. A connected session sets HK level and mode 3, clears the session and
 * the watchlist and closes the login screens; a failed one is disconnected and the error is posted
 * to the login handler.
 */
package com.talrotia.library.android.util;

import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistStore;

class QuoteServerThread extends Thread {
	final QuoteLoginListener listener;
	final String response;

	QuoteServerThread(QuoteLoginListener listener, String response) {
		super();

		this.listener = listener;
		this.response = response;
	}

	@Override
	public void run() {
		AuthenticationUtils.serverIp = response.substring(0, response.indexOf(":"));
		AuthenticationUtils.serverPort = response.substring(response.indexOf(":") + 1);
		AppStateHelper.userId = AppStateHelper.validatedUid = listener.uid;
		AppStateHelper.userQuoteToken = listener.token;
		MqConnector.connect();
		SettingHelper.saveUserUid();
		if (MqConnector.isConnected()) {
			AuthenticationUtils.authCallback.onQuoteReady(AppStateHelper.appContext);
			AccountState.hkLevel = 3;
			AccountState.hkMode = 3;
			AuthenticationUtils.clearSession();
			AuthenticationUtils.authCallback.dismiss();
			AuthenticationUtils.progressDialog.dismiss();
			// 清空自选列表
			WatchlistStore.getCodeList().clear();
			WatchlistStore.getItemList().clear();
		} else {
			MqConnector.disconnect();
			AuthenticationUtils.progressDialog.dismiss();
			listener.outer.handler.post(new ShowLoginErrorRunnable(this));
		}
	}
}
