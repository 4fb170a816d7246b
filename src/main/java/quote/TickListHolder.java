/*
 * Wraps one final, initially empty list that callers fill directly.
 */
package quote;

import java.util.ArrayList;

public final class TickListHolder {
   public final ArrayList items = new ArrayList();
}
