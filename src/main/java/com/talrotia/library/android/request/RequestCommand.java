/*
 * Builds request addresses and query strings for quote, name, ranking and code-list requests,
 * hands them to RequestDispatcher or the core connection, and turns the string-list replies into
 * callbacks, Handler messages or data-manager updates. Most code-based requests pass the raw codes
 * through encodeQuery and the filter through buildUrl, which fills the {arg} placeholder by demo
 * mode, adds scheme and host, and joins the filter as a query string. Most quote replies are
 * copied into a Vector headed by "1,1,1" and applied to AppInitializer's data manager on
 * AppSession.workerPool, after initDataLoader runs on the response thread. Code-update methods run
 * their dispatcher call on the same pool and are gated by SettingHelper.updateType being 1 or by
 * RequestDispatcher.isReady.
 */
package com.talrotia.library.android.request;

import app.res.StringRes;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.Callbacks;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.RequestDispatcher;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.volley.Response;

import config.Listener;

import network.ResponseError;

import app.ui.AppLog;

import app.event.DataEvent;

import app.quote.dispatch.QuoteSnapshotProcessor;

import model2.ItemContainer;

import notice.NoticeHelper;

import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.QuoteCacheKeys;
import quote.core.UsCacheKeys;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import market.Market;

/**
 * RequestCommand
 * <p>Description: UI-facing facade that builds request URLs/params and delegates
 * network work to {@link RequestDispatcher}.</p>
 */
public class RequestCommand {
    /**
     * Path segment handed to AppSession.getUrl together with the snapshot address resource in
     * sendSnapshotRequest.
     */
    public static String contentPath = "content";
    public static String contentDlPath = "content_dl";
    public static String undefinedValue = "UNDEFINE";
    public static String groupIdParam = "&groupID";

    /**
     * Drops a single trailing comma, then URL-encodes as UTF-8. For example, "600000,000001,"
     * becomes "600000%2C000001", while "a,," only loses its last comma. If encoding throws, the
     * comma-trimmed but unencoded query is returned instead.
     */
    public static String encodeQuery(String query) {
        if (!TextUtils.isEmpty(query) && query.endsWith(",")) {
            query = query.substring(0, query.length() - 1);
        }
        String encode = query;
        try {
            encode = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode;
    }

    private static String buildUrl(String rawUrl, String filter) {
        if (TextUtils.isEmpty(rawUrl)) {
            return "";
        }
        String url = rawUrl;
        if (url.contains("{arg}")) {
            url = url.replace("{arg}", AppSession.isDemoMode() ? "mq3" : "trade");
        }
        // Outside demo mode, addresses on the mcontent.example host that already carry the demo
        // segment are switched to the trade segment. String.replace changes every occurrence of
        // "mq3", not only the first.
        if (url.contains("mcontent.example") && url.contains("mq3") && !AppSession.isDemoMode()) {
            url = url.replace("mq3", "trade");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.startsWith("/")) {
                url = "quotese.example" + url;
            }
            url = "http://" + url;
        }
        if (!TextUtils.isEmpty(filter)) {
            if (!url.contains("?")) {
                url = url + "?";
            }
            // Only one leading separator is removed, so the filter can be written with or without
            // its own "&" or "?".
            if (filter.startsWith("&") || filter.startsWith("?")) {
                filter = filter.substring(1);
            }
            if (url.endsWith("?")) {
                url = url + filter;
            } else {
                url = url + "&" + filter;
            }
        }
        AppLog.debug("RequestCommand", url);
        return url;
    }
    /**
     * Goes through the core connection's quote subscription instead of an HTTP request. The whole
     * codes string is sent as a single list element and is not split. The listener receives
     * "code|name" strings, one for each map entry whose localized name is not null.
     */
    public static void requestNameList(final Response.Listener<List<String>> listener, String codes) {
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        CoreConnectionManager.getInstance().getOrCreateCore().subscribeQuoteInternal(UsCacheKeys.usStockNameKey, new Listener() {
            @Override
            public void onResult(DataEvent dataEvent) {
                // Replies whose data is null or not a map are ignored, and the listener is then
                // never called.
                if (dataEvent.getData()!=null && dataEvent.getData()instanceof Map) {
                    List<String> nameList = new ArrayList<>();
                    Map<String, Map<String, String>> sortNameJsonMap = (Map<String, Map<String, String>>) dataEvent.getData();
                    for (String sortKey : sortNameJsonMap.keySet()) {
                        Map<String, String> field = sortNameJsonMap.get(sortKey);
                        String name = null;
                        // The name is picked only when at least one of columns "2", "3" or "4" is
                        // present. Entries where neither these columns nor the pick give a name
                        // are skipped below.
                        if (field.containsKey("2") || field.containsKey("3") || field.containsKey("4")) {
                            name = AppSession.pickUsLocalizedText(field.get("2"),
                                    field.get("3"),
                                    field.get("4"));
                        }
                        if (name == null) {
                            continue;
                        }
                        String itemCodeName = sortKey + "|" + name;
                        nameList.add(itemCodeName);
                    }
                    if(listener!=null) {
                        listener.onResponse(nameList);
                    }
                }
            }
        }, Market.US_CORE, ApiModelRegistry.getApiModel(QuoteCacheKeys.stockNameKey), Arrays.asList(codes),
                new HashMap<>(), 0);
    }
    /**
     * Submits a single code with its values for update on the worker pool.
     */
    public static void updateSingleCode(final String code, final List<String> values){
        AppSession.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                // The setting is read when the worker task runs, not when it is submitted, so a
                // change made in between still takes effect.
                if (SettingHelper.updateType != 1) {
                    return;
                }
                if(!TextUtils.isEmpty(code)) {
                    List<String> codes = new ArrayList<>();
                    codes.add(code);
                    // Nothing is sent when values is null or empty.
                    if(codes.size()> 0 && values !=null && values.size()>0){
                        RequestDispatcher.updateCodes(codes, values);
                    }
                }
            }
        });
    }
    /**
     * The copies are taken on the caller thread before anything is queued, so the caller may
     * change its lists afterwards. Null lists throw from the ArrayList constructor before the
     * setting check. The setting check here also runs on the caller thread, unlike in
     * updateSingleCode.
     */
    public static void updateCodeLists(final List<String> codes, final List<String> values){
        final List<String> codeCopy = new ArrayList<>(codes);
        final List<String> valueCopy = new ArrayList<>(values);
        if (SettingHelper.updateType != 1) {
            return;
        }
        if( codeCopy.size()> 0  && valueCopy.size() >0) {
            AppSession.workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    RequestDispatcher.updateCodes(codeCopy,valueCopy);
                }
            });
        }
    }
    public static void updateCodeAt(final String code,final int index,final String value){
        AppSession.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                if (SettingHelper.updateType != 1) {
                    return;
                }
                // An index of -1 is treated as having no position, and the update is dropped.
                if (index != -1) {
                    RequestDispatcher.updateCodeAt(code, index, value);
                }
            }
        });
    }
    /**
     * Expects row 0 to be a time and row 1 a second header row; rows from index 2 on are data. For
     * example, the reply ["t","d","r1","r2"] is applied to the data manager as
     * ["1,1,1","r1","r2"]. A null or empty reply never reaches the callback.
     */
    public static void requestCodeData(final Callbacks.DataCallback callback, Response.ErrorListener errorListener,
                                       String url, String codes){
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        String encodedCodes = encodeQuery(codes);
        String addFilter = null;
        String filter = TextUtils.isEmpty(addFilter) ? "code=" + encodedCodes : "code=" + encodedCodes + addFilter;
        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                List<String> list = response;
                if(list!=null && list.size()>0) {
                    String time = null;
                    Vector<String> dataList = new Vector<>();
                    String dateList = "1,1,1";
                    dataList.add(dateList);
                    for (int i = 0; i < list.size(); i++) {
                        if (i==0) {
                            time = list.get(0);
                        } else if (i==1) {
                            dateList = list.get(1);
                        } else {
                            dataList.add(list.get(i));
                        }
                    }
                    // Runs on the response thread before the worker task calls getDataManager.
                    AppInitializer.initDataLoader();
                    AppSession.workerPool.execute(new Runnable(){
                        @Override
                        public void run(){
                            // The callback runs on the worker thread, only after the data manager
                            // has applied the rows.
                            AppInitializer.getDataManager().update(dataList);
                            if(callback!= null){
                                callback.onDataReady();
                            }
                        }
                    });
                }
            }
        }, errorListener, buildUrl(url,filter),null);
    }
    @Keep
    public static void getNameData(Response.Listener<List<String>> listener, String codes) {
        if (TextUtils.isEmpty(codes)) return;
        // The address comes from a string resource. requestListWithoutError is used, so failures
        // are not reported back to the listener.
        String url = buildUrl(AppSession.getString(StringRes.nameDataUrl), "code="+encodeQuery(codes));
        RequestDispatcher.requestListWithoutError(listener, url, null);
    }
    /**
     * Adapts a CodeListCallback into Handler messages. onStart posts what=8575495 with no object,
     * and onCodes posts what=7859631 carrying the code array. In both branches onStart is only
     * called from the error path. includeSsi picks requestQuoteNames, whose error path also runs
     * RefreshErrorListener's default handling, over requestWithCallback, which only calls onStart.
     */
    public static void requestRefresh(String requestUrl, String codes, final Handler handler,String addFilter,boolean includeSsi){
        RefreshContentFragment.CodeListCallback callback = new RefreshContentFragment.CodeListCallback() {
            @Override
            public void onStart() {
                if(handler==null) return;
                handler.sendMessage(Message.obtain(handler, 8575495));
            }
            @Override
            public void onCodes(String[] result) {
                if(handler==null) return;
                handler.sendMessage(Message.obtain(handler, 7859631, result));
            }
        };
        if(includeSsi) {
            requestQuoteNames(callback, requestUrl, codes, addFilter);
        } else {
            requestWithCallback(callback, requestUrl, codes, addFilter);
        }
    }
    public static void requestRefreshWithList(String url,List<String> codeList,final Handler handler, String addFilter, boolean includeSsi) {
        // Joins the list with commas through MarketDataUtils before the encoding in the request
        // path.
        requestRefresh(url,MarketDataUtils.joinWithComma(codeList), handler, addFilter, includeSsi);
    }
    /**
     * The listener is cast without checking, so it must actually accept List<String>. The codes
     * are not put into the URL; they go to the dispatcher's last argument. A null listener sends
     * nothing.
     */
    public static void requestPlain(Response.Listener<? extends List> listener, Response.ErrorListener errorListener,
                                    String url, String codes) {
        if (listener != null) {
            RequestDispatcher.requestList((Response.Listener<List<String>>) listener, errorListener, buildUrl(url,null), codes);
        }
    }
    public static void requestWithData(Response.Listener<? extends List> listener, Response.ErrorListener errorListener,
                                       String url, String filter) {
        if (listener != null) {
            RequestDispatcher.requestList((Response.Listener<List<String>>) listener, errorListener, buildUrl(url,filter), null);
        }
    }
    public static void requestSortedList(final Handler handler, String url,String section,String category,
                                         String sortField, String sortOrder,int offset, int limit,
                                         String shareType, String region){
        // None of these values is encoded, and orders is always sent empty. For example, offset 20
        // and limit 20 give "&from=20&size=20".
        String filters = "reqID=" + section
                + "&category=" + category
                + "&sortFieldID=" + sortField
                + "&sort=" + sortOrder
                + "&from=" + offset
                + "&size=" + limit
                + "&orders=&filters=" + region;
        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Row 2 is read as the timestamp when the reply has at least three rows; otherwise
                // an empty string is posted with what=8575494.
                String timestamp = response!=null && response.size()>=3?response.get(2):"";
                handler.sendMessage(Message.obtain(handler, 8575494,timestamp));
            }
        }, new AppSession.RefreshErrorListener(){
            @Override
            public void onErrorResponse(ResponseError error) {
                // The default RefreshErrorListener handling runs first, then what=8575495 is
                // posted.
                super.onErrorResponse(error);
                handler.sendMessage(Message.obtain(handler, 8575495));
            }
        }, buildUrl(url,filters), null);
    }
    /**
     * onSuccess gets the codes in reply order and a map holding "time" plus one column map per
     * code.
     */
    public interface ResultCallback {
        void onSuccess(List<String> dataList, HashMap<String, Object> dataMap);
        void onFailure();
    }
    public static void requestCustomFieldList(final ResultCallback callback,String url,String section,
                                              String category, String sortField, String sortOrder,
                                              int offset, int limit,String customFields, String region,
                                              final boolean showSnackbar){
        // Only customFields is URL-encoded; every other value is appended as given.
        String filters = "reqID=" + section
                + "&category=" + category
                + "&sortFieldID=" + sortField
                + "&sort=" + sortOrder
                + "&from=" + offset
                + "&size=" + limit
                + "&filters=" + region;
        String path = filters;
        if (!TextUtils.isEmpty(customFields)) {
            path = filters + "&customFields=" + encodeQuery(customFields);
        }

        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                String timestamp;
                String[] fields;
                List<String> codeList = new ArrayList<>();
                HashMap<String, Object> dataMap = new HashMap<>();
                try {
                    // Row 1 is the time and row 2 holds the field ids, with "1" marking the code
                    // column; rows from index 3 on are values. For example, a header splitting
                    // into [1,5,6] and a row into [600000,10.2,3] give codeList ["600000"] and
                    // dataMap "600000" → {"5":"10.2","6":"3"}.
                    timestamp = response.size() > 1? response.get(1): "";
                    dataMap.put("time",timestamp);
                    fields = StringUtil.splitFields(response.get(2));
                    for (int i = 3; i < response.size(); i++) {
                        String[] values = StringUtil.splitFields(response.get(i));
                        HashMap<String, String> map = new HashMap<>();
                        String code = null;
                        // A row whose cell count differs from the header count contributes neither
                        // a code nor a map.
                        if (values.length == fields.length) {
                            for (int j = 0; j < values.length; j++) {
                                if ("1".equals(fields[j])) {
                                    code = values[j];
                                    codeList.add(code);
                                } else {
                                    map.put(fields[j], values[j]);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(code)) {
                            dataMap.put(code, map);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(codeList, dataMap);
                }
            }
        }, new AppSession.RefreshErrorListener(){
            @Override
            public void onErrorResponse(ResponseError error) {
                // showSnackbar decides whether the default RefreshErrorListener handling runs.
                // onFailure is called either way.
                if(showSnackbar) {
                    super.onErrorResponse(error);
                }
                if (callback!=null) {
                    callback.onFailure();
                }
            }
        }, buildUrl(url,path), null);
    }
    /**
     * Builds the same ranking filter as requestCustomFieldList, but only the timestamp in row 2 is
     * passed on, through getCodeName; errors are reported through onStart.
     */
    public static void requestCustomCodes(final RefreshContentFragment.CodeRefreshCallback callback,String url,String section,
                                          String category, String sortField, String sortOrder,
                                          int offset, int limit,String customCodes, String region,
                                          final boolean showSnackbar){
        String filters = "reqID=" + section
                + "&category=" + category
                + "&sortFieldID=" + sortField
                + "&sort=" + sortOrder
                + "&from=" + offset
                + "&size=" + limit
                + "&filters=" + region;
        String path = filters;
        if (!TextUtils.isEmpty(customCodes)) {
            path = filters + "&customCodes=" + encodeQuery(customCodes);
        }

        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                String timestamp = response!=null && response.size()>=3?response.get(2):"";
                if (callback!=null) {
                    callback.getCodeName(timestamp);
                }
            }
        }, new AppSession.RefreshErrorListener(){
            @Override
            public void onErrorResponse(ResponseError error) {
                if(showSnackbar) {
                    super.onErrorResponse(error);
                }
                if (callback!=null) {
                    callback.onStart();
                }
            }
        }, buildUrl(url,path), null);
    }

    public static void requestPaged(Response.Listener<List<String>> listener, Response.ErrorListener errorListener,String url,
                                    String codes, String condition, int start, int end) {
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        // The condition is appended unencoded after the encoded codes, so it must bring its own
        // leading "&".
        String filter = TextUtils.isEmpty(condition) ? "code=" + encodeQuery(codes) : "code=" + encodeQuery(codes) + condition;
        RequestDispatcher.requestPaged(buildUrl(url,filter), listener, start, end, errorListener);
    }

    /**
     * The address is not passed through buildUrl, so it must already be complete. An empty address
     * sends nothing.
     */
    public static void requestWithParams(String url, Map<String, String> params,
                                         Response.Listener<List<String>> listener, Response.ErrorListener errorListener) {
        if (!TextUtils.isEmpty(url)) {
            RequestDispatcher.requestWithParams(url, params, listener, errorListener);
        }
    }
    public static void requestWithCodesCallback(final RefreshContentFragment.CodeListCallback callback,String url,String codes, String addFilter){
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        String filter = TextUtils.isEmpty(addFilter) ? "code=" + encodeQuery(codes) : "code=" + encodeQuery(codes) + addFilter;
        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response){
                List<String> list = response;
                // The first eight rows fill the code array and the rest go to the data manager.
                // For example, a 10-row reply gives codes from rows 0–7 and data ["1,1,1", row 8,
                // row 9]. Replies with fewer than eight rows leave the trailing slots null.
                String[] codes = new String[8];
                if(list!=null && list.size()>0) {
                    Vector<String> data = new Vector<>();
                    String snapshotKey = "1,1,1";
                    data.add(snapshotKey);
                    for (int i = 0; i < list.size(); i++) {
                        if (i < codes.length) {
                            codes[i] = list.get(i);
                        } else {
                            data.add(list.get(i));
                        }
                    }
                    AppInitializer.initDataLoader();
                    AppSession.workerPool.execute(new Runnable(){
                        @Override
                        public void run(){
                            AppInitializer.getDataManager().update(data);
                        }
                    });
                }
                // Runs on the response thread even for a null or empty reply, which gives an
                // all-null array. It does not wait for the queued data-manager update.
                if(callback!= null){
                    callback.onCodes(codes);
                }
            }
        }, new AppSession.RefreshErrorListener(){
            @Override
            public void onErrorResponse(ResponseError error) {
                // The default RefreshErrorListener handling runs first, then the failure is
                // reported through onStart.
                super.onErrorResponse(error);
                if (callback!= null) {
                    callback.onStart();
                }
            }
        }, buildUrl(url,filter), null);
    }
    public static void requestPlainLogged(Response.Listener<List<String>> listener, Response.ErrorListener errorListener,
                                          String url, String codes) {
        if (listener != null) {
            // Logs the raw address and codes before buildUrl rewrites the address.
            AppLog.debug("RequestCommand", url + codes);
            RequestDispatcher.requestCommonList(listener, errorListener, buildUrl(url,null), codes);
        }
    }
    @Keep
    public static List<String> retrieveCodesName(List<String> commonDataList){
        List<String> result = new ArrayList<>();
        if(commonDataList==null || commonDataList.size()<4){
            return result;
        }
        String[] field = commonDataList.get(2).split(",");
        Map<String, String> map = new HashMap<>();
        String name = null;
        String code = "";
        for (int i = 3; i < commonDataList.size(); i++) {
            try {
                String[] fields_value = StringUtil.splitFields(commonDataList.get(i));
                for (int j = 0; j < fields_value.length; j++) {
                    // Empty cells are stored as null, and short rows null-fill the remaining
                    // header columns. For a row no longer than the header, every header key is
                    // therefore reset, so the shared map carries no value over from the row
                    // before.
                    if (!TextUtils.isEmpty(fields_value[j])) {
                        map.put(field[j], fields_value[j]);
                    }else{
                        map.put(field[j], null);
                    }
                }
                if(fields_value.length<field.length){
                    for (int v = fields_value.length; v < field.length; v++) {
                        map.put(field[v], null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(map.containsKey("1")) {
                code = map.get("1") == null ? "" : map.get("1");
            }
            if(map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                name = AppSession.pickLocalizedText(map.get("2"),
                        map.get("3"),
                        map.get("4"));
            }
            // A null pick adds no entry for this row.
            if(name==null){
                name = "";
            }else{
                name = code + "|" + name;
                result.add(name);
            }
        }
        return result;
    }

    @Keep
    public static String retrieveName(List<String> commonDataList){
        String result = "";
        if(commonDataList==null || commonDataList.size()<4){
            return result;
        }
        String[] field = commonDataList.get(2).split(",");
        Map<String, String> map = new HashMap<>();
        String name = null;
        String code = "";
        try {
            String[] fields_value = StringUtil.splitFields(commonDataList.get(3));
            for (int j = 0; j < fields_value.length; j++) {
                // Unlike retrieveCodesName, empty cells are not stored. An empty code cell
                // therefore leaves code as "", and a name takes part only if at least one of its
                // columns is non-empty or lies past the row's end.
                if (!TextUtils.isEmpty(fields_value[j])) {
                    map.put(field[j], fields_value[j]);
                }
            }
            if(fields_value.length<field.length){
                for (int v = fields_value.length; v < field.length; v++) {
                    map.put(field[v], null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(map.containsKey("1") && map.get("1")!=null) {
            code = map.get("1");
        }
        if(map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            name = AppSession.pickLocalizedText(map.get("2"),
                    map.get("3"),
                    map.get("4"));
        }
        if(name!=null){
            result =code + "|" + name;
        }
        return result;
    }

    @Keep
    public static List<String> retrieveUSCodesName(List<String> commonDataList){
        List<String> result = new ArrayList<>();
        if(commonDataList==null || commonDataList.size()<4){
            return result;
        }
        String[] field = commonDataList.get(2).split(",");
        Map<String, String> map = new HashMap<>();
        String name = null;
        String code = "";
        for (int i = 3; i < commonDataList.size(); i++) {
            try {
                String[] fields_value = StringUtil.splitFields(commonDataList.get(i));
                for (int j = 0; j < fields_value.length; j++) {
                    if (!TextUtils.isEmpty(fields_value[j])) {
                        map.put(field[j], fields_value[j]);
                    }else{
                        map.put(field[j], null);
                    }
                }
                if(fields_value.length<field.length){
                    for (int v = fields_value.length; v < field.length; v++) {
                        map.put(field[v], null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(map.containsKey("1")) {
                code = map.get("1") == null ? "" : map.get("1");
            }
            if(map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                name = AppSession.pickUsLocalizedText(map.get("2"),
                        map.get("3"),
                        map.get("4"));
            }
            if(name==null){
                name = "";
            }else{
                name = code + "|" + name;
                result.add(name);
            }
        }
        return result;
    }

    public static void requestQuoteNames(final RefreshContentFragment.CodeListCallback callback,String url,String codes, String addFilter){
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        String filter = TextUtils.isEmpty(addFilter) ? "code=" + encodeQuery(codes) : "code=" + encodeQuery(codes) + addFilter;
        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response){
                List<String> list = response;
                // Rows 0 and 1 go to a two-slot array handed to onCodes; rows from 2 on are
                // applied to the data manager behind the "1,1,1" head.
                String[] codes = new String[2];
                if(list!=null && list.size()>0) {
                    Vector<String> data = new Vector<>();
                    String snapshotKey = "1,1,1";
                    data.add(snapshotKey);
                    for (int i = 0; i < list.size(); i++) {
                        if (i==0) {
                            codes[0] = list.get(0);
                        }else if (i==1) {
                            codes[1] = list.get(1);
                        } else {
                            data.add(list.get(i));
                        }
                    }
                    AppInitializer.initDataLoader();
                    AppSession.workerPool.execute(new Runnable(){
                        @Override
                        public void run(){
                            AppInitializer.getDataManager().update(data);
                        }
                    });
                }
                if(callback!= null){
                    callback.onCodes(codes);
                }
            }
        }, new AppSession.RefreshErrorListener(){
            @Override
            public void onErrorResponse(ResponseError error) {
                // Runs the default RefreshErrorListener handling before the failure is reported
                // through onStart.
                super.onErrorResponse(error);
                if (callback!= null) {
                    callback.onStart();
                }
            }
        }, buildUrl(url,filter), null);
    }

    /**
     * Requests a plain string reply. The number is not placed in the URL; it goes to the
     * dispatcher's last argument.
     */
    @Keep
    public static void send4StringCommon(Response.Listener<String> listener, Response.ErrorListener errorListener,
                                         String url, String number) {
        if (listener != null) {
            AppLog.debug("RequestCommand", url + number);
            RequestDispatcher.requestString(listener, errorListener,  buildUrl(url,null), number);
        }
    }

    @Keep
    public static void send4StringData(Response.Listener<String> listener, Response.ErrorListener errorListener,
                                       String baseURL, String filter) {
        if (listener != null) {
            // The filter is joined into the address by buildUrl, and a null listener sends
            // nothing.
            RequestDispatcher.requestString(listener, errorListener, buildUrl(baseURL,filter), null);
        }
    }

    /**
     * Splits the reply like requestWithCallback, but the data rows are turned into an
     * ItemContainer by a new QuoteSnapshotProcessor on the worker pool instead of going to the
     * data manager. For that reason initDataLoader is not called here.
     */
    private static void requestWithErrorListener(final RefreshContentFragment.CodeListResultCallback callback,String url,String codes, String addFilter,
                                                 Response.ErrorListener errorListener){
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        String filter = TextUtils.isEmpty(addFilter) ? "code=" + encodeQuery(codes) : "code=" + encodeQuery(codes) + addFilter;
        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response){
                List<String> list = response;
                String[] codes = new String[2];
                if(list!=null && list.size()>0) {
                    Vector<String> data = new Vector<>();
                    String snapshotKey = "1,1,1";
                    data.add(snapshotKey);
                    for (int i = 0; i < list.size(); i++) {
                        if (i==0) {
                            codes[0] = list.get(0);
                        }else if (i==1) {
                            codes[1] = list.get(1);
                        } else {
                            data.add(list.get(i));
                        }
                    }
                    AppSession.workerPool.execute(new Runnable(){
                        @Override
                        public void run(){
                            QuoteSnapshotProcessor processor = new QuoteSnapshotProcessor();
                            ItemContainer itemContainer = processor.processMessage(data);
                            if(callback!= null){
                                callback.onResult(itemContainer);
                            }
                        }
                    });
                }
                // onCodes runs on the response thread without waiting for the queued onResult, so
                // callers must not assume onResult came first. A null or empty reply gives onCodes
                // two nulls and never calls onResult.
                if(callback!= null){
                    callback.onCodes(codes);
                }
            }
        },errorListener, buildUrl(url,filter), null);
    }

    /**
     * Uses a plain ErrorListener, so a failure only reaches onStart and skips
     * RefreshErrorListener's default handling. sendSnapshotRequest passes a null callback, which
     * leaves the data-manager update as the only effect.
     */
    public static void requestWithCallback(final RefreshContentFragment.CodeListCallback callback,String requestUrl,String codes, String addFilter){
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        String filter = TextUtils.isEmpty(addFilter) ? "code=" + encodeQuery(codes) : "code=" + encodeQuery(codes) + addFilter;
        RequestDispatcher.requestList(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response){
                List<String> list = response;
                String[] codes = new String[2];
                if(list!=null && list.size()>0) {
                    Vector<String> data = new Vector<>();
                    String snapshotKey = "1,1,1";
                    data.add(snapshotKey);
                    for (int i = 0; i < list.size(); i++) {
                        if (i==0) {
                            codes[0] = list.get(0);
                        }else if (i==1) {
                            codes[1] = list.get(1);
                        } else {
                            data.add(list.get(i));
                        }
                    }
                    AppInitializer.initDataLoader();
                    AppSession.workerPool.execute(new Runnable(){
                        @Override
                        public void run(){
                            AppInitializer.getDataManager().update(data);
                        }
                    });
                }
                if(callback!= null){
                    callback.onCodes(codes);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                if (callback!= null) {
                    callback.onStart();
                }
            }
        }, buildUrl(requestUrl,filter), null);
    }

    public static void requestWithDefaultError(final RefreshContentFragment.CodeListResultCallback callback, String url, String codes, String addFilter) {
        // Reports a failure only through onStart, with no default error handling.
        requestWithErrorListener(callback, url, codes, addFilter, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    public static void updateCodeListAsync(String code, final List<String> codes, String urlParams) {
        AppSession.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                // The code check and the copy of codes both happen on the worker thread, so
                // changes the caller makes to codes before the task runs are seen.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                List<String>  codeList = new ArrayList<>();
                codeList.add(code);
                List<String> dataList = new ArrayList<>(codes);
                if(codeList.size() == 0) {
                    return;
                }
                // When the dispatcher is not ready, NoticeHelper.show(1) is called and the update
                // is dropped, not retried.
                if (!RequestDispatcher.isReady()) {
                    NoticeHelper.show(1);
                    return;
                }
                if (codeList.size() > 0 && dataList.size() > 0) {
                    RequestDispatcher.submitCodes("1", codeList, dataList, urlParams);
                }
            }
        });
    }

    public static void updateCodeListsAsync(final List<String> codes, final List<String> values, String urlParams) {
        // Copies are taken on the caller thread. Null lists throw here, before anything is queued.
        final List<String> codeCopy = new ArrayList<>(codes);
        final List<String> valueCopy = new ArrayList<>(values);
        AppSession.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                // An empty code list returns before the readiness check, so no notice is shown for
                // empty input.
                if(codeCopy.size() == 0) {
                    return;
                }
                if (!RequestDispatcher.isReady()) {
                    NoticeHelper.show(1);
                    return;
                }
                if (codeCopy.size() > 0 && valueCopy.size() > 0) {
                    RequestDispatcher.submitCodes("1", codeCopy, valueCopy, urlParams);
                }
            }
        });
    }

    /**
     * Blocks the calling thread with no timeout until the worker task returns. -1 is returned if
     * the wait is interrupted or the dispatcher call throws.
     */
    public static int fetchIntResult(final String command, final int index, final String extra, final String code, final String market, final String field,
                                     final int start, final int count, final String sort, final String filter, final String url) {
        Future<Integer> submit = AppSession.workerPool.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return RequestDispatcher.fetchIntResult(command, index, extra, code, market, field, start, count, sort, filter, url);
            }
        });
        int result = -1;
        try {
            result = submit.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** The Shanghai and Shenzhen index servers, filled into the index address strings. */
    public static String shServer = "sh";
    public static String szServer = "sz";

    /**
     * Asks for the market status of the codes; the answer's entries go to the callback, a failed
     * request to onFailure.
     */
    public static void sendStatusRequest(final app.home2.StatusCallback callback, String url, String codes, String filter) {
        // The filter is concatenated straight onto the address instead of going through buildUrl's
        // query joining. requestPlain still applies buildUrl with no filter, so the {arg} and
        // scheme handling still happen.
        requestPlain(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                callback.onStatus(response.toArray(new String[0]));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                callback.onFailure();
            }
        }, filter == null ? url : url + filter, codes);
    }

    /** The bid/ask (BMP) quote server, filled into the BMP address. */
    public static String bmpServer = "bmp";

    /**
     * Asks the snapshot server for the fields of the codes (type 2: quotes); the answer goes to the
     * data manager like any quote reply.
     */
    public static void sendSnapshotRequest(List<String> codes, List<String> fields, String type) {
        // The field list is joined with commas and appended unencoded after the encoded codes.
        // With a null callback, errors are silent and the reply only updates the data manager.
        requestWithCallback(null, AppSession.getUrl(StringRes.snapshotUrl, contentPath), MarketDataUtils.joinWithComma(codes),
                "&field=" + MarketDataUtils.joinWithComma(fields) + "&type=" + type);
    }
}
