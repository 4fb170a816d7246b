package app.collections;

import java.util.Arrays;
import java.util.List;

/**
 * Array copying and filling. The Default variants take Kotlin's default-argument mask: a set bit
 * means the caller left that argument out (0x4 destinationOffset or fromIndex, 0x8 startIndex or
 * toIndex, 0x10 endIndex); handler is unused.
 */
abstract class ArraysCopy extends CollectionBase {
    static List asList(Object[] array) {
        return Arrays.asList(array);
    }

    static byte[] copyByteRange(byte[] source, byte[] destination, int destinationOffset, int startIndex,
            int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
        return destination;
    }

    static byte[] copyByteRangeDefault(byte[] source, byte[] destination, int destinationOffset, int startIndex,
            int endIndex, int mask, Object handler) {
        return copyByteRange(source, destination, (mask & 0x4) != 0 ? 0 : destinationOffset,
                (mask & 0x8) != 0 ? 0 : startIndex, (mask & 0x10) != 0 ? source.length : endIndex);
    }

    static Object[] copyObjectRangeDefault(Object[] source, Object[] destination, int destinationOffset,
            int startIndex, int endIndex, int mask, Object handler) {
        int offset = (mask & 0x4) != 0 ? 0 : destinationOffset;
        int start = (mask & 0x8) != 0 ? 0 : startIndex;
        int end = (mask & 0x10) != 0 ? source.length : endIndex;
        System.arraycopy(source, start, destination, offset, end - start);
        return destination;
    }

    static byte[] copyOfByteRange(byte[] array, int fromIndex, int toIndex) {
        if (toIndex > array.length) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + array.length + ").");
        }
        return Arrays.copyOfRange(array, fromIndex, toIndex);
    }

    static void fillRange(Object[] array, Object value, int fromIndex, int toIndex) {
        Arrays.fill(array, fromIndex, toIndex, value);
    }

    static void fillRangeDefault(Object[] array, Object value, int fromIndex, int toIndex, int mask, Object handler) {
        fillRange(array, value, (mask & 0x4) != 0 ? 0 : fromIndex, (mask & 0x8) != 0 ? array.length : toIndex);
    }
}
