package numeric;

/**
 * Min, max and clamping of numbers, and building int sequences and ranges.
 */
public abstract class Arithmetic {
    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static long max(long a, long b) {
        return Math.max(a, b);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    /** value kept within lower..upper; lower above upper is an error. */
    public static double clamp(double value, double lower, double upper) {
        checkBounds(lower > upper, lower, upper);
        return value < lower ? lower : value > upper ? upper : value;
    }

    public static float clamp(float value, float lower, float upper) {
        checkBounds(lower > upper, lower, upper);
        return value < lower ? lower : value > upper ? upper : value;
    }

    public static int clamp(int value, int lower, int upper) {
        checkBounds(lower > upper, lower, upper);
        return value < lower ? lower : value > upper ? upper : value;
    }

    private static void checkBounds(boolean inverted, Object lower, Object upper) {
        if (inverted) {
            throw new IllegalArgumentException(
                    "Cannot clamp to an empty range: maximum " + upper + " is less than minimum " + lower + ".");
        }
    }

    /** From start to end by ones, counting down when end is below start. */
    public static IntSequence sequence(int start, int end) {
        return new IntSequence(start, end, start <= end ? 1 : -1);
    }

    /** The same ends, taking every step-th value in the sequence's direction. */
    public static IntSequence step(IntSequence sequence, int step) {
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        return new IntSequence(sequence.getFirst(), sequence.getLast(), sequence.getStep() > 0 ? step : -step);
    }

    public static IntRange range(int first, int last) {
        return new IntRange(first, last);
    }
}
