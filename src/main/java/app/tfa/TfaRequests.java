/*
 * Groups the two-factor login endpoints as static wrappers that send a string body to a URL and
 * report back through the given listeners. Most URLs are AppConfig.baseUrl plus an endpoint name,
 * read at call time. requestTfaLogin also records requestTimestamp, and TfaAuthPopup reads
 * pollInterval to size its expiry countdown.
 */
package app.tfa;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.MarketConstants;

import app.account.AppConfig;

import app.ui.AppBridge;

public abstract class TfaRequests {
   /**
    * Built once when the class loads, unlike the other URLs, so a later change to
    * AppConfig.baseUrl does not reach it.
    */
   private static final String totpAuthUrl = AppConfig.baseUrl + "totpAuth";
   /**
    * Recorded just before each tfaLogin request is sent.
    */
   public static long requestTimestamp;
   /**
    * Not assigned in this class; TfaAuthPopup passes it to computeTimeout together with the
    * remaining milliseconds.
    */
   public static long pollInterval;
   /** Seconds a TFA challenge waits when the server gives no usable authTimeoutDuration. */
   public static final int defaultTimeout = 60;

   public static void login(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "login", params);
   }

   public static void deviceLogin(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "deviceLogin", params);
   }

   public static void requestPhoneNumber(Response.Listener listener, Response.ErrorListener errorListener, String domain) {
      // The URL comes from a string resource filled with the domain URL template, with "[DOMAIN]"
      // replaced by the domain, and with the domain itself; the body is empty.
      RequestCommand.send4StringCommon(listener, errorListener, AppBridge.getFormattedString(R.string.tfa_get_CS_phone_number_url, MarketConstants.domainUrlTemplate.replace("[DOMAIN]", domain), domain), "");
   }

   public static void requestLoginStatus(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "loginStatus", params);
   }

   public static void requestSysParam(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "sysParam", "paramIds=2001");
   }

   public static void requestTfaLogin(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      // Recorded before sending, so the time taken covers the whole round trip.
      requestTimestamp = DebugFlags.getCurrentTime();
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "tfaLogin", params);
   }

   public static void requestTfaRevoke(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "tfaRevoke", params);
   }

   /**
    * Takes a full URL, for endpoints such as totpAuthByTokenDevice that have no named method here.
    */
   public static void sendRawRequest(Response.Listener listener, Response.ErrorListener errorListener, String url, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, url, params);
   }

   public static void requestTotpLogin(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "totpLogin", params);
   }

   public static void requestTotpRegister(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "totpRegister", params);
   }

   public static void requestTotpResend(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "totpResend", params);
   }

   public static void requestTotpStartRegistration(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "totpStartRegistration", params);
   }

   public static void requestUserInfo(Response.Listener listener, Response.ErrorListener errorListener, String params) {
      RequestCommand.send4StringCommon(listener, errorListener, AppConfig.baseUrl + "userInfo", params);
   }
}
