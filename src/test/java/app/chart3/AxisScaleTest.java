package app.chart3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The chart's value-to-pixel mapping: indexes run left to right, prices run bottom to top. */
public class AxisScaleTest {

    @Test
    public void indexAxisMapsForwardAndBack() {
        StandardChartStyle x = new StandardChartStyle();
        x.setXRange(0.0, 10.0);
        x.setYRange(0f, 200f);
        assertEquals(100f, x.valueToPixel(5), 1e-4);
        assertEquals(5.0, x.pixelToValue(100).doubleValue(), 1e-9);
    }

    @Test
    public void priceAxisPutsHighValuesAtTheTop() {
        FilledChartStyle y = new FilledChartStyle();
        y.setXRange(90.0, 110.0);
        y.setYRange(0f, 400f);
        assertEquals(0f, y.valueToPixel(110), 1e-4);
        assertEquals(400f, y.valueToPixel(90), 1e-4);
        assertEquals(100.0, y.pixelToValue(200).doubleValue(), 1e-9);
    }
}
