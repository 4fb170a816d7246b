/*
 * Keeps scheduling state: an entry list keyed by sort key, pending, archive and queue lists, event
 * counters, a time window, jobs and many numeric statistics. The constructor gives every field a
 * non-null default except slots, which stays null. mergeEntries and appendEntries take in batches
 * of Entry objects and skip those whose sort keys fall within the range already held. Setters and
 * add methods adjust the remaining state.
 */
package scheduling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.quote2.Job;

public class Scheduler {
    List archive;
    EventCounters counters;
    Job currentJob;
    Integer defaultValue;
    List entries;
    Job fallbackJob;
    private Long freeBytes;
    Integer midIndex;
    private Long minTime;
    Integer minValue;
    Long lastReceived;
    Long lastSent;
    private Long maxTime;
    Integer maxValue;
    private Integer maxSize;
    Integer minIndex;
    private boolean paused;
    List pending;
    List queue;
    private Integer attempts;
    private Integer retries;
    private Integer count;
    private Long startTime;
    private Long endTime;
    private Integer[] slots;
    private RuleList ruleList;
    Score score;
    private Integer maxRetries;
    Integer maxIndex;
    Job nextJob;
    private Double ratio;
    private Double rate;
    private Long elapsedTime;
    private Long usedBytes;
    private Long totalBytes;
    TimeWindow timeWindow;
    boolean running;

    public Scheduler() {
        this.entries = new ArrayList();
        this.pending = new ArrayList();
        this.archive = new ArrayList();
        this.queue = new ArrayList();
        this.counters = new EventCounters();
        this.timeWindow = new TimeWindow();
        // One boxed zero and one boxed -1 are each shared across several fields; since Integer and
        // Long are immutable, later assignments replace them rather than alter them.
        Integer zero = 0;
        this.count = zero;
        Long zeroLong = 0L;
        this.startTime = zeroLong;
        this.endTime = zeroLong;
        this.maxSize = zero;
        this.currentJob = new Job();
        this.nextJob = new Job();
        this.slots = null;
        this.ruleList = new RuleList();
        this.score = new Score();
        this.retries = zero;
        this.maxRetries = zero;
        this.attempts = zero;
        this.totalBytes = zeroLong;
        this.usedBytes = zeroLong;
        this.freeBytes = zeroLong;
        this.ratio = Double.valueOf(0.0d);
        this.rate = this.ratio;
        this.minTime = zeroLong;
        this.maxTime = zeroLong;
        this.elapsedTime = zeroLong;
        this.fallbackJob = new Job();
        this.lastSent = zeroLong;
        this.lastReceived = zeroLong;
        this.minIndex = zero;
        this.midIndex = zero;
        this.maxIndex = zero;
        // The value fields start at -1 while the index fields start at 0.
        Integer integer = -1;
        this.maxValue = integer;
        this.minValue = integer;
        this.defaultValue = integer;
        this.running = false;
        this.paused = false;
    }

    /**
     * Returns the live list, so changes made by a caller also move the bounds that later merges
     * read.
     */
    public List getEntries() {
        return this.entries;
    }

    public EventCounters getCounters() {
        return this.counters;
    }

    public List getPending() {
        return this.pending;
    }

    public void setStartTime(Long value) {
        this.startTime = value;
    }

    public void setEndTime(Long value) {
        this.endTime = value;
    }

    public void setCounters(EventCounters eventCounters) {
        this.counters = eventCounters;
    }

    public void setNextJob(Job job) {
        this.nextJob = job;
    }

    /**
     * Stores the value in maxSize; the class has no separate status field.
     */
    public void setStatus(Integer num) {
        this.maxSize = num;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Keeps the caller's list by reference, so later edits by the caller show here.
     */
    public void setPending(List list) {
        this.pending = list;
    }

    /**
     * A null startTime counts as zero, and a null argument throws NullPointerException when
     * unboxed; addEndTime works the same way.
     */
    public void addStartTime(Long value) {
        if (this.startTime == null) {
            this.startTime = 0L;
        }
        this.startTime = Long.valueOf(this.startTime.longValue() + value.longValue());
    }

    public void addEndTime(Long value) {
        if (this.endTime == null) {
            this.endTime = 0L;
        }
        this.endTime = Long.valueOf(this.endTime.longValue() + value.longValue());
    }

    // Adds only entries whose sort key lies outside the current first..last range, then re-sorts.
    public void mergeEntries(List list) {
        // A null or empty batch leaves entries unchanged.
        if (list != null && list.size() != 0) {
            List current = this.entries;
            // An empty list takes every incoming entry, with no filtering, sorted so that the first
            // and last entries bound the next merge.
            if (current == null || current.size() == 0) {
                this.entries.addAll(list);
                Collections.sort(this.entries);
                return;
            }
            // The first and last entries give the lowest and highest keys only while the list is
            // sorted, as each merge leaves it.
            Entry firstEntry = (Entry) this.entries.get(0);
            List existing = this.entries;
            Entry lastEntry = (Entry) existing.get(existing.size() - 1);
            // The bounds stay fixed during the loop, so repeated new keys outside the range are
            // all added. Example: with first key 5 and last key 9, incoming 3, 7, 12, 12 adds 3,
            // 12 and 12.
            for (int i = 0; i < list.size(); i++) {
                // A key equal to either bound is skipped, and a null key throws
                // NullPointerException.
                if (((Entry) list.get(i)).getSortKey().intValue() > lastEntry.getSortKey().intValue() || ((Entry) list.get(i)).getSortKey().intValue() < firstEntry.getSortKey().intValue()) {
                    this.entries.add((Entry) list.get(i));
                }
            }
            // Sorting puts keys below the first bound back at the front, since they were appended
            // at the end.
            Collections.sort(this.entries);
        }
    }

    // Appends only entries whose sort key is greater than the last entry's.
    public void appendEntries(List list) {
        // A null or empty batch does nothing.
        if (list != null && list.size() != 0) {
            // An empty list takes the whole batch as given, with no filtering and no sorting.
            if (this.entries.size() == 0) {
                this.entries.addAll(list);
                return;
            }
            List current = this.entries;
            Entry lastEntry = (Entry) current.get(current.size() - 1);
            for (int i = 0; i < list.size(); i++) {
                // A null incoming item is skipped. A null last entry or a null last key skips the
                // key check. Each item is compared with the last entry added so far.
                // Example: with last key 9, incoming 12, 10, 8 adds only 12.
                if (list.get(i) != null && (lastEntry == null || lastEntry.getSortKey() == null || ((Entry) list.get(i)).getSortKey().intValue() > lastEntry.getSortKey().intValue())) {
                    this.entries.add((Entry) list.get(i));
                    // Advancing lastEntry makes each accepted item the new threshold, so the
                    // appended tail is strictly increasing.
                    lastEntry = (Entry) list.get(i);
                }
            }
        }
    }
}
