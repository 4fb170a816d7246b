/*
 * Walks an object array once, from index 0 up to its length, returning each element in order; the
 * Iterator and the Iterable are the same object.
 */
package app.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterator and Iterable over an object array; removal is not supported. */
public class ArrayIterator implements Iterator, Iterable {

    public ArrayIterator(Object[] items) {
        this.position = 0;
        this.items = items;
    }

    @Override
    public boolean hasNext() {
        return this.position < this.items.length;
    }

    @Override
    public Iterator iterator() {
        // Returns itself, so a second for-each loop over the same instance sees no elements after
        // the first loop has finished.
        return this;
    }

    @Override
    public Object next() {
        // The position advances only after a successful read; once past the end, every call
        // throws.
        if (this.position < this.items.length) {
            Object[] items = this.items;
            int index = this.position;
            this.position = index + 1;
            return items[index];
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    private final Object[] items;
    private int position;
}
