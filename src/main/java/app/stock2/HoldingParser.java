/*
 * Turns comma-separated holding records into maps with the keys code, shrHld, priceAvg,
 * handingfee, date, remarks and corderNO, taken in that order. A null list gives null.
 */
package app.stock2;

import java.util.ArrayList;
import java.util.HashMap;

public class HoldingParser {
   public static ArrayList parseHoldings(ArrayList resultList) {
      if (resultList == null) {
         return null;
      } else {
         ArrayList result = new ArrayList();

         for (String resultData : (ArrayList<String>) resultList) {
            HashMap map = new HashMap();
            String[] record = resultData.split(",");
            // Records with fewer than seven fields are skipped, and fields after the seventh are
            // ignored. String.split drops trailing empty fields, so "A,1,2,3,4,5," yields six
            // fields and is skipped.
            if (record.length < 7) {
               continue;
            }

            map.put("code", record[0]);
            map.put("shrHld", record[1]);
            map.put("priceAvg", record[2]);
            map.put("handingfee", record[3]);
            map.put("date", record[4]);
            map.put("remarks", record[5]);
            map.put("corderNO", record[6]);
            result.add(map);
         }

         return result;
      }
   }
}
