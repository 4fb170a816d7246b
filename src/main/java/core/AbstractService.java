/*
 * Abstract Model subtype that implements Supplier and adds no members.
 */
package core;

public abstract class AbstractService extends Model implements Supplier {
}
