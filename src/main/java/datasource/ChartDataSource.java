package datasource;

import java.util.ArrayList;
import java.util.List;

import app.chart.data.ChartDataContainer;
import app.chart.option.TiOption;
import model.TiOptionStore;
import timeaxis.TimePoint;

/**
 * The data the chart layers draw: the chart's data sets, the time axis slots (when the chart is
 * given them), the previous and last prices, the session zones and the indicators shown. dirty is
 * set when the data changes and cleared by the layer that recomputes the visible range.
 */
public class ChartDataSource {
    private ChartDataContainer container;
    private List<TimePoint> items = new ArrayList<>();
    private double previousClose = Double.NaN;
    private boolean dirty;
    private double lastPrice = Double.NaN;
    private TiOptionStore sessionZones;
    private List<TiOption> indicators = new ArrayList<>();

    public synchronized ChartDataContainer getContainer() {
        return container;
    }

    public synchronized void setContainer(ChartDataContainer container) {
        this.container = container;
        dirty = true;
    }

    public synchronized List<TimePoint> getItems() {
        return items;
    }

    public synchronized void setItems(List<TimePoint> items) {
        this.items = items == null ? new ArrayList<TimePoint>() : items;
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

    public synchronized double getLastPrice() {
        return lastPrice;
    }

    public synchronized void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public synchronized TiOptionStore getSessionZones() {
        return sessionZones;
    }

    public synchronized void setSessionZones(TiOptionStore sessionZones) {
        this.sessionZones = sessionZones;
    }

    public synchronized List<TiOption> getIndicators() {
        return indicators;
    }

    public synchronized void setIndicators(List<TiOption> indicators) {
        this.indicators = indicators == null ? new ArrayList<TiOption>() : indicators;
    }
}
