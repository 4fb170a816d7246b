/*
 * Holds sell, buy, cancel and trade lists. The no-argument constructor starts all four empty; the
 * four-argument one stores the given lists as they are, nulls included, and the getters return
 * those same list objects.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class OrderBook {

    List sellOrders = new ArrayList();
    List buyOrders = new ArrayList();
    List cancelOrders = new ArrayList();
    List tradeList;

    public OrderBook() {
        this.tradeList = new ArrayList();
    }

    public OrderBook(List sellOrders, List buyOrders, List cancelOrders, List tradeList) {
        this.sellOrders = sellOrders;
        this.buyOrders = buyOrders;
        this.cancelOrders = cancelOrders;
        this.tradeList = tradeList;
    }

    public List getBuyOrders() {
        return buyOrders;
    }

    public List getTradeList() {
        return tradeList;
    }

    public List getSellOrders() {
        return sellOrders;
    }

    public List getCancelOrders() {
        return cancelOrders;
    }
}
