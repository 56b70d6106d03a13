package lu.solronix.util.jdbcpool;

import java.util.Properties;

import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

public class JdbcPooledConnectionFactoryConfImpl implements JdbcPooledConnectionFactoryConf {

	private static Logger logger = LoggingHelper.getBdlLogger(JdbcPooledConnectionFactoryConfImpl.class);

	/** Underlying JDBC URL */
	private String url;

	/** JDBC Connection properties */
	private Properties connectionProperties;

	/**
	 * Defaults: autocommit on, catalog check on, connection check off, and both timeouts 0.
	 */
	private boolean autoCommit = true;

	private boolean performCatalogCheck = true;

	private boolean verbose = false;

	private int statementTimeout = 0;

	/**
	 * In milliseconds. The factory converts it to whole seconds, so values under 1000 have no
	 * effect.
	 */
	private int loginTimeout = 0;

	private boolean performJdbcConnectionCheck = false;

	public JdbcPooledConnectionFactoryConfImpl(String url, Properties info, boolean autoCommit) {
		this.url = url;
		this.connectionProperties = info;
		this.autoCommit = autoCommit;
	}

	public JdbcPooledConnectionFactoryConfImpl() {
	}

	/**
	 * Returns the autoCommit.
	 * 
	 * @return boolean
	 */
	@Override
	public final boolean isAutoCommit() {
		return autoCommit;
	}

	/**
	 * Returns the connectionProperties.
	 * 
	 * @return Properties
	 */
	@Override
	public final Properties getConnectionProperties() {
		return connectionProperties;
	}


	/**
	 * Returns the url.
	 * 
	 * @return String
	 */
	@Override
	public final String getUrl() {
		return url;
	}


	/**
	 * More simple to use.
	 */
	public static Properties getCommonProperties(String user, String password) {
		Properties p = new Properties();
		// Properties rejects null values, so a null user or password throws NullPointerException.
		// These keys are the ones DriverManager and the catalog check read.
		p.put("user", user);
		p.put("password", password);
		return p;
	}


	/**
	 * Loads the JDBC driver class.
	 */
	public static void loadDriver(String driverClassName) throws ClassNotFoundException {
		// Initialising the class lets the driver register itself with DriverManager.
		Class.forName(driverClassName);
	}


	/**
	 * Returns the performCatalogCheck.
	 * 
	 * @return boolean
	 */
	@Override
	public final boolean isPerformCatalogCheck() {
		return performCatalogCheck;
	}


	/**
	 * Sets the performCatalogCheck.
	 * 
	 * @param performDbCheck The performCatalogCheck to set
	 */
	public final void setPerformCatalogCheck(boolean performDbCheck) {
		this.performCatalogCheck = performDbCheck;
	}


	/**
	 * Returns the statementTimeout.
	 * 
	 * @return int
	 */
	@Override
	public final int getStatementTimeout() {
		return statementTimeout;
	}


	/**
	 * Sets the statementTimeout.
	 * 
	 * @param statementTimeout The statementTimeout to set
	 */
	public final void setStatementTimeout(int statementTimeout) {
		this.statementTimeout = statementTimeout;
	}


	/**
	 * Sets the connectionProperties.
	 * 
	 * @param connectionProperties The connectionProperties to set
	 */
	public final void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}


	/**
	 * Sets the autoCommit.
	 * 
	 * @param autoCommit The autoCommit to set
	 */
	public final void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}


	/**
	 * Returns the verbose.
	 * 
	 * @return boolean
	 */
	@Override
	public final boolean isVerbose() {
		return verbose;
	}


	/**
	 * Sets the verbose.
	 * 
	 * @param b The verbose to set
	 */
	public final void setVerbose(boolean b) {
		verbose = b;
	}


	/**
	 * Sets the url.
	 * 
	 * @param url The url to set
	 */
	public final void setUrl(String url) {
		this.url = url;
	}


	/**
	 * connectionProperties must be set first, otherwise this throws NullPointerException.
	 */
	public final void check() throws VerifyError, ClassNotFoundException {

		// The url is always replaced by the "url" property, overriding any value given to setUrl
		// or the constructor.
		url = (String) connectionProperties.get("url"); //$NON-NLS-1$

		if(url == null) {
			throw new VerifyError("Propriété 'url' non spécifiée"); //$NON-NLS-1$
		}
		String provider = (String) connectionProperties.get("provider"); //$NON-NLS-1$
		// "provider" is the driver class name loaded at the end. A missing user or password only
		// logs a warning.
		if(provider == null) {
			throw new VerifyError("Propriété 'provider' non spécifiée"); //$NON-NLS-1$
		}
		String user = (String) connectionProperties.get("user"); //$NON-NLS-1$
		String password = (String) connectionProperties.get("password"); //$NON-NLS-1$
		if(user == null) {
			logger.warn("Propriété 'user' non spécifiée"); //$NON-NLS-1$
		}
		if(password == null) {
			logger.warn("Propriété 'password' non spécifiée"); //$NON-NLS-1$
		}
		loadDriver(provider);
	}


	/**
	 * Returns the performJdbcConnectionCheck.
	 * 
	 * @return boolean
	 */
	@Override
	public final boolean isPerformJdbcConnectionCheck() {
		return performJdbcConnectionCheck;
	}


	/**
	 * Sets the performJdbcConnectionCheck.
	 * 
	 * @param b The performJdbcConnectionCheck to set
	 */
	public final void setPerformJdbcConnectionCheck(boolean b) {
		performJdbcConnectionCheck = b;
	}


	/**
	 * Sets the loginTimeout.
	 * 
	 * @param loginTimeout The loginTimeout to set
	 */
	public final void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}


	/**
	 * Returns the loginTimeout.
	 * 
	 * @return int
	 */
	@Override
	public final int getLoginTimeout() {
		return loginTimeout;
	}
}
