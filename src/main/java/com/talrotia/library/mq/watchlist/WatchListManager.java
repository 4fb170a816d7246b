package com.talrotia.library.mq.watchlist;

import android.text.TextUtils;

import app.res.StringRes;
import callback.ResultCallback2;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.RequestDispatcher;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.volley.Response;

import network.ResponseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lists stocks can be added to from other screens (the screener): the device watch list
 * (WatchlistHelper) and the user's portfolios, numbered from 0, which live on the server
 * (StringRes.portfolio_url) and are held here once loaded.
 */
public class WatchListManager {

    private static final Map<Integer, List<String>> portfolioCodes = new HashMap<>();
    private static final Map<Integer, Map<String, PorDataStruct>> portfolioData = new HashMap<>();

    /** Every code of the watch list: HK, SH, SZ, then US. */
    public static List<String> getWatchListCodes() {
        List<String> codes = new ArrayList<>();
        codes.addAll(WatchlistHelper.getHkList());
        codes.addAll(WatchlistHelper.getShList());
        codes.addAll(WatchlistHelper.getSzList());
        codes.addAll(WatchlistHelper.getUsList());
        return codes;
    }

    public static void addWatchListCodes(List<String> codes) {
        for (String code : codes) {
            WatchlistHelper.addCode(code);
        }
    }

    public static synchronized List<String> getPortfolioCodes(int index) {
        List<String> codes = portfolioCodes.get(index);
        if (codes == null) {
            codes = Collections.synchronizedList(new ArrayList<String>());
            portfolioCodes.put(index, codes);
        }
        return codes;
    }

    public static synchronized Map<String, PorDataStruct> getPortfolioData(int index) {
        Map<String, PorDataStruct> data = portfolioData.get(index);
        if (data == null) {
            data = Collections.synchronizedMap(new LinkedHashMap<String, PorDataStruct>());
            portfolioData.put(index, data);
        }
        return data;
    }

    /**
     * Reads portfolio index from the server. The reply is a result code line ("0" on success)
     * followed by one code per line; on success they replace the portfolio's codes. The callback
     * gets the result code, or -1 when the request failed.
     */
    public static void loadPortfolio(String tokenParams, final int index, final ResultCallback2 callback) {
        String body = "action=list&portfolio=" + index + tokenParams;
        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> lines) {
                int result = resultOf(lines);
                if (result == 0) {
                    List<String> codes = getPortfolioCodes(index);
                    codes.clear();
                    for (int i = 1; i < lines.size(); i++) {
                        if (!TextUtils.isEmpty(lines.get(i))) {
                            codes.add(lines.get(i).trim());
                        }
                    }
                }
                callback.onResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                callback.onResult(-1);
            }
        }, AppStateHelper.getString(StringRes.portfolio_url), body);
    }

    /**
     * Asks the server to add code to portfolio index as an entry named entryName, with the
     * quantity, price and note given (empty when not known) and the date added. The callback gets
     * the server's result code (0 when added), or -1 when the request failed.
     */
    public static void addPortfolioStock(int index, String entryName, String tokenParams, String code, String quantity,
                                         String price, String note, String date, final ResultCallback2 callback) {
        String body = "action=add&portfolio=" + index + "&name=" + encode(entryName) + "&code=" + encode(code)
                + "&qty=" + encode(quantity) + "&price=" + encode(price) + "&note=" + encode(note)
                + "&date=" + encode(date) + tokenParams;
        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> lines) {
                callback.onResult(resultOf(lines));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                callback.onResult(-1);
            }
        }, AppStateHelper.getString(StringRes.portfolio_url), body);
    }

    private static int resultOf(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return -1;
        }
        try {
            return Integer.parseInt(lines.get(0).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
