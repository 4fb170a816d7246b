/*
 * Accumulates six running totals for delivery events: sent, received, failed, skipped, opened and
 * clicked. The constructor starts each total at zero, the getters read them back, and each add
 * method raises one total by the given amount. Scheduler holds one instance, which setCounters can
 * replace.
 */
package scheduling;

public class EventCounters {
    private Long clicked;
    private Long failed;
    private Long opened;
    private Long received;
    private Long sent;
    private Long skipped;

    public EventCounters() {
        // A single boxed zero can back all six fields because Long values are immutable; each add
        // replaces its field with a new Long instead of changing the shared one.
        Long zero = 0L;
        this.sent = zero;
        this.received = zero;
        this.failed = zero;
        this.skipped = zero;
        this.opened = zero;
        this.clicked = zero;
    }

    public Long getSent() {
        return this.sent;
    }

    public Long getClicked() {
        return this.clicked;
    }

    public Long getFailed() {
        return this.failed;
    }

    public Long getSkipped() {
        return this.skipped;
    }

    public Long getOpened() {
        return this.opened;
    }

    public Long getReceived() {
        return this.received;
    }

    /**
     * A null total is treated as zero before adding, and a null argument throws
     * NullPointerException when unboxed. Sums past Long.MAX_VALUE wrap without error. Example:
     * opened 3 plus 4 stores 7. The five add methods below follow the same pattern.
     */
    public void addOpened(Long value) {
        if (this.opened == null) {
            this.opened = 0L;
        }
        this.opened = Long.valueOf(this.opened.longValue() + value.longValue());
    }

    public void addClicked(Long value) {
        if (this.clicked == null) {
            this.clicked = 0L;
        }
        this.clicked = Long.valueOf(this.clicked.longValue() + value.longValue());
    }

    public void addFailed(Long value) {
        if (this.failed == null) {
            this.failed = 0L;
        }
        this.failed = Long.valueOf(this.failed.longValue() + value.longValue());
    }

    public void addSkipped(Long value) {
        if (this.skipped == null) {
            this.skipped = 0L;
        }
        this.skipped = Long.valueOf(this.skipped.longValue() + value.longValue());
    }

    public void addSent(Long value) {
        if (this.sent == null) {
            this.sent = 0L;
        }
        this.sent = Long.valueOf(this.sent.longValue() + value.longValue());
    }

    public void addReceived(Long value) {
        if (this.received == null) {
            this.received = 0L;
        }
        this.received = Long.valueOf(this.received.longValue() + value.longValue());
    }
}
