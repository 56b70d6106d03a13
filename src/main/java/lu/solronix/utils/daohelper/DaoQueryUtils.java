package lu.solronix.utils.daohelper;

import java.sql.SQLException;

/**
 * Classe de fonctions utilitaires.
 */
public class DaoQueryUtils {

    /**
     * Classe utilitaire non instanciable.
     */
    private DaoQueryUtils() {
    }

    /**
     * Propager le détail des exceptions imbriquées sous forme de texte,
     * avec le code d'erreur pour les SQLException. Seulement valable pour un affichage
     * ou pour des logs...
     */
    public static String getMessageStack(Exception ex) {
        // The top-level exception is printed without an error code. Only causes that are
        // SQLException get " [code=n]", for example "...RuntimeException: x >>
        // java.sql.SQLException: y [code=1205]".
        StringBuffer buf = new StringBuffer(ex.toString());
        Throwable t = ex.getCause();
        while (t != null) {
            buf.append(" >> ").append(t.toString());
            // Each link in the cause chain is tested, so a nested SQLException still shows its
            // code.
            if (t instanceof SQLException) {
                SQLException sqlEx = (SQLException) t;
                buf.append(" [code=").append(sqlEx.getErrorCode()).append("]");
            }
            t = t.getCause();
        }
        return buf.toString();
    }

}
