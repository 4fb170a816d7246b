/*
 * Exposes static min, max, clamp, sequence, step and range helpers. Each one forwards its
 * arguments unchanged to the Arithmetic method of the same name and returns that result, so edge
 * cases such as NaN inputs or lower above upper behave however Arithmetic handles them.
 */
package numeric;

/**
 * Static delegates to {@link Arithmetic}.
 */
public abstract class MathOps extends Arithmetic {

    public static double max(double a, double b) {
        return Arithmetic.max(a, b);
    }

    public static float max(float a, float b) {
        return Arithmetic.max(a, b);
    }

    public static int max(int a, int b) {
        return Arithmetic.max(a, b);
    }

    public static double min(double a, double b) {
        return Arithmetic.min(a, b);
    }

    public static float min(float a, float b) {
        return Arithmetic.min(a, b);
    }

    public static int min(int a, int b) {
        return Arithmetic.min(a, b);
    }

    /**
     * long has a max delegate here but no min delegate.
     */
    public static long max(long a, long b) {
        return Arithmetic.max(a, b);
    }

    public static double clamp(double value, double lower, double upper) {
        return Arithmetic.clamp(value, lower, upper);
    }

    public static float clamp(float value, float lower, float upper) {
        return Arithmetic.clamp(value, lower, upper);
    }

    public static int clamp(int value, int lower, int upper) {
        return Arithmetic.clamp(value, lower, upper);
    }

    /**
     * These three return Arithmetic's objects directly; step takes an existing sequence, for
     * example step(sequence(0, 10), 2).
     */
    public static IntSequence sequence(int start, int end) {
        return Arithmetic.sequence(start, end);
    }

    public static IntSequence step(IntSequence sequence, int step) {
        return Arithmetic.step(sequence, step);
    }

    public static IntRange range(int first, int last) {
        return Arithmetic.range(first, last);
    }
}
