package errors;

import com.android.volley.VolleyError;

import network.ResponseError;

/**
 * A request that got no answer in time.
 */
public class RequestTimeoutError extends ResponseError {

    public RequestTimeoutError(VolleyError cause) {
        super(cause.getMessage(), cause);
    }
}
