/*
 * Runs on the worker pool for QuoteDataLoader.loadData and fetches chart data for the code and
 * chart type held in its RequestParams. It records the code in the loader's cache, subscribes when
 * logged in and mode is "2", clears queued updates, and starts a fetch. The ResultCallback it
 * creates keeps this task and its timeout, so the callback can later tell whether a result is
 * still current.
 */
package app.quote;

import app.chart.fullscreen.QuoteRequests;
import app.chart.fullscreen.RequestParams;

import com.talrotia.library.android.util.AppStateHelper;

class FetchTask implements Runnable {
    final QuoteDataLoader loader;
    final RequestParams params;
    final String mode;
    /**
     * Passed to the callback and compared against there to drop results that belong to other
     * requests.
     */
    final long timeout;

    FetchTask(QuoteDataLoader loader, RequestParams params, String mode, long timeout) {
        this.loader = loader;
        this.params = params;
        this.mode = mode;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        String code = this.params.getCode();
        String suffix = this.params.getChartType();
        // An empty or null code fetches nothing and leaves the cache unchanged.
        if (code == null || "".equals(code))
            return;
        loader.cache.setCode(code);
        QuoteRequests.RequestState rs = QuoteRequests.getRequestState(code);
        // The "0" subscription is made only for logged-in users and only for mode "2".
        if (AppStateHelper.isLogin && "2".equals(mode)) {
            QuoteRequests.subscribe(code, suffix, "0");
        }
        // Only send if the params still point at the same code and suffix
        if (code.equals(this.params.getCode()) && suffix.equals(this.params.getChartType())) {
            // Clearing before the fetch means ResultCallback replays only updates queued after
            // this request was sent.
            this.params.pendingUpdates.clear();
            QuoteRequests.fetchChart(new ResultCallback(this, this.timeout, code, suffix), null, code, suffix, "CLOSE", rs, true, 200);
        }
    }
}
