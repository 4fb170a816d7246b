package model;

/** A span of the trading day between two HHMM times (930 to 1200, say). */
public class TimeStep {
    private final int start;
    private final int end;

    public TimeStep(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** The start in ms after midnight (TimeModel and the chart's time axis add it to a day's start). */
    public long getStartTime() {
        return (start / 100 * 60 + start % 100) * 60_000L;
    }

    /** The end in ms after midnight. */
    public long getEndTime() {
        return (end / 100 * 60 + end % 100) * 60_000L;
    }

    /** Whether the HHMM time falls in the span (start included, end excluded). */
    public boolean contains(int hhmm) {
        return hhmm >= start && hhmm < end;
    }

    /** How many bars of the given minutes fit in the span. */
    public long stepCount(int minutes) {
        return getMinutes() / minutes;
    }

    /** The time in ms after midnight that lies the given minutes after the start. */
    public long stepMillis(long minutes) {
        return getStartTime() + minutes * 60_000L;
    }

    /** The span's length in minutes. */
    public int getMinutes() {
        return (end / 100 * 60 + end % 100) - (start / 100 * 60 + start % 100);
    }
}
