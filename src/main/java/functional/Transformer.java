package functional;

/**
 * Transformation abstraction.
 */
public interface Transformer {
    /**
     * Transforms input.
     *
     * @param input value to transform
     * @return transformed value
     */
    Object apply(Object input);
}
