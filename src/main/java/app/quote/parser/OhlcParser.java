/*
 * Keeps one HighLowClose per code in the QuoteStore for storeKey and updates it one field value at
 * a time. Depending on the inherited fieldId, each call sets the high, low or close, then
 * recalculates and returns the result. State carries over between calls for a code, so the fields
 * can arrive in any order. The inherited storeKey, code and fieldId must be set before parseValue
 * runs.
 */
package app.quote.parser;

import java.util.List;
import java.util.Map;

import app.fields.FieldIds;
import app.parse.FieldParser;
import app.quote2.HighLowClose;
import app.model.quote.QuoteStore;

public class OhlcParser extends FieldParser {
    private static OhlcParser instance;

    private OhlcParser(){}

    public static OhlcParser getInstance(){
        if(instance==null)
            instance = new OhlcParser();
        return instance;
    }

    @Override
    public Object parseList(List records) {
        return null;
    }

    @Override
    public Object parseValue(String text) {
        // Blank or null text returns null without touching the store; non-numeric text makes
        // Double.valueOf throw.
        if (text==null||text.trim().equals("")) return null;
        Map ohlcQMap = QuoteStore.getInstance(storeKey).getDataMap();
        HighLowClose ohlc = (HighLowClose) ohlcQMap.get(code);
        if (ohlc == null) {
            ohlc = new HighLowClose();
            QuoteStore.getInstance(storeKey).getDataMap().put(code, ohlc);
        }
        if (fieldId.equals(FieldIds.lookup("high"))) {
            ohlc.setHigh(Double.valueOf(text));
        } else if (fieldId.equals(FieldIds.lookup("low"))) {
            ohlc.setLow(Double.valueOf(text));
        } else if (fieldId.equals(FieldIds.lookup("close"))) {
            ohlc.setClose(Double.valueOf(text));
        }
        ohlc.calculate();
        return ohlc.getResult();
    }
}
