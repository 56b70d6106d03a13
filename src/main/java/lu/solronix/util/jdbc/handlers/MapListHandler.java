package lu.solronix.util.jdbc.handlers;

import java.util.Map;

import lu.solronix.util.jdbc.handlers.row.MapRowProcessor;

/**
 * <p>{@code ResultSetHandler} implementation that
 * converts the {@code ResultSet} into a {@code List} of
 * {@code Map}s</p>
 *
 * @see ResultSetHandler
 */
public class MapListHandler extends ListHandler<Map<String, Object>> {

    /**
     * Creates a new instance of MapListHandler
     */
    public MapListHandler() {
        // Uses the shared processor instance. Each row becomes one map in the list.
        super(MapRowProcessor.INSTANCE);
    }
}
