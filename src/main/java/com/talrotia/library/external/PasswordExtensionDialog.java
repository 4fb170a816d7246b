package com.talrotia.library.external;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppSession;

/**
 * Password expiry prompt with three choices: change the password now, skip, or continue with the
 * old password for another period. Type 0 is the first-login prompt, type 1 the expiry prompt;
 * the caller gives the texts. Touching outside or back does not close it.
 */
public class PasswordExtensionDialog extends Dialog {
    public interface Listener {
        void onSkip();

        void onChangeNow();

        void onContinue();
    }

    public final int type;
    private final TextView titleView;
    private final TextView messageView;
    private final Button changeNowButton;
    private final Button skipButton;
    private final Button continueButton;
    private Listener listener;

    public PasswordExtensionDialog(int type) {
        super(AppSession.hostActivity);
        this.type = type;
        setCancelable(false);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        titleView = new TextView(getContext());
        messageView = new TextView(getContext());
        changeNowButton = new Button(getContext());
        skipButton = new Button(getContext());
        continueButton = new Button(getContext());
        root.addView(titleView);
        root.addView(messageView);
        root.addView(changeNowButton);
        root.addView(continueButton);
        root.addView(skipButton);
        setContentView(root);
        changeNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onChangeNow();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onSkip();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onContinue();
            }
        });
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setChangeNowText(CharSequence text) {
        changeNowButton.setText(text);
    }

    public void setSkipText(CharSequence text) {
        skipButton.setText(text);
    }

    public void setContinueText(CharSequence text) {
        continueButton.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Sets the message and shows the dialog. */
    public void showMessage(CharSequence message) {
        messageView.setText(message);
        show();
    }
}
