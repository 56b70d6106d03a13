/*
 * Runs a statement and collects each result set it returns as a map, in order, into one list.
 */
package lu.solronix.util.jdbc.dao;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.exception.JdbcException;

public class MultiResultSetDao extends AbstractCompositeDao<List<Map<String, ?>>>{

	public MultiResultSetDao() {
		// The raw ArrayList class is handed to the base class as the type of the target built per
		// query.
		super(ArrayList.class);
	}
	
	@Override
	protected void readResultset(List<Map<String, ?>> target, int rsNum, ResultSet rs) throws JdbcException {
		Map<String, ?> rsMap = JdbcHelper.formatResultSetAsMap(rs);
		target.add(rsMap);
	}
	
}
