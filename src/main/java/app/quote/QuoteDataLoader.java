/*
 * Owns the view, the ChartDrawable cache and the data holder that fetched chart data is drawn
 * with. loadData queues a FetchTask on the worker pool. Its ResultCallback calls applyResult for
 * each update queued during the fetch and then posts an UpdateRunnable. applyResult merges one
 * price map into the params' CompInfoData and, when that data exists, stores it in the cache and
 * posts a redraw.
 */
package app.quote;

import android.os.Handler;
import android.view.View;

import indicator.settings.ChartDrawable;
import app.chart.fullscreen.RequestParams;
import app.chartdata.CompInfoData;
import compinfo.CompInfoUtil;
import market.PriceDepthItem;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.Map;

public class QuoteDataLoader {
    PriceDepthItem dataHolder;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this loader must be
     * created on a thread that has one. All its posts run there.
     */
    Handler handler = new Handler() {};
    View v;
    ChartDrawable cache;

    public QuoteDataLoader(View view, ChartDrawable c) {
        this.v = view;
        this.cache = c;
    }

    /**
     * Null until set. UpdateRunnable gives it to the cache, and ResultCallback passes it to
     * applyResult.
     */
    public void setDataHolder(PriceDepthItem s) {
        this.dataHolder = s;
    }

    public void loadData(RequestParams item, String periods, long timeout) {
        AppStateHelper.workerPool.execute(new FetchTask(this, item, periods, timeout));
    }

    public void applyResult(String code, Map priceMap, RequestParams item, PriceDepthItem s, boolean isPending) {
        CompInfoData data = item.getData();
        CompInfoUtil.mergeQuote(priceMap, item.getChartType(), code, data, isPending);
        if (data != null) {
            cache.setData(data);
            // The invalidate is posted to the handler so it runs on the handler's thread, not on
            // the thread that called applyResult.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    v.invalidate();
                }
            });
        }
    }
}
