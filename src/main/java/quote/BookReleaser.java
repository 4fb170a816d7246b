/*
 * Walks slot keys 0 to depthLevels minus 1 in the attached QuoteMerger's entries. It passes each
 * non-null ask and bid volume string to NumberUtils.validateVolume. It does nothing while book is
 * null.
 */
package quote;

import app.market.NumberUtils;
import java.util.HashMap;

public final class BookReleaser {
   public final int depthLevels;
   /**
    * The constructor leaves this unset; callers attach a merger before release() has any effect.
    */
   public QuoteMerger book;

   public BookReleaser(int levels) {
      this.depthLevels = levels;
   }

   public final void release() {
      QuoteMerger m = this.book;
      if (m != null) {
         HashMap entries = m.entries;

         for(int i = 0; i < depthLevels; ++i) {
            // The boxed int matches the Integer keys that QuoteMerger.merge stores. A slot never
            // merged yields null and is skipped, so with depthLevels 5 and only slots 0 and 1
            // filled, three lookups find nothing.
            IpoStock stock = (IpoStock) entries.get(i);
            if (stock != null) {
               String volume = stock.askVolume;
               if (volume != null) {
                  NumberUtils.validateVolume(volume);
               }

               volume = stock.bidVolume;
               if (volume != null) {
                  NumberUtils.validateVolume(volume);
               }
            }
         }

      }
   }
}
