package lu.solronix.utils.daohelper;

/**
 * Paramètre de sortie (OUT) d'une procédure stockée.
 * <p>
 * L'index est la position du paramètre dans l'appel, à partir de 1, en comptant le <code>?</code> d'une valeur de
 * retour. La valeur est renseignée après l'exécution.
 */
public class DaoQueryParameter {

    /** Constructeur. */
    public DaoQueryParameter(final int index, final String name, final int sqlType) {
        // The index is 1-based. With a "{? = call ...}" text, position 1 is the return code, so
        // out parameters start at 2.
        this.index = index;
        this.name = name;
        this.sqlType = sqlType;
    }

    /** Nom du paramètre. */
    public String getName() {
        return this.name;
    }

    /** Type SQL (<code>java.sql.Types</code>). */
    public int getSqlType() {
        return this.sqlType;
    }

    /** Valeur lue après exécution. */
    public Object getValue() {
        // Stays null until the executor sets it after execution.
        return this.value;
    }

    /** Position dans l'appel. */
    int getIndex() {
        return this.index;
    }

    /** Modificateur package. */
    void setValue(final Object value) {
        // Package-private, so only the executors in this package fill the value.
        this.value = value;
    }

    // Position dans l'appel
    private final int index;

    // Nom du paramètre
    private final String name;

    // Type SQL
    private final int sqlType;

    // Valeur lue
    private Object value;

}
