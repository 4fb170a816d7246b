package app.collections;

/**
 * Adds no members; it places MapsCore above MapsKt.
 */
abstract class MapsBase extends MapsCore {
}
