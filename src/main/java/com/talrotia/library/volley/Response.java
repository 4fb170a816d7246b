package com.talrotia.library.volley;

import network.ResponseError;

/** The callbacks an HTTP request delivers its result through (Volley's, under the app's error type). */
public class Response<T> {

    /** Called with the parsed response. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Called when the request fails. */
    public interface ErrorListener {
        void onErrorResponse(ResponseError error);
    }

    public final T result;
    public final ResponseError error;

    private Response(T result, ResponseError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(ResponseError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
