/*
 * Wraps a driver PreparedStatement so that each statement can be logged as SQL with its parameter
 * values filled in. The factory builds the wrapper from the SQL text and then asks the connection
 * to prepare the real statement. The constructor scans that text for placeholders outside
 * single-quoted literals and makes one slot for each. Each typed setter records a loggable form of
 * its value in that slot through saveObject, then passes the value on to the driver. The execute
 * methods time the driver call and log the rebuilt statement when the QUERY_EXEC_TIME logger is at
 * debug, and on failure they log it at error before rethrowing.
 */
package lu.solronix.util.jdbc.statement;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.StringTokenizer;

import lu.solronix.util.jdbc.Const;
import lu.solronix.util.jdbc.ParamHelper;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

/**
 * Wrapper of the {@link java.sql.PreparedStatement} to log statements.
 * The logging is performed by calling the {@link #toString() } method.
 * The <code>toString()</code> of this class will set the parameters in the
 * query so having the full query executed.
 * <br>
 */
public class BdlPreparedStatement extends BdlStatement implements PreparedStatement {
	/**
	 * General logger; the execute methods write the rebuilt statement here at error level when the
	 * driver throws, and toString reports formatter failures here.
	 */
	private static final Logger log = LoggingHelper.getBdlLogger(BdlPreparedStatement.class);
	/**
	 * Separate named logger whose debug level switches on the timing in start and end and the
	 * logging of each executed statement; it also decides whether toString appends the elapsed
	 * time.
	 */
	private static final Logger logQueryExecTime = LoggingHelper.getBdlLogger("QUERY_EXEC_TIME");
	
	/**
	 * Stored in a slot when a null value is bound, so the slot counts as set for nextParamIndex;
	 * toString prints this word as it is instead of formatting it, comparing by reference.
	 */
	public static final String NULL_VAL = "NULL";
	/**
	 * When a slot holds this exact instance, toString appends the marker as it is; no setter in
	 * this class stores it.
	 */
	public static final String PARAM_OUT = "<ParamOut>";

	/**
	 * Driver statement that does the real work; createPreparedStatement assigns it after
	 * construction, so it is still null while the constructor runs.
	 */
	protected PreparedStatement ps;
	/**
	 * SQL text as given, which the driver prepares and getStatement returns.
	 */
	protected String sql;
	/**
	 * Same text as sql, but each ? inside a single-quoted literal becomes the marker character
	 * (char)7, so searching and tokenizing on ? find only real placeholders; toString turns the
	 * markers back into ?.
	 */
	protected String filteredSql;
	/**
	 * One slot per placeholder at parameterIndex - 1; null means not set since construction or
	 * clearParameters, otherwise it holds the logged form of the bound value.
	 */
	protected Object[] variables;
	protected SqlFormatter formatter;
	/**
	 * Milliseconds; both are only written when QUERY_EXEC_TIME debug is on, so otherwise
	 * executeTime keeps its last value, zero at first.
	 */
	protected long startTime;
	protected long executeTime;
	/**
	 * Last index given out for ParamHelper.AUTOINC_INDEX calls; saveObject pre-increments it, so
	 * the first auto call gets 1, and only clearParameters sets it back to zero.
	 */
	protected int currentParamIndex = 0;
	
	/**
	 * Builds only the logging state and leaves ps unset; sqlStatement must not be null because its
	 * characters are read at once.
	 */
	protected BdlPreparedStatement(String sqlStatement) {
		this.sql = sqlStatement;
		this.formatter = SybaseSqlFormatter.INSTANCE;

		// filter text between single quote to not looking for variable in it
		boolean isString = false;
		char[] sqlString = sqlStatement.toCharArray();
		// The in-literal flag flips on every single quote, so a doubled quote flips it twice and
		// leaves it on. Example: in a = 'it''s ?' and b = ? the first ? has three quotes before it
		// and is masked, and the second ? comes after the fourth quote and is kept.
		for ( int i = 0; i < sqlString.length; i++ ) {
			if ( sqlString[i] == '\'' ) {
				isString = !isString;
			}
			if ( sqlString[i] == '?' && isString ) {
				sqlString[i] = (char)7;
			}
		}
		this.filteredSql = new String(sqlString);

		// initialize variable array
		int count = 0;
		int index = -1;
		// Counts the unmasked ? characters, starting each search at index + 1 to move past the
		// last hit; the example above gives one slot, and SQL without placeholders gets an empty
		// array.
		while ( (index = filteredSql.indexOf("?", index + 1)) != -1 ) {
			count++;
		}
		this.variables = new Object[count];
	}

	/**
	 * Create a new <code>BdlPreparedStatement</code>.
	 * 
	 * @param con
	 * @param sqlStatement
	 * @return
	 * @throws SQLException
	 */
	public static PreparedStatement createPreparedStatement(Connection con, String sqlStatement) throws SQLException {
		// A null connection is rejected with SQLException before any wrapper is built.
		if ( con == null )
			throw new SQLException("Connection object is null");

		// The driver is given the original sqlStatement, not the masked copy, so question marks
		// inside quoted literals reach it unchanged.
		BdlPreparedStatement statement = new BdlPreparedStatement(sqlStatement);
		statement.ps = con.prepareStatement(sqlStatement);
		return statement;
	}

	/**
	 * Batches are only forwarded, and the slots keep the values of the latest set calls, so
	 * toString after executeBatch shows the last row bound rather than each entry.
	 */
	public void addBatch() throws SQLException {
		ps.addBatch();
	}

	public void cancel() throws SQLException {
		ps.cancel();
	}

	public void clearBatch() throws SQLException {
		ps.clearBatch();
	}

	public void clearParameters() throws SQLException {
		ps.clearParameters();

		// Emptying the slots makes nextParamIndex start again at 1 and makes toString report each
		// placeholder as missing; resetting the counter makes the next AUTOINC_INDEX call bind
		// index 1.
		for ( int i = 0; i < variables.length; i++ )
			variables[i] = null;
		this.currentParamIndex = 0;
	}

	public void clearWarnings() throws SQLException {
		ps.clearWarnings();
	}

	/**
	 * Only the driver statement is closed; the recorded values and toString still work afterwards.
	 */
	public void close() throws SQLException {
		ps.close();
	}

	public boolean execute() throws SQLException {
		try {
			// start and end bracket the driver call, and end also runs in the catch, so the
			// elapsed time and the debug line cover a failed call as well; the error line shows
			// the values bound when the call failed.
			start();
			boolean results = ps.execute();
			end();

			return results;
		} catch ( SQLException e ) {
			end();

			log.error("ERROR: " + this.toString());
			throw e;
		}
	}

	/**
	 * The SQL is fixed when the wrapper is built, so the Statement forms that take a new SQL
	 * string throw the unchecked UnsupportedOperationException instead of running it.
	 */
	public boolean execute(String sql) throws SQLException {
		throw new UnsupportedOperationException("use PreparedStatement execute methods");
	}

	/**
	 * Same timing and error logging as execute(), around executeBatch; the count array comes
	 * straight from the driver.
	 */
	public int[] executeBatch() throws SQLException {
		try {
			start();
			int[] results = ps.executeBatch();
			end();

			return results;
		} catch ( SQLException e ) {
			end();

			log.error("ERROR: " + this.toString());
			throw e;
		}
	}

	/**
	 * The ResultSet is the driver's own, so the time measured covers executeQuery itself and not
	 * the reading of rows.
	 */
	public ResultSet executeQuery() throws SQLException {
		try {
			start();
			ResultSet results = ps.executeQuery();
			end();

			return results;
		} catch ( SQLException e ) {
			end();

			log.error("ERROR: " + this.toString());
			throw e;
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		throw new UnsupportedOperationException("use PreparedStatement execute methods");
	}

	/**
	 * Same pattern as execute(); the update count comes straight from the driver.
	 */
	public int executeUpdate() throws SQLException {
		try {
			start();
			int results = ps.executeUpdate();
			end();

			return results;
		} catch ( SQLException e ) {
			end();

			log.error("ERROR: " + this.toString());
			throw e;
		}
	}

	public int executeUpdate(String sql) throws SQLException {
		throw new UnsupportedOperationException("use PreparedStatement execute methods");
	}

	public Connection getConnection() throws SQLException {
		return ps.getConnection();
	}

	public int getFetchDirection() throws SQLException {
		return ps.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return ps.getFetchSize();
	}

	public int getMaxFieldSize() throws SQLException {
		return ps.getMaxFieldSize();
	}

	public int getMaxRows() throws SQLException {
		return ps.getMaxRows();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return ps.getMetaData();
	}

	public boolean getMoreResults() throws SQLException {
		return ps.getMoreResults();
	}

	public int getQueryTimeout() throws SQLException {
		return ps.getQueryTimeout();
	}

	public ResultSet getResultSet() throws SQLException {
		return ps.getResultSet();
	}

	public int getResultSetConcurrency() throws SQLException {
		return ps.getResultSetConcurrency();
	}

	public int getResultSetType() throws SQLException {
		return ps.getResultSetType();
	}

	/**
	 * Returns the SQL as given to the factory, without masking and without values.
	 */
	public String getStatement() {
		return this.sql;
	}

	public int getUpdateCount() throws SQLException {
		return ps.getUpdateCount();
	}

	public SQLWarning getWarnings() throws SQLException {
		return ps.getWarnings();
	}

	/**
	 * Return the parameter index used.
	 * 
	 * @param parameterIndex
	 * @param o
	 * @return the parameter index used
	 * @throws ParameterIndexOutOfBoundsException 
	 */
	protected int saveObject(int parameterIndex, Object o) throws ParameterIndexOutOfBoundsException {
		// ParamHelper.AUTOINC_INDEX takes the next sequential index, so three auto calls bind 1, 2
		// and 3 in order; any other value is used as given.
		if ( parameterIndex == ParamHelper.AUTOINC_INDEX ) {
			parameterIndex = ++currentParamIndex;
		}
		// Indexes are 1-based, so the highest valid one equals the slot count; with two
		// placeholders, index 3 throws before the driver is called.
		if ( parameterIndex > variables.length ) {
			throw new ParameterIndexOutOfBoundsException(
					"Parameter index of " + parameterIndex
					+ " exceeds actual parameter count of " + variables.length);
		}
		
		// A null value is stored as NULL_VAL so the slot counts as set; the resolved index is
		// returned because callers must pass it, not the AUTOINC_INDEX value, on to the driver.
		variables[parameterIndex - 1] = o != null ? o : NULL_VAL;
		return parameterIndex;
	}
	
	/**
	 * Each setter records first and binds second, so if saveObject throws, the driver never
	 * receives the value.
	 */
	public void setArray(int parameterIndex, Array x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setArray(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// A description with the declared length is saved in place of the stream, so toString
		// never reads from it; length 512 saves the text <stream length= 512>.
		parameterIndex = saveObject(parameterIndex, (x == null) ? null : "<stream length= " + length + ">");
		ps.setAsciiStream(parameterIndex, x, length);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setBigDecimal(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		parameterIndex = saveObject(parameterIndex, (x == null) ? null : "<stream length= " + length + ">");
		ps.setBinaryStream(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setBlob(parameterIndex, x);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		// Primitives are boxed on their way into saveObject, so the formatter receives a Boolean,
		// Byte, Integer and so on.
		parameterIndex = saveObject(parameterIndex, x);
		ps.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setByte(parameterIndex, x);
	}
	
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		// Only the array length is recorded, so a 3-byte array is saved as the text byte[]
		// length=3 and the logged SQL never holds its content.
		parameterIndex = saveObject(parameterIndex, (x == null) ? null : "byte[] length=" + x.length);
		ps.setBytes(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		parameterIndex = saveObject(parameterIndex, (reader == null) ? null : "<stream length= " + length + ">");
		ps.setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setClob(parameterIndex, x);
	}

	public void setCursorName(String name) throws SQLException {
		ps.setCursorName(name);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setDate(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		// The recorded Calendar is a fresh default-zone instance set to the same instant as x, and
		// the cal argument goes only to the driver, so the log ignores that zone; a null x records
		// NULL_VAL.
		Calendar logged = Calendar.getInstance();
		if ( x != null ) {
			logged.setTime(new java.util.Date(x.getTime()));
		}
		parameterIndex = saveObject(parameterIndex, (x == null) ? null : logged);
		ps.setDate(parameterIndex, x, cal);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setDouble(parameterIndex, x);
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		ps.setEscapeProcessing(enable);
	}

	/**
	 * Changes only how toString renders the recorded values and not what the driver binds; the
	 * constructor sets SybaseSqlFormatter.INSTANCE.
	 */
	public void setFormatter(SqlFormatter formatter) {
		this.formatter = formatter;
	}

	public void setFetchDirection(int direction) throws SQLException {
		ps.setFetchDirection(direction);
	}

	public void setFetchSize(int rows) throws SQLException {
		ps.setFetchSize(rows);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setLong(parameterIndex, x);
	}

	public void setMaxFieldSize(int max) throws SQLException {
		ps.setMaxFieldSize(max);
	}

	public void setMaxRows(int max) throws SQLException {
		ps.setMaxRows(max);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// Recording null stores NULL_VAL, so the SQL type is not shown in the log.
		parameterIndex = saveObject(parameterIndex, null);
		ps.setNull(parameterIndex, sqlType);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		parameterIndex = saveObject(parameterIndex, null);
		ps.setNull(parameterIndex, sqlType, typeName);
	}

	/**
	 * The value is recorded as passed; targetSqlType and scale in the other overloads go only to
	 * the driver.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setObject(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setObject(parameterIndex, x, targetSqlType, scale);
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		ps.setQueryTimeout(seconds);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setRef(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setShort(parameterIndex, x);
	}
	
	public void setString(int parameterIndex, String x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setString(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setTime(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		// Same Calendar recording as the date variant with a calendar.
		Calendar logged = Calendar.getInstance();
		if ( x != null ) {
			logged.setTime(new java.util.Date(x.getTime()));
		}
		parameterIndex = saveObject(parameterIndex, (x == null) ? null : logged);
		ps.setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setTimestamp(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		// Same Calendar recording as the date variant with a calendar.
		Calendar logged = Calendar.getInstance();
		if ( x != null ) {
			logged.setTime(new java.util.Date(x.getTime()));
		}
		parameterIndex = saveObject(parameterIndex, (x == null) ? null : logged);
		ps.setTimestamp(parameterIndex, x, cal);
	}
	
	public void setURL(int parameterIndex, URL x) throws SQLException {
		parameterIndex = saveObject(parameterIndex, x);
		ps.setURL(parameterIndex, x);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return ps.getParameterMetaData();
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
	}

	/**
	 * Format the SQL query on a specific format defined by the implementation of
	 * {@link SqlFormatter} (set with {@link #setFormatter(lu.solronix.util.jdbc.statement.SqlFormatter) }.
	 * 
	 * @return
	 */	
	public String toString() {
		// The tokenizer yields the text between placeholders, and after the n-th piece the n-th
		// slot is appended. Example: a = ? and b = ? with slots [1, NULL_VAL] yields the pieces "a
		// = " and " and b = ", which give a = followed by the formatted 1, then and b = NULL.
		StringTokenizer st = new StringTokenizer(filteredSql, "?");
		int count = 1;

		StringBuffer statement = new StringBuffer();
		while ( st.hasMoreTokens() ) {
			statement.append(st.nextToken());
			// Text after the last placeholder is a piece with no slot left, so nothing follows it.
			if ( count <= variables.length ) {
				Object var = variables[count - 1];
				// Reference checks against the two constants; every other non-null value goes
				// through the formatter.
				if ( var == NULL_VAL || var == PARAM_OUT ) {
					statement.append(var);
				} else if ( var != null ) {
					try {
						statement.append(formatter.format(var));
					} catch ( SQLException e ) {
						log.error("formatting error", e);
						statement.append("SQLException");
					}
				} else {
					// A slot that is still null shows as a ? with its 1-based number, for example
					// "? (missing variable # 2 ) ".
					statement.append("? (missing variable # " + count + " ) ");
				}
			}
			count++;
		}

		// Turns each marker character back into ?, which restores quoted literals; this also
		// changes any such character that the formatter produced.
		char[] unfilterSql = statement.toString().toCharArray();
		for ( int i = 0; i < unfilterSql.length; i++ ) {
			if ( unfilterSql[i] == (char)7 ) {
				unfilterSql[i] = '?';
			}
		}
		String sqlRep = new String(unfilterSql);
		// The elapsed time is added only when QUERY_EXEC_TIME debug is on, the same switch under
		// which start and end record it.
		if ( !logQueryExecTime.isDebugEnabled() ) {
			return sqlRep;
		} else {
			return sqlRep + " -> query executed in " + executeTime + " ms";
		}
	}
	
	private void start() {
		// Reads the clock only under debug, so with that logging off the execute path adds no
		// clock reads.
		if ( logQueryExecTime.isDebugEnabled() ) {
			this.startTime = System.currentTimeMillis();
		}
	}
	
	private void end() {
		if ( logQueryExecTime.isDebugEnabled() ) {
			// The elapsed time must be stored before logging, since toString appends executeTime.
			this.executeTime = System.currentTimeMillis() - this.startTime;
			logQueryExecTime.debug(this.toString());
		}
	}

	/**
	 * @return Return the instance of the JDBC {@link java.sql.PreparedStatement}.
	 * @see BdlStatement#getDelegate() 
	 */
	public PreparedStatement getDelegate() {
		// Values bound directly on the returned statement bypass saveObject, so toString does not
		// show them.
		return this.ps;
	}
	
	/**
	 * Return the next index of a parameter just
	 * without setting it.
	 * 
	 * @return
	 * @throws JdbcException if no parameter found
	 */
	public int nextParamIndex() throws JdbcException {
		int index = -1;
		// Returns the 1-based index of the first slot that is still null, without reserving it, so
		// two calls with no set between them return the same number; slots [5, null, null] give 2.
		// currentParamIndex is not read.
		for (int i = 0; i < variables.length; i++) {
			if ( variables[i] == null) {
				index = (i + 1);
				break;
			}
		}
		// Reached when every slot is set or the SQL has no placeholders.
		if (index == -1) {
			throw new JdbcException("no remaining parameter to set");
		}
		return index;
	}

	/**
	 * @param parameterIndex
	 * @param x
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream)
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		// These JDBC 4 methods throw the unchecked UnsupportedOperationException rather than
		// SQLException, with the message Const.UNSUPPORTED_JDBC4_METHOD, so a handler that catches
		// only SQLException lets it through.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param x
	 * @param length
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, long)
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param x
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream)
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param x
	 * @param length
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, long)
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param inputStream
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream)
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param inputStream
	 * @param length
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream, long)
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param reader
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader)
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param reader
	 * @param length
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, long)
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param reader
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setClob(int, java.io.Reader)
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param reader
	 * @param length
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setClob(int, java.io.Reader, long)
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param value
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader)
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param value
	 * @param length
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader, long)
	 */
	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param value
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setNClob(int, java.sql.NClob)
	 */
	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param reader
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader)
	 */
	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param reader
	 * @param length
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader, long)
	 */
	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param value
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setNString(int, java.lang.String)
	 */
	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		// Unlike setString, this records nothing and binds nothing before it throws.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * 
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setPoolable(boolean)
	 */
	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param x
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setRowId(int, java.sql.RowId)
	 */
	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param parameterIndex
	 * @param xmlObject
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#setSQLXML(int, java.sql.SQLXML)
	 */
	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * 
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#isClosed()
	 */
	@Override
	public boolean isClosed() throws SQLException {
		// Throws instead of asking ps, so the closed state cannot be read through the wrapper.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * 
	 * @throws java.sql.SQLException
	 * @see java.sql.PreparedStatement#isPoolable()
	 */
	@Override
	public boolean isPoolable() throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param iface
	 * @return
	 * @throws java.sql.SQLException
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// The Wrapper methods throw as well, so unwrap does not reach ps; in this class
		// getDelegate returns the driver statement.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * @param <T>
	 * @param iface
	 * @return
	 * @throws java.sql.SQLException
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * 
	 * @throws java.sql.SQLException
	 * @see java.sql.Statement#closeOnCompletion()
	 */
	@Override
	public void closeOnCompletion() throws SQLException {
		// closeOnCompletion and isCloseOnCompletion throw too; close is the only closing call that
		// is forwarded to ps.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	/**
	 * 
	 * @throws java.sql.SQLException
	 * @see java.sql.Statement#isCloseOnCompletion()
	 */
	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

}
