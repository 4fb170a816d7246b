/*
 * Holds two public, final, initially empty raw collections: one map, one list.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;

public final class Catalog {
    public final HashMap byKey = new HashMap();
    public final ArrayList items = new ArrayList();
}
