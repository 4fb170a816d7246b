/*
 * Shows a full-screen dialog with a one-time password on a countdown stopwatch, computed from the
 * encrypted secret kept on the device. show builds the view once, hands the code to the stopwatch
 * and starts or restarts it. When the countdown ends the title changes and the resend button
 * appears, and resend computes a fresh code and restarts the countdown. Dismissing the dialog
 * stops the stopwatch and clears contentView and dialog, so the next show inflates the layout
 * again and computes a new code.
 */
package app.tfa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.android.iq.components.Stopwatch;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.TradeMsgDialog;
import com.ettrade.ssplus.android.ffgwm.R;

import app.otp.TotpGenerator;

import app.account.AppConfig;

import app.login.VersionChecker;

import app.ui.AppBridge;

public class TotpDialog implements View.OnClickListener {
   private View contentView;
   private Context context;
   private Dialog dialog;
   private EditText pinInput;
   private PopupWindow pinPopup;
   private String otpCode;
   private String serviceNumber;
   private Stopwatch stopwatch;
   private TextView titleView;
   private Button resendButton;
   /**
    * When true, computeOtp treats its argument as the user id; when false, the id is decrypted
    * from storage and buildView computes the code.
    */
   private boolean useEncryptedKey = false;

   public TotpDialog(Context context) {
      this.context = context;
   }

   /**
    * Clears the view and dialog only when a dialog is showing.
    */
   private void dismissDialog() {
      if(this.dialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
         this.contentView = null;
         this.dialog = null;
      }

   }

   private void dismissPopup() {
      if(this.pinPopup != null && this.pinPopup.isShowing()) {
         // The entered PIN is cleared before hiding, so it does not reappear the next time.
         this.pinInput.setText((CharSequence)null);
         this.pinPopup.dismiss();
      }

   }

   private String computeOtp(String userKey) {
      String otp;

      try {
         String secret;
         if(this.useEncryptedKey) {
            secret = AesCrypto.decrypt(DebugFlags.getSecret(this.context, userKey), DebugFlags.getStoredValue(this.context, "AfterEncryptMobileSecurityKey"));
         } else {
            // The user id is decrypted with the device id and domain joined by "|", the same
            // password TfaAuthPopup uses.
            String userId = AesCrypto.decrypt(VersionChecker.getDeviceIdentifier() + "|" + AppConfig.domain, DebugFlags.getStoredValue(this.context, "userID"));
            secret = AesCrypto.decrypt(DebugFlags.getSecret(this.context, userId), DebugFlags.getStoredValue(this.context, "AfterEncryptMobileSecurityKey"));
         }

         otp = TotpGenerator.generateTotp(secret);
      } catch (Exception e) {
         // No code is shown when the key cannot give one.
         otp = "";
         e.printStackTrace();
      }

      return otp;
   }

   private void buildView() {
      // Setup runs once per contentView; a dismissal clears contentView, so setup and code
      // generation run again on the next show.
      if(this.contentView == null) {
         this.contentView = LayoutInflater.from(this.context).inflate(R.layout.tfa_totp_generate_stopwatch, null);
         // Layout for painting background
         LinearLayout layout = (LinearLayout)this.contentView.findViewById(R.id.tfa_totpGenerator_pinCodeGroup);

         DebugFlags.tintDrawable(this.context, layout.getBackground(), R.color.tfa_bg_color);
         this.titleView = (TextView)this.contentView.findViewById(R.id.tfa_totpGenerator_title);
         this.stopwatch = (Stopwatch)this.contentView.findViewById(R.id.tfa_totpGenerator_stopWatch);
         this.resendButton = (Button)this.contentView.findViewById(R.id.tfa_totpGenerator_resend);
         DebugFlags.tintDrawable(this.context, this.resendButton.getBackground(), R.color.tfa_positive_button_color);
         Button cancelButton = (Button)this.contentView.findViewById(R.id.tfa_totpGenerator_stopWatch_cancel);
         DebugFlags.tintDrawable(this.context, cancelButton.getBackground(), R.color.tfa_positive_button_color);
         AppBridge.setViewSize(this.contentView.findViewById(R.id.tfa_totpGenerator_icon), 40, 40);
         AppBridge.setTextSizeScaled(this.contentView.findViewById(R.id.tfa_totpGenerator_header), 18.0F);
         AppBridge.setViewSize(this.contentView.findViewById(R.id.tfa_totpGenerator_icon), 40, 40);
         AppBridge.setTextSizeScaled(this.titleView, 15.0F);
         LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)this.titleView.getLayoutParams();
         // Scales the layout margin by screen density, e.g. 10 at scale 1.5 becomes 15.
         titleParams.topMargin = (int)((float)titleParams.topMargin * AppStateHelper.getDensityScale());
         AppBridge.setViewSize(layout, -1, 300);
         // The ring width is scaled the same way as the title margin.
         this.stopwatch.setCircleWidth((int)((float)this.stopwatch.getCircleWidth() * AppStateHelper.getDensityScale()));
         AppBridge.setTextSizeScaled(this.resendButton, 18.0F);
         AppBridge.setViewSize(this.resendButton, -1, 40);
         AppBridge.setTextSizeScaled(cancelButton, 18.0F);
         AppBridge.setViewSize(cancelButton, -1, 40);
         // The code is computed here only in the default mode; with useEncryptedKey set, otpCode
         // keeps whatever value it already held.
         if(!this.useEncryptedKey) {
            this.otpCode = computeOtp("");
         }

         this.stopwatch.setCountdownTime(60);
         // When the countdown ends the code counts as spent: the title shows the expiry text and
         // the resend button becomes visible.
         this.stopwatch.setOnCountdownFinishListener(new Stopwatch.OnCountdownFinishListener() {
            @Override
            public void onCountdownFinish() {
               TotpDialog.this.titleView.setText(TotpDialog.this.context.getString(R.string.tfa_totpGenerator_show_instruction_expire));
               TotpDialog.this.resendButton.setVisibility(View.VISIBLE);
            }
         });
         this.resendButton.setOnClickListener(this);
         cancelButton.setOnClickListener(this);
      }

   }

   private void callCustomerService(final Context ctx) {
      TradeMsgDialog msgDialog = new TradeMsgDialog(1);
      msgDialog.setTitle(ctx.getString(R.string.tfa_common_callcs_title));
      msgDialog.setBothBtnText(ctx.getString(R.string.tfa_common_callcs_callnow), ctx.getString(R.string.confirm));
      msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
         @Override
         public void doConfirm() {
            // ACTION_DIAL only opens the dialer with the number filled in; the NEW_TASK flag lets
            // the start succeed when ctx is not an activity.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + TotpDialog.this.serviceNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
         }
      });
      StringBuilder message = new StringBuilder();
      message.append(ctx.getString(R.string.tfa_common_callcs_content));
      // The number is appended directly after the content text.
      message.append(this.serviceNumber);
      msgDialog.showMsg(message.toString());
   }

   public void show() {
      this.buildView();
      // The code is handed to the stopwatch before the countdown starts.
      this.stopwatch.setOTP(this.otpCode);
      // A new Dialog wraps the possibly reused content view, with width filling the parent and
      // height set to the screen height.
      this.dialog = new Dialog(this.context, R.style.MyDialog);
      this.dialog.setContentView(this.contentView);
      Window window = this.dialog.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
      attributes.height = AppBridge.getScreenHeight();
      window.setAttributes(attributes);
      this.dialog.show();
      // Set after show; the listener stops the stopwatch and clears both references however the
      // dialog closes.
      this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialogInterface) {
            TotpDialog.this.stopwatch.stop();
            TotpDialog.this.contentView = null;
            TotpDialog.this.dialog = null;
         }
      });
      // A stopwatch still running from an earlier showing is restarted rather than started a
      // second time.
      if(this.stopwatch.isRunning()) {
         this.stopwatch.restart();
      } else {
         this.stopwatch.start();
      }

   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.tfa_totpGenerator_cancel:
         this.dismissPopup();
         break;
      case R.id.tfa_totpGenerator_forget_msk_button:
         this.callCustomerService(this.context);
         break;
      case R.id.tfa_totpGenerator_resend:
         // A fresh code replaces the expired one, the countdown starts over, and the title and
         // resend button return to their first state.
         this.stopwatch.setOTP(this.computeOtp(""));
         this.stopwatch.restart();
         this.titleView.setText(this.context.getString(R.string.tfa_totpGenerator_show_instruction_show));
         this.resendButton.setVisibility(View.GONE);
         break;
      case R.id.tfa_totpGenerator_stopWatch_cancel:
         // dismissDialog triggers the dismiss listener, which also stops the stopwatch; the
         // explicit stop still runs when no dialog was showing.
         this.dismissDialog();
         this.stopwatch.stop();
      }

   }
}
