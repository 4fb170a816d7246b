package numeric;

/**
 * The ints from first towards last in steps of step (negative to count down), last included when
 * a step lands on it.
 */
public class IntSequence implements Iterable<Integer> {
    private final int first;
    private final int last;
    private final int step;

    public IntSequence(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }

    public int getStep() {
        return step;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    @Override
    public IntRangeIterator iterator() {
        // IntRangeIterator stops on its end value, so end on the last value a step reaches.
        if (isEmpty()) {
            return new IntRangeIterator(first, last, step);
        }
        int span = Math.abs(last - first) / Math.abs(step) * Math.abs(step);
        return new IntRangeIterator(first, step > 0 ? first + span : first - span, step);
    }
}
