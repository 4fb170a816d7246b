package app.indicator;

/**
 * Marker for chart layers and drawers that observe chart data; it has no members.
 */
public interface Observer2 {
}
