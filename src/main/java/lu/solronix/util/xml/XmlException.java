package lu.solronix.util.xml;

import lu.solronix.util.common.BdlException;

/**
 * Erreur de lecture d'un fichier de configuration XML.
 */
public class XmlException extends BdlException {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, through BdlException, so configuration readers must handle it.
	 */
	public XmlException(String message) {
		super(message);
	}

	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
