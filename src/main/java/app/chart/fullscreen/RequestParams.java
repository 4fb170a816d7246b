package app.chart.fullscreen;

import app.chartdata.CompInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * One chart being loaded: its code, its chart type (the interval key, e.g. "I5"), the data set once
 * the rows have come, and the streamed updates that arrived before it (replayed under a lock on this
 * object, then cleared).
 */
public class RequestParams {
    /** Streamed field maps of this chart's code that came before its data. */
    public final List pendingUpdates = new ArrayList();
    private String code;
    private String chartType;
    private CompInfoData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /** The loaded data set, or null until the rows have come. */
    public CompInfoData getData() {
        return data;
    }

    public void setData(CompInfoData data) {
        this.data = data;
    }
}
