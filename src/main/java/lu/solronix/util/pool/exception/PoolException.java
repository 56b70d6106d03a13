package lu.solronix.util.pool.exception;

import lu.solronix.util.common.BdlException;

/**
 * Classe de base des exceptions de pool de connexion
 * 
 * Contient un indicateur de réessay (boolean retryable)
 * 
 * Les classes filles peuvent être plus fines en fonctionn de la catégorie d'erreur.
 * 
 * On peut rapidement catcher les erreurs nécessitant un retry
 */
public class PoolException extends BdlException {

	private static final long serialVersionUID = 1L;

	/**
	 * This is false unless a constructor taking a retryable flag sets it.
	 */
	protected boolean retryable ;




	/**
	 * The constructors with no flag leave retryable at false.
	 */
	public PoolException(String message) {
		super(message);

	}




	/**
	 * @param message
	 * @param cause
	 */
	public PoolException(String message, Throwable cause) {
		super(message, cause);

	}



	/**
	 * @param cause
	 */
	public PoolException(Throwable cause) {
		super(cause);
	}



	/**
	 * @param message
	 * @param cause
	 * @param retryable
	 */
	public PoolException(String message, Throwable cause, boolean retryable) {
		super(message, cause);
		this.retryable=retryable;
	}



	/**
	 * @param message
	 * @param retryable
	 */
	public PoolException(String message, boolean retryable) {
		super(message);
		this.retryable=retryable;
	}



	/**
	 * @param cause
	 * @param retryable
	 */
	public PoolException(Throwable cause, boolean retryable) {
		super(cause);
		this.retryable=retryable;
	}



	/**
	 * Callers can branch on this to retry without inspecting the exception subclass.
	 */
	public final boolean isRetryable() {
		return retryable;
	}


}
