/*
 * Wraps a pooled JDBC connection and probes it with SELECT 1 through one cached statement before
 * handing it out. getUnderlyingConnection checks the current connection and reopens a missing,
 * closed or failing one when autocommit is on. With autocommit off it throws
 * ConnectionResetException instead, because the transaction state of the lost connection can't be
 * known. close hands the wrapper back to the pool rather than closing the physical connection.
 */
package lu.solronix.util.jdbcpool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import lu.solronix.util.common.Util;
import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.exception.ConnectionResetException;
import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.ConnectionPool;
import lu.solronix.util.pool.exception.PooledConnectionException;

import org.apache.log4j.Logger;

final class CheckedJdbcPooledConnectionImpl extends JdbcPooledConnectionImpl {

	private static final String SELECT_1 = "SELECT 1";
	
	private static Logger log = LoggingHelper.getBdlLogger(CheckedJdbcPooledConnectionImpl.class);
	
	/**
	 * Probe statement, created lazily by isUsable and reused. It is set to null whenever a new
	 * connection is opened, because a statement belongs to the connection that created it.
	 */
	private Statement cst;

    public CheckedJdbcPooledConnectionImpl(ConnectionPool<JdbcPooledConnection> pool, String url, Properties properties, boolean autoCommit, int timeout) {
    	super(pool, url, properties, autoCommit, timeout);
    }
	
    
	/**
	 * True only if the connection exists, is open and runs SELECT 1 without SQLException.
	 * getMoreResults moves past the probe's result, which closes it, so the reused statement holds
	 * nothing open between calls.
	 */
	protected boolean isUsable() {
        try {
            Connection con = super.getUnderlyingConnection();
            if(con==null || con.isClosed()) return false;
            if(cst==null) cst = con.createStatement();
            cst.execute(SELECT_1);
            cst.getMoreResults();
            return true;
        } catch (SQLException e) {
            return false;
        }
	}
	
    
	@Override
	public Connection getUnderlyingConnection() throws SQLException {
		// Récupération de la connexion courante du pool
		Connection con = super.getUnderlyingConnection();
		
		// Pas de connexion existante
		if(con == null) {
			log.debug("Pas de connexion existante (connection == null)");
		} 
		// Connexion détruite ?
		else if(con.isClosed()){
			log.debug("La connexion a été fermée (isClosed() == true)");
			con = null;
			// Reconnecting silently here could hide work from a transaction that was under way, so
			// callers without autocommit get an exception and must restart their unit of work.
			if (!this.isAutoCommit()) {
				throw new ConnectionResetException("Connection was closed and autocommit is false. We are not able to determinate the transaction state");  //$NON-NLS-1$
			}
		}
		// La connexion est-elle disponible ?
		else if(isUsable() == false) {
			log.debug("La connexion n'est pas disponible (isUsable() == false)");
			// The broken connection is closed before its reference is dropped, so its resources
			// are released even though it failed the probe.
			JdbcHelper.closeNoException(con);
			con = null;
			if (!this.isAutoCommit()) {
				throw new ConnectionResetException("Connection unusable");
			}
		}
		// La connexion doit être renouvellée
		if(con == null) {
			cst = null;
			log.debug("Connexion en cours...");
			openConnection();
			con = super.getUnderlyingConnection();
			log.debug("Connexion établie avec succès.");
		}
		return con;
	}

	
	
    
    /**
     * Opens through DriverManager with the URL and properties, applies the autocommit mode, then
     * proves the link with isUsable. Any SQLException closes what was opened and is rethrown to
     * the caller.
     */
    @Override
    protected void openConnection() throws SQLException {
        try {
            setConnection(DriverManager.getConnection(getUrl(), getProperties()));
            getConnection().setAutoCommit(this.isAutoCommit());
            if(getConnection() == null) {
                log.warn("Echec de la connexion: DriverManager.getConnection() a renvoyé null"); //$NON-NLS-1$
                throw new SQLException("Echec de la connexion: DriverManager.getConnection() a renvoyé null"); //$NON-NLS-1$
            }
            // Clears the old probe so that isUsable creates one on the new connection.
            cst = null;
            if(!isUsable()) {
                log.warn("Echec de la connexion: connexion invalide"); //$NON-NLS-1$
                throw new SQLException("Echec de la connexion: connexion invalide"); //$NON-NLS-1$
            }
        } catch(SQLException e) {
            log.warn("Echec de la connexion: " + e.toString(), e); //$NON-NLS-1$
            JdbcHelper.closeNoException(getConnection());
            throw e;
        }
    }


	
	/**
	 * Any pool failure is logged and rethrown as SQLException, carrying only a short message, to
	 * fit the Connection.close contract.
	 */
	@Override
	public void close() throws SQLException {
		try {
			this.getPool().releaseConnection(this);
		} catch (Exception e) {
			String msg = "Exception dans releaseConnection()";
			log.error(msg, e);
			throw new SQLException(msg + ": " + Util.getShortExceptionMessage(e));
		}
	}


	/**
	 * Called for its side effects: check, reconnect or throw.
	 */
	public void ensureValid() throws SQLException {
		this.getUnderlyingConnection();
	}

	
	/**
	 * Turns SQLException into the pool's own exception type.
	 */
	@Override
	public void validUnderlyingConnection() throws PooledConnectionException {
		try {
			this.ensureValid();
		} catch (SQLException e) {
			throw new PooledConnectionException("Impossible to validate connection", e);
		}	
	}

}
