package app.collections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

/**
 * Reading, copying, sorting and joining lists and iterables.
 */
abstract class CollectionsImpl extends CollectionBase {
    static List takeFirst(List xs, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        return new ArrayList(xs.subList(0, Math.min(n, xs.size())));
    }

    static List toListCopy(Iterable xs) {
        List out = new ArrayList();
        for (Object item : xs) {
            out.add(item);
        }
        return out;
    }

    static Object firstElement(List xs) {
        if (xs.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return xs.get(0);
    }

    static Object lastElement(List xs) {
        if (xs.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return xs.get(xs.size() - 1);
    }

    static Object elementAt(List xs, int index) {
        return xs.get(index);
    }

    static Object firstItem(Iterable xs) {
        Iterator it = xs.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        return it.next();
    }

    static Object singleItem(Iterable xs) {
        Iterator it = xs.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        Object item = it.next();
        if (it.hasNext()) {
            throw new IllegalArgumentException("Collection has more than one element.");
        }
        return item;
    }

    static Object firstElementOrNull(List xs) {
        return xs.isEmpty() ? null : xs.get(0);
    }

    static IntRange indicesOf(Iterable xs) {
        return new IntRange(0, toListCopy(xs).size() - 1);
    }

    static Object lastElementOrNull(List xs) {
        return xs.isEmpty() ? null : xs.get(xs.size() - 1);
    }

    static Object lastItem(Iterable xs) {
        Iterator it = xs.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        Object last = it.next();
        while (it.hasNext()) {
            last = it.next();
        }
        return last;
    }

    static int indexOfItem(Iterable xs, Object target) {
        int index = 0;
        for (Object item : xs) {
            if (item == null ? target == null : item.equals(target)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Appends prefix, the items (through transform when given) split by separator, and postfix.
     * With a limit of 0 or more, items past it are replaced by truncated. mask bits 0x4 to 0x80 leave
     * separator (", "), prefix, postfix, limit (-1), truncated ("...") and transform at their defaults.
     */
    static Appendable joinTo(Iterable xs, Appendable out, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object handler) {
        if ((mask & 0x4) != 0) separator = ", ";
        if ((mask & 0x8) != 0) prefix = "";
        if ((mask & 0x10) != 0) postfix = "";
        if ((mask & 0x20) != 0) limit = -1;
        if ((mask & 0x40) != 0) truncated = "...";
        if ((mask & 0x80) != 0) transform = null;
        try {
            out.append(prefix);
            int count = 0;
            for (Object item : xs) {
                if (++count > 1) {
                    out.append(separator);
                }
                if (limit >= 0 && count > limit) {
                    out.append(truncated);
                    break;
                }
                Object shown = transform != null ? transform.invoke(item) : item;
                out.append(shown instanceof CharSequence ? (CharSequence) shown : String.valueOf(shown));
            }
            out.append(postfix);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    static List sortedWith(Iterable xs, Comparator cmp) {
        List out = toListCopy(xs);
        Collections.sort(out, cmp);
        return out;
    }

    static Comparable minComparable(Iterable xs) {
        Comparable min = null;
        for (Object item : xs) {
            if (min == null || min.compareTo(item) > 0) {
                min = (Comparable) item;
            }
        }
        return min;
    }

    static Double maxDouble(Iterable xs) {
        Double max = null;
        for (Object item : xs) {
            double value = ((Number) item).doubleValue();
            max = max == null ? value : Math.max(max, value);
        }
        return max;
    }

    static Float maxFloat(Iterable xs) {
        Float max = null;
        for (Object item : xs) {
            float value = ((Number) item).floatValue();
            max = max == null ? value : Math.max(max, value);
        }
        return max;
    }

    static Double minDouble(Iterable xs) {
        Double min = null;
        for (Object item : xs) {
            double value = ((Number) item).doubleValue();
            min = min == null ? value : Math.min(min, value);
        }
        return min;
    }

    static List toListSorted(Iterable xs) {
        List out = toListCopy(xs);
        Collections.sort(out);
        return out;
    }

    static Set toSetCopy(Iterable xs) {
        Set out = new LinkedHashSet();
        for (Object item : xs) {
            out.add(item);
        }
        return out;
    }

    static List plusAll(Collection collection, Iterable elements) {
        List out = new ArrayList(collection);
        for (Object item : elements) {
            out.add(item);
        }
        return out;
    }

    static List plusItem(Collection collection, Object element) {
        List out = new ArrayList(collection);
        out.add(element);
        return out;
    }

    static List reversedList(Iterable iterable) {
        List out = toListCopy(iterable);
        Collections.reverse(out);
        return out;
    }

    static List copyToList(Collection collection) {
        return new ArrayList(collection);
    }
}
