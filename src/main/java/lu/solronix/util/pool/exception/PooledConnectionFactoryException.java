package lu.solronix.util.pool.exception;

/**
 * Exception propagée lorsqu'on ne peut pas créer une connexion de pool
 */
public class PooledConnectionFactoryException extends PoolException{

	private static final long serialVersionUID = 1L;

	public PooledConnectionFactoryException(String message) {
		super(message);

	}

	public PooledConnectionFactoryException(String message, Exception cause) {
		// A factory failure is never flagged retryable.
		super(message, cause);

	}


}
