/*
 * Public static façade over list, set and iterable helpers. Every method forwards its arguments
 * unchanged and returns the target's result. Most calls go to CollectionsImpl, and the rest go to
 * SingletonsHelper, ListsHelper, IterableHelper, ReverseHelper, CollectionMutators or
 * InstanceFilterHelper. Several public names differ from the methods they call, so trace a
 * behavior by the target name, not the name here. No method adds checks or state of its own.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public abstract class CollectionsKt extends CollectionsImpl {

    public static List takeFirst(List xs, int n) { return CollectionsImpl.takeFirst(xs, n); }

    public static List toListCopy(Iterable xs) { return CollectionsImpl.toListCopy(xs); }

    public static Object firstElement(List xs) { return CollectionsImpl.firstElement(xs); }

    public static Object lastElement(List xs) { return CollectionsImpl.lastElement(xs); }

    public static Object elementAt(List xs, int index) { return CollectionsImpl.elementAt(xs, index); }
    public static Object firstItem(Iterable xs) { return CollectionsImpl.firstItem(xs); }
    public static Object singleItem(Iterable xs) { return CollectionsImpl.singleItem(xs); }
    public static Object firstElementOrNull(List xs) { return CollectionsImpl.firstElementOrNull(xs); }
    /**
     * Forwards to CollectionsImpl.indicesOf and returns its IntRange result.
     */
    public static kotlin.ranges.IntRange sortIndexRange(Iterable xs) { return CollectionsImpl.indicesOf(xs); }
    public static Object lastElementOrNull(List xs) { return CollectionsImpl.lastElementOrNull(xs); }

    public static Object lastItem(Iterable xs) { return CollectionsImpl.lastItem(xs); }
    public static int indexOfItem(Iterable xs, Object target) { return CollectionsImpl.indexOfItem(xs, target); }

    /**
     * All ten arguments, including limit, truncated, transform, mask and handler, reach
     * CollectionsImpl.joinTo in the same order, and the Appendable it returns is handed back as
     * is.
     */
    public static Appendable joinTo(
            Iterable xs,
            Appendable out,
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            int limit,
            CharSequence truncated,
            kotlin.jvm.functions.Function1 transform,
            int mask,
            Object handler) {
        return CollectionsImpl.joinTo(xs, out, separator, prefix, postfix, limit, truncated, transform, mask, handler);
    }

    public static List sortedWith(Iterable xs, Comparator cmp) {
        return CollectionsImpl.sortedWith(xs, cmp);
    }

    public static List singletonList(Object item) {
        return SingletonsHelper.singletonList(item);
    }

    /**
     * Calls CollectionsImpl.minComparable, so the result is whatever that method returns; the name
     * here and the target's name differ.
     */
    public static Comparable decimalScore(Iterable xs) {
        return CollectionsImpl.minComparable(xs);
    }

    /**
     * Calls CollectionsImpl.maxDouble. The next two methods likewise call maxFloat and minDouble.
     */
    public static Double doubleScore(Iterable xs) {
        return CollectionsImpl.maxDouble(xs);
    }

    public static Float floatScore(Iterable xs) {
        return CollectionsImpl.maxFloat(xs);
    }

    public static Double lowestDoubleScore(Iterable xs) {
        return CollectionsImpl.minDouble(xs);
    }

    public static ArrayList arrayListOf(Object... items) {
        return ListsHelper.arrayListOf(items);
    }

    public static List toListSorted(Iterable xs) {
        return CollectionsImpl.toListSorted(xs);
    }

    /**
     * fromIndex, toIndex, mask and handler go unchanged to ListsHelper.binarySearchRange, and the
     * int it returns is passed back directly.
     */
    public static int binarySearchRange(
            List xs,
            Comparable key,
            int fromIndex,
            int toIndex,
            int mask,
            Object handler) {
        return ListsHelper.binarySearchRange(xs, key, fromIndex, toIndex, mask, handler);
    }

    /**
     * Builds its result through CollectionsImpl.toSetCopy; this class adds no wrapper of its own.
     */
    public static Set unmodifiableSet(Iterable xs) { return CollectionsImpl.toSetCopy(xs); }

    public static List emptyListOf() { return ListsHelper.emptyListOf(); }

    public static int lastIndexOfList(List xs) { return ListsHelper.lastIndexOfList(xs); }

    public static List listOfItems(Object... values) { return ListsHelper.listOfItems(values); }

    public static List listOfNullable(Object item) { return ListsHelper.listOfNullable(item); }

    public static List mutableListOf(Object... items) { return ListsHelper.mutableListOf(items); }

    public static List listOfNotNullItems(Object... items) { return ListsHelper.listOfNotNullItems(items); }

    public static List unmodifiableList(List xs) { return ListsHelper.unmodifiableList(xs); }

    /**
     * Both throw helpers return void and only call ListsHelper, so any exception they raise comes
     * from there.
     */
    public static void throwIndexOverflow() { ListsHelper.throwIndexOverflow(); }

    public static void throwCountOverflow() { ListsHelper.throwCountOverflow(); }

    public static int countUpTo(Iterable xs, int limit) { return IterableHelper.countUpTo(xs, limit); }

    public static List filterNotNullList(Iterable xs) { return IterableHelper.filterNotNullList(xs); }

    /**
     * Returns nothing, so any effect is on the list passed in.
     */
    public static void reverseInPlace(List xs) { ReverseHelper.reverseInPlace(xs); }

    /**
     * The boolean comes straight from CollectionMutators; this layer neither inspects nor changes
     * it.
     */
    public static boolean addAllItems(Collection dest, Iterable source) { return CollectionMutators.addAllItems(dest, source); }

    public static boolean addAllArray(Collection dest, Object[] source) { return CollectionMutators.addAllArray(dest, source); }

    public static Object removeLastItem(List xs) { return CollectionMutators.removeLastItem(xs); }

    /**
     * Calls CollectionsImpl.plusAll with the collection first and the elements second; the public
     * name differs from the target's.
     */
    public static List together(Collection collection, Iterable elements) { return CollectionsImpl.plusAll(collection, elements); }

    public static List plusItem(Collection collection, Object element) { return CollectionsImpl.plusItem(collection, element); }

    /**
     * Calls CollectionsImpl.reversedList under a different public name.
     */
    public static List asReversedList(Iterable iterable) { return CollectionsImpl.reversedList(iterable); }

    public static List copyToList(Collection collection) { return CollectionsImpl.copyToList(collection); }

    /**
     * The Class argument reaches InstanceFilterHelper unchanged.
     */
    public static List filterIsInstanceList(Iterable xs, Class type) {
        return InstanceFilterHelper.filterIsInstanceList(xs, type);
    }
}
