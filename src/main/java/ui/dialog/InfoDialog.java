/*
 * Dialog shown over the host activity with a title picked by a numeric type, a symbol code, a
 * message and three buttons. Any button forwards its click to the optional listener and then
 * dismisses the dialog. setInfo fills in the texts after construction.
 */
package ui.dialog;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TransTextView;

public class InfoDialog extends Dialog {

    private InfoDialogListener listener;

    private TransTextView titleView, valueView, messageView, firstButton, secondButton, thirdButton;

    public InfoDialog() {
        // Needs AppStateHelper.hostActivity to be set before construction.
        super(AppStateHelper.hostActivity);
        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIds.dialog_info);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 70% of AppStateHelper.screenWidth, truncated: 1000 gives 700.
        params.width = (int) (AppStateHelper.screenWidth*0.7);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new BitmapDrawable(AppStateHelper.appResources));
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        getWindow().setDimAmount(0);
        titleView = (TransTextView) findViewById(IdRes.info_title);
        valueView = (TransTextView) findViewById(IdRes.info_value);
        messageView = (TransTextView) findViewById(IdRes.info_message);
        firstButton = (TransTextView) findViewById(IdRes.info_first_button);
        secondButton = (TransTextView) findViewById(IdRes.info_second_button);
        thirdButton = (TransTextView) findViewById(IdRes.info_third_button);
        // clickListener is a field initializer, which runs before this constructor body, so it is
        // not null here.
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.info_first_button) {
                if(listener != null) listener.onFirstAction();
            }else if (id == IdRes.info_second_button) {
                if(listener != null) listener.onSecondAction();
            }else if (id == IdRes.info_third_button) {
                if(listener != null) listener.onThirdAction();
            }
            // Dismisses on every click, with or without a listener.
            dismiss();
        }
    };

    public void setListener(InfoDialogListener listener) {
        this.listener = listener;
    }

    public void setInfo(int type, String symbol, String message) {
        // Any type below 6, zero and negatives included, gets the numbered title; for example,
        // type 2 gives that title plus " 2". Types above 7 leave the title unchanged.
        if (type < 6) {
            titleView.setText(AppStateHelper.getString(StringRes.info_title_numbered) + " " + type);
        } else if (type == 6) {
            titleView.setText(AppStateHelper.getString(StringRes.info_title_type6));
        } else if (type == 7) {
            titleView.setText(AppStateHelper.getString(StringRes.info_title_type7));
        }

        valueView.setText(MarketDataUtils.getSymbolCode(symbol));
        messageView.setText(message);

    }

    public interface InfoDialogListener {
        void onFirstAction();
        void onSecondAction();
        void onThirdAction();
    }
}
