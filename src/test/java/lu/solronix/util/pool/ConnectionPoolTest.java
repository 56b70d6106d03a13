/*
 * Runs the connection pools built by TestDb against a live database. The tests cover borrowing and
 * returning, size limits, shrinking, replacement of closed connections, refused releases and
 * dispose, restart with its notification, per-thread pinning, connection and catalog checks, the
 * JMX attributes, and the connection holders as used by a DAO. Every pool made through the helpers
 * goes into one list, and the @After method disposes them even when an assertion fails mid-test.
 * pool() keeps the default thread-pinned pool, while plainPool switches pinning off to get the
 * plain implementation.
 */
package lu.solronix.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import lu.solronix.util.jdbc.ConfigurationAdaptator;
import lu.solronix.util.jdbc.ConnectionHolder;
import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.TestDb;
import lu.solronix.util.jdbc.dao.BeanDao;
import lu.solronix.util.jdbc.exception.ConnectionResetException;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.handlers.ScalarHandler;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.exception.ConnectionPoolException;

import org.junit.After;
import org.junit.Test;

/** Jobs 2 to 4: borrowing and returning connections, the pool over JMX, the connection holders. */
public class ConnectionPoolTest {

	/**
	 * Bean that BeanDao fills from a result column named id, used to read back the session number
	 * a statement ran on.
	 */
	public static class Session {
		private long id;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}
	}

	/**
	 * Every pool made by pool() or plainPool(), kept for disposePools; JUnit builds a new test
	 * instance per test, so the list starts empty each time.
	 */
	private final List<ConnectionPool<JdbcPooledConnection>> pools = new ArrayList<ConnectionPool<JdbcPooledConnection>>();

	private ConnectionPool<JdbcPooledConnection> pool(String... keyValues) throws JdbcException {
		ConnectionPool<JdbcPooledConnection> pool = TestDb.pool(keyValues);
		pools.add(pool);
		return pool;
	}

	/** A plain ConnectionPoolImpl, not pinned to threads. */
	private ConnectionPool<JdbcPooledConnection> plainPool(String... keyValues) throws JdbcException {
		// Two extra slots put the pinned-to-thread key and "false" first, and the caller's pairs
		// follow from index 2, e.g. (INIT_SIZE, "2") becomes (PINNED_TO_THREAD, "false",
		// INIT_SIZE, "2").
		String[] all = new String[keyValues.length + 2];
		all[0] = ConfigurationAdaptator.PINNED_TO_THREAD;
		all[1] = "false";
		System.arraycopy(keyValues, 0, all, 2, keyValues.length);
		return pool(all);
	}

	@After
	public void disposePools() {
		for (ConnectionPool<JdbcPooledConnection> pool : pools) {
			pool.dispose();
		}
	}

	/**
	 * The server-side session number identifies the physical session behind a pooled wrapper, so
	 * comparing it before and after shows whether the pool reconnected; the scalar is read as a
	 * Number because its Java type depends on the driver.
	 */
	private static long sessionId(Connection connection) throws JdbcException {
		return ((Number) JdbcHelper.executeHandlerQuery(connection, "SELECT CONNECTION_ID()", new ScalarHandler<Object>()))
				.longValue();
	}

	/**
	 * Kills the session from a separate unpooled connection, then waits 200 ms so the server has
	 * ended it before the test uses the killed connection.
	 */
	private static void kill(long sessionId) throws Exception {
		Connection other = DriverManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD);
		other.createStatement().execute("KILL CONNECTION " + sessionId);
		other.close();
		Thread.sleep(200);
	}

	@Test
	public void borrowAndReturn() throws Exception {
		// With an initial size of 2, both connections are opened when the pool is created.
		ConnectionPool<JdbcPooledConnection> pool = plainPool(ConfigurationAdaptator.INIT_SIZE, "2");
		assertEquals(2, pool.getAvailableConnectionCount());

		JdbcPooledConnection connection = pool.getConnection();
		assertEquals(1, pool.getActiveConnectionCount());
		assertEquals(1, pool.getAvailableConnectionCount());
		assertTrue(connection.getAutoCommit());
		connection.close();
		assertEquals(0, pool.getActiveConnectionCount());
		assertEquals(2, pool.getAvailableConnectionCount());
		// MaxConnectionCount is the peak number of connections borrowed at once, 1 here, not the
		// number of connections opened.
		assertEquals(1, pool.getMaxConnectionCount());
	}

	@Test
	public void maximumSize() throws Exception {
		ConnectionPool<JdbcPooledConnection> pool = plainPool(ConfigurationAdaptator.MAX_SIZE, "1");
		pool.getConnection();
		try {
			pool.getConnection();
			fail("maximum size reached");
		} catch (ConnectionPoolException e) {
			assertTrue(e.getMessage().contains("maximum"));
		}
		// a maximum below the initial size means no maximum
		pool = plainPool(ConfigurationAdaptator.INIT_SIZE, "2", ConfigurationAdaptator.MAX_SIZE, "1");
		// The pool opens a third connection here, beyond both the initial size and the configured
		// maximum.
		for (int i = 0; i < 3; i++) {
			pool.getConnection();
		}
		assertEquals(3, pool.getActiveConnectionCount());
	}

	@Test
	public void canShrinkClosesTheExtraConnection() throws Exception {
		ConnectionPool<JdbcPooledConnection> pool = plainPool(ConfigurationAdaptator.INIT_SIZE, "1",
				ConfigurationAdaptator.CAN_SHRINK, "true");
		// With an initial size of 1, the second borrow makes the pool open an extra connection.
		JdbcPooledConnection first = pool.getConnection();
		JdbcPooledConnection extra = pool.getConnection();
		// Extra is closed on release even while first is still out, so the pool keeps only first
		// as available afterwards.
		pool.releaseConnection(extra);
		assertTrue(extra.isClosed());
		pool.releaseConnection(first);
		assertFalse(first.isClosed());
		assertEquals(1, pool.getAvailableConnectionCount());
	}

	@Test
	public void closedConnectionIsReplaced() throws Exception {
		ConnectionPool<JdbcPooledConnection> pool = plainPool(ConfigurationAdaptator.INIT_SIZE, "1");
		JdbcPooledConnection connection = pool.getConnection();
		pool.releaseConnection(connection);
		// Closes the physical connection while the pooled wrapper stays among the available ones,
		// so the next borrow must notice it.
		connection.closeUnderlyingConnection();

		// Borrow-time validation finds the dead connection and hands out a new one; a session
		// number above 0 shows the replacement really reaches the server.
		JdbcPooledConnection replacement = pool.getConnection();
		assertNotEquals(connection, replacement);
		assertTrue(sessionId(replacement) > 0);
		assertEquals(1, pool.getActiveConnectionCount());

		// without validation the pool hands the connection out as it is
		pool = plainPool(ConfigurationAdaptator.INIT_SIZE, "1", ConfigurationAdaptator.INVALID_CONNECTION_TIMEOUT, "0");
		connection = pool.getConnection();
		pool.releaseConnection(connection);
		connection.closeUnderlyingConnection();
		// The same wrapper comes back, with its underlying connection still closed.
		assertSame(connection, pool.getConnection());
	}

	@Test
	public void refusedReleasesAndDispose() throws Exception {
		ConnectionPool<JdbcPooledConnection> pool = plainPool();
		ConnectionPool<JdbcPooledConnection> other = plainPool();
		JdbcPooledConnection connection = pool.getConnection();
		try {
			// A pool refuses a connection it did not hand out; the test recognises the refusal by
			// a fragment of the message text.
			other.releaseConnection(connection);
			fail("connection of another pool");
		} catch (ConnectionPoolException e) {
			assertTrue(e.getMessage().contains("n'a pas été obtenue via ce ConnectionPool"));
		}
		// Dispose closes even a connection that is still borrowed, and afterwards borrowing and
		// releasing each fail with their own message.
		pool.dispose();
		assertTrue(connection.isClosed());
		try {
			pool.getConnection();
			fail("pool disposed");
		} catch (ConnectionPoolException e) {
			assertTrue(e.getMessage().contains("pas initialisé"));
		}
		try {
			pool.releaseConnection(connection);
			fail("pool disposed");
		} catch (ConnectionPoolException e) {
			assertTrue(e.getMessage().contains("après dispose()"));
		}
	}

	@Test
	public void restartReopensAndNotifies() throws Exception {
		// The cast gives the implementation type, on which restartConnections,
		// addNotificationListener and getReconnectCount are called below.
		ConnectionPoolImpl<JdbcPooledConnection> pool = (ConnectionPoolImpl<JdbcPooledConnection>) plainPool(
				ConfigurationAdaptator.INIT_SIZE, "1");
		final List<Notification> notifications = new ArrayList<Notification>();
		// No filter and no handback; each notification is simply collected in the list.
		pool.addNotificationListener((notification, handback) -> notifications.add(notification), null, null);
		JdbcPooledConnection borrowed = pool.getConnection();

		// The restart closes the borrowed connection, reopens the initial one as available, sends
		// exactly one notification and counts one reconnect.
		pool.restartConnections();
		assertTrue(borrowed.isClosed());
		assertEquals(0, pool.getActiveConnectionCount());
		assertEquals(1, pool.getAvailableConnectionCount());
		assertEquals(1, notifications.size());
		assertEquals("jdbc.ConnectionPoolImplMBean.notification", notifications.get(0).getType());
		assertEquals(1, pool.getReconnectCount());
	}

	@Test
	public void threadPoolGivesOneConnectionPerThread() throws Exception {
		final ConnectionPool<JdbcPooledConnection> pool = pool();
		JdbcPooledConnection mine = pool.getConnection();
		// Pinning makes a second borrow on the same thread return the very same connection.
		assertSame(mine, pool.getConnection());
		// The worker thread gets a connection of its own, and its attempt to release mine is
		// ignored, as the active count of 2 afterwards shows.
		JdbcPooledConnection theirs = Executors.newSingleThreadExecutor().submit(new Callable<JdbcPooledConnection>() {
			public JdbcPooledConnection call() throws Exception {
				JdbcPooledConnection connection = pool.getConnection();
				// another thread's connection is not released by this thread
				pool.releaseConnection(mine);
				return connection;
			}
		}).get();
		assertNotEquals(mine, theirs);
		assertEquals(2, pool.getActiveConnectionCount());
		// Only the owning thread's release counts; theirs stays borrowed by the worker thread,
		// leaving 1 active.
		pool.releaseConnection(mine);
		assertEquals(1, pool.getActiveConnectionCount());
	}

	@Test
	public void connectionCheckReconnectsAKilledConnection() throws Exception {
		// With the connection check on, using a killed connection reconnects it without any error,
		// so the session number changes.
		JdbcPooledConnection connection = pool(ConfigurationAdaptator.PERFORM_CONNECTION_CHECK, "true").getConnection();
		long killed = sessionId(connection);
		kill(killed);
		assertNotEquals(killed, sessionId(connection));

		// With autocommit off the pool does not reconnect silently; createStatement throws
		// ConnectionResetException instead.
		connection = pool(ConfigurationAdaptator.PERFORM_CONNECTION_CHECK, "true", ConfigurationAdaptator.AUTO_COMMIT,
				"false").getConnection();
		kill(sessionId(connection));
		try {
			connection.createStatement();
			fail("the transaction state is lost");
		} catch (ConnectionResetException e) {
			assertTrue(e.getMessage().contains("Connection unusable"));
		}
	}

	@Test
	public void catalogCheckRefusesMaster() throws Exception {
		// A pooled connection makes sure the database named master exists.
		JdbcHelper.executeUpdate(pool().getConnection(), "CREATE DATABASE IF NOT EXISTS master");
		String masterUrl = TestDb.URL.replaceFirst("/[^/?]*(\\?|$)", "/master$1");
		try {
			// The catalog check runs when the initial connection is opened, so creating the pool
			// itself fails; the refusal message sits two causes deep.
			pool("url", masterUrl, ConfigurationAdaptator.INIT_SIZE, "1", ConfigurationAdaptator.INVALID_CONNECTION_TIMEOUT, "0");
			fail("connected to master");
		} catch (JdbcException e) {
			assertTrue(e.getCause().getCause().getMessage().contains("connecté à la master"));
		}
		// With the catalog check off, the pool connects to master and the catalog confirms it.
		ConnectionPool<JdbcPooledConnection> pool = pool("url", masterUrl, ConfigurationAdaptator.PERFORM_CATALOG_CHECK, "false");
		assertEquals("master", pool.getConnection().getCatalog());
	}

	@Test
	public void poolOverJmx() throws Exception {
		// JMX on with an application name registers the pool's MBean under a name built from that
		// application name.
		ConnectionPool<JdbcPooledConnection> pool = pool(ConfigurationAdaptator.ENABLE_JMX, "true",
				ConfigurationAdaptator.JMX_APP_NAME, "JmxTest");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("ConnectionPool:name=ConnectionPool-JmxTest");

		JdbcPooledConnection connection = pool.getConnection();
		assertEquals(1, server.getAttribute(name, "ActiveConnectionCount"));
		connection.close();
		assertEquals(0, server.getAttribute(name, "ActiveConnectionCount"));
		assertEquals(1, server.getAttribute(name, "AvailableConnectionCount"));
		assertEquals(1, server.getAttribute(name, "MaxConnectionCount"));
		// reinitMaxConnectionCount sets the peak counter back to 0.
		server.invoke(name, "reinitMaxConnectionCount", null, null);
		assertEquals(0, server.getAttribute(name, "MaxConnectionCount"));

		// without a name, the default one
		pool(ConfigurationAdaptator.ENABLE_JMX, "true");
		assertTrue(server.isRegistered(new ObjectName("ConnectionPool:name=ConnectionPool-JdbcConnectionPool")));
	}

	@Test
	public void holdersGiveTheirConnection() throws Exception {
		ConnectionPool<JdbcPooledConnection> pool = plainPool();
		// The holder returns the same connection until releaseConnection hands it back to the
		// pool.
		ConnectionHolder holder = SimpleConnectionHolder.createFromPool(pool);
		Connection held = holder.getCurrentConnection();
		assertSame(held, holder.getCurrentConnection());
		holder.releaseConnection();
		assertEquals(0, pool.getActiveConnectionCount());

		try {
			// ThreadConnectionHolder accepts only a thread-pinned pool and rejects the plain one
			// in its constructor.
			new ThreadConnectionHolder(pool);
			fail("a plain ConnectionPoolImpl");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("ThreadConnectionPoolImpl"));
		}
		ConnectionPool<JdbcPooledConnection> threadPool = pool();
		holder = new ThreadConnectionHolder(threadPool);
		held = holder.getCurrentConnection();
		assertSame(held, holder.getCurrentConnection());

		// a DAO given the holder works on the holder's connection
		JdbcHelper.executeUpdate(held, "CREATE OR REPLACE PROCEDURE pool_session() SELECT CONNECTION_ID() AS id");
		BeanDao<Session> dao = new BeanDao<Session>(Session.class);
		dao.setConnectionHolder(holder);
		// The parameter 0 is added to CONNECTION_ID(), so the id matches only if the DAO ran the
		// statement on the holder's connection.
		assertEquals(sessionId(held), dao.getBean(dao.createPreparedStatement("SELECT ? + CONNECTION_ID() AS id", 0)).getId());
		assertEquals(sessionId(held), dao.getBean(dao.createCallableStatement("{call pool_session()}")).getId());

		// Releasing gives the pinned connection back, leaving none active.
		holder.releaseConnection();
		assertEquals(0, threadPool.getActiveConnectionCount());
	}
}
