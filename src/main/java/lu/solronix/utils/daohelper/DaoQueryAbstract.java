package lu.solronix.utils.daohelper;

import java.sql.Connection;
import java.util.List;

import lu.solronix.util.jdbc.exception.JdbcException;

/**
 * Superclasse servant à factoriser une requête SQL avant exécution.
 * <p>
 * Les paramètres d'entrée sont préparés sous forme de tableau <code>Object[]</code>.
 *
 * @param <T> Type de données retournées
 */
public abstract class DaoQueryAbstract<T> {

    /**
     * Exécuter la requête.
     *
     * @param connection Connexion JDBC du pool
     * @param status Etat de la requête après exécution
     * @return Liste des *resultType*
     * @throws JdbcException En cas d'erreur
     */
    public abstract List<T> invoke(Connection connection, DaoQueryStatus status) throws JdbcException;

    /**
     * Obtenir la liste des paramètres de la requête.
     *
     * @return Tableau des paramètres
     */
    public Object[] getSqlParameters() {
        // This returns the stored array itself, so changes made by the caller show up in later
        // executions.
        return this.sqlParameters;
    }

    /**
     * Modifier les paramètres de la requête.
     *
     * @param parameters Tableau des paramètres
     */
    public void setSqlParameters(Object[] parameters) {
        this.sqlParameters = parameters;
    }

    /**
     * Réinitialiser les paramètres de la requête.
     */
    public void clearSqlParameters() {
        this.sqlParameters = null;
    }

    // Tableau des paramètres de la requête
    private Object[] sqlParameters = null;

    /**
     * Méthode utilitaire permettant de transformer un tableau d'objets en une chaîne de caractères.
     * <p>
     * Elle appelle automatiquement la méthode <code>toString()</code> sur tous les éléments du tableau.
     * <p>
     * Exemple : <code>arrayToString(.. , ", ", "'")</code> rend : <code>'je', 'tu', 'il'</code>.
     *
     * @param arr Tableau d'objets à convertir
     * @param separator Séparateur des éléments, si nul alors aucun séparateur
     * @param delimiter Délimiter d'un élément, si nul alors n'en rajoute pas
     * @return Chaîne de caractères résultante
     */
    protected String arrayToString(final Object[] arr, final String separator, final String delimiter) {
        // A null array gives null rather than an empty string. A null element throws
        // NullPointerException when toString is called on it.
        String sep = separator;
        if (arr == null) {
            return null;
        }
        // With no separator, the elements are joined back to back.
        if (sep == null) {
            sep = "";
        }
        StringBuffer buf = new StringBuffer();
        // Example: {"je","tu","il"} with ", " and "'" builds "'je', 'tu', 'il', " (18 chars).
        // Cutting the last 2 gives "'je', 'tu', 'il'".
        for (final Object obj : arr) {
            // Insertion du délimiteur
            if (delimiter != null) {
                buf.append(delimiter);
            }
            // Ajout de l'objet
            buf.append(obj.toString());
            // Insertion du délimiteur
            if (delimiter != null) {
                buf.append(delimiter);
            }
            // Séparateur
            buf.append(sep);
        }
        // Retrait du dernier séparateur
        if (arr.length > 0) {
            // The guard keeps an empty array from shrinking the buffer. An empty array therefore
            // returns "".
            buf.setLength(buf.length() - sep.length());
        }
        return buf.toString();
    }

}
