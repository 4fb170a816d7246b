/*
 * Checked exception with only a message; ContentLengthFilter uses it for short input.
 */
package codec.gzip;

public class EndOfDataException extends Exception 
{
	public EndOfDataException(String message)
	{
		super(message);
	}
}
