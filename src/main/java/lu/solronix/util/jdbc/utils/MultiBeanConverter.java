package lu.solronix.util.jdbc.utils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

/**
 * Holds several BeanConverters that read from one ResultSet, so each row can yield beans of
 * different classes. An instance is tied to the column layout of the first ResultSet it sees.
 */
public class MultiBeanConverter {
	
	private final static Logger log = LoggingHelper.getBdlLogger(MultiBeanConverter.class);

	private List<String> columns;
	private List<BeanConverter<?>> converters = new ArrayList<BeanConverter<?>>();
	private int current = 0;
	private boolean mappingDone = false;
	private List<String> disabledWarnings = new ArrayList<String>(2);
	
	public MultiBeanConverter() {
	}
	
	
	/**
	 * Ajoute un POJO à cet objet. La classe @{link BeanConverter} associée sera aussi créée. 
	 * @param clazz POJO à ajouter
	 */
	public <T> void addConverterFor(Class<T> clazz) {
		BeanConverter<T> converter = new BeanConverter<T>(clazz);
		// Per-converter warnings are turned off because unmapped columns are reported once, across
		// all converters, in prepareMapping.
		converter.setColumnWarnings(false);
		converters.add(converter);
	}
	
	
	/**
	 * Prépare le mapping en utilisant la liste de colonnes dans le ResultSetMetaData.
	 * C'est à ce moment là que les BeanConverter internes sont initialisés.
	 * @param rsmd ResultSetMetaData
	 * @throws SQLException
	 */
	protected void prepareMapping(ResultSetMetaData rsmd) throws SQLException {
		
		// Every converter receives this same list. Any name still non-null after all converters
		// have run is logged as unmapped.
		this.columns = BeanConverter.listColumns(rsmd);
		for (BeanConverter<?> converter: converters) {
			converter.setColumns(columns);
			converter.prepareMapping(rsmd);
		}
		
		// affiche les colonnes qui n'ont pas pu être mappées à des setters
		for (String columnName: columns) {
			// Disabled names are stored lowercase and contains() is case-sensitive, so a name only
			// matches if it is also lowercase here.
			if ((columnName == null) || disabledWarnings.contains(columnName)) continue;
			
			log.warn("no mapping found for column: " + columnName);
		}
	}
	
	
	/**
	 * Fait appel à toBean() sur le BeanConverter de la bonne classe.
	 * @param type classe du bean 
	 * @param rs ResultSet
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public <T> T toBean(Class<T> type, ResultSet rs) throws SQLException {
		
		// The mapping is built once, from the first ResultSet. Later ResultSets reuse it even if
		// their columns differ.
		if (!mappingDone) {
			prepareMapping(rs.getMetaData());
			mappingDone = true;
		}
		
		BeanConverter<T> beanConverter = (BeanConverter<T>)findConverter(type);
		
		return (beanConverter.toBean(rs));
	}


	/**
	 * The lookup uses the exact runtime class of the bean, so an instance of a subclass finds no
	 * converter.
	 */
	@SuppressWarnings("unchecked")
	public <T> void fillBean(T bean, ResultSet rs) throws SQLException {
		
		if (!mappingDone) {
			prepareMapping(rs.getMetaData());
			mappingDone = true;
		}
		
		BeanConverter<T> beanConverter = (BeanConverter<T>)findConverter(bean.getClass());
		beanConverter.fillBean(bean, rs);
	}
	
	
	/**
	 * Fait appel à toBean() sur le BeanConverter à la position index.
	 * @param index position dans le conteneur
	 * @param rs ResultSet
	 * @throws SQLException
	 */
	public Object toBean(int index, ResultSet rs) throws SQLException {
		
		if (!mappingDone) {
			prepareMapping(rs.getMetaData());
			mappingDone = true;
		}
		
		// The index follows the order of addConverterFor calls. An out-of-range index throws
		// IndexOutOfBoundsException.
		BeanConverter<?> beanConverter = converters.get(index);
		
		return (beanConverter.toBean(rs));
	}
	
	
	/**
	 * Recherche un converter correspondant au bean désiré en employant un système de tourniquet.
	 * @param type type de bean à rechercher.
	 * @return BeanConverter associé à ce type.
	 */
	@SuppressWarnings("unchecked")
	private BeanConverter findConverter(Class type) {
		if (converters.size() == 0) {
			throw new ConvertException("can't find converter for: " + type.getName());
		}
		
		BeanConverter found = null;
		// The search starts where the previous one stopped. With [A, B, A] and current 0, two
		// lookups for A return index 0 and then index 2, leaving current at 0.
		int last = current;
		
		do {
			BeanConverter conv = converters.get(current);
			current++;
			if (current == converters.size()) current = 0;
			if (conv.getType() == type) {
				found = conv;
				break;
			}
		} while (current != last);
		
		if (found == null) {
			throw new ConvertException("can't find converter for: " + type.getName());
		}
		
		return (found);
	}
	
	
	/**
	 * This must be called before the first toBean or fillBean, because the warnings are logged
	 * only once.
	 */
	public void disableWarningsForColumns(String ...columns) {
		for (String colName: columns) {
			disabledWarnings.add(colName.toLowerCase());
		}
	}
	
	
	/**
	 * classIndex follows the order of addConverterFor calls.
	 */
	public void disablePropertyMappings(int classIndex, String ...propertyNames) {
		BeanConverter<?> converter = converters.get(classIndex);
		converter.disablePropertyMappings(propertyNames);
	}
}
