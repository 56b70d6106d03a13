package lu.solronix.util.jdbc.handlers;

import lu.solronix.util.jdbc.handlers.row.BeanRowProcessor;

/**
 * <p>{@link ResultSetHandler} implementation that converts the first
 *   {@link ResultSet} row into a JavaBean.  All {@link SQLException}s are
 *   rethrown.</p>
 *
 * @see ResultSetHandler
 */
public class BeanHandler<T> extends SingleRowHandler<T> {

    /**
     * Returns null when there is no row and throws when there is more than one, as its parent
     * does.
     */
    public BeanHandler(Class<T> type) {
        super(new BeanRowProcessor<T>(type));
    }

    public BeanHandler(BeanRowProcessor<T> rowProcessor) {
        super(rowProcessor);
    }
    
    public void disableWarnings() {
    	// The cast holds because both constructors supply a BeanRowProcessor.
    	BeanRowProcessor<T> rowProcessor = (BeanRowProcessor<T>)getRowProcessor();
    	rowProcessor.disableWarnings();
    }
}
