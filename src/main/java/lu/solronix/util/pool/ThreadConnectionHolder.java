/*
 * Adapts a connection pool to the ConnectionHolder interface. Both methods delegate to the pool
 * and rewrap any PoolException as JdbcException. With ThreadConnectionPoolImpl, getConnection
 * returns the connection bound to the calling thread, so a get and a release made in one thread
 * act on the same connection.
 */
package lu.solronix.util.pool;

import java.sql.Connection;

import lu.solronix.util.jdbc.ConnectionHolder;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.exception.PoolException;

/**
 * Une connexion holder qui gère un pool de connexion connectionPool
 */
public class ThreadConnectionHolder implements ConnectionHolder {
	
	private ConnectionPool<JdbcPooledConnection> connectionPool;

	public ThreadConnectionHolder(ConnectionPool<JdbcPooledConnection> connectionPool) {
		// Compares the exact runtime class, so only a plain ConnectionPoolImpl is rejected and its
		// subclasses pass; a null pool fails here with NullPointerException.
		if (connectionPool.getClass() == ConnectionPoolImpl.class){
			throw new IllegalArgumentException("La seule implémentation supportée est ThreadConnectionPoolImpl, l'argument est un "+connectionPool.getClass().getName());
		}
		this.connectionPool = connectionPool;
	}


	@Override
	public Connection getCurrentConnection() throws JdbcException {
		try {
			return connectionPool.getConnection() ;
		} catch (PoolException e) {
			throw new JdbcException(e);
		} 
	}

	@Override
	public void releaseConnection()
			throws JdbcException {
		try {
			// Asks the pool for the current connection first so that the release matches the
			// calling thread's entry; if that thread has none yet, one is built and then released.
			connectionPool.releaseConnection(connectionPool.getConnection());
		} catch (PoolException e) {
			throw new JdbcException(e);
		} 		
	}

}
