package app.market;

import market.Market;

import android.util.Log;

import app.api.ApiResponse;
import app.event.DataEvent;

import app.json.JsonTreeMapper;
import app.json.JsonTreeNode;

import app.jsoncore.JsonTextParser;

public abstract class MarketsHelper {

	public static String parseQuoteStatus(DataEvent dataEvent){
		ApiResponse result = dataEvent.getResponse();
		String returnStr = null;
		String message = result.getContent();
		try {
			JsonTreeMapper mapper = SharedHolder.lock;
			mapper.configure(JsonTextParser.JsonFeature.ALLOW_UNQUOTED_FIELD_NAMES, true);
			JsonTreeNode node = mapper.readTree(message);
			if (result.getType().equals("QuoteDataReceived")){
				if (node.has("US") && !node.get("US").isNull()){
					final JsonTreeNode usNode = node.get("US");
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
