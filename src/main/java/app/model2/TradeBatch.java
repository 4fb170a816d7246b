/*
 * A counted batch of trade records with a batch size and an order book.
 */
package app.model2;

import java.util.List;

public class TradeBatch extends BaseCounter {

    int batchSize;
    List records;
    OrderBook orderBook;
    int revision = -1;

    public TradeBatch(int id) {
        super(id);
    }

    public int getBatchSize() {
        return batchSize;
    }

    public List getRecords() {
        return records;
    }

    public OrderBook getOrderBook() {
        return orderBook;
    }


    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setRecords(List records) {
        this.records = records;
    }

    public void setOrderBook(OrderBook orderBook) {
        // revision starts at -1 and is raised before each store, so it reads 0 after the first
        // setOrderBook and n-1 after n calls.
        revision++;
        this.orderBook = orderBook;
    }


}
