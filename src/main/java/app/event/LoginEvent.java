package app.event;

/**
 * This class represents a login event.
 */
public final class LoginEvent extends AppEvent {
/** Constant for HTTP_LOGIN_SUCCESS. */
public static final int HTTP_LOGIN_SUCCESS = AppEvent.lookupCode("HttpLoginSuccess");

/** Constant for HTTP_LOGIN_FAILED. */
public static final int HTTP_LOGIN_FAILED = AppEvent.lookupCode("HttpLoginFailed");

/** Constant for NSS_LOGIN_SUCCESS. */
public static final int NSS_LOGIN_SUCCESS = AppEvent.lookupCode("NssLoginSucess");

/** Constant for NSS_LOGIN_FAILED. */
public static final int NSS_LOGIN_FAILED = AppEvent.lookupCode("NssLoginFailed");

/** Constant for NSS_LOGIN_DUPLICATED. */
public static final int NSS_LOGIN_DUPLICATED = AppEvent.lookupCode("NssLoginDuplicated");

/** Constant for NSS_LOGIN_UNKNOWN. */
public static final int NSS_LOGIN_UNKNOWN = AppEvent.lookupCode("NssLoginUnknown");

/** Constant for SNAPSHOT_LOGIN_SUCCESS. */
public static final int SNAPSHOT_LOGIN_SUCCESS = AppEvent.lookupCode("SnapshotLoginSuccess");

/**
 * Instantiates a new login event.
 *
 * @param code the code
 * @param type the type
 * @param data the data
 */
public LoginEvent (int code, String type, Object data) {
	// Login events always have a null name, and the type becomes the market. The constants above
	// are read by name at class load, so their strings must match EventCodeMap exactly.
	super(code, null, type, data);
}
}
