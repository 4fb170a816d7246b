package app.api;

import java.util.Map;

import org.json.JSONObject;

/**
 * The record of a market-data event (AppEvent.toRecord): its type, name, market, payload and log index.
 */
public class ApiResponse {

    private final String type;
    private final String name;
    private final String market;
    private final Object data;
    private final int logIndex;

    public ApiResponse(String type, String name, String market, Object data, int logIndex) {
        this.type = type;
        this.name = name;
        this.market = market;
        this.data = data;
        this.logIndex = logIndex;
    }

    /** The event name, e.g. "QuoteDataReceived" (null for an unregistered code). */
    public String getType() {
        return type;
    }

    /** The payload as text (the JSON the server sent; a payload of maps, as the core posts its quotes, as JSON). */
    public String getContent() {
        if (data instanceof Map) {
            return new JSONObject((Map) data).toString();
        }
        return data == null ? null : String.valueOf(data);
    }
}
