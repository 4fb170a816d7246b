package formatters;

import app.quote2.MarketBreadth;

import java.util.List;

/**
 * Gives the breadth of field 160 ("up|down|no change|no trade" counts) as a MarketBreadth.
 */
public class PriceADUIFormatter extends FieldFormatter {
    private static final PriceADUIFormatter INSTANCE = new PriceADUIFormatter();

    public static PriceADUIFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public MarketBreadth format(String symbol, String key, Object value) {
        List<String> counts = toList(value);
        MarketBreadth breadth = new MarketBreadth();
        if (counts == null || counts.size() < 4) {
            return breadth;
        }
        breadth.setUp(toLong(counts.get(0)));
        breadth.setDown(toLong(counts.get(1)));
        breadth.setNoChange(toLong(counts.get(2)));
        breadth.setNoTrade(toLong(counts.get(3)));
        return breadth;
    }
}
