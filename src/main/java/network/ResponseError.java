package network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * The error handed to a Response.ErrorListener when an HTTP request fails: a Volley error (with
 * the server's response, when there was one) under the app's own name.
 */
public class ResponseError extends VolleyError {

    public ResponseError() {
        super();
    }

    public ResponseError(String message) {
        super(message);
    }

    public ResponseError(Throwable cause) {
        super(cause);
    }

    public ResponseError(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseError(NetworkResponse response) {
        super(response);
    }

    /** Wraps a Volley error, keeping its response and cause. */
    public static ResponseError from(VolleyError error) {
        if (error instanceof ResponseError) {
            return (ResponseError) error;
        }
        return error.networkResponse != null
                ? new ResponseError(error.networkResponse) : new ResponseError(error.getMessage(), error);
    }

    /** The HTTP status code, or -1 when no response came back. */
    public int getStatusCode() {
        return networkResponse != null ? networkResponse.statusCode : -1;
    }
}
