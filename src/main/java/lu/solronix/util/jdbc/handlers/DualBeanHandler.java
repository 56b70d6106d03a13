package lu.solronix.util.jdbc.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.utils.MultiBeanConverter;

/**
 * <p>{@link ResultSetHandler} implementation that converts each
 *   {@link ResultSet} row into a main and a sub JavaBean, reusing already
 *   built beans with the same id, and assembles them.  All
 *   {@link SQLException}s are rethrown.</p>
 *
 * @see ResultSetHandler
 */
public abstract class DualBeanHandler<T, S> implements ResultSetHandler<List<T>> {

	/**
	 * The caches live as long as the handler. Reusing one handler across result sets merges in
	 * beans whose ids were already seen.
	 */
	protected Map<Object, T> cacheMain = new HashMap<Object, T> ();
	protected Map<Object, S> cacheSub = new HashMap<Object, S> ();
	protected MultiBeanConverter multiBeanConverter = new MultiBeanConverter();
	
	public DualBeanHandler(Class<T> mainObjectType, Class<S> subObjectType) {
		// Registration order fixes the converter indexes: 0 builds the main bean and 1 builds the
		// sub bean.
		multiBeanConverter.addConverterFor(mainObjectType);
		multiBeanConverter.addConverterFor(subObjectType);
	}
	
	/**
	 * Called for each row to extract the unique Id that will be used to calculate if the Bean already exist in the local cache
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	protected abstract Object getMainObjectId(ResultSet rs) throws SQLException;
	
	protected abstract Object getSubObjectId(ResultSet rs) throws SQLException;
	
	protected abstract void assemble(T mainObj, S subObj);
	

    /**
     * Convert the rows of the {@code ResultSet} into main POJOs
     * assembled with their sub POJOs, and add the new main POJOs
     * to the given list.
     *
     * @param rows The list to add the main POJOs to.
     * @param rs The {@code ResultSet} to process.
     *
     * @throws SQLException if a database access error occurs
     */
    public void handle(List<T> rows, ResultSet rs) throws SQLException {

        while (rs.next()) {
        	
        	Object id = getMainObjectId(rs);
        	T mainObj = cacheMain.get(id);
        	if(mainObj == null) {
        		// A main bean is added to the result only the first time its id appears. Later
        		// rows only attach more sub beans to it.
        		mainObj = (T) multiBeanConverter.toBean(0, rs);
        		cacheMain.put(id, mainObj);
        		rows.add(mainObj);
        	}
        	
        	Object subid = getSubObjectId(rs);
        	S subObj = cacheSub.get(subid);
        	// Beans with the same sub id are shared across main beans. assemble runs for every
        	// row, including repeated pairs.
        	if(subObj == null) {
        		subObj = (S) multiBeanConverter.toBean(1, rs);
        		cacheSub.put(subid, subObj);
        	}
        	
        	assemble(mainObj, subObj);
        }

        JdbcHelper.closeQuietly(rs);
    }

    public List<T> handle(ResultSet rs) throws SQLException {
    	
    	List<T> rows = new ArrayList<T>();
    	handle(rows, rs);
    	return rows;

     }


}
