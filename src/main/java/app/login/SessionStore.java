package app.login;

import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The trade session of the user logged in: the values the trade login returns (sessionId,
 * accountId, loginId, tradeDate, ...), kept in one map until logout, and the login call that
 * fills it.
 */
public final class SessionStore {

    /** The session's values by name; TfaLoginHelper fills it when the login succeeds. */
    public static HashMap values = new HashMap();

    /** Told when the user confirms the message a failed login shows. */
    public static MsgDialog.OnConfirmClickListener confirmListener;

    private SessionStore() {
    }

    /** Logs in to the trade server with a login id and password. */
    public static void login(String userId, String password, MsgDialog.OnConfirmClickListener listener) {
        confirmListener = listener;
        MainHelper.showProgressDialog();
        String params = "userId=" + encode(userId)
                + "&password=" + encode(password)
                + "&deviceId=" + encode(VersionChecker.getDeviceIdentifier())
                + "&lang=" + SettingHelper.getLanLetter()
                + "&ver=" + encode(VersionChecker.getVersionName())
                + "&channel=" + VersionChecker.getChannelCode()
                + "&consolidateCcy=ALL";
        TfaLoginHelper.login(userId, params);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Forgets the session (logout). */
    public static void clear() {
        values.clear();
    }
}
