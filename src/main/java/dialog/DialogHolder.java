package dialog;

import android.app.Dialog;

/**
 * The app-update dialog's state: the dialog while it is up (screens don't rotate then), whether an update
 * is pending, and whether the user dismissed the prompt.
 */
public final class DialogHolder {

    public static Dialog dialog;
    public static boolean pendingUpdate;
    public static boolean dismissed;

    private DialogHolder() {
    }
}
