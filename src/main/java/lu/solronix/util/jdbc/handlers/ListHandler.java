package lu.solronix.util.jdbc.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.handlers.row.RowProcessor;

/**
 * <p>{@code ResultSetHandler} implementation that
 * converts the {@code ResultSet} into a {@code List} of
 * converted rows</p>
 *
 * @see ResultSetHandler
 */
public class ListHandler<T> implements ResultSetHandler<List<T>> {

    /**
     * One processor serves every call, so its settings apply to all rows handled.
     */
    private final RowProcessor<T> rowProcessor;

    public ListHandler(RowProcessor<T> rowProcessor) {
        this.rowProcessor = rowProcessor;
    }

    /**
     * Convert the {@code ResultSet} into a {@code List} of
     * converted rows.
     *
     * @return The {@code List} of objects built from the
     * {@code ResultSet} rows.
     *
     * @throws SQLException if a database access error occurs
     */
    public List<T> handle(ResultSet rs) throws SQLException {

         List<T> rows = new ArrayList<T>();
         handle(rows, rs);
         return rows;
    }

    /**
     * Appends rather than replaces, so several result sets can feed one list. The result set is
     * closed after the last row.
     */
    public void handle(List<T> rows, ResultSet rs) throws SQLException {

        while (rs.next()) {
            rows.add(rowProcessor.convertRow(rs));
        }

        JdbcHelper.closeQuietly(rs);
    }

    public RowProcessor<T> getRowProcessor() {
    	return rowProcessor;
    }

}
