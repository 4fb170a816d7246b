package indicator.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The home trend chart's time axis and value range: slots skip the lunch break, ranges skip gaps. */
public class ChartUtilsTest {

    @Test
    public void sessionSlotsLeaveOutTheLunchBreak() {
        ChartUtils.TickCalculator ticks = new ChartUtils.TickCalculator();
        ticks.setSessions(5, 930, 1200, 1300, 1600);
        assertEquals(66, ticks.getTotalCount());
        assertEquals(0, ticks.toIndex(930));
        assertEquals(30, ticks.toIndex(1200));
        assertEquals(30, ticks.toIndex(1230));
        assertEquals(30, ticks.toIndex(1300));
        assertEquals(42, ticks.toIndex(1400));
        assertEquals(66, ticks.toIndex(1630));
        assertEquals(Arrays.asList(10, 11, 12, 13, 14, 15),
                ChartUtils.TickCalculator.buildGridLevels(new int[][]{{930, 1200}, {1300, 1600}}));
    }

    @Test
    public void valueRangeSkipsMissingPointsAndMapsToPixels() {
        double[] range = ChartUtils.computeValueRange(1, 3,
                Arrays.asList(1.0, 20.0, null, Double.NaN, 5.0), null);
        assertEquals(20.0, range[0], 1e-9);
        assertEquals(20.0, range[1], 1e-9);
        ChartUtils.includeValue(range, 10.0);
        assertEquals(10.0, range[0], 1e-9);
        assertTrue(ChartUtils.isValidRange(range));
        assertFalse(ChartUtils.isValidRange(ChartUtils.computeValueRange(0, 1, Arrays.asList(null, null), null)));

        ChartUtils.ValueRange scale = new ChartUtils.ValueRange();
        scale.setRange(10, 20);
        scale.setPixelRange(200, 0);
        assertEquals(200f, scale.toPixel(10), 1e-4);
        assertEquals(50f, scale.toPixel(17.5), 1e-4);
    }
}
