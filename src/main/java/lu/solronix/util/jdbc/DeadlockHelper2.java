package lu.solronix.util.jdbc;

import lu.solronix.util.jdbc.exception.TransactionAbortedException;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.ConnectionPool;

import org.apache.log4j.Logger;

/**
 * Public class used to 'execute' a TransactionBody which is retryable in case
 * of a deadlock.<br>
 * Number of retries and interval between retries must be set when helper
 * instantiated.
 * 
 *
 */
public class DeadlockHelper2 {

  private static Logger LOGGER = LoggingHelper.getBdlLogger(DeadlockHelper2.class);

  private ConnectionPool<JdbcPooledConnection> connectionPool;
  private int retryInterval;
  private int retryCount;

  /**
   * @param connectionPool
   *          the pool chosen to get/release a connection to/from
   * @param retryInterval
   *          interval in ms between retries (0 means forbidden)
   * @param retryCount
   *          maximum number of retries (negative means forbidden)
   */
  public DeadlockHelper2(final ConnectionPool<JdbcPooledConnection> connectionPool, final int retryInterval,
      final int retryCount) {
    this.connectionPool = connectionPool;

    // Both limits are validated once here because they cannot be changed afterwards.
    if (retryInterval <= 0) {
      throw new IllegalArgumentException("retryInterval cannot be negative or zero");
    }
    this.retryInterval = retryInterval;

    if (retryCount < 0) {
      throw new IllegalArgumentException("retryCount cannot be negative");
    }
    this.retryCount = retryCount;

  }

  /**
   * Execute the transaction and commit it; roll back on failure. The
   * connection is closed after each attempt.
   * 
   * @param transaction
   *          the transaction to execute
   * @exception Exception
   *              could be
   *              <ul>
   *              <li>the TransactionAbortedException which was the cause of the
   *              attempt failure</li>
   *              <li>an exception if connection could not be obtained</li>
   *              </ul>
   */
  public void execute(final TransactionBody transaction) throws Exception {

    boolean retrying = true;
    int essai = 1;
    do {
      JdbcPooledConnection connection = connectionPool.getConnection();
      try {
        transaction.execute(connection);
        // Inside the try, so an exception from commit is handled by the same rollback paths as one
        // from the body.
        connection.commit();

        retrying = false;
        if (essai > 1) {
          LOGGER.info("Transaction réussie à la tentative no " + essai);
        }

      } catch (TransactionAbortedException e) {
        // The rollback comes before the retry decision, so no partial work carries into the next
        // attempt or leaks when the exception is rethrown.
        JdbcHelper.rollbackNoException(connection);

        // With retryCount N there are at most N+1 attempts; retryCount 0 means one attempt and no
        // retry.
        if (essai <= retryCount && e.isRetryable()) {
          LOGGER.warn("Erreur détectée, re-tentative de la transaction dans " + retryInterval + "ms, essai " + essai
              + "/" + retryCount, e);
          essai++;

          try {
            Thread.sleep(retryInterval);
          } catch (InterruptedException ie) {
            // retry at once
          }

        } else {
          LOGGER.error("Erreur détectée, pas de re-tentative");
          throw e;
        }

      } catch (Exception e) {
        JdbcHelper.rollbackNoException(connection);
        throw e;

      } finally {
        // Each attempt closes its connection, and the next attempt asks the pool for a new one.
        JdbcHelper.closeNoException(connection);
      }

    } while (retrying);

  }

}
