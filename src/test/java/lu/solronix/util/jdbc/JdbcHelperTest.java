/*
 * Integration tests of JdbcHelper against a live database reached through TestDb. A single static
 * pool and connection serve every test. Class-level setup builds the table jh_item and four stored
 * procedures, and each test starts from the same two rows. The tests cover plain and prepared
 * execution, batches, parameter binding, statement timeouts, closing helpers, the classification
 * of retriable errors, retries through DeadlockHelper and DeadlockHelper2, stored procedures and
 * result handlers. Any test that turns auto-commit off turns it back on before it ends, because
 * later tests run on the same connection.
 */
package lu.solronix.util.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.exception.TransactionAbortedException;
import lu.solronix.util.jdbc.handlers.BeanHandler;
import lu.solronix.util.jdbc.handlers.BeanListHandler;
import lu.solronix.util.jdbc.handlers.ColumnListHandler;
import lu.solronix.util.jdbc.handlers.Handlers;
import lu.solronix.util.jdbc.handlers.ListHandler;
import lu.solronix.util.jdbc.handlers.MapHandler;
import lu.solronix.util.jdbc.handlers.MapListHandler;
import lu.solronix.util.jdbc.handlers.ScalarHandler;
import lu.solronix.util.jdbc.handlers.SingleRowHandler;
import lu.solronix.util.jdbc.handlers.row.ColumnRowProcessor;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5 to 9: running SQL, errors and retry, stored procedures, maps and result handlers. */
public class JdbcHelperTest {

	/**
	 * Created once in createSchema and shared by all tests; disposePool releases both the
	 * connection and the pool.
	 */
	private static ConnectionPool<JdbcPooledConnection> pool;
	private static JdbcPooledConnection connection;

	@BeforeClass
	public static void createSchema() throws Exception {
		// The pool is configured with a statement timeout of "9", which
		// statementsHaveThePoolTimeout expects on every kind of statement.
		pool = TestDb.pool(ConfigurationAdaptator.STATEMENT_TIMEOUT, "9");
		connection = pool.getConnection();
		// The table is dropped first so a rerun starts from an empty schema and not from the
		// previous run's rows.
		JdbcHelper.executeUpdate(connection, "DROP TABLE IF EXISTS jh_item");
		JdbcHelper.executeUpdate(connection, "CREATE TABLE jh_item (id INT PRIMARY KEY, name VARCHAR(20),"
				+ " at_time TIME, at DATETIME(3))");
		// The sum comes back through the third, OUT parameter: paramsInAndOut passes 2 and 3 and
		// reads 5.
		JdbcHelper.executeUpdate(connection, "CREATE OR REPLACE PROCEDURE jh_add(IN a INT, IN b INT, OUT s INT) SET s = a + b");
		// Returns the rows whose id is at least p_min, in id order, so storedProcedures can check
		// which rows come back.
		JdbcHelper.executeUpdate(connection, "CREATE OR REPLACE PROCEDURE jh_find(IN p_min INT)"
				+ " SELECT id, name FROM jh_item WHERE id >= p_min ORDER BY id");
		// Changes nothing visible and produces no result set, so the helpers have a procedure call
		// whose result is null.
		JdbcHelper.executeUpdate(connection, "CREATE OR REPLACE PROCEDURE jh_touch(IN p_id INT)"
				+ " UPDATE jh_item SET name = name WHERE id = p_id");
		// Produces two result sets in a row, used to test reading past the first one and closing a
		// statement that still has results pending.
		JdbcHelper.executeUpdate(connection, "CREATE OR REPLACE PROCEDURE jh_two()"
				+ " BEGIN SELECT 1 AS one; SELECT 2 AS two; END");
	}

	@AfterClass
	public static void disposePool() throws Exception {
		connection.close();
		pool.dispose();
	}

	@Before
	public void twoRows() throws Exception {
		// Every test starts with exactly rows (1, 'a') and (2, 'b'); counts such as 4 in batch and
		// 3 in the retry tests assume this.
		JdbcHelper.executeUpdate(connection, "DELETE FROM jh_item");
		JdbcHelper.executeUpdate(connection, "INSERT INTO jh_item (id, name) VALUES (1, 'a'), (2, 'b')");
	}

	private static int count() throws JdbcException {
		// COUNT(*) comes back as an Object, so it is cast to Number, which gives an int whatever
		// numeric class the driver uses.
		return ((Number) JdbcHelper.executeHandlerQuery(connection, "SELECT COUNT(*) FROM jh_item",
				new ScalarHandler<Object>())).intValue();
	}

	@Test
	public void runSql() throws Exception {
		assertEquals(1, JdbcHelper.executeUpdate(connection, "UPDATE jh_item SET name = 'c' WHERE id = 1"));
		// The update changes the row, yet the result is false because an UPDATE produces no result
		// set.
		assertFalse(JdbcHelper.execute(connection, "UPDATE jh_item SET name = 'd' WHERE id = 1"));
		ResultSet rs = JdbcHelper.executeQuery(connection, "SELECT name FROM jh_item WHERE id = 1");
		assertTrue(rs.next());
		assertEquals("d", rs.getString(1));

		// Parameters bind in order: "e" to the first placeholder and 0 to the second; id > 0
		// matches both rows, hence a count of 2.
		PreparedStatement update = JdbcHelper.createPreparedStatement(connection, "UPDATE jh_item SET name = ? WHERE id > ?", "e", 0);
		assertEquals(2, JdbcHelper.executeUpdate(update));
		PreparedStatement select = JdbcHelper.createPreparedStatement(connection, "SELECT name FROM jh_item WHERE id = ?", 2);
		// The result is true because a SELECT produces a result set; executeQuery on the same
		// statement then runs it again to read the row.
		assertTrue(JdbcHelper.execute(select));
		rs = JdbcHelper.executeQuery(select);
		assertTrue(rs.next());
		assertEquals("e", rs.getString(1));
	}

	/** The test connection, through a proxy that keeps the statements it gives out. */
	private static Connection recording(final List<Statement> statements) {
		// A dynamic proxy forwards every Connection call to the shared connection and keeps each
		// Statement it returns, so the test can check that the helpers closed them.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					try {
						Object result = method.invoke(connection, args);
						if (result instanceof Statement) {
							statements.add((Statement) result);
						}
						return result;
					} catch (InvocationTargetException e) {
						// The reflective wrapper is unwrapped so callers see the original
						// exception, such as an SQLException, as from a real connection.
						throw e.getCause();
					}
				});
	}

	@Test
	public void helpersCloseTheStatementsTheyCreate() throws Exception {
		List<Statement> statements = new ArrayList<Statement>();
		Connection recorded = recording(statements);
		assertEquals(1, JdbcHelper.executeUpdate(recorded, "UPDATE jh_item SET name = 'c' WHERE id = 1"));
		assertFalse(JdbcHelper.execute(recorded, "UPDATE jh_item SET name = 'd' WHERE id = 1"));
		// A procedure without a result set gives null.
		assertNull(JdbcHelper.executeStoredproc(recorded, "jh_touch", new Object[] { 1 }));
		assertEquals(Arrays.asList("d", "b"), JdbcHelper.executeHandlerQuery(recorded, "SELECT name FROM jh_item ORDER BY id",
				new ColumnListHandler<String>()));
		try {
			JdbcHelper.executeHandlerQuery(recorded, "DELETE FROM jh_item WHERE id = 0", new MapHandler());
			fail("no result set");
		} catch (JdbcException e) {
			assertEquals("no resultset", e.getMessage());
		}
		// Five statements: one for each helper call above, including the call that failed, and
		// each must be closed even on that failure path.
		assertEquals(5, statements.size());
		for (Statement statement : statements) {
			assertTrue(statement.isClosed());
		}
	}

	@Test
	public void batch() throws Exception {
		PreparedStatement insert = JdbcHelper.createPreparedStatement(connection, "INSERT INTO jh_item (id) VALUES (?)");
		// The two batched inserts, ids 3 and 4, each report one row, so the table grows from 2
		// rows to 4.
		for (int id = 3; id <= 4; id++) {
			insert.setInt(1, id);
			insert.addBatch();
		}
		assertArrayEquals(new int[] { 1, 1 }, JdbcHelper.executeBatch(insert));
		assertEquals(4, count());

		// Id 4 already exists, so this batch hits a duplicate key, which must give a plain
		// JdbcException and not the retryable TransactionAbortedException.
		insert.setInt(1, 4);
		insert.addBatch();
		try {
			JdbcHelper.executeBatch(insert);
			fail("duplicate key");
		} catch (JdbcException e) {
			assertFalse(e instanceof TransactionAbortedException);
			assertEquals("non-retriable error", e.getMessage());
		}
	}

	@Test
	public void parametersNullTimeAndDate() throws Exception {
		// The Date carries a millisecond part, which the DATETIME(3) column must keep for the
		// Timestamp comparison below to pass.
		Date date = new Date(1700000000123L);
		JdbcHelper.executeUpdate(JdbcHelper.createPreparedStatement(connection,
				"INSERT INTO jh_item (id, name, at_time, at) VALUES (?, ?, ?, ?)", 3, null, Time.valueOf("10:11:12"), date));
		ResultSet rs = JdbcHelper.executeQuery(connection, "SELECT name, at_time, at FROM jh_item WHERE id = 3");
		assertTrue(rs.next());
		assertNull(rs.getString(1));
		assertEquals(Time.valueOf("10:11:12"), rs.getTime(2));
		assertEquals(new Timestamp(date.getTime()), rs.getTimestamp(3));
	}

	@Test
	public void paramsInAndOut() throws Exception {
		CallableStatement call = JdbcHelper.createCallableStatement(connection, "{call jh_add(?, ?, ?)}");
		// The two IN values fill positions 1 and 2, and addParamsOut registers the next position,
		// 3, as INTEGER, which the test reads after execution.
		JdbcHelper.addParamsIn(call, 2, 3);
		JdbcHelper.addParamsOut(call, Types.INTEGER);
		JdbcHelper.execute(call);
		assertEquals(5, call.getInt(3));
	}

	@Test
	public void statementsHaveThePoolTimeout() throws Exception {
		assertEquals(9, JdbcHelper.createStatement(connection).getQueryTimeout());
		assertEquals(9, JdbcHelper.createPreparedStatement(connection, "SELECT 1").getQueryTimeout());
		assertEquals(9, JdbcHelper.createCallableStatement(connection, "{call jh_two()}").getQueryTimeout());
	}

	@Test
	public void cleaningAndClosing() throws Exception {
		Statement statement = JdbcHelper.createStatement(connection);
		// The call leaves two result sets pending; cleanAndCloseStatement must still close the
		// statement.
		statement.execute("CALL jh_two()");
		JdbcHelper.cleanAndCloseStatement(statement);
		assertTrue(statement.isClosed());

		ResultSet rs = JdbcHelper.executeQuery(connection, "SELECT id FROM jh_item");
		rs.next();
		JdbcHelper.closeQuietly(rs);
		assertTrue(rs.isClosed());
		// closeQuietly, rollbackNoException and closeNoException must each accept null without
		// throwing.
		JdbcHelper.closeQuietly(null);

		connection.setAutoCommit(false);
		// The DELETE runs inside an open transaction; after the rollback, count() still sees 2
		// rows, which shows the rollback took effect.
		JdbcHelper.executeUpdate(connection, "DELETE FROM jh_item");
		JdbcHelper.rollbackNoException(connection);
		// Auto-commit is turned back on because the connection is shared with the other tests.
		connection.setAutoCommit(true);
		assertEquals(2, count());
		JdbcHelper.rollbackNoException(null);

		ConnectionPool<JdbcPooledConnection> other = TestDb.pool();
		JdbcHelper.closeNoException(other.getConnection());
		// closeNoException hands the connection back to its pool, leaving no active connection.
		assertEquals(0, other.getActiveConnectionCount());
		JdbcHelper.closeNoException(null);
		other.dispose();
	}

	@Test
	public void retriableErrors() {
		// Retriable errors are recognised by the vendor codes JdbcHelper exposes, or by a message
		// that reports a deadlock; an unrelated code such as 1146 is not retriable, and neither is
		// an exception with no code or message.
		assertTrue(JdbcHelper.isRetriableError(new SQLException("deadlock", "40001", JdbcHelper.DEADLOCK_ERROR)));
		assertTrue(JdbcHelper.isRetriableError(new SQLException("out of locks", "", JdbcHelper.OUTOFLOCK_ERROR)));
		assertTrue(JdbcHelper.isRetriableError(new SQLException("lock timeout", "", JdbcHelper.LOCKTIMEOUT_ERROR)));
		assertTrue(JdbcHelper.isRetriableError(new SQLException("Your server command encountered a deadlock situation")));
		assertFalse(JdbcHelper.isRetriableError(new SQLException("Table doesn't exist", "42S02", 1146)));
		assertFalse(JdbcHelper.isRetriableError(new SQLException()));
	}

	@Test
	public void nonRetriableErrorGivesJdbcException() {
		try {
			JdbcHelper.executeUpdate(connection, "INSERT INTO jh_item (id) VALUES (1)");
			fail("duplicate key");
		} catch (JdbcException e) {
			assertFalse(e instanceof TransactionAbortedException);
			// The exception message is the SQL text, and the cause keeps the driver's SQLException
			// with its duplicate-key code.
			assertEquals("INSERT INTO jh_item (id) VALUES (1)", e.getMessage());
			assertEquals(1062, ((SQLException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void lockTimeoutIsRetriedInAutoCommitAndAbortsATransaction() throws Exception {
		// With a one-second lock wait, the row locked by another session makes an update time out;
		// in auto-commit the helper retries, and the update still changes one row.
		JdbcHelper.executeUpdate(connection, "SET SESSION innodb_lock_wait_timeout = 1");
		Thread release = TestDb.lockRows("UPDATE jh_item SET name = 'locked' WHERE id = 1", 1500);
		assertEquals(1, JdbcHelper.executeUpdate(connection, "UPDATE jh_item SET name = 'x' WHERE id = 1"));
		release.join();

		TestDb.lockRows("UPDATE jh_item SET name = 'locked' WHERE id = 1", 3000);
		PreparedStatement batch = JdbcHelper.createPreparedStatement(connection, "UPDATE jh_item SET name = 'y' WHERE id = 1");
		batch.addBatch();
		// With auto-commit off, the same timeout is not retried: it aborts the transaction with a
		// retryable TransactionAbortedException.
		connection.setAutoCommit(false);
		try {
			JdbcHelper.executeUpdate(connection, "UPDATE jh_item SET name = 'y' WHERE id = 1");
			fail("lock wait timeout inside a transaction");
		} catch (TransactionAbortedException e) {
			assertTrue(e.isRetryable());
		}
		try {
			// A batch under the same lock fails the same way, with the message "retriable error".
			JdbcHelper.executeBatch(batch);
			fail("lock wait timeout in a batch");
		} catch (TransactionAbortedException e) {
			assertEquals("retriable error", e.getMessage());
		} finally {
			// The transaction is rolled back and auto-commit restored even when an assertion
			// fails, so the shared connection is left usable.
			connection.rollback();
			connection.setAutoCommit(true);
		}
	}

	@Test
	public void deadlockHelperRetriesTheTransaction() throws Exception {
		// A one-element array lets the lambdas change the counter, because a captured local
		// variable must be effectively final.
		final int[] attempts = { 0 };
		DeadlockHelper helper = new DeadlockHelper(pool);
		helper.setRetryInterval(1);
		// With 2 retries, a transaction that aborts once succeeds on attempt 2, so one row is
		// added and the count goes from 2 to 3.
		helper.setRetryCount(2);
		helper.execute(c -> {
			if (++attempts[0] == 1) {
				throw new TransactionAbortedException("first attempt");
			}
			JdbcHelper.executeUpdate(c, "INSERT INTO jh_item (id) VALUES (3)");
		});
		assertEquals(2, attempts[0]);
		assertEquals(3, count());

		attempts[0] = 0;
		try {
			helper.execute(c -> {
				attempts[0]++;
				// A transaction that always aborts runs 1 + 2 = 3 times, after which the helper
				// passes the exception on.
				throw new TransactionAbortedException("always");
			});
			fail("gives up");
		} catch (TransactionAbortedException e) {
			assertEquals(3, attempts[0]);
		}
	}

	@Test
	public void deadlockHelper2CommitsOrRollsBack() throws Exception {
		// A separate pool whose connections start with auto-commit off, so the helper itself must
		// commit or roll back.
		ConnectionPool<JdbcPooledConnection> transactions = TestDb.pool(ConfigurationAdaptator.AUTO_COMMIT, "false");
		DeadlockHelper2 helper = new DeadlockHelper2(transactions, 1, 1);
		final int[] attempts = { 0 };
		helper.execute(c -> {
			// If the first attempt's insert were not rolled back, the retry would insert id 3
			// again and fail on the duplicate key; a count of 3 shows rollback then commit.
			JdbcHelper.executeUpdate(c, "INSERT INTO jh_item (id) VALUES (3)");
			if (++attempts[0] == 1) {
				throw new TransactionAbortedException("first attempt");
			}
		});
		assertEquals(3, count());
		try {
			helper.execute(c -> {
				JdbcHelper.executeUpdate(c, "INSERT INTO jh_item (id) VALUES (4)");
				// A failure that is not an abort is passed on without a retry, and the row
				// inserted before it is rolled back, so the count stays at 3.
				throw new IllegalStateException("failure");
			});
			fail("failure passed on");
		} catch (IllegalStateException e) {
			assertEquals(3, count());
		}
		// After commits, rollbacks and the failure, every connection must be back in the pool.
		assertEquals(0, transactions.getActiveConnectionCount());
		transactions.dispose();
	}

	@Test
	public void storedProcedures() throws Exception {
		// With p_min = 2, only row 2 qualifies, so the first column holds only 2.
		ResultSet rs = JdbcHelper.executeStoredproc(connection, "jh_find", new Object[] { 2 });
		assertEquals(Arrays.asList(2), Handlers.handleColumn(rs));
		assertNull(JdbcHelper.executeStoredproc(connection, "jh_touch", new Object[] { 1 }));
	}

	@Test
	public void resultsAsMaps() throws Exception {
		String sql = "SELECT id AS ident, name FROM jh_item ORDER BY id";
		// The map goes from column label to that column's values in row order, so the alias
		// "ident" is the key, not the column name id.
		Map<?, ?> columns = JdbcHelper.executeQueryAndFormatAsMap(connection, sql);
		assertEquals(Arrays.asList(1, 2), columns.get("ident"));
		assertEquals(Arrays.asList("a", "b"), columns.get("name"));
		// The statement and result-set variants must build the same map as the connection variant.
		assertEquals(columns, JdbcHelper.executeQueryAndFormatAsMap(JdbcHelper.createPreparedStatement(connection, sql)));
		assertEquals(columns, JdbcHelper.executeQueryAndFormatAsMap(JdbcHelper.executeQuery(connection, sql)));

		Map<String, Object> row = JdbcHelper.executeHandlerQuery(connection, sql + " LIMIT 1", new MapHandler());
		// MapHandler keeps the columns in select order: ident, then name.
		assertEquals(Arrays.asList("ident", "name"), Arrays.asList(row.keySet().toArray()));
		assertEquals("a", row.get("name"));
		List<Map<String, Object>> rows = JdbcHelper.executeHandlerQuery(connection, sql, new MapListHandler());
		assertEquals(2, rows.get(1).get("ident"));
	}

	@Test
	public void resultHandlers() throws Exception {
		String sql = "SELECT id, name FROM jh_item ORDER BY id";
		List<Item> items = JdbcHelper.executeHandlerQuery(JdbcHelper.createPreparedStatement(connection, sql),
				new BeanListHandler<Item>(Item.class));
		assertEquals("b", items.get(1).getName());
		Item item = JdbcHelper.executeHandlerQuery(connection, "SELECT id, name FROM jh_item WHERE id = 2",
				new BeanHandler<Item>(Item.class));
		assertEquals(2, item.getId());
		// SingleRowHandler gives null when the query returns no row.
		assertNull(JdbcHelper.executeHandlerQuery(connection, "SELECT id FROM jh_item WHERE id = 0",
				new SingleRowHandler<Object>(new ColumnRowProcessor<Object>(1))));
		assertEquals(Arrays.asList("a", "b"), JdbcHelper.executeHandlerQuery(connection, "SELECT name FROM jh_item ORDER BY id",
				new ColumnListHandler<String>()));
		assertEquals(Arrays.asList(1, 2), JdbcHelper.executeHandlerQuery(connection, sql,
				new ListHandler<Object>(new ColumnRowProcessor<Object>(1))));
		assertEquals(2, Handlers.handleBeanList(JdbcHelper.executeQuery(connection, sql), Item.class).size());

		// the first result set of a statement, then the next one
		PreparedStatement two = JdbcHelper.createCallableStatement(connection, "{call jh_two()}");
		JdbcHelper.execute(two);
		// Each readResulset call reads the current result set and then moves on, so the first call
		// gets 1 and the second gets the list [2].
		assertEquals(1, JdbcHelper.readResulset(two, new ScalarHandler<Object>()));
		assertEquals(Arrays.asList(2), JdbcHelper.readResulset(two, new ColumnListHandler<Object>()));
		PreparedStatement one = JdbcHelper.createPreparedStatement(connection, sql);
		JdbcHelper.execute(one);
		assertEquals(2, JdbcHelper.readResulset(one, Item.class, false).size());
		one = JdbcHelper.createPreparedStatement(connection, "SELECT id, name FROM jh_item WHERE id = 1");
		JdbcHelper.execute(one);
		assertEquals("a", JdbcHelper.readSingleRow(one, Item.class, true).getName());
	}

	@Test
	public void handlerErrors() throws Exception {
		// Handlers that expect a single row both refuse two rows; the JdbcException wraps a cause
		// whose message is "expected only one row".
		for (Object handler : new Object[] { new ScalarHandler<Object>(), new BeanHandler<Item>(Item.class) }) {
			try {
				JdbcHelper.executeHandlerQuery(connection, "SELECT id, name FROM jh_item",
						(lu.solronix.util.jdbc.handlers.ResultSetHandler<?>) handler);
				fail("two rows");
			} catch (JdbcException e) {
				assertEquals("expected only one row", e.getCause().getMessage());
			}
		}
		try {
			// A prepared UPDATE gives no result set to hand to the handler, which is reported as
			// "no resultset".
			JdbcHelper.executeHandlerQuery(JdbcHelper.createPreparedStatement(connection, "UPDATE jh_item SET name = 'z'"),
					new ScalarHandler<Object>());
			fail("no result set");
		} catch (JdbcException e) {
			assertEquals("no resultset", e.getMessage());
		}
		try {
			JdbcHelper.executeHandlerQuery(connection, "DELETE FROM jh_item WHERE id = 0", new MapHandler());
			fail("no result set");
		} catch (JdbcException e) {
			assertEquals("no resultset", e.getMessage());
		}
	}
}
