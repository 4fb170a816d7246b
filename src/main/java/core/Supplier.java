/*
 * Single-method interface whose get() returns an untyped Object.
 */
package core;

public interface Supplier {
    Object get();
}
