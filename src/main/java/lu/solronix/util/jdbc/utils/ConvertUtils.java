package lu.solronix.util.jdbc.utils;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import lu.solronix.util.jdbc.exception.JdbcException;

public class ConvertUtils
{
	private ConvertUtils()
	{
		
	}
	

	/**
	 * conversion values for legacy type int (not Integer) - null is interpreted as defaultVal
	 */
	public static int toInt(Object obj, int defaultVal)
	{
		Integer intObj = toInteger(obj);
		return intObj != null ? intObj.intValue() : defaultVal;
	}

	/**
	 * 
	 * @return Integer or null
	 */
	public static Integer toInteger(Object obj)
	{
		// Only null, Integer, BigDecimal and String are accepted. A Long or Short throws
		// ConvertException.
		Integer ret;

		if (obj == null)
		{
			ret = null;
		}
		else if (obj instanceof Integer)
		{
			ret = (Integer) obj;
		}
		else if (obj instanceof BigDecimal)
		{
			BigDecimal bigdec = (BigDecimal) obj;
			// Throws ArithmeticException on a fraction or an overflow. For example, 12.5 and
			// 3000000000 throw, while 12.0 gives 12.
			ret = bigdec.intValueExact();
		}
		else if (obj instanceof String)
		{
			// No trimming, so " 12" throws NumberFormatException.
			ret = Integer.parseInt((String) obj);
		}
		else
			throw new ConvertException("conversion to int impossible from: " + obj.getClass().getName());

		return ret;
	}

	public static long toLong(Object obj, long defaultVal)
	{
		Long numObj = toLong(obj);
		return numObj != null ? numObj.longValue() : defaultVal;
	}

	/**
	 *
	 * @return a Long, possibly null if the input is
	 * @throws NumberFormatException if the Long cannot be parsed (String case)
	 * @throws ConvertException if the input type is not supported
	 */
	public static Long toLong(Object obj)
	{
		Long ret;

		if (obj == null)
		{
			ret = null;
		}
		else if (obj instanceof Long)
		{
			ret = (Long) obj;
		}
		else if (obj instanceof BigDecimal)
		{
			BigDecimal bigdec = (BigDecimal) obj;
			// Unlike toInteger, this truncates and wraps without any error. For example, 12.9
			// gives 12.
			ret = bigdec.longValue();
		}
		else if (obj instanceof String)
		{
			ret = Long.parseLong((String) obj);
		}
		else
			throw new ConvertException("conversion to long impossible from: " + obj.getClass().getName());

		return ret;
	}

	/**
	 * 
	 * variation for legacy type double (not Double) - null is interpreted as defaultVal
	 */
	public static double toDouble(Object obj, double defaultVal)
	{
		Double numObj = toDouble(obj);
		return numObj != null ? numObj.doubleValue() : defaultVal;
	}

	/**
	 * 
	 * @return Double or null
	 * @throws NumberFormatException if argument String cannot be parsed
	 */
	public static Double toDouble(Object obj)
	{
		Double ret;

		if (obj == null)
		{
			ret = null;
		}
		else if (obj instanceof Double)
		{
			ret = (Double) obj;
		}
		else if (obj instanceof BigDecimal)
		{
			BigDecimal bigdec = (BigDecimal) obj;
			// Precision can be lost. A value beyond the double range gives Infinity.
			ret = bigdec.doubleValue();
		}
		else if (obj instanceof String)
		{
			ret = Double.parseDouble((String) obj);
		}
		else
			throw new ConvertException("conversion to double impossible from: " + obj.getClass().getName());

		return ret;
	}
	
	public static final Timestamp toTimestamp(Date date)
	{
		Timestamp ret;
		if (date == null)
		{
			ret = null;
		}
		else
		{
			// Milliseconds are kept and nanos come from them. For example, .123 gives 123000000
			// nanos.
			ret = new Timestamp(date.getTime());
		}
		return ret;
	}
	
	public static <T> T newInstance(Class<T> type) throws JdbcException
	{
		try
		{
			return type.newInstance();
		}
		catch (Exception e)
		{
			// Any failure, including one thrown by the constructor itself, is wrapped, with the
			// cause kept.
			throw new JdbcException("Cannot create " + type.getName(), e);
		}
	}

    public static String getColumnName(ResultSetMetaData rsmd, int numCol)
        throws SQLException
    {
        // getColumnLabel() is preferred for mapping aliases, the column name
        // is the fallback
        String columnName = rsmd.getColumnLabel(numCol);
        // An alias label is preferred. The real column name is used only when the label is null or
        // empty.
        if ((null == columnName) || (0 == columnName.length()))
        {
            columnName = rsmd.getColumnName(numCol);
        }
        return columnName;
    }

}
