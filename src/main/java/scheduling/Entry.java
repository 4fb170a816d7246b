/*
 * Plain record of one scheduled item: level, a pair of start and end long values, name, label,
 * tag, title and a sort key. compareTo orders entries by sort key alone, and Scheduler relies on
 * this when it sorts and bounds its entry list.
 */
package scheduling;

public class Entry implements Comparable {
    private Integer level = 0;
    private Long endMillis = 0L;
    private String name = "";
    private String label = "";
    private Long startMillis = 0L;
    private String tag = "";
    private String title = "";
    /**
     * Defaults to -1, so entries whose key is never set sort together at that value.
     */
    private Integer sortKey = -1;

    public String getTitle() {
        return this.title;
    }

    public Integer getLevel() {
        return this.level;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Casts the argument to Entry, so any other type throws ClassCastException. A null sort key on
     * either side throws NullPointerException. Example: keys 3 and 7 give a negative result,
     * putting 3 first.
     */
    @Override
    public int compareTo(Object obj) {
        return getSortKey().compareTo(((Entry) obj).getSortKey());
    }

    public Integer getSortKey() {
        return this.sortKey;
    }

    public String getLabel() {
        return this.label;
    }

    public Long getEndMillis() {
        return this.endMillis;
    }

    public Long getStartMillis() {
        return this.startMillis;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setLevel(Integer num) {
        this.level = num;
    }

    public void setTag(String str) {
        this.tag = str;
    }

    public void setSortKey(Integer num) {
        this.sortKey = num;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setEndMillis(Long value) {
        this.endMillis = value;
    }

    public void setStartMillis(Long value) {
        this.startMillis = value;
    }
}
