/*
 * A mutable pair of strings, filled through setters after the no-argument constructor;
 * KeyValueList creates these.
 */
package app.model2;

public class KeyValue {

    String key;
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
