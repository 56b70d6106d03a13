/*
 * Checks how statements made by JdbcHelper render their SQL with the bound values inlined and how
 * ParamHelper fills positions one after another. It also covers how SybaseSqlFormatter writes each
 * value type and how NamedParamQuery substitutes $name$ markers. One pool and one connection serve
 * the whole class and are closed in disposePool, connection first. Logging tests capture output
 * through TestDb.logOf.
 */
package lu.solronix.util.jdbc.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.ParamHelper;
import lu.solronix.util.jdbc.TestDb;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;

import org.apache.log4j.Level;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 13 and 14: statements that log their SQL with the values, named parameters. */
public class StatementLoggingTest {

	/**
	 * One fixed timestamp with milliseconds, so each expected date text can be written out in
	 * full.
	 */
	private static final Timestamp WHEN = Timestamp.valueOf("2024-01-02 03:04:05.678");

	private static ConnectionPool<JdbcPooledConnection> pool;
	private static JdbcPooledConnection connection;

	@BeforeClass
	public static void openPool() throws Exception {
		pool = TestDb.pool();
		connection = pool.getConnection();
		// The procedure copies its IN value to its OUT parameter, which
		// callableStatementShowsItsOutParameters reads back.
		JdbcHelper.executeUpdate(connection, "CREATE OR REPLACE PROCEDURE sl_echo(IN a VARCHAR(10), OUT b VARCHAR(10)) SET b = a");
	}

	@AfterClass
	public static void disposePool() throws Exception {
		connection.close();
		pool.dispose();
	}

	@Test
	public void preparedStatementShowsItsValues() throws Exception {
		PreparedStatement statement = JdbcHelper.createPreparedStatement(connection,
				"SELECT ?, '?', ?, ?, ?, ?, ?", "it's", null, WHEN, Time.valueOf("10:11:12"), 5);
		// Rendering rules shown here: quotes doubled, a '?' inside a literal left alone, null as
		// NULL, a timestamp as 'yyyyMMdd HH:mm:ss.SSS', a time with .000 milliseconds, a number
		// bare, and the unset sixth position marked as missing.
		assertEquals("SELECT 'it''s', '?', NULL, '20240102 03:04:05.678', '10:11:12.000', 5, ? (missing variable # 6 ) ",
				statement.toString());
		statement.setString(6, "c");
		assertEquals("SELECT 'it''s', '?', NULL, '20240102 03:04:05.678', '10:11:12.000', 5, 'c'", statement.toString());
		// With all six positions set, asking for the next index throws; clearParameters sets it
		// back to 1.
		try {
			((BdlPreparedStatement) statement).nextParamIndex();
			fail("every position is set");
		} catch (JdbcException e) {
			assertEquals("no remaining parameter to set", e.getMessage());
		}
		statement.clearParameters();
		assertEquals(1, ((BdlPreparedStatement) statement).nextParamIndex());
	}

	@Test
	public void callableStatementShowsItsOutParameters() throws Exception {
		CallableStatement call = JdbcHelper.createCallableStatement(connection, "{call sl_echo(?, ?)}");
		ParamHelper.addParam(call, "x");
		ParamHelper.registerParamOut(call, Types.VARCHAR);
		// Out parameters show as <ParamOut> in the rendered call.
		assertEquals("{call sl_echo('x', <ParamOut>)}", call.toString());
		JdbcHelper.execute(call);
		assertEquals("x", call.getString(2));
	}

	@Test
	public void paramHelperFillsThePositionsInOrder() throws Exception {
		PreparedStatement statement = JdbcHelper.createPreparedStatement(connection, "SELECT ?, ?, ?, ?, ?, ?");
		ParamHelper.addParam(statement, "a");
		ParamHelper.addParam(statement, (String) null);
		ParamHelper.addParam(statement, 3);
		ParamHelper.addParam(statement, Boolean.FALSE);
		ParamHelper.addParam(statement, new java.util.Date(WHEN.getTime()));
		ParamHelper.addParam(statement, 1.5, Types.DOUBLE);
		// Boolean.FALSE becomes 'N', a java.util.Date is written like a timestamp, and the double
		// passed with Types.DOUBLE shows as 1.5.
		assertEquals("SELECT 'a', NULL, 3, 'N', '20240102 03:04:05.678', 1.5", statement.toString());
		try {
			// A seventh value throws ParameterIndexOutOfBoundsException naming index 7 and the
			// count 6.
			ParamHelper.addParam(statement, "extra");
			fail("every position is set");
		} catch (ParameterIndexOutOfBoundsException e) {
			assertEquals("Parameter index of 7 exceeds actual parameter count of 6", e.getMessage());
		}
		// The database receives the same 'N' that the rendering shows, read back from column 4.
		assertEquals("N", JdbcHelper.executeHandlerQuery(statement, rs -> {
			rs.next();
			return rs.getString(4);
		}));
	}

	@Test
	public void formattedDatesUseTheSybaseFormat() throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(WHEN);
		// The Calendar gives the same text as the timestamp; a java.sql.Date gets a midnight time,
		// and a single-quote char is doubled inside quotes.
		assertEquals("'20240102 03:04:05.678'", SybaseSqlFormatter.INSTANCE.format(calendar));
		assertEquals("'20240102 00:00:00.000'", SybaseSqlFormatter.INSTANCE.format(java.sql.Date.valueOf("2024-01-02")));
		assertEquals("1.5", SybaseSqlFormatter.INSTANCE.format(1.5));
		assertEquals("''''", SybaseSqlFormatter.INSTANCE.format('\''));
		assertEquals("NULL", SybaseSqlFormatter.INSTANCE.format(null));
	}

	@Test
	public void fillParametersAndDump() throws Exception {
		// With two values for three markers the last ? stays; a null array leaves the SQL
		// unchanged.
		assertEquals("WHERE a = 'x' AND b = 3 AND c = ?", JdbcHelper.fillParameters("WHERE a = ? AND b = ? AND c = ?",
				new Object[] { "x", 3 }));
		assertEquals("WHERE a = ?", JdbcHelper.fillParameters("WHERE a = ?", null));
		// dumpStatement logs the filled SQL at DEBUG on JdbcHelper's logger, prefixed with (SQL).
		String log = TestDb.logOf(JdbcHelper.class.getName(), Level.DEBUG,
				() -> JdbcHelper.dumpStatement("WHERE a = ?", new Object[] { "x" }));
		assertTrue(log, log.contains("(SQL) WHERE a = 'x'"));
	}

	@Test
	public void queryExecTimeLoggerShowsEachExecution() throws Exception {
		PreparedStatement statement = JdbcHelper.createPreparedStatement(connection, "SELECT ?", 1);
		// Each execution writes one DEBUG line to the QUERY_EXEC_TIME logger with the filled SQL
		// and the elapsed milliseconds; rendering the statement afterwards still gives the same
		// SQL.
		String log = TestDb.logOf("QUERY_EXEC_TIME", Level.DEBUG, () -> JdbcHelper.execute(statement));
		assertTrue(log, log.matches("DEBUG - SELECT 1 -> query executed in \\d+ ms\\s*"));
		assertEquals("SELECT 1", statement.toString());
	}

	@Test
	public void namedParameters() throws Exception {
		NamedParamQuery query = new NamedParamQuery(
				"UPDATE t SET a = $name$, b = $when$, c = $n$, d = $raw$, e = $none$, f = $other$ WHERE g = $unknown$");
		query.setString("name", "O'Neil");
		query.setDate("when", WHEN);
		query.setNumber("n", 42);
		// A raw value goes in verbatim, $ and backslash included, with no quoting.
		query.setRaw("raw", "$1\\x");
		query.setString("none", null);
		query.setNumber("other", null);
		// A null string and a null number both become NULL; $unknown$, never set, stays in place.
		assertEquals("UPDATE t SET a = 'O''Neil', b = '20240102 03:04:05.678', c = 42, d = $1\\x, e = NULL, f = NULL"
				+ " WHERE g = $unknown$", query.getSql());
		// reset brings back the template with every marker.
		query.reset();
		assertEquals("UPDATE t SET a = $name$, b = $when$, c = $n$, d = $raw$, e = $none$, f = $other$ WHERE g = $unknown$",
				query.getSql());
	}
}
