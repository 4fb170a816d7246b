package app.parser;

/**
 * Parses one reference-data list (DataLoadScreen's parsers, keyed by list id) into the static
 * maps that hold it.
 */
public interface ResultCallback {

    /**
     * @param type    the list id
     * @param cmdCode the request command
     * @param object  the raw text of the list
     * @return the parsed value, or null when the parser only fills its maps
     */
    Object parse(String type, String cmdCode, Object object);
}
