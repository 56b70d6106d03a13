package lu.solronix.util.pool;

/**
 * Implémentation par défaut de l'interface ConnectionPoolConf
 */
public class ConnectionPoolConfImpl implements ConnectionPoolConf {

    /**
     * Released connections are kept open unless setCloseExtraConnection(true) is called.
     */
    public static final boolean DEFAULT_POOL_CAN_SHRINK = false;

    /**
     * 0 means no upper limit on the number of connections.
     */
    public static final int DEFAULT_POOL_MAX_SIZE = 0;
    /**
     * -1 retries connection creation without a time limit; 0 would also turn off validation on
     * checkout.
     */
    public static final int DEFAULT_INVALID_CONN_TIMEOUT = -1;

    public static final int DEFAULT_POOL_INITIAL_SIZE = 0;
    
    private int initialSize = DEFAULT_POOL_INITIAL_SIZE;

    private long timeOutOnInvalidConnection = DEFAULT_INVALID_CONN_TIMEOUT;

    private int maxSize = DEFAULT_POOL_MAX_SIZE;

    private boolean closeExtraConnection = DEFAULT_POOL_CAN_SHRINK;

    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPoolConf#getInitialSize()
     */
    public final int getInitialSize() {
        return initialSize;
    }

    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPoolConf#getMaxSize()
     */
    public final int getMaxSize() {
        return maxSize;
    }

    /**
     * {@inheritDoc}
     * 
     * @see ConnectionPoolConf#getTimeOutOnInvalidConnection()
     */
    public final long getTimeOutOnInvalidConnection() {
        return timeOutOnInvalidConnection;
    }

    public final boolean isCloseExtraConnections() {
        return closeExtraConnection;
    }

    /**
     * définit le nombre initial de connections du pools.
     * 
     * @param size doit être positif ou nul
     */
    public final void setInitialSize(int size) {
        // No check is made here. ConnectionPoolImpl treats a maximum below this value as 0,
        // meaning no limit.
        initialSize = size;
    }

    /**
     * Définit le timeout pendant lequels la création d'une connexion est retentée cycliquement jusqu'à avoir une
     * connexion fonctionnelle.
     * 
     * @param timeOutOnInvalidConnection the timeOutOnInvalidConnection to set
     */
    public final void setTimeOutOnInvalidConnection(long timeOutOnInvalidConnection) {
        this.timeOutOnInvalidConnection = timeOutOnInvalidConnection;
    }

    /**
     * @param maxSize 0 pour infini
     */
    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public final void setCloseExtraConnection(boolean b) {
        closeExtraConnection = b;
    }

}
