package lu.solronix.util.jdbc.exception;

import java.sql.SQLException;

/** Exception triggered by the driver when a
 * transaction is aborted. It is used to notify
 * the concerned code to retry the transaction.
 */
public class TransactionAbortedException extends JdbcException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 * @param e
	 */
	public TransactionAbortedException(String message, SQLException e) {
		// Always marked retryable, so callers that check the flag can rerun the transaction.
		super(message, e, true);
	}

	/**
	 * @param e
	 */
	public TransactionAbortedException(SQLException e) {
		super(e, true);
	}

	/**
	 * @param message
	 */
	public TransactionAbortedException(String message) {
		super(message, true);
	}
}
