package app.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class ListsHelper {
    static ArrayList arrayListOf(Object... items) {
        return new ArrayList(Arrays.asList(items));
    }

    /**
     * Binary search of a list sorted ascending; the index of key, or -(insertion point) - 1.
     * mask bit 0x4 leaves fromIndex at 0 and 0x8 toIndex at the size; handler is unused.
     */
    static int binarySearchRange(List xs, Comparable key, int fromIndex, int toIndex, int mask, Object handler) {
        int low = (mask & 0x4) != 0 ? 0 : fromIndex;
        int high = ((mask & 0x8) != 0 ? xs.size() : toIndex) - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            Comparable value = (Comparable) xs.get(mid);
            int cmp = value == null ? (key == null ? 0 : -1) : key == null ? 1 : value.compareTo(key);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    static List emptyListOf() {
        return Collections.emptyList();
    }

    static int lastIndexOfList(List xs) {
        return xs.size() - 1;
    }

    static List listOfItems(Object... values) {
        return values.length > 0 ? Arrays.asList(values) : Collections.emptyList();
    }

    static List listOfNullable(Object item) {
        return item != null ? Collections.singletonList(item) : Collections.emptyList();
    }

    static List mutableListOf(Object... items) {
        return new ArrayList(Arrays.asList(items));
    }

    static List listOfNotNullItems(Object... items) {
        List out = new ArrayList();
        for (Object item : items) {
            if (item != null) {
                out.add(item);
            }
        }
        return out;
    }

    /** An empty list stays the shared empty list, one item a singleton, else the list as given. */
    static List unmodifiableList(List xs) {
        switch (xs.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(xs.get(0));
            default:
                return xs;
        }
    }

    static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }
}
