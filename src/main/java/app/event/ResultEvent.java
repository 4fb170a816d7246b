package app.event;

import market.Market;

/**
 * This class represents a result event of the quote connection: socket opened and closed, NSS
 * connection states, heartbeats, ASA progress and loads, logins, carrying a payload of type T.
 */
public class ResultEvent<T> extends AppEvent {
/** Constant for NSS connected. */
public static final int NSS_CONNECTED = lookupCode("NssConnected");
/** Constant for NSS connect. */
public static final int NSS_CONNECT = lookupCode("NssConnect");
/** Constant for NSS disconnect. */
public static final int NSS_DISCONNECT = lookupCode("NssDisconnect");
/** Constant for NSS maintenance. */
public static final int NSS_MAINTENANCE = lookupCode("NssMaintenance");
/** Constant for NSS heartbeat timeout. */
public static final int NSS_HEARTBEAT_TIMEOUT = lookupCode("NssHeartbeatTimeout");
/** Constant for NSS ASA load. */
public static final int NSS_ASA_LOAD = lookupCode("NssAsaLoad");
/** Constant for NSS ASA progress. */
public static final int NSS_ASA_PROGRESS = lookupCode("NssAsaProgress");
/** Constant for NSS cleanup. */
public static final int NSS_CLEANUP = lookupCode("NssCleanup");
/** Constant for NSS heartbeat. */
public static final int NSS_HEARTBEAT = lookupCode("NssHeartbeat");
/** Constant for NSS reconnect. */
public static final int NSS_RECONNECT = lookupCode("NssReconnect");
/** Constant for NSS news load. */
public static final int NSS_NEWS_LOAD = lookupCode("NssNewsLoad");
/** Constant for an HTTP login success. */
public static final int SUCCESS = lookupCode("HttpLoginSuccess");
/** Constant for an NSS login success (the map spells it "NssLoginSucess"). */
public static final int NSS_SUCCESS = lookupCode("NssLoginSucess");
/** The socket opened: the NSS connection is being made. */
public static final int TYPE_OPENED = NSS_CONNECT;
/** The socket closed. */
public static final int TYPE_CLOSED = NSS_DISCONNECT;
/** ASA loading progress. */
public static final int PROGRESS = NSS_ASA_PROGRESS;
/** ASA loading completed. */
public static final int COMPLETED = NSS_ASA_LOAD;
/** An event to ignore (no code in the map). */
public static final int NSS_IGNORED = -2;
/** An event of unknown kind (no code in the map). */
public static final int NSS_UNKNOWN = -3;

/**
 * Instantiates a new result event.
 *
 * @param code the code
 * @param name the name
 * @param market the market
 * @param data the data
 */
public ResultEvent(int code, String name, String market, T data) {
	super(code, name, market, data);
}

/**
 * Instantiates a new result event with a log index.
 *
 * @param code the code
 * @param name the name
 * @param market the market
 * @param data the data
 * @param logIndex the log index
 */
public ResultEvent(int code, String name, String market, T data, int logIndex) {
	super(code, name, market, data, logIndex);
}

/**
 * The market the event belongs to.
 *
 * @return the market, or null when the event's market names none
 */
public Market getMarket() {
	return getType();
}

/**
 * The payload as its type.
 *
 * @return the payload
 */
@SuppressWarnings("unchecked")
public T getResult() {
	return (T) getData();
}
}
