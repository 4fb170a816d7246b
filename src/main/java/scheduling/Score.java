/*
 * Holds summary statistics: total, count, previous count, min, max, average, median, standard
 * deviation and rank. The constructor zeroes all of them except rank. Only total accumulates,
 * through addTotal, and compareTo orders scores by count.
 */
package scheduling;

public class Score implements Comparable {
    private Double average;
    private Long count;
    private Double max;
    private Double median;
    private Double min;
    private Long previousCount;
    /**
     * Left null by the constructor until setRank is called.
     */
    private Integer rank;
    private Double std;
    private Long total;

    public Score() {
        Long zero = 0L;
        this.total = zero;
        this.count = zero;
        this.previousCount = zero;
        Double zeroDouble = 0.0d;
        this.min = zeroDouble;
        this.max = zeroDouble;
        this.average = zeroDouble;
        this.median = zeroDouble;
        this.std = zeroDouble;
    }

    public Long getCount() {
        return this.count;
    }

    public void setRank(Integer num) {
        this.rank = num;
    }

    /**
     * A null total counts as zero, and a null argument throws NullPointerException when unboxed.
     */
    public void addTotal(Long value) {
        if (this.total == null) {
            this.total = 0L;
        }
        this.total = Long.valueOf(this.total.longValue() + value.longValue());
    }

    /**
     * Casts the argument to Score; a null count on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Object obj) {
        return getCount().compareTo(((Score) obj).getCount());
    }
}
