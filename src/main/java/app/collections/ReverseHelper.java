package app.collections;

import java.util.Collections;
import java.util.List;

abstract class ReverseHelper {
    static void reverseInPlace(List xs) {
        Collections.reverse(xs);
    }
}
