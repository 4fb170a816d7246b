package model;

/** A span of the trading day between two HHMM times (930 to 1200, say). */
public class TimeStep {
    private final int start;
    private final int end;

    public TimeStep(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** The start as HHMM. */
    public long getStartTime() {
        return start;
    }

    /** The end as HHMM. */
    public long getEndTime() {
        return end;
    }

    /** Whether the HHMM time falls in the span (start included, end excluded). */
    public boolean contains(int hhmm) {
        return hhmm >= start && hhmm < end;
    }

    /** The span's length in minutes. */
    public int getMinutes() {
        return (end / 100 * 60 + end % 100) - (start / 100 * 60 + start % 100);
    }
}
