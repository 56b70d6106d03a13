package lu.solronix.utils.daohelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe réutilisable stockant les informations d'état d'une requête SQL.
 * <p>
 * Cette classe est prévue uniquement pour les procédures stockées (callable) possédant des paramètres de sortie. Elle
 * contient notamment :
 * <ul>
 * <li>Le code de retour de la procédure stockée (null si pas de valeur de retour)</li>
 * <li>La liste des paramètres de sortie (map de paramètres)</li>
 * </ul>
 * <p>
 * Pour accéder aux informations d'erreur, on peut utiliser <code>if (!status.hasError())</code> ou
 * <code>(status.getErrorCode() == null)</code>.
 * <p>
 * Pour accéder aux paramètres de sortie, on utilise le nom du paramètre.
 * Exemple :
 *
 * <pre>
 * String ref_ten = (String) status.getProcOutputParameterValue(&quot;ref_ten&quot;);
 * String nom_ten = (String) status.getProcOutputParameterValue(&quot;nom_ten&quot;);
 * int code = status.getProcReturnCode();
 * </pre>
 */
public final class DaoQueryStatusCallable extends DaoQueryStatus {

    /**
     * Constructeur, initialisation.
     * <p>
     * Pas de constructeur avec flag de statistiques.
     */
    public DaoQueryStatusCallable() {
        // super() enables statistics, so a callable status always carries a DaoQueryStats.
        super();
    }

    /** Code de retour de la procédure stockée. */
    public Integer getProcReturnCode() {
        return this.procReturnCode;
    }

    /** Possède-t-on au moins un paramètre de sortie ? */
    public boolean hasProcOutputParameter() {
        // This is true as soon as one OUT parameter is registered, even before execution fills in
        // its value.
        return procOutputParameters.size() > 0;
    }

    /** Vider les paramètres de sortie de la procédure. */
    public void clearProcOutputParameters() {
        procOutputParameters.clear();
    }

    /**
     * Obtenir la valeur correspondant au nom de paramètre en entrée.
     *
     * @param paramName Nom du paramètre
     * @return Valeur correspondant au nom du paramètre
     */
    public Object getProcOutputParameterValue(final String paramName) {
        // On ne regarde pas si le nom du paramètre existe réellement
        // Dans ce cas, une exception NullPointerException est propagée
        return procOutputParameters.get(paramName).getValue();
    }

    /**
     * Obtenir le type SQL correspondant au nom de paramètre en entrée.
     *
     * @param paramName Nom du paramètre
     * @return Type SQL correspondant au nom du paramètre
     */
    public int getProcOutputParameterType(final String paramName) {
        // On ne regarde pas si le nom du paramètre existe réellement
        // Dans ce cas, une exception NullPointerException est propagée
        return procOutputParameters.get(paramName).getSqlType();
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer(super.toString());
        // Code de retour
        buf.append(" [ CR=").append(procReturnCode == null ? "?" : procReturnCode.toString());
        // Liste des paramètres de sortie
        buf.append(" OUT={ ");
        // Parameters are listed in HashMap order, not registration order. With a=1 and b=2 the
        // output ends "OUT={ a=1, b=2, } ]". With no parameters it ends "OUT={ } ]".
        for (final DaoQueryParameter param : procOutputParameters.values()) {
            buf.append(param.getName()).append('=').append(param.getValue()).append(", ");
        }
        // On supprime le dernier espace
        buf.setLength(buf.length() - 1);
        buf.append(" } ]");
        // Retour
        return buf.toString();
    }

    /** Modificateur package. */
    void registerProcOutputParameter(final int index, final String paramName, final int paramSqlType) {
        // Parameters are keyed by name, so registering a name again replaces the earlier entry,
        // including its index and SQL type.
        procOutputParameters.put(paramName, new DaoQueryParameter(index, paramName, paramSqlType));
    }

    /** Modificateur package. */
    void registerProcOutputParameter(final DaoQueryParameter outParam) {
        procOutputParameters.put(outParam.getName(), outParam); // Instance DaoQueryParameter
    }

    /** Implémentation interne. **/
    protected Map<String, DaoQueryParameter> getProcOutputParameters() {
        // This returns the live map, not a copy; changes made through it alter this status.
        return procOutputParameters;
    }

    /** Modificateur. */
    protected void setProcReturnCode(final int procReturnCode) {
        this.procReturnCode = procReturnCode;
    }

    // Code de retour de la procédure stockée
    private Integer procReturnCode = null;

    // Map des paramètres de sortie
    private Map<String, DaoQueryParameter> procOutputParameters = new HashMap<String, DaoQueryParameter>();

}
