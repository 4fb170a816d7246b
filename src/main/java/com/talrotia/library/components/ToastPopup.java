package com.talrotia.library.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * A short message with an icon (done, warning, fail) shown in the middle of the screen for two
 * seconds, over the activity in front.
 */
public class ToastPopup {
    private static final long DURATION_MS = 2000L;

    private final CharSequence text;
    private final Drawable icon;
    private float textSizeSp = 14f;

    public ToastPopup(CharSequence text, Drawable icon) {
        this.text = text == null ? "" : text;
        this.icon = icon;
    }

    public void setTextSize(float sp) {
        this.textSizeSp = sp;
    }

    public void show() {
        final Activity activity = AppStateHelper.hostActivity;
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            if (AppStateHelper.appContext != null) {
                Toast.makeText(AppStateHelper.appContext, text, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Runnable showIt = new Runnable() {
            @Override
            public void run() {
                LinearLayout box = new LinearLayout(activity);
                box.setOrientation(LinearLayout.VERTICAL);
                box.setGravity(Gravity.CENTER);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
                box.setPadding(pad, pad, pad, pad);
                box.setBackground(new ColorDrawable(0xCC000000));
                if (icon != null) {
                    ImageView iv = new ImageView(activity);
                    iv.setImageDrawable(icon);
                    box.addView(iv);
                }
                if (text.length() > 0) {
                    TextView tv = new TextView(activity);
                    tv.setText(text);
                    tv.setTextColor(Color.WHITE);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                    box.addView(tv);
                }
                final PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                final View anchor = activity.getWindow().getDecorView();
                try {
                    popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                } catch (RuntimeException e) {
                    // No window to show over yet: fall back to a toast.
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    return;
                }
                final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        if (popup.isShowing()) {
                            popup.dismiss();
                        }
                    }
                };
                anchor.addOnAttachStateChangeListener(detachListener);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anchor.removeOnAttachStateChangeListener(detachListener);
                        if (popup.isShowing()) {
                            popup.dismiss();
                        }
                    }
                }, DURATION_MS);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIt.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showIt);
        }
    }
}
