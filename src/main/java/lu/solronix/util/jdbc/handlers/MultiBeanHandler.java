package lu.solronix.util.jdbc.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.utils.MultiBeanConverter;

/**
 * <p>{@link ResultSetHandler} implementation that converts each
 *   {@link ResultSet} row into one JavaBean per configured type, reusing
 *   already built beans with the same id, and assembles them.  All
 *   {@link SQLException}s are rethrown.</p>
 *
 * @see ResultSetHandler
 */
public abstract class MultiBeanHandler<T> implements ResultSetHandler<List<T>> {

	/**
	 * One cache serves all types. Keys pair the class with the id, so equal ids of different types
	 * never collide.
	 */
	protected Map<Object, Object> cache = new HashMap<Object, Object> ();
	protected MultiBeanConverter multiBeanConverter = new MultiBeanConverter();
	protected Class[] objectTypes;
	
	public MultiBeanHandler(Class[] objectTypes) {
		// Array order sets the converter index and the objectIndex passed to getObjectId. Index 0
		// is the type returned in the list.
		this.objectTypes = objectTypes;
		for(Class type : objectTypes) {
			multiBeanConverter.addConverterFor(type);
		}
	}
	
	/**
	 * Called for each row to extract the unique Id that will be used to calculate if the Bean already exist in the local cache
	 * of the passed type
	 * @param objectIndex
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	protected abstract Object getObjectId(int objectIndex, ResultSet rs) throws SQLException;
	
	protected abstract void assemble(Object[] instances);
	

    /**
     * Convert the rows of the {@code ResultSet} into POJOs, assemble
     * them and add the new beans of the first type to the given list.
     *
     * @param rows The list to add the beans of the first type to.
     * @param rs The {@code ResultSet} to process.
     *
     * @throws SQLException if a database access error occurs
     */
    @SuppressWarnings("unchecked")
	public void handle(List<T> rows, ResultSet rs) throws SQLException {

    	int nbObj = objectTypes.length;
        while (rs.next()) {

        	// Holds one bean per type, in objectTypes order, whether it is new or cached.
        	Object[] instances = new Object[nbObj];
        	for(int i=0; i < nbObj; i++) {
	        	Object id = getObjectId(i, rs);
	        	CacheKey key = new CacheKey(objectTypes[i], id);
	        	Object bean = cache.get(key);
	        	if(bean == null) {
	        		bean = multiBeanConverter.toBean(i, rs);
	        		cache.put(key, bean);
	        		// Only new beans of the first type are listed. Each appears once, in the order
	        		// first seen.
	        		if(i == 0)
	        			rows.add((T)bean);
	        	}
	        	
	        	instances[i] = bean;
        	}
        	
        	assemble(instances);
        }

        JdbcHelper.closeQuietly(rs);
    }

    public List<T> handle(ResultSet rs) throws SQLException {
    	
    	List<T> rows = new ArrayList<T>();
    	handle(rows, rs);
    	return rows;

     }

    protected static class CacheKey {
    	private Class clazz;
    	private Object objectId;
    	
    	public CacheKey(Class clazz, Object objectId) {
    		this.clazz = clazz;
    		this.objectId = objectId;
    	}
    	
    	@Override
    	public boolean equals(Object obj) {
    		CacheKey key2 = (CacheKey)obj;
    		// Classes are compared by identity, which is enough because a loaded class has a
    		// single Class object.
    		return key2.clazz == clazz && Objects.equals(key2.objectId, objectId);
    	}
    	
    	@Override
    	public int hashCode() {
    		return clazz.hashCode() * Objects.hashCode(objectId);
    	}
    }
}
