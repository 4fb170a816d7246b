/*
 * Holds the values given to the message page and builds the javascript: URLs that make the page
 * ask for them through prompt(). MessageFragment fills the fields with the setters, injects the
 * scripts, and answers a prompt whose text equals initDataName or initClientInfoName with
 * getInitData or getClientInfo.
 */
package trade.message;

class WebBridgeConfig {
    private String language;
    private String clientId;
    private String clientIds;
    private String baseURL;
    private String clientInfo;
    private String sessionId;
    private String defaultConfig = "{\"language\":\"zh-TW\", \"clientId\":\"ACC001\", \"clientIds\":\"ACC002,ACC001\", \"baseURL\":\"https://portal.example\"}";
    /**
     * These names are both the prompt text inside the scripts and the keys onJsPrompt compares
     * against, so changing one changes both sides.
     */
    public String initDataName = "initData";
    public String initClientInfoName = "initClientInfo";

    private MessageFragment fragment;

    WebBridgeConfig(MessageFragment fragment) {
        this.fragment = fragment;
    }

    String getClientInfoScript() {
        // Calls the page's getSessionStorage() and stores the prompt result under clientInfo only
        // when nothing is stored there yet.
        String script = "javascript:(function initClientInfoFromMobile(){if(getSessionStorage().getItem('clientInfo') == null){getSessionStorage().setItem('clientInfo',prompt(\"" + initClientInfoName + "\"));}})()";

        return script;
    }

    String getInitDataScript() {
        // Sets window.jsonFromMobile only while it is undefined, so a repeat injection in the same
        // page does not prompt again.
        String script = "javascript:(function initJsonFromMobile(){if(typeof(jsonFromMobile) == \"undefined\"){window.jsonFromMobile = prompt(\"" + initDataName + "\");}})()";
        return script;
    }

    String getClientInfo() {
        return this.clientInfo;
    }

    String getInitData() {
        // Each value is placed inside quotes as it is, and a null field becomes the text "null".
        // For example, language zh-TW, clientId A and clientIds "A,B" give {"language":"zh-TW",
        // "clientId":"A", "clientIds":"A,B", ...}.
        String args = String.format("\"language\":\"%s\", \"clientId\":\"%s\", \"clientIds\":\"%s\", \"baseURL\":\"%s\", \"sessionId\":\"%s\"", new Object[]{this.language, this.clientId,this.clientIds,this.baseURL,this.sessionId});
         return "{" + args + "}";
    }

    void setBaseURL(String url) {
        this.baseURL = url;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    void setClientIds(String clientIds) {
        this.clientIds = clientIds;
    }

    void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
