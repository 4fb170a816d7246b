package codec.gzip;

import com.koushikdutta.async.DataEmitterBase;

/**
 * Adds no members to DataEmitterBase; it serves only as a named supertype.
 */
public abstract class AbstractGzipFilter extends DataEmitterBase
{
}
