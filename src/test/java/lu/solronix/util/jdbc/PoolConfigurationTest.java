/*
 * Builds connection pools on the test database from each configuration form and checks what
 * ConfigurationAdaptator reads, its defaults and its error messages. The forms are an XML file URI
 * with an entry fragment, inline XML, Properties, and driver, url, user and password arguments.
 * Most tests go through JdbcHelper.createPool and prove the pool works with selectOne, which runs
 * SELECT 1 and then disposes the pool. TestFactory keeps static counters that tests reset before
 * use, so it can fail a set number of times and count successful openings. One test relaunches
 * this class's main in a child JVM with an empty hosts file and reads back what it prints.
 */
package lu.solronix.util.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.handlers.ScalarHandler;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.jdbcpool.JdbcPooledConnectionFactory;
import lu.solronix.util.jdbcpool.JdbcPooledConnectionFactoryConfImpl;
import lu.solronix.util.pool.ConnectionPool;
import lu.solronix.util.pool.ConnectionPoolConfImpl;
import lu.solronix.util.pool.ConnectionPoolImpl;
import lu.solronix.util.pool.PooledConnectionFactory;
import lu.solronix.util.pool.ThreadConnectionPoolImpl;
import lu.solronix.util.pool.exception.PooledConnectionFactoryException;

import org.apache.log4j.Level;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 1: pools built from configuration. */
public class PoolConfigurationTest {

	/**
	 * TemporaryFolder gives each test fresh files (XML configurations, an empty hosts file, the
	 * child's output) and deletes them after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A connection factory that fails while failuresLeft > 0, then opens connections on the test database. */
	public static class TestFactory implements PooledConnectionFactory<JdbcPooledConnection> {
		/**
		 * Static because the pool is given only this class's name, so a test can't reach the
		 * instance; each test sets it before creating a pool.
		 */
		static int failuresLeft;
		/**
		 * Counts successful openings only: a failure throws before the increment.
		 */
		static int created;

		public JdbcPooledConnection createAndOpenConnection(ConnectionPool<JdbcPooledConnection> pool)
				throws PooledConnectionFactoryException {
			// Example: with failuresLeft 2 the first two calls throw and the third opens a
			// connection, so created rises by one.
			if (failuresLeft > 0) {
				failuresLeft--;
				throw new PooledConnectionFactoryException("failure on purpose");
			}
			created++;
			// Each successful call builds a new JdbcPooledConnectionFactory on the test URL and
			// credentials and lets it open the connection.
			return new JdbcPooledConnectionFactory(new JdbcPooledConnectionFactoryConfImpl(TestDb.URL,
					JdbcPooledConnectionFactoryConfImpl.getCommonProperties(TestDb.USER, TestDb.PASSWORD), true))
					.createAndOpenConnection(pool);
		}
	}

	/**
	 * Pool class named by configuration; the test checks that createPool returns exactly this
	 * class and that the pool works.
	 */
	public static class TestPool extends ConnectionPoolImpl<JdbcPooledConnection> {
		public TestPool() {
			// Uses a default ConnectionPoolConfImpl and a TestFactory, which fails while
			// failuresLeft is above 0.
			super(new ConnectionPoolConfImpl(), new TestFactory());
		}
	}

	/**
	 * Builds one JdbcConnection element for the test database, with an id attribute unless id is
	 * null, initSize 1 and the creation check off; the URL's & is escaped as &amp; because it sits
	 * inside XML text.
	 */
	private String entry(String id) {
		return "<JdbcConnection" + (id == null ? "" : " id=\"" + id + "\"") + "><provider>" + TestDb.DRIVER
				+ "</provider><url>" + TestDb.URL.replace("&", "&amp;") + "</url><user>" + TestDb.USER + "</user><password>"
				+ TestDb.PASSWORD + "</password><initSize>1</initSize><performCpCreationCheck>false</performCpCreationCheck>"
				+ "</JdbcConnection>";
	}

	/**
	 * Writes the XML to a new temporary file and returns its file: URI, to which tests append
	 * "#entry,app".
	 */
	private String xmlFile(String content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.toURI().toString();
	}

	/**
	 * Borrows one connection, runs SELECT 1 and returns the number; the finally block closes the
	 * connection and disposes the pool even when the query fails, so a pool passed in can't be
	 * used again.
	 */
	private static int selectOne(ConnectionPool<JdbcPooledConnection> pool) throws Exception {
		JdbcPooledConnection connection = pool.getConnection();
		try {
			return ((Number) JdbcHelper.executeHandlerQuery(connection, "SELECT 1", new ScalarHandler<Object>())).intValue();
		} finally {
			connection.close();
			pool.dispose();
		}
	}

	@Test
	public void poolFromXmlFileUri() throws Exception {
		String uri = xmlFile("<Connections>" + entry("other") + entry("demo") + "</Connections>");

		// The fragment "#demo,myApp" picks the entry with id demo out of two and sets the
		// application name myApp.
		assertEquals(1, selectOne(JdbcHelper.createPool(uri + "#demo,myApp")));
		Properties read = new ConfigurationAdaptator(uri + "#demo,myApp").getPooledJdbcConfigurator().getConnectionProperties();
		assertEquals("myApp", read.getProperty(JdbcXmlReader.APPLICATIONNAME));
		// INIT_SIZE comes back as the string "1" taken from the entry's initSize element.
		assertEquals("1", read.getProperty(ConfigurationAdaptator.INIT_SIZE));
		// the application name given apart is cut to 30 characters
		ConfigurationAdaptator ca = new ConfigurationAdaptator(uri, "other", "an-application-name-of-35-letters");
		// The given name has 33 characters; only the first 30 are kept.
		assertEquals("an-application-name-of-35-lett",
				ca.getPooledJdbcConfigurator().getConnectionProperties().getProperty("APPLICATIONNAME"));
	}

	@Test
	public void poolFromInlineXml() throws Exception {
		// With a single entry and no id, no fragment is needed to choose it.
		assertEquals(1, selectOne(JdbcHelper.createPool(entry(null))));
		assertEquals(1, selectOne(JdbcHelper.createPool(new ConfigurationAdaptator(entry(null), false))));
	}

	@Test
	public void poolFromPropertiesAndItsDefaults() throws Exception {
		assertEquals(1, selectOne(JdbcHelper.createPool(TestDb.properties(), "app")));

		// Only provider and url are set, so each getter below returns its default.
		Properties properties = new Properties();
		properties.setProperty("provider", TestDb.DRIVER);
		properties.setProperty("url", TestDb.URL);
		ConfigurationAdaptator ca = new ConfigurationAdaptator(properties, "app");
		assertTrue(ca.isAutoCommit());
		assertTrue(ca.isThreaded());
		assertTrue(ca.isPerformCatalogCheck());
		assertTrue(ca.isPerformCpCreationCheck());
		assertFalse(ca.isPerformJdbcConnectionCheck());
		assertFalse(ca.isRegisterJmx());
		assertEquals(0, ca.getInitialSize());
		assertEquals(0, ca.getConnectionPoolConfigurator().getMaxSize());
		assertFalse(ca.getConnectionPoolConfigurator().isCloseExtraConnections());
		// -1 is the timeout when none is given; TestDb.properties sets 5000 instead.
		assertEquals(-1, ca.getTimeOutOnInvalidConnection());
		assertEquals(0, ca.getStatementTimeout());
		// The application name is written into the caller's own Properties object.
		assertEquals("app", properties.getProperty("APPLICATIONNAME"));
	}

	/** Prints what a configuration keeps; run by unknownLocalHostKeepsTheConfiguration in another JVM. */
	public static void main(String[] args) throws Exception {
		// AUTO_COMMIT false overrides the default true, and 5000 comes from TestDb.properties; the
		// printed line is what the parent test matches.
		ConfigurationAdaptator ca = new ConfigurationAdaptator(TestDb.properties(ConfigurationAdaptator.AUTO_COMMIT, "false"), "app");
		System.out.println("kept: " + ca.isAutoCommit() + " " + ca.getTimeOutOnInvalidConnection());
	}

	@Test
	public void unknownLocalHostKeepsTheConfiguration() throws Exception {
		// an empty hosts file: that JVM can't resolve the local host name
		File out = folder.newFile();
		// Runs this class's main with the same java binary and class path, jdk.net.hosts.file
		// pointing at an empty file; stderr is merged into the output file so a stack trace shows
		// in the assertion message, and waitFor blocks until the child exits.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + folder.newFile(),
				"-cp", System.getProperty("java.class.path"), getClass().getName()).redirectErrorStream(true)
				.redirectOutput(out).start().waitFor();
		String kept = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// "false 5000" means the given settings survive although the local host name can't be
		// resolved.
		assertTrue(kept, kept.contains("kept: false 5000"));
	}

	@Test
	public void poolFromDriverUrlUserPassword() throws Exception {
		// Here the last argument false yields a connection with auto-commit off, and the default
		// threaded setting gives a ThreadConnectionPoolImpl.
		ConfigurationAdaptator ca = new ConfigurationAdaptator(TestDb.DRIVER, TestDb.URL, TestDb.USER, TestDb.PASSWORD, false);
		ConnectionPool<JdbcPooledConnection> pool = JdbcHelper.createPool(ca);
		JdbcPooledConnection connection = pool.getConnection();
		assertFalse(connection.getAutoCommit());
		assertTrue(pool instanceof ThreadConnectionPoolImpl);
		connection.close();
		pool.dispose();

		// user and password may be null: here they come with the url
		String url = TestDb.URL + (TestDb.URL.contains("?") ? "&" : "?") + "user=" + TestDb.USER + "&password="
				+ TestDb.PASSWORD;
		// With a URL that has no '?', the credentials are appended as '?user=…&password=…'; a URL
		// that already has a query gets '&' instead.
		assertEquals(1, selectOne(JdbcHelper.createPool(new ConfigurationAdaptator(TestDb.DRIVER, url, null, null, true))));
	}

	@Test
	public void configuredClassesAreUsed() throws Exception {
		// Reset because the counter is static and other tests also build TestFactory pools.
		TestFactory.created = 0;
		ConnectionPool<JdbcPooledConnection> pool = TestDb.pool(ConfigurationAdaptator.POOLED_CONNECTION_FACTORY_CLASS,
				TestFactory.class.getName(), ConfigurationAdaptator.INIT_SIZE, "2");
		// INIT_SIZE 2 makes the pool open two connections through the configured factory at
		// creation.
		assertEquals(2, TestFactory.created);
		pool.dispose();

		pool = TestDb.pool(ConfigurationAdaptator.CONNECTION_POOL_CLASS, TestPool.class.getName());
		assertEquals(TestPool.class, pool.getClass());
		assertEquals(1, selectOne(pool));
	}

	@Test
	public void creationCheckRetriesTheInitialisation() throws Exception {
		String[] flaky = { ConfigurationAdaptator.POOLED_CONNECTION_FACTORY_CLASS, TestFactory.class.getName(),
				ConfigurationAdaptator.INIT_SIZE, "1", ConfigurationAdaptator.INVALID_CONNECTION_TIMEOUT, "0" };
		// One failure, the creation check off and an invalid-connection timeout of 0: creation
		// fails at once with a message mentioning a timeout.
		TestFactory.failuresLeft = 1;
		try {
			TestDb.pool(flaky);
			fail("no creation check: the failure is reported");
		} catch (JdbcException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("timeout"));
		}

		// With the check on, both failures are retried and the third call succeeds: one connection
		// created, one available.
		TestFactory.failuresLeft = 2;
		TestFactory.created = 0;
		Properties properties = TestDb.properties(flaky);
		// Overrides the "false" that TestDb.properties puts in.
		properties.setProperty(ConfigurationAdaptator.PERFORM_CP_CREATION_CHECK, "true");
		ConnectionPool<JdbcPooledConnection> pool = JdbcHelper.createPool(properties, "app");
		assertEquals(1, TestFactory.created);
		assertEquals(1, pool.getAvailableConnectionCount());
		pool.dispose();
	}

	@Test
	public void verboseReportsTheConfiguration() throws Exception {
		// Captures the INFO output of JdbcConnectionPoolFactory while a verbose pool is created
		// and disposed; each label is padded to a fixed width before its bracketed value.
		String log = TestDb.logOf(JdbcConnectionPoolFactory.class.getName(), Level.INFO, () -> TestDb.pool(
				ConfigurationAdaptator.VERBOSE, "true", ConfigurationAdaptator.STATEMENT_TIMEOUT, "7").dispose());
		assertTrue(log, log.contains("Database Url                           : [" + TestDb.URL + "]"));
		assertTrue(log, log.contains("Statement timeout                      : [7]"));
		// "tests" is the application name that TestDb.pool passes.
		assertTrue(log, log.contains("Application name                       : [tests]"));
	}

	@Test
	public void configurationErrorsSayWhich() throws Exception {
		String uri = xmlFile("<Connections>" + entry("a") + entry("b") + "</Connections>");
		// Each case expects a JdbcException naming what is wrong: an unknown entry id, two entries
		// with nothing to choose between them, a root other than Connections, a null provider, a
		// missing url, or a driver, pool or factory class that can't be found.
		assertError("'unknown'", () -> JdbcHelper.createPool(uri + "#unknown,app"));
		// The message for two entries without a fragment is in French and gives the count.
		assertError("2 éléments", () -> JdbcHelper.createPool(uri));
		assertError("'Other'", () -> JdbcHelper.createPool(xmlFile("<Other>" + entry("a") + "</Other>") + "#a"));
		assertError("provider", () -> new ConfigurationAdaptator(null, TestDb.URL, TestDb.USER, TestDb.PASSWORD, true));
		Properties noUrl = TestDb.properties();
		noUrl.remove("url");
		assertError("url", () -> new ConfigurationAdaptator(noUrl, "app"));
		assertError("NoSuchDriver", () -> TestDb.pool("provider", "com.example.NoSuchDriver"));
		assertError(ConfigurationAdaptator.CONNECTION_POOL_CLASS + " not found",
				() -> TestDb.pool(ConfigurationAdaptator.CONNECTION_POOL_CLASS, "com.example.NoSuchPool"));
		assertError(ConfigurationAdaptator.POOLED_CONNECTION_FACTORY_CLASS + " not found",
				() -> TestDb.pool(ConfigurationAdaptator.POOLED_CONNECTION_FACTORY_CLASS, "com.example.NoSuchFactory"));
		try {
			// Malformed inline XML is reported as IllegalArgumentException carrying the XML
			// parser's message, not as JdbcException.
			JdbcHelper.createPool("<JdbcConnection><url>");
			fail("malformed inline XML");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("XML document structures must start and end"));
		}
	}

	/**
	 * Passes only if the action throws a JdbcException containing the text; any other exception
	 * propagates and the test ends in error.
	 */
	private static void assertError(String said, TestDb.Action creation) throws Exception {
		try {
			creation.run();
			fail("JdbcException expected, saying " + said);
		} catch (JdbcException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(said));
		}
	}
}
