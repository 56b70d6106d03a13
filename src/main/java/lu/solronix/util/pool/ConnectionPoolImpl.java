package lu.solronix.util.pool;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import lu.solronix.util.log.LoggingHelper;
import lu.solronix.util.pool.exception.ConnectionPoolException;
import lu.solronix.util.pool.exception.PoolException;
import lu.solronix.util.pool.exception.PooledConnectionException;

import org.apache.log4j.Logger;

/**
 * Implémentation standard de l'interface (avec JMX).
 * 
 * <p>
 * Gère un ensemble de connexions créées par une {@link PooledConnectionFactory} et envoie une notification JMX
 * à chaque redémarrage du pool.
 * </p>
 */
public class ConnectionPoolImpl<C extends PooledConnection> extends NotificationBroadcasterSupport implements
        ConnectionPool<C> {

    private static final int TWO_SECOND = 2000;
    private static final int ONE_SECOND = 1000;

    private static Logger logger = LoggingHelper.getBdlLogger(ConnectionPoolImpl.class);

    /**
     * Guarded by mutexForReconnect rather than the pool lock, so a second restartConnections call
     * sees a restart in progress without waiting for dispose and init to finish.
     */
    private boolean reconnecting = false;
    
    private Object mutexForReconnect = new Object();
    
    /** La connection Factory doit être passée à la construction de cette classe a la responsabilité de créer les connexion. */
    private PooledConnectionFactory<C> connectionFactory;
    private boolean closeExtraConnections = ConnectionPoolConfImpl.DEFAULT_POOL_CAN_SHRINK;
    private int minSize = ConnectionPoolConfImpl.DEFAULT_POOL_INITIAL_SIZE;
    private int maxSize = ConnectionPoolConfImpl.DEFAULT_POOL_MAX_SIZE;

    /** liste des connections disponible au sens où elle sont ouverte et pas occupées */
    private LinkedList<C> availableConnections = null;

    /** liste des connections en cours d'utilisation */
    private Set<C> usedConnections = null;

    private long timeOutOnInvalidConnection = ConnectionPoolConfImpl.DEFAULT_INVALID_CONN_TIMEOUT;
    
    // Tout ce qui suit pour les JMX
    private int maxConnectionCount = 0;
    
    /**
     * @param connectionPoolConfigurator la configuration du pool (taille initiale, taille maximum, timeout de
     *    reconnexion, fermeture des connexions excédentaires). Une taille maximum inférieure à la taille initiale
     *    est remplacée par 0 (infini).
     * @param pooledConnectionFactory un fabricant de connections, qui prend en charge la création et l'ouverture
     *    des connexions du pool.
     */
    public ConnectionPoolImpl(ConnectionPoolConf connectionPoolConfigurator, PooledConnectionFactory<C> pooledConnectionFactory) {
        this.connectionFactory = pooledConnectionFactory;
        this.minSize = connectionPoolConfigurator.getInitialSize();
        this.closeExtraConnections = connectionPoolConfigurator.isCloseExtraConnections();
        this.timeOutOnInvalidConnection = connectionPoolConfigurator.getTimeOutOnInvalidConnection();
        
        this.maxSize = connectionPoolConfigurator.getMaxSize();
        // A maximum below the initial size would make init fail, so it becomes 0, meaning no
        // limit. For example, initial 5 and max 3 give max 0.
        if (maxSize != 0 && maxSize < minSize) {
            maxSize = 0; // infini
        }
    }

    
    /**
     * Appele {@link PooledConnection#cleanupUnderlyingConnection()} sans générer d'exception
     */
    private synchronized void cleanupConnection(PooledConnection connection) {
        // Errors are swallowed so a failing cleanup never stops a release; the connection goes
        // back to the pool anyway.
        try {
            connection.cleanupUnderlyingConnection();
        } catch (Exception e) {
            // no-op fully-silent
        }
    }

    /**
     * Runs while holding the pool lock, and its callers hold it too, so every getConnection and
     * releaseConnection call waits while creation is being retried. With timeout -1 and an
     * unreachable database, that lasts until success or interruption.
     */
    private synchronized C createPooledConnection() throws PoolException {

        C connection = null;

        // vérifie que la taille max est respecté
        if (maxSize > 0 && getConnectionCount() >= maxSize) {
            throw new ConnectionPoolException("Taille maximum" + maxSize + " du pool atteinte, plus de connection possible", false);
        } 

        // la limite de place est respecté, on va demander une connection
        long start = System.currentTimeMillis();
        Exception ex = null;
        boolean repeat;
        long now = start;
        do {
            try {
                // Time is read before each attempt and compared with the timeout after it. Example
                // with timeout 3000 and attempts that fail at once: attempts at about 0, 1000,
                // 2000 and 3000 ms, then the loop stops. With timeout 0 only one attempt is made.
                now = System.currentTimeMillis();
                connection = connectionFactory.createAndOpenConnection(this);
                ex = null;
            } catch (Exception e) {
                ex = e;
                logger.error(e);
                logger.error(e.getCause());
            }
            // An interrupt ends the retries; waitBeforeNewAttempt sets the flag again so this
            // check sees it.
            repeat = (timeOutOnInvalidConnection == -1 || now - start < timeOutOnInvalidConnection) && !Thread.currentThread().isInterrupted();
            if (repeat && ex != null) {
                logger.warn("Impossible de creer une connexion - nouvel essai dans 1 seconde");
                waitBeforeNewAttempt(ONE_SECOND);
            }
            if (!repeat && ex != null) {
                logger.error("Impossible de creer une connexion ", ex);
            }
        } while (repeat && ex != null);

        if (ex != null) {
            throw new PoolException("Sortie en erreur de la methode ConnectionPoolImpl.createPooledConnection() après un timeout : [" + timeOutOnInvalidConnection + "]",
                ex);
        }

        return connection;
    }

    /**
     * Retourne le nombre de connections en comptabilisant les connections disponibles et les connections utilisés
     * 
     * @return le nombre total des connections possédées
     */
    private int getConnectionCount() {
        return availableConnections.size() + usedConnections.size();
    }

    /**
     * Restores the interrupt flag instead of throwing, so the caller decides how to stop.
     */
    private static void waitBeforeNewAttempt(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // l'interruption est rendue à l'appelant
            Thread.currentThread().interrupt();
        }
    }    

    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPool#getConnection()
     */
    public synchronized C getConnection() throws PoolException {
        C connection;

        if (availableConnections == null) {
            throw new ConnectionPoolException("Impossible d'obtenir une connexion: le pool n'est pas initialisé");
        }

        // Il ya des connections dispo dans le pool ?
        if (availableConnections.size() > 0) {
            logger.debug("getConnection() renvoie une Connection du pool");
            // Connections are taken from the front and returned at the back, so idle connections
            // are used in turn.
            final C cx = availableConnections.getFirst();
            // 0 skips validation: the connection is handed out even if its physical link is
            // closed.
            if (timeOutOnInvalidConnection == 0) {
                // pas de test de connection a effectuer
                availableConnections.removeFirst();
                usedConnections.add(cx);
                connection =  cx;
            } else {
                // on teste la connection que l'on va renvoyer
                final PooledConnectionException validationError = connectionValid(cx);
                if (validationError == null) {
                    // pas d'erreur de connection, la connection est toujours bonne
                    availableConnections.removeFirst();
                    usedConnections.add(cx);
                    connection =  cx;

                } else {
                    // la connection est cassée, on la jette et on la repare immédiatement
                    availableConnections.removeFirst();
                    try {
                        cx.closeUnderlyingConnection();
                    } catch (Exception ex) {
                        logger.warn("Exception lors de l'appel à PooledConnection.closeUnderlyingConnection()", ex);
                    }
                    connection = createPooledConnection();
                    usedConnections.add(connection);
                }
            }
        } else {
            // il n'y a pas de connection dispo dans le pool, on crée une connection
            connection = createPooledConnection();
            usedConnections.add(connection);
        }
        final int used = usedConnections.size();
        logger.debug("util/total: " + used + "/" + getConnectionCount());
        // High-water mark of simultaneous borrowers since start or since the last
        // reinitMaxConnectionCount.
        if (used > maxConnectionCount) {
            maxConnectionCount = used;
        }
        return connection;
    }

    /**
     * @return l'exception produite par la connection (on peut supposer qu'elle n'est donc pas valide) ou <code>null</code>
     */
    private synchronized PooledConnectionException connectionValid(PooledConnection cx) {
        PooledConnectionException ex;
        try {
            cx.validUnderlyingConnection();
            ex = null;
        } catch (PooledConnectionException e) {
            logger.warn("Connexion invalide", e);
            ex = e;
        }

        return ex;
    }

    public synchronized void releaseConnection(C connection) throws ConnectionPoolException {
        if (availableConnections == null) {
            throw new ConnectionPoolException("releaseConnection() appelé après dispose()");
        }

        // La connection doit être retrouvé dans la liste des connections utilisées
        if (!usedConnections.contains(connection)) {
            throw new ConnectionPoolException("La connexion n'a pas été obtenue via ce ConnectionPool ou a déjà été restituée");
        }

        // Déplacer la connection dans la liste des connection disponibles 
        usedConnections.remove(connection);
        // The count excludes the released connection. Example with minSize 2 and 3 connections:
        // after removal 2 remain, 2 >= 2, so this one is closed and dropped; with 2 connections, 1
        // remains and it is kept. With minSize 0 every released connection is closed.
        if (closeExtraConnections && getConnectionCount() >= minSize) { 
            try {
                connection.closeUnderlyingConnection();
                logger.debug("closed underlying connection");
            } catch (Exception ex) {
                final String msg = "Erreur lors de la fermeture d'une connexion excédentaire.";
                logger.warn(msg, ex);
            }
        } else {
            cleanupConnection(connection);
            availableConnections.addLast(connection);
        }
        logger.debug("releaseConnection(), dispo=" + availableConnections.size() + " et util=" + usedConnections.size() + " (total=" + getConnectionCount() + ")");
    }

    /**
     * This also closes connections that are still borrowed, so their holders get errors on next
     * use. releaseConnection rejects them both before and after a new init.
     */
    public synchronized void dispose() {
        // ferme toutes les connexions du pool 
        if (availableConnections != null) {
            final Iterator<C> i = availableConnections.iterator();
            while (i.hasNext()) {
                final PooledConnection connection = i.next();
                try {
                    connection.closeUnderlyingConnection();
                } catch (Exception ex) {
                    logger.warn("Exception lors de l'appel à PooledConnection.closeUnderlyingConnection()", ex);
                }
            }
            availableConnections = null;
        }
        if (usedConnections != null) {
            final Iterator<C> i = usedConnections.iterator();
            while (i.hasNext()) {
                final PooledConnection connection = i.next();
                try {
                    connection.closeUnderlyingConnection();
                } catch (Exception ex) {
                    logger.warn("Exception lors de l'appel à PooledConnection.closeUnderlyingConnection()", ex);
                }
            }
            usedConnections = null;
        }
        logger.info("ConnectionPool cloturé");
    }
    
    
    /**
     * Initialise le pool en créant les {@link #minSize} connections de base. Ceci est réalisé en appelant la
     * {@link #connectionFactory} une après l'autre jusqu'à avoir le nombre suffisant de connections. Lorsqu'une
     * exception est lancée, une attente d'une seconde est imposée avant de tenter une nouvelle connection.
     */
    public synchronized void init() throws PoolException {

        // init les liste si ce ne fut pas déjà le cas
        if (availableConnections == null) {
            availableConnections = new LinkedList<C>();
            // The lists are created only once. A repeated call keeps the existing connections and
            // tops up only the available list to minSize, ignoring borrowed ones. If a creation
            // fails midway, the connections already created stay in the pool.
            usedConnections = new HashSet<C>(minSize);
        }

        // cree les connexions manquantes jusqu'au nombre initial
        final int size = availableConnections.size();
        for (int i = size; i < minSize; i++) {
            C connection = createPooledConnection();
            availableConnections.add(connection);
        }

        logger.info("ConnectionPool initialisé, dispo=" + availableConnections.size());
    }

    
    
    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPoolImplMBean#getActiveConnectionCount()
     */
    public synchronized int getActiveConnectionCount() {
        if (usedConnections == null) {
            // -1 means not initialised or already disposed.
            return -1;
        }
        return usedConnections.size();
    }

    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPoolImplMBean#getAvailableConnectionCount()
     */
    public synchronized int getAvailableConnectionCount() {
        if (availableConnections == null) {
            return -1;
        }
        return availableConnections.size();
    }

    private int reconnectCount = 0;

    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPoolImplMBean#restartConnections()
     */
    public void restartConnections() throws PoolException {
        boolean doReconnect;
        // Only the first caller restarts; concurrent callers return after a two-second pause
        // without restarting.
        synchronized (mutexForReconnect) {
            if (reconnecting) {
                logger.info("Le redémarrage de l'ensemble des connexion est déjà en cours");
                doReconnect = false;
            } else {
                reconnecting = true;
                doReconnect = true;
            }
        }
        if (doReconnect) {
            try {
                logger.info("Redémarrage de l'ensemble des connexion en cours");
                // dispose and init run together under the pool lock, so no getConnection call sees
                // the pool uninitialised between them.
                synchronized (this) {
                    this.dispose();
                    this.init();
                }
                // Only reached when init succeeded. A failure skips the count and the
                // notification, and finally still clears the flag.
                final String msg = ++reconnectCount + " redémarrage(s) de pool réellement effectué(s)";
                logger.info(msg);
                // Diffuse les notification JMX a tout les abonnés
                Notification n = new Notification("jdbc.ConnectionPoolImplMBean.notification", this, reconnectCount, System.currentTimeMillis(), msg);
                sendNotification(n);
                // Pauses only the restarting caller; other threads may borrow connections as soon
                // as init has returned.
                waitBeforeNewAttempt(ONE_SECOND);
            } finally {
                synchronized (mutexForReconnect) {
                    reconnecting = false;
                }
            }
        } else {
            waitBeforeNewAttempt(TWO_SECOND);
        }
    }

    /**
     * @return le nombre de redémarrages du pool effectués
     */
    public int getReconnectCount() {
        return reconnectCount;
    }

    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPoolImplMBean#getMaxConnectionCount()
     */
    public synchronized int getMaxConnectionCount() {
        return maxConnectionCount;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPoolImplMBean#reinitMaxConnectionCount()
     */
    public synchronized void reinitMaxConnectionCount() {
        maxConnectionCount = 0;
    }

}
