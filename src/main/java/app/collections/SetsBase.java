/*
 * Declares no members; everything it offers is inherited from SetsImpl.
 */
package app.collections;

abstract class SetsBase extends SetsImpl {
}
