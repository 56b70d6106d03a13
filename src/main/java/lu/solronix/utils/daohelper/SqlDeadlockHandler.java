package lu.solronix.utils.daohelper;

import java.sql.Connection;
import java.sql.SQLException;

import lu.solronix.util.jdbc.exception.ConnectionResetException;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.exception.TransactionAbortedException;

import org.apache.log4j.Logger;

/**
 * Servant à traiter les erreurs SQL liées aux deadlocks.
 */
final class SqlDeadlockHandler {

    /**
     * This is the wait before the caller retries an autocommit statement after a deadlock.
     */
    final static long DEADLOCK_RETRY_DELAY = 1000; // en millisecondes

    /**
     * Classe utilitaire non instanciable.
     */
    private SqlDeadlockHandler() {
    }

    /**
     * Traitement des exceptions JDBC.
     * <p>
     * 1) connexion réinitialisée : TransactionAbortedException
     * 2) deadlock en autocommit : attente avant retry par l'appelant (JdbcException si l'attente est interrompue)
     * 3) deadlock dans une transaction : TransactionAbortedException
     * 4) autre erreur : JdbcException
     */
    static void handleException(final Connection connection, final String msg, final SQLException e,
            final Logger logger) throws JdbcException {
        // Connexion réinitialisée
        if (e instanceof ConnectionResetException) {
            // A reset connection is handled first, before getAutoCommit is called on it.
            throw new TransactionAbortedException("Connection reset", e);
        }
        // Extraction
        int errCode = e.getErrorCode();
        boolean autoCommit;
        try {
            autoCommit = connection.getAutoCommit();
        } catch (SQLException se) {
            // Failing to read autoCommit is reported as retryable.
            throw new JdbcException(se, true);
        }
        // Si deadlock détecté...
        if (errCode == SYBASE_ERROR_DEADLOCK) {
            // Prévision d'un retry de la transaction
            if (autoCommit) {
                if (logger != null) {
                    logger.warn("Deadlock detecte: autoCommit=true -> retry dans " + DEADLOCK_RETRY_DELAY + " ms");
                }
                try {
                    // This is the only path that returns normally. The caller is expected to retry
                    // the statement after this pause.
                    Thread.sleep(DEADLOCK_RETRY_DELAY);
                } catch (InterruptedException ie) {
                    if (logger != null) {
                        logger.warn("handleException() - InterruptedException");
                    }
                    // Pas de retry : l'interruption est rendue à l'appelant
                    Thread.currentThread().interrupt();
                    // The interrupt flag is restored before throwing, so code further up can still
                    // see the interruption.
                    throw new JdbcException(msg, e);
                }
            } else {
                // On a plus le droit de retenter...
                if (logger != null) {
                    logger.warn("Deadlock detecte: autoCommit=false -> pas de retry");
                }
                // Inside a transaction, retrying the single statement cannot stand in for the
                // whole transaction, so it is aborted instead.
                throw new TransactionAbortedException("Deadlock within transaction", e);
            }
        } else {
            // Ce n'est pas un deadlock...
            throw new JdbcException(msg, e);
        }
    }

    // Constantes Sybase
    final static int SYBASE_ERROR_DEADLOCK = 1205;

}
