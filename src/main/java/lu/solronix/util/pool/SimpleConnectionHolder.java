/*
 * Lends a single connection to one user until releaseConnection, which calls close on it. When the
 * connection comes from createFromPool, close returns it to the pool instead of ending the
 * physical link.
 */
package lu.solronix.util.pool;

import java.sql.Connection;
import java.sql.SQLException;

import lu.solronix.util.jdbc.ConnectionHolder;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.exception.PoolException;

/**
 * Cet objet permet de mettre à disposition une connexion de manière unique (jusqu'au {@link #releaseConnection()}.
 * 
 *
 */
public class SimpleConnectionHolder implements ConnectionHolder {

    private Connection connection;
    
    /**
     * Borrows a connection from the pool at once; a PoolException from the pool propagates
     * unchanged.
     */
    public static ConnectionHolder createFromPool(ConnectionPool<JdbcPooledConnection> pool) throws PoolException {
        return new SimpleConnectionHolder(pool.getConnection());
    }
    
    public SimpleConnectionHolder(Connection connection) {
        this.connection = connection;
    }
    
    /* (non-Javadoc)
     * @see lu.solronix.util.jdbc.ConnectionHolder#getCurrentConnection()
     */
    public Connection getCurrentConnection() throws JdbcException {
        return connection;
    }
    
    /* (non-Javadoc)
     * @see lu.solronix.util.jdbc.ConnectionHolder#releaseConnection()
     */
    public void releaseConnection() throws JdbcException {
        try {
            // A second call, on a JdbcPooledConnectionImpl already returned, makes the pool refuse
            // the release; this surfaces as an SQLException wrapped in JdbcException.
            connection.close();
        } catch (SQLException e) {
            throw new JdbcException("close failed", e);
        }
    }
    
}
