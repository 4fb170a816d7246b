/*
 * Each addPair call appends a new KeyValue, keeping insertion order and duplicate keys; getPairs
 * returns the stored list itself.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class KeyValueList {
    List pairs = new ArrayList();

    public void addPair(String key, String value) {
        KeyValue keyValue = new KeyValue();
        keyValue.setKey(key);
        keyValue.setValue(value);
        pairs.add(keyValue);
    }

    public List getPairs() {
        return pairs;
    }
}
