/*
 * Builds an autocomplete query URL from a market type, the language setting and the search text,
 * and sends it. It parses the JSON array found in the response into StockStruct entries held in
 * the shared static searchResults vector. The callback then receives that same vector and the
 * original keyword. Every response clears the vector first, so a list a caller still holds is
 * replaced by the next search. On a request error the callback is never called.
 */
package app.stock2;

import app.quote2.StockStruct;
import app.res.StringRes;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import network.ResponseError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StockSearchHelper {
   protected static Vector searchResults = new Vector();

   public static void search(final String search, final int type, final SearchCallback callback) {
      String url = AppStateHelper.getString(StringRes.stockSearchUrl, "autocomplete.example");
      String exc = "";
      // Type 1 selects US, type 2 selects AS2, and every other value selects HK.
      switch (type) {
         case 1:
            exc = "US";
            break;
         case 2:
            exc = "AS2";
            break;
         default:
            exc = "HK";
      }

      String lang = "";
      if (type == 1) {
         lang = SettingHelper.getUSLanKey().toUpperCase();
      } else {
         if (!SettingHelper.checkLan(0)) {
            SettingHelper.checkLan(2);
         }
         // SC is used when checkLan(1) or checkLan(2) holds, otherwise TC; US searches use the
         // upper-cased US language key instead.
         lang = !SettingHelper.checkLan(1) && !SettingHelper.checkLan(2) ? "TC" : "SC";
      }

      // For type 0, language TC and search "00 5", the tail is
      // ?lang=TC&exchange=HK&limit=100&q=00+5, because URLEncoder turns the space into a plus
      // sign.
      url = url + "?lang=" + lang + "&exchange=" + exc + "&limit=100";
      if (type == 1) {
         url = url + "&uscode=IB&enableUSChiSearch=Y";
      }

      url = url + "&q=";
      String encoded = null;

      try {
         encoded = URLEncoder.encode(search, "utf-8");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      url = url + encoded;
      RequestCommand.send4StringData(new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            searchResults.clear();
            if (!TextUtils.isEmpty(response)) {
               // Only the text from the first '[' through the last ']' is parsed, which strips any
               // wrapper around the array. Without both brackets the vector stays empty, but the
               // callback still runs.
               int fromIndex = response.indexOf("[");
               int endIndex = response.lastIndexOf("]") + 1;
               if (endIndex > fromIndex && fromIndex >= 0) {
                  String array = response.substring(fromIndex, endIndex);
                  // A bad element stops the loop, and stocks added before it are kept.
                  try {
                     JSONArray jsonArray = new JSONArray(array);

                     for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = (JSONObject)jsonArray.get(i);
                        StockStruct stock = null;
                        String code = jo.getString("code");
                        String namech = jo.getString("namech");
                        String nameen = jo.getString("nameen");
                        String mscode = "";
                        if (jo.has("mscode")) {
                           mscode = jo.getString("mscode");
                        }

                        // US results are built with mscode first and code last, while other
                        // markets use code alone.
                        if (type == 1) {
                           stock = new StockStruct(mscode, namech, nameen, code);
                        } else {
                           stock = new StockStruct(code, namech, nameen);
                        }

                        if (jo.has("market")) {
                           stock.setNameAlt(jo.getString("market"));
                        }

                        searchResults.add(stock);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }

            // This runs on every successful response, so the callback can receive an empty vector.
            if (callback != null) {
               callback.onResult(searchResults, search);
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(ResponseError error) {
         }
      }, url, "");
   }

   public static interface SearchCallback {
      void onResult(Vector stocks, String keyword);
   }
}
