/*
 * Holds a map and a list given to the constructor; both references are stored directly in final
 * fields.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;

public final class CatalogSnapshot {
    public final HashMap index;
    public final ArrayList entries;

    public CatalogSnapshot(HashMap index, ArrayList entries) {
        this.index = index;
        this.entries = entries;
    }
}
