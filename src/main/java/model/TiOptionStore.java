package model;

import chart.ChartPeriod;

import java.util.List;

/**
 * The shaded session zones of a chart (US pre- and post-market) for a period: the zones, and the
 * marks that go with them.
 */
public class TiOptionStore {
    private final List marks;
    private final List zones;
    private final ChartPeriod period;

    public TiOptionStore(List marks, List zones, ChartPeriod period) {
        this.marks = marks;
        this.zones = zones;
        this.period = period;
    }

    public List getMarks() {
        return marks;
    }

    /** The zones (HighlightZone) to shade. */
    public List getZones() {
        return zones;
    }

    public ChartPeriod getPeriod() {
        return period;
    }
}
