package lu.solronix.util.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;

/**
 * The database of the tests: MariaDB started by stubs/mariadb.sh, unless db.url / DB_URL (and user, password) say
 * otherwise.
 */
public final class TestDb {

	public static final String DRIVER = "org.mariadb.jdbc.Driver";
	public static final String URL = setting("db.url", "DB_URL", "jdbc:mariadb://127.0.0.1:3306/backend");
	public static final String USER = setting("db.user", "DB_USER", "backend");
	public static final String PASSWORD = setting("db.password", "DB_PASSWORD", "backend");

	private TestDb() {
	}

	private static String setting(String property, String variable, String defaultValue) {
		String value = System.getProperty(property, System.getenv(variable));
		return value == null ? defaultValue : value;
	}

	/** Connection properties of the test database, then the given key / value pairs. */
	public static Properties properties(String... keyValues) {
		Properties properties = new Properties();
		properties.setProperty("provider", DRIVER);
		properties.setProperty("url", URL);
		properties.setProperty("user", USER);
		properties.setProperty("password", PASSWORD);
		// a pool that can't connect fails at once instead of retrying forever
		properties.setProperty(ConfigurationAdaptator.PERFORM_CP_CREATION_CHECK, "false");
		properties.setProperty(ConfigurationAdaptator.INVALID_CONNECTION_TIMEOUT, "5000");
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return properties;
	}

	/** A pool on the test database, through JdbcHelper.createPool(Properties, appName). */
	public static ConnectionPool<JdbcPooledConnection> pool(String... keyValues) throws JdbcException {
		return JdbcHelper.createPool(properties(keyValues), "tests");
	}

	/**
	 * Locks rows from another connection, in a transaction that is rolled back after the given delay (or at once
	 * with a delay of 0), and returns once the lock is taken.
	 */
	public static Thread lockRows(String update, final long releaseAfterMillis) throws SQLException {
		final Connection locker = DriverManager.getConnection(URL, USER, PASSWORD);
		locker.setAutoCommit(false);
		locker.createStatement().executeUpdate(update);
		Thread release = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(releaseAfterMillis);
					locker.rollback();
					locker.close();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		release.start();
		return release;
	}
}
