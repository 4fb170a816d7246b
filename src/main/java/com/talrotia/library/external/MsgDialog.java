/*
 * A dialog without dimming, three fifths of the screen wide, that shows a message and calls an
 * optional listener when its confirm button is pressed. The style passed to the constructor or
 * applyStyle chooses the layout: 0 inflates a plain layout, and 1 inflates one with a message text
 * scaled to 18 and a confirm button. The back key is consumed and outside touches don't cancel it,
 * so it closes only through the confirm button or a dismiss call.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.ui.AppBridge;
import app.res.IdRes;
import app.res.ResIds;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;

public class MsgDialog extends Dialog {
	private View contentView;
	TextView messageView;
	int style;
	private OnConfirmClickListener confirmListener;

	public MsgDialog(Context context, int iStyle) {
		super(context);
		style = iStyle;
		applyStyle(iStyle);
	}
	
	
	
	public void applyStyle(int iStyle) {
		this.style = iStyle;
		
		if(style == 0){
			contentView = LayoutInflater.from(AppStateHelper.appContext).inflate(ResIds.msgDialogPlain,null);
		}else if(style == 1){
			contentView = LayoutInflater.from(AppStateHelper.appContext).inflate(ResIds.msgDialogConfirm,null);
			messageView = (TextView) contentView.findViewById(IdRes.message);
			AppBridge.setTextSizeScaled(messageView,18.0F);
			((TransTextView) contentView.findViewById(IdRes.confirm)).setOnClickListener(buttonClickListener);
		}
		
		setContentView(contentView);
		
		// Three fifths of screenWidth, dividing first: 1080 / 5 = 216, then 216 * 3 = 648.
		int dialogWidth = AppStateHelper.screenWidth/5*3;
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = dialogWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0f;
		dialogWindow.setAttributes(lp);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes back events whose repeat count is 0, which covers a normal press and
				// its release; held-key repeats fall through.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}
	
	public void showMessage(String message) {
		// Clears a listener left by an earlier call, so a previous confirm action cannot fire for
		// this message.
		confirmListener = null;
		messageView.setText(message);
		if (isShowing()) {
			dismiss();
		}
		show();
	}

	public void showMessageWithListener(String message, OnConfirmClickListener listener) {
		confirmListener = listener;
		messageView.setText(message);
		if (isShowing()) {
			dismiss();
		}
		show();
	}
	
	@Override
	public void show() {
		// Showing while already visible dismisses first and then shows again.
		if (isShowing()) {
			dismiss();
		}
		super.show();
	}


	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == IdRes.confirm){
				// The listener is cleared after its call, so each one fires at most once.
				if (confirmListener != null) {
					confirmListener.onConfirmClick();
					confirmListener = null;
				}
				dismiss();
			}
		}
	};

	@Keep
	public interface OnConfirmClickListener {
		void onConfirmClick();
	}
}
