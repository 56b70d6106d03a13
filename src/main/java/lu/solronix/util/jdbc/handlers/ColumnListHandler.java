package lu.solronix.util.jdbc.handlers;

import lu.solronix.util.jdbc.handlers.row.ColumnRowProcessor;

/**
 * <p>{@code ResultSetHandler} implementation that
 * converts a column of the result set into a {@code List}.</p>
 *
 * @see ResultSetHandler
 */
public class ColumnListHandler<T> extends ListHandler<T> {

    /**
     * Create a new ColumnListHandler that converts the first column
     * of a ResultSet into a List.
     */
    public ColumnListHandler() {
        // JDBC column indexes start at 1, so this reads the first column of each row.
        super(new ColumnRowProcessor<T>(1));
    }

    /**
     * Create a new ColumnListHandler that uses the given processor
     * to extract the column value of each row.
     *
     * @param rowProcessor The processor used to convert each row.
     */
    public ColumnListHandler(ColumnRowProcessor<T> rowProcessor) {
        super(rowProcessor);
    }
}
