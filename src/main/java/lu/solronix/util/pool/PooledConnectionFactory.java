package lu.solronix.util.pool;

import lu.solronix.util.pool.exception.PooledConnectionFactoryException;

/**
 * Factory qui instancie des PooledConnection implémentées par le pool.
 * 
 *
 * @param <C> le type de connection que l'on gère
 */
public interface PooledConnectionFactory<C extends PooledConnection> {
    
    /**
     * Crée et ouvre une nouvelle connexion pour le pool <code>creator</code>.
     * 
     * @param creator le pool qui demande la connexion.
     * 
     * @return une nouvelle connexion ouverte.
     * @throws PooledConnectionFactoryException 
     */
    C createAndOpenConnection(ConnectionPool<C> creator) throws PooledConnectionFactoryException;
}
