package progress;

/**
 * How far a load has got: the item just done, the count done of the total, and the percentage.
 */
public class ProgressInfo {
    public final String code;
    public final int done;
    public final int total;
    public final int percent;

    public ProgressInfo(String code, int done, int total, int percent) {
        this.code = code;
        this.done = done;
        this.total = total;
        this.percent = percent;
    }
}
