/*
 * SQLException subclass whose constructors attach an underlying SQLException as the next exception
 * in the chain, not as the cause.
 */
package lu.solronix.util.jdbc.exception;

import java.sql.SQLException;

public class ConnectionResetException extends SQLException {

	private static final long serialVersionUID = -6939680186090944095L;
	
	public ConnectionResetException(String msg) {
		super(msg);
	}
	
	public ConnectionResetException(String msg, SQLException e) {
		super(msg);
		setNextException(e);
	}
	
	public ConnectionResetException(SQLException e) {
		setNextException(e);
	}
	
}
