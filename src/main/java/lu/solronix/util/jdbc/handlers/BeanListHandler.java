package lu.solronix.util.jdbc.handlers;

import lu.solronix.util.jdbc.handlers.row.BeanRowProcessor;

/**
 * <p>{@code ResultSetHandler} implementation that
 * converts the {@code ResultSet} into a {@code List} of JavaBeans.</p>
 *
 * @see ResultSetHandler
 *
 * @param <T> The Class type to build a list of
 */
public class BeanListHandler<T> extends ListHandler<T> {

    /**
     * Constructor for BeanListHandler specifying the type of JavaBean to
     * create.
     *
     * @param type         The class that objects returned from {@code
     *                     handle} will be instances of.
     */
    public BeanListHandler(Class<T> type) {
        super(new BeanRowProcessor<T>(type));
    }

    /**
     * Constructor for BeanListHandler specifying a custom RowProcessor.
     *
     * @param rowProcessor The processor used to convert each row into a
     *                     JavaBean.
     */
    public BeanListHandler(BeanRowProcessor<T> rowProcessor) {
        super(rowProcessor);
    }
    
    /**
     * These settings change the processor shared by every call, so apply them before handle.
     */
    public void disableWarningsForColumns(String... columns) {
    	// The cast holds because both constructors only accept a BeanRowProcessor.
    	BeanRowProcessor<T> rowProcessor = (BeanRowProcessor<T>)getRowProcessor();
    	rowProcessor.disableWarningsForColumns(columns);
    }
    
    public void disablePropertyMappings(String... propertyNames) {
    	BeanRowProcessor<T> rowProcessor = (BeanRowProcessor<T>)getRowProcessor();
    	rowProcessor.disablePropertyMappings(propertyNames);
    }

    public void disableWarnings() {
    	BeanRowProcessor<T> rowProcessor = (BeanRowProcessor<T>)getRowProcessor();
    	rowProcessor.disableWarnings();
    }

}
