/*
 * Turns the IB mapping JSON into DataUtil's shared ibCodes and ibNames lists. The JSON is a flat
 * object of code-to-name pairs, and toServerCode and lookupIbName search the lists in opposite
 * directions. The lists are swapped in only after every pair has been read, so a JSONException
 * partway through is logged and the previous mapping stays.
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

public final class IbMappingListener
        implements Response.Listener {

    public final RequestQueue queue;

    /**
     * Holds the queue that sent the request, so its cache entry can be invalidated once the lists
     * are replaced.
     */
    public IbMappingListener(RequestQueue queue) {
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
                Iterator keys = json.keys();

                while (keys.hasNext()) {
                    String k = (String) keys.next();
                    String v = json.getString(k);
                    codes.add(k);
                    names.add(v);
                }

                // Fresh lists replace the old ones whole, and index i in both holds one key and
                // its value.
                DataUtil.ibCodes = new ArrayList();
                DataUtil.ibCodes.addAll(codes);
                DataUtil.ibNames = new ArrayList();
                DataUtil.ibNames.addAll(names);
                List e = new ArrayList();
                List e2 = new ArrayList();
                // drop the cached response so the next load fetches the mapping again
                this.queue.getCache().invalidate(DataUtil.getIbMappingUrl(), true);
            } else {
                Log.w("DataUtil", "Stock code NB mapping list cannot be loaded!");
            }
        } catch (JSONException e) {
            Log.e("DataUtil", e.toString());
        }
    }

}
