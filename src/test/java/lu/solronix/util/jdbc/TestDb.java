package lu.solronix.util.jdbc;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

/**
 * The database of the tests: MariaDB started by stubs/mariadb.sh, unless db.url / DB_URL (and user, password) say
 * otherwise.
 */
public final class TestDb {

	public static final String DRIVER = "org.mariadb.jdbc.Driver";
	/**
	 * A system property wins over the environment variable, which wins over the default.
	 */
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
		// The 5000 that unknownLocalHostKeepsTheConfiguration expects to see in the child JVM.
		properties.setProperty(ConfigurationAdaptator.INVALID_CONNECTION_TIMEOUT, "5000");
		// Pairs are applied after the defaults, so they override them. An odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return properties;
	}

	/** A pool on the test database, through JdbcHelper.createPool(Properties, appName). */
	public static ConnectionPool<JdbcPooledConnection> pool(String... keyValues) throws JdbcException {
		// "tests" is the application name that verboseReportsTheConfiguration looks for in the
		// log.
		return JdbcHelper.createPool(properties(keyValues), "tests");
	}

	/**
	 * Locks rows from another connection, in a transaction that is rolled back after the given delay (or at once
	 * with a delay of 0), and returns once the lock is taken.
	 */
	public static Thread lockRows(String update, final long releaseAfterMillis) throws SQLException {
		// Opened with DriverManager outside any pool, so the lock belongs to a separate session.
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
					// The exception goes to this thread's uncaught-exception handler, not to the
					// caller. Joining the returned thread waits for the release.
					throw new IllegalStateException(e);
				}
			}
		};
		release.start();
		return release;
	}

	/** Something that a test runs. */
	public interface Action {
		void run() throws Exception;
	}

	/** Runs the action with the named logger at the given level and returns what that logger wrote meanwhile. */
	public static String logOf(String loggerName, Level level, Action action) throws Exception {
		StringWriter out = new StringWriter();
		// SimpleLayout writes "LEVEL - message" and a line separator, the form the log assertions
		// match.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		Logger logger = Logger.getLogger(loggerName);
		logger.addAppender(appender);
		logger.setLevel(level);
		try {
			action.run();
		} finally {
			logger.removeAppender(appender);
			// A null level makes the logger inherit from its parent again. Both steps run in
			// finally, so a failing action leaves no appender behind.
			logger.setLevel(null);
		}
		return out.toString();
	}
}
