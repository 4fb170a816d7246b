package numeric;

/**
 * The ints from first to last, both included, counting up by one.
 */
public class IntRange extends IntSequence {
    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    public boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }
}
