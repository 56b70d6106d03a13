package lu.solronix.util.common;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Remplacement de jetons <code>debut + nom + fin</code> dans un texte.
 */
public class RxTemplate {

	private final Pattern pattern;

	/**
	 * @param start début d'un jeton
	 * @param end fin d'un jeton
	 * @param nameChars caractères permis dans un nom (contenu d'une classe de regex)
	 * @param maxNameLength longueur maximum d'un nom
	 */
	public RxTemplate(String start, String end, String nameChars, int maxNameLength) {
		// Start and end are quoted so their characters match literally; nameChars is inserted raw,
		// so it must be valid inside a character class. With ("${", "}", "a-z", 8), "${name}"
		// matches and "${}" does not.
		pattern = Pattern.compile(Pattern.quote(start) + "([" + nameChars + "]{1," + maxNameLength + "})"
				+ Pattern.quote(end));
	}

	/**
	 * Remplace chaque jeton dont le nom a une valeur; les autres jetons restent tels quels.
	 */
	public String replaceTokens(String text, Map<String, String> values) {
		Matcher matcher = pattern.matcher(text);
		StringBuffer buf = new StringBuffer();
		while (matcher.find()) {
			String value = values.get(matcher.group(1));
			// quoteReplacement keeps '$' and '\' in a value literal. A name without a value puts
			// the whole matched token back unchanged.
			matcher.appendReplacement(buf, Matcher.quoteReplacement(value == null ? matcher.group() : value));
		}
		matcher.appendTail(buf);
		return buf.toString();
	}
}
