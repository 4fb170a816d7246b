/*
 * Shows one full-screen approval dialog for a pending two-factor login. It displays the requesting
 * device's OS and browser, runs a countdown to the request's expiry and offers approve and reject
 * buttons. showAuthPopup builds the dialog, fills in the device details from the server response
 * and starts expiryTimer. Approving decrypts the stored secret, generates a TOTP and posts it with
 * randomAuthKey to the totpAuthByTokenDevice endpoint. All state is static, so at most one popup
 * exists at a time, and dismissAuthPopup clears popupDialog and popupView so the next
 * showAuthPopup starts afresh.
 */
package app.tfa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.otp.TotpGenerator;

import app.trade.ReturnCodeMessages;

import network.ResponseError;

import app.account.AppConfig;

import app.login.VersionChecker;

import app.ui.AppBridge;
import app.ui.AppLog;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TfaAuthPopup {
   private static Button approveButton;
   private static Dialog popupDialog;
   private static View popupView;
   private static CountDownTimer expiryTimer;
   private static TextView deviceText;
   private static LinearLayout userAgentLayout;
   private static RelativeLayout loadingLayout;
   private static Button rejectButton;
   /**
    * Set by populateDevice from a response with returnCode 0, and sent back unchanged with the
    * approval.
    */
   private static String randomAuthKey;
   private static TextView osText;
   private static ImageView osIcon;

   static {
      randomAuthKey = "";
   }

   /**
    * Returns expiryTime minus currentTime from the response as text, e.g. currentTime 1000 and
    * expiryTime 61000 give "60000"; a missing field gives "-1".
    */
   private static String computeRemainingMillis(String response) {
      String remaining;
      try {
         JSONObject json = new JSONObject(response);
         String currentTime = json.getString("currentTime");
         String expiryTime = json.getString("expiryTime");
         long difference = Long.parseLong(expiryTime) - Long.parseLong(currentTime);
         remaining = String.valueOf(difference);
      } catch (JSONException e) {
         e.printStackTrace();
         remaining = "-1";
      }

      return remaining;
   }

   /**
    * Inflates, tints and sizes the layout only while popupView is null, but rebinds the buttons on
    * every call so their listeners use the current context.
    */
   private static void buildView(Context context) {
      if(popupView == null) {
         popupView = LayoutInflater.from(context).inflate(R.layout.tfa_authorize_view, null);
         LinearLayout rootLayout = (LinearLayout)popupView.findViewById(R.id.tfa_auth_internal_root);
         DebugFlags.tintDrawable(context, rootLayout.getBackground(), R.color.tfa_negative_button_color);
         approveButton = (Button)popupView.findViewById(R.id.tfa_auth_external_auth_button);
         DebugFlags.tintDrawable(context, approveButton.getBackground(), R.color.tfa_positive_button_color);
         rejectButton = (Button)popupView.findViewById(R.id.tfa_auth_external_reject_button);
         DebugFlags.tintDrawable(context, rejectButton.getBackground(), R.color.tfa_negative_button_color);
         loadingLayout = (RelativeLayout)popupView.findViewById(R.id.tfa_authorize_loading);
         userAgentLayout = (LinearLayout)popupView.findViewById(R.id.tfa_authorize_userAgent);
         osIcon = (ImageView)popupView.findViewById(R.id.tfa_authorize_userAgent_icon);
         osText = (TextView)popupView.findViewById(R.id.tfa_authorize_userAgent_os);
         deviceText = (TextView)popupView.findViewById(R.id.tfa_authorize_userAgent_device);
         AppBridge.setTextSizeScaled(popupView.findViewById(R.id.tfa_auth_external_title), 18.0F);
         AppBridge.setViewSize(popupView.findViewById(R.id.tfa_auth_login_icon), 60, 60);
         AppBridge.setTextSizeScaled(popupView.findViewById(R.id.tfa_auth_external_confirmGroup_title), 16.0F);
         AppBridge.setTextSizeScaled(osText, 16.0F);
         AppBridge.setTextSizeScaled(deviceText, 16.0F);
         AppBridge.setTextSizeScaled(popupView.findViewById(R.id.tfa_auth_external_auth_clue), 16.0F);
         AppBridge.setTextSizeScaled(approveButton, 18.0F);
         AppBridge.setViewSize(approveButton, -1, 40);
         AppBridge.setTextSizeScaled(rejectButton, 18.0F);
         AppBridge.setViewSize(rejectButton, -1, 40);
      }

      bindButtons(context);
   }

   /**
    * Cancels the timer even when no dialog is showing, so a pending timeout cannot fire after a
    * dismissal.
    */
   public static void dismissAuthPopup() {
      if(expiryTimer != null) {
         expiryTimer.cancel();
      }

      // The references are cleared only after a showing dialog is dismissed; clearing popupDialog
      // is what lets showAuthPopup open a new one.
      if(popupDialog != null && popupDialog.isShowing()) {
         popupDialog.dismiss();
         popupView = null;
         popupDialog = null;
      }

   }

   private static void bindButtons(final Context context) {
      approveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Stays disabled until a reply or failure arrives, which blocks a double submission;
            // every failure path enables it again.
            TfaAuthPopup.approveButton.setEnabled(false);
            TfaAuthPopup.sendAuthorization(context);
         }
      });
      rejectButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TfaAuthPopup.dismissAuthPopup();
         }
      });
   }

   private static void sendAuthorization(final Context context) {
      String deviceToken = "";
      String totp = "";

      try {
         // The user id is stored encrypted under a password made of the device id and the domain
         // joined by "|". The secret is then decrypted with the password getSecret returns for
         // that user id.
         String userId = AesCrypto.decrypt(VersionChecker.getDeviceIdentifier() + "|" + AppConfig.domain, DebugFlags.getStoredValue(context, "userID"));
         String secret = AesCrypto.decrypt(DebugFlags.getSecret(context, userId), DebugFlags.getStoredValue(context, "AfterEncryptMobileSecurityKey"));
         totp = TotpGenerator.generateTotp(secret);
         deviceToken = DebugFlags.getDeviceToken();
      } catch (GeneralSecurityException e) {
         e.printStackTrace();
         approveButton.setEnabled(true);
         MainHelper.showMessage(AppBridge.getFormattedString(R.string.com_talrotia_net_error));
         return;
      }

      // The body reads totp=…&deviceId=…&deviceToken=…&randomAuthKey=…, with the device id passed
      // through encodeDeviceId.
      StringBuilder body = new StringBuilder();
      body.append("totp=");
      body.append(totp);
      body.append("&");
      body.append("deviceId");
      body.append("=");
      body.append(DebugFlags.encodeDeviceId(VersionChecker.getDeviceIdentifier()));
      body.append("&");
      body.append("deviceToken");
      body.append("=");
      body.append(deviceToken);
      body.append("&");
      body.append("randomAuthKey");
      body.append("=");
      body.append(randomAuthKey);
      String params = body.toString();
      MainHelper.createMsgDialog();
      TfaRequests.sendRawRequest(new Response.Listener() {
         public void handleResponse(String response) {
            try {
               JSONObject json = new JSONObject(response);
               // Enabled again before returnCode is read, so the button is usable after every
               // reply that parses.
               TfaAuthPopup.approveButton.setEnabled(true);
               String returnCode = json.getString("returnCode");
               // "0" is success. "-7" shows its own message and closes the popup on OK. Any other
               // code shows an error built from the code and returnMsg and leaves the popup open
               // for another try.
               if(!returnCode.equals("0")) {
                  if(returnCode.equals("-7")) {
                     DebugFlags.showAlert(context, context.getString(R.string.tfa_common_error_title), context.getString(R.string.returncode_n7), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                           TfaAuthPopup.dismissAuthPopup();
                        }
                     });
                     return;
                  }

                  String message = ReturnCodeMessages.getReturnMessage(returnCode, context.getResources(), json.getString("returnMsg"));
                  DebugFlags.showAlert(context, context.getString(R.string.tfa_common_error_title), message, null);
               } else {
                  // Cancelling first keeps the timeout alert from following the success alert.
                  if(TfaAuthPopup.expiryTimer != null) {
                     TfaAuthPopup.expiryTimer.cancel();
                  }

                  DebugFlags.showAlert(context, context.getString(R.string.tfa_auth_external_loginsuccess_title), context.getString(R.string.tfa_auth_external_loginsuccess_content), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialogInterface, int which) {
                        TfaAuthPopup.dismissAuthPopup();
                     }
                  });
                  return;
               }
            } catch (JSONException e) {
               TfaAuthPopup.approveButton.setEnabled(true);
               MainHelper.showMessage(AppBridge.getFormattedString(R.string.com_talrotia_net_error));
            }

         }

         @Override
         public void onResponse(Object response) {
            // The listener receives the reply as an Object, which is cast to String.
            this.handleResponse((String)response);
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(ResponseError error) {
            TfaAuthPopup.approveButton.setEnabled(true);
            MainHelper.showMessage(AppBridge.getFormattedString(R.string.com_talrotia_net_error));
         }
      }, AppConfig.baseUrl + "totpAuthByTokenDevice", params);
   }

   /**
    * Does nothing when canShowDialog refuses or a popup is already open, so repeated requests show
    * a single dialog.
    */
   public static void showAuthPopup(Context context, String response) {
      if(DebugFlags.canShowDialog(context) && popupDialog == null) {
         popupDialog = new Dialog(context, R.style.MyDialog);
         buildView(context);
         popupDialog.setContentView(popupView);
         Window window = popupDialog.getWindow();
         WindowManager.LayoutParams attributes = window.getAttributes();
         attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
         attributes.height = AppBridge.getScreenHeight();
         window.setAttributes(attributes);
         window.setWindowAnimations(R.style.AnimationPopupWindow);
         // Not cancelable, so the back key cannot close it; only the buttons, a server reply or
         // the timer do.
         popupDialog.setCancelable(false);
         popupDialog.show();
         populateDevice(response);
         // The timer length comes from pollInterval and the remaining milliseconds, which is "-1"
         // when the response lacks the time fields.
         startCountdown(DebugFlags.computeTimeout(TfaRequests.pollInterval, computeRemainingMillis(response)));
      }

   }

   /**
    * Ticks once a second but does nothing per tick; only onFinish acts.
    */
   private static void startCountdown(long duration) {
      expiryTimer = new CountDownTimer(duration, 1000L) {
         @Override
         public void onFinish() {
            AppLog.debug("TFA", "TFAAuthPopupWindow Auth TimeOut!");
            // Does the same teardown as dismissAuthPopup, without the cancel that a finished timer
            // no longer needs.
            if(TfaAuthPopup.popupDialog != null && TfaAuthPopup.popupDialog.isShowing()) {
               TfaAuthPopup.popupDialog.dismiss();
               TfaAuthPopup.popupView = null;
               TfaAuthPopup.popupDialog = null;
            }

            // The timeout alert is shown on the main activity rather than on the popup's context.
            DebugFlags.showAlert(AppBridge.getMainActivity(), AppBridge.getFormattedString(R.string.tfa_auth_wait_timeout), AppBridge.getFormattedString(R.string.tfa_auth_wait_timeout_content), null);
         }

         @Override
         public void onTick(long millisUntilFinished) {
         }
      };
      expiryTimer.start();
   }

   /**
    * Hides the loading panel, shows the device panel and picks text and icon from the reported OS
    * and browser. A non-zero returnCode leaves randomAuthKey unchanged. Both a non-zero returnCode
    * and an empty or "Unknown" os show "Unknown" text with the Android icon.
    */
   private static void populateDevice(String response) {
      try {
         JSONObject json = new JSONObject(response);
         loadingLayout.setVisibility(View.GONE);
         userAgentLayout.setVisibility(View.VISIBLE);
         String returnCode = json.getString("returnCode");
         if(returnCode != null && returnCode.equals("0")) {
            osText.setText(json.getString("os"));
            deviceText.setText(json.getString("browser"));
            randomAuthKey = json.getString("randomAuthKey");
            if(!json.getString("os").trim().equals("") && !json.getString("os").equals("Unknown")) {
               // The checks run in order and contains is case-sensitive. For example, os "Android
               // 14" gets the Android icon, a browser "Safari on iPhone" gets the phone icon, and
               // os "Windows" with browser "Chrome" gets the computer icon.
               if(json.getString("os").contains("Android")) {
                  osIcon.setBackgroundResource(R.drawable.tfa_auth_android);
               } else if(json.getString("os").contains("IOS") || json.getString("browser").contains("iPhone") || json.getString("browser").contains("iPad")) {
                  osIcon.setBackgroundResource(R.drawable.tfa_auth_iphone);
               } else {
                  osIcon.setBackgroundResource(R.drawable.tfa_auth_computer);
               }
            } else {
               osIcon.setBackgroundResource(R.drawable.tfa_auth_android);
               osText.setText("Unknown");
               deviceText.setText("Unknown");
            }
         } else {
            osIcon.setBackgroundResource(R.drawable.tfa_auth_android);
            osText.setText("Unknown");
            deviceText.setText("Unknown");
         }
      } catch (JSONException e) {
         // If the body does not parse, the error is only printed and the loading panel stays
         // visible.
         e.printStackTrace();
      }

   }
}
