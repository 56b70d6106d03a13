package lu.solronix.utils.daohelper;

/**
 * Classe réutilisable stockant les informations d'état d'une requête SQL.
 * <p>
 * Cette classe est toujours présente pour les requêtes prepared, callable et callable avec paramètres de sortie. Elle
 * contient notamment :
 * <ul>
 * <li>Le code d'erreur : null signifie qu'aucune erreur n'a été rencontrée</li>
 * <li>La requête SQL effectivement exécutée</li>
 * <li>Le nombre de lignes impactées par la requête</li>
 * <li>Un flag pour activer ou non les statistiques de requête, instances de <code>DaoQueryStats</code></li>
 * </ul>
 * <p>
 * Pour accéder aux informations d'erreur, on peut utiliser <code>if (!status.hasError())</code> ou
 * <code>(status.getErrorCode() == null)</code>.
 */
public class DaoQueryStatus {

    /** Constructeur, initialisation. */
    public DaoQueryStatus() {
        // The no-argument form enables statistics.
        this.init(true);
    }

    /** Constructeur, initialisation avec flag de statistiques. */
    public DaoQueryStatus(final boolean enableStatistics) {
        this.init(enableStatistics);
    }

    /** Requête SQL exécutée. */
    public String getExecutedSql() {
        return this.executedSql;
    }

    /** Possède-t-on une erreur ? */
    public boolean hasError() {
        // An error code of 0 still counts as an error; only null means success.
        return this.errorCode != null;
    }

    /** Code d'erreur SQL : null si pas d'erreur. */
    public Integer getErrorCode() {
        return this.errorCode;
    }

    /** Message d'erreur SQL : null si pas d'erreur. */
    public String getErrorMsg() {
        return this.errorMsg;
    }

    /** Nombre de lignes impactées par la requête. */
    public Integer getRowCount() {
        return this.rowCount;
    }

    /** Possède-t-on des statistiques ? */
    public boolean hasStatsEnabled() {
        return this.stats != null;
    }

    /** Statistiques de l'exécution de la requête. */
    public DaoQueryStats getStats() {
        return this.stats;
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("[");
        // Résultat
        if (errorCode == null) {
            // toString gives, for example, "[OK  {SQL=unknown}]" (with two spaces) or "[ERR #12
            // (Query execution error) {SQL=...}]".
            buf.append("OK ");
        } else {
            buf.append("ERR #").append(errorCode).append(" (").append(errorMsg).append(')');
        }
        // SQL Exécuté
        buf.append(" {SQL=").append(executedSql == null ? "unknown" : executedSql).append("}");
        // Statistiques, si présentes
        if (hasStatsEnabled()) {
            buf.append(" ").append(stats.toString());
        }
        buf.append("]");
        return buf.toString();
    }

    /** Modificateur. */
    protected void setExecutedSql(final String sqlString) {
        executedSql = sqlString;
    }

    /** Modificateur. */
    protected void setRowCount(final int rowCount) {
        // rowCount stays null until this is called, so a null row count means it was never set.
        this.rowCount = rowCount;
    }

    /** Modificateur. */
    protected void setError(final int errorCode, final String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** Modificateur. */
    protected void setError(final SqlError error) {
        // On n'écrase pas une erreur existante
        // Ceci permet de conserver l'erreur qui a déclenché le rattrapage
        if (!hasError()) {
            setError(error.getErrCode(), error.getErrMsg());
        }
    }

    /** Modificateur. */
    protected void setError(final SqlError error, final String detailedErrMsg) {
        // The detail is appended even when an earlier error was kept. The text then reads
        // "<earlier message> : reason is <detail>", and each further call appends again.
        setError(error);
        // On complète systématiquement la description
        errorMsg = errorMsg + " : reason is " + detailedErrMsg;
    }

    // Requête SQL exécutée
    private String executedSql;

    // Code d'erreur
    private Integer errorCode;

    // Message d'erreur
    private String errorMsg;

    // Statistiques : si <code>null</code> alors les statistiques sont désactivées
    private DaoQueryStats stats;

    // Nombre de lignes (format SQL : int)
    private Integer rowCount;

    // Initialisation
    private void init(final boolean enableStatistics) {
        // init resets every field, so a status is fully blank after construction.
        executedSql = null;
        errorCode = null;
        errorMsg = null;
        rowCount = null;
        // Instanciation ou non du holder statistiques
        if (enableStatistics) {
            stats = new DaoQueryStats();
        } else {
            stats = null;
        }
    }

}
