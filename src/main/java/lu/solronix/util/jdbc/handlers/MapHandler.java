package lu.solronix.util.jdbc.handlers;

import java.util.Map;

import lu.solronix.util.jdbc.handlers.row.MapRowProcessor;

/**
 * <p>Converts the first {@code ResultSet} row into a
 * {@code Map}</p>
 *
 * @see ResultSetHandler
 */
public class MapHandler extends SingleRowHandler<Map<String, Object>> {

    /**
     * Creates a new instance of MapHandler.
     */
    public MapHandler() {
        // Uses the shared processor instance. No row gives null, and more than one row throws.
        super(MapRowProcessor.INSTANCE);
    }

}
