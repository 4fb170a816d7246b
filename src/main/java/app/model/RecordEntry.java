/*
 * Bundles a name string, a raw HashMap and a raw List into final fields, stored as the constructor
 * receives them.
 */
package app.model;

import java.util.HashMap;
import java.util.List;

public final class RecordEntry {
    public final String name;
    public final HashMap table;
    public final List payload;

    public RecordEntry(String name, HashMap table, List payload) {
        this.name = name;
        this.table = table;
        this.payload = payload;
    }
}
