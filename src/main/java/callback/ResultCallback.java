package callback;

/**
 * Result of a push message-type registration (the settings pages' notice switches): true when the
 * server accepted it.
 */
public interface ResultCallback extends app.push.StatusCallback {
}
