/*
 * Builds one comma-separated line. appendChar and appendRaw add text as it is, while appendInt and
 * appendString add a comma first, so a record should begin with appendChar or appendRaw.
 */
package app.quote.util;

public class CsvBuilder {

    private final StringBuilder sb = new StringBuilder();
    public void appendChar(char c) {
        sb.append(c);
    }

    public void appendInt(int v) {
        sb.append(",").append(String.valueOf(v));
    }

    public void appendString(String s) {
        // null becomes an empty field: "A" followed by null gives "A,".
        String v = (s == null) ? "" : s;
        sb.append(",").append(v);
    }

    public void appendRaw(String s) {
        sb.append(s);
    }

    public String toString() {
        return sb.toString();
    }
}
