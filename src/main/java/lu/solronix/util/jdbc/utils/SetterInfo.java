package lu.solronix.util.jdbc.utils;

import java.lang.reflect.Method;

/**
 * Mappage entre un field cible dans le bean et un field dans un resultSet.
 */
public final class SetterInfo {

	private Method setterMethod;
	private String columnName;


	public SetterInfo(Method setterMethod, String columnName) {
		this.setterMethod = setterMethod;
		// The name is lowercased so matching ignores the case of the column label.
		this.columnName = columnName.toLowerCase();
	}


	public Class<?> getPropType() {
		// This assumes the setter takes at least one parameter; only the first is used.
		return setterMethod.getParameterTypes()[0];
	}


	public String getLowerPropName() {
		// This drops a three-character prefix, e.g. setFooBar gives "foobar".
		return setterMethod.getName().substring(3).toLowerCase();
	}


	public Method getSetterMethod() {
		return setterMethod;
	}


	public String getColumnName() {
		return columnName;
	}
}
