/*
 * Wraps two final, initially empty lists, bids and asks, filled directly.
 */
package quote;

import java.util.ArrayList;

public final class BidAskLists {
   public final ArrayList bids = new ArrayList();
   public final ArrayList asks = new ArrayList();
}
