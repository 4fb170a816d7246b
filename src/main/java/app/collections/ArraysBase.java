package app.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.ranges.IntRange;

/**
 * Lookups in and conversions of arrays.
 */
abstract class ArraysBase extends ArraysCopy {
    static boolean containsInt(int[] array, int value) {
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    static boolean containsItem(Object[] array, Object value) {
        return Arrays.asList(array).contains(value);
    }

    static List filterNotNull(Object[] array) {
        List out = new ArrayList();
        for (Object item : array) {
            if (item != null) {
                out.add(item);
            }
        }
        return out;
    }

    static IntRange indices(Object[] array) {
        return new IntRange(0, array.length - 1);
    }

    static int lastIndex(Object[] array) {
        return array.length - 1;
    }

    static Object getOrNull(Object[] array, int index) {
        return index >= 0 && index < array.length ? array[index] : null;
    }

    static char singleChar(char[] array) {
        if (array.length == 0) {
            throw new java.util.NoSuchElementException("Array is empty.");
        }
        if (array.length > 1) {
            throw new IllegalArgumentException("Array has more than one element.");
        }
        return array[0];
    }

    static Object singleOrNull(Object[] array) {
        return array.length == 1 ? array[0] : null;
    }

    static List toList(Object[] array) {
        return array.length == 0 ? java.util.Collections.emptyList()
                : java.util.Collections.unmodifiableList(new ArrayList(Arrays.asList(array)));
    }

    static List toMutableList(Object[] array) {
        return new ArrayList(Arrays.asList(array));
    }
}
