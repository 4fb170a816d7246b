/*
 * Package-private abstract class with no members, so it adds nothing to subclasses.
 */
package app.collections;

abstract class CollectionBase {
}
