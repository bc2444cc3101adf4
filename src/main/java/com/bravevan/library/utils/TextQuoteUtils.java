package com.bravevan.library.utils;

public class TextQuoteUtils {

    /**
     * Strips the surrounding quotation marks: "xxxxx" to xxxxx
     * @param textQuote
     * @return
     */
	public static String trimTextQuote(String textQuote) {
		
		/*
		 * supposed "xxxxxxx" format
		 */
		if (textQuote.startsWith("\"")) {
			textQuote = textQuote.substring(1);
		}
		
		/*
		 * supposed "xxxxxxx" format
		 */
		if (textQuote.endsWith("\"")) {
			// Each end is stripped at most once, so "\"\"a\"\"" becomes "\"a\"".
			textQuote = textQuote.substring(0, textQuote.length() - 1);
		} 
		
		return textQuote;
	}

	/**
	 * Wraps the text in quotation marks: xxxxx to "xxxxx"
	 * @param textQuote
	 * @return
	 */
	public static String makeTextQuote(String textQuote) {
		
		StringBuffer sb = new StringBuffer();
		
		/*
		 * supposed "xxxxxxx" format
		 */
		if (!textQuote.startsWith("\"")) {
			sb.append('"');
		}
		
		sb.append(textQuote);
		/*
		 * supposed "xxxxxxx" format
		 */
		if (!textQuote.endsWith("\"")) {
			sb.append('"');
		} 
		
		return sb.toString();
	}
}
