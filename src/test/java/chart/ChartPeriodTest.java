package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class ChartPeriodTest {

    @Test
    public void serverCodesAndChartKeysNameTheSamePeriods() {
        for (ChartPeriod p : ChartPeriod.values()) {
            assertSame(p, ChartPeriod.fromCode(p.getValue()));
            assertSame(p, ChartPeriod.fromKey(p.getKey()));
        }
        assertSame(ChartPeriod.MIN_5, ChartPeriod.fromCode("5i"));
        assertSame(ChartPeriod.DAY, ChartPeriod.fromKey("d"));
    }

    @Test
    public void unknownCodeIsNullAndUnknownKeyIsFiveMinutes() {
        assertNull(ChartPeriod.fromCode("7X"));
        assertNull(ChartPeriod.fromCode(null));
        assertSame(ChartPeriod.MIN_5, ChartPeriod.fromKey("nope"));
        assertSame(ChartPeriod.MIN_5, ChartPeriod.fromKey(null));
    }

    @Test
    public void idsFollowTheDeclarationOrder() {
        for (ChartPeriod p : ChartPeriod.values()) {
            assertEquals(p.ordinal(), p.getId());
        }
    }

    @Test
    public void intradayPeriodsAreTheMinuteBars() {
        assertTrue(ChartPeriod.MIN_60.isIntraday());
        assertTrue(ChartPeriod.MIN_1.isMergeable());
        assertFalse(ChartPeriod.DAY.isIntraday());
        assertTrue(ChartPeriod.WEEK.isDailyOrAbove());
        assertFalse(ChartPeriod.MIN_1.isAdjusted());
        assertTrue(ChartPeriod.MIN_15.isAdjusted());
        assertEquals(15 * 60_000L, ChartPeriod.MIN_15.getStepMillis());
        assertEquals(24 * 60 * 60_000L, ChartPeriod.DAY.getStepMillis());
    }

    @Test
    public void dataDatesAreParsedInTheMarketsZone() throws ParseException {
        TimeZone hk = TimeZone.getTimeZone("Asia/Hong_Kong");
        SimpleDateFormat parser = ChartPeriod.MIN_5.createFormat("Asia/Hong_Kong");
        Date d = parser.parse("202401020930");
        Calendar c = Calendar.getInstance(hk);
        c.setTime(d);
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals("09:30", ChartPeriod.MIN_5.createFormatter(hk).format(d));
        assertEquals("02/01/2024", ChartPeriod.DAY.createFormatter(hk).format(d));
        assertEquals(hk, ChartPeriod.DAY.createBuilder(hk).getTimeZone());
    }
}
