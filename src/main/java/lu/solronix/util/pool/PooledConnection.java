package lu.solronix.util.pool;

import lu.solronix.util.pool.exception.PooledConnectionException;

/**
 * Interface à immpléementer par les connection à placés dans un ConnectionPool.
 *  
 *
 */
public interface PooledConnection {

    /**
     * Ferme la connexion sous-jacente afin d'éviter qu'elle puisse être utilisée (à la place de
     * {@link #cleanupUnderlyingConnection()}).
     */
    void closeUnderlyingConnection() throws PooledConnectionException;
    
    /**
     * Valide que la connexion sous-jacente peut-être utilisée. 
     * Si ce n'est pas le cas, une exception doit être levé
     * Si une exception est levé par cette méthode cette connexion sera détruite par le pool
     */
    void validUnderlyingConnection() throws PooledConnectionException;

    /**
     * <p>
     * La méthode pourra être appelée par le pool lors les connections ont été rendues au pool et 
     * marquées libre et avant que la prochaine connection soit rendu a une méthode ayant 
     * appelé un ConnectionPool.getConnection.
     * </p>
     */
    void cleanupUnderlyingConnection() throws PooledConnectionException;
}
