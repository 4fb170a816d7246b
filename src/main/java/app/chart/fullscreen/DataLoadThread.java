/*
 * Waits on a background thread until the reference data a FullChartFragment needs is loaded, then
 * restores the chart through the fragment's handler. It scans the fragment's requiredCodes and the
 * trade-day values in CompInfoUtil, requests only what is missing through the common-list request,
 * the US core subscription, or the index and future JSON loaders, and then polls
 * fragment.isDataReady every 500 ms. The loop ends when the data is ready or
 * fragment.requestCancelled becomes true. Only when ready are restoreFromPrefs and then
 * restoreState posted, in that order, so the ViewModel is seeded before data is requested.
 */
package app.chart.fullscreen;

import android.os.Bundle;
import android.text.TextUtils;

import app.res.StringRes;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;

import compinfo.CompInfoUtil;

import market.Market;

import quote.core.ApiModelRegistry;
import quote.core.CoreConnectionManager;
import quote.core.SnapshotDataHandler;
import quote.core.UsCacheKeys;

import java.util.HashMap;

class DataLoadThread extends Thread {
    final FullChartFragment fragment;
    final Bundle bundle;

    DataLoadThread(FullChartFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void run() {

        // Cleared by any missing item; when nothing is missing, no request or polling happens and
        // the restore is posted straight away.
        boolean allLoaded = true;
        // Set when "index_json" is missing, so the index JSON is requested below; the
        // "future_json" flag works the same way for the future JSON.
        boolean lastPriceLoaded = false;
        boolean closePriceLoaded = false;
        // Comma-terminated lists of missing codes: "_US" entries lose the suffix and go to the US
        // list, so missing "37" and "18" give "37,18,".
        String requestCode_37 = "";
        String requestCode_37US = "";
        for (String c : fragment.requiredCodes) {
            if (!AppStateHelper.uniqueCodes.contains(c)) {
                allLoaded = false;
                if ("index_json".equals(c)) {
                    lastPriceLoaded = true;
                } else if ("future_json".equals(c)) {
                    closePriceLoaded = true;
                } else if (c.contains("_US")) {
                    requestCode_37US += c.replace("_US", "") + ",";
                } else {
                    requestCode_37 += c + ",";
                }
            }
        }

        if (TextUtils.isEmpty(CompInfoUtil.tradeDay)) {
            allLoaded = false;
            requestCode_37 += "17,";
        }
        if (TextUtils.isEmpty(CompInfoUtil.tradeDay65)) {
            allLoaded = false;
            requestCode_37 += "65,";
        }
        if (TextUtils.isEmpty(CompInfoUtil.tradeDay75)) {
            allLoaded = false;
            requestCode_37 += "75,";
        }
        // The US trade day is only required with US access, matching isDataReady, so both checks
        // agree on when loading is complete.
        if (AccountState.hasUsAccess()) {
            if (TextUtils.isEmpty(CompInfoUtil.tradeDayUs)) {
                allLoaded = false;
                requestCode_37US += "87_US".replace("_US", "") + ",";
            }
        }
        if (!allLoaded) {

            FullChartFragment.LoadErrorListener errorListener = fragment.new LoadErrorListener();
            if (!TextUtils.isEmpty(requestCode_37)) {
                RequestCommand
                        .requestCodeData(
                                null,
                                errorListener,
                                AppStateHelper.getString(StringRes.commonListRes),
                                requestCode_37);
            }
            if (!TextUtils.isEmpty(requestCode_37US)) {
                CoreConnectionManager.getInstance().getOrCreateCore()
                        .subscribeQuoteInternal(
                                UsCacheKeys.us458CodePrefix + "chart",
                                new SnapshotDataHandler(),
                                Market.US_CORE,
                                ApiModelRegistry.getApiModel("commonList"),
                                MarketDataUtils.splitToList(requestCode_37US, ","),
                                new HashMap<>(),
                                0);
            }
            if (lastPriceLoaded) {
                AppInitializer
                        .getDataBundle().requestIndexJson(errorListener);
            }
            if (closePriceLoaded) {
                AppInitializer
                        .getDataBundle().requestFutureJson(errorListener);
            }

            // The shared error listener sets requestCancelled on any failed request. An interrupt
            // is only printed, so the loop ends only when isDataReady passes or requestCancelled
            // is set, e.g. by that listener or by onPause.
            allLoaded = fragment.isDataReady();

            while (!allLoaded && !fragment.requestCancelled) {
                try {
                    Thread.sleep(500);
                    allLoaded = fragment.isDataReady();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // When cancelled, nothing is posted and dataInitialized stays false, so the next onResume
        // or performRequest starts a new load.
        if (allLoaded) {
            fragment.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.restoreFromPrefs(bundle);
                    fragment.restoreState();
                }
            });
        }
    }
}
