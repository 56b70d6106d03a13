/*
 * Fills beans of type T from the current row of a ResultSet by calling their setters through
 * reflection. prepareMapping matches the lowercased column labels against the SetterInfo column
 * names from ClassInfoRegistry and keeps one MappingInfo per match; fillBean builds that mapping
 * on first use from the row's metadata, then reads each mapped column with a typed getter, applies
 * null, primitive and enum handling, and invokes the setter. The warning flags, disabled names and
 * setColumns only take effect if set before the mapping is prepared, because that is when they are
 * read and the warnings are logged.
 */
package lu.solronix.util.jdbc.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

public class BeanConverter<T>
{
	private static final Logger log = LoggingHelper.getBdlLogger(BeanConverter.class);

	/**
	 * Method.invoke rejects null for a primitive parameter, so a SQL NULL bound for a primitive
	 * setter is replaced by these zero or false values.
	 */
	private static final Map<Class<?>, Object> primitiveDefaults = new HashMap<Class<?>, Object>();
	static 
	{
		primitiveDefaults.put(Integer.TYPE, 0);
		primitiveDefaults.put(Short.TYPE, (short) 0);
		primitiveDefaults.put(Byte.TYPE, (byte)0);
		primitiveDefaults.put(Float.TYPE, 0.0f);
		primitiveDefaults.put(Double.TYPE, 0.0d);
		primitiveDefaults.put(Long.TYPE, 0L);
		primitiveDefaults.put(Boolean.TYPE, Boolean.FALSE);
		primitiveDefaults.put(Character.TYPE, (char)0);
	}

	private Class<T> type;
	/**
	 * Stays null until prepareMapping runs; fillBean uses that null to prepare lazily.
	 */
	private List<MappingInfo> mappingInfo;
	
	/**
	 * Lowercased column names in result set order; prepareMapping overwrites each matched entry
	 * with null, so afterwards it holds only the unmatched names.
	 */
	private List<String> columns;
	private boolean columnWarnings = true;
	private boolean propertyWarnings= true; 

	/**
	 * Lowercased column names whose missing-mapping warning is suppressed.
	 */
	private List<String> disabledWarnings = new ArrayList<String>(2);
	/**
	 * Lowercased property names whose missing-mapping warning is suppressed.
	 */
	private List<String> disabledPropMappings = new ArrayList<String>(2);


	enum RsGetterEnum
	{
		OBJECT, STRING, INT, LONG, SHORT, FLOAT, DOUBLE, TIMESTAMP, ENUM, BOOLEAN, BYTE, CHAR, BIGDECIMAL
	}

	static final class MappingInfo
	{
		/**
		 * One-based JDBC column index, as passed to the ResultSet getters.
		 */
		public int index;
		public RsGetterEnum rsGetter;
		public SetterInfo setterInfo;
	}

	public BeanConverter(Class<T> type)
	{
		this.type = type;
	}

	public BeanConverter(Class<T> type, ResultSetMetaData rsmd) throws SQLException
	{
		this.type = type;
		
		prepareMapping(rsmd);
	}

	/**
	 * Returns one lowercased name per column in order, e.g. a column selected with the label
	 * "RouteId" gives "routeid".
	 */
	public static List<String> listColumns(ResultSetMetaData rsmd) throws SQLException
	{
		int nbCol = rsmd.getColumnCount();
		List<String> list = new ArrayList<String>(nbCol);
		
		for (int col = 1; col <= nbCol; col++)
		{
			// the column label is preferred, so that aliases can be mapped
			String columnName = ConvertUtils.getColumnName(rsmd, col);

			list.add(columnName.toLowerCase());
			
		} // for each column

		return list;
	}

	public T toBean(final ResultSet rs) throws SQLException
	{
		// Needs a no-argument constructor reachable through Class.newInstance.
		T bean = newInstance();
		fillBean(bean, rs);
		return bean;
	}

	public void fillBean(T bean, final ResultSet rs) throws SQLException
	{
		// the mapping is prepared lazily, on first use
		if (mappingInfo == null)
		{
			prepareMapping(rs.getMetaData());
		}

		MappingInfo mapInfo = null;
		try
		{
			for (int i = 0; i < mappingInfo.size(); i++)
			{
				mapInfo = mappingInfo.get(i);

				Object value = null;
				// choose implementation (optimal)
				// on fait tout ce bazar car les getXXX() ne necessitent pas de
				// passer par les conversions
				// implicites
				// et les appel type route.setXXX( rs.getObject()) ne
				// fonctionnent que si les nombres ou la classe est utilise
				// exactement (bigdecimal et derivees)
				switch (mapInfo.rsGetter)
				{
					case STRING:
						value = rs.getString(mapInfo.index);
						break;
					case INT:
						// getInt and the other primitive getters return 0 for SQL NULL, so the
						// wasNull check below is what tells NULL apart from a real 0.
						value = rs.getInt(mapInfo.index);
						break;
					case LONG:
						value = rs.getLong(mapInfo.index);
						break;
					case DOUBLE:
						value = rs.getDouble(mapInfo.index);
						break;
					case FLOAT:
						value = rs.getFloat(mapInfo.index);
						break;
					case TIMESTAMP:
						value = rs.getTimestamp(mapInfo.index);
						break;
					case BOOLEAN:
						String boolStr = rs.getString(mapInfo.index);
						// "O", "o" and "1" give true; any other non-null text, such as "N" or "0",
						// gives false.
						if (boolStr == null)
							value = null;
						else if (boolStr.equalsIgnoreCase("O"))
							value = Boolean.TRUE;
						else if (boolStr.equals("1"))
							value = Boolean.TRUE;
						else
							value = Boolean.FALSE;
						break;
					case CHAR:
						String str = rs.getString(mapInfo.index);
						// Only the first character is kept, so "XY" gives 'X' and an empty string
						// gives (char)0.
						if (str == null)
							value = null;
						else if (str.length() == 0)
							value = primitiveDefaults.get(Character.TYPE);
						else
							value = str.charAt(0);
						break;
					case BIGDECIMAL:
						value = rs.getBigDecimal(mapInfo.index);
						break;
					case SHORT:
						value = rs.getShort(mapInfo.index);
						break;
					case BYTE:
						value = rs.getByte(mapInfo.index);
						break;
					case OBJECT:
					default:
						value = rs.getObject(mapInfo.index);
						break;
				}

				Class<?> propType = mapInfo.setterInfo.getPropType();

				// wasNull reports on the getter call just made in the switch; a NULL int column
				// bound to an int setter thus yields 0, and to an Integer setter yields null.
				if (rs.wasNull())
				{
					if (propType.isPrimitive())
						value = primitiveDefaults.get(propType);
					else
						value = null;
				} 
				else if (propType.isEnum())
				{
					// The value was read with the getter chosen for the enum's getValue type and
					// is mapped back to the constant; with no match the setter receives null.
					EnumInfo enumInfo = EnumInfo.getCachedEnumInfo(propType);
					value = enumInfo.findEnum(value);
				} 

				// call the bean setter with the value read

				Method setterMethod = mapInfo.setterInfo.getSetterMethod();
				setterMethod.invoke(bean, value);
			}
		} // try
		catch (SQLException e)
		{
			// Each failure is logged with its cause and rethrown as a new SQLException that
			// carries only the message.
			String msg = "error when getting data from column " + "'" + mapInfo.setterInfo.getColumnName()
					+ "'"
					+ " (maybe a type incompatibility)";
			log.error(msg, e);
			throw new SQLException(msg);
		}

		catch (IllegalArgumentException e)
		{
			String msg = "Cannot call " + mapInfo.setterInfo.getSetterMethod().getName() + " ; "
					+ "unsupported type: " + mapInfo.setterInfo.getPropType().getName();
			log.error(msg, e);
			throw new SQLException(msg);
		} // catch IllegalArgumentException
		catch (IllegalAccessException e)
		{
			String msg = "Cannot call "
					+ mapInfo.setterInfo.getSetterMethod().getName();
			log.error(msg, e);
			throw new SQLException(msg);
		} // catch IllegalAccessException
		catch (InvocationTargetException e)
		{
			String msg = "error calling "
					+ mapInfo.setterInfo.getSetterMethod().getName()
					+ " [InvocationTargetException]";
			log.error(msg, e.getTargetException());
			throw new SQLException(msg);
		} // catch InvocationTargetException

	}

	private T newInstance() throws SQLException
	{
		try
		{
			return type.newInstance();
		}

		catch (InstantiationException e)
		{
			String msg = "Cannot create " + type.getName();
			log.error(msg, e);
			throw new SQLException(msg);
		}

		catch (IllegalAccessException e)
		{
			String msg = "Cannot create " + type.getName();
			log.error(msg, e);
			throw new SQLException(msg);
		}
	}

	public void prepareMapping(final ResultSetMetaData rsmd)
	throws SQLException
	{
		if (columns == null)
		{
			columns = listColumns(rsmd);
		}
		int nbCol = columns.size();

		// The registry hands out a copy, so nulling matched entries below leaves the cached array
		// intact.
		SetterInfo[] settersInfos = ClassInfoRegistry.getCachedInfo(type);

		// One MappingInfo is added for each column that finds a setter; columns with no setter get
		// none.
		mappingInfo = new ArrayList<MappingInfo>(settersInfos.length);

		for (int i = 0; i < nbCol; i++)
		{
			String columnName = columns.get(i);
			if (columnName == null)
				continue;
			columnName = columnName.toLowerCase();
	
			/* get set method, (null in nothing matches) */
			SetterInfo setInfo = null;
			for (int j = 0; j < settersInfos.length; j++)
			{
				SetterInfo current = settersInfos[j];
				// a setter already mapped is set to null, so that a column
				// appearing several times is mapped only once
				if (current != null && current.getColumnName().equals(columnName))
				{
					setInfo = current;
					settersInfos[j] = null;
					break;
				}
			}

			if (setInfo != null)
			{
				// A matched column drops out of the unmatched-column warnings below.
				columns.set(i, null); // marque champ traite par affectation de
				// null

				/* build mapping info */

				MappingInfo mapInfo = new MappingInfo();
				// JDBC columns start at 1, so list position 0 becomes index 1.
				mapInfo.index = i + 1;
				mapInfo.setterInfo = setInfo;

				mapInfo.rsGetter = chooseRsGetter(setInfo.getPropType());

				/* add mapping info */

				mappingInfo.add(mapInfo);
			}
		} // for nbCol

		if (propertyWarnings)
		{
			// Entries still non-null here are properties that no column claimed.
			for (SetterInfo setInfo : settersInfos)
			{
				if (setInfo != null && !disabledPropMappings.contains(setInfo.getLowerPropName()))
					log.warn("<" + type.getName() + "> no mapping found for property: "
							+ setInfo.getLowerPropName());
			}
		}
		if (columnWarnings)
		{
			for (String columnName : columns)
			{
				if (columnName != null && !disabledWarnings.contains(columnName))
					log.warn("<" + type.getName() + "> no mapping found for column: "
							+ columnName);
			}
		}
	}

	/**
	 * Class identity is compared, not assignability, so a java.sql.Date property falls through to
	 * OBJECT while java.util.Date and Timestamp both use TIMESTAMP.
	 */
	protected RsGetterEnum chooseRsGetter(final Class<?> propType)
	{
		RsGetterEnum getter = null;
		// check best getter type (first by speed of execution then
		// polymorphism)
		if (propType == String.class)
		{
			getter = RsGetterEnum.STRING;
		} 
		else if (propType == int.class || propType == Integer.class)
		{
			getter = RsGetterEnum.INT;
		} 
		else if (propType == boolean.class || propType == java.lang.Boolean.class)
		{
			getter = RsGetterEnum.BOOLEAN;
		} 
		else if (propType == long.class || propType == Long.class)
		{
			getter = RsGetterEnum.LONG;
		} 
		else if (propType == double.class || propType == Double.class)
		{
			getter = RsGetterEnum.DOUBLE;
		} 
		else if (propType == float.class || propType == Float.class)
		{
			getter = RsGetterEnum.FLOAT;
		} 
		else if (propType == short.class || propType == Short.class)
		{
			getter = RsGetterEnum.SHORT;
		} 
		else if (propType == byte.class || propType == Byte.class)
		{
			getter = RsGetterEnum.BYTE;
		} 
		else if (propType == char.class || propType == Character.class)
		{
			getter = RsGetterEnum.CHAR;
		} 
		else if (propType == Date.class || propType == Timestamp.class)
		{
			getter = RsGetterEnum.TIMESTAMP;
		} 

		else if (propType == BigDecimal.class)
		{
			getter = RsGetterEnum.BIGDECIMAL;
		} 
		else if (propType.isEnum())
		{
			EnumInfo enumInfo = EnumInfo.getCachedEnumInfo(propType);
			// Recurses on the type returned by the enum's getValue, e.g. an enum whose getValue
			// returns Integer gets INT.
			getter = chooseRsGetter(enumInfo.getValueClass());
		}

		else
		{
			getter = RsGetterEnum.OBJECT;
		}
		return getter;
	}

	/**
	 * Sets the column names used by prepareMapping()
	 */
	void setColumns(final List<String> columns)
	{
		// Replaces the list that prepareMapping would otherwise build from the metadata; null
		// entries in it are skipped there.
		this.columns = columns;
	}

	public void disableWarningsForColumns(final String... columns)
	{
		for (String colName : columns)
		{
			// Names are lowercased so they compare equal to the lowercased column names checked in
			// prepareMapping.
			disabledWarnings.add(colName.toLowerCase());
		}
	}

	public void disablePropertyMappings(String... propertyNames)
	{
		for (String propName : propertyNames)
		{
			// Compared against SetterInfo.getLowerPropName when unmatched properties are reported.
			disabledPropMappings.add(propName.toLowerCase());
		}
	}

	protected Class<T> getType()
	{
		return type;
	}

	public void setColumnWarnings(boolean columnWarnings)
	{
		// When false, prepareMapping logs nothing for columns that have no setter.
		this.columnWarnings = columnWarnings;
	}

	public void setPropertyWarnings(boolean propertyWarnings)
	{
		// When false, prepareMapping logs nothing for setters that have no column.
		this.propertyWarnings = propertyWarnings;
	}
}
