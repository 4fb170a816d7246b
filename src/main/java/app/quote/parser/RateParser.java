package app.quote.parser;

import java.util.List;

import app.parse.FieldParser;
import app.quote2.Dispatcher;

public class RateParser extends FieldParser {
    private static RateParser instance;

    private RateParser() {
    }

    public static RateParser getInstance() {
        if (instance == null)
            instance = new RateParser();
        return instance;
    }

    @Override
    public Object parseList(List records) {
        return null;
    }

    /**
     * A new Dispatcher is made on every call, and null is returned unless both price and ratio end
     * up set.
     */
    @Override
    public Object parseValue(String text) {
        Dispatcher qn = new Dispatcher();
        if (fieldId.equals("49")) {
            qn.setPrice(Double.valueOf(text));
        } else if (fieldId.equals("117")) {
            // Field 117 is a percent turned into a factor above one: 5 gives 1.05.
            qn.setRatio(1+(Double.valueOf(text)/100));
        }
        Double ask =qn.getPrice();
        Double sharesPerLot =qn.getRatio();
        if(ask!=null&&sharesPerLot!=null)
            qn.setValue(ask * sharesPerLot);
        else
            return null;
        return qn;
    }
}
