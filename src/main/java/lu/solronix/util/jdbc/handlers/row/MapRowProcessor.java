package lu.solronix.util.jdbc.handlers.row;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import lu.solronix.util.jdbc.utils.ConvertUtils;

/**
 * Convert a row in a {@link ResultSet} into a {@code Map} of column label to
 * value, in column order.
 */
public class MapRowProcessor implements RowProcessor<Map<String, Object>> {

	/**
	 * The processor keeps no state, so one instance is shared.
	 */
	public static final MapRowProcessor INSTANCE = new MapRowProcessor();

	public Map<String, Object> convertRow(ResultSet rs) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		// LinkedHashMap keeps column order. A repeated label overwrites the earlier value but
		// keeps the earlier position.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			// JDBC columns are numbered from 1.
			row.put(ConvertUtils.getColumnName(rsmd, i), rs.getObject(i));
		}
		return row;
	}

}
