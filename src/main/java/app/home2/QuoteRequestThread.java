/*
 * Carries one chart's view, code, request parameters, range item and drawable from
 * startQuoteThread to QuoteResponseCallback, which reads these fields back. run does nothing when
 * the view is null; otherwise it requests chart data for the code's chart type with a
 * QuoteResponseCallback bound to this thread.
 */
package app.home2;

import android.view.View;

import app.chart.fullscreen.QuoteRequests;
import app.chart.fullscreen.RequestParams;
import market.PriceDepthItem;

class QuoteRequestThread extends Thread {
    final HomeFragment3 owner;
    final View view;
    final String code;
    final RequestParams params;
    final PriceDepthItem item;
    final TrendChartDrawable drawable;

    QuoteRequestThread(HomeFragment3 homeFragment, View view, String code, RequestParams params
            , PriceDepthItem priceDepthItem, TrendChartDrawable drawable) {
        this.owner = homeFragment;
        this.view = view;
        this.code = code;
        this.params = params;
        this.item = priceDepthItem;
        this.drawable = drawable;
    }

    public void run() {
        if (view == null) {
            return;
        } else {
            QuoteRequests.fetchChart(new QuoteResponseCallback(this), null, code
                    , params.getChartType(), "CLOSE", QuoteRequests.RequestState.Index, true, 200);

        }
    }

}
