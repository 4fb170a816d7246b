package app.chart.fullscreen;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.volley.Response;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import compinfo.CompInfoUtil;

/**
 * Chart data of HK stocks, indices and futures: the history of a code over HTTP from the chart servlets
 * (one CSV row a bar: time,open,high,low,close[,volume]), and the register of the chart keys whose codes
 * take streamed updates.
 */
public final class QuoteRequests {

    /** The kind of instrument a chart code is. */
    public enum RequestState {
        Stock, Index, Future
    }

    private static final String CHART_HOST = "https://data.example";

    /** Streamed chart keys per code. */
    private static final Map<String, Set<String>> subscriptions = new HashMap<>();

    private QuoteRequests() {
    }

    /** Index codes ("HSIS.", "HSIL.", "CSI.", "SZSE."), futures (a contract month after the symbol, or a bare futures symbol), else stock. */
    public static RequestState getRequestState(String code) {
        if (CompInfoUtil.isIndex(code)) {
            return RequestState.Index;
        }
        if (!TextUtils.isEmpty(code) && !CompInfoUtil.isUsCode(code)
                && (code.matches("^[A-Z]{2,4}\\d?$") || code.matches("^[A-Z]{2,4}\\d?\\.\\w+$") && !code.matches("^(SH|SZ|A)\\..*"))) {
            return RequestState.Future;
        }
        return RequestState.Stock;
    }

    /** The futures symbol of a contract code: "HSI.2312" gives "HSI". */
    public static String toFutureSymbol(String code) {
        if (code == null) {
            return null;
        }
        int dot = code.indexOf('.');
        return dot > 0 ? code.substring(0, dot) : code;
    }

    /** The chart code of a futures symbol: the symbol itself, which the servlet reads as the current contract. */
    public static String toFutureCode(String symbol) {
        return toFutureSymbol(symbol);
    }

    /** The code a search input stands for in the futures list: its symbol part. */
    public static String convertCode(String input) {
        return toFutureSymbol(input);
    }

    private static String servletFor(RequestState state) {
        switch (state) {
            case Index:
                return "/HttpServer/TransServer/servlet/IndexServlet";
            case Future:
                return "/HttpServer/TransServer/servlet/FutServlet";
            default:
                return "/HttpServer/TransServer/servlet/SecServlet";
        }
    }

    /**
     * Requests the bars of a code.
     *
     * @param interval  the chart key, e.g. "I5" (5-minute bars), "D" (days)
     * @param fields    the columns, e.g. "OPEN|HIGH|LOW|CLOSE|VOL" or "CLOSE" ("" for the servlet's default)
     * @param today     only today's bars
     * @param limit     the most bars to return (0 for no limit)
     * @param session   the US trading session, or null
     */
    public static void fetchChart(final RequestCallback callback, Response.ErrorListener errorListener, String code,
                                  String interval, String fields, RequestState state, boolean today, int limit,
                                  String session) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("minType", interval);
        params.put("dataType", fields);
        params.put("isToday", today ? "y" : "n");
        if (limit != 0) {
            params.put("limit", String.valueOf(limit));
        }
        if (session != null) {
            params.put("session", session);
        }
        RequestState kind = state != null ? state : getRequestState(code);
        RequestCommand.requestWithParams(CHART_HOST + servletFor(kind), params, new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> rows) {
                callback.onResult(rows);
            }
        }, errorListener);
    }

    public static void fetchChart(RequestCallback callback, Response.ErrorListener errorListener, String code,
                                  String interval, String fields, RequestState state, boolean today, int limit) {
        fetchChart(callback, errorListener, code, interval, fields, state, today, limit, null);
    }

    /** Registers the chart key of the code for streamed updates (mode "0": the default stream). */
    public static synchronized void subscribe(String code, String key, String mode) {
        Set<String> keys = subscriptions.get(code);
        if (keys == null) {
            keys = new HashSet<>();
            subscriptions.put(code, keys);
        }
        keys.add(key);
    }

    public static void subscribe(String code, String key) {
        subscribe(code, key, "0");
    }

    public static void unsubscribe(String code, String key, String mode) {
        unsubscribe(code, key);
    }

    public static synchronized void unsubscribe(String code, String key) {
        Set<String> keys = subscriptions.get(code);
        if (keys != null) {
            keys.remove(key);
            if (keys.isEmpty()) {
                subscriptions.remove(code);
            }
        }
    }
}
