/*
 * Logs a failed IB mapping request under the DataUtil tag and leaves the current IB lists
 * untouched.
 */
package app.stock;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class IbMappingErrorListener
        implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("DataUtil", error.toString());
    }

}
