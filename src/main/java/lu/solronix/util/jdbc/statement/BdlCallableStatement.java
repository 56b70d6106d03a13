/*
 * Wraps a driver CallableStatement so stored-procedure calls can be prepared, bound and read
 * through the class that already handles prepared statements. A caller gets an instance only from
 * createCallableStatement, which asks the Connection for the driver statement and stores it in
 * both the local cs field and the inherited ps field. Almost every getter and named setter
 * forwards unchanged to cs. Registering an OUT parameter by index first passes the index through
 * the inherited saveObject with PARAM_OUT and gives the driver the returned index, while
 * name-based registration and the JDBC 4.0 methods throw UnsupportedOperationException without
 * reaching the driver.
 */
package lu.solronix.util.jdbc.statement;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import lu.solronix.util.jdbc.Const;

public class BdlCallableStatement extends BdlPreparedStatement implements CallableStatement {
	/**
	 * Driver statement that every forwarding method calls; it is null until
	 * createCallableStatement assigns it, so it must be set before any getter, setter or
	 * registration here runs.
	 */
	private CallableStatement cs = null;

	/**
	 * Hands only the SQL text to the superclass and opens nothing on the database; the driver
	 * statement is attached afterwards by createCallableStatement.
	 */
	protected BdlCallableStatement(String sqlStatement) {
		super(sqlStatement);
	}

	/**
	 * Builds the wrapper and then asks the connection to prepare the call with the same SQL text,
	 * so the text kept by the superclass and the text the driver parsed match. If prepareCall
	 * throws, the SQLException propagates and the wrapper is dropped without being returned. The
	 * return type is the plain JDBC interface, so callers need no reference to this class.
	 */
	public static CallableStatement createCallableStatement(Connection con,
			String sqlStatement) throws SQLException {
		// A null connection is reported as an SQLException rather than a NullPointerException, so
		// it reaches the same handler callers already have for JDBC failures.
		if (con == null)
			throw new SQLException("Connection object is null");
		BdlCallableStatement statement = new BdlCallableStatement(sqlStatement);
		CallableStatement callableStatement = con.prepareCall(sqlStatement);
		// Both fields receive the one driver object, cs for the callable methods here and ps for
		// the superclass, so parameters bound through either field end up on the same call.
		statement.cs = callableStatement;
		statement.ps = callableStatement;
		return statement;
	}

	/**
	 * Narrows the inherited return type to CallableStatement; the object is the same instance held
	 * in ps, so anything done on it directly does not pass through this wrapper.
	 */
	@Override
	public CallableStatement getDelegate() {
		return cs;
	}

	public Object getObject(int parameterIndex) throws SQLException {
		return cs.getObject(parameterIndex);
	}

	/**
	 * The raw Map goes unchanged to the driver, which uses it as the SQL-type-to-class mapping for
	 * this one read in place of the connection's type map.
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		return cs.getObject(parameterIndex, map);
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		return cs.getObject(parameterName, map);
	}

	public Object getObject(String parameterName) throws SQLException {
		return cs.getObject(parameterName);
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return cs.getBoolean(parameterName);
	}

	/**
	 * Like the other primitive getters here, an SQL NULL OUT value comes back as false or zero, so
	 * callers must check wasNull right after the read to tell a real zero from NULL.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return cs.getBoolean(parameterIndex);
	}

	public byte getByte(String parameterName) throws SQLException {
		return cs.getByte(parameterName);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return cs.getByte(parameterIndex);
	}

	public short getShort(String parameterName) throws SQLException {
		return cs.getShort(parameterName);
	}

	public short getShort(int parameterIndex) throws SQLException {
		return cs.getShort(parameterIndex);
	}

	public int getInt(String parameterName) throws SQLException {
		return cs.getInt(parameterName);
	}

	public int getInt(int parameterIndex) throws SQLException {
		return cs.getInt(parameterIndex);
	}

	public long getLong(String parameterName) throws SQLException {
		return cs.getLong(parameterName);
	}

	public long getLong(int parameterIndex) throws SQLException {
		return cs.getLong(parameterIndex);
	}

	public float getFloat(String parameterName) throws SQLException {
		return cs.getFloat(parameterName);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return cs.getFloat(parameterIndex);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return cs.getDouble(parameterIndex);
	}

	public double getDouble(String parameterName) throws SQLException {
		return cs.getDouble(parameterName);
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return cs.getBytes(parameterName);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return cs.getBytes(parameterIndex);
	}

	public Array getArray(String parameterName) throws SQLException {
		return cs.getArray(parameterName);
	}

	public Array getArray(int parameterIndex) throws SQLException {
		return cs.getArray(parameterIndex);
	}

	public URL getURL(String parameterName) throws SQLException {
		return cs.getURL(parameterName);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return cs.getURL(parameterIndex);
	}

	/**
	 * Named setters go straight to the driver; unlike registerOutParameter by index, none of them
	 * calls saveObject.
	 */
	public void setBoolean(String parameterName, boolean value)
			throws SQLException {
		cs.setBoolean(parameterName, value);
	}

	public void setByte(String parameterName, byte value) throws SQLException {
		cs.setByte(parameterName, value);
	}

	public void setDouble(String parameterName, double value)
			throws SQLException {
		cs.setDouble(parameterName, value);
	}

	public void setFloat(String parameterName, float value) throws SQLException {
		cs.setFloat(parameterName, value);
	}

	public void setInt(String parameterName, int value) throws SQLException {
		cs.setInt(parameterName, value);
	}

	public void setLong(String parameterName, long value) throws SQLException {
		cs.setLong(parameterName, value);
	}

	public void setShort(String parameterName, short value) throws SQLException {
		cs.setShort(parameterName, value);
	}

	public void setTimestamp(String parameterName, Timestamp value)
			throws SQLException {
		cs.setTimestamp(parameterName, value);
	}

	/**
	 * The Calendar gives the driver the time zone for turning the Timestamp into a database value;
	 * the two-argument form leaves the driver to use the JVM default zone.
	 */
	public void setTimestamp(String parameterName, Timestamp value, Calendar cal)
			throws SQLException {
		cs.setTimestamp(parameterName, value, cal);
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		return cs.getRef(parameterIndex);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return cs.getRef(parameterName);
	}

	public void setURL(String parameterName, URL value) throws SQLException {
		cs.setURL(parameterName, value);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		return cs.getDate(parameterIndex);
	}

	/**
	 * The driver builds the returned Date using the time zone of the given Calendar instead of the
	 * JVM default.
	 */
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return cs.getDate(parameterName, cal);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return cs.getDate(parameterIndex, cal);
	}

	public Date getDate(String parameterName) throws SQLException {
		return cs.getDate(parameterName);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return cs.getTime(parameterName, cal);
	}

	public Time getTime(String parameterName) throws SQLException {
		return cs.getTime(parameterName);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return cs.getTime(parameterIndex, cal);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return cs.getTime(parameterIndex);
	}

	public void setTime(String parameterName, Time value) throws SQLException {
		cs.setTime(parameterName, value);
	}

	public void setTime(String parameterName, Time value, Calendar cal)
			throws SQLException {
		cs.setTime(parameterName, value, cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		return cs.getTimestamp(parameterName, cal);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return cs.getTimestamp(parameterIndex);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		return cs.getTimestamp(parameterIndex, cal);
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return cs.getTimestamp(parameterName);
	}

	public String getString(int parameterIndex) throws SQLException {
		return cs.getString(parameterIndex);
	}

	public String getString(String parameterName) throws SQLException {
		return cs.getString(parameterName);
	}

	/**
	 * The int length is the number of characters to read from the reader; the long-length and
	 * no-length forms further down are JDBC 4.0 overloads and are not forwarded.
	 */
	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		cs.setCharacterStream(parameterName, reader, length);
	}

	public void setDate(String parameterName, Date value) throws SQLException {
		cs.setDate(parameterName, value);
	}

	public void setDate(String parameterName, Date value, Calendar cal)
			throws SQLException {
		cs.setDate(parameterName, value, cal);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return cs.getBigDecimal(parameterIndex);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return cs.getBigDecimal(parameterName);
	}

	/**
	 * This scale variant is deprecated in the JDBC interface; getBigDecimal(int) above returns the
	 * value with its full scale.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		return cs.getBigDecimal(parameterIndex, scale);
	}

	/**
	 * The caller's index is first given to the inherited saveObject together with PARAM_OUT, and
	 * the driver is registered under whatever index saveObject returns, which is not necessarily
	 * the one passed in. The getters above forward their index unchanged, so OUT values are read
	 * using the driver's numbering.
	 */
	public void registerOutParameter(int index, int sqlType)
			throws SQLException {
		index = saveObject(index, PARAM_OUT);
		cs.registerOutParameter(index, sqlType);
	}

	/**
	 * The typeName form is for user-defined and REF types, where the driver needs the SQL type
	 * name besides the type code; the index goes through saveObject the same way.
	 */
	public void registerOutParameter(int index, int sqlType, String typeName)
			throws SQLException {
		index = saveObject(index, PARAM_OUT);
		cs.registerOutParameter(index, sqlType, typeName);
	}

	/**
	 * Scale applies to DECIMAL and NUMERIC OUT parameters and gives the number of digits kept
	 * after the decimal point.
	 */
	public void registerOutParameter(int index, int sqlType, int scale)
			throws SQLException {
		index = saveObject(index, PARAM_OUT);
		cs.registerOutParameter(index, sqlType, scale);
	}

	/**
	 * Not supported, use an index method instead.
	 * 
	 * @param parameterName
	 * @param sqlType
	 * @throws SQLException
	 */
	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		// saveObject takes an index, so a name cannot be passed through it and registration is
		// limited to the index forms. UnsupportedOperationException is unchecked, so a caller
		// catching only SQLException will not catch it.
		throw new UnsupportedOperationException(
				"use a method with an index parameter");
	}

	/**
	 * Not supported, use an index method instead.
	 * 
	 * @param parameterName
	 * @param sqlType
	 * @throws SQLException
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale)
			throws SQLException {
		throw new UnsupportedOperationException(
				"use a method with an index parameter");
	}

	/**
	 * Not supported, use an index method instead.
	 * 
	 * @param parameterName
	 * @param sqlType
	 * @throws SQLException
	 */
	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		throw new UnsupportedOperationException(
				"use a method with an index parameter");
	}

	/**
	 * Refers to the last OUT parameter read on cs, since every getter here reads straight from cs;
	 * call it immediately after the read it is meant to check.
	 */
	public boolean wasNull() throws SQLException {
		return cs.wasNull();
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		return cs.getBlob(parameterIndex);
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return cs.getBlob(parameterName);
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		return cs.getClob(parameterIndex);
	}

	public Clob getClob(String parameterName) throws SQLException {
		return cs.getClob(parameterName);
	}

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		// The typeName is used for user-defined and REF parameters; for other SQL types drivers
		// may ignore it.
		cs.setNull(parameterName, sqlType, typeName);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		cs.setNull(parameterName, sqlType);
	}

	public void setBigDecimal(String parameterName, BigDecimal value)
			throws SQLException {
		cs.setBigDecimal(parameterName, value);
	}

	public void setString(String parameterName, String value)
			throws SQLException {
		cs.setString(parameterName, value);
	}

	public void setBytes(String parameterName, byte[] value)
			throws SQLException {
		cs.setBytes(parameterName, value);
	}

	public void setAsciiStream(String parameterName, InputStream inputStream,
			int length) throws SQLException {
		cs.setAsciiStream(parameterName, inputStream, length);
	}

	public void setBinaryStream(String parameterName, InputStream inputStream,
			int length) throws SQLException {
		cs.setBinaryStream(parameterName, inputStream, length);
	}

	public void setObject(String parameterName, Object value,
			int targetSqlType, int scale) throws SQLException {
		// For DECIMAL and NUMERIC targets scale is the number of digits after the decimal point;
		// for stream and reader values it is the length; other types ignore it.
		cs.setObject(parameterName, value, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object value, int targetSqlType)
			throws SQLException {
		cs.setObject(parameterName, value, targetSqlType);
	}

	public void setObject(String parameterName, Object value)
			throws SQLException {
		cs.setObject(parameterName, value);
	}
	
	// JDBC 4.0 methods, not supported

	public Reader getCharacterStream(int parameterIndex) throws SQLException
	{
		// Every method from here to the end throws UnsupportedOperationException with the
		// Const.UNSUPPORTED_JDBC4_METHOD message before touching cs, so the driver is never
		// reached through them. The exception is unchecked, so the SQLException in these
		// signatures never comes from their bodies.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public Reader getCharacterStream(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public NClob getNClob(int parameterIndex) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public NClob getNClob(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public String getNString(int parameterIndex) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public String getNString(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public RowId getRowId(int parameterIndex) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public RowId getRowId(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setAsciiStream(String parameterName, InputStream x)
			throws SQLException
	{
		// The stream setters with no length or with a long length are JDBC 4.0 overloads; the
		// int-length setAsciiStream and setBinaryStream above still forward to the driver.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setBinaryStream(String parameterName, InputStream x)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setBlob(String parameterName, Blob x) throws SQLException
	{
		// Binding a Blob or Clob by name is refused here, while reading them back with getBlob and
		// getClob forwards.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setBlob(String parameterName, InputStream inputStream, long length)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setCharacterStream(String parameterName, Reader reader)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setCharacterStream(String parameterName, Reader reader,
			long length) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setClob(String parameterName, Clob x) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setClob(String parameterName, Reader reader)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setClob(String parameterName, Reader reader, long length)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setNCharacterStream(String parameterName, Reader value)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setNCharacterStream(String parameterName, Reader value,
			long length) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setNClob(String parameterName, NClob value) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setNClob(String parameterName, Reader reader)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setNString(String parameterName, String value)
			throws SQLException
	{
		// National-character strings by name are refused; setString by name above forwards.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setRowId(String parameterName, RowId x) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject)
			throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
	{
		// The typed getObject overloads are refused as well; getObject without a Class, or with a
		// type Map, forwards and leaves the cast to the caller.
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException
	{
		throw new UnsupportedOperationException(Const.UNSUPPORTED_JDBC4_METHOD);
	}
}
