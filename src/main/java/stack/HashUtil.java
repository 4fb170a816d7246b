package stack;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The stack of screens opened on top of the main content; cleared when the main content is replaced.
 */
public final class HashUtil {

    private static final Deque<Object> stack = new ArrayDeque<>();

    private HashUtil() {
    }

    public static void clearStack() {
        stack.clear();
    }
}
