package app.common;

/**
 * Marker for Java-side collection contracts mapped from Kotlin; it has no members.
 */
public interface BaseMarker {
}
