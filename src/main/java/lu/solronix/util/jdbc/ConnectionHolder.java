package lu.solronix.util.jdbc;

import java.sql.Connection;

import lu.solronix.util.jdbc.exception.JdbcException;

/**
 * 
 *  Interface caractéristique des classes spécialisées dans l'obtention et la libération de connection JDBC 
 *  
 *
 */
public interface ConnectionHolder {

	/**
	 * @return the connection used to execute the SQL Statements.
	 */
	Connection getCurrentConnection() throws JdbcException;

	/**
	 * Release current connection
	 */
	void releaseConnection() throws JdbcException;

}
