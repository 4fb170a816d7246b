package notice;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.library.android.util.AppStateHelper;

/**
 * Short notices to the user about the state of the quote feed, shown from any thread.
 */
public final class NoticeHelper {

    /** The quote socket is not logged in, so a streaming request could not be sent. */
    public static final int QUOTE_NOT_CONNECTED = 1;

    private NoticeHelper() {
    }

    public static void show(int kind) {
        if (kind == QUOTE_NOT_CONNECTED) {
            AppStateHelper.showToastOnUi(AppStateHelper.appResources.getString(R.string.connection_lost), false);
        }
    }
}
