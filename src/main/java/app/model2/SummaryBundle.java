/*
 * Bundles quote, trade, broker, rank and sector lists with a count. The constructor replaces every
 * list, so the empty defaults never survive and a null argument leaves that list null; sectors has
 * no getter.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class SummaryBundle {

    List quotes = new ArrayList();
    List trades = new ArrayList();
    List brokers = new ArrayList();
    List ranks = new ArrayList();
    List sectors;
    int count;

    public SummaryBundle(List quotes, List trades, List brokers, List ranks, List sectors, int count) {
        this.quotes = quotes;
        this.trades = trades;
        this.brokers = brokers;
        this.ranks = ranks;
        this.count = count;
        this.sectors= sectors;
    }


    public List getTrades() {
        return trades;
    }

    public List getRanks() {
        return ranks;
    }

    public List getQuotes() {
        return quotes;
    }

    public int getCount() {
        return count;
    }

    public List getBrokers(){
        return this.brokers;
    }
}
