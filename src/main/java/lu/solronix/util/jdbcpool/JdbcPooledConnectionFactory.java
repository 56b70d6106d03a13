/*
 * Builds pooled JDBC connections from a configuration object. It sets the DriverManager login
 * timeout, then creates either the checked or the plain implementation and opens it. When the
 * catalog check is enabled, it rejects a connection that lands on the master catalog for any user
 * other than sa.
 */
package lu.solronix.util.jdbcpool;

import java.sql.DriverManager;
import java.sql.SQLException;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.ConnectionPool;
import lu.solronix.util.pool.PooledConnectionFactory;
import lu.solronix.util.pool.exception.PooledConnectionException;
import lu.solronix.util.pool.exception.PooledConnectionFactoryException;

import org.apache.log4j.Logger;

public class JdbcPooledConnectionFactory implements PooledConnectionFactory<JdbcPooledConnection> {

	/**  Nom d'utilisateur : "sa" */
	private static final String SA_USER_NAME = "sa";
	
	/**  Base de données dont le nom est "master" */
	private static final String MASTER_DB_NAME = "master";
	
	/** logger avertissement exceptions*/
	private static Logger log = LoggingHelper.getBdlLogger(JdbcHelper.class);

	private final JdbcPooledConnectionFactoryConf configuratorObject;
	


	public JdbcPooledConnectionFactory(JdbcPooledConnectionFactoryConf pjcfc) {
		super();
		this.configuratorObject = pjcfc;
	}

	
	@Override
	public final JdbcPooledConnection createAndOpenConnection(ConnectionPool<JdbcPooledConnection> connectionPool) throws PooledConnectionFactoryException {

		// Test de la connexion JDBC
		boolean performJdbcConnectionCheck = this.configuratorObject.isPerformJdbcConnectionCheck();
		
		// DriverManager takes seconds and the setting is divided by 1000 with integer division:
		// 2500 gives 2, and anything under 1000 gives 0, which leaves the JVM-wide login timeout
		// unchanged.
		int timeout = this.configuratorObject.getLoginTimeout() / 1000;
		if (timeout != 0) {
			DriverManager.setLoginTimeout(timeout);
		}
		
		JdbcPooledConnection cx;
		if (performJdbcConnectionCheck) {
			cx = this.createChecked(connectionPool);
		} else {
			cx = this.createSimple(connectionPool);
		}
		
		// Test du catalogue
		boolean performCatalogCheck = this.configuratorObject.isPerformCatalogCheck();
		try {
			String catalog = cx.getCatalog();
			String username = this.configuratorObject.getConnectionProperties().getProperty("user");
			
			// For example, user app on catalog master is refused, while user sa on master, or
			// anyone on another catalog, passes.
			if (performCatalogCheck && MASTER_DB_NAME.equals(catalog) && !SA_USER_NAME.equals(username)) {
				cx.closeUnderlyingConnection();
				throw new PooledConnectionFactoryException("Echec de l'initialisation de la connexion, connecté à la master !");
			}
		} catch (SQLException e) {
			// If the catalog can't be read, the error is only logged unless the catalog check is
			// on. In that case the connection is closed and creation fails.
			log.error(e);
			if (performCatalogCheck) {
				try {
					cx.closeUnderlyingConnection();
				} catch (PooledConnectionException pce) {
					log.error(pce);
				}
				throw new PooledConnectionFactoryException("Echec de la vérification du catalogue", e);
			}
		} catch (PooledConnectionException e) {
			// Raised by closeUnderlyingConnection when the master connection is being closed.
			log.error(e);
			throw new PooledConnectionFactoryException("Echec de l'initialisation de la connexion, connecté à la master !", e);
		}

		return cx;
	}

	
	/**
	 * Plain variant, which gets no SELECT 1 probing or reconnect logic. An SQLException from
	 * opening is wrapped as a factory failure.
	 */
	private JdbcPooledConnection createSimple( ConnectionPool<JdbcPooledConnection> connectionPool) throws PooledConnectionFactoryException {
		try {
			JdbcPooledConnectionImpl connection = new JdbcPooledConnectionImpl(connectionPool, configuratorObject.getUrl(), configuratorObject.getConnectionProperties(), configuratorObject.isAutoCommit(), this.configuratorObject.getStatementTimeout());
			connection.openConnection();
			return connection;
		} catch (SQLException e) {
			throw new PooledConnectionFactoryException("Echec de l'initialisation de la connexion", e);
		}
	}

	
	/**
	 * Checked variant, which gives the pool connections that test themselves and reconnect when
	 * they are taken.
	 */
	private JdbcPooledConnection createChecked(ConnectionPool<JdbcPooledConnection> cp) throws PooledConnectionFactoryException {
		try {
			CheckedJdbcPooledConnectionImpl connection = new CheckedJdbcPooledConnectionImpl(cp, configuratorObject.getUrl(), configuratorObject.getConnectionProperties(), configuratorObject.isAutoCommit(), this.configuratorObject.getStatementTimeout());
			connection.openConnection();
			return connection;
		} catch (SQLException e) {
			throw new PooledConnectionFactoryException("Echec de l'initialisation de la connexion", e);
		}
	}
	
}
