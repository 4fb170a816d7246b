/*
 * Runs on the fragment's handler after a chart fetch: sets the drawable's range from the thread's
 * PriceDepthItem, installs the parsed data set, then redraws the chart view.
 */
package app.home2;

import app.chartdata.CompInfoData;

class PostInvalidateRunnable implements Runnable {
    final QuoteResponseCallback callback;
    final CompInfoData info;

    PostInvalidateRunnable(QuoteResponseCallback callback, CompInfoData data) {
        this.callback = callback;
        this.info = data;
    }

    public void run() {
        QuoteRequestThread requestThread = callback.thread;
        requestThread.drawable.setRange(requestThread.item);
        requestThread.drawable.setDataSet(info);
        requestThread.view.invalidate();

    }
}
