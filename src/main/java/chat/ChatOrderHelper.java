package chat;

import android.app.Activity;

/**
 * The chat room's order panels: the activity that hosts them, set when the chat entry is enabled
 * for the user (feature code 10005).
 */
public class ChatOrderHelper {

    public static Activity host;

    public static void init(Activity activity) {
        host = activity;
    }
}
