/*
 * Publishes setOfItems, passing the varargs array unchanged to SetsImpl.
 */
package app.collections;

import java.util.Set;

public abstract class SetsKt extends SetsBase {
    public static Set setOfItems(Object... items) {
        return SetsImpl.setOfItems(items);
    }
}
