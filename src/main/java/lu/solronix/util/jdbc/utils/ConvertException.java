/*
 * Unchecked exception for a value that cannot be converted, with or without a cause.
 */
package lu.solronix.util.jdbc.utils;

/**
 * Conversion de valeur impossible.
 */
public class ConvertException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ConvertException(String message)
	{
		super(message);
	}

	public ConvertException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
