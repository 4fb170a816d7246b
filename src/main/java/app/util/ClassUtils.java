package app.util;

public final class ClassUtils {
    private ClassUtils() {
    }

    /** True when value is non-null and of exactly the given class. */
    public static boolean hasClass(Object value, Class cls) {
        return value != null && value.getClass() == cls;
    }
}
