/*
 * Handles the reply to the credential check posted by loginWithCredentials. A "posterror" answer,
 * a "valid" of N or unparsable JSON dismiss the progress dialog and report code 0. For valid Y it
 * raises the 7100 and 7150 feature flags when their items 7101 and 7151 appear and sets levels
 * 8000 and 8050 to 2, then posts uid, region and token to the MQ login, whose reply goes to
 * QuoteLoginListener. The handler it carries is where QuoteServerThread posts a failed connect.
 */
package com.talrotia.library.android.util;

import android.os.Handler;

import app.res.StringRes;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.volley.Response;

import network.ResponseError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 class LoginValidationListener implements Response.Listener {
	final Handler handler;

	LoginValidationListener(Handler handler) {
		this.handler = handler;
	}

	public void handleValidation(String result) {
		if (result.equals("posterror")) {
			AuthenticationUtils.progressDialog.dismiss();
			AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.loginFailedMsg));
			AuthenticationUtils.authCallback.onLoginFailed(0);
		} else {
			String uid = null;
			String token = null;
			try {
				JSONObject root = new JSONObject(result);
				String valid = (String) root.get("valid");// valid: Y / N
				if ("Y".equals(valid)) {
					token = (String) root.get("token");
					uid = (String) root.get("uid");
					JSONArray modules = (JSONArray) root.get("modules");
					int length = modules.length();
					// Each module object needs a "module" string, and modules 7100 and 7150 also
					// need an "item" array; a missing entry throws JSONException, which reports
					// the login as failed.
					for (int i = 0; i < length; i++) {
						JSONObject module = modules.getJSONObject(i);
						String id = (String) module.get("module");
						if ("7100".equals(id)) {
							JSONArray jItemArray = (JSONArray) module.get("item");// Check item contain 7101 or not
							int size = jItemArray.length();
							for (int j = 0; j < size; j++) {
								if ("7101".equals((String) jItemArray.get(j))) {
									AuthenticationUtils.hasFeature7100 = true;
									break;
								}
							}
						}

						if ("7150".equals(id)) {
							JSONArray jItemArray = (JSONArray) module.get("item");// Check item contain 7151 or not
							int size = jItemArray.length();
							for (int j = 0; j < size; j++) {
								if ("7151".equals((String) jItemArray.get(j))) {
									AuthenticationUtils.hasFeature7150 = true;
									break;
								}
							}
						}

						if ("8000".equals(id)) {
							AccountState.level8000 = 2;
						}
						if ("8050".equals(id)) {
							AccountState.level8050 = 2;
						}
					}
				} else if ("N".equals(valid)) {
					AuthenticationUtils.progressDialog.dismiss();
					AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.invalidLoginMsg));
					AuthenticationUtils.authCallback.onLoginFailed(0);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AuthenticationUtils.progressDialog.dismiss();
				AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.loginFailedMsg));
				AuthenticationUtils.authCallback.onLoginFailed(0);
				return;
			}

			// The MQ login carries uid, loginServer as region and token; a failed request reports
			// code 1.
			RequestCommand.send4StringCommon(new QuoteLoginListener(LoginValidationListener.this, uid, token),
					new MqConnector.FailureListener() {

						@Override
						public void onErrorResponse(ResponseError error) {
							AuthenticationUtils.progressDialog.dismiss();
							AuthenticationUtils.errorDialog.showMessage(AppStateHelper.getString(StringRes.loginFailedMsg));
							AuthenticationUtils.authCallback.onLoginFailed(1);
						}
					}, AppStateHelper.getString(StringRes.mqLoginUrl),
					"uid=" + uid + "&region=" + AuthenticationUtils.loginServer + "&token=" + token);
		}
	}

	@Override
	public void onResponse(Object var) {
		// The listener type is raw, so the reply is cast to String here.
		handleValidation((String) var);
	}
}
