package app.model;

/** A hot sector from the static lists: its code, name, change rate, level and its stocks' codes. */
public class SectorInfo {
    private String code;
    private String name;
    private String rate;
    private String level;
    private String[] codes = new String[0];

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    /** The sector's stock codes. */
    public String[] getCodes() { return codes; }
    public void setItems(String[] codes) { this.codes = codes; }
}
