/*
 * Builds the static table that AppEvent keeps, from event name strings to numeric codes.
 * AppEvent.lookupCode casts a name's value to Integer, lookupName scans every entry for a code,
 * and each event subclass turns names into int constants when it loads. AppEvent creates this map
 * in its own static initializer, which runs before any subclass's.
 */
package app.event;

import app.map.MapPutter;

import java.util.HashMap;

public final class EventCodeMap extends HashMap {

/**
 * Registers every event name with its numeric code.
 */
public EventCodeMap() {
	// Codes must stay distinct, because lookupName keeps the last match in HashMap order, so a
	// repeated code would return either name.
	MapPutter.putEntries(100, this, "NssConnected", 101, "NssConnect");
	MapPutter.putEntries(102, this, "NssDisconnect", 103, "NssMaintenance");
	MapPutter.putEntries(104, this, "NssHeartbeatTimeout", 105, "NssTime");
	MapPutter.putEntries(106, this, "NssAsaLoad", 107, "NssAsaProgress");
	MapPutter.putEntries(108, this, "NssCleanup", 109, "NssHeartbeat");
	MapPutter.putEntries(110, this, "NssReconnect", 111, "NssNewsLoad");
	MapPutter.putEntries(112, this, "NssData", 120, "HttpLoginSuccess");
	// The key NssLoginSucess is spelled exactly as LoginEvent looks it up, so changing one alone
	// breaks that lookup.
	MapPutter.putEntries(121, this, "HttpLoginFailed", 122, "NssLoginSucess");
	MapPutter.putEntries(123, this, "NssLoginFailed", 124, "NssLoginDuplicated");
	MapPutter.putEntries(125, this, "NssLoginUnknown", 126, "SnapshotLoginSuccess");
	MapPutter.putEntries(200, this, "LoginSuccess", 202, "LoginInProgress");
	MapPutter.putEntries(203, this, "LoginDuplicated", 204, "LoginError");
	MapPutter.putEntries(208, this, "AuthenticationSuccess", 209, "AuthenticationFailed");
	MapPutter.putEntries(220, this, "ServerConnected", 221, "ServerReconnected");
	MapPutter.putEntries(222, this, "ServerUnderMaintenance", 223, "ServerConnectionUnstable");
	MapPutter.putEntries(224, this, "ServerDisconnected", 225, "ServerHeartbeat");
	MapPutter.putEntries(226, this, "InitializeTimeout", 227, "InitializeError");
	MapPutter.putEntries(228, this, "SubscriptionsError", 229, "Error");
	MapPutter.putEntries(230, this, "OutOfConnectionPeriod", 231, "ConnectionPeriodReached");
	// A name the subclasses ask for that is missing here makes lookupCode return null, and
	// unboxing it into their int constants throws while the class initializes.
	MapPutter.putEntries(901, this, "QuoteDataReceived", 902, "QuoteDataSubscribe");
	MapPutter.putEntries(903, this, "QuoteDataResubscribe", 904, "QuoteDataUnsubscribe");
	MapPutter.putEntries(921, this, "ChartDataReceived", 922, "ChartDataSubscribe");
	MapPutter.putEntries(923, this, "ChartDataResubscribe", 924, "ChartDataUnsubscribe");
	MapPutter.putEntries(941, this, "SortQuoteDataReceived", 942, "SortQuoteDataSubscribe");
	MapPutter.putEntries(943, this, "SortQuoteDataResubscribe", 944, "SortQuoteDataUnsubscribe");
}
}
