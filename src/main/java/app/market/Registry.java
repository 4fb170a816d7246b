/*
 * Holds one process-wide static HashMap; the reference is final, but its contents are not.
 */
package app.market;

import java.util.HashMap;

public abstract class Registry
{
    public static final HashMap cache = new HashMap();
}
