package app.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.components.DragListView;
import com.ettrade.ssplus.android.ffgwm.R;

import app.ui.AppBridge;

/**
 * The watchlist editor's popup for adding a code: a code input, a message line for input errors
 * and an add button that tells the OnAddListener. It opens over the list (anchorView).
 */
public class EditToolbar extends PopupWindow {

    /** Declares no methods. */
    public interface OnSelectListener {
    }

    public interface OnAddListener {
        void onAdd();
    }

    public View anchorView;
    /** The code as typed, set by getErrorMessage. */
    public String inputCode;

    private final EditText codeInput;
    private final TextView messageText;
    private OnAddListener addListener;

    /** usCodes: codes are typed as letters, otherwise as digits. */
    public EditToolbar(boolean usCodes, OnSelectListener listener) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = AppBridge.getMainActivity();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        codeInput = new EditText(context);
        codeInput.setHint(AppBridge.getFormattedString(R.string.input));
        codeInput.setInputType(usCodes ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : InputType.TYPE_CLASS_NUMBER);
        messageText = new TextView(context);
        messageText.setVisibility(View.GONE);
        Button addButton = new Button(context);
        addButton.setText(AppBridge.getFormattedString(R.string.com_talrotia_new_code));
        addButton.setOnClickListener(v -> {
            if (addListener != null) {
                addListener.onAdd();
            }
        });
        content.addView(codeInput);
        content.addView(messageText);
        content.addView(addButton);
        setContentView(content);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
    }

    /** focusable: the input takes the keyboard; list is the view the popup opens over. */
    public void init(boolean focusable, DragListView list, int listType) {
        setFocusable(focusable);
        anchorView = list;
    }

    public void setAddListener(OnAddListener listener) {
        addListener = listener;
    }

    /** Opens over anchor next time show is called; clear empties the input and the message. */
    public void showPopup(View anchor, boolean clear) {
        anchorView = anchor;
        if (clear) {
            codeInput.setText("");
            showMessage(false, "");
        }
    }

    /** Shows the popup in parent's window at the top of anchorView. */
    public void show(View parent) {
        int[] location = new int[2];
        if (anchorView != null) {
            anchorView.getLocationInWindow(location);
        }
        showAtLocation(parent, Gravity.TOP, 0, location[1]);
    }

    /**
     * Reads the typed code into inputCode; null when it can be added: listType 3 takes a US code
     * (letters and dots), the others 1 to 6 digits.
     */
    public String getErrorMessage(int listType) {
        inputCode = codeInput.getText().toString().trim();
        if (inputCode.isEmpty()) {
            return AppBridge.getFormattedString(R.string.msg_code_empty);
        }
        if (!inputCode.matches(listType == 3 ? "[A-Za-z.]+" : "\\d{1,6}")) {
            return AppBridge.getFormattedString(R.string.msg_code_invalid_local_market);
        }
        return null;
    }

    public void showMessage(boolean show, String message) {
        messageText.setText(message);
        messageText.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
