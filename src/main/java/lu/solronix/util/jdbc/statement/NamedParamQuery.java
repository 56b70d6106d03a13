package lu.solronix.util.jdbc.statement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lu.solronix.util.common.RxTemplate;

/**
 * Initialiser une query Sql toute simple avec des paramètres nommés (par ex, $nomDeParam$, et non '?'),
 * et les remplacer en mettant à jour des valeurs de remplacement sour la forme de String, Date
 * ou nombre.
 * Les dates sont converties selon le format prévu pour la DB Sybase (yyyyMMdd HH:mm:ss.SSS).
 * Remarque: ici les remplacements sont simplement concaténés dans la query; seules les apostrophes
 * des chaînes passées à setString sont doublées, setRaw insère la valeur telle quelle.
 */
public class NamedParamQuery
{
	/**
	 * Placeholders in the SQL are written $name$, as the class comment shows, and are replaced by
	 * the values stored in the replacements map.
	 */
	private static final RxTemplate REPLACER = new RxTemplate("$", "$", "\\w-", 20);
	static final String SYBASE_DATE_FORMAT = "yyyyMMdd HH:mm:ss.SSS";
	
	private String sql;
	private Map<String, String> replacements = new HashMap<String, String>();
	/**
	 * One formatter per query instance and not a static one, because SimpleDateFormat keeps
	 * mutable state while formatting.
	 */
	private DateFormat dateFormat = new SimpleDateFormat(SYBASE_DATE_FORMAT);
	
	public NamedParamQuery(String sql)
	{
		this.sql = sql;
	}
	
	/**
	 * Only the values are cleared. The SQL text stays, so the same instance can be filled again
	 * for the next execution.
	 */
	public void reset()
	{
		replacements.clear();
	}
	
	public void setNull(String name)
	{
		// The NULL literal goes in without quotes, so it fits any column type.
		replacements.put(name, "NULL");
	}
	
	public void setString(String name, String value)
	{
		if (value == null)
			setNull(name);
		else
			replacements.put(name, "'" + value.replace("'", "''") + "'");
	}
	
	public void setNumber(String name, Number value)
	{
		if (value == null)
			setNull(name);
		else
			replacements.put(name, value.toString());
	}

	public void setDate(String name, Date date)
	{
		if (date == null)
			setNull(name);
		else
			replacements.put(name, "'" + dateFormat.format(date) + "'");
	}
	
	public void setRaw(String name, Object value)
	{
		if (value == null)
			setNull(name);
		else
			replacements.put(name, value.toString());
	}
	
	public String getSql()
	{
		// Substitution runs on every call, so values set after an earlier call show up in the next
		// result.
		return REPLACER.replaceTokens(sql, replacements);
	}

}
