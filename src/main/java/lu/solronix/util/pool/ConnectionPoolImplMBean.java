package lu.solronix.util.pool;

import lu.solronix.util.pool.exception.PoolException;

/**
 * Définit les méthodes impémentées par le pool de connections qui vont être
 * exportées en JMX.
 * 
 */
public interface ConnectionPoolImplMBean {

    /**
     * Redémarre a chaud le pool des connections. Toutes les connection actuelles ourvertes sont fermées et les
     * connections sont en principe reconnectée.
     * 
     * <b>Attention:</b> Si le redémarrage est déjà en cours, l'appel de
     * <code>restartConnections</code> est alors ignoré.
     */
    void restartConnections() throws PoolException;

    /**
     * 
     * @return le nombre de connection en cours d'utilisation
     */
    int getActiveConnectionCount();

    /**
     * 
     * @return le nombre de connection dispobiles.
     */
    int getAvailableConnectionCount();
    
    /**
     * 
     * @return le nombre maximum de connections demandées en simultané depuis le dernier appel a {@link #reinitMaxConnectionCount()}
     *                  ou depuis le lancement du pool pour la première fois
     */
    int getMaxConnectionCount();

    /**
     * Redéfinie le compte  maximum de connections à 0
     */
    void reinitMaxConnectionCount();
}
