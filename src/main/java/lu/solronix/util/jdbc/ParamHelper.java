package lu.solronix.util.jdbc;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import lu.solronix.util.jdbc.utils.ConvertUtils;

/**
 * The <code>ParamHelper</code> class provides helper methods in order to
 * perform common statements parameters management. <br>
 * It avoids several type errors and uniformize statements parameters
 * management.
 * <p>
 * The class provides methods for :
 * <ul>
 * <li>Adding input parameters : {@link #addParam(PreparedStatement, String)} ,
 * {@link #addParam(PreparedStatement, Number)},
 * {@link #addParam(PreparedStatement, Date)}</li>
 * <li>Adding output parameters :
 * {@link #registerParamOut(CallableStatement, int)}</li>
 * </ul>
 * Note that parameters are registred with the <b>reserved</b> index
 * <code>AUTOINC_INDEX</code>.
 */
public final class ParamHelper
{
	// ----------------------------------------------------
	// Constantes
	// ----------------------------------------------------

	/**
	 * The reserved parameter index used when adding input or output parameters.
	 */
	public static final int AUTOINC_INDEX = -7;

	// ----------------------------------------------------
	// Constructeurs
	// ----------------------------------------------------

	private ParamHelper()
	{
		// permet de s'assurer qu'aucune instance de cette classe soit créée
	}

	// ----------------------------------------------------
	// Méthodes
	// ----------------------------------------------------

	/**
	 * Adds a String parameter to the statement
	 * 
	 * 
	 * @param statement
	 *          the statement where the parameter must be set
	 * @param param
	 *          the value to set
	 * @throws SQLException
	 *           if an error occurs
	 */
	public static void addParam(PreparedStatement statement, String param)
			throws SQLException
	{

		if (param == null)
		{
			// JDBC parameter positions start at 1, so AUTOINC_INDEX is never a real position. The
			// statement must treat it as the reserved index.
			statement.setNull(AUTOINC_INDEX, Types.VARCHAR);
		}
		else
		{
			statement.setString(AUTOINC_INDEX, param);
		}
	}

	/**
	 * Adds a Number parameter to the statement
	 * 
	 * 
	 * @param statement
	 *          the statement where the parameter must be set
	 * @param param
	 *          the value to set
	 * @throws SQLException
	 *           if an error occurs
	 */
	public static void addParam(PreparedStatement statement, Number param)
			throws SQLException
	{

		if (param == null)
		{
			statement.setNull(AUTOINC_INDEX, Types.NUMERIC);
		}
		else
		{
			statement.setObject(AUTOINC_INDEX, param);
		}
	}

	/**
	 * Adds a Date parameter to the statement
	 * 
	 * 
	 * @param statement
	 *          the statement where the parameter must be set
	 * @param param
	 *          the value to set
	 * @throws SQLException
	 *           if an error occurs
	 */
	public static void addParam(PreparedStatement statement, Date param)
			throws SQLException
	{

		if (param == null)
		{
			statement.setNull(AUTOINC_INDEX, Types.TIMESTAMP);
		}
		else
		{
			// Every Date, a java.sql.Time included, is bound as a TIMESTAMP. This differs from
			// JdbcHelper.setParam, which binds Time as TIME.
			statement.setTimestamp(AUTOINC_INDEX, ConvertUtils.toTimestamp(param));
		}
	}

	/**
	 * Adds a Boolean parameter to the statement as the string "O" (true) or "N"
	 * (false)
	 * 
	 * 
	 * @param statement
	 *          the statement where the parameter must be set
	 * @param param
	 *          the value to set
	 * @throws SQLException
	 *           if an error occurs
	 */
	public static void addParam(PreparedStatement statement, Boolean param)
			throws SQLException
	{

		if (param == null)
		{
			// A null Boolean binds as CHAR null, not as "N".
			statement.setNull(AUTOINC_INDEX, Types.CHAR);
		}
		else
		{
			statement.setString(AUTOINC_INDEX, (param.booleanValue()) ? "O" : "N");
		}
	}

	/**
	 * Add a parameter to a statement thanks to a user provider "java.sql.Types"
	 * code.
	 * 
	 * 
	 * @param statement
	 *          the statement where the parameter must be set
	 * @param param
	 *          the value to set
	 * @param jdbcType
	 *          a JDBC type (see java.sql.Types)
	 * @throws SQLException
	 *           if an error occurs
	 */
	public static void addParam(PreparedStatement statement, Object param, int jdbcType)
			throws SQLException
	{

		// jdbcType is used only for null. A non-null value goes to setObject, and the driver
		// infers its type.
		if (param == null)
		{
			statement.setNull(AUTOINC_INDEX, jdbcType);
		}
		else
		{
			statement.setObject(AUTOINC_INDEX, param);
		}
	}

	/**
	 * Registers the output parameter thanks to a user provided "java.sql.Types"
	 * code.
	 * 
	 * 
	 * @param statement
	 *          the statement where the parameter must be set
	 * @param jdbcType
	 *          a JDBC type (see java.sql.Types)
	 * @throws SQLException
	 *           if an error occurs
	 */
	public static void registerParamOut(CallableStatement statement, int jdbcType)
			throws SQLException
	{
		// The output parameter is registered at the reserved index, like the input methods.
		statement.registerOutParameter(AUTOINC_INDEX, jdbcType);
	}
}
