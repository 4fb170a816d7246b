package app.quote3;

public abstract class StringUtil2 {
    /**
     * Returns the builder rather than a String; a null argument appends "null".
     */
    public static StringBuilder concat(String _prefix, String _value) {
        return new StringBuilder().append(_prefix).append(_value);
    }
}
