/*
 * Settings read by the connection factory: URL, driver properties, autocommit, statement and login
 * timeouts, and which checks to run.
 */
package lu.solronix.util.jdbcpool;

import java.util.Properties;

public interface JdbcPooledConnectionFactoryConf {

	public boolean isAutoCommit();

	public Properties getConnectionProperties();

	public String getUrl();

	public boolean isPerformCatalogCheck();

	public boolean isVerbose();

	public int getStatementTimeout();

	public int getLoginTimeout();

	public boolean isPerformJdbcConnectionCheck();
	
}
