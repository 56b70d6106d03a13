/*
 * Extends the composite query flow with output parameters. Output slots are registered before
 * execution, and the inherited executeQuery then fills the bean from every result set. After that,
 * the output values are read back and passed to readParamsOut. Output parameters are placed after
 * all input parameters, so their positions start right after the last input.
 */
package lu.solronix.util.jdbc.dao;

import java.sql.CallableStatement;
import java.sql.SQLException;

import lu.solronix.util.jdbc.exception.JdbcException;

public abstract class AbstractCompositeDaoWithOutParams<T> extends AbstractCompositeDao<T> {

	protected AbstractCompositeDaoWithOutParams(Class beanType) {
		super(beanType);
	}

	/**
	 * Call this method to populate the POJO from main parameters out data
	 * @param target
	 * @param paramsOut
	 */
	protected abstract void readParamsOut(T target, Object[] paramsOut);

	protected T executeQuery(CallableStatement statement,	int[] paramsOutTypes, Object... paramsIn) throws JdbcException {

		if (paramsOutTypes != null) {
			// Output slots follow the inputs: with 2 inputs and types {INTEGER, VARCHAR},
			// parameters 3 and 4 are registered.
			int firstIndex = (paramsIn != null && paramsIn.length > 0) ? paramsIn.length : 0;
			
			try {
				for (int i = 0; i < paramsOutTypes.length; i++) {
					int paramType = paramsOutTypes[i];
						statement.registerOutParameter(i+1+firstIndex, paramType);
				}
			} catch (SQLException e) {
				throw new JdbcException(e);
			}
		}
		
		// Registration must come before this call because execution happens inside it, and output
		// values are read only once all result sets are consumed.
		T target = super.executeQuery(statement, paramsIn);
		
		// Read out params and populate the pojo from them
		
		readParamsOut(target, getOutputParams(statement, paramsIn, paramsOutTypes));
		// OK
		return target;
	}

	
	/**
	 * Returns null when no output types are given, so readParamsOut then gets null. The indexes
	 * match those registered in executeQuery.
	 */
	protected Object[] getOutputParams(CallableStatement statement, Object[] paramsIn, int[] paramsOutTypes) throws JdbcException{
		Object[] outParams = null;

		// Read the output parameters
		if(paramsOutTypes != null) {
			outParams = new Object[paramsOutTypes.length];
			int firstIndex = (paramsIn != null && paramsIn.length > 0) ? paramsIn.length : 0;
			try {

				for(int i=0; i< paramsOutTypes.length; i++) {
					outParams[i] = statement.getObject(i+1+firstIndex);
				}
			} catch (SQLException e) {
				throw new JdbcException(e);
			}
		}

		return outParams;
	}

}
