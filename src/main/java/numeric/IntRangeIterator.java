/*
 * Yields start, start+step, and so on through end inclusive, for a positive or negative step. If
 * start lies past end in the step's direction, it yields nothing. For example, (1, 7, 3) gives 1,
 * 4, 7.
 */
package numeric;

import java.util.NoSuchElementException;

import app.collections.IntIterator;

/**
 * Iterates over a numeric range.
 */
public final class IntRangeIterator extends IntIterator {
    private final int end;
    private final int step;
    private int current;
    private boolean hasMore;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean valid = step > 0 ? start <= end : start >= end;
        this.hasMore = valid;
        this.current = valid ? start : end;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int nextInt() {
        int value = current;
        // Reaching end returns it once and clears hasMore, so another call throws
        // NoSuchElementException. An empty range starts at end with hasMore false and throws on
        // the first call.
        if (value == end) {
            if (!hasMore) throw new NoSuchElementException();
            hasMore = false;
        } else {
            current += step;
        }
        return value;
    }
}
