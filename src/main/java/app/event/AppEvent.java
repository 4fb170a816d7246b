package app.event;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.api.ApiResponse;
import market.Market;

/**
 * This abstract class represents an app event.
 */
public abstract class AppEvent {
/** The Constant codes. */
private static final HashMap codes = new EventCodeMap();

/** The data. */
private Object data;

/** The market. */
private String market;

/** The name. */
private String name;

/** The code. */
private int code;

/** The log index. */
private int logIndex;

/**
 * Instantiates a new app event.
 *
 * @param code the code
 * @param name the name
 * @param market the market
 * @param data the data
 */
public AppEvent(int code, String name, String market, Object data) {
	this.code = code;
	this.name = name;
	this.market = market;
	this.data = data;
	// -1 means no log index was given.
	logIndex = -1;
}

/**
 * Instantiates a new app event.
 *
 * @param code the code
 * @param name the name
 * @param market the market
 * @param data the data
 * @param logIndex the log index
 */
public AppEvent(int code, String name, String market, Object data, int logIndex) {
	this.code = code;
	this.name = name;
	this.market = market;
	this.data = data;
	this.logIndex = logIndex;
}

/**
 * Lookup code.
 *
 * @param name the name
 *
 * @return the integer
 */
public static Integer lookupCode(String name) {
	// Returns null for an unregistered name. The subclasses unbox this result into int constants
	// while their classes load.
	return ((Integer)codes.get(name));
}

/**
 * Lookup name.
 *
 * @param code the code
 *
 * @return the string
 */
public static String lookupName(Integer code) {
	// Linear scan with no early exit. If two names shared a code, the last one in HashMap
	// iteration order would win. Returns null when no name has this code.
	String name = null;
	Map.Entry entry = null;
	
	Iterator it = codes.entrySet().iterator();
	while (it.hasNext()) {
		entry = (Map.Entry)it.next();
		if (((Integer)entry.getValue()).equals(code))
			name = (String)entry.getKey();
	}
	
	return name;
}

/**
 * Gets the payload.
 *
 * @return the payload
 */
public Object getPayload() {
	// Returns the same field as getData.
	return data;
}

/**
 * Sets the data.
 *
 * @param data the new data
 */
public void setData(Object data) {
	this.data = data;
}

/**
 * Gets the data.
 *
 * @return the data
 */
public Object getData() {
	return data;
}

/**
 * Gets the code.
 *
 * @return the code
 */
public int getCode() {
	return code;
}

/**
 * Sets the log index.
 *
 * @param logIndex the new log index
 */
public void setLogIndex(int logIndex) {
	this.logIndex = logIndex;
}

/**
 * Gets the type.
 *
 * @return the type
 */
public Market getType() {
	Market type = null;
	
	try {
		// valueOf throws for a name with no matching Market constant. The exception is caught, so
		// a null or unknown market gives null.
		if (market != null) type = Market.valueOf(market);
	} catch (Exception e) {
		// Nothing to do.
	}
	
	return type;
}

/**
 * Sets the market.
 *
 * @param market the new market
 */
public void setMarket(String market) {
	this.market = market;
}

/**
 * Gets the name.
 *
 * @return the name
 */
public String getName() {
	return name;
}

/**
 * Sets the name.
 *
 * @param name the new name
 */
public void setName(String name) {
	this.name = name;
}

/**
 * To record.
 *
 * @return the api response
 */
public ApiResponse toRecord() {
	// The event name is null when the code is not registered.
	return new ApiResponse(AppEvent.lookupName(code), name, market, data, logIndex);
}

/**
 * To json.
 *
 * @return the json object
 */
public JSONObject toJson() {
	JSONObject json = null;
	
	try {
		json = new JSONObject();
		json.put("event", AppEvent.lookupName(code));
		json.put("name", name);
		json.put("market", market);
		// org.json drops a key whose value is null, so null event, name, market or data are
		// omitted rather than written as null.
		json.put("data", data);
		json.put("logIndex", logIndex);
	} catch (Exception e) {
		// The object exists before the first put, so a failure returns it partly filled, not null.
		Log.e("AppEvent", "to Json Error!!", e);
	}
	
	return json;
}
}
