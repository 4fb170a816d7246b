/*
 * Declares a single callback that receives a price point for a symbol, chart period, series index
 * and zone.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view;

import chart.ChartPeriod;
import chart.ChartPeriod2;
import app.chart.data.PricePoint;

public interface ChartDataListener {
    void notifyData(String symbol, ChartPeriod chartPeriod, int series, PricePoint pricePoint, ChartPeriod2 zone);
}
