/*
 * Combines a price and a percentage into a Dispatcher kept per code in the QuoteStore. The
 * percentage becomes a multiplier of 1 − p / 100, and price times multiplier is stored as the
 * value. Calls with other field ids only recompute the value.
 */
package app.quote.parser;

import java.util.List;
import java.util.Map;

import app.parse.FieldParser;
import app.quote2.Dispatcher;
import app.model.quote.QuoteStore;

public class RatioParser extends FieldParser {
    private static RatioParser instance;

    private RatioParser() {
    }

    public static RatioParser getInstance() {
        if (instance == null)
            instance = new RatioParser();
        return instance;
    }

    @Override
    public Object parseList(List records) {
        return null;
    }

    /**
     * Field 49 sets the price and field 118 the ratio on the Dispatcher kept per code; null is
     * returned until both are known.
     */
    @Override
    public Object parseValue(String text) {
        Map quoteDataMap = QuoteStore.getInstance(storeKey).getDataMap();
        Dispatcher qn = (Dispatcher) quoteDataMap.get(code);
        if (qn == null) {
            qn = new Dispatcher();
            quoteDataMap.put(code, qn);
        }
        if (fieldId.equals("49")) {
            qn.setPrice(Double.valueOf(text));
        } else if (fieldId.equals("118")) {
            // For example, text "5" gives 0.95, and with a price of 20 the value is about 19.
            qn.setRatio(1-Double.valueOf(text)/100);
        }
        Double ask = qn.getPrice();
        Double sharesPerLot = qn.getRatio();
        // Once both values are set, every later call, whatever its field, recomputes the value and
        // returns the Dispatcher.
        if(ask!=null&&sharesPerLot!=null)
        qn.setValue(ask *sharesPerLot);
        else return null;
        return qn;
    }
}
