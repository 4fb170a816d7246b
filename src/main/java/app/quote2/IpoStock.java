package app.quote2;

/**
 * One field of a streamed quote: its field id, its value as text, and whether it came from the
 * delayed feed or is real-time. Its text form is the value.
 */
public class IpoStock {
    private final String name;
    private String value;
    private boolean delayed;
    private boolean realtime;

    public IpoStock(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    /** Whether the value is real-time. */
    public boolean getFlag() {
        return realtime;
    }

    public void setFlag(boolean realtime) {
        this.realtime = realtime;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
