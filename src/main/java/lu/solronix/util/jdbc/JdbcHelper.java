package lu.solronix.util.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import lu.solronix.util.jdbc.exception.ConnectionResetException;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.exception.TransactionAbortedException;
import lu.solronix.util.jdbc.handlers.BeanHandler;
import lu.solronix.util.jdbc.handlers.BeanListHandler;
import lu.solronix.util.jdbc.handlers.ResultSetHandler;
import lu.solronix.util.jdbc.statement.BdlCallableStatement;
import lu.solronix.util.jdbc.statement.BdlPreparedStatement;
import lu.solronix.util.jdbc.utils.ConvertUtils;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.ConnectionPool;
import lu.solronix.util.pooljmx.PoolJmx;

import org.apache.log4j.Logger;

/**
 * This class provides helper methods to perform common tasks with JDBC:
 * <ul>
 * <li>Generic statement execution and result processing</li>  
 * <li>Generic statement parameters management </li>
 * <li>Connection pool creation</li>
 * <li>SQL query tracing (debug mode)</li>
 * <li>SQL error handling & retry</li>
 * </ul>
 */
public final class JdbcHelper
{
  // ----------------------------------------------------
  // Constantes
  // ----------------------------------------------------
  private static Logger LOGGER = LoggingHelper.getBdlLogger(JdbcHelper.class);

  public static final String SCCS_ID = "@(#),%version: 31.1.8 %,%date_created: Fri Apr 26 14:51:24 2013 %,%created_by: jdoe %,%description: Package description %%eclipse_project: CMUN_DEV_JAVA_JDBC%";
  
  // SQLServer: il est conseillé d'effectuer une nouvelle tentative
  // après l'erreur suivante
  public static final int OUTOFLOCK_ERROR = 1204;

  // SQLServer: il est conseillé d'effectuer une nouvelle tentative
  // après l'erreur suivante
  public static final int DEADLOCK_ERROR = 1205;

  // Sybase: idem que pour Out of lock
  public static final int LOCKTIMEOUT_ERROR = 1222;

  private static final String DEADLOCK_MESSAGE = "deadlock situation";
  
  /*
   * delai entre 2 essais de execution de la requete
   */
  static final long RETRY_DELAY = 1000;
  
  private static List<PoolJmx> jmxList = new Vector<PoolJmx>();
  
  // ----------------------------------------------------
  // Constructeurs
  // ----------------------------------------------------

  private JdbcHelper()
  {
    // the JdbcHelper should not be instantiated
  }

  // ----------------------------------------------------
  // Méthodes
  // ----------------------------------------------------

  /**
   * Does this exception is retriable. <br>
   * Note that SQLException getNextException is not handle, all information
   * about error cause was done with first exception.
   * 
   * 
   * @param pSqlException
   *          the SQLException
   */
  public static boolean isRetriableError(SQLException pSqlException)
  {
    // Only the first exception in the chain is examined. It is retriable if its vendor code is a
    // lock or deadlock code or its message contains DEADLOCK_MESSAGE. A null message is checked
    // for so that it does not fail the contains test.
    boolean retriable = false;
    int errCode = pSqlException.getErrorCode();
    if (errCode == OUTOFLOCK_ERROR
        || errCode == DEADLOCK_ERROR
        || errCode == LOCKTIMEOUT_ERROR
        || (pSqlException.getMessage() != null
            && pSqlException.getMessage().contains(DEADLOCK_MESSAGE)))
    {
      LOGGER.warn("retriable error, db code: " + errCode);
      retriable = true;
    }
    return retriable;
  }

  /**
   * This returns normally in one case only: the error is retriable and the connection is in
   * auto-commit mode. The caller's while(true) loop then runs the statement again. Every other
   * path throws.
   */
  static void handleException(Connection connection, String msg,
      SQLException e) throws JdbcException
  {

    // ConnectionResetException is processed apart: the transaction is aborted without retry
    if (e instanceof ConnectionResetException)
    {
      // A reset connection is never retried, whatever its error code.
      throw new TransactionAbortedException("Connection reset", e);
      
    }


    boolean autoCommit = false;

    try
    {
      // If auto-commit cannot be read, it stays false, so a retriable error is treated as being
      // inside a transaction and aborts it.
      autoCommit = connection.getAutoCommit();
    }
    catch (SQLException se)
    {
    }

    if (isRetriableError(e))
    {
      // In auto-commit mode each statement is its own unit, so running it again is enough. There
      // is no retry limit: a retriable error repeats every RETRY_DELAY ms (1000) until the
      // statement succeeds or another error occurs.
      if (autoCommit)
      {
        LOGGER.warn("autoCommit=true -> retry dans " + RETRY_DELAY + " ms");
        try
        {
          Thread.sleep(RETRY_DELAY);
        }
        catch (InterruptedException ie)
        {
          // interruption : pas de retry, l'interruption est rendue à l'appelant
          Thread.currentThread().interrupt();
          throw new JdbcException(msg, e);
        }
      }
      else
      {
        // Inside a transaction, retrying this one statement would replay only part of the work.
        // The whole transaction is aborted so the caller can run it again.
        throw new TransactionAbortedException(
            "retriable error within transaction", e);
      }
    }
    else
    {
      LOGGER.error("database error code: " + e.getErrorCode());
      throw new JdbcException(msg, e);
    }

  }

  static void handleException(Statement statement,
      SQLException e) throws JdbcException
  {
    Connection connection;
    try
    {
      // If the connection cannot be obtained, the original exception is wrapped and thrown instead
      // of the one from getConnection.
      connection = statement.getConnection();
    }
    catch (SQLException se)
    {
      //On ne doit pas perdre l'exception (transactionnelle) initiale
      throw new JdbcException(e, true);
    }

    handleException(connection, "Statement", e);

  }

  /**
   * Force the statement timeout defined in the <code>connection</code> if any.
   * This method has no effect if the connection is not a
   * {@link JdbcPooledConnection}
   * 
   * 
   * @param connection
   *          the connection
   * @param statement
   *          the statement to configure
   * @throws SQLException
   *           if the timeout could not be set
   */
  static void configureTimeout(Connection connection, Statement statement)
      throws SQLException
  {
    // Only positive timeouts are applied. Zero, a negative value, or a connection that is not
    // pooled leaves the driver's setting as it is.
    if (connection instanceof JdbcPooledConnection)
    {
      JdbcPooledConnection pooledConn = (JdbcPooledConnection) connection;
      int timeout = pooledConn.getStatementTimeout();
      if (timeout > 0)
      {
        statement.setQueryTimeout(timeout);
      }
    }
  }

 
  public static boolean execute(Connection connection, String sql)
      throws JdbcException
  {
    // Each retry prepares a new statement. The finally block closes the statement after every
    // attempt, including the successful one.
    while (true)
    {
      PreparedStatement statement = null;
      try
      {
        statement = BdlPreparedStatement
            .createPreparedStatement(connection, sql);
        return statement.execute();
      }
      catch (SQLException e)
      {
        handleException(connection, sql, e);
      }
      finally
      {
        closeStatementNoException(statement);
      }
    }
  }

 
  /**
   * The same statement is executed again on each retry. This method never closes it; the caller
   * owns it.
   */
  public static boolean execute(PreparedStatement preparedStatement)
      throws JdbcException
  {
    while (true)
    {
      try
      {
        return preparedStatement.execute();
      }
      catch (SQLException e)
      {
        handleException(preparedStatement, e);
      }
    }
  }

  /**
   * Executes an <code>update</code> SQL statement thanks to a new
   * <code>PreparedStatement</code> on the provided <code>connection</code> with
   * the provided query string.
   * 
   * 
   * @param connection
   *          the connection used to execute the statement
   * @param sql
   *          the SQL query string
   * @return Returns the row count for <code>update</code> statements.
   * @throws JdbcException
   */
  public static int executeUpdate(Connection connection, String sql)
      throws JdbcException
  {
    while (true)
    {
      PreparedStatement statement = null;
      try
      {
        statement = BdlPreparedStatement
            .createPreparedStatement(connection, sql);
        return statement.executeUpdate();
      }
      catch (SQLException e)
      {
        handleException(connection, sql, e);
      }
      finally
      {
        closeStatementNoException(statement);
      }
    }
  }

  /**
   * Executes an <code>update</code> SQL statement thanks to the provided
   * <code>PreparedStatement</code>.
   * 
   * 
   * @param preparedStatement
   *          the SQL prepared statement
   * @return Returns the row count for <code>update</code> statements.
   * @throws JdbcException
   */
  public static int executeUpdate(PreparedStatement preparedStatement)
      throws JdbcException
  {
    // This retries like execute(PreparedStatement): the statement is reused and left open.
    while (true)
    {
      try
      {
        return preparedStatement.executeUpdate();
      }
      catch (SQLException e)
      {
        handleException(preparedStatement, e);
      }
    }

  }

  /**
   * Executes an <code>query</code> SQL statement thanks to the provided
   * <code>PreparedStatement</code>.
   * 
   * 
   * @param preparedStatement
   *          the prepared statement
   * @return Returns <code>select</code> statements as return a
   *         <code>ResultSet</code>.
   * @throws JdbcException
   */
  public static ResultSet executeQuery(PreparedStatement preparedStatement)
      throws JdbcException
  {
    while (true)
    {
      try
      {
        return preparedStatement.executeQuery();
      }
      catch (SQLException e)
      {
        handleException(preparedStatement, e);
      }
    }

  }

  /**
   * Executes an <code>query</code> SQL statement.
   * 
   * 
   * @param connection
   *          the connection used to execute the statement
   * @param sql
   *          the SQL query string
   * @return Returns <code>select</code> statements as return a
   *         <code>ResultSet</code>.
   * @throws JdbcException
   */
  public static ResultSet executeQuery(Connection connection, String sql)
      throws JdbcException
  {
    // The statement is closed only when an attempt fails. On success it stays open because the
    // returned ResultSet depends on it, and the caller must close both.
    while (true)
    {
      PreparedStatement statement = null;
      try
      {
        statement = BdlPreparedStatement
            .createPreparedStatement(connection, sql);
        return statement.executeQuery();
      }
      catch (SQLException e)
      {
        closeStatementNoException(statement);
        handleException(connection, sql, e);
      }
    }
  }

  /**
   * Executes a batch of SQL statements.
   * 
   * 
   * @param statement
   *          the statement on which a batch was added.
   * @return Returns update counts for each statement in the batch
   * @throws JdbcException
   *           on database access error
   */
  public static int[] executeBatch(Statement statement) throws JdbcException
  {
    // Batches are never retried, not even in auto-commit mode. A retriable error aborts the
    // transaction instead of returning to a loop.
    try
    {
      return statement.executeBatch();
    }
    catch (SQLException e)
    {
      if (e instanceof ConnectionResetException)
      {
        throw new TransactionAbortedException("Connection reset", e);
      }
      else if (isRetriableError(e))
      {
        throw new TransactionAbortedException("retriable error", e);
      }
      else
      {
        throw new JdbcException("non-retriable error", e);
      }
    }
  }

  /**
   * Executes an <code>query</code> SQL statement therefore the query result is
   * formated to a Map<nomDeColonne,listeDeValeur>.
   * <p>
   * 
   * Ex:<p>
   * <table border="1">
   * <thead>
   * <tr>
   * <th>COD_TITRE</th>
   * <th>MNE_TITRE</th>
   * <th>LIB_TITRE</th>
   * </tr>
   * </thead>
   * <tbody>
   * <tr>
   * <td>01</td>
   * <td>MNE1</td>
   * <td>Liblele1</td>
   * </tr>
   * <tr>
   * <td>02</td>
   * <td>MNE2</td>
   * <td>Liblele2</td>
   * </tr>
   * </tbody>
   * </table> <br>
   * La méthode retournera :
   * <ul>
   * <li>Clef "COD_TITRE" -> List {01, 02}
   * <li>Clef "MNE_TITRE" -> List {MNE1, MNE2}
   * <li>Clef "LIB_TITRE" -> List {Liblele1, Liblele2}
   * </ul>
   * 
   * 
   * @param connection
   *          the connection used to execute the statement
   * @param sql
   *          the SQL query string
   * @return Returns a Map containing a list of values for each column.
   * @throws JdbcException
   * 
   * @see #executeQuery(Connection,String)
   */
  public static Map executeQueryAndFormatAsMap(Connection connection, String sql)
      throws JdbcException
  {
    // The ResultSet is closed by formatResultSetAsMap. The statement created by executeQuery stays
    // open.
    ResultSet resultSet = executeQuery(connection, sql);
    return formatResultSetAsMap(resultSet);
  }

  /**
   * Executes an <code>query</code> SQL statement therefore the query result is
   * formated to a Map<nomDeColonne,listeDeValeur>.
   * 
   * 
   * @param preparedStatement
   *          the prepared statement
   * @return Returns a Map containing a list of values for each column.
   * @throws JdbcException
   * 
   * @see #executeQuery(PreparedStatement)
   */
  public static Map executeQueryAndFormatAsMap(PreparedStatement preparedStatement)
      throws JdbcException
  {
    ResultSet rs = executeQuery(preparedStatement);
    return formatResultSetAsMap(rs);
  }

  /**
   * Formats the given result set to a Map<nomDeColonne,listeDeValeur>.
   * 
   * 
   * @param resultSet
   *          the result set
   * @return Returns a Map containing a list of values for each column.
   * @throws JdbcException
   * 
   * @see #executeQueryAndFormatAsMap(Connection, String)
   */
  public static Map executeQueryAndFormatAsMap(ResultSet resultSet) throws JdbcException
  {
    return formatResultSetAsMap(resultSet);
  }

  /**
   * Format a ResultSet as a Map.
   * 
   * 
   * @param resultSet
   *          the result set
   * @return a Map with Key=[Column Name] && Value=[List of values of column]
   * @throws JdbcException
   */
  public static Map formatResultSetAsMap(ResultSet resultSet) throws JdbcException
  {
    // With no rows, every column maps to an empty list. If two columns share a name, HashMap.put
    // keeps the later one.
    Map resultMap = new HashMap();
    try
    {
      ResultSetMetaData rsMetaData = resultSet.getMetaData();

      // Recupere le nombre de colonnes
      int nbColumns = rsMetaData.getColumnCount();

      // Génère un tableau de liste de valeur par colonne
      List[] valuesPerColumn = new ArrayList[nbColumns];
      for (int i = 0; i < valuesPerColumn.length; i++)
      {
        valuesPerColumn[i] = new ArrayList();
      }

      // Récupere la liste des éléments trouvés de chaque colonne
      while (resultSet.next())
      {
        for (int i = 1; i <= nbColumns; i++)
        {
          // Column indexes are 1-based and the array is 0-based. Column 1 therefore fills
          // valuesPerColumn[0].
          valuesPerColumn[i - 1].add(resultSet.getObject(i));
        }
      }

      resultSet.close();

      // Adds column name with list of elements as map entries
      for (int i = 1; i <= nbColumns; i++)
      {
        // Column names are read from metadata taken before the ResultSet was closed.
        resultMap.put(ConvertUtils.getColumnName(rsMetaData, i),
            valuesPerColumn[i - 1]);
      }

      return resultMap;

    }
    catch (Exception e)
    {
      String msg = "Le ResultSet n'a pas pu être traité et formatée en Map résultat (nomDeLaColonne, valeursDeLaColonne)";
      LOGGER.debug(msg + ": " + e.getMessage());
      throw new JdbcException(e);
    }
  }

  /**
   * Executes a stored procedure.
   * 
   * 
   * @param connection
   *          the connection used to execute the statement
   * @param name
   *          the stored procedure name
   * @param params
   *          is the parameter array
   * @return a {@link ResultSet} or <code>null</code>
   * @throws JdbcException
   */
  public static ResultSet executeStoredproc(Connection connection, String name,
      Object[] params) throws JdbcException
  {

    CallableStatement call = null;

    /*
     * Build parametrized query
     */
    StringBuffer sqlBuffer = new StringBuffer();

    // Example: name "p" with two params gives "{call p(?,?)}". With null or empty params it gives
    // "{call p}".
    sqlBuffer.append("{call ").append(name);

    // Add '?' for each parameter
    if (params != null && params.length > 0)
    {
      sqlBuffer.append("(");
      for (int i = 0; i < params.length; i++)
      {
        if (i > 0) sqlBuffer.append(",");
        sqlBuffer.append("?");
      }
      sqlBuffer.append(")");
    }
    sqlBuffer.append("}");

    String sql = sqlBuffer.toString();

    /*
     * Execute
     */
    while (true)
    {
      try
      {
        // Each retry prepares and binds a new CallableStatement.
        call = BdlCallableStatement.createCallableStatement(connection, sql);

        // Set parameters
        setParameters(call, params);

        // Execute query
        boolean result = call.execute();

        // Handle returned value
        if (result)
        {
          // returns a resultSet
          return call.getResultSet();
        }
        else
        {
          int updateCount = call.getUpdateCount();
          // -1 with no result set means there are no results at all. getResultSet then gives the
          // driver's answer, typically null, and the statement stays open.
          if (updateCount == -1)
          {
            // no more results
            return call.getResultSet();
          }

          // A result set may still follow the update count
          if (call.getMoreResults()) return call.getResultSet();

          // returns an update count
          LOGGER.debug("executeStoredProc() returns update count ["
              + updateCount + "]");

          // Only the path that returns null closes the statement itself.
          closeStatementNoException(call);
          return null;
        }
      }
      catch (SQLException e)
      {
        closeStatementNoException(call);
        handleException(connection, sql, e);
      }
    }
  }

  /**
   * Sets the parameters in a provided PreparedStatement. The parameters are set
   * in the given order, with an index starting from 1.
   * 
   * 
   * @param statement
   *          the prepared statement
   * @param params
   *          the list of parameters (Dates are automatically converted in
   *          Timestamps)
   * @throws JdbcException
   */
  public static void setParameters(PreparedStatement statement,
      Object... params) throws JdbcException
  {
    // A null array sets nothing. Values bind to positions 1..n in array order.
    if (params != null)
    {
      for (int i = 0; i < params.length; i++)
      {
        setParam(statement, i+1, params[i]);
      }
    }
  }


  /**
   * Sets a parameter in a provided PreparedStatement. The parameter is
   * converted as follows : <br>
   * <ul>
   * <li><code>null</code> -> <code>setNull</code></li>
   * <li><code>Time</code> -> <code>TIME</code></li>
   * <li><code>Date</code> (other than <code>Timestamp</code>) -> <code>TIMESTAMP</code></li>
   * <li>other values -> <code>setObject</code></li>
   * </ul>
   * 
   * 
   * @param statement
   *          the prepared statement
   * @param index
   *          the parameter index (starts at 1)
   * @param param
   *          the parameter value
   * @throws JdbcException
   */
  public static void setParam(PreparedStatement statement, int index, Object param) throws JdbcException {
    try
    {
      // For null values, a version string containing "/ase1254/" takes the SQL type from parameter
      // metadata. Any other version uses NUMERIC. The metadata is queried again on every null
      // parameter.
      if (param == null)
      {

        Connection connection = statement.getConnection();
        DatabaseMetaData metaData = connection.getMetaData();
        String dbProductVersion = metaData.getDatabaseProductVersion(); 
        boolean isAse1254 = dbProductVersion.matches("^.*\\/ase1254\\/.*$");
        if (isAse1254) {
          LOGGER.debug("Database version is 12.5.4, using new method to set null value");
          ParameterMetaData parameterMetaData = statement.getParameterMetaData();
          int parameterSqlType = parameterMetaData.getParameterType(index);
          statement.setNull(index, parameterSqlType);
        } else {
          LOGGER.debug("Database version is 12.5.3, using old method to set null value");
          statement.setNull(index, Types.NUMERIC);
        }
      }

      else if (param instanceof Time)
      {
        statement.setTime(index, (Time) param);
      }
      // A Timestamp is a Date !
      else if (param instanceof Date && !(param instanceof Timestamp))
      {
        statement.setTimestamp(index, ConvertUtils.toTimestamp((Date) param));
      }
      else
      {
        statement.setObject(index, param);
      }
    }
    catch (SQLException e)
    {
      LOGGER.error("ERROR: " + statement.toString());
      throw new JdbcException(e);
    }
  }

  /**
   * Adds input parameters to a JDBC statement.
   * 
   * 
   * @param statement
   *          the prepared statement
   * @param params
   *          the list of parameters (Dates are automatically converted in
   *          Timestamps)
   * @throws JdbcException
   * 
   * @see #setParam(PreparedStatement, int, Object)
   */
  public static void addParamsIn(PreparedStatement statement, Object... params)
      throws JdbcException
  {
    // The cast comes before the null check, so the statement must be a BdlPreparedStatement even
    // when params is null.
    BdlPreparedStatement bdlStatement = (BdlPreparedStatement) statement;

    if (params == null) return;

    // Positions continue from nextParamIndex. For example, offset 3 with two params binds
    // positions 3 and 4.
    int offset = bdlStatement.nextParamIndex();

    for (int i = 0; i < params.length; i++)
    {
      setParam(statement, offset + i, params[i]);
    }
  }

  /**
   * Add output parameters to a JDBC statement.
   * 
   * 
   * @param statement
   *          the callable statement
   * @param paramTypes
   *          the list of <code>java.sql.Types</code>
   * @throws JdbcException
   */
  public static void addParamsOut(CallableStatement statement, int... paramTypes)
      throws JdbcException
  {
    // As in addParamsIn, the cast is required even when paramTypes is null.
    BdlCallableStatement bdlStatement = (BdlCallableStatement) statement;

    if (paramTypes == null) return;

    int offset = bdlStatement.nextParamIndex();

    try
    {
      for (int i = 0; i < paramTypes.length; i++)
      {
        statement.registerOutParameter(offset + i, paramTypes[i]);
      }
    }
    catch (SQLException e)
    {
      LOGGER.error("ERROR: " + statement.toString());
      throw new JdbcException(e);
    }
  }

 
  public static void dumpStatement(String sql, Object[] params)
  {
    // The SQL text is built only when debug logging is on.
    if (LOGGER.isDebugEnabled())
    {
      String fullSql = fillParameters(sql, params);
      LOGGER.debug("(SQL) " + fullSql);
    }
  }

 
  /**
   * This builds a readable SQL string for logging only. Example: "a=? and b=?" with {"x", 5} gives
   * "a='x' and b=5". Only Strings are quoted, and null prints as null. Every '?' counts, including
   * one inside a literal. Extra params are ignored, and any '?' left over stays in the text.
   */
  public static String fillParameters(String sql, Object[] params)
  {
    

    // A null array returns the SQL unchanged. An empty array gives the same text, because the loop
    // never runs.
    if (params == null) return sql;

    StringBuffer buf = new StringBuffer();

    // build parametrized query
    int paramIndex = 0;
    int startPos = 0;
    int questionMarkPos;
    Object param;

    while (paramIndex < params.length)
    {
      questionMarkPos = sql.indexOf('?', startPos);
      if (questionMarkPos < 0) break;

      buf.append(sql.substring(startPos, questionMarkPos));

      param = params[paramIndex];
      if (param instanceof String)
        buf.append("'").append(param).append("'");
      else
        buf.append(param);

      paramIndex++;
      startPos = questionMarkPos + 1;
    }
    buf.append(sql.substring(startPos));

    return buf.toString();
  }


 
  public static void rollbackNoException(Connection connection)
  {
    if (connection != null)
    {
      try
      {
        LOGGER.debug("Rolling back connection");
        connection.rollback();
      }
      catch (SQLException e)
      {
        LOGGER.warn("Rollback failed", e);
      }
    }
  }

  
  public static void closeNoException(Connection connection)
  {
    if (connection != null)
    {
      try
      {
        LOGGER.debug("Closing connection");
        connection.close();
      }
      catch (SQLException e)
      {
        LOGGER.warn("Exception lors de la clôture de la connexion", e);
      }
    }
  }

  private static void closeStatementNoException(Statement statement)
  {
    if (statement != null)
    {
      try
      {
        statement.close();
      }
      catch (SQLException e)
      {
        LOGGER.warn("on statement close: " + e.getMessage());
      }
    }
  }
 
  /**
   * The pool is returned even if JMX registration fails, because registerJmx only logs its errors.
   */
  public static ConnectionPool<JdbcPooledConnection> createPool(
	      ConfigurationAdaptator configurationAdaptator)
	      throws JdbcException
	  {
	    JdbcConnectionPoolFactory jdbcConnectionPoolFactory = new JdbcConnectionPoolFactory();
	    ConnectionPool<JdbcPooledConnection> cpi = jdbcConnectionPoolFactory.getAndInitializeConnectionPool(configurationAdaptator);
	    registerJmx(cpi, configurationAdaptator);
	    return cpi;
	  }

  
 private static void registerJmx(ConnectionPool<JdbcPooledConnection> cpi, ConfigurationAdaptator ca)
 {
   try
  {
     boolean registerJmx = ca.isRegisterJmx();
     if (registerJmx)
     {
      String appname = ca.getJmxApplicationName();
      PoolJmx jmx = new PoolJmx();
      jmx.expose(cpi, appname);
      // Every exposed PoolJmx stays referenced in jmxList for the life of the class. Vector makes
      // concurrent adds synchronized.
      jmxList.add(jmx);
     }
   }
   catch (Exception e)
   {
     // Exceptions are logged and not rethrown, so a JMX problem never prevents pool creation.
     LOGGER.error(e);
   }
 }

  /**
   * Creates a connection pool from a connection string URI following the
   * pattern :
   * <code>file://fichierDeConfig.xml#nomDeConnexion,nomDApplication</code>
   * <p>
   * <b>Note</b> : if the XML file has several "JdbcConnection" elements, the
   * "nomDeConnexion" reference must be used for declaring <b>which</b> database
   * connection pool should be created.
   * 
   * 
   * @param connectStringUri
   *          the connection string URI
   * @return a connection pool
   * @throws JdbcException
   * 
   * @see JdbcXmlReader
   */
  public static ConnectionPool<JdbcPooledConnection> createPool(
      String connectStringUri)
      throws JdbcException
  {
	  
	ConfigurationAdaptator ca = new ConfigurationAdaptator(connectStringUri);
	
    JdbcConnectionPoolFactory jdbcConnectionPoolFactory = new JdbcConnectionPoolFactory();
    ConnectionPool<JdbcPooledConnection> cpi = jdbcConnectionPoolFactory.getAndInitializeConnectionPool(ca);
    registerJmx(cpi, ca);
    return cpi;
  }

  
  public static ConnectionPool<JdbcPooledConnection> createPool(
      Properties properties, String appname)
      throws JdbcException
  {
	ConfigurationAdaptator ca = new ConfigurationAdaptator(properties, appname);
    JdbcConnectionPoolFactory jdbcConnectionPoolFactory = new JdbcConnectionPoolFactory();
    ConnectionPool<JdbcPooledConnection> cpi = jdbcConnectionPoolFactory.getAndInitializeConnectionPool(ca);
    registerJmx(cpi, ca);
    return cpi;
  }

  
  /**
   * Remaining rows are read before closing. Each step has its own try, so a failure in one step
   * still lets the next step run.
   */
  public static void closeQuietly(ResultSet rs)
  {
    if (rs != null)
    {

      try
      {
        int count = 0;
        while (rs.next())
          count++;

        if (count > 0)
        {
          LOGGER.debug("passed " + count + " remaining rows in the resultset");
        }

      }
      catch (SQLException e)
      {
        LOGGER.debug("next failed", e);
      }

      try
      {
        rs.clearWarnings();
      }
      catch (SQLException e)
      {
        LOGGER.debug("clearWarnings failed", e);
      }

      try
      {
        rs.close();
      }
      catch (SQLException e)
      {
        LOGGER.debug("resultset close failed", e);
      }

    }
  }

  public static <T> T executeHandlerQuery(PreparedStatement ps, ResultSetHandler<T> handler) throws JdbcException
  {
    T value = null;
    ResultSet rs = null;
    // execute applies the retry rules before any results are read. The statement is not closed
    // here; the caller owns it.
    execute(ps);
    try {
      // Update counts are skipped until the first ResultSet appears. The loop ends when
      // getMoreResults is false and the update count is -1, the JDBC end of results. Only the
      // first ResultSet reaches the handler.
      do
      {
        rs = ps.getResultSet();
        if (rs != null)
        {
          value = handler.handle(rs);
          break;
        }
      } while (ps.getMoreResults() || ps.getUpdateCount() != -1);
    } catch (SQLException e) {
      LOGGER.error("ERROR: " + ps.toString());
      throw new JdbcException(e);
    }
    // Having no ResultSet at all is an error, unlike readResulset, which returns null.
    if (rs == null)
    {
      LOGGER.error("ERROR: " + ps.toString());
      throw new JdbcException("no resultset");
    }
    return value;
  }

  public static <T> T executeHandlerQuery(Connection connection, String sql, ResultSetHandler<T> handler) throws JdbcException
  {
    T value = null;

    // This uses a plain Statement with no retry. The statement is always closed, so the handler
    // must finish reading before it returns.
    Statement st = createStatement(connection);
    ResultSet rs = null;
    try {
      st.execute(sql);
      do
      {
        rs = st.getResultSet();
        if (rs != null)
        {
          value = handler.handle(rs);
          break;
        }
      } while (st.getMoreResults() || st.getUpdateCount() != -1);
    } catch (SQLException e) {
      LOGGER.error("query: " + sql);
      throw new JdbcException(e);
    } finally {
      closeStatementNoException(st);
    }

    if (rs == null)
    {
      LOGGER.error("query: " + sql);
      throw new JdbcException("no resultset");
    }

    return value;
  }


  public static Statement createStatement(Connection con) throws JdbcException {
    try {
      Statement st = con.createStatement();
      configureTimeout(con, st);
      return st;
    } catch (SQLException e) {
      throw new JdbcException(e);
    }
  }

  /**
   * The timeout is applied after the parameters are bound. A parameter failure leaves the
   * statement unclosed.
   */
  public static PreparedStatement createPreparedStatement(
	      Connection con, String sqlStatement, Object... params)
	      throws JdbcException
  {
    try
    {
      PreparedStatement st = BdlPreparedStatement.createPreparedStatement(con, sqlStatement);
      setParameters(st, params);
      configureTimeout(con, st);
      return st;
    } catch (SQLException e) {
      throw new JdbcException(e);
    }
  }

  
  public static CallableStatement createCallableStatement(Connection con, String sqlStatement,
      Object... params) throws JdbcException {
    try
    {
      CallableStatement st =
	   BdlCallableStatement.createCallableStatement(con, sqlStatement);
      setParameters(st, params);
      configureTimeout(con, st);
      return st;
    } catch (SQLException e) {
      throw new JdbcException(e);
    }
  }

  
  public static void cleanAndCloseStatement(Statement statement)
  throws JdbcException
{
    // Warnings are read only when debug logging is enabled, but they are cleared in every case.
    if (LOGGER.isDebugEnabled())
    {
        try
        {
            SQLWarning warn = statement.getWarnings();
            while (warn != null)
            {
                LOGGER.debug("SQL Warning:");
                LOGGER.debug("State  : " + warn.getSQLState());
                LOGGER.debug("Message: " + warn.getMessage());
                LOGGER.debug("Error  : " + warn.getErrorCode());
                warn = warn.getNextWarning();
            }
        }
        catch (SQLException e)
        {
            // Ignored
        }
    }

    // All pending results are consumed before closing. The finally block still clears the
    // statement and closes it if this throws, and only the close failure is logged.
    try
    {
        // Consume all remaining results
        while (statement.getMoreResults() || statement.getUpdateCount() != -1)
        {
        }
    }
    catch (SQLException e)
    {
        LOGGER.error(e.getMessage() + " - " + statement.toString());
        throw new JdbcException("getMoreResults failure", e);
    }
    finally
    {
        try
        {
            statement.clearWarnings();
        }
        catch (SQLException e)
        {
        }

        try
        {
            statement.clearBatch();
        }
        catch (SQLException e1)
        {
        }

        try
        {
            statement.close();
        }
        catch (SQLException e2)
        {
            LOGGER.warn("on statement close: " + e2.getMessage() + " - "
                    + statement.toString() );
        }
    }

}
  /**
   * After the handler has run, one getMoreResults call moves past the ResultSet it read. The
   * statement stays open. If no ResultSet is found, the method returns null.
   */
  public static <T> T readResulset(Statement statement,
      ResultSetHandler<T> handler) throws SQLException
  {
    T value = null;
    try
    {
      do
      {
        ResultSet rs = statement.getResultSet();
        if (rs != null)
        {
          value = handler.handle(rs);
          statement.getMoreResults();
          return value;
        }
      } while (statement.getMoreResults() || statement.getUpdateCount() != -1);
    }
    catch (SQLException e)
    {
      LOGGER.error(statement.toString());
      throw e;
    }
    return value;
  }

  /**
   * With warnings false, the handler is told to disable its warnings.
   */
  public static <T> List<T> readResulset(Statement statement, Class<T> clazz, boolean warnings)
      throws SQLException
  {
    BeanListHandler<T> handler = new BeanListHandler<T>(clazz);
    if (!warnings)
    {
      handler.disableWarnings();
    }
    return readResulset(statement, handler);
  }

  /**
   * This reads the first ResultSet with BeanHandler instead of BeanListHandler. The warnings flag
   * works the same way as in readResulset.
   */
  public static <T> T readSingleRow(Statement statement, Class<T> clazz, boolean warnings)
      throws SQLException
  {
    BeanHandler<T> handler = new BeanHandler<T>(clazz);
    if (!warnings)
    {
      handler.disableWarnings();
    }
    return readResulset(statement, handler);
  }

}
