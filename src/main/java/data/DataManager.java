package data;

import app.quote.dispatch.QuoteBatchProcessor;
import app.quote.util.QuoteDataLoader;

import java.util.List;
import java.util.Vector;

/**
 * Hands what the quote servers' list requests answer to the quote processor: a batch starts with a
 * "1,1,1" header, then the field ids and one row a code. Rows of reference lists (field 108, or 458
 * for US ones) go to the loader that parses and keeps them; quote rows go to the screen on show.
 * The content blocks and list rows of loadContent and handleData are {@code <list id>,<raw list>}
 * rows for the loader.
 */
public class DataManager {

    private QuoteDataLoader loader;
<<<<<<< HEAD
    private final QuoteBatchProcessor processor = new QuoteBatchProcessor();
||||||| 238244e
=======
    /** Parses quote rows and hands them to the screen shown; its 108/458 list rows go to the loader. */
    private final QuoteBatchProcessor quoteProcessor = new QuoteBatchProcessor();
>>>>>>> main

    public void init() {
        loader = null;
    }

    public void attachLoader(QuoteDataLoader quoteDataLoader) {
        loader = quoteDataLoader;
<<<<<<< HEAD
        processor.setQuoteSender(quoteDataLoader);
    }

    /** A list request's answer: header, field ids, rows. */
    public synchronized void update(List rows) {
        if (rows == null || loader == null) {
            return;
        }
        processor.handleMessage(rows instanceof Vector ? (Vector) rows : new Vector(rows));
||||||| 238244e
=======
        quoteProcessor.setQuoteSender(quoteDataLoader);
>>>>>>> main
    }

<<<<<<< HEAD
    /** Each row goes to the loader as one list, stored for the next start. */
    private synchronized void store(List rows) {
||||||| 238244e
    /** Each row goes to the loader as one list, stored for the next start. */
    public synchronized void update(List rows) {
=======
    /**
     * Each row goes to the loader as one list, stored for the next start. A quote snapshot (the
     * field ids, led by field 1 the code, then one row per code) goes to the quote rows' processor,
     * which hands them to the screen shown.
     */
    public synchronized void update(List rows) {
        if (rows != null && rows.size() > 1 && "1,1,1".equals(rows.get(0)) && String.valueOf(rows.get(1)).matches("1(,\\d+)*")) {
            new QuoteBatchProcessor().handleMessage(new Vector(rows));
            return;
        }
>>>>>>> main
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
        store(rows);
    }

    /**
     * The quote block of a code-info answer (MarketDataUtils.parseTimeAndRecords): "1,1,1", the field
     * ids, then the code's rows, as the quote socket sends them.
     */
    public void handleData(List rows) {
<<<<<<< HEAD
        store(rows);
||||||| 238244e
        update(rows);
=======
        quoteProcessor.handleMessage(new Vector(rows));
>>>>>>> main
    }
}
