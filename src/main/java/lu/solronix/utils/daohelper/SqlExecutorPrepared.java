package lu.solronix.utils.daohelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.exception.TransactionAbortedException;
import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

/**
 * Exécute une requête préparée (<code>BdlPreparedStatement</code>) et renseigne son état : requête exécutée, nombre
 * de lignes, statistiques et erreur éventuelle.
 *
 * @param <T> Type des beans construits à partir des lignes
 */
class SqlExecutorPrepared<T> {

    /** Activer ou désactiver les warnings liés à l'initialisation du Bean. */
    void setBeanWarnings(final boolean beanWarnings) {
        this.beanWarnings = beanWarnings;
    }

    /**
     * Exécuter la requête et convertir les lignes de son premier ResultSet en beans.
     *
     * @return Liste des *resultType*
     * @throws JdbcException En cas d'erreur, enregistrée dans <code>status</code>
     */
    List<T> execute(final Class<T> resultType, final Connection connection, final String sql, final Object[] params,
            final DaoQueryStatus status) throws JdbcException {
        // prepare either returns a statement or throws, so the finally block never sees null.
        final PreparedStatement statement = prepare(connection, sql, params, status);
        try {
            executeStatement(connection, statement, status);
            return readRows(resultType, statement, status);
        } finally {
            close(statement, status);
        }
    }

    /**
     * Exécuter une requête sans ResultSet.
     *
     * @return Nombre de lignes mises à jour
     * @throws JdbcException En cas d'erreur, enregistrée dans <code>status</code>
     */
    int executeWithoutResultSet(final Connection connection, final String sql, final Object[] params,
            final DaoQueryStatus status) throws JdbcException {
        final PreparedStatement statement = prepare(connection, sql, params, status);
        // Assigned only on success; the catch always throws.
        int rowCount = -1;
        try {
            executeStatement(connection, statement, status);
            // getUpdateCount gives -1 when the statement produced a result set. That value is
            // stored and returned as is.
            rowCount = statement.getUpdateCount();
            status.setRowCount(rowCount);
        } catch (final SQLException e) {
            SqlUtils.throwJdbcException(SqlErrors.ERR_STATEMENT_EXECUTION, LOG, status, e);
        } finally {
            close(statement, status);
        }
        return rowCount;
    }

    /**
     * Exécuter le statement; un deadlock en autoCommit est retenté.
     */
    void executeStatement(final Connection connection, final PreparedStatement statement,
            final DaoQueryStatus status) throws JdbcException {
        // Taken before the loop, so the execution time includes every retry.
        final long start = System.currentTimeMillis();
        boolean executed = false;
        while (!executed) {
            try {
                statement.execute();
                executed = true;
            } catch (final SQLException e) {
                try {
                    // If the handler returns normally, the statement runs again. Only success or a
                    // thrown exception ends the loop.
                    SqlDeadlockHandler.handleException(connection, statement.toString(), e, LOG);
                } catch (final TransactionAbortedException tae) {
                    // La transaction doit être rejouée par l'appelant
                    status.setError(SqlErrors.ERR_STATEMENT_EXECUTION, e.getMessage());
                    // Rethrown as is, not through throwJdbcException, so the caller can still
                    // recognise it as retryable. The error is recorded but not logged here.
                    throw tae;
                } catch (final JdbcException je) {
                    // Wraps the original SQLException, not the handler's exception.
                    SqlUtils.throwJdbcException(SqlErrors.ERR_STATEMENT_EXECUTION, LOG, status, e);
                }
            }
        }
        if (status.hasStatsEnabled()) {
            status.getStats().setExecutionTime(System.currentTimeMillis() - start);
        }
    }

    /**
     * Convertir les lignes du premier ResultSet en beans.
     */
    List<T> readRows(final Class<T> resultType, final Statement statement, final DaoQueryStatus status)
            throws JdbcException {
        // The read time includes the bean conversion.
        final long start = System.currentTimeMillis();
        List<T> rows = null;
        try {
            rows = JdbcHelper.readResulset(statement, resultType, beanWarnings);
        } catch (final SQLException e) {
            SqlUtils.throwJdbcException(SqlErrors.ERR_PROC_RESULT_SET, LOG, status, e);
        }
        // null means the statement had no result set. The empty list gives a row count of 0.
        if (rows == null) {
            // Pas de ResultSet
            rows = new ArrayList<T>();
        }
        status.setRowCount(rows.size());
        if (status.hasStatsEnabled()) {
            status.getStats().setReadTime(System.currentTimeMillis() - start);
        }
        return rows;
    }

    /**
     * Enregistrer la requête exécutée, avec ses valeurs, et fermer le statement (sans lire ses résultats restants
     * après une erreur).
     */
    void close(final Statement statement, final DaoQueryStatus status) throws JdbcException {
        // Recorded before closing, while the statement can still give its text.
        status.setExecutedSql(statement.toString());
        // Results are cleaned only after a success. On error, a failed close is only logged, so it
        // never replaces the exception already propagating.
        if (!status.hasError()) {
            JdbcHelper.cleanAndCloseStatement(statement);
            return;
        }
        try {
            statement.close();
        } catch (final SQLException e) {
            LOG.warn("Fermeture du statement impossible", e);
        }
    }

    // Création du statement avec ses paramètres
    private PreparedStatement prepare(final Connection connection, final String sql, final Object[] params,
            final DaoQueryStatus status) throws JdbcException {
        PreparedStatement statement = null;
        try {
            statement = JdbcHelper.createPreparedStatement(connection, sql, params);
        } catch (final JdbcException e) {
            // Always throws, so this method never returns null.
            SqlUtils.throwJdbcException(SqlErrors.ERR_STATEMENT_EXECUTION, LOG, status, e);
        }
        return statement;
    }

    // Warnings liés à l'initialisation du Bean
    private boolean beanWarnings = true;

    // Logger statique
    private static final Logger LOG = LoggingHelper.getBdlLogger(SqlExecutorPrepared.class);

}
