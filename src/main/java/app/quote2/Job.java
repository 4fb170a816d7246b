package app.quote2;

/**
 * The bid or ask queue breakdown of quote fields 88 and 400: two groups, each with its total and
 * the fractions on its left and right, which the quote screens draw as one four-part bar.
 */
public class Job {
    private double firstGroupTotal;
    private double firstGroupLeft;
    private double firstGroupRight;
    private double secondGroupTotal;
    private double secondGroupLeft;
    private double secondGroupRight;

    public Job() {
    }

    public Job(double firstGroupTotal, double firstGroupLeft, double firstGroupRight,
               double secondGroupTotal, double secondGroupLeft, double secondGroupRight) {
        this.firstGroupTotal = firstGroupTotal;
        this.firstGroupLeft = firstGroupLeft;
        this.firstGroupRight = firstGroupRight;
        this.secondGroupTotal = secondGroupTotal;
        this.secondGroupLeft = secondGroupLeft;
        this.secondGroupRight = secondGroupRight;
    }

    public double getFirstGroupTotal() { return firstGroupTotal; }
    public void setFirstGroupTotal(double v) { firstGroupTotal = v; }
    public double getFirstGroupLeft() { return firstGroupLeft; }
    public void setFirstGroupLeft(double v) { firstGroupLeft = v; }
    public double getFirstGroupRight() { return firstGroupRight; }
    public void setFirstGroupRight(double v) { firstGroupRight = v; }
    public double getSecondGroupTotal() { return secondGroupTotal; }
    public void setSecondGroupTotal(double v) { secondGroupTotal = v; }
    public double getSecondGroupLeft() { return secondGroupLeft; }
    public void setSecondGroupLeft(double v) { secondGroupLeft = v; }
    public double getSecondGroupRight() { return secondGroupRight; }
    public void setSecondGroupRight(double v) { secondGroupRight = v; }
}
