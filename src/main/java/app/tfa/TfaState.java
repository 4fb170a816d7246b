package app.tfa;

/**
 * TFA state of the current login: the server's tfAuthStatus and isRegDevice, and whether a
 * trade session started before the TFA dialog waits for it.
 */
public abstract class TfaState {
    public static String status = "";
    public static String regDevice = "N";
    public static boolean authPending;
}
