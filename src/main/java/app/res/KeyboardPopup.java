package app.res;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.utils.SettingHelper;

/**
 * The app's stock-code keypad, shown at the bottom of a screen: a title, the code typed so far,
 * digit keys (and letter keys for US codes), clear, delete, voice and OK. OK hands the code to
 * the listener; closing the pad tells it too.
 */
public class KeyboardPopup extends PopupWindow {

    /** Keypad for Hong Kong codes (digits). */
    public static final int TYPE_HK = 0;
    /** Keypad for US codes (letters and digits). */
    public static final int TYPE_US = 1;
    /** Keypad for A-share codes (six digits). */
    public static final int TYPE_A_SHARE = 2;

    /** Request code of the voice search the keypad starts. */
    public static final int SPEECH_REQUEST = 1234;

    /** True while a keypad is shown. */
    public static boolean visible;
    /** True from a voice search's start until its result is handled (MainHelper.sendSpeeRequest). */
    public static boolean speechPending;

    /** Told of the code entered and of the keypad closing. */
    public interface CodeListener {
        void onCodeInput(String code);

        default void onDismiss() {
        }
    }

    /** Builds a keypad. */
    public static class KeyboardPopupBuilder {
        private CodeListener listener;
        private int type = TYPE_HK;
        private boolean searchable;
        private boolean autoDismiss = true;

        public KeyboardPopupBuilder setListener(CodeListener listener) {
            this.listener = listener;
            return this;
        }

        public KeyboardPopupBuilder setCodeListener(CodeListener listener) {
            return setListener(listener);
        }

        /** The screen the code goes to (it listens when it is a CodeListener). */
        public KeyboardPopupBuilder setFragment(Fragment fragment) {
            if (fragment instanceof CodeListener) {
                listener = (CodeListener) fragment;
            }
            return this;
        }

        public KeyboardPopupBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public KeyboardPopupBuilder setKeyboardType(int type) {
            return setType(type);
        }

        /** Whether the pad also takes names to search for (letters on every type). */
        public KeyboardPopupBuilder setSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        /** Codes only: the pad takes no names to search for. */
        public KeyboardPopupBuilder setCodeMode(boolean codeMode) {
            return setSearchable(!codeMode);
        }

        /** Whether a touch outside the pad closes it (the default). */
        public KeyboardPopupBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public KeyboardPopup build() {
            Context context = AppStateHelper.hostActivity != null ? AppStateHelper.hostActivity : AppStateHelper.appContext;
            KeyboardPopup popup = new KeyboardPopup(context, listener, type, searchable);
            popup.setOutsideTouchable(autoDismiss);
            return popup;
        }
    }

    private final Context context;
    private final CodeListener listener;
    private final boolean searchable;
    private final LinearLayout root;
    private final TextView titleView;
    private final EditText inputView;
    private final LinearLayout keys;
    private int type;

    KeyboardPopup(Context context, CodeListener listener, int type, boolean searchable) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.searchable = searchable;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.DKGRAY);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        inputView = new EditText(context);
        inputView.setShowSoftInputOnFocus(false);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        inputView.setSingleLine(true);
        keys = new LinearLayout(context);
        keys.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        root.addView(inputView);
        root.addView(keys);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                visible = false;
                if (KeyboardPopup.this.listener != null) {
                    KeyboardPopup.this.listener.onDismiss();
                }
            }
        });
        setType(type);
    }

    /** Lays out the keys for a keypad type, with an empty entry (the quote page sets its type on each show). */
    public void setType(int type) {
        this.type = type;
        clearInput();
        keys.removeAllViews();
        if (type == TYPE_US || searchable) {
            addRow("QWERTYUIOP");
            addRow("ASDFGHJKL.");
            addRow("ZXCVBNM");
        }
        addRow("123");
        addRow("456");
        addRow("789");
        LinearLayout last = newRow();
        addKey(last, "CLR", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
            }
        });
        addKey(last, "0", null);
        addKey(last, "DEL", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence text = inputView.getText();
                if (text.length() > 0) {
                    inputView.setText(text.subSequence(0, text.length() - 1));
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });
        addKey(last, "\uD83C\uDFA4", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });
        addKey(last, "OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = inputView.getText().toString().trim();
                if (listener != null) {
                    listener.onCodeInput(code);
                }
                dismiss();
            }
        });
    }

    public int getType() {
        return type;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        keys.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addRow(String letters) {
        LinearLayout row = newRow();
        for (int i = 0; i < letters.length(); i++) {
            addKey(row, String.valueOf(letters.charAt(i)), null);
        }
    }

    private void addKey(LinearLayout row, final String label, View.OnClickListener action) {
        Button key = new Button(context);
        key.setText(label);
        key.setAllCaps(false);
        key.setOnClickListener(action != null ? action : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_A_SHARE && inputView.getText().length() >= 6) {
                    return;
                }
                inputView.append(label);
            }
        });
        row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Starts the system's voice search; the result comes back to MainHelper.sendSpeeRequest. */
    private void startVoiceSearch() {
        if (!(context instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The voice-input setting's language: sc zh-CN, en en-US, tc (and any other value) zh-TW.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, SettingHelper.voiceInputLan == SettingHelper.SC ? "zh-CN"
                : SettingHelper.voiceInputLan == SettingHelper.ENG ? "en-US" : "zh-TW");
        try {
            speechPending = true;
            ((Activity) context).startActivityForResult(intent, SPEECH_REQUEST);
            dismiss();
        } catch (RuntimeException e) {
            speechPending = false;
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The field the code is typed into. */
    public View getInputView() {
        return inputView;
    }

    public void clearInput() {
        inputView.setText("");
    }

    public void resetInput() {
        clearInput();
    }

    /** Clears the code and the title for the next use. */
    public void reset() {
        clearInput();
        titleView.setText("");
    }

    public boolean isShown() {
        return isShowing();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        visible = true;
        super.showAtLocation(parent, gravity, x, y);
    }
}
