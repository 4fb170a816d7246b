package items;

import app.quote2.MarketBreadth;

/**
 * One index in the index list: its code and name, and the quote fields shown for it as display
 * text (34 nominal, 36 percent change, 37 turnover, 40 change, 41 high, 42 low, 49 close) with its
 * market breadth (92).
 */
public class IndexQuote {
    private String code;
    private String name;
    private String field34 = "";
    private String field36 = "";
    private String field37 = "";
    private String field40 = "";
    private String field41 = "";
    private String field42 = "";
    private String field49 = "";
    private MarketBreadth marketBreadth;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getField34() {
        return field34;
    }

    public void setField34(String field34) {
        this.field34 = field34;
    }

    public String getField36() {
        return field36;
    }

    public void setField36(String field36) {
        this.field36 = field36;
    }

    public void setField37(String field37) {
        this.field37 = field37;
    }

    public String getField40() {
        return field40;
    }

    public void setField40(String field40) {
        this.field40 = field40;
    }

    public void setField41(String field41) {
        this.field41 = field41;
    }

    public void setField42(String field42) {
        this.field42 = field42;
    }

    public void setField49(String field49) {
        this.field49 = field49;
    }

    public void setMarketBreadth(MarketBreadth marketBreadth) {
        this.marketBreadth = marketBreadth;
    }
}
