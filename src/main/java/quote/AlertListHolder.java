/*
 * Wraps one final, initially empty list that callers fill directly.
 */
package quote;

import java.util.ArrayList;

public final class AlertListHolder {
   public final ArrayList items = new ArrayList();
}
