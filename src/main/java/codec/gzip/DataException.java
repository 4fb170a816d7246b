/*
 * Checked exception with a message and a cause; InflaterFilter wraps errors in it.
 */
package codec.gzip;

public class DataException extends Exception
{
	public DataException(String message, Exception e) 
	{
		super(message, e);
	}
}
