package app.util;

/**
 * Makes arrays of one primitive type; each subclass returns its own array class.
 */
public abstract class PrimitiveArrayFactory {
    public abstract Object newArray(int length);
}
