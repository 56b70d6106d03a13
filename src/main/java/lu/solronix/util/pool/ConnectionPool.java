package lu.solronix.util.pool;

import lu.solronix.util.pool.exception.ConnectionPoolException;
import lu.solronix.util.pool.exception.PoolException;

/**
 * le ConnectionPool permet de fournir une connexion depuis son pool via
 * {@link #getConnection()}. Une fois que cette connexion n'est plus utilisée par la méthode appelante, elle doit être
 * restituée via {@link #releaseConnection(PooledConnection)}
 * <p>
 * Le ConnectionPool prend en charge l'implémentation de la stratégie de création ou d'utilisation des connexions.
 * <br>
 * En pratique, il construit les connexions grâce à une Factory passée à sa création.<br>
 * Lors d'invocation de {@link #getConnection()} il examine s'il reste des connexions disponibles. S'il reste une
 * connexion dispo, sa validité est testée (sauf si le timeout sur connexion invalide vaut 0). Si elle est valide,
 * elle est marquée comme utilisée et retournée; sinon une nouvelle connexion est créée à sa place.
 * </p>
 * <p>
 * Pour le cas où {@link #restartConnections()} est exécutée le pool ferme toutes les connexions et les (re)ouvre
 * ensuite. <b>Cependant</b> une certaine attente est imposée après le redémarrage du pool afin d'eviter qu'un
 * grand nombre de connexions soit ouvert immédiatement, sans que ces connexions soient encore utilisables.
 * </p>
 */
public interface ConnectionPool<C extends PooledConnection> extends ConnectionPoolImplMBean {

    /**
     * Va restarter automatiquement les connections du pool.
     */
    void restartConnections() throws PoolException;

    /**
     * Retourne une connexion disponible.<br>
     * <ul>
     * <li>S'il reste une connexion dans le pool, elle est validée puis retournée.</li>
     * <li>Si elle est invalide, ou s'il ne reste aucune connexion dans le pool, une nouvelle connexion est créée,
     * ouverte et retournée.</li>
     * </ul>
     * <p>
     * La création d'une connexion est retentée jusqu'au timeout défini dans les parametres du pool.
     * Si cette tentative reste infructueuse une {@link PoolException} est levée.
     * </p>
     * 
     * @return la prochaine connexion disponible
     * @throws PoolException soit pour signaler que le pool n'est pas initialisé ou a atteint sa taille maximum
     * ({@link ConnectionPoolException}), soit pour signaler l'impossibilité d'obtenir une connexion valide.
     */
    C getConnection() throws PoolException;

    /**
     * libère la connexion et la replace dans le pool.
     * 
     * @param connection la connexion à libérer (elle doit avoir été obtenue via {@link #getConnection()}, sinon
     * une exception est levée.
     * @throws ConnectionPoolException 
     */
    void releaseConnection(C connection) throws ConnectionPoolException;

    /**
     * Détruit l'ensemble du pool.
     * <p>
     * <b>Attention</b> toutes les connexions sont fermées de force.
     * </p>
     */
    void dispose();

    /**
     * Initialise les connexions du pool.
     * 
     * @throws PoolException 
     */
    void init() throws PoolException;

}
