/*
 * Runs on the loader's handler. It gives the cache the data holder and the new data, which may be
 * null, and then invalidates the view to redraw.
 */
package app.quote;

import app.chartdata.CompInfoData;

class UpdateRunnable implements Runnable {
    final ResultCallback callback;
    final CompInfoData data;

    UpdateRunnable(ResultCallback callback, CompInfoData data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        callback.task.loader.cache.setStockInfo(callback.task.loader.dataHolder);
        callback.task.loader.cache.setData(data);
        callback.task.loader.v.invalidate();
    }
}
