/*
 * Static helpers that escape and unescape play-queue XML text. Encode maps each of & < > " ' to
 * its named entity in one pass. Decode looks for an ampersand with a nearby semicolon and resolves
 * the name in between through decodeEntity. getCommonStr only turns null into an empty string.
 */
package org.teleal.cling.support.playqueue.callback.xml;

/**
 * Escapes text for the play-queue XML and reads it back. Encode turns the five XML special
 * characters into entities, so the text can sit in an element or attribute; Decode undoes it,
 * including numeric character references. Decode(Encode(s)) gives s.
 */
public class XmlUtilPlayQueue {

	/**
	 * E.g. {@code a<b & "c"} gives {@code a&lt;b &amp; &quot;c&quot;}; null gives "".
	 */
	public static String Encode(String text) {
		if (text == null) {
			return "";
		}
		// The extra 16 characters leave room for a few entities before the builder has to grow.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces each entity by its character in one pass, so "&amp;lt;" gives "&lt;" and not "<".
	 * Unknown or unterminated entities are kept as they are; null gives "".
	 */
	public static String Decode(String text) {
		if (text == null) {
			return "";
		}
		// Text without an ampersand cannot hold an entity, so it is returned as is, without
		// copying.
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			// Entities are short; a far semicolon belongs to other text.
			if (semi < 0 || semi - i > 10) {
				sb.append(c);
				i++;
				continue;
			}
			String entity = text.substring(i + 1, semi);
			String value = decodeEntity(entity);
			// An unknown name keeps only the ampersand and advances one character, so scanning
			// resumes right after it. For example, "&foo;&lt;" gives "&foo;<".
			if (value == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(value);
				i = semi + 1;
			}
		}
		return sb.toString();
	}

	/**
	 * Null is the empty string; other text is returned unchanged.
	 */
	public static String getCommonStr(String text) {
		return text == null ? "" : text;
	}

	private static String decodeEntity(String entity) {
		if (entity.equals("amp")) return "&";
		if (entity.equals("lt")) return "<";
		if (entity.equals("gt")) return ">";
		if (entity.equals("quot")) return "\"";
		if (entity.equals("apos")) return "'";
		// Numeric references are handled here. "#x41" and "#X41" are read as hexadecimal and "#65"
		// as decimal, and all three give "A". Code points above 0xFFFF become a surrogate pair
		// through toChars.
		if (entity.length() > 1 && entity.charAt(0) == '#') {
			try {
				int code;
				if (entity.charAt(1) == 'x' || entity.charAt(1) == 'X') {
					code = Integer.parseInt(entity.substring(2), 16);
				} else {
					code = Integer.parseInt(entity.substring(1));
				}
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}
}
