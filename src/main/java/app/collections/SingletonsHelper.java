package app.collections;

import java.util.Collections;
import java.util.List;

abstract class SingletonsHelper {
    static List singletonList(Object item) {
        return Collections.singletonList(item);
    }
}
