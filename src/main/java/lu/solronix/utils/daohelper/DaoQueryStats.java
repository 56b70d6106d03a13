package lu.solronix.utils.daohelper;

/**
 * Statistiques de l'exécution d'une requête : temps d'exécution du statement et temps de lecture des lignes, en
 * millisecondes.
 */
public class DaoQueryStats {

    @Override
    public String toString() {
        // Example: "{STATS exec=12 ms, read=3 ms}". A time that was never measured stays 0.
        return "{STATS exec=" + executionTime + " ms, read=" + readTime + " ms}";
    }

    /** Modificateur package. */
    void setExecutionTime(final long executionTime) {
        this.executionTime = executionTime;
    }

    /** Modificateur package. */
    void setReadTime(final long readTime) {
        this.readTime = readTime;
    }

    // Temps d'exécution du statement (ms)
    private long executionTime;

    // Temps de lecture des lignes (ms)
    private long readTime;

}
