package lu.solronix.util.common;

/**
 * Classe de base des exceptions contrôlées de la librairie.
 */
public class BdlException extends Exception {

	private static final long serialVersionUID = 1L;

	public BdlException(String message) {
		super(message);
	}

	public BdlException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is taken from the cause, as Exception(Throwable) does.
	 */
	public BdlException(Throwable cause) {
		super(cause);
	}
}
