/*
 * Turns the NB mapping JSON into DataUtil's shared nbCodes and nbNames lists, which toServerCode
 * and lookupNbName search. The code-to-name pairs sit under a "content" key. A missing "content"
 * object or an unreadable value throws JSONException before the lists are swapped, so the error is
 * logged and the previous mapping stays.
 */
package app.stock;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NbMappingListener
implements Response.Listener {

    public final RequestQueue queue;

    /**
     * Holds the queue that sent the request, so its cache entry can be invalidated after a
     * successful parse.
     */
    public NbMappingListener(RequestQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        Map map = new HashMap();
        ArrayList codes = new ArrayList();
        ArrayList names = new ArrayList();

        try {
            if (json != null) {
                // Only the nested object is read, and any other top-level keys are ignored.
                JSONObject content = json.getJSONObject("content");
                Iterator keys = content.keys();

                while (keys.hasNext()) {
                    String k = (String) keys.next();
                    String v = content.getString(k);
                    codes.add(k);
                    names.add(v);
                }

                // Fresh lists replace the old ones whole, and index i in both holds one key and
                // its value.
                DataUtil.nbCodes = new ArrayList();
                DataUtil.nbCodes.addAll(codes);
                DataUtil.nbNames = new ArrayList();
                DataUtil.nbNames.addAll(names);
                List e = new ArrayList();
                List e2 = new ArrayList();
                // drop the cached response so the next load fetches the mapping again
                this.queue.getCache().invalidate(DataUtil.getNbMappingUrl(), true);
            } else {
                Log.w("DataUtil", "Stock code NB mapping list cannot be loaded!");
            }
        } catch (JSONException e) {
            Log.e("DataUtil", e.toString());
        }
    }

}
