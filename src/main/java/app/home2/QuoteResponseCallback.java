/*
 * Turns a fetched chart response into a CompInfoData and stores it on the thread's RequestParams.
 * It replays the realtime updates that handleQuoteStruct queued while data was missing, then posts
 * a PostInvalidateRunnable to draw the result.
 */
package app.home2;

import com.talrotia.library.android.util.AppStateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chart.fullscreen.RequestCallback;
import app.chartdata.CompInfoData;
import compinfo.CompInfoUtil;

class QuoteResponseCallback extends RequestCallback {
    final QuoteRequestThread thread;

    QuoteResponseCallback(QuoteRequestThread thread) {
        this.thread = thread;
    }

    @Override
    public void onResult(Object data) {
        onQuoteData((List) data);
    }

    public void onQuoteData(List entries) {
        CompInfoData minuteData = CompInfoUtil.parseChartData(thread.code, entries, thread.params.getChartType());
        // Logged-in users get an empty data set so realtime updates can still be merged
        if (AppStateHelper.isLogin && minuteData == null) {
            CompInfoData defaultData = new CompInfoData();
            defaultData.setTimeList(new ArrayList());
            defaultData.setPriceList(new ArrayList());
            defaultData.setVolumeList(new ArrayList());
            defaultData.setTurnoverList(new ArrayList());
            defaultData.setAverageList(new ArrayList());
            defaultData.setLabelList(new ArrayList());
            minuteData = defaultData;
        }
        // setData runs before the locked drain, so once handleQuoteStruct sees the data it stops
        // queueing and merges updates directly.
        thread.params.setData(minuteData);
        synchronized (thread.params) {
            if (!thread.params.pendingUpdates.isEmpty()) {
                if (minuteData != null) {
                    // lastPoint is set from the new data only when queued updates exist, just
                    // before they are merged with isRealtime true.
                    CompInfoUtil.lastPoint = minuteData.getLastPoint();
                }
                for (int i = 0; thread.params.pendingUpdates.size() > i; ++i) {
                    thread.owner.applyQuote(thread.code, (Map) thread.params.pendingUpdates.get(i), thread.params, thread.item, thread.drawable, thread.view, true);
                }
                thread.params.pendingUpdates.clear();
            }
        }
        // Posted even when minuteData is null, which happens when parseChartData returns null and
        // the user is not logged in; the drawable then gets a null data set.
        thread.owner.mHandler.post(new PostInvalidateRunnable(this, minuteData));
    }
}
