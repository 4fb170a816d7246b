package com.talrotia.android.iq.trade.globalsearch;

/**
 * One security found by the global stock search (Gson fields of its JSON).
 */
public class Securities {
    public String secId;
    public String exchangeId;
    public String name;
    public String tcName;
    public String scName;
    public String currency;
    public long lotSize;
    public double nominal;
    public double prevClose;
    public int spreadType;
    /** Milliseconds since 1970; SimpleDateFormat.format takes it as a Number. */
    public Long lastUpdate;

    /** The suggestion lists show this text. */
    @Override
    public String toString() {
        return secId + " " + name;
    }
}
