package lu.solronix.util.common;

import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import lu.solronix.util.xml.XmlReader;

import org.xml.sax.InputSource;

/**
 * Fonctions utilitaires communes.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Lit des propriétés données en XML : un élément dont chaque fils est une propriété, par exemple
	 * <code>&lt;JdbcConnection&gt;&lt;url&gt;...&lt;/url&gt;&lt;/JdbcConnection&gt;</code>.
	 * 
	 * @throws IllegalArgumentException XML mal formé
	 */
	public static Properties parseProperties(String xml) {
		try {
			// Only the direct child elements of the root become properties.
			return XmlReader.toProperties(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement());
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * @return la classe et le message de l'exception, sur une ligne
	 */
	public static String getShortExceptionMessage(Exception e) {
		// Gives "...: null" when the exception has no message.
		return e.getClass().getName() + ": " + e.getMessage();
	}
}
