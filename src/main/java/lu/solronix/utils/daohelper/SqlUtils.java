package lu.solronix.utils.daohelper;

import lu.solronix.util.jdbc.exception.JdbcException;

import org.apache.log4j.Logger;

/**
 * Fonctions utilitaires des exécuteurs de requêtes.
 *
 * @see SqlErrors
 */
final class SqlUtils {

    /**
     * Classe utilitaire non instanciable.
     */
    private SqlUtils() {
    }

    /**
     * Enregistrer l'erreur dans l'état de la requête, la tracer et lever l'exception correspondante.
     *
     * @param error Erreur rencontrée
     * @param log Logger de l'appelant
     * @param status Etat de la requête
     * @param cause Cause de l'erreur, peut être nulle
     * @throws JdbcException Toujours
     */
    static void throwJdbcException(final SqlError error, final Logger log, final DaoQueryStatus status,
            final Exception cause) throws JdbcException {
        // Without a cause, the error is recorded without a message.
        if (cause == null) {
            status.setError(error);
        } else {
            status.setError(error, cause.getMessage());
        }
        // The log line holds the error and the whole status.
        log.error(error + " " + status);
        // Never returns normally. Callers rely on this to leave their catch blocks and to know
        // their variables are set afterwards.
        throw new JdbcException(error.getErrMsg(), cause);
    }

    /** Détail d'une exception et de ses causes, pour les logs. */
    static String formatException(final JdbcException e) {
        return DaoQueryUtils.getMessageStack(e);
    }

    /** Transformer le texte d'un appel en appel JDBC : <code>x</code> devient <code>{call x}</code>. */
    static String formatSql(final String sql) {
        final String text = sql.trim();
        // Trimmed first. "proc(?)" becomes "{call proc(?)}"; "{? = call proc(?)}" is kept
        // unchanged.
        return text.startsWith("{") ? text : "{call " + text + "}";
    }

}
