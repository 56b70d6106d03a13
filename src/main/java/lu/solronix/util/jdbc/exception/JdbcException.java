/*
 * Pool-level exception that sets a retryable flag inherited from its superclass. The short
 * constructors delegate to the full ones with retryable false.
 */
package lu.solronix.util.jdbc.exception;

import lu.solronix.util.pool.exception.PoolException;

/**
 * Jdbc specific exception
 */
public class JdbcException extends PoolException {

	private static final long serialVersionUID = 8927520490722724859L;

	public JdbcException(Throwable t) {
		this(t, false);
	}

	public JdbcException(String msg) {
	    this(msg, false);
	}
	
	public JdbcException(String msg, Throwable t) {
	    this(msg, t, false);
	}

	/**
	 * Only constructors taking an explicit flag can mark the error retryable, as
	 * TransactionAbortedException does by passing true.
	 */
	public JdbcException(String message, Throwable cause, boolean retryable) {
	    super(message, cause);
	    this.retryable = retryable;
	}

	public JdbcException(String message, boolean retryable) {
	    super(message);
	    this.retryable = retryable;
	}

	public JdbcException(Throwable cause, boolean retryable) {
	    super(cause);
	    this.retryable = retryable;
	}
}
