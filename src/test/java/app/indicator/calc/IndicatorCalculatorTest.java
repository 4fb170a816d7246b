package app.indicator.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chart.data.ChartDataSet;
import app.chart.option.BollingerBandsTiOption;
import app.chart.option.MacdTiOption;
import app.chart.option.RsiTiOption;
import app.chart.option.SmaOption;
import app.chart.option.states.BBState;
import app.chart.option.states.RSIState;
import app.chart.option.states.SMAState;
import app.indicator.data.BBTiData;
import app.indicator.data.MacdTiData;
import app.indicator.data.TiData;
import app.indicator.key.RsiLineKey;
import app.indicator.key.SmaLine1Key;
import app.indicator.key.SmaLine2Key;
import app.indicator.line.TiLine;

import java.util.List;

import org.junit.Test;

/** The indicators drawn on the chart, computed from its bars. */
public class IndicatorCalculatorTest {

    private static ChartDataSet bars(double... closes) {
        ChartDataSet set = new ChartDataSet();
        for (int i = 0; i < closes.length; i++) {
            long t = 1_000L * (i + 1);
            set.putValue(t, t, closes[i], closes[i] + 1, closes[i] - 1, closes[i], 100L);
        }
        return set;
    }

    private static double at(TiLine line, int i) {
        return line.getPoints().get(i).getValue();
    }

    @Test
    public void smaAveragesTheLastClosesAndSkipsSwitchedOffLines() {
        SMAState state = SMAState.create(true);
        state.setMa1(3);
        state.setMa2Enabled(false);
        TiData data = new SmaCalculator(bars(1, 2, 3, 4, 5), new SmaOption(state)).compute();
        TiLine sma3 = data.getLine(SmaLine1Key.INSTANCE);
        assertTrue(Double.isNaN(at(sma3, 1)));
        assertEquals(2.0, at(sma3, 2), 1e-9);
        assertEquals(4.0, at(sma3, 4), 1e-9);
        assertNull(data.getLine(SmaLine2Key.INSTANCE));
    }

    @Test
    public void bollingerBandsCloseOnAFlatPriceAndWidenWithMovement() {
        BBState state = BBState.create(true);
        state.setInterval(3);
        BBTiData flat = (BBTiData) new BollingerBandsCalculator(bars(5, 5, 5, 5), new BollingerBandsTiOption(state)).compute();
        assertEquals(5.0, at(flat.getUpperLine(), 3), 1e-9);
        assertEquals(5.0, at(flat.getLowerLine(), 3), 1e-9);
        BBTiData moving = (BBTiData) new BollingerBandsCalculator(bars(1, 2, 3), new BollingerBandsTiOption(state)).compute();
        double sd = Math.sqrt(2.0 / 3.0);
        assertEquals(2.0 + 2 * sd, at(moving.getUpperLine(), 2), 1e-9);
        assertEquals(2.0 - 2 * sd, at(moving.getLowerLine(), 2), 1e-9);
    }

    @Test
    public void rsiIsHundredOnRisingClosesAndBoundedOtherwise() {
        RSIState state = RSIState.create(true);
        state.setInterval(3);
        TiData rising = new RsiCalculator(bars(1, 2, 3, 4, 5, 6), new RsiTiOption(state)).compute();
        assertEquals(100.0, at(rising.getLine(RsiLineKey.INSTANCE), 5), 1e-9);
        TiData mixed = new RsiCalculator(bars(5, 4, 6, 3, 7, 2, 8), new RsiTiOption(state)).compute();
        List<TiLine.Point> points = mixed.getLine(RsiLineKey.INSTANCE).getPoints();
        for (TiLine.Point p : points) {
            assertTrue(Double.isNaN(p.getValue()) || (p.getValue() >= 0 && p.getValue() <= 100));
        }
    }

    @Test
    public void macdIsZeroOnAFlatPrice() {
        double[] closes = new double[40];
        java.util.Arrays.fill(closes, 10.0);
        MacdTiData data = (MacdTiData) new MacdCalculator(bars(closes), new MacdTiOption()).compute();
        assertEquals(0.0, at(data.getMacdLine1(), 39), 1e-9);
        assertEquals(0.0, at(data.getDiffLine(), 39), 1e-9);
    }
}
