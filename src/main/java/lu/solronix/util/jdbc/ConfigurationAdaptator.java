package lu.solronix.util.jdbc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import lu.solronix.util.common.Util;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbcpool.JdbcPooledConnectionFactoryConf;
import lu.solronix.util.jdbcpool.JdbcPooledConnectionFactoryConfImpl;
import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.ConnectionPoolConf;
import lu.solronix.util.pool.ConnectionPoolConfImpl;

import org.apache.log4j.Logger;

/**
 * Turns connection Properties (given directly, read from an XML file or parsed from an inline XML
 * string) into a JDBC factory configuration and a pool configuration. Every constructor ends in
 * initialize(), so the same defaults and checks apply whatever the source.
 */
public class ConfigurationAdaptator {

	/**
	 * Application name par défaut
	 */
	private static final String DEFAULT_JMX_APPLICATION_NAME = "JdbcConnectionPool";

	// limits
	private static final int APPNAME_SYB_MAX_LEN = 30;

	// noms des propriétés de connexion
	/**
	 * Nom de la propriété 'verbose'<BR>
	 * Valeur de type {@code boolean}
	 */
	public static final String VERBOSE = "verbose";

	/**
	 * Nom de la propriété 'initSize'<BR>
	 * Valeur de type {@code int}
	 */
	public static final String INIT_SIZE = "initSize";

	/**
	 * Nom de la propriété 'maxSize'<BR>
	 * Valeur de type {@code int}
	 */
	public static final String MAX_SIZE = "maxSize";

	/**
	 * Nom de la propriété 'statementTimeout'<BR>
	 * Valeur de type {@code int}
	 */
	public static final String STATEMENT_TIMEOUT = "statementTimeout";

	/**
	 * Nom de la propriété 'loginTimeout'<BR>
	 * Valeur de type {@code int}
	 */
	public static final String LOGIN_TIMEOUT = "loginTimeout";

	/**
	 * Nom de la propriété 'invalidConnectionTimeout'<BR>
	 * Valeur de type {@code int}<br>
	 * Valeur par défaut : {@code -1}
	 */
	public static final String INVALID_CONNECTION_TIMEOUT = "invalidConnectionTimeout";
	/**
	 * Nom de la propriété 'canShrink'<BR>
	 * Valeur de type {@code boolean}
	 */
	public static final String CAN_SHRINK = "canShrink";

	/**
	 * Nom de la propriété 'autoCommit'<BR>
	 * Valeur de type {@code boolean}
	 */
	public static final String AUTO_COMMIT = "autoCommit";

	/**
	 * Nom de la propriété 'pinnedToThread'<BR>
	 * Valeur de type {@code boolean}<BR>
	 */
	public static final String PINNED_TO_THREAD = "pinnedToThread";

	/**
	 * Nom de la propriété 'enableJMX'<BR>
	 * Valeur de type {@code boolean}<BR>
	 */
	public static final String ENABLE_JMX = "enableJMX";

	/**
	 * Nom de la propriété 'performConnectionCheck'<BR>
	 * Valeur de type {@code boolean}
	 */
	public static final String PERFORM_CONNECTION_CHECK = "performConnectionCheck";

	/**
	 * Nom de la propriété 'performCatalogCheck'<BR>
	 * Valeur de type {@code boolean}<br>
	 * <i> Default value : {@code true} </i>
	 */
	public static final String PERFORM_CATALOG_CHECK = "performCatalogCheck";

	/**
	 * Nom de la propriété 'performCpCreationCheck'<BR>
	 * Valeur de type {@code boolean}<br>
	 * <i> Default value : {@code true} </i>
	 */
	public static final String PERFORM_CP_CREATION_CHECK = "performCpCreationCheck";

	/**
	 * Nom de la propriété 'jmxApplicationName'<BR>
	 * Valeur de type {@code String}
	 */
	public static final String JMX_APP_NAME = "jmxApplicationName";

	/**
	 * Nom de la propriété 'pooledConnectionFactoryClass'<BR>
	 * Valeur de type {@code String}<br>
	 */
	public static final String POOLED_CONNECTION_FACTORY_CLASS = "pooledConnectionFactoryClass";

	/**
	 * Nom de la propriété 'connectionPoolClass'<BR>
	 * Valeur de type {@code String}<br>
	 */
	public static final String CONNECTION_POOL_CLASS = "connectionPoolClass";

	private static Logger logger = LoggingHelper.getBdlLogger(ConfigurationAdaptator.class);

	/**
	 * Receives the connection Properties and the JDBC-level settings. check() runs on it at the
	 * end of initialize(), so a badly configured instance is never built.
	 */
	private JdbcPooledConnectionFactoryConfImpl jdbcFactoryConf = new JdbcPooledConnectionFactoryConfImpl();

	/**
	 * @return the jdbcFactoryConf
	 */
	public final JdbcPooledConnectionFactoryConfImpl getJdbcFactoryConf() {
		return jdbcFactoryConf;
	}

	/**
	 * Receives the pool sizing, shrink and invalid-connection timeout settings read in
	 * initialize().
	 */
	private ConnectionPoolConfImpl poolFactoryConf = new ConnectionPoolConfImpl();
	private boolean registerJmx = false;
	private String jmxApplicationName = null;
	/**
	 * Overwritten in initialize() from the 'pinnedToThread' property. When the property is absent
	 * it becomes true.
	 */
	private boolean pinnedToThread = true;
	private boolean performCpCreationCheck = true;
	/**
	 * Stays null unless the matching property names a class that Class.forName can load.
	 */
	private Class<?> connectionPoolClass;
	private Class<?> pooledConnectionFactoryClass;

	/**
	 * @return the performCpCreationCheck
	 */
	public final boolean isPerformCpCreationCheck() {
		return performCpCreationCheck;
	}

	/**
	 * @param performCpCreationCheck
	 *            the performCpCreationCheck to set
	 */
	public final void setPerformCpCreationCheck(final boolean performCpCreationCheck) {
		this.performCpCreationCheck = performCpCreationCheck;
	}

	/**
	 * Constructor which uses a {@link java.util.Properties} to initialize this
	 * instance<br>
	 * Optional properties are not mandatory<br>
	 * But be careful with default values
	 * 
	 * @param connectionProperties
	 *            properties used to configure this instance
	 * @throws JdbcException
	 *             missing property or bad parameter
	 */
	public ConfigurationAdaptator(final Properties connectionProperties, final String appName) throws JdbcException {
		// The caller's Properties object is modified in place, so the application name and host
		// name end up in it too.
		jdbcFactoryConf.setConnectionProperties(getAppName(connectionProperties, appName));

		initialize();
	}

	/**
	 * Constructor which uses an xml configuration file to initialize this
	 * instance<br>
	 * Optional properties are not mandatory<br>
	 * But be careful with default values
	 * 
	 * @param configFileUrlString
	 *            xml configuration file (uri, url or filename)
	 * @param dbId
	 *            string identifying a 'dbconnection' node
	 * @throws JdbcException
	 *             configuration file problem, missing property or bad
	 *             parameter
	 */
	public ConfigurationAdaptator(final String configFileUrlString, final String dbId, final String appName)
			throws JdbcException {
		// The file is resolved by dbId before the application name is added.
		Properties connectionProperties = JdbcXmlReader.getJdbcConnectionPropertiesFromXml(configFileUrlString, dbId);

		connectionProperties = getAppName(connectionProperties, appName);
		jdbcFactoryConf.setConnectionProperties(connectionProperties);

		initialize();
	}

	/**
	 * Constructor which uses the parameters to initialize this instance<br>
	 * <br>
	 * The other properties used by this instance have default values :
	 * 
	 * @param driver
	 *            full classname of the JDBC driver (may be null)
	 * @param url
	 *            url of the database
	 * @param user
	 *            user (may be null)
	 * @param password
	 *            password (may be null)
	 * @param autoCommit
	 *            set the new connections to autoCommit or not in auto_commit
	 * @throws JdbcException
	 */
	public ConfigurationAdaptator(

	final String driver, // may be null
			final String url, final String user, // may be null
			final String password, // may be null
			final boolean autoCommit // autoCommit
	) throws JdbcException {

		// Only url is mandatory here. A missing user, password or driver just logs a warning and
		// the key is left out.
		if (url == null) {
			throw new IllegalArgumentException("url == null");
		}
		if (user == null) {
			logger.warn("Paramètre 'user' non spécifié");
		}
		if (password == null) {
			logger.warn("Paramètre 'password' non spécifié");
		}
		if (driver == null) {
			logger.warn("Paramètre 'driver' non spécifié");
		}

		Properties connectionProperties = new Properties();

		if (user != null) connectionProperties.put("user", user);
		if (password != null) connectionProperties.put("password", password);
		connectionProperties.put("url", url);
		// The driver class name is stored under the key "provider".
		if (driver != null) connectionProperties.put("provider", driver);
		// stored as a String so that getProperty() can read it back
		connectionProperties.put(AUTO_COMMIT, String.valueOf(autoCommit));

		// Every optional property gets an explicit value here, so initialize() logs no "default
		// value" warnings for this constructor.
		connectionProperties.put(PERFORM_CONNECTION_CHECK, "false");

		connectionProperties.put(PERFORM_CATALOG_CHECK, "true");

		connectionProperties.put(VERBOSE, "false");

		connectionProperties.put(STATEMENT_TIMEOUT, "0");
		connectionProperties.put(LOGIN_TIMEOUT, "0");
		connectionProperties.put(INVALID_CONNECTION_TIMEOUT, "-1");
		connectionProperties.put(PINNED_TO_THREAD, "true");

		connectionProperties.put(INIT_SIZE, "0");
		connectionProperties.put(MAX_SIZE, "0");
		connectionProperties.put(CAN_SHRINK, "true");

		connectionProperties.put(ENABLE_JMX, "false");

		connectionProperties.put(PERFORM_CP_CREATION_CHECK, "true");

		jdbcFactoryConf.setConnectionProperties(connectionProperties);
		// Only this constructor sets the url directly. The others leave it to whatever reads it
		// from the properties.
		jdbcFactoryConf.setUrl(url);

		initialize();
	}

	/**
	 * Constructor which uses a connectString (url) to initialize this
	 * instance<br>
	 * Optional properties are not mandatory<br>
	 * But be careful with default values
	 * 
	 * @param connectString
	 *            used to configure this instance. It may be an URI ref to an
	 *            xml configuration file or a set of properties in xml format
	 * @param autoCommit
	 *            not used, the 'autoCommit' property of the configuration
	 *            applies
	 * @throws JdbcException
	 *             missing property or bad parameter
	 */
	public ConfigurationAdaptator(final String connectString, final boolean autoCommit) throws JdbcException {

		Properties connectionProperties;

		if (connectString == null) {
			throw new IllegalArgumentException("connectString == null");
		}

		// A string starting with '<' is parsed as inline XML properties. Anything else is treated
		// as the location of an XML configuration file.
		if (connectString.startsWith("<")) {
			connectionProperties = Util.parseProperties(connectString);
		} else {
			connectionProperties = JdbcXmlReader.getJdbcConnectionPropertiesFromXml(connectString);
		}

		jdbcFactoryConf.setConnectionProperties(connectionProperties);

		initialize();
	}

	/**
	 * Constructor which uses a connectString (url) to initialize this
	 * instance<br>
	 * Optional properties are not mandatory<br>
	 * But be careful with default values
	 * 
	 * @param connectString
	 *            used to configure this instance. It may be an URI ref to an
	 *            xml configuration file or a set of properties in xml format
	 * @throws JdbcException
	 *             missing property or bad parameter
	 */
	public ConfigurationAdaptator(final String connectString) throws JdbcException {

		Properties connectionProperties;

		if (connectString == null) {
			throw new IllegalArgumentException("connectString == null");
		}

		if (connectString.startsWith("<")) {
			connectionProperties = Util.parseProperties(connectString);
		} else {
			connectionProperties = JdbcXmlReader.getJdbcConnectionPropertiesFromXml(connectString);
		}

		jdbcFactoryConf.setConnectionProperties(connectionProperties);

		initialize();
	}

	/**
	 * Adds the application name, truncated to {@link #APPNAME_SYB_MAX_LEN}
	 * characters, to the connection properties
	 * 
	 * @param connectionProperties
	 * @param appName
	 * @return the connection properties
	 */
	private Properties getAppName(final Properties connectionProperties, final String appName) {
		String applicationName = appName;
		if (applicationName != null) {
			if (applicationName.length() > APPNAME_SYB_MAX_LEN) {
				applicationName = applicationName.substring(0, APPNAME_SYB_MAX_LEN);
			}

			connectionProperties.put(JdbcXmlReader.APPLICATIONNAME, applicationName);
		}

		return connectionProperties;
	}

	/**
	 * Reads each setting from the properties into the two configuration objects, using a logged
	 * default when a key is absent. Boolean values other than "true" (case ignored) read as false.
	 * A non-numeric integer value throws NumberFormatException, which is not wrapped in
	 * JdbcException.
	 */
	private void initialize() throws JdbcException {
		Properties connectionProperties = jdbcFactoryConf.getConnectionProperties();
		try {
			// If the local host name cannot be resolved, HOSTNAME is simply left out of the
			// properties.
			InetAddress inetaddress = InetAddress.getLocalHost();
			connectionProperties.put(JdbcXmlReader.HOSTNAME, inetaddress.getHostName());
		} catch (UnknownHostException uhe) {
			// do nothing
		}

		jdbcFactoryConf.setConnectionProperties(connectionProperties);
		boolean autoCommit = getAutoCommit(connectionProperties);
		jdbcFactoryConf.setAutoCommit(autoCommit);

		performCpCreationCheck = getPerformCpCreationCheck(connectionProperties);

		boolean performJdbcConnectionCheck = getPerformJdbcConnectionCheck(connectionProperties);
		jdbcFactoryConf.setPerformJdbcConnectionCheck(performJdbcConnectionCheck);

		boolean performCatalogCheck = getPerformCatalogCheck(connectionProperties);
		jdbcFactoryConf.setPerformCatalogCheck(performCatalogCheck);

		boolean verbose = getVerbose(connectionProperties);
		jdbcFactoryConf.setVerbose(verbose);

		int statementTimeout = getStatementTimeout(connectionProperties);
		jdbcFactoryConf.setStatementTimeout(statementTimeout);

		int loginTimeout = getLoginTimeout(connectionProperties);
		jdbcFactoryConf.setLoginTimeout(loginTimeout);

		int invalidConnectionTimeout = getInvalidConnectionTimeout(connectionProperties);
		poolFactoryConf.setTimeOutOnInvalidConnection(invalidConnectionTimeout);

		pinnedToThread = getThreaded(connectionProperties);

		int initialSize = getInitialSize(connectionProperties);
		poolFactoryConf.setInitialSize(initialSize);

		int maxSize = getMaxSize(connectionProperties);
		poolFactoryConf.setMaxSize(maxSize);

		boolean canShrink = getCanShrink(connectionProperties);
		poolFactoryConf.setCloseExtraConnection(canShrink);

		// Class lookups run before check(), so an unknown class name fails as JdbcException before
		// the factory is validated.
		configureConnectionPoolClass(connectionProperties);
		configurePooledConnectionFactoryClass(connectionProperties);

		registerJmx = getJmx(connectionProperties);
		// jmxApplicationName is read only when JMX is enabled. Otherwise it stays null even if the
		// property is set.
		if (registerJmx) {
			jmxApplicationName = getJmxApplicationName(connectionProperties);
		}

		try {
			// Runs last so it validates the configuration with every setting above already
			// applied. Exceptions and VerifyError both come out as JdbcException.
			jdbcFactoryConf.check();
		} catch (Exception | VerifyError e) {
			throw new JdbcException(e);
		}
	}

	private String getJmxApplicationName(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(JMX_APP_NAME);
		if (value == null) {
			value = DEFAULT_JMX_APPLICATION_NAME;
			displayDefaultPropertyValue(JMX_APP_NAME, value);
		}
		return value;
	}

	private boolean getPerformJdbcConnectionCheck(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(PERFORM_CONNECTION_CHECK);
		boolean perform;
		if (value == null) {
			perform = false;
			displayDefaultPropertyValue(PERFORM_CONNECTION_CHECK, perform);
		} else {
			perform = Boolean.valueOf(value);
		}
		return perform;
	}

	private boolean getPerformCpCreationCheck(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(PERFORM_CP_CREATION_CHECK);
		boolean perform;
		if (value == null) {
			perform = true;
			displayDefaultPropertyValue(PERFORM_CP_CREATION_CHECK, perform);
		} else {
			perform = Boolean.valueOf(value);
		}
		return perform;
	}

	private boolean getPerformCatalogCheck(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(PERFORM_CATALOG_CHECK);
		boolean perform;
		if (value == null) {
			perform = true;
			displayDefaultPropertyValue(PERFORM_CATALOG_CHECK, perform);
		} else {
			perform = Boolean.valueOf(value);
		}
		return perform;
	}

	private boolean getVerbose(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(VERBOSE);
		boolean verbose;
		if (value == null) {
			verbose = false;
			displayDefaultPropertyValue(VERBOSE, verbose);
		} else {
			verbose = Boolean.valueOf(value);
		}
		return verbose;
	}

	private int getInitialSize(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(INIT_SIZE);
		int size;
		if (value == null) {
			size = 0;
			displayDefaultPropertyValue(INIT_SIZE, size);
		} else {
			size = Integer.valueOf(value);
		}
		return size;
	}

	private int getMaxSize(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(MAX_SIZE);
		int size;
		if (value == null) {
			size = 0;
			displayDefaultPropertyValue(MAX_SIZE, size);
		} else {
			size = Integer.valueOf(value);
		}
		return size;
	}

	private int getStatementTimeout(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(STATEMENT_TIMEOUT);
		int timeout;
		if (value == null) {
			timeout = 0;
			displayDefaultPropertyValue(STATEMENT_TIMEOUT, timeout);
		} else {
			timeout = Integer.valueOf(value);
		}
		return timeout;
	}

	private int getLoginTimeout(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(LOGIN_TIMEOUT);
		int timeout;
		if (value == null) {
			timeout = 0;
			displayDefaultPropertyValue(LOGIN_TIMEOUT, timeout);
		} else {
			timeout = Integer.valueOf(value);
		}
		return timeout;
	}

	private int getInvalidConnectionTimeout(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(INVALID_CONNECTION_TIMEOUT);
		int timeout;
		if (value == null) {
			timeout = -1;
			displayDefaultPropertyValue(INVALID_CONNECTION_TIMEOUT, timeout);
		} else {
			timeout = Integer.valueOf(value);
		}
		return timeout;
	}

	private boolean getCanShrink(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(CAN_SHRINK);
		boolean canShrink;
		if (value == null) {
			// When the property is absent the default here is false, even though the five-argument
			// constructor writes "true" explicitly.
			canShrink = false;
			displayDefaultPropertyValue(CAN_SHRINK, canShrink);
		} else {
			canShrink = Boolean.valueOf(value);
		}
		return canShrink;
	}

	private boolean getAutoCommit(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(AUTO_COMMIT);
		boolean autoCommit;
		if (value == null) {
			autoCommit = true;
			displayDefaultPropertyValue(AUTO_COMMIT, autoCommit);
		} else {
			autoCommit = Boolean.valueOf(value);
		}
		return autoCommit;
	}

	private boolean getThreaded(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(PINNED_TO_THREAD);
		boolean threaded;
		if (value == null) {
			threaded = true;
			displayDefaultPropertyValue(PINNED_TO_THREAD, threaded);
		} else {
			threaded = Boolean.valueOf(value);
		}
		return threaded;
	}

	private boolean getJmx(final Properties connectionProperties) {
		String value = connectionProperties.getProperty(ENABLE_JMX);
		boolean enableJmx;
		if (value == null) {
			enableJmx = false;
			displayDefaultPropertyValue(ENABLE_JMX, enableJmx);
		} else {
			enableJmx = Boolean.valueOf(value);
			// The exposure is logged only when the property is set explicitly. The default path
			// logs the usual warning instead.
			if (enableJmx) {
				logger.info("Le pool est expose JMX");
			} else {
				logger.info("Le pool n'est pas expose JMX");
			}
		}
		return enableJmx;
	}

	/**
	 * Initialisation de la classe utilisée par le ConnectionPool
	 * 
	 * @param connectionProperties
	 * @throws JdbcException
	 */
	private void configureConnectionPoolClass(final Properties connectionProperties) throws JdbcException {
		String className = connectionProperties.getProperty(CONNECTION_POOL_CLASS);
		// A null, empty or whitespace-only name keeps the default: the field stays null.
		if (className == null || className.trim().length() == 0) {
			return;
		}
		Class<?> clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new JdbcException(CONNECTION_POOL_CLASS + " not found", e);
		}
		connectionPoolClass = clazz;
	}

	/**
	 * Initialisation de la classe de fabrique des connexions du pool
	 * 
	 * @param connectionProperties
	 * @throws JdbcException
	 */
	private void configurePooledConnectionFactoryClass(final Properties connectionProperties) throws JdbcException {
		String className = connectionProperties.getProperty(POOLED_CONNECTION_FACTORY_CLASS);
		if (className == null || className.trim().length() == 0) {
			return;
		}
		Class<?> clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new JdbcException(POOLED_CONNECTION_FACTORY_CLASS + " not found", e);
		}
		pooledConnectionFactoryClass = clazz;
	}

	public final void setCloseExtraConnections(final boolean closeExtra) {
		poolFactoryConf.setCloseExtraConnection(closeExtra);
	}

	public final void setMaxSize(final int maxSize) {
		poolFactoryConf.setMaxSize(maxSize);

	}

	public final JdbcPooledConnectionFactoryConf getPooledJdbcConfigurator() {
		return jdbcFactoryConf;
	}

	public final ConnectionPoolConf getConnectionPoolConfigurator() {
		return poolFactoryConf;
	}

	/**
	 * @return the performJdbcConnectionCheck
	 */
	public final boolean isPerformJdbcConnectionCheck() {
		return jdbcFactoryConf.isPerformJdbcConnectionCheck();
	}

	/**
	 * @param performJdbcConnectionCheck
	 *            the performJdbcConnectionCheck to set
	 */
	public final void setPerformJdbcConnectionCheck(final boolean performJdbcConnectionCheck) {
		jdbcFactoryConf.setPerformJdbcConnectionCheck(performJdbcConnectionCheck);
	}

	/**
	 * @return the performCatalogCheck
	 */
	public final boolean isPerformCatalogCheck() {
		return jdbcFactoryConf.isPerformCatalogCheck();
	}

	/**
	 * @param performCatalogCheck
	 *            the performCatalogCheck to set
	 */
	public final void setPerformCatalogCheck(final boolean performCatalogCheck) {
		jdbcFactoryConf.setPerformCatalogCheck(performCatalogCheck);
	}

	/**
	 * @return the statementTimeout
	 */
	public final int getStatementTimeout() {
		return jdbcFactoryConf.getStatementTimeout();
	}

	/**
	 * @param timeout
	 *            the statementTimeout to set
	 */
	public final void setStatementTimeout(final int timeout) {
		jdbcFactoryConf.setStatementTimeout(timeout);
	}

	/**
	 * Set JMX exposition<br>
	 * 
	 * @param registerJmx
	 *            : if true, the ConnectionPool instance will be registered in
	 *            JMX
	 */
	public final void setRegisterJmx(final boolean registerJmx) {
		this.registerJmx = registerJmx;
	}

	/**
	 * @return the registerJmx
	 */
	public final boolean isRegisterJmx() {
		return registerJmx;
	}

	/**
	 * @return the autoCommit
	 */
	public final boolean isAutoCommit() {
		return jdbcFactoryConf.isAutoCommit();
	}

	/**
	 * @param autoCommit
	 *            if true, the new connections will be in autocommit<br>
	 *            if false, they won't
	 */
	public final void setAutoCommit(final boolean autoCommit) {
		jdbcFactoryConf.setAutoCommit(autoCommit);
	}

	/**
	 * Reflects the 'pinnedToThread' setting.
	 */
	public final boolean isThreaded() {
		return pinnedToThread;
	}

	public final void setThreaded(final boolean threaded) {
		pinnedToThread = threaded;
	}

	public final int getInitialSize() {
		return poolFactoryConf.getInitialSize();
	}

	public final void setInitialSize(final int initialSize) {
		poolFactoryConf.setInitialSize(initialSize);
	}

	public final long getTimeOutOnInvalidConnection() {
		return poolFactoryConf.getTimeOutOnInvalidConnection();
	}

	public final void setTimeOutOnInvalidConnection(final long timeOut) {
		poolFactoryConf.setTimeOutOnInvalidConnection(timeOut);
	}

	private void displayDefaultPropertyValue(final String property, final boolean value) {
		logger.warn("Propriété '" + property + "' non spécifiée, la valeur par defaut est utilisée : " + "[" + value
				+ "]");
	}

	private void displayDefaultPropertyValue(final String property, final String value) {
		logger.warn("Propriété '" + property + "' non spécifiée, la valeur par defaut est utilisée : " + "[" + value
				+ "]");
	}

	private void displayDefaultPropertyValue(final String property, final int value) {
		logger.warn("Propriété '" + property + "' non spécifiée, la valeur par defaut est utilisée : " + "[" + value
				+ "]");
	}

	/**
	 * @return the jmxApplicationName
	 */
	public final String getJmxApplicationName() {
		return jmxApplicationName;
	}

	/**
	 * @param jmxApplicationName
	 *            the jmxApplicationName to set
	 */
	public final void setJmxApplicationName(final String jmxApplicationName) {
		this.jmxApplicationName = jmxApplicationName;
	}

	/**
	 * @return the pooledConnectionFactoryClass
	 */
	public Class<?> getPooledConnectionFactoryClass() {
		return pooledConnectionFactoryClass;
	}

	/**
	 * @return the connectionPoolClass
	 */
	public Class<?> getConnectionPoolClass() {
		return connectionPoolClass;
	}

}
