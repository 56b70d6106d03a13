package lu.solronix.util.jdbc.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;

import lu.solronix.util.jdbc.JdbcHelper;

/**
 * <p>ResultSetHandler implementation that converts one
 * column of the first row into an Object.</p>
 *
 * @see ResultSetHandler
 */
public class ScalarHandler<T> implements ResultSetHandler<T> {

    private final int columnIndex;

    public ScalarHandler() {
        // Defaults to the first column, since JDBC indexes start at 1.
        this(1);
    }

    /**
     * Creates a new instance of ScalarHandler.
     *
     * @param columnIndex The index of the column to retrieve from the
     * <code>ResultSet</code>.
     */
    public ScalarHandler(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * Returns the configured column of the first row from the result set. <code>
     * ResultSetHandler</code> implementation.
     */
    public T handle(ResultSet rs) throws SQLException {

        T ret;

        // No row gives null, which cannot be told apart from a SQL NULL in the column.
        if (rs.next()) {
            ret = (T) rs.getObject(this.columnIndex);

        } else {
            ret = null;
        }
        
        // A second row is an error, so the query must return at most one row.
        if (rs.next()) {
            throw new SQLException("expected only one row");
        }        
        JdbcHelper.closeQuietly(rs);

        return ret;
    }
}
