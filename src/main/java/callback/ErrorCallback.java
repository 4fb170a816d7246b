package callback;

/**
 * The host's login and exit dialogs, as MainActivity registers them with MainHelper.setErrorCallback.
 */
public interface ErrorCallback extends ActionListener {
}
