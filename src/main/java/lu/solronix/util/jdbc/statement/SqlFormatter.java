package lu.solronix.util.jdbc.statement;

import java.sql.SQLException;

/**
 * Ecrit une valeur sous forme de littéral SQL, pour tracer les requêtes avec leurs valeurs.
 */
public class SqlFormatter
{
	/**
	 * @return <code>NULL</code>, une chaîne ou un caractère entre apostrophes (apostrophes internes doublées), sinon
	 *         le <code>toString()</code> de la valeur
	 */
	public String format(Object o) throws SQLException
	{
		// Used only to trace values. "O'Neil" gives 'O''Neil'; numbers, dates and other types are
		// written unquoted, with toString().
		if (o == null)
			return "NULL";
		else if (o instanceof String || o instanceof Character)
			return "'" + o.toString().replace("'", "''") + "'";
		else
			return o.toString();
	}

}
