package app.chat.orders;

import java.util.Collections;
import java.util.List;

/**
 * Helpers of the chat panel's order overview.
 */
public abstract class HashUtil {

    /** Puts the orders (Order) in their natural order, the newest first. */
    public static void sortOrders(List orders) {
        Collections.sort(orders);
    }
}
