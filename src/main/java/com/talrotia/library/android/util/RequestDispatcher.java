package com.talrotia.library.android.util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrotia.library.network.wss.WssQuoteClient;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.charset.StandardCharsets;

import errors.RequestTimeoutError;
import network.ResponseError;

/**
 * Sends the library's HTTP requests on one Volley queue and hands the answers back on the main
 * thread: as text, or as its lines (the quote servers answer one record a line). The streaming
 * updates (subscribe, unsubscribe) and the sort requests go to the HK stream (MqConnector) when it
 * is open, else to the quote socket through WssQuoteClient.
 */
public class RequestDispatcher {

    private static final int TIMEOUT_MS = 15000;
    private static RequestQueue queue;

    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(AppStateHelper.appContext);
        }
        return queue;
    }

    /** The body's lines, without line ends; an empty body gives an empty list. */
    static List<String> toLines(String body) {
        List<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(body)) {
            for (String line : body.split("\r?\n")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** A timeout reaches the listener as a RequestTimeoutError. */
    private static com.android.volley.Response.ErrorListener errors(final Response.ErrorListener errorListener) {
        return error -> {
            if (errorListener != null) {
                errorListener.onErrorResponse(error instanceof TimeoutError ? new RequestTimeoutError(error) : ResponseError.from(error));
            }
        };
    }

    /**
     * GET the url; with a body (form text such as "uid=..&token=.."), POST it. The form fields of
     * requestWithParams are POSTed as a form.
     */
    private static void send(String url, final String body, final Map<String, String> form,
                             com.android.volley.Response.Listener<String> listener, Response.ErrorListener errorListener) {
        int method = body == null && form == null ? Request.Method.GET : Request.Method.POST;
        StringRequest request = new StringRequest(method, url, listener, errors(errorListener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return form;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body != null ? body.getBytes(StandardCharsets.UTF_8) : super.getBody();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setShouldCache(false);
        queue().add(request);
    }

    public static void requestList(final Response.Listener<List<String>> listener, Response.ErrorListener errorListener,
                                   String url, String body) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        send(url, body, null, text -> {
            if (listener != null) {
                listener.onResponse(toLines(text));
            }
        }, errorListener);
    }

    /** As requestList; a failure is dropped. */
    public static void requestListWithoutError(Response.Listener<List<String>> listener, String url, String codes) {
        requestList(listener, null, url, codes);
    }

    public static void requestCommonList(Response.Listener<List<String>> listener, Response.ErrorListener errorListener,
                                         String url, String codes) {
        requestList(listener, errorListener, url, codes);
    }

    public static void requestString(final Response.Listener<String> listener, Response.ErrorListener errorListener,
                                     String url, String body) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        send(url, body, null, text -> {
            if (listener != null) {
                listener.onResponse(text);
            }
        }, errorListener);
    }

    /** The records from start to end (the server's "from" and "to" parameters). */
    public static void requestPaged(String url, Response.Listener<List<String>> listener, int start, int end,
                                    Response.ErrorListener errorListener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String paged = url + (url.contains("?") ? "&" : "?") + "from=" + start + "&to=" + end;
        requestList(listener, errorListener, paged, null);
    }

    /** POSTs the form fields. */
    public static void requestWithParams(String url, Map<String, String> params, final Response.Listener<List<String>> listener,
                                         Response.ErrorListener errorListener) {
        send(url, null, params == null ? new HashMap<>() : params, text -> {
            if (listener != null) {
                listener.onResponse(toLines(text));
            }
        }, errorListener);
    }

    /** True while the HK stream (MqConnector) or the quote socket is logged in, so streaming updates can be sent. */
    public static boolean isReady() {
        return MqConnector.isConnected() || WssQuoteClient.isReady();
    }

    /**
     * Subscribes the codes for streaming updates of the fields, under request type type: on the HK
     * stream when the quote login opened it (HK streaming rights), else on the quote socket.
     */
    public static void submitCodes(String type, List<String> codes, List<String> fields, String urlParams) {
        if (MqConnector.isConnected()) {
            if (codes != null && !codes.isEmpty()) {
                MqConnector.send(type, "3", TextUtils.join("|", codes), fields == null ? "" : TextUtils.join("|", fields));
            }
            return;
        }
        WssQuoteClient.request(type, codes, fields);
    }

    /** Ends the streaming updates of the codes. */
    public static void updateCodes(List<String> codes, List<String> fields) {
        if (MqConnector.isConnected()) {
            if (codes != null && !codes.isEmpty()) {
                MqConnector.send("1", "4", TextUtils.join("|", codes), fields == null ? "" : TextUtils.join("|", fields));
            }
            return;
        }
        WssQuoteClient.unsubscribe(codes, fields);
    }

    /** Moves the sort field of a running sort request: on the HK stream when it is open (as fetchIntResult), else on the quote socket. */
    public static void updateCodeAt(String type, int requestId, String sortField) {
        if (MqConnector.isConnected()) {
            MqConnector.send(type, "6", String.valueOf(requestId), sortField);
            return;
        }
        WssQuoteClient.resort(type, requestId, sortField);
    }

    /**
     * Starts a sort request, replacing the one of id index, and returns its request id: on the HK stream
     * when the quote login opened it (as submitCodes), else on the quote socket; -1 when not logged in.
     */
    public static int fetchIntResult(String command, int index, String extra, String code, String market, String field,
                                     int start, int count, String sort, String filter, String url) {
        if (MqConnector.isConnected()) {
            if (index > 0) MqConnector.send(command, "4", String.valueOf(index));
            return MqConnector.send(command, "5", extra, code, market, field, String.valueOf(start), String.valueOf(count), sort, filter);
        }
        return WssQuoteClient.sort(command, index, extra, code, market, field, start, count, sort, filter);
    }
}
