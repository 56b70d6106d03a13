/*
 * Creates a connection pool from a connect string, borrows one connection, fills a temporary city
 * table through parameterized inserts and reads the rows back as City beans, printing each one.
 * The -Ddb.pool system property replaces the default connect string. The finally block releases
 * the connection before disposing of the pool, whether or not the SQL succeeds.
 */
import java.io.File;
import java.sql.PreparedStatement;
import java.util.List;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.handlers.BeanListHandler;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.pool.ConnectionPool;

/**
 * Exemple : un pool créé depuis example/connections.xml (ou la chaîne de connexion de -Ddb.pool), deux lignes
 * insérées avec paramètres puis relues en beans.
 */
public class Example {

	/**
	 * Bean for the query's rows: its id and name properties carry the same names as the selected
	 * columns.
	 */
	public static class City {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static void main(String[] args) throws Exception {
		// By default this is a file URL to example/connections.xml, followed by a part after '#'
		// that is passed unchanged to createPool.
		String connectString = System.getProperty("db.pool",
				"file:" + new File("example/connections.xml").getAbsolutePath() + "#demo,Example");
		ConnectionPool<JdbcPooledConnection> pool = JdbcHelper.createPool(connectString);
		JdbcPooledConnection connection = pool.getConnection();
		try {
			// A temporary table exists only in this connection's session, so every later statement
			// must use the same connection.
			JdbcHelper.executeUpdate(connection, "CREATE TEMPORARY TABLE city (id INT PRIMARY KEY, name VARCHAR(40))");
			String insert = "INSERT INTO city (id, name) VALUES (?, ?)";
			JdbcHelper.executeUpdate(JdbcHelper.createPreparedStatement(connection, insert, 1, "Luxembourg"));
			JdbcHelper.executeUpdate(JdbcHelper.createPreparedStatement(connection, insert, 2, "Esch-sur-Alzette"));

			PreparedStatement select = JdbcHelper.createPreparedStatement(connection, "SELECT id, name FROM city ORDER BY id");
			List<City> cities = JdbcHelper.executeHandlerQuery(select, new BeanListHandler<City>(City.class));
			for (City city : cities) {
				System.out.println(city.getId() + " " + city.getName());
			}
		} finally {
			// The connection is closed before the pool is disposed, and this happens even when a
			// statement fails.
			connection.close();
			pool.dispose();
		}
	}
}
