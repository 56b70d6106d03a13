/*
 * Pooled connection usable as a JDBC Connection, exposing its statement timeout.
 */
package lu.solronix.util.jdbcpool;

import java.sql.Connection;

import lu.solronix.util.pool.PooledConnection;

public interface JdbcPooledConnection extends PooledConnection, Connection {

	public int getStatementTimeout();
	
}
