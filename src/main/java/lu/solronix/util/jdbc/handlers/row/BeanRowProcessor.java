package lu.solronix.util.jdbc.handlers.row;

import java.sql.ResultSet;
import java.sql.SQLException;

import lu.solronix.util.jdbc.utils.BeanConverter;

/**
 * Convert a row in a {@link ResultSet} into a JavaBean by delegating to a
 * {@link BeanConverter}.
 */
public class BeanRowProcessor<T> implements RowProcessor<T> {

	protected final Class<T> type;
	protected BeanConverter<T> beanConverter = null;

	/**
	 * Creates a new instance of BeanRowProcessor.
	 *
	 * @param type
	 *            The type of bean to create
	 */
	public BeanRowProcessor(Class<T> type) {
		this.type = type;
		// One converter is built per processor, so settings changed through the disable methods
		// apply to every row this processor converts afterwards.
		beanConverter = new BeanConverter<T>(type);
	}

	public T convertRow(ResultSet rs) throws SQLException {
		return beanConverter.toBean(rs);
	}

	
	/**
	 * Disable warnings for the following column names
	 * @param columns
	 */
	public void disableWarningsForColumns(String... columns) {
		beanConverter.disableWarningsForColumns(columns);
	}
	
	/**
	 * Ignore these property names during conversion
	 * @param propertyNames
	 */
	public void disablePropertyMappings(String... propertyNames) {
		beanConverter.disablePropertyMappings(propertyNames);
	}
	
	/**
	 * Disable warnings for property mappings and column labels
	 */
	public void disableWarnings() {
		// Turns off column and property warnings together, because the converter keeps them as two
		// separate switches.
		beanConverter.setColumnWarnings(false);
		beanConverter.setPropertyWarnings(false);
	}
}
