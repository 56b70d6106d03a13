package lu.solronix.util.jdbc.dao;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;

import lu.solronix.util.jdbc.ConnectionHolder;
import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.exception.JdbcException;

/**
 * {@code Dao} (Data Access Object) base class with helper methods.  The class
 * should be subclassed to provide more specific methods.  A {@link
 * ConnectionHolder} should also be passed to provide connection data.
 */
public abstract class AbstractDao {

    /**
     * Must be set before any statement is created. Each statement uses the holder's current
     * connection at the moment it is created.
     */
    protected ConnectionHolder connectionHolder;

    /**
     * Creates a preparedStatement with the passed in parameters
     *
     * @param sql     SQL statement to execute
     * @param params  Array of objects for the indexed SQL statement
     * @return A valid {@code PreparedStatement} if successful
     * @throws JdbcException if embedded {@code SQLException} is thrown
     */
    public PreparedStatement createPreparedStatement(String sql, Object... params) throws JdbcException {
        // The connection is looked up on every call. If the holder changes, statements from the
        // same DAO may use different connections.
        return JdbcHelper.createPreparedStatement(connectionHolder.getCurrentConnection(),
                sql, params);
    }

    /**
     * Creates a callableStatement with the passed in parameters
     *
     * @param sql     SQL statement to execute
     * @param params  Array of objects for the indexed SQL statement
     * @return A valid {@code CallableStatement} if successful
     * @throws JdbcException if embedded {@code SQLException} is thrown
     */
    public CallableStatement createCallableStatement(String sql, Object... params) throws JdbcException {
        return JdbcHelper.createCallableStatement(connectionHolder.getCurrentConnection(),
                sql, params);
    }

    /**
     * Sets the {@code ConnectionHolder} to be used when executing queries.
     *
     * @param connectionHolder {@code ConnectionHolder} to get a
     *                         connection from
     */
    public void setConnectionHolder(ConnectionHolder connectionHolder) {
        // Replacing the holder only affects statements created afterwards.
        this.connectionHolder = connectionHolder;
    }

    /**
     * Returns the {@code ConnectionHolder} being used.
     *
     * @return The {@code ConnectionHolder} being used
     */
    public ConnectionHolder getConnectionHolder() {
        return connectionHolder;
    }
}
