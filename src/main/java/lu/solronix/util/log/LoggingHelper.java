package lu.solronix.util.log;

import org.apache.log4j.Logger;

/**
 * Fournit les loggers log4j de la librairie.
 */
public final class LoggingHelper {

	private LoggingHelper() {
	}

	/**
	 * @return le logger de la classe
	 */
	public static Logger getBdlLogger(Class<?> clazz) {
		// log4j keeps one logger per name, so repeated calls return the same instance.
		return Logger.getLogger(clazz);
	}

	/**
	 * @return le logger de ce nom
	 */
	public static Logger getBdlLogger(String name) {
		return Logger.getLogger(name);
	}
}
