package market;

import java.util.ArrayList;
import java.util.List;

/**
 * The trading sessions of an instrument (times as HHMM text: morning open and close, afternoon
 * pre-open, open and close, and the quote delay level), as topic 18 and the chart helpers give
 * them, with the time and value series a trend chart draws over those sessions.
 *
 * <p>The session times are read and set under several names; each pair below is one value:
 * morning open = low = openTime = startA, morning close = wide = morningCloseTime = endA =
 * breakStart, afternoon pre-open = horizon, afternoon open = startB = breakEnd, afternoon close =
 * close = closeTime = endB.
 */
public class PriceDepthItem {
    private String morningOpen = "";
    private String morningClose = "";
    private String afternoonPreOpen = "";
    private String afternoonOpen = "";
    private String afternoonClose = "";
    private String delayLevel = "";
    private List<String> times = new ArrayList<>();
    private List<String> values = new ArrayList<>();

    public PriceDepthItem() {
    }

    // ---- morning open ----

    public String getMorningOpen() { return morningOpen; }
    public void setMorningOpen(String v) { morningOpen = v; }
    public String getOpenTime() { return morningOpen; }
    public String getStartA() { return morningOpen; }
    public void setStartA(String v) { morningOpen = v; }
    public void setLow(String v) { morningOpen = v; }

    // ---- morning close ----

    public String getMorningClose() { return morningClose; }
    public void setMorningClose(String v) { morningClose = v; }
    public String getMorningCloseTime() { return morningClose; }
    public String getEndA() { return morningClose; }
    public void setEndA(String v) { morningClose = v; }
    public String getBreakStart() { return morningClose; }
    public void setWide(String v) { morningClose = v; }

    // ---- afternoon pre-open ----

    public String getAfternoonPreOpenTime() { return afternoonPreOpen; }
    public void setHorizon(String v) { afternoonPreOpen = v; }

    // ---- afternoon open ----

    public String getAfternoonOpen() { return afternoonOpen; }
    public void setAfternoonOpen(String v) { afternoonOpen = v; }
    public String getAfternoonOpenTime() { return afternoonOpen; }
    public String getStartB() { return afternoonOpen; }
    public void setStartB(String v) { afternoonOpen = v; }
    public String getBreakEnd() { return afternoonOpen; }

    // ---- afternoon close ----

    public String getAfternoonClose() { return afternoonClose; }
    public void setAfternoonClose(String v) { afternoonClose = v; }
    public String getCloseTime() { return afternoonClose; }
    public String getEndB() { return afternoonClose; }
    public void setEndB(String v) { afternoonClose = v; }
    public void setClose(String v) { afternoonClose = v; }

    public String getDelayLevel() { return delayLevel; }
    public void setDelayLevel(String v) { delayLevel = v; }

    // ---- chart series ----

    public List<String> getTimes() { return times; }
    public void setTimes(List<String> times) { this.times = times; }
    public List<String> getValues() { return values; }
    public void setValues(List<String> values) { this.values = values; }

    /** Drops the point at the index from both series. */
    public void removeAt(int index) {
        if (index >= 0 && index < times.size()) times.remove(index);
        if (index >= 0 && index < values.size()) values.remove(index);
    }

    /** The number of points in the series. */
    public int size() {
        return times.size();
    }
}
