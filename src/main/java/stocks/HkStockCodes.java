package stocks;

import java.util.Arrays;
import java.util.List;

/**
 * HK quote field ids whose values the sort lists key by field name (QuoteFieldNames) instead of by
 * id: the summary queue ("81" gives "summaryQueue"), read by name for the bid and ask lists.
 */
public final class HkStockCodes {
    public static final List<String> codes = Arrays.asList("81");

    private HkStockCodes() {
    }
}
