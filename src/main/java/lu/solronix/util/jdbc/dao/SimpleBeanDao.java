/*
 * Maps query rows to beans of one type, using a connection borrowed from a pool for each call.
 * Each public method borrows a connection, builds a statement and binds the parameters. It then
 * runs the statement through a handler backed by a bean row processor, and returns the connection
 * to the pool in a finally block even if execution throws.
 */
package lu.solronix.util.jdbc.dao;

import java.sql.PreparedStatement;
import java.util.List;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.handlers.ListHandler;
import lu.solronix.util.jdbc.handlers.SingleRowHandler;
import lu.solronix.util.jdbc.handlers.row.BeanRowProcessor;
import lu.solronix.util.jdbc.handlers.row.RowProcessor;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;
import lu.solronix.util.pool.exception.PoolException;

public class SimpleBeanDao<T> {

	protected Class<T> beanType;
	protected ConnectionPool<JdbcPooledConnection> pool;

	/**
	 * @param beanType Type of the JavaBean
	 */
	public SimpleBeanDao(Class<T> beanType, ConnectionPool<JdbcPooledConnection> pool) {
		this.beanType = beanType;
		this.pool = pool;
	}


	protected RowProcessor<T> getRowProcessor() {
		return new BeanRowProcessor<T>(beanType);
	}

	protected PreparedStatement createStatement(JdbcPooledConnection connection, String sql) throws JdbcException {
      
		PreparedStatement statement;
		// SQL starting with '{' gets a callable statement and anything else gets a prepared one.
		// An empty string throws StringIndexOutOfBoundsException at charAt(0).
		if (sql.charAt(0) == '{') {
            statement = JdbcHelper.createCallableStatement(connection, sql);
        } else {
            statement = JdbcHelper.createPreparedStatement(connection, sql);
        }
		
		return statement;
	}
	
	public T getBean(String sql, Object... params) throws PoolException {
		JdbcPooledConnection connection = pool.getConnection();
        try {
        
            PreparedStatement statement = createStatement(connection, sql);

            JdbcHelper.setParameters(statement, params);
            // The single-row handler gives null when there is no row and throws SQLException when
            // there is more than one row.
            return JdbcHelper.executeHandlerQuery(statement, new SingleRowHandler<T>( getRowProcessor() ));
        } finally {
            // Release runs after the result is computed, so the bean is fully built before the
            // connection goes back to the pool.
            pool.releaseConnection(connection);
        }
	}

	public List<T> getBeanList(String sql, Object... params) throws PoolException {
        JdbcPooledConnection connection = pool.getConnection();
        try {
            PreparedStatement statement = createStatement(connection, sql);

            JdbcHelper.setParameters(statement, params);
            // Each row becomes one bean, and an empty result yields an empty list.
            return JdbcHelper.executeHandlerQuery(statement, new ListHandler<T>(getRowProcessor()));
        } finally {
            pool.releaseConnection(connection);
        }
	    
    }
	
	
}
