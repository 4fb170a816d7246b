/*
 * Fetches quote reference data from several remote sources and routes each response, tagged with a
 * request code, through processData and formatData. formatData hands the text to the parser
 * callback registered for that code in DataLoadScreen's watch map, copies trading-day vectors for
 * codes 17, 65, 75 and 87_US, records the code in AppStateHelper.uniqueCodes and may persist the
 * raw text. processData drops codes already recorded there, except those four, so a repeated
 * response is not parsed twice. getCodes lists the expected codes and getMissingCodes lists those
 * whose target data is still empty, each split into a default group and a US group.
 */
package app.quote.util;

import app.res.StringRes;

import app.news.NewsHelper;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.storage.staticdata.DataLoadScreen;
import com.talrotia.library.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.model2.SummaryBundle;

import app.quote3.QuoteDataCore;

import quote.core.CoreConnectionManager;
import quote.core.UsCacheKeys;
import quote.core.QuoteCacheKeys;
import quote.core.ApiModelRegistry;
import quote.core.SnapshotDataHandler;

import app.core.UsCoreHelper;

import app.event.DataEvent;

import config.Listener;

import market.Market;

import app.parser.ResultCallback;

import compinfo.CompInfoUtil;

/**
 * Loads remote quote reference data.
 *
 * Responsibilities:
 *  - fetch remote data blobs (common lists, forex, index, etc)
 *  - process and format responses
 *  - forward parsed data into DataManager
 *  - manage initialization flags and missing code checks
 */
public class QuoteDataLoader {

    // subscription group codes
    String[] defaultGroups = {"70", "4,7,9,18,19,37,40,43,60", "8,39,77,78,79,41,81", "index_json", "future_json"};

    int pendingIndex = 0;

    /**
     * Built on first use by getCodes(false) from defaultGroups and reused after that.
     */
    private List codes;
    /**
     * Built on first use by getCodes(true) with four fixed codes.
     */
    private List usCodes;
    private int lastIndex = -1;

    // ---------------- Format / dispatch ----------------

    public void processData(String requestCode, String rawData, boolean needStore) {
        if (requestCode.equals("90")) {
            Log.i("devuser", "finishInitBrokerNames  刚来 code:" + requestCode);
        }
        // Codes 17, 65, 75 and 87_US always pass, because formatData copies fresh trading-day
        // vectors from them on each call. Any other code already recorded in uniqueCodes is
        // dropped here.
        if (!"17".equals(requestCode) && !"65".equals(requestCode) && !"75".equals(requestCode) && !"87_US".equals(requestCode) && AppStateHelper.uniqueCodes.contains(requestCode)) {
            return;
        }
        // 更新缓存 和 实时数据管理
        formatData(requestCode, rawData, needStore);
    }

    public void formatData(String requestCode, String rawData, boolean needStore) {
        boolean exceptionCaught = false;

        // The parser is found by request code. If none is registered, parsing and the trading-day
        // copies are skipped, but the code can still be recorded and stored below.
        ResultCallback callback = (ResultCallback) DataLoadScreen.getWatchMap().get(requestCode);
        if (requestCode.equals("90")) {
            Log.i("devuser", "format108Data  " + requestCode + "  " + callback);
        }
        if (callback != null) {
            try {
                // A parser exception is printed and sets exceptionCaught, which stops the code
                // from being recorded or stored below. The trading-day vectors are still copied
                // after a failed parse.
                callback.parse(requestCode, "108", rawData);
            } catch (Exception e) {
                exceptionCaught = true;
                e.printStackTrace();
            }
            if ("17".equals(requestCode)) {
                AppStateHelper.pendingSymbols = DataLoadScreen.getDateVector();
                CompInfoUtil.tradeDay = AppStateHelper.getFirstVector();
                // On the main thread the value is set directly; from any other thread it is
                // posted.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    LiveDataBus.getInstance().with("TradeDay").setValue(CompInfoUtil.tradeDay);
                } else {
                    LiveDataBus.getInstance().with("TradeDay").postValue(CompInfoUtil.tradeDay);
                }
                NewsHelper.refreshAuthors();
            } else if ("65".equals(requestCode)) {
                CompInfoUtil.tradeDay65 = AppStateHelper.getSecondVector();
            } else if ("75".equals(requestCode)) {
                CompInfoUtil.tradeDay75 = AppStateHelper.getThirdVector();
            } else if ("87_US".equals(requestCode)) {
                CompInfoUtil.tradeDayUs = AppStateHelper.getFourthVector();
            }

        }
        if ("90".equals(requestCode)) {
            Log.i("devuser", "format108Data完后 是否exception   " + exceptionCaught + "  " + rawData);
        }
        // Empty data or a failed parse keeps the code out of uniqueCodes, so a later processData
        // call for that code parses it again.
        if (StringUtil.isEmpty(rawData) || exceptionCaught) return;
        AppStateHelper.uniqueCodes.add(requestCode);
        // Raw text is persisted only when needStore is true and the code is not 17, 65, 75, 87_US,
        // 81 or 37.
        if (needStore && !"17".equals(requestCode) && !"65".equals(requestCode) && !"75".equals(requestCode)
                && !"87_US".equals(requestCode) && !"81".equals(requestCode)
                && !"37".equals(requestCode)) {
            // 保存数据
            AppInitializer.putStoredValue(requestCode, rawData);
        }
    }

    // ---------------- Codes ----------------

    public List getCodes(boolean isBase) {
        // Each group string is split on commas, so "4,7,9,18" adds four codes. The default list is
        // built once; group strings repeat no code.
        if (!isBase) {
            if (codes == null) {
                codes = new ArrayList();
                String[] defaultGroups = this.defaultGroups;
                if (defaultGroups != null && defaultGroups.length > 0) {
                    for (String group : defaultGroups) {
                        codes.addAll(MarketDataUtils.arrayToList(group.split(",")));
                    }
                }
            }
        } else if (isBase && usCodes == null) {
            usCodes = new ArrayList();
            usCodes.add("90_US");
            usCodes.add("MS_IB");
            usCodes.add("us_etf_sort");
            usCodes.add("94_US");
        }
        // Callers get a new copy, so changing the returned list leaves the cached one untouched.
        return isBase ? new ArrayList(usCodes) : new ArrayList(codes);
    }

    // ---------------- Missing Codes ----------------

    public List[] getMissingCodes() {
        // Each check links one DataLoadScreen or AppStateHelper structure to the code that fills
        // it; for example, an empty or null spreadLevels adds "7". A code is listed when its
        // structure is null or empty.
        List hkMissingKeys = new ArrayList();
        if (DataLoadScreen.getWarrantUnderlyingList().size() == 0) {
            hkMissingKeys.add("60");
        }
        if (DataLoadScreen.getDerivedCodes().size() == 0) {
            hkMissingKeys.add("70");
        }
        if (DataLoadScreen.dateArrayList == null || DataLoadScreen.dateArrayList.size() == 0) {
            hkMissingKeys.add("5");
        }
        if (DataLoadScreen.spreadLevels == null || DataLoadScreen.spreadLevels.size() == 0) {
            hkMissingKeys.add("7");
        }
        if (DataLoadScreen.warrantType == null || DataLoadScreen.warrantType.size() == 0) {
            hkMissingKeys.add("8");
        }
        if (DataLoadScreen.codeToName == null || DataLoadScreen.codeToName.size() == 0) {
            hkMissingKeys.add("4");
        }
        if (AppStateHelper.getSessionConfigs() == null || AppStateHelper.getSessionConfigs().size() == 0) {
            hkMissingKeys.add("18");
        }
        if (DataLoadScreen.symbolArray == null || DataLoadScreen.symbolArray.length == 0) {
            hkMissingKeys.add("9");
        }
        if (DataLoadScreen.codeListV == null || DataLoadScreen.codeListV.size() == 0) {
            hkMissingKeys.add("19");
        }
        if (DataLoadScreen.codeToAltCode == null || DataLoadScreen.codeToAltCode.size() == 0) {
            hkMissingKeys.add("40");
        }
        if (DataLoadScreen.sectorCodes == null || DataLoadScreen.sectorCodes.size() == 0) {
            hkMissingKeys.add("37");
        }
        if (DataLoadScreen.groupCodes == null || DataLoadScreen.groupCodes.size() == 0) {
            hkMissingKeys.add("41");
        }
        if (DataLoadScreen.linkedCodes == null || DataLoadScreen.linkedCodes.size() == 0) {
            hkMissingKeys.add("39");
        }
        if (DataLoadScreen.chartMap == null || DataLoadScreen.chartMap.size() == 0) {
            hkMissingKeys.add("43");
        }
        if (DataLoadScreen.codeOrder == null || DataLoadScreen.codeOrder.size() == 0) {
            hkMissingKeys.add("77");
        }
        if (DataLoadScreen.sortedCodes == null || DataLoadScreen.sortedCodes.size() == 0) {
            hkMissingKeys.add("78");
        }
        if (DataLoadScreen.futuresCodes == null || DataLoadScreen.futuresCodes.size() == 0) {
            hkMissingKeys.add("79");
        }
        if (DataLoadScreen.getEtfList().size() == 0) {
            hkMissingKeys.add("81");
        }
        if (DataLoadScreen.regionMap == null || DataLoadScreen.regionMap.size() == 0) {
            hkMissingKeys.add("index_json");
        }

        if (DataLoadScreen.indexItems == null || DataLoadScreen.indexItems.size() == 0) {
            hkMissingKeys.add("future_json");
        }

        // The US checks cover the four codes returned by getCodes(true).
        List usMissingKeys = new ArrayList();
        if (DataLoadScreen.indexCodes == null || DataLoadScreen.indexCodes.size() == 0) {
            usMissingKeys.add("90_US");
        }
        if (DataLoadScreen.spreadInfoMap == null || DataLoadScreen.spreadInfoMap.size() == 0) {
            usMissingKeys.add("94_US");
        }
        if (DataLoadScreen.getNameMap() == null || DataLoadScreen.getNameMap().size() == 0) {
            usMissingKeys.add("MS_IB");
        }
        if (DataLoadScreen.getEtfSortList() == null || DataLoadScreen.getEtfSortList().size() == 0) {
            usMissingKeys.add("us_etf_sort");
        }

        // Index 0 holds the missing codes of the default group and index 1 those of the US group.
        return new List[]{hkMissingKeys, usMissingKeys};
    }

    // ---------------- Commands ----------------

    public void requestCommonList() {
        // MS_IB and us_etf_sort each get their own request. Every other US code loses its "_US"
        // suffix and is joined with commas, so 90_US and 94_US give "90,94," for a single
        // commonList subscription.
        List isBaseCodes = getCodes(true);
        if (isBaseCodes != null && isBaseCodes.size() > 0) {
            String remainingCodesCsv = "";
            for (Object o : isBaseCodes) {
                String code = (String) o;
                if ("MS_IB".endsWith(code)) {
                    requestMsIb();
                } else if ("us_etf_sort".equals(code)) {
                    requestUsEtfSort();
                } else {
                    remainingCodesCsv += code.replace("" + "_US", "") + ",";
                }
            }

            // Results of this subscription go to a new SnapshotDataHandler under us458AllCodesKey;
            // they do not pass through processData.
            QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();
            SnapshotDataHandler snapshotDataHandler = new SnapshotDataHandler();

            core.subscribeQuoteInternal(
                    UsCacheKeys.us458AllCodesKey,
                    snapshotDataHandler,
                    Market.US_CORE,
                    ApiModelRegistry.getApiModel("commonList"),
                    MarketDataUtils.splitToList(remainingCodesCsv, ","),
                    new HashMap<>(),
                    0
            );
        }
    }

    public void requestFutureJson(Response.ErrorListener errorListener) {
        // The URL comes from string resources. A non-empty response is handed to processData as
        // future_json with storing on, and a null errorListener is passed through as it is.
        String url = AppStateHelper.getString(StringRes.futureJsonUrl);
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!StringUtil.isEmpty(response))
                    processData("future_json", response, true);
            }
        }, errorListener, url, null);
    }

    public void requestQuoteData() {
        RequestCommand.requestWithData(new Response.Listener<List>() {
            @Override
            public void onResponse(List response) {
                // Walks the returned lines. "content" opens a new vector seeded with "1,1,1"; the
                // two lines after that marker are skipped, and later lines are appended until
                // "*****" closes the block. For example, content, a, b, x, y, ***** gives the
                // vector 1,1,1 then x then y. "content_rt" opens a forex block that adds no
                // vector.
                Vector curVec = null;
                int contentIndex = -1;
                int forexIndex = -1;
                int length = response.size();
                List vectors = new ArrayList();
                for (int i = 0; i < length; i++) {
                    if ("content".equals(response.get(i))) {
                        contentIndex = i;
                        curVec = new Vector();
                        curVec.add("1,1,1");
                        vectors.add(curVec);
                    } else {

                        if ("content_rt".equals(response.get(i))) {
                            forexIndex = i;
                            // Setting contentIndex too makes the forex lines pass the contentIndex
                            // check below, with offsets counted from this marker.
                            contentIndex = forexIndex;
                        }
                        if ("*****".equals(response.get(i))) {
                            contentIndex = -1;
                            curVec = null;
                            continue;
                        }

                        if (contentIndex != -1) {
                            int offset = i - contentIndex;

                            // handle forex blob
                            if (forexIndex != -1) {
                                // Only the line four places after content_rt is used, as
                                // FOREX_CURRENCY. After it both indexes reset, so lines up to the
                                // next "content" marker are ignored.
                                if (offset == 4) {
                                    String forexCurrency = (String) response.get(i);
                                    processData("FOREX_CURRENCY", forexCurrency, true);
                                    forexIndex = -1;
                                    contentIndex = -1;
                                }
                                continue;
                            }

                            // skip the two lines following the marker
                            if (offset == 1 || offset == 2) {
                                continue;
                            } else {
                                // This is reached only inside a content block, where curVec is the
                                // vector opened by the latest "content" marker.
                                curVec.add((String) response.get(i));
                            }
                        }
                    }
                }
                if (vectors.size() > 0) {
                    for (Object o : vectors) {
                        final Vector f = (Vector) o;
                        if (f != null) {
                            // For each block the data loader is initialised on the response
                            // thread, and loadContent then runs on the worker pool.
                            AppInitializer.initDataLoader();
                            AppStateHelper.workerPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    AppInitializer.getDataManager().loadContent(f);
                                }
                            });
                        }
                    }
                }
            }
        }, null, AppStateHelper.getString(StringRes.quoteDataUrl), null);
        // The index and future JSON requests are sent at once, without waiting for the quote data
        // response.
        requestIndexJson(null);
        requestFutureJson(null);
    }

    public void requestIndexJson(Response.ErrorListener errorListener) {
        // Same flow as requestFutureJson, with index_json as the code passed to processData.
        String url = AppStateHelper.getString(StringRes.indexJsonUrl);
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!StringUtil.isEmpty(response))
                    processData("index_json", response, true);
            }
        }, errorListener, url, null);
    }

    public void requestMsIb() {
        // No error listener is passed; only a non-empty response reaches processData as MS_IB.
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response))
                    processData("MS_IB", response, true);
            }
        }, null, AppStateHelper.getString(StringRes.msIbUrl), null);
    }


    /**
     * 订阅etf
     */
    public void requestUsEtfSort() {

        // Subscribes to a sort request whose API model depends on whether US quotes are enabled.
        // The response is handled once in the listener below.
        QuoteDataCore core = CoreConnectionManager.getInstance().getOrCreateCore();

        // 构建 quote 请求参数
        Map params =
                ApiModelRegistry.buildRequestParams(
                        6,
                        "16",
                        Arrays.asList(new String[]{"1"}),
                        "A",
                        0,
                        5000,
                        "(16=ETF%7C16=CEF%7C16=ETN)",
                        null
                );

        // 订阅 quote
        core.subscribeChartInternal(
                UsCacheKeys.usEtfSortKey,
                new Listener() {
                    @Override
                    public void onResult(DataEvent dataEvent) {
                        if (dataEvent.getData() instanceof SummaryBundle) {
                            // Unsubscribing on the first SummaryBundle makes this a single fetch.
                            // Its quotes are joined with commas and stored as us_etf_sort. Results
                            // of any other type are ignored, and the subscription stays open.
                            core.unsubscribeSortSimple(UsCacheKeys.usEtfSortKey);
                            String result = MarketDataUtils.joinWithComma(
                                    ((SummaryBundle) dataEvent.getData()).getQuotes()
                            );
                            if (!TextUtils.isEmpty(result)) {
                                processData("us_etf_sort", result, true);
                            }
                        }
                    }
                },
                Market.US_CORE,
                ApiModelRegistry.getApiModel(
                        UsCoreHelper.isUsQuoteEnabled() ? QuoteCacheKeys.commonSortKey : QuoteCacheKeys.commonSortDlKey
                ),
                params,
                0,
                false
        );
    }
}
