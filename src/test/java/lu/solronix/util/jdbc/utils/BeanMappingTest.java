/*
 * Maps rows onto JavaBeans with BeanHandler and BeanListHandler, using SELECTs of literal values.
 * It checks column-to-setter matching, conversions from strings and nulls, and the warnings
 * BeanConverter logs for unmatched columns and properties. DualBeanHandler and MultiBeanHandler
 * build Order and Line beans from joined rows, keyed by ids that each test returns, and are
 * expected to reuse one Line for a line id seen again. MultiBeanConverter and ConvertUtils are
 * also tested directly, and one connection serves the whole class.
 */
package lu.solronix.util.jdbc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.TestDb;
import lu.solronix.util.jdbc.annotation.Column;
import lu.solronix.util.jdbc.annotation.NoAutoMapping;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.handlers.BeanHandler;
import lu.solronix.util.jdbc.handlers.BeanListHandler;
import lu.solronix.util.jdbc.handlers.DualBeanHandler;
import lu.solronix.util.jdbc.handlers.MultiBeanHandler;
import lu.solronix.util.jdbc.handlers.ResultSetHandler;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;

import org.apache.log4j.Level;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10, 11 and 15: bean mapping, several beans per row, conversions. */
public class BeanMappingTest {

	/**
	 * Each constant carries a one-letter code; columnsMapToProperties expects the column value 'C'
	 * to give CLOSED, so the mapping goes by this code, not by the constant name.
	 */
	public enum Status {
		ACTIVE("A"), CLOSED("C");

		private final String value;

		Status(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Mapping goes through the setters only; the tests read the private fields directly to see
	 * what each column produced.
	 */
	public static class Account {
		private long id;
		private String label;
		private boolean active;
		private Boolean flagged;
		private boolean closed;
		private char kind;
		private int count;
		private Status status;
		private String ignored;
		private BigDecimal amount;
		private Date created;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * The query's column is account_name, and the annotation ties it to this setter instead of
		 * a column named label.
		 */
		@Column("account_name")
		public void setLabel(String label) {
			this.label = label;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public void setFlagged(Boolean flagged) {
			this.flagged = flagged;
		}

		public void setClosed(boolean closed) {
			this.closed = closed;
		}

		public void setKind(char kind) {
			this.kind = kind;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setStatus(Status status) {
			this.status = status;
		}

		/**
		 * Excluded from mapping: the ignored column in ACCOUNT leaves the field null, and no
		 * warning is logged for this property.
		 */
		@NoAutoMapping
		public void setIgnored(String ignored) {
			this.ignored = ignored;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		public void setCreated(Date created) {
			this.created = created;
		}
	}

	public static class Order {
		private int id;
		private String number;
		private final List<Line> lines = new ArrayList<Line>();

		public void setId(int id) {
			this.id = id;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		/**
		 * Package-private; only the assemble methods in the tests call it.
		 */
		void addLine(Line line) {
			lines.add(line);
		}
	}

	public static class Line {
		private int lineId;
		private String product;

		public void setLineId(int lineId) {
			this.lineId = lineId;
		}

		public void setProduct(String product) {
			this.product = product;
		}
	}

	/**
	 * Each column is a literal chosen for one conversion: 'o', '1' and 'N' as booleans, 'Kx' as a
	 * char, NULL for a primitive int, 'C' for the enum, a decimal with two places and a timestamp.
	 */
	private static final String ACCOUNT = "SELECT 7 AS id, 'Savings' AS account_name, 'o' AS active, '1' AS flagged,"
			+ " 'N' AS closed, 'Kx' AS kind, NULL AS count, 'C' AS status, 'no' AS ignored, 12.50 AS amount,"
			+ " TIMESTAMP '2024-01-02 03:04:05' AS created";

	// order 1 has the lines 10 and 11, order 2 the line 10 again
	private static final String ORDERS = "SELECT 1 AS id, 'A-1' AS number, 10 AS lineId, 'pen' AS product"
			+ " UNION ALL SELECT 1, 'A-1', 11, 'ink' UNION ALL SELECT 2, 'A-2', 10, 'pen'";

	private static ConnectionPool<JdbcPooledConnection> pool;
	private static JdbcPooledConnection connection;

	@BeforeClass
	public static void openPool() throws Exception {
		pool = TestDb.pool();
		connection = pool.getConnection();
	}

	@AfterClass
	public static void disposePool() throws Exception {
		connection.close();
		pool.dispose();
	}

	@Test
	public void columnsMapToProperties() throws Exception {
		// Expected: 'o' and '1' read as true and 'N' as false, 'Kx' gives its first character K,
		// the NULL count gives 0, and the decimal keeps its scale as 12.50.
		Account account = JdbcHelper.executeHandlerQuery(connection, ACCOUNT, new BeanHandler<Account>(Account.class));
		assertEquals(7, account.id);
		assertEquals("Savings", account.label);
		assertTrue(account.active);
		assertEquals(Boolean.TRUE, account.flagged);
		assertFalse(account.closed);
		assertEquals('K', account.kind);
		assertEquals(0, account.count);
		assertEquals(Status.CLOSED, account.status);
		assertNull(account.ignored);
		assertEquals(new BigDecimal("12.50"), account.amount);
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), account.created);
	}

	@Test
	public void nullsAndMismatches() throws Exception {
		Account account = JdbcHelper.executeHandlerQuery(connection, "SELECT NULL AS flagged, NULL AS kind, NULL AS status,"
				+ " '' AS account_name", new BeanHandler<Account>(Account.class));
		assertNull(account.flagged);
		// NULL gives null for the Boolean and the enum and char 0 for the primitive char; an empty
		// string stays empty.
		assertEquals((char) 0, account.kind);
		assertNull(account.status);
		assertEquals("", account.label);
		try {
			// 'abc' can't fill the int count; the JdbcException's cause names the column.
			JdbcHelper.executeHandlerQuery(connection, "SELECT 'abc' AS count", new BeanHandler<Account>(Account.class));
			fail("type mismatch");
		} catch (JdbcException e) {
			assertEquals("error when getting data from column 'count' (maybe a type incompatibility)",
					e.getCause().getMessage());
		}
	}

	@Test
	public void warningsAndTheirDisabling() throws Exception {
		// Account has no property for extra, and this row gives no value for label or the other
		// properties.
		String sql = "SELECT 1 AS id, 2 AS extra";
		String log = TestDb.logOf(BeanConverter.class.getName(), Level.WARN,
				() -> JdbcHelper.executeHandlerQuery(connection, sql, new BeanListHandler<Account>(Account.class)));
		// The unmatched column and the unset property are reported, while ignored, marked
		// NoAutoMapping, is not.
		assertTrue(log, log.contains("no mapping found for column: extra"));
		assertTrue(log, log.contains("no mapping found for property: label"));
		assertFalse(log, log.contains("property: ignored"));

		BeanListHandler<Account> some = new BeanListHandler<Account>(Account.class);
		// "EXTRA" silences the warning for column extra, so column names match whatever their
		// case; disabling label still leaves the warning for status.
		some.disableWarningsForColumns("EXTRA");
		some.disablePropertyMappings("label");
		log = TestDb.logOf(BeanConverter.class.getName(), Level.WARN, () -> JdbcHelper.executeHandlerQuery(connection, sql, some));
		assertFalse(log, log.contains("column: extra"));
		assertFalse(log, log.contains("property: label"));
		assertTrue(log, log.contains("property: status"));

		BeanListHandler<Account> none = new BeanListHandler<Account>(Account.class);
		// disableWarnings silences every warning of this handler, so the log is empty.
		none.disableWarnings();
		assertEquals("", TestDb.logOf(BeanConverter.class.getName(), Level.WARN,
				() -> JdbcHelper.executeHandlerQuery(connection, sql, none)));
	}

	@Test
	public void dualBeansShareWhatTheyHaveSeen() throws Exception {
		List<Order> orders = JdbcHelper.executeHandlerQuery(connection, ORDERS, new DualBeanHandler<Order, Line>(Order.class,
				Line.class) {
			// Rows with the same id give one Order, and the line id likewise picks out one Line.
			protected Object getMainObjectId(ResultSet rs) throws SQLException {
				return rs.getInt("id");
			}

			protected Object getSubObjectId(ResultSet rs) throws SQLException {
				return rs.getInt("lineId");
			}

			protected void assemble(Order order, Line line) {
				order.addLine(line);
			}
		});
		assertOrders(orders);
	}

	@Test
	public void multiBeansShareWhatTheyHaveSeen() throws Exception {
		// order 3 has no line, as in an outer join: its line id is null
		List<Order> orders = JdbcHelper.executeHandlerQuery(connection, ORDERS + " UNION ALL SELECT 3, 'A-3', NULL, NULL",
				new MultiBeanHandler<Order>(new Class[] { Order.class, Line.class }) {
			// getObject keeps order 3's NULL line id as null, where getInt would give 0.
			protected Object getObjectId(int objectIndex, ResultSet rs) throws SQLException {
				return rs.getObject(objectIndex == 0 ? "id" : "lineId");
			}

			// instances follows the class array: index 0 is the Order, index 1 the Line.
			protected void assemble(Object[] instances) {
				((Order) instances[0]).addLine((Line) instances[1]);
			}
		});
		// Order 3, which has no line, comes third; removing it leaves the same two orders that the
		// dual handler test checks.
		assertEquals("A-3", orders.remove(2).number);
		assertOrders(orders);
	}

	private static void assertOrders(List<Order> orders) {
		assertEquals(2, orders.size());
		Order first = orders.get(0);
		assertEquals("A-1", first.number);
		assertEquals(2, first.lines.size());
		assertEquals(11, first.lines.get(1).lineId);
		assertEquals("ink", first.lines.get(1).product);
		assertEquals(2, orders.get(1).id);
		assertSame(first.lines.get(0), orders.get(1).lines.get(0));
	}

	@Test
	public void multiBeanConverterFindsTheConverterByType() throws Exception {
		final MultiBeanConverter converter = new MultiBeanConverter();
		// Converters are registered per class, and Account gets none.
		converter.addConverterFor(Order.class);
		converter.addConverterFor(Line.class);
		List<Object> beans = JdbcHelper.executeHandlerQuery(connection, ORDERS + " LIMIT 1", new ResultSetHandler<List<Object>>() {
			public List<Object> handle(ResultSet rs) throws SQLException {
				rs.next();
				List<Object> beans = new ArrayList<Object>();
				// toBean creates a new Line from the current row, while fillBean sets the columns
				// on an Order that already exists.
				beans.add(converter.toBean(Line.class, rs));
				Order order = new Order();
				converter.fillBean(order, rs);
				beans.add(order);
				try {
					converter.toBean(Account.class, rs);
					fail("no converter for Account");
				} catch (ConvertException e) {
					beans.add(e.getMessage());
				}
				return beans;
			}
		});
		assertEquals("pen", ((Line) beans.get(0)).product);
		assertEquals("A-1", ((Order) beans.get(1)).number);
		assertEquals("can't find converter for: " + Account.class.getName(), beans.get(2));
	}

	@Test
	public void conversions() throws Exception {
		// The two-argument forms return the given default for null.
		assertEquals(5, ConvertUtils.toInt(null, 5));
		assertEquals(12, ConvertUtils.toInt("12", 5));
		assertEquals(Integer.valueOf(3), ConvertUtils.toInteger(new BigDecimal("3.0")));
		assertEquals(9L, ConvertUtils.toLong(null, 9L));
		// BigDecimal 4.7 gives 4: the fraction is dropped, not rounded.
		assertEquals(Long.valueOf(4), ConvertUtils.toLong(new BigDecimal("4.7")));
		assertEquals(Long.valueOf(8), ConvertUtils.toLong("8"));
		assertEquals(1.5d, ConvertUtils.toDouble(null, 1.5d), 0);
		assertEquals(Double.valueOf(2.25), ConvertUtils.toDouble(new BigDecimal("2.25")));
		assertEquals(Double.valueOf(0.5), ConvertUtils.toDouble("0.5"));
		assertNull(ConvertUtils.toTimestamp(null));
		assertEquals(new Timestamp(1234L), ConvertUtils.toTimestamp(new Date(1234L)));
		assertEquals(ArrayList.class, ConvertUtils.newInstance(ArrayList.class).getClass());
		try {
			// An interface can't be instantiated, so the JdbcException names the type.
			ConvertUtils.newInstance(List.class);
			fail("an interface");
		} catch (JdbcException e) {
			assertEquals("Cannot create java.util.List", e.getMessage());
		}
		// Only the source types above convert: Long to int, Integer to long and Float to double
		// are refused.
		assertUnsupported("int", () -> ConvertUtils.toInteger(1L));
		assertUnsupported("long", () -> ConvertUtils.toLong(1));
		assertUnsupported("double", () -> ConvertUtils.toDouble(1f));
		ResultSet rs = JdbcHelper.executeQuery(connection, "SELECT 1 AS alias");
		// getColumnName returns the alias given with AS.
		assertEquals("alias", ConvertUtils.getColumnName(rs.getMetaData(), 1));
	}

	/**
	 * A Runnable can't throw a checked exception, so ConvertException must be unchecked; the
	 * message starts with the target type and then a java.lang source class.
	 */
	private static void assertUnsupported(String type, Runnable conversion) {
		try {
			conversion.run();
			fail("unsupported type");
		} catch (ConvertException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("conversion to " + type + " impossible from: java.lang."));
		}
	}
}
