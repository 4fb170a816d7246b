package datasource;

import java.util.ArrayList;
import java.util.List;

import app.chart.data.ChartDataContainer;
import app.chart.data.PricePoint;

/**
 * The data the chart layers draw: the chart's data sets, the bars shown when the chart is given a
 * plain list, and the previous close. dirty is set when the data changes and cleared by the layer
 * that recomputes the visible range.
 */
public class ChartDataSource {
    private ChartDataContainer container;
    private List<PricePoint> items = new ArrayList<>();
    private double previousClose = Double.NaN;
    private boolean dirty;

    public synchronized ChartDataContainer getContainer() {
        return container;
    }

    public synchronized void setContainer(ChartDataContainer container) {
        this.container = container;
        dirty = true;
    }

    public synchronized List<PricePoint> getItems() {
        return items;
    }

    public synchronized void setItems(List<PricePoint> items) {
        this.items = items == null ? new ArrayList<PricePoint>() : items;
        dirty = true;
    }

    public synchronized double getPreviousClose() {
        return previousClose;
    }

    public synchronized void setPreviousClose(double previousClose) {
        this.previousClose = previousClose;
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    public synchronized void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
