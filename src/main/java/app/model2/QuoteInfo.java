/*
 * Holds a quote's identity fields plus two flags that both start false: done, switched by markDone
 * and markPending, and ready, which is only ever written.
 */
package app.model2;

public class QuoteInfo {

    boolean ready;
    boolean done;
    String symbol;
    String name;
    String shortName;
    String market;
    String sector;
    String currency;

    public QuoteInfo(String symbol, String name, String market, String sector, String currency) {
        this.symbol = symbol;
        this.name = name;
        // shortName starts as a copy of name, and no method here changes it.
        this.shortName = name;
        this.market = market;
        this.sector = sector;
        this.currency = currency;
    }


    public String getCurrency() {
        return currency;
    }

    /** The stream login token (the login answer's token, stored as sector). */
    public String getToken() {
        return sector;
    }

    public String getMarket() {
        return market;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public boolean isDone() {
        return done;
    }


    public void markDone() {
        this.done = true;
    }

    public void markPending() {
        this.done = false;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
