/*
 * Wraps one public, final raw HashMap named cache, empty at creation.
 */
package app.model;

import java.util.HashMap;

public final class LookupIndex {
    public final HashMap cache = new HashMap();
}
