/*
 * Turns the custom-mapping JSON into DataUtil's shared customCodes and customNames lists, which
 * toServerCode searches. The JSON is a flat object of code-to-name pairs. The lists are swapped in
 * only after every pair has been read, so a JSONException partway through is logged and the
 * previous mapping stays in place.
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

public final class CustomMappingListener
        implements Response.Listener {

    public final RequestQueue queue;

    /**
     * Holds the queue that sent the request, so its cache entry for the mapping URL can be
     * invalidated after a successful parse.
     */
    public CustomMappingListener(RequestQueue queue) {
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

                // New lists replace the old ones instead of being appended to, and index i in both
                // lists holds one key and its value.
                DataUtil.customCodes = new ArrayList();
                DataUtil.customCodes.addAll(codes);
                DataUtil.customNames = new ArrayList();
                DataUtil.customNames.addAll(names);
                List e = new ArrayList();
                List e2 = new ArrayList();
                // drop the cached response so the next load fetches the mapping again
                this.queue.getCache().invalidate(DataUtil.getCustomMappingUrl(), true);
            } else {
                Log.w("DataUtil", "Custom URL mapping list cannot be loaded!");
            }
        } catch (JSONException e) {
            Log.e("DataUtil", e.toString());
        }
    }

}
