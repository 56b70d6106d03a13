package lu.solronix.util.jdbc.dao;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.utils.ConvertUtils;

/**
 * Base for DAOs that fill one bean from every result set a callable statement returns.
 */
public abstract class AbstractCompositeDao<T> extends AbstractDao {
	protected Class<T> beanType;
	
	protected AbstractCompositeDao(Class beanType) {
		this.beanType = beanType;
	}
	
	/**
	 * Call this method to populate the POJO from ResultSet data
	 * @param target
	 * @param rsNum Index of current resultset in a [1+[ range
	 * @param rs
	 * @throws JdbcException 
	 * @throws SQLException 
	 */
	protected abstract void readResultset(T target, int rsNum, ResultSet rs) throws JdbcException, SQLException;
	
	protected T executeQuery(CallableStatement statement, Object... paramsIn)
			throws JdbcException {

		// A new target is built on each call, so nothing carries over between calls.
		T target = ConvertUtils.newInstance(beanType); 	
		
		// Resultset
		ResultSet resultSet = null;

		int rsNum = 1;
		try {
			// Execute the query
			JdbcHelper.setParameters(statement, paramsIn);
			JdbcHelper.execute(statement);

			// The loop ends only when the driver reports no result set and an update count of -1,
			// which is the JDBC end-of-results signal. Update counts are skipped and do not use up
			// an rsNum, so the first result set is always 1.
			do {
				resultSet = statement.getResultSet();
				if (resultSet != null) {
					readResultset(target, rsNum++, resultSet);
				}
			} while (statement.getMoreResults() || statement.getUpdateCount() != -1);

			// OK
			return target;
		} catch (SQLException e) {
			throw new JdbcException(e);
		}

	}

}
