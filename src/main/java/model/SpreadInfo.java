package model;

/**
 * The price-spread row of a US instrument (list "94_US"): its code and the four values that
 * follow it.
 */
public class SpreadInfo {

    public final String code;
    public final String field1;
    public final String field2;
    public final String field3;
    public final String field4;

    public SpreadInfo(String code, String field1, String field2, String field3, String field4) {
        this.code = code;
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
    }
}
