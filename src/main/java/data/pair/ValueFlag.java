/*
 * Mutable pair of a string value and its enabled flag.
 */
package data.pair;

public final class ValueFlag {
    public String value;
    public boolean enabled;

    public ValueFlag(String value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
