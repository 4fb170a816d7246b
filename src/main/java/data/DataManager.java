package data;

import app.quote.dispatch.QuoteBatchProcessor;
import app.quote.util.QuoteDataLoader;

import java.util.List;
import java.util.Vector;

/**
 * Hands what the quote servers' list requests answer to the quote processor: a batch starts with a
 * "1,1,1" header, then the field ids and one row a code. Rows of reference lists (field 108, or 458
 * for US ones) go to the loader that parses and keeps them; quote rows go to the screen on show. A
 * batch without the field-id line is {@code <list id>,<raw list>} rows for the loader.
 */
public class DataManager {

    private QuoteDataLoader loader;
    /** Parses quote rows and hands them to the screen shown; its 108/458 list rows go to the loader. */
    private final QuoteBatchProcessor quoteProcessor = new QuoteBatchProcessor();

    public void init() {
        loader = null;
    }

    public void attachLoader(QuoteDataLoader quoteDataLoader) {
        loader = quoteDataLoader;
        quoteProcessor.setQuoteSender(quoteDataLoader);
    }

    /**
     * A list request's answer: with the field ids (led by field 1, the code) it goes to the quote
     * rows' processor; otherwise each row goes to the loader as one list, stored for the next start.
     */
    public synchronized void update(List rows) {
        if (rows != null && rows.size() > 1 && "1,1,1".equals(rows.get(0)) && String.valueOf(rows.get(1)).matches("1(,\\d+)*")) {
            quoteProcessor.handleMessage(rows instanceof Vector ? (Vector) rows : new Vector(rows));
            return;
        }
        if (rows == null || loader == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            String row = (String) rows.get(i);
            if (row == null || (i == 0 && row.equals("1,1,1"))) {
                continue;
            }
            int comma = row.indexOf(',');
            if (comma <= 0) {
                continue;
            }
            loader.processData(row.substring(0, comma), row.substring(comma + 1), true);
        }
    }

    /** The trading-day lists (17, 65, 75) at start and on refresh. */
    public void handleCodeList(List rows) {
        update(rows);
    }

    /** The content blocks of the quote data request. */
    public void loadContent(List rows) {
        update(rows);
    }

    /**
     * The quote block of a code-info answer (MarketDataUtils.parseTimeAndRecords): "1,1,1", the field
     * ids, then the code's rows, as the quote socket sends them.
     */
    public void handleData(List rows) {
        quoteProcessor.handleMessage(new Vector(rows));
    }
}
