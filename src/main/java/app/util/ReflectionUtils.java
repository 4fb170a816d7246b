/*
 * Holds one lazily created factory per primitive array type, where each factory returns a new
 * array of its type and the requested length. It also has a static helper that wraps an array in
 * an object whose equals compares element by element. Each getter creates its factory on the first
 * call and returns that same instance on every later call made on the same ReflectionUtils object.
 */
package app.util;

import java.lang.reflect.Array;

/** Lazily created factories for primitive arrays. */
public final class ReflectionUtils {

    /**
     * Like every factory below, newArray allocates a fresh array filled with zeros (false for
     * boolean), and a negative length throws NegativeArraySizeException.
     */
    public static final class LongArrayFactory extends PrimitiveArrayFactory
{

    @Override
    public final long[] newArray(int length) {
        return new long[length];
    }
}

    /**
     * The first call on an instance creates and stores the factory, and later calls return the
     * stored object; all seven getters follow this same pattern.
     */
    public BooleanArrayFactory getBooleanFactory() {
        if (this.booleanFactory == null) {
            this.booleanFactory = new BooleanArrayFactory();
        }
        return this.booleanFactory;
    }

    public ByteArrayFactory getByteFactory() {
        if (this.byteFactory == null) {
            this.byteFactory = new ByteArrayFactory();
        }
        return this.byteFactory;
    }

    public DoubleArrayFactory getDoubleFactory() {
        if (this.doubleFactory == null) {
            this.doubleFactory = new DoubleArrayFactory();
        }
        return this.doubleFactory;
    }

    public FloatArrayFactory getFloatFactory() {
        if (this.floatFactory == null) {
            this.floatFactory = new FloatArrayFactory();
        }
        return this.floatFactory;
    }

    public IntArrayFactory getIntFactory() {
        if (this.intFactory == null) {
            this.intFactory = new IntArrayFactory();
        }
        return this.intFactory;
    }

    public LongArrayFactory getLongFactory() {
        if (this.longFactory == null) {
            this.longFactory = new LongArrayFactory();
        }
        return this.longFactory;
    }

    public ShortArrayFactory getShortFactory() {
        if (this.shortFactory == null) {
            this.shortFactory = new ShortArrayFactory();
        }
        return this.shortFactory;
    }

    /**
     * Each field stays null until its getter is first called.
     */
    private BooleanArrayFactory booleanFactory = null;
    private ByteArrayFactory byteFactory = null;
    private ShortArrayFactory shortFactory = null;
    private IntArrayFactory intFactory = null;
    private LongArrayFactory longFactory = null;
    private FloatArrayFactory floatFactory = null;
    private DoubleArrayFactory doubleFactory = null;

    public static final class BooleanArrayFactory extends PrimitiveArrayFactory
{

    @Override
    public final boolean[] newArray(int length) {
        return new boolean[length];
    }
}

    public static final class ByteArrayFactory extends PrimitiveArrayFactory
{

    @Override
    public final byte[] newArray(int length) {
        return new byte[length];
    }
}

    public static final class DoubleArrayFactory extends PrimitiveArrayFactory
{

    @Override
    public final double[] newArray(int length) {
        return new double[length];
    }
}

    public static final class FloatArrayFactory extends PrimitiveArrayFactory
{

    @Override
    public final float[] newArray(int length) {
        return new float[length];
    }
}

    public static final class IntArrayFactory extends PrimitiveArrayFactory
{

    @Override
    public final int[] newArray(int length) {
        return new int[length];
    }
}

    public static final class ShortArrayFactory extends PrimitiveArrayFactory
{

    @Override
    public final short[] newArray(int length) {
        return new short[length];
    }
}

    /** Returns an object that equals any array of the same class, length and elements. */
    public static Object wrapArrayForEquality(Object array) {
        // Length and class are read once, up front: a null argument throws NullPointerException
        // here, and an argument that is not an array makes Array.getLength throw
        // IllegalArgumentException.
        int length = Array.getLength(array);
        Class arrayClass = array.getClass();
        // The anonymous object holds the array itself, not a copy, so later changes to the array's
        // elements change what the wrapper equals.
        return new Object() {
            @Override
            public boolean equals(Object other) {
                // Only the wrapper compared with itself returns true here; comparing it with the
                // wrapped array still goes through the checks below.
                if (other == this) {
                    return true;
                }
                // The class test is delegated to ClassUtils.hasClass, using the wrapped array's
                // exact runtime class.
                if (!ClassUtils.hasClass(other, arrayClass)) {
                    return false;
                }
                // Same class but a different length, such as an int[3] against an int[4], is
                // unequal without any element being compared.
                if (Array.getLength(other) != length) {
                    return false;
                }
                for (int i = 0; i < length; i++) {
                    // Array.get boxes primitive elements, so comparing int[] {1,2} with int[]
                    // {1,2} compares pairs of Integer objects through equals.
                    Object value = Array.get(array, i);
                    Object otherValue = Array.get(other, i);
                    // Two elements match if they are the same reference or if
                    // value.equals(otherValue) is true; two nulls match, but a null never matches
                    // a non-null. Nested arrays match only when they are the same reference.
                    if (value != otherValue && (value == null || !value.equals(otherValue))) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
