package lu.solronix.util.jdbc;

import java.util.Properties;

import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.utils.ConvertUtils;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.jdbcpool.JdbcPooledConnectionFactory;
import lu.solronix.util.jdbcpool.JdbcPooledConnectionFactoryConf;
import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.ConnectionPool;
import lu.solronix.util.pool.ConnectionPoolConf;
import lu.solronix.util.pool.ConnectionPoolImpl;
import lu.solronix.util.pool.PooledConnectionFactory;
import lu.solronix.util.pool.ThreadConnectionPoolImpl;
import lu.solronix.util.pool.exception.PoolException;

import org.apache.log4j.Logger;

/**
 * This class permits to use the JdbcConnection*** classes easier. <br>
 * You will get a connection pool ready to use, you can check the values of the jdbc connection
 */
public class JdbcConnectionPoolFactory {

    // logging mechanism for the projects using the package
    private static Logger log = LoggingHelper.getBdlLogger(JdbcConnectionPoolFactory.class);

    /**
     * This factory creates a connection pooling ready to use<br>
     * It creates a ConnectionPool<JdbcPooledConnection>. Messages will only be issued if LoggingHelper has been
     * initialized. When the connection pool creation check is enabled, the initialisation is retried until it
     * succeeds.
     * 
     * @param ca
     *            the configuration of the connection pool
     * 
     */
    @SuppressWarnings("unchecked")
    public final ConnectionPool<JdbcPooledConnection> getAndInitializeConnectionPool(ConfigurationAdaptator ca)
            throws JdbcException {
        ConnectionPool<JdbcPooledConnection> cpi;
        ConnectionPoolConf poolConf = ca.getConnectionPoolConfigurator();
        JdbcPooledConnectionFactoryConf factConf = ca.getPooledJdbcConfigurator();

        Class pooledConnectionFactoryClass = ca.getPooledConnectionFactoryClass();
        PooledConnectionFactory<JdbcPooledConnection> pooledConnectionFactory;
        // The default factory is built from the JDBC configuration; a configured factory class is
        // instantiated through ConvertUtils instead.
        if (pooledConnectionFactoryClass == null) {
            pooledConnectionFactory = new JdbcPooledConnectionFactory(factConf);
        } else {
            // The cast is unchecked, which is why the method suppresses the warning.
            pooledConnectionFactory = (PooledConnectionFactory) ConvertUtils
                    .newInstance(pooledConnectionFactoryClass);
        }

        boolean check = ca.isPerformCpCreationCheck();
        boolean isthreaded = ca.isThreaded();

        Class connectionPoolClass = ca.getConnectionPoolClass();
        // A configured pool class is instantiated as is; poolConf, the factory and the threaded
        // flag are not passed to it.
        if (connectionPoolClass != null) {
            cpi = (ConnectionPool<JdbcPooledConnection>) ConvertUtils.newInstance(connectionPoolClass);
        } else {
            // The threaded flag only picks between the two built-in pools.
            if (isthreaded)
                cpi = new ThreadConnectionPoolImpl<JdbcPooledConnection>(poolConf, pooledConnectionFactory);
            else
                cpi = new ConnectionPoolImpl<JdbcPooledConnection>(poolConf, pooledConnectionFactory);
        }

        // initialise the connection pool, retrying while the creation check is enabled and it fails
        Exception ex;
        // With the creation check enabled, this loop only ends once init() succeeds. Each failure
        // is logged, and ex is reset so an earlier failure does not survive a later success.
        do {
            ex = null;
            try {
                cpi.init();
            } catch (PoolException ee) {
                log.error("Erreur lors de l'initialisation du pool: ", ee);
                ex = ee;
            }
        } while (check && (ex != null));

        // Reached only when the creation check is off, so this is the first init failure.
        // Disposing releases any connections opened before the failure; a dispose error is only
        // logged, so the init cause is what the caller gets.
        if (ex != null) {
            // to disconnect the pool if exceptions (and remaining open
            // connections)
            try {
                cpi.dispose();
            } catch (Exception eee) {
                log.error("dispose error", eee);
            }
            throw new JdbcException(ex);
        }

        // TODO: be sure that the jmx server is started (with correct properties
        // or not !)

        // TODO: Register the pool --> check name -> the same that given before
        // in adaptator
        // TODO: verify if the pool could be reiniliatised (pool.init)

        if (factConf.isVerbose()) {
            // Verbose output logs the user name but never reads or logs a password property.
            Properties properties = factConf.getConnectionProperties();
            String appname = properties.getProperty(JdbcXmlReader.APPLICATIONNAME);
            String hostname = properties.getProperty(JdbcXmlReader.HOSTNAME);

            log.info(" Application name                       : [" + appname + "]");
            log.info(" Hostname name                          : [" + hostname + "]");
            log.info(" Login timeout                          : [" + factConf.getLoginTimeout() + "]");
            log.info(" Statement timeout                      : [" + factConf.getStatementTimeout() + "]");
            log.info(" Invalid connection timeout             : [" + poolConf.getTimeOutOnInvalidConnection() + "]");
            log.info(" Database Url                           : [" + factConf.getUrl() + "]");
            log.info(" User name                              : [" + properties.get("user") + "]");
            // Autocommit true is reported as unchained, so explicit transactions are needed; false
            // is reported as chained.
            log.info(" Transaction mode (autocommit)          : [" + factConf.isAutoCommit() + " -> "
                    + (factConf.isAutoCommit() ? "Unchained - explicit transactions should be used"
                            : "Chained - implicit transactions will be started") + "]");
            log.info(" Check Catalog                          : [" + factConf.isPerformCatalogCheck() + "]");
            log.info(" Check Connection Pool creation\t\t  : [" + ca.isPerformCpCreationCheck() + "]");
            log.info(" Valid jdbc connection before check out : [" + factConf.isPerformJdbcConnectionCheck() + "]");
            log.info(" Pool initial size                      : [" + poolConf.getInitialSize() + "]");
            log.info(" Pool max size                          : [" + poolConf.getMaxSize() + "]");
            log.info(" Pool can shrink                        : [" + poolConf.isCloseExtraConnections() + "]");
            log.info(" Pool is threaded                       : [" + ca.isThreaded() + "]");
            log.info(" Pool is jmx aware                      : [" + ca.isRegisterJmx() + "]");
            log.info(" Pool jmx application name              : [" + ca.getJmxApplicationName() + "]");
            log.info(" Connection pool instance               : [" + cpi + "]");

        }
        // Returned pools have already been initialised successfully.
        return cpi;
    }
}
