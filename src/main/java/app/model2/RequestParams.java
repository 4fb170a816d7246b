/*
 * Describes one data request. The type is fixed at construction, while payload, symbol, market and
 * compression are optional setter values that default to null and false.
 */
package app.model2;

public class RequestParams {
    String type;
    Object payload;
    String symbol;
    String market;
    /**
     * Defaults to false, so a request is uncompressed unless setCompressed(true) is called.
     */
    boolean compressed;

    public RequestParams(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getMarket() {
        return market;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }


}
