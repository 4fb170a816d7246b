package app.event;

/**
 * This class represents a data event.
 */
public class DataEvent extends AppEvent {
/** Constant for QUOTE_DATA_RECEIVED. */
public static final int QUOTE_DATA_RECEIVED = lookupCode("QuoteDataReceived");

/** Constant for CHART_DATA_RECEIVED. */
public static final int CHART_DATA_RECEIVED = lookupCode("ChartDataReceived");

/** Constant for SORT_QUOTE_DATA_RECEIVED. */
public static final int SORT_QUOTE_DATA_RECEIVED = lookupCode("SortQuoteDataReceived");

/** Constant for QUOTE_DATA_SUBSCRIBE. */
public static final int QUOTE_DATA_SUBSCRIBE = lookupCode("QuoteDataSubscribe");

/** Constant for CHART_DATA_SUBSCRIBE. */
public static final int CHART_DATA_SUBSCRIBE = lookupCode("ChartDataSubscribe");

/** Constant for SORT_QUOTE_DATA_SUBSCRIBE. */
public static final int SORT_QUOTE_DATA_SUBSCRIBE = lookupCode("SortQuoteDataSubscribe");

/** Constant for QUOTE_DATA_RESUBSCRIBE. */
public static final int QUOTE_DATA_RESUBSCRIBE = lookupCode("QuoteDataResubscribe");

/** Constant for CHART_DATA_RESUBSCRIBE. */
public static final int CHART_DATA_RESUBSCRIBE = lookupCode("ChartDataResubscribe");

/** Constant for SORT_QUOTE_DATA_RESUBSCRIBE. */
public static final int SORT_QUOTE_DATA_RESUBSCRIBE = lookupCode("SortQuoteDataResubscribe");

/** Constant for QUOTE_DATA_UNSUBSCRIBE. */
public static final int QUOTE_DATA_UNSUBSCRIBE = lookupCode("QuoteDataUnsubscribe");

/** Constant for CHART_DATA_UNSUBSCRIBE. */
public static final int CHART_DATA_UNSUBSCRIBE = lookupCode("ChartDataUnsubscribe");

/** Constant for SORT_QUOTE_DATA_UNSUBSCRIBE. */
public static final int SORT_QUOTE_DATA_UNSUBSCRIBE = lookupCode("SortQuoteDataUnsubscribe");

/**
 * Instantiates a new data event.
 *
 * @param code the code
 * @param name the name
 * @param type the type
 * @param data the data
 */
public DataEvent (int code, String name, String type, Object data) {
	// The type argument becomes AppEvent's market. This constructor leaves logIndex at -1. The
	// constants above are resolved by name from EventCodeMap at class load and must match its 9xx
	// entries exactly.
	super(code, name, type, data);	
}

/**
 * Instantiates a new data event.
 *
 * @param code the code
 * @param name the name
 * @param type the type
 * @param data the data
 * @param logIndex the log index
 */
public DataEvent (int code, String name, String type, Object data, int logIndex) {
	// Use this constructor when the event needs a log index other than -1.
	super(code, name, type, data, logIndex);
}
}
