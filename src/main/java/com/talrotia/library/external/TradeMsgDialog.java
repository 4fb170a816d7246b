/*
 * Builds a modal dialog over the host activity in one of three layouts: a loading text, a message
 * with a confirm button, or a message with confirm and cancel buttons, where each button runs its
 * listener and then dismisses. A message dialog built with an RTN code records that code in
 * AppSession.pendingItems, and a later dialog built with a code already recorded there is kept
 * from showing, so one code is not shown twice at once. The code is removed again on dismiss or
 * when show fails. showExpiredMsg keeps one shared dialog per host activity that asks the user to
 * confirm and then logs out.
 */
package com.talrotia.library.external;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.ui.AppBridge;
import app.ui.AppLog;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.AuthenticationUtils;
import com.talrotia.library.components.TransTextView;

@Keep
public class TradeMsgDialog extends Dialog {
    /**
     * Shared by showExpiredMsg; set back to null after the user confirms, so the next call builds
     * a fresh dialog.
     */
    private static TradeMsgDialog expiredDialog;

    /**
     * Layout types for the constructors: confirm only, confirm plus cancel, or loading text.
     */
    public static final int NOLY_CONFIRM_BTN = 0;
    public static final int BOTH_BTN = 1;
    public static final int LOADING = 2;

    private View mView;
    int type;

    TextView title, info;
    TransTextView cancel;
    TransTextView confirm;
    TransTextView loading;
    String localErrorCode = "";
    /**
     * False when this dialog's code was already pending at construction; showMsg then skips show.
     */
    boolean canShow = true;

    public TradeMsgDialog(int type) {
        super(AppSession.hostActivity);
        this.type = type;
        initViews(type);
    }

    public TradeMsgDialog(int type, String msg) {
        super(AppSession.hostActivity);
        this.type = type;
        // Example: two dialogs built with "RTN1": the first records it and keeps it as
        // localErrorCode; the second finds it pending, gets canShow false and keeps nothing.
        if (AppSession.pendingItems.contains(msg)) {
            canShow = false;
        } else {
            canShow = true;
        }
        // Only codes that start with RTN, other than RTN00000, are tracked; any other message
        // leaves canShow true and localErrorCode empty.
        if (!AppSession.pendingItems.contains(msg) && msg.startsWith("RTN") && !msg.equals("RTN00000")) {
            AppSession.pendingItems.add(msg);
            localErrorCode = msg;
        }
        initViews(type);
    }

    /**
     * Only for the LOADING type, where the loading text view exists; a dialog that is already
     * showing is dismissed and shown again.
     */
    public void Loading(String msg) {
        loading.setText(msg);
        if (isShowing()) {
            dismiss();
        }
        show();
    }

    @Override
    public void dismiss() {
        // Releases this dialog's code so a later dialog with the same code can show.
        if (!TextUtils.isEmpty(localErrorCode)) {
            AppSession.pendingItems.remove(localErrorCode);
        }
        super.dismiss();
    }

    public void initViews(int type) {
        this.type = type;
        // Only the chosen layout's views are looked up, so title, info and the buttons stay null
        // for LOADING, and the loading text stays null otherwise.
        if (type == LOADING) {
            mView = LayoutInflater.from(AppSession.appContext).inflate(ResIds.loading_dialog, null);
            loading = (TransTextView) mView.findViewById(IdRes.loading_text);
        } else {
            mView = LayoutInflater.from(AppSession.appContext).inflate(ResIds.msg_dialog, null);

            // 标题
            title = (TextView) mView.findViewById(IdRes.title);
            // Stays hidden until setTitle is called.
            title.setVisibility(View.GONE);
            AppBridge.setTextSizeScaled(title, 18);

            // 显示消息
            info = (TextView) mView.findViewById(IdRes.info);
            AppBridge.setTextSizeScaled(info, 18);

            // 确认
            confirm = (TransTextView) mView.findViewById(IdRes.confirm);
            confirm.setText(AppBridge.getFormattedString(StringRes.confirm));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.doConfirm();
                    }
                    dismiss();
                }
            });
            // 取消
            cancel = (TransTextView) mView.findViewById(IdRes.cancel);
            cancel.setText(AppBridge.getFormattedString(StringRes.cancel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancleListener != null) {
                        cancleListener.doCancle();
                    }
                    dismiss();
                }
            });
            // Any type other than NOLY_CONFIRM_BTN, such as BOTH_BTN, shows cancel and its
            // divider.
            if (type == NOLY_CONFIRM_BTN) {
                cancel.setVisibility(View.GONE);
                mView.findViewById(IdRes.cancel_divider).setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
                mView.findViewById(IdRes.cancel_divider).setVisibility(View.VISIBLE);
            }
        }

        setContentView(mView);

        // Integer division comes first: a 1080-pixel screen gives 1080 / 5 = 216, times 3 = 648.
        int width = AppSession.screenWidth / 5 * 3;

        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.6f;
        dialogWindow.setAttributes(lp);
        // Neither outside taps nor Back close it, so it closes only through a button or a call to
        // dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public static void showExpiredMsg() {
        // 台纸信息过期需要弹窗确定重新登录
        if (expiredDialog != null && expiredDialog.isShowing() && expiredDialog.getOwnerActivity() == AppSession.hostActivity) return;
        // A dialog owned by another activity is replaced, not reused.
        if (expiredDialog == null || expiredDialog.getOwnerActivity() != AppSession.hostActivity) {
            expiredDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            expiredDialog.setOwnerActivity(AppSession.hostActivity);
        }
        // Shown only while logged in; the confirm listener is set right after show, before the
        // user can tap.
        if (!expiredDialog.isShowing() && AppSession.isLogin) {
            expiredDialog.showMsg(AppBridge.getFormattedString(StringRes.expired_msg));
            expiredDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    AuthenticationUtils.logout();
                    expiredDialog = null;
                }
            });
        }
    }

    /**
     * Needs a non-LOADING type, since info exists only there.
     */
    public void showMsg(String msg) {
        info.setText(msg);
        // The dismiss keeps this dialog's pending code while it is shown again.
        if (isShowing()) {
            super.dismiss();
        }
        // The text is still set when canShow is false, but the dialog never appears.
        if (canShow)
            show();
    }

    public void setTitle(String title) {
        // Needs a non-LOADING type; the title starts hidden.
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
    }

    /**
     * Double button : "Confirm" , "Cancel"
     */
    public void setCancleListener(CancleListener cancleListener) {
        this.cancleListener = cancleListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setBothBtnText(String sure, String cancel) {
        // The null checks make this do nothing on a LOADING dialog, which has no buttons.
        if (confirm != null)
            confirm.setText(sure);
        if (this.cancel != null)
            this.cancel.setText(cancel);
    }

    /**
     * Each runs before the dialog dismisses itself when its button is tapped.
     */
    public ConfirmListener confirmListener;
    public CancleListener cancleListener;

    @Override
    public void show() {
        try {
            // A failed show is logged rather than thrown, and the pending code is released so it
            // does not block later dialogs.
            super.show();
        } catch (Exception e) {
            AppLog.logError("TradeMsgDialog", "show() fail : " + e);
            if (!TextUtils.isEmpty(localErrorCode)) {
                AppSession.pendingItems.remove(localErrorCode);
            }
        }
    }

    @Keep
    public interface ConfirmListener {
        void doConfirm();
    }

    @Keep
    public interface CancleListener {
        void doCancle();
    }
}
