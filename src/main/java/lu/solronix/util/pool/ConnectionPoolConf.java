package lu.solronix.util.pool;

/**
 * Décrit la configuration d'un connection pool.
 */
public interface ConnectionPoolConf {

    /**
     * Le nombre de connections à crée à l'initialisation du pool de connections.
     * 
     * @return le nombre initial de connection, doit être postif ou nulle.
     */
    int getInitialSize();

    /**
     * le nombre maximum de connection que peut possèder le pool.
     * 
     * @return le nombre maximum de connection, infini si 0
     */
    int getMaxSize();

    /**
     * Le nombre de millisecondes pendant lequels une reconnexion est répétée avant de lever une exception.
     * 
     * @return le timeout de reconnexion, -1 pour infini, 0 pour ne pas tester les connexions du pool.
     */
    long getTimeOutOnInvalidConnection();

    /**
     * 
     * @return <code>true</code> si lors d'une {@link ConnectionPool#releaseConnection(PooledConnection)} le pool ferme
     * les connexion des que leur nombre atteint le nombre initial défini par {@link #getInitialSize()}.
     */
    boolean isCloseExtraConnections();
}
