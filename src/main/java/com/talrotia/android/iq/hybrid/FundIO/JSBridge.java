package com.talrotia.android.iq.hybrid.FundIO;

import android.webkit.JavascriptInterface;

import app.ui.AppLog;

import app.misc.PdfSaveTask;

/**
 * The Class JSBridge.
 */
class JSBridge {
	
	/** The keywords_ client info. */
	public String keywords_clientInfo = "initClientInfo";
	
	/** The keywords_ data. */
	public String keywords_Data = "initData";
	
	/** The language. */
	private String	language,
	
	/** The client id. */
	clientId, 
	/** The client ids. */
	clientIds,
	
	/** The base url. */
	baseURL,
	
	/** The session id. */
	sessionId,
	
	/** The client info. */
	clientInfo;
	
	/** Sample init data. */
	private String JSON = "{\"language\":\"zh-TW\", \"clientId\":\"LT05\", \"clientIds\":\"CSAMPLE,LT05\", \"baseURL\":\"https://ift3.example\"}";
	
	public FundInOutFragment view;
	
	/**
	 * Keeps the hosting fragment so bridge calls can reach its PDF handler, context and file
	 * chooser.
	 */
	JSBridge(FundInOutFragment view){
		this.view = view;
	}
	
	/**
	 * Creates the client info from mobile.
	 *
	 * @return the string
	 */
	String createClientInfoFromMobile() {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:");
		sb.append("(function initClientInfoFromMobile(){");
		// Asks the native side only when session storage has no clientInfo, so later loads in the
		// same session reuse the stored value. The prompt message is keywords_clientInfo.
		sb.append("if(getSessionStorage().getItem('clientInfo') == null){");
		sb.append("getSessionStorage().setItem('clientInfo',prompt(\"");
		sb.append(keywords_clientInfo);
		sb.append("\"));}})()");
		return sb.toString();
	}
	
	/**
	 * Creates the json from mobile.
	 *
	 * @return the string
	 */
	String createJsonFromMobile() {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:");
		sb.append("(function initJsonFromMobile(){");
		// Prompts only while window.jsonFromMobile is undefined, so running this twice on one page
		// asks once.
		sb.append("if(typeof(jsonFromMobile) == \"undefined\"){");
		sb.append("window.jsonFromMobile = prompt(\"");
		sb.append(keywords_Data);
		sb.append("\");}})()");
		return sb.toString();
	}
	
	/**
	 * Rewires element uploadCaptureInputFile: its href becomes an empty javascript: URL, and its
	 * onclick calls uploadFile() through the AndroidFund object, then returns false so the default
	 * click action is stopped.
	 */
	String createUploadFileMethodForKitkat() {
		StringBuilder sb = new StringBuilder();	
		sb.append("javascript:(function()");
		sb.append("{");
		sb.append("document.getElementById('");
		sb.append("uploadCaptureInputFile");
		sb.append("').href");
		sb.append("=");
		sb.append("'");
		sb.append("javascript:");
		sb.append("';");
		sb.append("document.getElementById('");
		sb.append("uploadCaptureInputFile");
		sb.append("').setAttribute('");
		sb.append("onclick");
		sb.append("','");
		sb.append("AndroidFund.uploadFile();return false;");
		sb.append("');");
		sb.append("})()");
		return sb.toString();
	}
	
	/**
	 * Gets the client info.
	 *
	 * @return the client info
	 */
	public String getClientInfo() { return clientInfo; }
	
	/**
	 * Gets the init data as JSON.
	 *
	 * @return the init data
	 */
	String getInitData() {
		// Values are inserted as they are. A null field appends the text null, e.g.
		// "sessionId":"null". With language zh-TW the output begins {"language":"zh-TW", ...
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"language\":\"");
		sb.append(language);
		sb.append("\", ");
		sb.append("\"clientId\":\"");
		sb.append(clientId);
		sb.append("\", ");
		sb.append("\"clientIds\":\"");
		sb.append(clientIds);
		sb.append("\", ");
		sb.append("\"baseURL\":\"");
		sb.append(baseURL);
		sb.append("\", ");
		sb.append("\"sessionId\":\"");
		sb.append(sessionId);
		sb.append("\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Gets the session id.
	 *
	 * @return the session id
	 */
	public String getSessionId() { return sessionId; }
	
	/**
	 * Page script calls this on the WebView's bridge thread, not the main thread. The data and
	 * filename go to PdfSaveTask.
	 */
	@JavascriptInterface
	public void mobileDisplayFile(byte[] base64Data, String accountID, String filename) {
		AppLog.debug("FundInOrOut", "mobileDisplayFile");
		new PdfSaveTask(view.getOpenPdfHandler(),view.getContext()).execute(base64Data,filename);
	}
	
	/**
	 * Sets the base url.
	 *
	 * @param baseURL the new base url
	 */
	void setBaseURL(String baseURL) { this.baseURL = baseURL; }
	
	/**
	 * Sets the client id.
	 *
	 * @param clientId the new client id
	 */
	public void setClientId(String clientId) { this.clientId = clientId; }
	
	/**
	 * Sets the client ids.
	 *
	 * @param ids the new client ids
	 */
	void setClientIds(String ids) { this.clientIds = ids; }
	
	/**
	 * Sets the client info.
	 *
	 * @param clientInfo the new client info
	 */
	void setClientInfo(String clientInfo) { this.clientInfo = clientInfo; }
	
	/**
	 * Sets the language.
	 *
	 * @param language the new language
	 */
	public void setLanguage(String language) { this.language = language; }
	
	/**
	 * Sets the session id.
	 *
	 * @param sessionId the new session id
	 */
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	
	/**
	 * Reached from the onclick set by createUploadFileMethodForKitkat.
	 */
	@JavascriptInterface
	public void uploadFile() {

        AppLog.debug("FundInOrOut", "AOS 4.4 openUploadFileChooser");

        view.launchFileChooser();

    }
}
