/*
 * Keeps a process-wide, two-level lookup of values keyed by stock code and then by field name.
 * processQuoteList writes into it, and formatQueueLevel reads bid, ask and spread back.
 */
package app.quote4;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class CacheDataService {
   /**
    * Maps each stock code to an inner HashMap of field name to value. Inner maps are created on
    * the first write for a code, and this class never removes entries.
    */
   public static final HashMap cache = new HashMap();

   /**
    * Returns null when the stock code or the field is absent, and also when the stored value
    * itself is null. Each hit is logged twice, the second line holding the value through
    * String.valueOf.
    */
   public static Object getCacheValue(String stockCode, String field) {
      if (cache.containsKey(stockCode)) {
         Map entries = (Map)cache.get(stockCode);
         if (entries.containsKey(field)) {
            Log.i("CacheDataService", "getCacheDataValue");
            Log.i("CacheDataService", String.valueOf(entries.get(field)));
            return entries.get(field);
         }
      }
      return null;
   }

   /**
    * Every branch ends with value stored under field for stockCode, replacing any earlier value,
    * because a field absent from a map also reads as null. A new inner map is created only for a
    * stock code not yet in the cache.
    */
   public static void setCacheValue(String stockCode, String field, Object value) {
      if (!cache.containsKey(stockCode)) {
         HashMap entries = new HashMap();
         if (entries.get(field) == null) {
            entries.put(field, value);
         }

         if (cache.get(stockCode) == null) {
            cache.put(stockCode, entries);
         }
      } else {
         Map entries = (Map)cache.get(stockCode);
         if (!entries.containsKey(field)) {
            if (entries.get(field) == null) {
               entries.put(field, value);
            }
         } else {
            entries.put(field, value);
         }
      }

   }
}
