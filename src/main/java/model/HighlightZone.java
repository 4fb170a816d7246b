package model;

/**
 * A stretch of the trading day the chart shades (for example the US pre- and post-market
 * sessions): its time span and the colour it is shaded with.
 */
public class HighlightZone {
    private final TimeStep span;
    private final int color;

    public HighlightZone(TimeStep span, int color) {
        this.span = span;
        this.color = color;
    }

    public TimeStep getSpan() {
        return span;
    }

    public int getColor() {
        return color;
    }
}
