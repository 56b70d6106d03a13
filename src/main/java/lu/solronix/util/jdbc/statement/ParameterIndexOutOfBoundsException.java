package lu.solronix.util.jdbc.statement;

import java.sql.SQLException;

/**
 * routines uses in JDBC for custom Exceptions
 *
 */
public class ParameterIndexOutOfBoundsException extends SQLException
{
	/** marks compatible versions */
	private static final long serialVersionUID = -515884190927542231L;

	/**
	 * Creates a new instance of <code>ParameterIndexOutOfBoundsException</code> without detail
	 * message.
	 */
	public ParameterIndexOutOfBoundsException()
	{
	}

	/**
	 * Constructs an instance of <code>ParameterIndexOutOfBoundsException</code> with the specified
	 * detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public ParameterIndexOutOfBoundsException(String msg)
	{
		// Only the message is passed on. SQLState stays null and the vendor code stays 0.
		super(msg);
	}
}
