/*
 * Keeps one IpoStock per Integer slot and folds partial updates into it, field by field.
 * BookReleaser reads these slots by index.
 */
package quote;

import java.util.HashMap;

public final class QuoteMerger {
   public final HashMap entries = new HashMap();

   // keeps the stored values wherever the update carries none
   public final void merge(int slot, IpoStock mutation) {
      // The int slot is boxed to an Integer key. The first merge for a slot stores a new, empty
      // IpoStock, which the update then fills.
      IpoStock existing = (IpoStock) this.entries.get(slot);
      if (existing == null) {
         existing = new IpoStock();
         this.entries.put(slot, existing);
      }

      double price = mutation.price;
      // A price of 0.0 counts as absent: if slot 3 holds 12.5 and the update's price is 0.0, it
      // stays 12.5.
      if (price != 0.0D) {
         existing.price = price;
      }

      String bidVolume = mutation.bidVolume;
      if (bidVolume != null) {
         existing.bidVolume = bidVolume;
      }

      String bidOrders = mutation.bidOrders;
      if (bidOrders != null) {
         existing.bidOrders = bidOrders;
      }

      String askVolume = mutation.askVolume;
      if (askVolume != null) {
         existing.askVolume = askVolume;
      }

      String askOrders = mutation.askOrders;
      if (askOrders != null) {
         existing.askOrders = askOrders;
      }

      String remark = mutation.remark;
      if (remark != null) {
         existing.remark = remark;
      }

   }
}
