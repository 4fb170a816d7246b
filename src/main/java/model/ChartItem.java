package model;

/**
 * One instrument of a chart group list ("Chart", "ProsticksChart"): its group type, the key that
 * pairs it with the other list, its code and names. Items sort by key.
 */
public class ChartItem implements Comparable<ChartItem> {

    private String type = "";
    private String key = "";
    private String code = "";
    private String tcName;
    private String scName;
    private String enName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The code as shown: without a market prefix such as "HK.". */
    public String getDisplayCode() {
        int dot = code.indexOf('.');
        return dot >= 0 ? code.substring(dot + 1) : code;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getScName() {
        return scName;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    @Override
    public int compareTo(ChartItem other) {
        return key.compareTo(other.key);
    }
}
