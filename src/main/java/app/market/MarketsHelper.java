/*
 * Static helpers for market data: one reads a status string from the JSON content of a quote
 * event, and the other maps some markets onto others before returning the matching enum constant.
 */
package app.market;

import market.Market;

import android.util.Log;

import app.api.ApiResponse;
import app.event.DataEvent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;

import com.fasterxml.jackson.core.JsonParser;

public abstract class MarketsHelper {

	public static String parseQuoteStatus(DataEvent dataEvent){
		ApiResponse result = dataEvent.toRecord();
		String returnStr = null;
		String message = result.getContent();
		try {
			ObjectMapper mapper = SharedHolder.lock;
			mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
			JsonNode node = mapper.readTree(message);
			// The result stays null unless the type is "QuoteDataReceived" and the JSON has a
			// non-null "US" object holding a non-null "302" entry; a parse failure is logged and
			// also yields null.
			if (result.getType().equals("QuoteDataReceived")){
				if (node.has("US") && !node.get("US").isNull()){
					final JsonNode usNode = node.get("US");
					if (usNode.has("302") && !usNode.get("302").isNull()){
						returnStr = usNode.get("302").asText();
					}
				}
			}
		} catch (Exception e){
			Log.e("MarketsHelper", "convert market status err..." + e.toString());
		}
		return returnStr;
	}
    public static Market toMarketType(Market market) {
        // US_POST becomes US_CORE, SH or SZ become HK, and any other name passes through
        // unchanged; valueOf throws IllegalArgumentException if a name is not a Market constant.
        String temp = market.toString();
        if (temp.equals("US_POST")) {
            temp = "US_CORE";
        }
        else if (temp.equals("SH") || temp.equals("SZ")) {
            temp = "HK";
        }
        return Market.valueOf(temp);
    }
}
