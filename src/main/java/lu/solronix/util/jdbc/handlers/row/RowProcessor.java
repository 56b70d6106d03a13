package lu.solronix.util.jdbc.handlers.row;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Convert a ResultSet row into an Object.
 * <code>RowProcessor</code> implementations provide the type conversion
 * from a row in the ResultSet to a Java object.
 */
public interface RowProcessor<T> {
    
    /**
     * Convert a ResultSet row into an Object of some kind.  This method must not
     * call <code>ResultSet.next()</code>, only extract data from the current row.
     * You should make no assumptions about the state of the ResultSet when this method is called.
     * 
     * @param rs
     *            ResultSet that supports accessing the data in any order.
     *            The implementation should not call
     *            <code>ResultSet.next()</code>.
     * @return An Object that represents the ResultSet row in some way.
     * @throws SQLException  If a database access error occurs
     */
    T convertRow(ResultSet rs) throws SQLException;
    
}
