package lu.solronix.util.jdbc.statement;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Variante de SqlFormatter, avec les formats spécifiques pour Sybase
 * 
 */
public class SybaseSqlFormatter extends SqlFormatter
{
	/**
	 * One shared instance is enough because every format call builds its own SimpleDateFormat.
	 */
	public static final SqlFormatter INSTANCE = new SybaseSqlFormatter();
	/** Format to use to format a date or timestamp, quoted, with milliseconds */
	static final String DATE_FORMAT_PTRN="''yyyyMMdd HH:mm:ss.SSS''";
	/** Format to use to format a java.sql.Time, quoted, with milliseconds */
	static final String TIME_FORMAT_PTRN="''HH:mm:ss.SSS''";
	

	/**
	 * @param cal a {@link java.util.Calendar} with any Java Timezone - will be formated according to
	 * the {@link SybaseSqlFormatter#DATE_FORMAT_PTRN} and using the <b>default</b> timezone
	 * @return the formatted date string
	 */
	private String format(Calendar cal)
	{
		// Only the instant is used. The calendar's own time zone is dropped, and the text is
		// produced in the JVM default time zone.
		return format(cal.getTime());
	}

	private String format(Date date)
	{
		// In the pattern, '' is a literal apostrophe, so the result already has its SQL quotes
		// around it.
		DateFormat format=new SimpleDateFormat(DATE_FORMAT_PTRN);
		return format.format(date);
	}

	private String formatTime(Time time)
	{
		DateFormat format=new SimpleDateFormat(TIME_FORMAT_PTRN);
		return format.format(time);
	}

	@Override
	public String format(Object o) throws SQLException
	{
		// java.sql.Date, Timestamp and Time are distinct subclasses of java.util.Date, so their
		// order here does not matter. A plain java.util.Date is not matched and goes to
		// super.format.
		if (o == null)
			return "NULL";
		else if (o instanceof Calendar)
			return format((Calendar) o);
		else if (o instanceof java.sql.Date)
			return format((java.sql.Date) o);
		else if (o instanceof Timestamp)
			return format((Timestamp) o);
		else if (o instanceof Time)
			return formatTime((Time) o);
		else
			return super.format(o);

	}

}
