package app.observer;

import com.talrotia.chart.library.main.layer_chart.chart_view.ChartDataListener;

import theme.ThemeProvider;

/**
 * Shared by a chart screen's main and sub chart views: the theme they draw with and the listener told of
 * the point under the cursor.
 */
public class ChartLayoutManager {

    private ThemeProvider theme;
    private ChartDataListener chartDataListener;

    public ThemeProvider getTheme() {
        return theme;
    }

    public void setTheme(ThemeProvider theme) {
        this.theme = theme;
    }

    public ChartDataListener getChartDataListener() {
        return chartDataListener;
    }

    public void setChartDataListener(ChartDataListener chartDataListener) {
        this.chartDataListener = chartDataListener;
    }
}
