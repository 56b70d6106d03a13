/*
 * Wraps one physical JDBC connection so that a ConnectionPool can lend it out, take it back and
 * reuse it. The constructor only stores the pool, URL, properties, autocommit mode and statement
 * timeout. openConnection must run before any delegated call, because until then the connection
 * field is null. Standard java.sql.Connection calls are forwarded through getUnderlyingConnection,
 * except close, which clears warnings and hands this wrapper back to the pool instead of closing
 * the physical link. The pool drives the rest of the life cycle: validUnderlyingConnection before
 * lending a stored connection (unless the pool's invalid-connection timeout is 0),
 * cleanupUnderlyingConnection when one is returned, and closeUnderlyingConnection to discard one.
 */
package lu.solronix.util.jdbcpool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import lu.solronix.util.common.Util;
import lu.solronix.util.jdbc.Const;
import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.ConnectionPool;
import lu.solronix.util.pool.exception.PooledConnectionException;

import org.apache.log4j.Logger;

/**
 * Cette classe implémente la notion de connexion jdbc virtuelle, réutilisable via un ConnectionPool.
 * <p>
 * Lors d'un {@link #openConnection()} cette classe ouvre la connexion physique à partir de l'<i>url</i> et des
 * propriétés, puis initialise la valeur de {@link #autoCommit}.<br>
 * Les méthodes de java.sql.Connection sont déléguées à la connexion sous-jacente.
 * </p>
 */
public class JdbcPooledConnectionImpl implements JdbcPooledConnection {

    public static final boolean DEFAULT_AUTOCOMMIT_VALUE = true;

    /**
     * Used only by close, to log the full exception before it is converted to an SQLException.
     */
    private static Logger log = LoggingHelper.getBdlLogger(JdbcPooledConnectionImpl.class);
    
    /** Pool auquel ce connection est attaché */
    private final ConnectionPool<JdbcPooledConnection> pool;

    /**
     * @return the pool
     */
    public final ConnectionPool<JdbcPooledConnection> getPool() {
        return pool;
    }
    /**
     * Contient la connection "physique" sous-jacente si une connection est ouverte
     * <p>Contient <code>null</code> si aucun connection n'est ouverte.</p>
     */
    private Connection connection = null;
    /**
     * @return the connection
     */
    public final Connection getConnection() {
        // Gives the raw physical connection, or null before openConnection; calling close on it
        // ends the physical link instead of returning the wrapper to the pool, and
        // validUnderlyingConnection will then report it closed.
        return connection;
    }
    /**
     * @param connection the connection to set
     */
    public final void setConnection(Connection connection) {
        // Replaces the physical connection reference as is: the previous connection is left
        // untouched and the stored autoCommit mode is not applied to the new one.
        this.connection = connection;
    }

    /** L'URL de connection */
    private final String url;
    /**
     * @return the url
     */
    public final String getUrl() {
        return url;
    }
    /**
     * Passed unchanged to DriverManager.getConnection together with the URL, so it carries the
     * driver settings such as user and password.
     */
    private final Properties properties;
    /**
     * @return the properties
     */
    public final Properties getProperties() {
        return properties;
    }
    /**
     * Configured initial mode, applied by openConnection; setAutoCommit changes only the physical
     * connection, so isAutoCommit keeps reporting this configured value while getAutoCommit
     * reports the live one.
     */
    private boolean autoCommit = true;

    /**
     * Kept only so that getStatementTimeout can return it; nothing in this class applies it to the
     * statements it creates.
     */
    private int statementTimeout;


    /**
     * Opens nothing: the field connection stays null until openConnection is called.
     */
    JdbcPooledConnectionImpl(ConnectionPool<JdbcPooledConnection> pool, String url, Properties properties, boolean autoCommit, int timeout) {
        this.pool = pool;
        this.url = url;
        this.autoCommit = autoCommit;
        this.properties = properties;
        this.statementTimeout = timeout;
    }

    public final boolean isAutoCommit() {
        return autoCommit;
    }

    /**
     * Single access point used by almost every delegating method, so a subclass can redirect them;
     * isClosed and toString read the field directly and are not affected by an override.
     */
    protected Connection getUnderlyingConnection() throws SQLException {
        return connection;
    }
    
    /**
     * Order matters: the connection is stored first, then switched to the configured mode; if
     * setAutoCommit fails, the field already holds the opened connection when the SQLException
     * propagates.
     */
    protected void openConnection() throws SQLException {
        connection = DriverManager.getConnection(url, properties);
        connection.setAutoCommit(autoCommit);
    }

    /* ************************************************
     * Implémentation de l'interface JdbcPooledConnection 
     ************************************************* */

    /**
     * Libère la connexion en la restituant au pool.<br>
     * 
     */
    public void close() throws SQLException {
        // Warnings are cleared before the release so the next borrower does not see this user's
        // warnings; no commit or rollback is done here, so any pending work stays on the physical
        // connection when it goes back to the pool.
        try {
            connection.clearWarnings();
            pool.releaseConnection(this);
        } catch (Exception e) {
            // Reached, for example, on a second close after the pool has already taken the
            // connection back, or after the pool was disposed; the SQLException carries only the
            // short message text, the full exception having been logged just before.
            final String msg = "Exception dans releaseConnection()";
            log.error(msg, e);
            throw new SQLException(msg + ": " + Util.getShortExceptionMessage(e));
        }
    }

    /**
     * Ferme la connexion sous-jacente afin d'éviter qu'elle puisse être utilisée (à la place de
     * {@link #close()}).
     */
    public final void closeUnderlyingConnection() throws PooledConnectionException {
        // Called by the pool to drop a connection that failed validation, an extra one on release,
        // or every connection on dispose; the field keeps its reference, so isClosed afterwards
        // returns true.
        try {
            connection.close();
        } catch (SQLException e) {
            throw new PooledConnectionException("Impossible to close the underlying connection", e);
        }
    }

    /**
     * Valide que la connexion sous-jacente peut-être utilisée.
     * <p>
     * Si ce n'est pas le cas, une exception doit être levée.<br>
     * Si une exception est levé par cette méthode cette connexion sera détruite par le pool
     * </p>
     */
    public void validUnderlyingConnection() throws PooledConnectionException {
        // Une connexion fermée est signalée comme invalide
        try {
            // The check relies only on isClosed, which under JDBC reports an explicit close and
            // need not detect a link broken on the server side; when it throws, the pool closes
            // this wrapper and creates a replacement.
            if (connection.isClosed()) {
                throw new PooledConnectionException("Connexion fermee");
            }
        } catch (SQLException e) {
            // A driver error while asking the question is treated the same as a closed connection,
            // so the pool discards it.
            throw new PooledConnectionException("Connexion fermee", e);
        }
    }

    /* ************************************************
     * Implémentation de l'interface java.sql.Connection par délégation à la connexion sous-jacente 
     ************************************************* */

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#clearWarnings()
     */
    public final void clearWarnings() throws SQLException {
        getUnderlyingConnection().clearWarnings();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#commit()
     */
    public final void commit() throws SQLException {
        getUnderlyingConnection().commit();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#createStatement()
     */
    public final Statement createStatement() throws SQLException {
        return getUnderlyingConnection().createStatement();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#createStatement(int, int)
     */
    public final Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return getUnderlyingConnection().createStatement(resultSetType, resultSetConcurrency);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#createStatement(int, int, int)
     */
    public final Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return getUnderlyingConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#getAutoCommit()
     */
    public final boolean getAutoCommit() throws SQLException {
        // Reads the live mode of the physical connection, which may differ from isAutoCommit after
        // a setAutoCommit call.
        return getUnderlyingConnection().getAutoCommit();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#getCatalog()
     */
    public final String getCatalog() throws SQLException {
        return getUnderlyingConnection().getCatalog();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#getHoldability()
     */
    public final int getHoldability() throws SQLException {
        return getUnderlyingConnection().getHoldability();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#getMetaData()
     */
    public final DatabaseMetaData getMetaData() throws SQLException {
        return getUnderlyingConnection().getMetaData();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#getTransactionIsolation()
     */
    public final int getTransactionIsolation() throws SQLException {
        return getUnderlyingConnection().getTransactionIsolation();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#getTypeMap()
     */
    public final Map<String, Class<?>> getTypeMap() throws SQLException {
        return getUnderlyingConnection().getTypeMap();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#getWarnings()
     */
    public final SQLWarning getWarnings() throws SQLException {
        return getUnderlyingConnection().getWarnings();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#isClosed()
     */
    public final boolean isClosed() throws SQLException {
        // Uses the field directly rather than getUnderlyingConnection, and throws
        // NullPointerException before openConnection has been called.
        return connection.isClosed();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#isReadOnly()
     */
    public final boolean isReadOnly() throws SQLException {
        return getUnderlyingConnection().isReadOnly();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#nativeSQL(java.lang.String)
     */
    public final String nativeSQL(String sql) throws SQLException {
        return getUnderlyingConnection().nativeSQL(sql);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareCall(java.lang.String)
     */
    public final CallableStatement prepareCall(String sql) throws SQLException {
        return getUnderlyingConnection().prepareCall(sql);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
     */
    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return getUnderlyingConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
     */
    public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return getUnderlyingConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String)
     */
    public final PreparedStatement prepareStatement(String sql) throws SQLException {
        return getUnderlyingConnection().prepareStatement(sql);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, int)
     */
    public final PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return getUnderlyingConnection().prepareStatement(sql, autoGeneratedKeys);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
     */
    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return getUnderlyingConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int, int)
     */
    public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
        return getUnderlyingConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
     */
    public final PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return getUnderlyingConnection().prepareStatement(sql, columnIndexes);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#prepareStatement(java.lang.String, java.lang.String[])
     */
    public final PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return getUnderlyingConnection().prepareStatement(sql, columnNames);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
     */
    public final void releaseSavepoint(Savepoint savepoint) throws SQLException {
        getUnderlyingConnection().releaseSavepoint(savepoint);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#rollback()
     */
    public final void rollback() throws SQLException {
        // close does not call this, so a borrower that leaves a transaction open must roll back or
        // commit before returning the connection.
        getUnderlyingConnection().rollback();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#rollback(java.sql.Savepoint)
     */
    public final void rollback(Savepoint savepoint) throws SQLException {
        getUnderlyingConnection().rollback(savepoint);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#setAutoCommit(boolean)
     */
    public final void setAutoCommit(boolean autoCommit) throws SQLException {
        // The new mode stays on the physical connection after close, since neither close nor
        // cleanupUnderlyingConnection restores the configured autoCommit; the next borrower
        // inherits it.
        getUnderlyingConnection().setAutoCommit(autoCommit);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#setCatalog(java.lang.String)
     */
    public final void setCatalog(String catalog) throws SQLException {
        getUnderlyingConnection().setCatalog(catalog);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#setHoldability(int)
     */
    public final void setHoldability(int holdability) throws SQLException {
        getUnderlyingConnection().setHoldability(holdability);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#setReadOnly(boolean)
     */
    public final void setReadOnly(boolean readOnly) throws SQLException {
        getUnderlyingConnection().setReadOnly(readOnly);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#setSavepoint()
     */
    public final Savepoint setSavepoint() throws SQLException {
        return getUnderlyingConnection().setSavepoint();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#setSavepoint(java.lang.String)
     */
    public final Savepoint setSavepoint(String name) throws SQLException {
        return getUnderlyingConnection().setSavepoint(name);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#setTransactionIsolation(int)
     */
    public final void setTransactionIsolation(int level) throws SQLException {
        getUnderlyingConnection().setTransactionIsolation(level);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.sql.Connection#setTypeMap(java.util.Map)
     */
    public final void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        getUnderlyingConnection().setTypeMap(map);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Shows the physical connection's text, so two wrappers over the same physical connection
        // print alike; throws NullPointerException while no connection is open.
        return connection.toString();
    }

    /**
     * Called by the pool when a returned connection is put back in the available list; it only
     * clears warnings, which close has already done, and the pool ignores any exception it raises.
     */
    public final void cleanupUnderlyingConnection() throws PooledConnectionException {
        try {
            getUnderlyingConnection().clearWarnings();
        } catch (SQLException e) {
            throw new PooledConnectionException("Impossible to clean the underlying connection", e);
        }
    }

    /**
     * Returns the timeout given to the constructor unchanged; its unit is whatever the creator
     * passed.
     */
    public int getStatementTimeout() {
        return statementTimeout;
    }

    /* **********************************************
     * Methodes liees a jdbc4 qui ne sont pas encore implementees
     ***********************************************/

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        // Every JDBC 4 method below throws the unchecked UnsupportedOperationException rather than
        // an SQLException, so callers that catch only SQLException will not intercept it.
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public Blob createBlob() throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public Clob createClob() throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public NClob createNClob() throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);

    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);

    }

    public Properties getClientInfo() throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public String getClientInfo(String name) throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    /**
     * Because isValid is unavailable, validity checking in this class goes through
     * validUnderlyingConnection and its isClosed test.
     */
    public boolean isValid(int timeout) throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    /**
     * Code that probes a connection through isWrapperFor or unwrap gets the runtime exception
     * instead of false or an SQLException.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public void setSchema(String schema) throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public String getSchema() throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public void abort(Executor executor) throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

    public int getNetworkTimeout() throws SQLException {
        throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
    }

}
