/*
 * Holds six text fields for one news entry and joins five of them into a display string.
 */
package app.news;

public class NewsEntry {
    private String code;
    private String name;
    private String market;
    private String change;
    private String time;
    private String extra;

    public NewsEntry(String code, String name, String market, String change, String time, String extra) {
        this.code = code;
        this.name = name;
        this.market = market;
        this.change = change;
        this.time = time;
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        // The field "time" is not part of this string.
        return code + "  " + name + "   " + change + "  " + market + " " + extra;
    }
}
