/*
 * Pairs two strings, key and value, fixed once by the constructor.
 */
package app.model;

public final class NamePair {
    public final String key;
    public final String value;

    public NamePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
