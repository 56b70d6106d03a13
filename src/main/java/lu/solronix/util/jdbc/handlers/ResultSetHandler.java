package lu.solronix.util.jdbc.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>Implementations of this interface perform the work of converting a
 * {@link ResultSet} into a different objects. This interface is used
 * throughout this package.</p>
 */
public interface ResultSetHandler<T> {

    /**
     * Convert the <code>ResultSet</code> into an Object.
     * @param rs The <code>ResultSet</code> to handle.
     * @return An object generated from the <code>ResultSet</code>.
     * @throws SQLException if a database error occurs.
     */
    T handle(ResultSet rs) throws SQLException;

}
