package app.event;

/**
 * This class represents a session event.
 */
public class SessionEvent extends AppEvent {
/** Constant for login success. */
public static final int LOGIN_SUCCESS = lookupCode("LoginSuccess");

/** Constant for authentication success. */
public static final int AUTHENTICATION_SUCCESS = lookupCode("AuthenticationSuccess");

/** Constant for login in progress. */
public static final int LOGIN_IN_PROGRESS = lookupCode("LoginInProgress");

/** Constant for authentication failed. */
public static final int AUTHENTICATION_FAILED = lookupCode("AuthenticationFailed");

/** Constant for login duplicated. */
public static final int LOGIN_DUPLICATED = lookupCode("LoginDuplicated");

/** Constant for login error. */
public static final int LOGIN_ERROR = lookupCode("LoginError");

/** Constant for server connected. */
public static final int SERVER_CONNECTED = lookupCode("ServerConnected");

/** Constant for server disconnected. */
public static final int SERVER_DISCONNECTED = lookupCode("ServerDisconnected");

/** Constant for server under maintenance. */
public static final int SERVER_UNDER_MAINTENANCE = lookupCode("ServerUnderMaintenance");

/** Constant for server connection unstable. */
public static final int SERVER_CONNECTION_UNSTABLE = lookupCode("ServerConnectionUnstable");

/** Constant for server reconnected. */
public static final int SERVER_RECONNECTED = lookupCode("ServerReconnected");

/** Constant for server heartbeat. */
public static final int SERVER_HEARTBEAT = lookupCode("ServerHeartbeat");

/** Constant for initialize timeout. */
public static final int INITIALIZE_TIMEOUT = lookupCode("InitializeTimeout");

/** Constant for initialize error. */
public static final int INITIALIZE_ERROR = lookupCode("InitializeError");

/** Constant for subscription error. */
public static final int SUBSCRIPTIONS_ERROR = lookupCode("SubscriptionsError");

/** Constant for NSS ASA load. */
public static final int NSS_ASA_LOAD = lookupCode("NssAsaLoad");

/** Constant for error. */
public static final int ERROR = lookupCode("Error");
/** Constant for out of connection period. */
public static final int OUT_OF_CONNECTION_PERIOD = lookupCode("OutOfConnectionPeriod");

/** Constant for connection period reached. */
public static final int CONNECTION_PERIOD_REACHED = lookupCode("ConnectionPeriodReached");

/**
 * Instantiates a new session event.
 *
 * @param code the code
 * @param name the name
 * @param type the type
 * @param data the data
 */
public SessionEvent (int code, String name, String type, Object data) {
	// The type argument becomes AppEvent's market, so getType maps it onto a Market constant. The
	// constants above are read by name from EventCodeMap when this class loads. A name missing
	// there leaves lookupCode returning null, and unboxing it into int fails class initialization.
	super(code, name, type, data);	
}
}
