package prefs;

/**
 * Preference keys of the push registration.
 */
public class PrefKeys {
    /** The push registration id (PrefAll). */
    public static final String GCM_REGISTRATION_ID = "registrationId";
    /** The push token the service last received. */
    public static final String TOKEN = "token";
    public static final String USER_ID = "userId";
}
