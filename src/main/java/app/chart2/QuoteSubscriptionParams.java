package app.chart2;

import java.util.List;

/**
 * What a sort subscription asks for, under the names its subscriber reads: the category or code
 * (requestValue), the stock codes (StockCodeList) and quote fields to return for each row, the
 * sort fields (stockFields), request id (columnCount), order (fixedCode), first row
 * (eventDataName), row count (sortField), filters (filterKeys) and custom codes (fieldNames).
 */
public final class QuoteSubscriptionParams {
    public final String name;
    public String requestValue;
    public List StockCodeList;
    public List stockFields;
    public Integer columnCount;
    public String fixedCode;
    public int eventDataName;
    public int sortField;
    public List filterKeys;
    public List fieldNames;

    public QuoteSubscriptionParams(String name) {
        this.name = name;
    }

    public void setStockCodes(List stockCodes) {
        this.StockCodeList = stockCodes;
    }
}
