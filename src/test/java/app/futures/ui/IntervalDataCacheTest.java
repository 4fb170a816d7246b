package app.futures.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The futures market status read from a quote response, and the session times of the trend chart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntervalDataCacheTest {

    private static List<String> response(String status) {
        return Arrays.asList("-1,1,1", "1765765000000", "1,34,292", "HSI,16500.2," + status);
    }

    @Test
    public void statusOfTheResponseSetsModeAndContract() {
        assertEquals(2, IntervalDataCache.computeMode(response("2")));
        assertEquals(0, IntervalDataCache.getContractType(response("1")));
        assertEquals(1, IntervalDataCache.getContractType(response("2")));
        assertEquals(0, IntervalDataCache.computeMode(Arrays.asList("0", "0", "t")));
    }

    @Test
    public void sessionTimesReadAsHhmm() {
        assertEquals(930, IntervalDataCache.parseTime("09:30"));
        assertEquals(1600, IntervalDataCache.parseTime("16:00"));
        assertEquals(0, IntervalDataCache.parseTime(null));
    }
}
