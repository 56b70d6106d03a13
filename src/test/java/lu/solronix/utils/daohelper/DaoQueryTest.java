/*
 * Runs DaoQuery and DaoQueryNoResult against a schema created once for the class: a three-row item
 * table, a log table, a procedure with IN and OUT parameters that also returns rows, and a scalar
 * function. All tests share one static connection from one pool, closed and disposed after the
 * class. Each call is given a status object that the executors fill with the row count, the SQL
 * with its parameters written in, timing stats, OUT values, a return code, or an error code and
 * message. The tests check both the value returned and that status.
 */
package lu.solronix.utils.daohelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Types;
import java.util.List;

import lu.solronix.util.jdbc.Item;
import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.TestDb;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.exception.TransactionAbortedException;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16: the daohelper executors through DaoQuery and DaoQueryNoResult. */
public class DaoQueryTest {

	/**
	 * Shared by every test; session settings changed on it (lock timeout, autocommit) carry over
	 * to later tests, so the lock test turns autocommit back on.
	 */
	private static ConnectionPool<JdbcPooledConnection> pool;
	private static Connection connection;

	@BeforeClass
	public static void createSchema() throws Exception {
		pool = TestDb.pool();
		connection = pool.getConnection();
		JdbcHelper.executeUpdate(connection, "DROP TABLE IF EXISTS dq_item");
		JdbcHelper.executeUpdate(connection, "CREATE TABLE dq_item (id INT PRIMARY KEY, name VARCHAR(20))");
		JdbcHelper.executeUpdate(connection, "INSERT INTO dq_item VALUES (1, 'a'), (2, 'b'), (3, 'c')");
		// dq_log is recreated on each class run, so updateGivesItsCount can insert ids 1 and 2
		// without key clashes.
		JdbcHelper.executeUpdate(connection, "DROP TABLE IF EXISTS dq_log");
		JdbcHelper.executeUpdate(connection, "CREATE TABLE dq_log (id INT PRIMARY KEY, text VARCHAR(20))");
		JdbcHelper.executeUpdate(connection, "DROP PROCEDURE IF EXISTS dq_find");
		// dq_find puts the count and the largest name of rows with id >= p_min into its OUT
		// parameters and also returns those rows; with p_min 2 that gives count 2, max 'c', and
		// rows 2 and 3.
		JdbcHelper.executeUpdate(connection, "CREATE PROCEDURE dq_find(IN p_min INT, OUT p_count INT, OUT p_max VARCHAR(20))"
				+ " BEGIN SELECT COUNT(*), MAX(name) INTO p_count, p_max FROM dq_item WHERE id >= p_min;"
				+ " SELECT id, name FROM dq_item WHERE id >= p_min ORDER BY id; END");
		JdbcHelper.executeUpdate(connection, "DROP FUNCTION IF EXISTS dq_double");
		JdbcHelper.executeUpdate(connection, "CREATE FUNCTION dq_double(x INT) RETURNS INT DETERMINISTIC RETURN x * 2");
	}

	@AfterClass
	public static void disposePool() throws Exception {
		// The connection goes back to the pool before the pool is disposed.
		connection.close();
		pool.dispose();
	}

	@Test
	public void preparedQueryGivesBeansAndStatus() throws Exception {
		DaoQueryStatus status = new DaoQueryStatus();
		// Parameters bind in order, so id >= 2 and name <> 'x' keep rows 2 and 3.
		List<Item> items = new DaoQuery<Item>().executePrepared(connection,
				"SELECT id, name FROM dq_item WHERE id >= ? AND name <> ? ORDER BY id", status, Item.class,
				new Object[] { 2, "x" });

		assertEquals(2, items.size());
		assertEquals("b", items.get(0).getName());
		assertEquals(3, items.get(1).getId());
		assertTrue(!status.hasError());
		assertEquals(Integer.valueOf(2), status.getRowCount());
		assertEquals("SELECT id, name FROM dq_item WHERE id >= 2 AND name <> 'x' ORDER BY id", status.getExecutedSql());
		// Stats are on by default, so the status text looks like [OK ... {STATS exec=N ms, read=N
		// ms}].
		assertTrue(status.toString(), status.toString().matches("\\[OK .*\\{STATS exec=\\d+ ms, read=\\d+ ms\\}\\]"));
	}

	@Test
	public void updateGivesItsCount() throws Exception {
		// false turns the timing stats off, as hasStatsEnabled confirms below.
		DaoQueryStatus status = new DaoQueryStatus(false);
		int count = new DaoQueryNoResult().executePrepared(connection, "INSERT INTO dq_log VALUES (?, ?), (?, ?)",
				status, new Object[] { 1, "one", 2, null });

		assertEquals(2, count);
		assertEquals(Integer.valueOf(2), status.getRowCount());
		assertTrue(!status.hasStatsEnabled());
		// String parameters are quoted and a null parameter is written as NULL.
		assertEquals("INSERT INTO dq_log VALUES (1, 'one'), (2, NULL)", status.getExecutedSql());
	}

	@Test
	public void procedureGivesBeansAndOutValues() throws Exception {
		DaoQueryStatusCallable status = new DaoQueryStatusCallable();
		// The call is given without braces and the executor wraps it in {call ...}; only position
		// 1 takes the IN value, while positions 2 and 3 are OUT parameters read back by their
		// names.
		List<Item> items = new DaoQuery<Item>().executeCallable(connection, "dq_find(?, ?, ?)", status, Item.class,
				new Object[] { 2 }, new DaoQueryParameter[] { new DaoQueryParameter(2, "count", Types.INTEGER),
						new DaoQueryParameter(3, "max", Types.VARCHAR) });

		assertEquals(2, items.size());
		assertEquals("c", items.get(1).getName());
		assertEquals(2, ((Number) status.getProcOutputParameterValue("count")).intValue());
		assertEquals("c", status.getProcOutputParameterValue("max"));
		// A procedure call has no return value, so the return code stays null.
		assertNull(status.getProcReturnCode());
		assertEquals("{call dq_find(2, <ParamOut>, <ParamOut>)}", status.getExecutedSql());
	}

	@Test
	public void functionGivesReturnCode() throws Exception {
		DaoQueryStatusCallable status = new DaoQueryStatusCallable();
		// Surrounding spaces are trimmed; position 1 is the return-value placeholder, so the
		// single IN value 21 goes to position 2 and the function returns 21 * 2 = 42.
		new DaoQueryNoResult().executeCallable(connection, " {? = call dq_double(?)} ", status, new Object[] { 21 },
				new DaoQueryParameter[0]);

		assertEquals(Integer.valueOf(42), status.getProcReturnCode());
		assertEquals("{<ParamOut> = call dq_double(21)}", status.getExecutedSql());
	}

	@Test
	public void errorsAreRecordedInTheStatus() throws Exception {
		DaoQuery<Item> query = new DaoQuery<Item>();
		// The expected codes: 10 for a prepared call with a null parameter array, 18 for a
		// callable with a null bean class, and 12 for an SQL error, whose message names the
		// missing table.
		assertError(10, null, status -> query.executePrepared(connection, "SELECT 1", status, Item.class, null));
		assertError(18, null, status -> query.executeCallable(connection, "dq_find(?, ?, ?)", status, null, new Object[0]));
		assertError(12, "dq_missing", status -> query.executePrepared(connection, "SELECT * FROM dq_missing", status,
				Item.class, new Object[0]));
		// one IN parameter too many for the free positions of the call
		assertError(11, "no remaining parameter", status -> query.executeCallable(connection, "dq_double(?)", status,
				Item.class, new Object[] { 1, 2 }));
		// an OUT parameter beyond the positions of the call
		assertError(13, "exceeds", status -> query.executeCallable(connection, "dq_double(?)", status, Item.class,
				new Object[0], new DaoQueryParameter[] { new DaoQueryParameter(3, "x", Types.INTEGER) }));
	}

	@Test
	public void lockTimeoutIsRetriedInAutoCommitAndAbortsATransaction() throws Exception {
		// A 1 s lock wait on this session; lockRows holds row 1 for 1500 ms from another
		// connection and returns the thread that releases it.
		JdbcHelper.executeUpdate(connection, "SET SESSION innodb_lock_wait_timeout = 1");
		Thread release = TestDb.lockRows("UPDATE dq_item SET name = 'locked' WHERE id = 1", 1500);
		// In autocommit the update waits past its 1 s timeout and still succeeds once the lock is
		// freed after 1.5 s, updating one row.
		int count = new DaoQueryNoResult().executePrepared(connection, "UPDATE dq_item SET name = ? WHERE id = 1",
				new DaoQueryStatus(), new Object[] { "a" });
		assertEquals(1, count);
		release.join();

		// This time the lock is held for 3000 ms; with autocommit off the timeout ends the
		// transaction, raising TransactionAbortedException and code 12.
		TestDb.lockRows("UPDATE dq_item SET name = 'locked' WHERE id = 1", 3000);
		connection.setAutoCommit(false);
		DaoQueryStatus status = new DaoQueryStatus();
		try {
			new DaoQueryNoResult().executePrepared(connection, "UPDATE dq_item SET name = ? WHERE id = 1", status,
					new Object[] { "a" });
			fail("lock wait timeout inside a transaction");
		} catch (TransactionAbortedException e) {
			assertEquals(Integer.valueOf(12), status.getErrorCode());
		} finally {
			// Rollback and autocommit back on leave the shared connection usable for the other
			// tests.
			connection.rollback();
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Lets each error case be a lambda that may throw JdbcException.
	 */
	private interface Call {
		void run(DaoQueryStatusCallable status) throws JdbcException;
	}

	/**
	 * Passes only when the call throws JdbcException and the status holds the expected code; a
	 * null detail skips the message check, and the status text serves as the failure message.
	 */
	private static void assertError(int code, String detail, Call call) {
		DaoQueryStatusCallable status = new DaoQueryStatusCallable();
		try {
			call.run(status);
			fail("error " + code + " expected");
		} catch (JdbcException e) {
			assertEquals(status.toString(), Integer.valueOf(code), status.getErrorCode());
			assertTrue(status.getErrorMsg(), detail == null || status.getErrorMsg().contains(detail));
		}
	}
}
