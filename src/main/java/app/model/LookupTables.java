/*
 * Groups three public, final raw HashMaps, each one empty at creation.
 */
package app.model;

import java.util.HashMap;

public final class LookupTables {
    public final HashMap byId = new HashMap();
    public final HashMap byName = new HashMap();
    public final HashMap byType = new HashMap();
}
