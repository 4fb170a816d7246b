/*
 * A HashMap prefilled with the stock list under subscribeStockList and the field list under
 * subscribeStockFieldID.
 */
package app.quote4;

import java.util.ArrayList;
import java.util.HashMap;

public final class SubscribeParams extends HashMap {
   public SubscribeParams(ArrayList snapshotList, ArrayList snapstick) {
      this.put("subscribeStockList", snapshotList);
      this.put("subscribeStockFieldID", snapstick);
   }
}
