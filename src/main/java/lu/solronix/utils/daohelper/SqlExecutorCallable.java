package lu.solronix.utils.daohelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.statement.BdlPreparedStatement;
import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

/**
 * Exécute une procédure stockée (<code>BdlCallableStatement</code>) : paramètres de sortie et code de retour
 * (<code>{? = call ...}</code>) lus dans un <code>DaoQueryStatusCallable</code>.
 *
 * @param <T> Type des beans construits à partir des lignes
 */
final class SqlExecutorCallable<T> extends SqlExecutorPrepared<T> {

    /**
     * Exécuter la procédure : les paramètres de sortie du status sont enregistrés, les paramètres d'entrée occupent
     * dans l'ordre les positions restées libres.
     *
     * @return Liste des *resultType* lus dans le premier ResultSet
     * @throws JdbcException En cas d'erreur, enregistrée dans <code>status</code>
     */
    @Override
    List<T> execute(final Class<T> resultType, final Connection connection, final String sql, final Object[] params,
            final DaoQueryStatus status) throws JdbcException {
        // A plain DaoQueryStatus is accepted. No out parameters are registered and no return code
        // is stored.
        final DaoQueryStatusCallable callableStatus = status instanceof DaoQueryStatusCallable
                ? (DaoQueryStatusCallable) status : null;
        final Collection<DaoQueryParameter> outParams = callableStatus == null
                ? Collections.<DaoQueryParameter>emptyList() : callableStatus.getProcOutputParameters().values();
        // The return code is recognised only when the text starts exactly with "{?". It is then
        // read from position 1.
        final boolean hasReturnCode = sql.startsWith("{?");

        CallableStatement statement = null;
        try {
            // throwJdbcException always throws, so the statement is non-null past this block.
            statement = JdbcHelper.createCallableStatement(connection, sql);
        } catch (final JdbcException e) {
            SqlUtils.throwJdbcException(SqlErrors.ERR_STATEMENT_EXECUTION, LOG, status, e);
        }
        try {
            // Paramètres de sortie et code de retour
            try {
                for (final DaoQueryParameter outParam : outParams) {
                    statement.registerOutParameter(outParam.getIndex(), outParam.getSqlType());
                }
                if (hasReturnCode) {
                    // Registered as INTEGER because it is read back with getInt(1).
                    statement.registerOutParameter(1, Types.INTEGER);
                }
            } catch (final SQLException e) {
                SqlUtils.throwJdbcException(SqlErrors.ERR_PROC_OUT_PARAM_REG, LOG, status, e);
            }
            // Paramètres d'entrée
            try {
                for (final Object param : params) {
                    // Relies on the callable statement from JdbcHelper being a
                    // BdlPreparedStatement. The input positions come from nextParamIndex, not from
                    // the loop.
                    JdbcHelper.setParam(statement, ((BdlPreparedStatement) statement).nextParamIndex(), param);
                }
            } catch (final JdbcException e) {
                SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERS, LOG, status, e);
            }
            executeStatement(connection, statement, status);
            // Only the first result set becomes beans.
            final List<T> rows = readRows(resultType, statement, status);
            // Résultats suivants ignorés, puis lecture des paramètres de sortie
            try {
                // Every remaining result set and update count is consumed before the out
                // parameters are read, since drivers may deliver them only then. The loop stops
                // when getMoreResults is false and the update count is -1.
                while (statement.getMoreResults() || statement.getUpdateCount() != -1) {
                    LOG.debug("Résultat ignoré");
                }
                for (final DaoQueryParameter outParam : outParams) {
                    outParam.setValue(statement.getObject(outParam.getIndex()));
                }
            } catch (final SQLException e) {
                SqlUtils.throwJdbcException(SqlErrors.ERR_PROC_OUT_PARAM_GET, LOG, status, e);
            }
            // The return code can only be stored in a callable status. It is registered even when
            // there is none.
            if (hasReturnCode && callableStatus != null) {
                try {
                    callableStatus.setProcReturnCode(statement.getInt(1));
                } catch (final SQLException e) {
                    SqlUtils.throwJdbcException(SqlErrors.ERR_PROC_RETURN_CODE, LOG, status, e);
                }
            }
            return rows;
        } finally {
            // Runs on every path, including the exceptions above, and records the executed SQL.
            close(statement, status);
        }
    }

    // Logger statique
    private static final Logger LOG = LoggingHelper.getBdlLogger(SqlExecutorCallable.class);

}
