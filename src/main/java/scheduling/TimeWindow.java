/*
 * Describes a daily window from startTime to endTime, defaulting to 00:00 through 23:59 and
 * disabled. It has no setters, so the hour and millisecond fields stay 0 unless package code
 * assigns them.
 */
package scheduling;

public class TimeWindow {
    boolean enabled = false;
    int endHour;
    long endMillis;
    String endTime;
    int startHour;
    long startMillis;
    String startTime;

    public TimeWindow() {
        this.startTime = "00:00";
        this.endTime = "23:59";
    }

    public int getStartHour() {
        return this.startHour;
    }

    public int getEndHour() {
        return this.endHour;
    }

    public long getEndMillis() {
        return this.endMillis;
    }

    public long getStartMillis() {
        return this.startMillis;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
