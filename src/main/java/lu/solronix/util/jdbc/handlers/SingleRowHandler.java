/*
 * Converts a result set expected to hold at most one row into one object through a row processor,
 * and returns null when there are no rows.
 */
package lu.solronix.util.jdbc.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.handlers.row.RowProcessor;

/**
 * <p>Converts the single {@code ResultSet} row into an
 * object</p>
 *
 * @see ResultSetHandler
 */
public class SingleRowHandler<T> implements ResultSetHandler<T> {

    private final RowProcessor<T> rowProcessor;

    public SingleRowHandler(RowProcessor<T> rowProcessor) {
        this.rowProcessor = rowProcessor;
    }

    public T handle(ResultSet rs) throws SQLException {
        T object = rs.next() ? this.rowProcessor.convertRow(rs) : null;
        // A second successful next() means there is more than one row, which raises SQLException,
        // and this method then does not close the set.
        if (rs.next()) {
            throw new SQLException("expected only one row");
        }
        JdbcHelper.closeQuietly(rs);
        return object;
    }
    
    public RowProcessor<T> getRowProcessor() {
        return rowProcessor;
    }
}
