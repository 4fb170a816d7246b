/*
 * Sends one SSO request carrying the stored session id as a cookie and reports the result to a
 * Handler. The response body arrives as message 777 with the body in obj, and any error arrives as
 * empty message 778.
 */
package app.portfolio2;

import android.os.Handler;
import android.os.Message;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.login.SessionStore;
import network.ResponseError;
import app.ui.AppBridge;

public abstract class PortfolioSsoLoader {
   public static void requestSsoLogin(Handler handler) {
      String url = AppBridge.getFormattedString(R.string.oftp_sso);
      String cookie = "sessionId=" + (String)SessionStore.values.get("sessionId");
      // The full URL is the trade_url string formatted with AppConfig.domain, followed by the
      // oftp_sso string.
      RequestCommand.send4StringCommon(new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            Message msg = new Message();
            msg.obj = response;
            msg.what = 777;
            handler.sendMessage(msg);
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(ResponseError error) {
            handler.sendEmptyMessage(778);
         }
      }, AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + url, cookie);
   }
}
