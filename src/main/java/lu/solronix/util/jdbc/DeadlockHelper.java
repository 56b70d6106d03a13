package lu.solronix.util.jdbc;

import lu.solronix.util.jdbc.exception.TransactionAbortedException;
import lu.solronix.util.jdbcpool.JdbcPooledConnection;
import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.ConnectionPool;

import org.apache.log4j.Logger;

/**
 * Public class used to 'execute' a TransactionBody which is retryable in case
 * of a deadlock.<br>
 * The number of retries, the interval between retries defaults to predefined
 * values which can be changed.
 * 
 *
 */
public class DeadlockHelper {

  private static Logger LOGGER = LoggingHelper.getBdlLogger(DeadlockHelper.class);

  /**
   * Each attempt takes its own connection from this pool and releases it back afterwards.
   */
  private ConnectionPool<JdbcPooledConnection> connectionPool;
  private int retryInterval = 1000;
  /**
   * Five retries allow up to six attempts. With the default 1000 ms interval, that is about 5 s of
   * waiting in the worst case.
   */
  private int retryCount = 5;

  /**
   * @param connectionPool
   */
  public DeadlockHelper(final ConnectionPool<JdbcPooledConnection> connectionPool) {
    this.connectionPool = connectionPool;
  }

  /**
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

    boolean ok = false;
    int essai = 1;
    do {
      // Obtained outside the try, so a failure to get a connection leaves nothing to release.
      JdbcPooledConnection connection = connectionPool.getConnection();
      try {
        transaction.execute(connection);

        ok = true;
        if (essai > 1) {
          LOGGER.info("Transaction réussie à la tentative no " + essai);
        }

      } catch (TransactionAbortedException e) {

        // essai counts attempts from 1. With retryCount 5, attempts 1 to 5 may retry, and a
        // failure on attempt 6 is rethrown.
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

      } finally {
        try {
          // Runs after every attempt, successful or not. A release failure is only logged so it
          // cannot mask the transaction's own outcome.
          connectionPool.releaseConnection(connection);
        } catch (Exception e) {
          LOGGER.warn("releaseConnection failed", e);
        }

      }

    } while (!ok);

  }

  /**
   * Set retry's interval between attempts
   * 
   * @param retryInterval
   *          an interval in milliseconds (0 forbidden)
   */
  public void setRetryInterval(final int retryInterval) {
    if (retryInterval <= 0) {
      throw new IllegalArgumentException("cannot be negative or zero");
    }
    this.retryInterval = retryInterval;
  }

  /**
   * Set max number of retries in case of deadlock
   * 
   * @param retryCount
   *          0 for no retries (negative forbidden)
   */
  public void setRetryCount(final int retryCount) {
    if (retryCount < 0) {
      throw new IllegalArgumentException("cannot be negative");
    }
    this.retryCount = retryCount;
  }
}
