package lu.solronix.util.jdbc.handlers.row;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Convert the {@link ResultSet} column into an object. Simple implementation
 * that delegates to {@link ResultSet#getObject(int)}.
 */
public class ColumnRowProcessor<T> implements RowProcessor<T> {
	private final int columnIndex;

	/**
	 * The index is 1-based, as in JDBC, and the same column is read for every row.
	 */
	public ColumnRowProcessor(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * Returns the <code>ResultSet</code> column as an <code>Object</code>.
	 * 
	 * @param rs
	 *            <code>ResultSet</code> positioned on the row to convert
	 * @return The column
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	@SuppressWarnings("unchecked")
	public T convertRow(ResultSet rs) throws SQLException {
		// The cast is unchecked under erasure, so a type mismatch shows up as ClassCastException
		// at the caller, not here. SQL NULL comes back as null.
		return (T) rs.getObject(columnIndex);
	}

}
