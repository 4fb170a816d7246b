/*
 * Abstract subclass of x_2 that declares no members of its own.
 */
package codec.gzip;

import x5.x_2;

public abstract class AbstractGzipFilter extends x_2
{
}
