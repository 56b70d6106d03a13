package lu.solronix.util.pool.exception;

/**
 * Constructors without a retryable argument leave isRetryable() false.
 */
public class ConnectionPoolException extends PoolException {

	private static final long serialVersionUID = -4783090949939269019L;

	public ConnectionPoolException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param e
	 */
	public ConnectionPoolException(String message, PooledConnectionException e) {
		// A pooled-connection failure wrapped here is never flagged retryable, whatever the cause
		// carried.
		super(message, e);
	}

	/**
	 * @param message
	 * @param retryable
	 */
	public ConnectionPoolException(String message, boolean retryable) {
		super(message, retryable);

	}

	/**
	 * @param message
	 * @param cause
	 * @param retryable
	 */
	public ConnectionPoolException(String message, Throwable cause,
			boolean retryable) {
		super(message, cause, retryable);

	}

	/**
	 * @param cause
	 * @param retryable
	 */
	public ConnectionPoolException(Throwable cause, boolean retryable) {
		super(cause, retryable);

	}


}
