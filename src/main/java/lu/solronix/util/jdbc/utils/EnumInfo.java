/*
 * Translates database values into enum constants, using each constant's getValue() result as its
 * database value. createEnumInfo calls getValue on every constant and keeps the results in an
 * array parallel to the constants; findEnum scans it for an equal value. Instances are cached per
 * enum class, and the class of the first value is what BeanConverter uses to pick its ResultSet
 * getter.
 */
package lu.solronix.util.jdbc.utils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

public final class EnumInfo {
	private static final Logger log = LoggingHelper.getBdlLogger(EnumInfo.class);

	/**
	 * The info is built outside the map and the map is checked again before storing, so an entry
	 * stored in the meantime is the one returned.
	 */
	private static Map<Class, EnumInfo> enumInfoCache = new ConcurrentHashMap<Class, EnumInfo>(
			16, .75F, 2);
	private Class valueClass;

	private Object[] enumConstants;

	private Object[] dbValues;

	/**
	 * The value must not be null, since it is the receiver of equals. With database values "A" and
	 * "B", an input of "B" returns the second constant; an unmatched value returns null.
	 */
	public Object findEnum(Object value) {
		Object enumObj = null;

		for (int i = 0; i < dbValues.length; i++) {
			if (value.equals(dbValues[i])) {
				enumObj = enumConstants[i];
				break;
			}
		}

		if (enumObj == null)
			log
					.debug("WARNING can't find enum with value = "
							+ value);

		return enumObj;
	}

	public static EnumInfo getCachedEnumInfo(Class enumClass) {
		EnumInfo enumInfo = enumInfoCache.get(enumClass);
		if (enumInfo == null) {
			EnumInfo newInfo = createEnumInfo(enumClass);

			// if anything came since, prefer that
			enumInfo = enumInfoCache.get(enumClass);
			if (enumInfo == null) {
				enumInfoCache.put(enumClass, newInfo);
				enumInfo = newInfo;
			}
		}
		return enumInfo;
	}

	/**
	 * Reads the value returned by getValue() for each constant of the enum
	 */
	public static EnumInfo createEnumInfo(Class enumClass) {
		Object[] enumObj = enumClass.getEnumConstants();

		Object[] values = new Object[enumObj.length];

		Method methodGetValue = null;
		try {
			methodGetValue = enumClass.getMethod("getValue");
		} catch (Exception e) {
			throw new ConvertException(
					"can't get method getValue on " + enumClass.getName(), e);
		}

		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = methodGetValue.invoke(enumObj[i]);
			}
		} catch (Exception e) {
			throw new ConvertException("getValue call failure", e);
		}

		EnumInfo enumInfo = new EnumInfo();
		enumInfo.enumConstants = enumObj;
		enumInfo.dbValues = values;
		// The value class comes from the first constant alone, so all getValue results are
		// expected to share that class.
		enumInfo.valueClass = values[0].getClass();
		return enumInfo;
	}

	public Class getValueClass() {
		return valueClass;
	}
}
