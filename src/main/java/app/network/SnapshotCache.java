/*
 * Holds one raw HashMap in a final field, created with the object.
 */
package app.network;

import java.util.HashMap;

public final class SnapshotCache
{
	public final HashMap cache = new HashMap();
}
