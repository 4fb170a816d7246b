/*
 * Static entry points for array helpers. Each method passes its arguments, in the same order, to
 * ArraysCopy or ArraysBase and returns that call's result unchanged. Nothing here checks indices,
 * nulls or lengths, so the target method decides what happens on empty, null or out-of-range
 * input. The class is abstract and extends ArraysBase, so it is never instantiated and is reached
 * only through static calls.
 */
package app.collections;

import java.util.List;

public abstract class ArraysKt extends ArraysBase {
    public static List asList(Object[] array) {
        return ArraysCopy.asList(array);
    }

    /**
     * destinationOffset comes before startIndex and endIndex, both here and in the forwarded call.
     * Keep that order when editing: all three are plain ints, so the compiler cannot catch a swap.
     */
    public static byte[] copyByteRange(byte[] source, byte[] destination, int destinationOffset,
            int startIndex, int endIndex) {
        return ArraysCopy.copyByteRange(source, destination, destinationOffset, startIndex, endIndex);
    }

    /**
     * The Default variants add mask and handler, which are forwarded untouched.
     */
    public static byte[] copyByteRangeDefault(byte[] source, byte[] destination, int destinationOffset,
            int startIndex, int endIndex, int mask, Object handler) {
        return ArraysCopy.copyByteRangeDefault(source, destination, destinationOffset, startIndex, endIndex, mask, handler);
    }

    public static Object[] copyObjectRangeDefault(Object[] source, Object[] destination, int destinationOffset,
            int startIndex, int endIndex, int mask, Object handler) {
        return ArraysCopy.copyObjectRangeDefault(source, destination, destinationOffset, startIndex, endIndex, mask, handler);
    }

    public static byte[] copyOfByteRange(byte[] array, int fromIndex, int toIndex) {
        return ArraysCopy.copyOfByteRange(array, fromIndex, toIndex);
    }

    /**
     * Returns nothing, so any effect is on the array passed in.
     */
    public static void fillRange(Object[] array, Object value, int fromIndex, int toIndex) {
        ArraysCopy.fillRange(array, value, fromIndex, toIndex);
    }

    public static void fillRangeDefault(Object[] array, Object value, int fromIndex, int toIndex, int mask,
            Object handler) {
        ArraysCopy.fillRangeDefault(array, value, fromIndex, toIndex, mask, handler);
    }

    /**
     * The lookups and conversions below go to ArraysBase rather than ArraysCopy.
     */
    public static boolean containsInt(int[] array, int value) {
        return ArraysBase.containsInt(array, value);
    }

    public static boolean containsItem(Object[] array, Object value) {
        return ArraysBase.containsItem(array, value);
    }

    public static List filterNotNull(Object[] array) {
        return ArraysBase.filterNotNull(array);
    }

    /**
     * Returns ArraysBase.indices unchanged, typed as IntRange.
     */
    public static kotlin.ranges.IntRange indices(Object[] array) {
        return ArraysBase.indices(array);
    }

    public static int lastIndex(Object[] array) {
        return ArraysBase.lastIndex(array);
    }

    public static Object getOrNull(Object[] array, int index) {
        return ArraysBase.getOrNull(array, index);
    }

    public static char singleChar(char[] array) {
        return ArraysBase.singleChar(array);
    }

    public static Object singleOrNull(Object[] array) {
        return ArraysBase.singleOrNull(array);
    }

    public static List toList(Object[] array) {
        return ArraysBase.toList(array);
    }

    public static List toMutableList(Object[] array) {
        return ArraysBase.toMutableList(array);
    }
}
