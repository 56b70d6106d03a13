/*
 * Exercises the DAO classes against a dao_city table of three rows and two stored procedures, all
 * created once for the class. BeanDao and the composite and multi-result-set DAOs take a
 * ConnectionHolder from SimpleConnectionHolder.createFromPool, and each test releases it at the
 * end. SimpleBeanDao takes the pool itself and is expected to give back its connection after each
 * call. dao_report returns the names and the count of cities from a given id as two result sets,
 * and the largest id as an out parameter.
 */
package lu.solronix.util.jdbc.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lu.solronix.util.jdbc.ConfigurationAdaptator;
import lu.solronix.util.jdbc.ConnectionHolder;
import lu.solronix.util.jdbc.Item;
import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.TestDb;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;
import lu.solronix.util.pool.SimpleConnectionHolder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8 and 12: the DAO base classes. */
public class DaoTest {

	/**
	 * Filled by ReportDao; the tests read its private fields directly, as the enclosing class
	 * allows.
	 */
	public static class Report {
		private final List<String> names = new ArrayList<String>();
		private long total;
		private Object largest;
	}

	/** Fills a Report from the names (first result set) and their count (second result set). */
	public static class ReportDao extends AbstractCompositeDaoWithOutParams<Report> {
		public ReportDao() {
			super(Report.class);
		}

		/**
		 * Result sets are numbered from 1 here: the first adds each name in row order, and any
		 * later one keeps the last count read.
		 */
		protected void readResultset(Report target, int rsNum, ResultSet rs) throws SQLException {
			while (rs.next()) {
				if (rsNum == 1) {
					target.names.add(rs.getString(1));
				} else {
					target.total = rs.getLong(1);
				}
			}
		}

		/**
		 * paramsOut[0] holds the first registered out parameter, p_largest.
		 */
		protected void readParamsOut(Report target, Object[] paramsOut) {
			target.largest = paramsOut[0];
		}
	}

	private static ConnectionPool<JdbcPooledConnection> pool;

	@BeforeClass
	public static void createSchema() throws Exception {
		// The class-wide pool is created with PINNED_TO_THREAD set to false.
		pool = TestDb.pool(ConfigurationAdaptator.PINNED_TO_THREAD, "false");
		JdbcPooledConnection connection = pool.getConnection();
		// Dropping first lets a rerun start again from the same three rows; the procedures use
		// CREATE OR REPLACE for the same reason.
		JdbcHelper.executeUpdate(connection, "DROP TABLE IF EXISTS dao_city");
		JdbcHelper.executeUpdate(connection, "CREATE TABLE dao_city (id INT PRIMARY KEY, name VARCHAR(20))");
		JdbcHelper.executeUpdate(connection, "INSERT INTO dao_city VALUES (1, 'Luxembourg'), (2, 'Esch'), (3, 'Diekirch')");
		JdbcHelper.executeUpdate(connection, "CREATE OR REPLACE PROCEDURE dao_city_by_id(IN p_id INT)"
				+ " SELECT id, name FROM dao_city WHERE id = p_id");
		JdbcHelper.executeUpdate(connection, "CREATE OR REPLACE PROCEDURE dao_report(IN p_min INT, OUT p_largest INT)"
				+ " BEGIN SELECT name FROM dao_city WHERE id >= p_min ORDER BY id;"
				+ " SELECT COUNT(*) FROM dao_city WHERE id >= p_min; SELECT MAX(id) INTO p_largest FROM dao_city; END");
		// Only the connection is returned here; the pool lives until disposePool.
		connection.close();
	}

	@AfterClass
	public static void disposePool() {
		pool.dispose();
	}

	@Test
	public void beanDaoThroughAHolder() throws Exception {
		ConnectionHolder holder = SimpleConnectionHolder.createFromPool(pool);
		BeanDao<Item> dao = new BeanDao<Item>(Item.class);
		dao.setConnectionHolder(holder);
		assertEquals("Esch", dao.getBean(dao.createPreparedStatement("SELECT id, name FROM dao_city WHERE id = ?", 2)).getName());
		// No row has id 9, so getBean gives null rather than throwing.
		assertNull(dao.getBean(dao.createPreparedStatement("SELECT id, name FROM dao_city WHERE id = ?", 9)));
		assertEquals(3, dao.getBeanList(dao.createPreparedStatement("SELECT id, name FROM dao_city")).size());
		assertEquals(1, dao.getBean(dao.createCallableStatement("{call dao_city_by_id(?)}", 1)).getId());
		holder.releaseConnection();
	}

	@Test
	public void simpleBeanDaoQueriesAndCalls() throws Exception {
		SimpleBeanDao<Item> dao = new SimpleBeanDao<Item>(Item.class, pool);
		List<Item> cities = dao.getBeanList("SELECT id, name FROM dao_city WHERE id > ? ORDER BY id", 1);
		// Ids above 1 ordered by id give Esch then Diekirch, so index 1 is Diekirch.
		assertEquals("Diekirch", cities.get(1).getName());
		assertEquals("Luxembourg", dao.getBean("{call dao_city_by_id(?)}", 1).getName());
		// No connection is still borrowed after the two calls.
		assertEquals(0, pool.getActiveConnectionCount());
	}

	@Test
	public void compositeDaoFillsOneBeanFromSeveralResultSets() throws Exception {
		ReportDao dao = new ReportDao();
		dao.setConnectionHolder(SimpleConnectionHolder.createFromPool(pool));
		CallableStatement call = dao.createCallableStatement("{call dao_report(?, ?)}");
		// int[] { Types.INTEGER } gives the out parameter's type and 2 becomes p_min: the names of
		// ids 2 and 3 and a count of 2, while the largest id is 3 because that SELECT has no
		// filter.
		Report report = dao.executeQuery(call, new int[] { Types.INTEGER }, 2);
		assertEquals(Arrays.asList("Esch", "Diekirch"), report.names);
		assertEquals(2, report.total);
		assertEquals(3, ((Number) report.largest).intValue());
		dao.getConnectionHolder().releaseConnection();
	}

	@Test
	public void multiResultSetDaoGivesOneMapPerResultSet() throws Exception {
		MultiResultSetDao dao = new MultiResultSetDao();
		dao.setConnectionHolder(SimpleConnectionHolder.createFromPool(pool));
		CallableStatement call = dao.createCallableStatement("{call dao_report(?, ?)}");
		// Unlike ReportDao, this DAO needs the out parameter registered by hand on position 2.
		call.registerOutParameter(2, Types.INTEGER);
		List<Map<String, ?>> maps = dao.executeQuery(call, 3);
		// p_min 3 leaves only Diekirch; one map is expected per plain SELECT, keyed by column
		// label, each value a list of that column's values.
		assertEquals(2, maps.size());
		assertEquals(Arrays.asList("Diekirch"), maps.get(0).get("name"));
		assertEquals(Arrays.asList(1L), maps.get(1).get("COUNT(*)"));
		dao.getConnectionHolder().releaseConnection();
	}
}
