/*
 * Exception for failures of a single pooled connection, as a PoolException subtype; only the
 * message-and-retryable constructor sets the retry flag, so the others leave it false.
 */
package lu.solronix.util.pool.exception;

public class PooledConnectionException extends PoolException {

	private static final long serialVersionUID = 1L;

	public PooledConnectionException(String message) {
		super(message);

	}

	public PooledConnectionException(String message, Throwable cause) {
		super(message, cause);

	}
	/**
	 * @param cause
	 */
	public PooledConnectionException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 * @param retryable
	 */
	public PooledConnectionException(String message, boolean retryable) {
		super(message,retryable);

	}

}
