package com.talrotia.library.components;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast of which only one shows at a time: showing a new one, or cancel(), takes the current one down.
 */
public class CustomToast {

    private static Toast current;

    private final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    /** duration 0 is short, any other value long. */
    public static CustomToast makeText(Context context, CharSequence text, long duration) {
        return new CustomToast(Toast.makeText(context, text, duration == 0L ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG));
    }

    public void show() {
        cancel();
        current = toast;
        toast.show();
    }

    /** Takes down the toast that is showing, if any. */
    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
