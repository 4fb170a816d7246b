/*
 * Each method parses a JSON object into an untyped list of three entries: two header strings
 * followed by a list of maps, one map per element of the "content" array with all of that
 * element's keys copied. Missing header keys become "" through optString, and a missing "content"
 * array gives an empty list. On any exception the stack trace is printed and the partly filled
 * list is returned. Bad JSON therefore gives an empty list, and a failure inside the loop gives
 * only the two headers.
 */
package app.stock2;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
   /**
    * Returns [pageno, noofpage, rows]. For example,
    * {"pageno":"1","noofpage":"3","content":[{"a":1}]} gives ["1", "3", [{a=1}]].
    */
   public ArrayList parsePaginatedList(String jsonStr) {
      ArrayList returnData = new ArrayList();
      ArrayList<HashMap<String, Object>> noOfPageList = new ArrayList();

      try {
         JSONObject json = new JSONObject(jsonStr);
         String pageCount = json.optString("pageno");
         returnData.add(pageCount);
         pageCount = json.optString("noofpage");
         returnData.add(pageCount);
         JSONArray resultArray = json.optJSONArray("content");
         if (resultArray != null) {
            for (int i = 0; i < resultArray.length(); i++) {
               HashMap<String, Object> hashMap = new HashMap();
               JSONObject keyValueObj = resultArray.getJSONObject(i);
               Iterator<?> keys = keyValueObj.keys();

               // Values are stored exactly as get returns them, so nested objects stay JSONObject
               // or JSONArray and a JSON null stays JSONObject.NULL.
               while (keys.hasNext()) {
                  String key = (String)keys.next();
                  hashMap.put(key, keyValueObj.get(key));
               }

               noOfPageList.add(hashMap);
            }
         }

         returnData.add(noOfPageList);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return returnData;
   }

   /**
    * Returns [code, display name, rows], where the name is chosen by the language check below.
    */
   public ArrayList parseStockInfo(String jsonStr) {
      ArrayList returnData = new ArrayList();
      ArrayList<HashMap<String, Object>> dateList = new ArrayList();

      try {
         JSONObject json = new JSONObject(jsonStr);
         String code = json.optString("code");
         returnData.add(code);
         String stockName = null;
         // Prefers the English name when checkLan(2) holds, otherwise the Chinese one. It falls
         // back to the other name when StringUtil.isEmpty is true for the preferred one.
         if (SettingHelper.checkLan(2)) {
            stockName = StringUtil.isEmpty(json.optString("nameeng")) ? json.optString("namechi") : json.optString("nameeng");
         } else {
            stockName = StringUtil.isEmpty(json.optString("namechi")) ? json.optString("nameeng") : json.optString("namechi");
         }

         returnData.add(stockName);
         JSONArray dateArray = json.optJSONArray("content");
         if (dateArray != null) {
            for (int i = 0; i < dateArray.length(); i++) {
               HashMap<String, Object> hashMap = new HashMap();
               JSONObject keyValueObj = dateArray.getJSONObject(i);
               Iterator<?> keys = keyValueObj.keys();

               while (keys.hasNext()) {
                  String key = (String)keys.next();
                  hashMap.put(key, keyValueObj.get(key));
               }

               dateList.add(hashMap);
            }
         }

         returnData.add(dateList);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return returnData;
   }

   /**
    * Returns [code, name, rows], taking "name" as given, with no choice of language.
    */
   public ArrayList parseNamedList(String jsonStr) {
      ArrayList returnData = new ArrayList();
      ArrayList<HashMap<String, Object>> dateList = new ArrayList();

      try {
         JSONObject json = new JSONObject(jsonStr);
         String code = json.optString("code");
         returnData.add(code);
         String name = json.optString("name");
         returnData.add(name);
         JSONArray dateArray = json.optJSONArray("content");
         if (dateArray != null) {
            for (int i = 0; i < dateArray.length(); i++) {
               HashMap<String, Object> hashMap = new HashMap();
               JSONObject keyValueObj = dateArray.getJSONObject(i);
               Iterator<?> keys = keyValueObj.keys();

               while (keys.hasNext()) {
                  String key = (String)keys.next();
                  hashMap.put(key, keyValueObj.get(key));
               }

               dateList.add(hashMap);
            }
         }

         returnData.add(dateList);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return returnData;
   }
}
