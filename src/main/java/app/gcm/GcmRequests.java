/*
 * Registers a push token with the MobileInfoServlet endpoint, and turns push on or off per message
 * type for a token. Each call builds a parameter map and posts it through
 * RequestCommand.requestWithParams to the URL that ServerConfig supplies. The map holds the
 * product id, the token, a uid when a user id is set, lang and the fixed clientChannel "ADR".
 * Responses arrive as a list of lines, which GcmResultListener joins and parses as JSON; a
 * resultCode of "0" counts as success. The on and off methods pass that outcome to an optional
 * StatusCallback and report false on a request error, while uploadToken ignores both outcomes.
 */
package app.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.NotificationUtils;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import network.ResponseError;

import app.push.StatusCallback;

import app.ui.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GcmRequests {

    public static void uploadToken(final Context context, String token) {
        String lang = SettingHelper.getLanTopicCode();
        String url = ServerConfig.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<>();
        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        // uid is added only when the user id is non-empty; otherwise the key is left out of the
        // request entirely.
        if (!TextUtils.isEmpty(AppStateHelper.userId)) {
            params.put("uid", AppStateHelper.userId);
        }
        params.put("lang", lang);
        params.put("clientChannel", "ADR");
        RequestCommand.requestWithParams(url, params, new GcmResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                    }
                }
                , new com.talrotia.library.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                    }
                });
    }

    /**
     * Builds two parallel comma lists that the server pairs by position: the types joined, and the
     * status repeated once per type; e.g. (true, "a", "b") gives ["a,b", "on,on"]. An empty array
     * yields two empty strings.
     */
    private static String[] buildMessageTypeParams(boolean isOn, String... type) {
        int length = type.length;
        //针对不同的操作，返回对应的msgType和对应的状态status进行拼接
        String status = "off";
        if (isOn) {
            status = "on";
        }
        String statusTmp = "";
        String msgTypeTmp = "";
        for (int i = 0; i < length; i++) {
            // Every element but the last gets a trailing comma, so neither list ends with one.
            if (i < length - 1) {
                msgTypeTmp += type[i] + ",";
                statusTmp += status + ",";
            } else {
                msgTypeTmp += type[i];
                statusTmp += status;
            }
        }
        return new String[]{msgTypeTmp, statusTmp};
    }

    /**
     * 根据tokenID对消息类型的推送通知进行开启
     * @param callback
     * @param token
     * @param msgTypes
     */
    public static void setMessageTypesOn(StatusCallback callback, String token, String... msgTypes) {
        String url = ServerConfig.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<>();
        // On this path lang comes from the current settings, whereas setMessageTypesOff takes it
        // from its caller.
        String lang = SettingHelper.getLanTopicCode();
        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        if (!TextUtils.isEmpty(AppStateHelper.userId)) {
            params.put("uid", AppStateHelper.userId);
        }
        // With no types given, messageTypeID and status are omitted and only the base parameters
        // are sent.
        if (msgTypes != null && msgTypes.length > 0) {
            String temp[] = buildMessageTypeParams(true, msgTypes);
            params.put("messageTypeID", temp[0]);
            params.put("status", temp[1]);
        }
        params.put("lang", lang);
        params.put("clientChannel", "ADR");
        RequestCommand.requestWithParams(url, params, new GcmResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        // callback may be null, in which case the outcome is dropped.
                        if (callback != null)
                            callback.onResult(isSuccess);
                    }
                }
                , new com.talrotia.library.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(ResponseError error) {
                        // A transport error reports false, the same as a non-zero resultCode.
                        if (callback != null)
                            callback.onResult(false);
                    }
                });
    }

    /**
     * 针对指定的token关闭对应类型的推送
     * @param callback
     * @param token
     * @param lang
     * @param msgTypes
     */
    public static void setMessageTypesOff(StatusCallback callback, String token, String lang, String... msgTypes) {
        String url = ServerConfig.getServerUrl() + "/MobileInfoServlet";
        Map<String, String> params = new HashMap<>();
        params.put("product", NotificationUtils.getGcm_pid());
        params.put("token", token);
        if (!TextUtils.isEmpty(AppStateHelper.userId)) {
            params.put("uid", AppStateHelper.userId);
        }
        if (msgTypes != null && msgTypes.length > 0) {
            String[] temp = buildMessageTypeParams(false, msgTypes);
            params.put("messageTypeID", temp[0]);
            params.put("status", temp[1]);
        }
        // lang is the caller's value here, not the SettingHelper code used by the other two
        // requests.
        params.put("lang", lang);
        params.put("clientChannel", "ADR");
        RequestCommand.requestWithParams(url, params, new GcmResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (callback != null)
                            callback.onResult(isSuccess);
                    }
                }
                , new com.talrotia.library.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(ResponseError error) {
                        if (callback != null)
                            callback.onResult(false);
                    }
                });
    }


    /**
     * 解析返回结果，resultCode 为 "0" 表示成功
     */
    public static abstract class GcmResultListener implements Response.Listener<List<String>> {
        @Override
        public void onResponse(List<String> response) {
            // The request hands on the body as its lines.
            parseResult(response == null ? "" : TextUtils.join("\n", response));
        }

        public abstract void onResult(boolean isSuccess);

        /**
         * Invalid JSON, a missing resultCode, or an empty body (what a null response list becomes)
         * leaves isSuccess false, so onResult is still called once with false instead of an
         * exception escaping.
         */
        public void parseResult(String res) {
            AppLog.debug("MYGCM", "start gcm request  " + res + "  ");
            boolean isSuccess = false;
            try {
                JSONObject json = new JSONObject(res);
                String code = json.getString("resultCode");
                isSuccess = code.equals("0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.debug("MYGCM", "edn gcm request    " + isSuccess);
            onResult(isSuccess);
        }
    }
}
