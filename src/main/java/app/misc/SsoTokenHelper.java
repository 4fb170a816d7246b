package app.misc;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.login.SessionStore;
import network.ResponseError;
import app.trade.TradeUtils;
import app.ui.AppBridge;
import app.ui.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SsoTokenHelper {

    /**
     * Requests an SSO access token using the current session cookie, updates MainHelper's current
     * tag from the reply, then reports through the callback.
     */
    public static void requestSsoToken(final SsoCallback callback) {
        String sso = AppBridge.getFormattedString(R.string.oftp_sso);
        // If the stored session value is null, the cookie carries the text "null".
        String cookie = "sessionId=" + SessionStore.values.get("sessionId");
        RequestCommand.send4StringCommon(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.d("SSOToken", "SSOToken response received");
                        String token = "";
                        String returnMsg = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String returnCode = jsonObject.getString("returnCode");
                            // Any returnCode other than "0" counts as a failure and carries
                            // returnMsg.
                            if (!returnCode.equals("0")) {
                                returnMsg = jsonObject.getString("returnMsg");
                            } else {
                                token = jsonObject.getString("accessToken");
                            }
                        } catch (JSONException e) {
                            // accessToken is read last, so token is still empty here and onInvalid
                            // receives "".
                            MainHelper.setCurrentTag(null);
                            callback.onInvalid(token);
                            return;
                        }
                        // A non-empty token is stored as the current tag and onToken is called;
                        // otherwise the tag is cleared and onInvalid receives the return message.
                        if(!TradeUtils.isEmptyValue(token)){
                            MainHelper.setCurrentTag(token);
                            callback.onToken();
                        }else {
                            MainHelper.setCurrentTag(null);
                            callback.onInvalid(returnMsg);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        // Network errors clear the tag and report an empty string through onInvalid.
                        MainHelper.setCurrentTag(null);
                        callback.onInvalid("");
                    }
                }, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + sso, cookie);
    }

    public interface SsoCallback {
        /** The token is stored as MainHelper's current tag. */
        void onToken();
        void onInvalid(String msg);
    }
}
