/*
 * Static helpers that walk a result set to its end, convert each row with a row processor, and
 * then close the set quietly. The class cannot be instantiated.
 */
package lu.solronix.util.jdbc.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.handlers.row.BeanRowProcessor;
import lu.solronix.util.jdbc.handlers.row.RowProcessor;

public class Handlers {

	private Handlers() {
	}

	public static <T> List<T> handleList(ResultSet rs, RowProcessor<T> rowProcessor)
			throws SQLException {

		List<T> rows = new ArrayList<T>();

		while (rs.next()) {
			rows.add(rowProcessor.convertRow(rs));
		}

		JdbcHelper.closeQuietly(rs);

		return rows;
	}

	/**
	 * Appends to the caller's list instead of creating a new one, so rows already in it are kept.
	 */
	public static <T> void handleList(List<T> rows, ResultSet rs,
			RowProcessor<T> rowProcessor) throws SQLException {

		while (rs.next()) {
			rows.add(rowProcessor.convertRow(rs));
		}

		// Closing happens only after the full walk, so if convertRow throws, this method leaves
		// the set open.
		JdbcHelper.closeQuietly(rs);
	}

	public static <T> List<T> handleBeanList(ResultSet rs, Class<T> clazz)
			throws SQLException {

		RowProcessor<T> rowProcessor = new BeanRowProcessor<T>(clazz);
		return handleList(rs, rowProcessor);
	}
	
	
	/**
	 * Returns the first column's value from each row, in row order.
	 */
	public static <T> List<T> handleColumn(ResultSet rs)
			throws SQLException {

		ColumnListHandler<T> handler = new ColumnListHandler<T> ();
		return handler.handle(rs);
	}
}
