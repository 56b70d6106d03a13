package lu.solronix.utils.daohelper;

import java.sql.Connection;

import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

/**
 * Servant à exécuter des requêtes ne renvoyant rien.
 */
public class DaoQueryNoResult {

    /** Execution d'une requête préparée sans résultat Set. */
    public int executePrepared(final Connection connection, final String sql, final DaoQueryStatus status,
            final Object[] params) throws JdbcException {
        // Contrôler les paramètres
        if (params == null) {
            // Only params is checked; there is no result type in this method.
            SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERS_NULL, LOG, status, null);
        }
        // Execution
        int rowcount = -1;
        // The -1 only satisfies definite assignment. A normal return from the executor always
        // overwrites it.
        try {
            SqlExecutorPrepared<Object> se = new SqlExecutorPrepared<Object>();
            rowcount = se.executeWithoutResultSet(connection, sql, params, status);
        } catch (final JdbcException e) {
            LOG.error(SqlUtils.formatException(e));
            throw e;
        }
        return rowcount;
    }

    /** Execution d'une procédure stockée avec param IN/OUT sans résultat Set. */
    public void executeCallable(final Connection connection, final String sql, final DaoQueryStatusCallable status,
            final Object[] paramsIn, final DaoQueryParameter[] paramsOut) throws JdbcException {
        // Contrôler les paramètres
        if (paramsIn == null || paramsOut == null) {
            SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERS_NULL, LOG, status, null);
        }
        // Execution
        try {
            // Enregistrement des paramètres de sortie
            for (final DaoQueryParameter outParam : paramsOut) { // DaoQueryParameter
                status.registerProcOutputParameter(outParam);
            }
            SqlExecutorCallable<Object> se = new SqlExecutorCallable<Object>();
            // Object.class is passed only to satisfy the generic signature. Any rows returned are
            // discarded.
            se.execute(Object.class, connection, SqlUtils.formatSql(sql), paramsIn, status);
        } catch (final JdbcException e) {
            LOG.error(SqlUtils.formatException(e));
            throw e;
        }
    }

    // Logger statique
    private static final Logger LOG = LoggingHelper.getBdlLogger(DaoQueryNoResult.class);

}
