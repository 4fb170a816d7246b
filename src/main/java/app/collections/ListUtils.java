package app.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small list builders.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static List singletonList(Object item) {
        List list = new ArrayList();
        list.add(item);
        return list;
    }

    public static List listOfItems(Object[] items) {
        return new ArrayList(Arrays.asList(items));
    }

    /** The first item; an empty list throws. */
    public static Object first(List list) {
        if (list.isEmpty()) {
            throw new java.util.NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }
}
