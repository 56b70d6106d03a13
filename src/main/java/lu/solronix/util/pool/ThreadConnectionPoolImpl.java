package lu.solronix.util.pool;

import java.util.HashMap;
import java.util.Map;

import lu.solronix.util.pool.exception.ConnectionPoolException;
import lu.solronix.util.pool.exception.PoolException;

import org.apache.log4j.Logger;

/**
 * Pool de connexions associant une connexion à chaque thread.
 */
public class ThreadConnectionPoolImpl<C extends PooledConnection> 
extends ConnectionPoolImpl<C> {

	private Logger log = Logger.getLogger(ThreadConnectionPoolImpl.class);
	/**
	 * Keys are Thread objects. The HashMap is not thread-safe, so every read and write of it must
	 * happen inside a synchronized method of this pool.
	 */
	private Map<Thread,C> connectionMap = new HashMap<Thread,C>();

	public ThreadConnectionPoolImpl (ConnectionPoolConf connectionPoolConfigurator, PooledConnectionFactory<C> pooledConnectionFactory) {	
		super(connectionPoolConfigurator,pooledConnectionFactory);
	}

	/**
	 * Each thread reuses one connection until it releases it. A second call on the same thread
	 * returns the same instance and takes nothing more from the base pool.
	 */
	public final synchronized C getConnection() throws PoolException {
		log.debug("getConnection thread("+getThread()+")");
		C connection = getThreadConnection();
		if (connection!= null){
			return connection;
		} else {
			return buildThreadConnection();		
		}
	}

	private synchronized C buildThreadConnection() throws PoolException {
		// A new connection is taken from the base pool only when the current thread has no entry
		// in the map.
		C connection = super.getConnection();
		this.connectionMap.put(getThread(), connection);
		return connection;
	}

	/**
	 * There is no lock here of its own; it relies on being called only from synchronized methods.
	 */
	@SuppressWarnings("unchecked")
	private C getThreadConnection() {
		return this.connectionMap.get(getThread());
	}
	
	private synchronized void releaseThreadConnection(C connection) throws ConnectionPoolException {
		C threadConnection = this.connectionMap.get(getThread());  
		// Si la connexion en argument est celle du thread courant, on la libère 
		// sinon, cela veut dire que le thread estime que cette connexion doit être libérée,
		// mais elle n'a pas été créée par ce thread : on ne modifie rien dans la map et
		// on ne libère pas les ressources du pool
		if (threadConnection == connection){
			// The connections are compared by identity. The connection is returned to the base
			// pool before the map entry is removed, so if that release throws, the thread keeps
			// its entry.
			super.releaseConnection(connection);
			this.connectionMap.remove(getThread());
		} 
	}

	private Thread getThread(){
		return Thread.currentThread();
	}

	public final synchronized void releaseConnection(C connection) throws ConnectionPoolException {
		log.debug("releaseConnection thread("+getThread()+") connection("+ connection +")");
		releaseThreadConnection(connection);
	}

	public final synchronized void dispose() {
		super.dispose();
		// The map is cleared after the base pool is disposed. After that, every thread gets a
		// fresh connection on its next call.
		connectionMap.clear();
	}

}
