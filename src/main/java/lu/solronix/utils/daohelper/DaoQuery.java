package lu.solronix.utils.daohelper;

import java.sql.Connection;
import java.util.List;

import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.log.LoggingHelper;

import org.apache.log4j.Logger;

/**
 * Servant à exécuter des requêtes.
 *
 * @param <TItems> Type de retour
 */
public class DaoQuery<TItems> {

    /**
     * The flag is read at each execution, so disableBeanWarnings affects only the calls made after
     * it.
     */
    private boolean beanWarnings = true;

    /**
     * Désactiver les warnings liés à l'initialisation du Bean.
     * <p>
     * Le flag est transmis à <code>SqlExecutorPrepared</code> et <code>SqlExecutorCallable</code> à chaque exécution
     * de requête. Les warnings sont activés par défaut.
     */
    public void disableBeanWarnings() {
        this.beanWarnings = false;
    }

    /**
     * Exécuter une requête SQL préparée.
     *
     * @param connection Connexion JDBC
     * @param sql Description de la requête à exécuter
     * @param status Etat de la requête après exécution
     * @param resultType Classe de résultats
     * @param params Liste des paramètres de la requête (dans l'ordre)
     * @return Liste des *resultType*
     * @throws JdbcException En cas d'erreur
     */
    public List<TItems> executePrepared(final Connection connection, final String sql, final DaoQueryStatus status,
            final Class<TItems> resultType, final Object[] params) throws JdbcException {
        // Initialisation
        List<TItems> rows = null;
        // Requêtes invalides
        if (params == null) {
            // params is checked before resultType. When both are null, the reported error is
            // ERR_INPUT_PARAMETERS_NULL (code 10), not 18.
            SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERS_NULL, LOG, status, null);
        } else if (resultType == null) {
            // paramètres non nuls mais classe résultats nulle
            SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERIZED_TYPE_NULL, LOG, status, null);
        }
        // Exécution
        try {
            SqlExecutorPrepared<TItems> se = new SqlExecutorPrepared<TItems>();
            // A new executor is built on every call, so no executor state is shared between calls
            // or threads.
            se.setBeanWarnings(beanWarnings);
            rows = se.execute(resultType, connection, sql, params, status);
        } catch (final JdbcException e) {
            // The error is logged here and then rethrown unchanged, so callers that also log will
            // see it twice.
            LOG.error(SqlUtils.formatException(e));
            throw e;
        }
        return rows;
    }

    /**
     * Exécuter une procédure stockée sans paramètre de sortie.
     * <p>
     * Si vous souhaitez utiliser des paramètres de sortie, vous devez utiliser la version qui accepte les
     * <code>DaoQueryParameter</code>.
     *
     * @param connection Connexion JDBC
     * @param sql Description de la requête à exécuter
     * @param status Etat de la requête après exécution
     * @param resultType Classe de résultats
     * @param params Liste des paramètres de la requête (dans l'ordre)
     * @return Liste des *resultType*
     * @throws JdbcException En cas d'erreur
     */
    public List<TItems> executeCallable(final Connection connection, final String sql, final DaoQueryStatus status,
            final Class<TItems> resultType, final Object[] params) throws JdbcException {
        // Initialisation
        List<TItems> rows = null;
        // Requêtes invalides
        if (params == null) {
            SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERS_NULL, LOG, status, null);
        } else if (resultType == null) {
            // paramètres non nuls mais classe résultats nulle
            SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERIZED_TYPE_NULL, LOG, status, null);
        }

        // Exécution
        try {
            SqlExecutorCallable<TItems> se = new SqlExecutorCallable<TItems>();
            se.setBeanWarnings(beanWarnings);
            // Callable SQL goes through SqlUtils.formatSql, unlike executePrepared, which passes
            // sql as given.
            rows = se.execute(resultType, connection, SqlUtils.formatSql(sql), params, status);
        } catch (final JdbcException e) {
            LOG.error(SqlUtils.formatException(e));
            throw e;
        }
        return rows;
    }

    /**
     * Exécuter une procédure stockée avec paramètres de sortie.
     * <p>
     * Découpage supplémentaire des paramètres en entrée (IN) et sortie (OUT). Nécessite de renseigner :
     * <ul>
     * <li>Un tableau des paramètres en entrée (type Object)</li>
     * <li>Un tableau des paramètres en sortie (type DaoQueryParameter)</li>
     * </ul>
     * Après avoir exécuté la requête, on peut retrouver les valeurs des paramètres de sortie dans le
     * <code>status</code>.
     *
     * @param connection Connexion JDBC
     * @param sql Description de la requête à exécuter
     * @param status Etat de la requête après exécution
     * @param resultType Classe de résultats
     * @param paramsIn Liste des paramètres d'entrée de la requête (dans l'ordre), Object
     * @param paramsOut Liste des paramètres de sortie de la requête (dans l'ordre), DaoQueryParameter
     * @return Liste des *resultType*
     * @throws JdbcException En cas d'erreur
     */
    public List<TItems> executeCallable(final Connection connection, final String sql,
            final DaoQueryStatusCallable status, final Class<TItems> resultType, final Object[] paramsIn,
            final DaoQueryParameter[] paramsOut) throws JdbcException {
        // Initialisation
        List<TItems> rows = null;
        // Requêtes invalides
        if (paramsIn == null || paramsOut == null) {
            // Both the IN and the OUT arrays must be non-null. An empty OUT array is accepted.
            SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERS_NULL, LOG, status, null);
        } else if (resultType == null) {
            // paramètres non nuls mais classe résultats nulle
            SqlUtils.throwJdbcException(SqlErrors.ERR_INPUT_PARAMETERIZED_TYPE_NULL, LOG, status, null);
        }
        try {
            // Enregistrement des paramètres de sortie
            for (final DaoQueryParameter outParam : paramsOut) { // DaoQueryParameter
                // OUT parameters are stored in the status, keyed by name, before execution. A
                // repeated name replaces the earlier parameter.
                status.registerProcOutputParameter(outParam);
            }
            // Exécution
            SqlExecutorCallable<TItems> se = new SqlExecutorCallable<TItems>();
            se.setBeanWarnings(beanWarnings);
            // Only paramsIn is passed as bind values; the OUT parameters reach the executor
            // through the status.
            rows = se.execute(resultType, connection, SqlUtils.formatSql(sql), paramsIn, status);
        } catch (final JdbcException e) {
            LOG.error(SqlUtils.formatException(e));
            throw e;
        }
        return rows;
    }

    // Logger statique
    private static final Logger LOG = LoggingHelper.getBdlLogger(DaoQuery.class);

}
