package lu.solronix.util.xml;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lecture de propriétés dans un fichier XML de la forme
 * <code>&lt;racine&gt;&lt;entree id="..."&gt;&lt;cle&gt;valeur&lt;/cle&gt;...&lt;/entree&gt;...&lt;/racine&gt;</code>.
 */
public final class XmlReader {

	private XmlReader() {
	}

	/**
	 * Lit les propriétés de l'entrée <code>entryElement</code> dont l'attribut <code>id</code> vaut <code>id</code>
	 * (avec un id null, l'unique entrée du fichier).
	 * 
	 * @throws XmlException fichier illisible, racine inattendue, entrée introuvable ou ambiguë
	 */
	public static Properties getPropertiesFromXml(URL url, String rootElement, String entryElement, String id)
			throws XmlException {
		Element root;
		// The stream is closed even when parsing fails. Malformed XML and I/O errors both become
		// XmlException.
		try (InputStream in = url.openStream()) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new XmlException("Lecture du fichier " + url + " impossible: " + e.getMessage(), e);
		}
		// Tag name comparison is exact and case-sensitive.
		if (!rootElement.equals(root.getTagName())) {
			throw new XmlException("Elément racine '" + root.getTagName() + "' au lieu de '" + rootElement + "' dans " + url);
		}
		// Searches all descendants in document order, not only the root's direct children.
		NodeList entries = root.getElementsByTagName(entryElement);
		// Without an id, exactly one entry must exist; zero or several entries fail.
		if (id == null) {
			if (entries.getLength() != 1) {
				throw new XmlException(entries.getLength() + " éléments '" + entryElement + "' sans id demandé dans " + url);
			}
			return toProperties((Element) entries.item(0));
		}
		// The first entry with a matching id wins; later duplicates are ignored.
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			if (id.equals(entry.getAttribute("id"))) {
				return toProperties(entry);
			}
		}
		throw new XmlException("Elément '" + entryElement + "' d'id '" + id + "' introuvable dans " + url);
	}

	/**
	 * @return les éléments fils de <code>element</code>, chacun une propriété : le nom de balise en clé, le texte en
	 *         valeur
	 */
	public static Properties toProperties(Element element) {
		Properties properties = new Properties();
		// Only direct child elements count; text and comment nodes are skipped. A repeated tag
		// name keeps its last value. Nested text is concatenated by getTextContent, then trimmed.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				properties.setProperty(child.getNodeName(), child.getTextContent().trim());
			}
		}
		return properties;
	}
}
