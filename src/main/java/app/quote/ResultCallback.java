/*
 * Receives the fetch result for one FetchTask and turns it into CompInfoData. It then replays any
 * updates queued during the fetch through the loader and posts an UpdateRunnable to update the
 * cache and redraw.
 */
package app.quote;

import app.chart.fullscreen.RequestCallback;
import app.chartdata.CompInfoData;
import compinfo.CompInfoUtil;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ResultCallback extends RequestCallback {
    final FetchTask task;
    final String code;
    final String suffix;

    ResultCallback(FetchTask task, long timeout, String code, String suffix) {
        super(timeout);
        this.task = task;
        this.code = code;
        this.suffix = suffix;
    }

    @Override
    public void onResult(Object obj) {
        onDataLoaded((List) obj);
    }

    public void onDataLoaded(List priceMap) {
        // Ignore results that belong to another request
        if (timeout != task.timeout) return;
        CompInfoData data = CompInfoUtil.parseChartData(code, priceMap, suffix);
        // When logged in and parsing gives null, a CompInfoData with six empty lists is used, so
        // the cache receives empty data rather than null.
        if (AppStateHelper.isLogin && data == null) {
            data = new CompInfoData();
            data.setPriceList(new ArrayList());
            data.setChangeList(new ArrayList());
            data.setHighList(new ArrayList());
            data.setLowList(new ArrayList());
            data.setVolumeList(new ArrayList());
            data.setTurnoverList(new ArrayList());
        }
        task.params.setData(data);
        // Locks the params while the queued maps are replayed and then cleared.
        synchronized (task.params) {
            if (!task.params.pendingUpdates.isEmpty()) {
                // lastPoint is set from the new data before the pending maps are replayed.
                if (data != null) CompInfoUtil.lastPoint = data.getLastPoint();
                for (int i = 0; i < task.params.pendingUpdates.size(); i++) {
                    // Queued maps are applied in arrival order, each marked as pending.
                    task.loader.applyResult(code, (Map) task.params.pendingUpdates.get(i), task.params, task.loader.dataHolder, true);
                }
                task.params.pendingUpdates.clear();
            }
        }
        // The cache update and redraw run on the loader's handler.
        task.loader.handler.post(new UpdateRunnable(this, data));
    }
}
