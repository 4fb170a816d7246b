/*
 * Carries one request's result: a value, its key, a timestamp, a message and cancelled and
 * complete flags. Apart from the value, which the one-argument constructor can set, all of these
 * are set through setters.
 */
package app.model2;

public class ResultHolder {
    String key;
    Object value;
    /**
     * Stays 0 until setTimestamp is called.
     */
    long timestamp;
    String message;
    /**
     * cancelled and complete both start false, and nothing here sets one from the other, so
     * callers check them separately.
     */
    boolean cancelled = false;
    boolean complete;

    public ResultHolder() {
    }

    /**
     * Goes through setValue, so a subclass override of setValue also applies here.
     */
    public ResultHolder(Object value) {
        setValue(value);
    }

    public Object getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /** The market the result was asked for: the holder's key. */
    public String getMarketCode() {
        return key;
    }

    /** The parsed result: the holder's value. */
    public Object getPayload() {
        return value;
    }

}
