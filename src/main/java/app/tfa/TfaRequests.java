package app.tfa;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.MarketConstants;

import config.AppConfig;

import app.ui.AppBridge;

public abstract class TfaRequests {
   private static final String totpAuthUrl = AppConfig.sessionToken + "totpAuth";
   public static long requestTimestamp;
   public static long pollInterval;

   public static void requestPhoneNumber(Response.Listener listener, Response.ErrorListener errorListener, String domain) {
      RequestCommand.send4StringCommon(listener, errorListener, AppBridge.getFormattedString(R.string.tfa_get_CS_phone_number_url, MarketConstants.domainUrlTemplate.replace("[DOMAIN]", domain), domain), "");
   }

   public static void requestLoginStatus(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "loginStatus", params);
   }

   public static void requestSysParam(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "sysParam", "paramIds=2001");
   }

   public static void requestTfaLogin(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      requestTimestamp = DebugFlags.getCurrentTime();
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "tfaLogin", params);
   }

   public static void requestTfaRevoke(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "tfaRevoke", params);
   }

   public static void sendRawRequest(Response.Listener listener, Response.ErrorListener errorListener, String url, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, url, params);
   }

   public static void requestTotpLogin(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "totpLogin", params);
   }

   public static void requestTotpRegister(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "totpRegister", params);
   }

   public static void requestTotpResend(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "totpResend", params);
   }

   public static void requestTotpStartRegistration(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "totpStartRegistration", params);
   }

   public static void requestUserInfo(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.sessionToken + "userInfo", params);
   }
}
