package model;

/**
 * One entry of the index and futures lists in the region list file: its code, short and long
 * name, the header it is listed under, whether it has a detail page, and its real-time flag
 * ("1" or "2" for the ones listed with quotes).
 */
public class FuturesItem {
    private final String code;
    private final String name;
    private final String longName;
    private final String header;
    private final String hasDetail;
    private final String realtime;

    public FuturesItem(String code, String name, String longName, String header, String hasDetail, String realtime) {
        this.code = code;
        this.name = name;
        this.longName = longName;
        this.header = header;
        this.hasDetail = hasDetail;
        this.realtime = realtime;
    }

    public String getCode() { return code; }
    public String getName() { return name; }
    public String getLongName() { return longName; }
    public String getLabel() { return longName; }
    public String getHeader() { return header; }
    public String getHasDetail() { return hasDetail; }
    public String getRealtime() { return realtime; }
}
