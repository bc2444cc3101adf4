package com.bravevan.library.utils;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * @file XmlEncodeUtils
 * @brief Encode & Decode XML text through XmlUtilPlayQueue
 **/
public class XmlEncodeUtils {

	/**
	 * Both methods pass the string through to XmlUtilPlayQueue without further handling.
	 */
	public static String Encode(String xmlString) {
	
		return XmlUtilPlayQueue.Encode(xmlString);
	
	}
	
	public static String Decode(String xmlString) {
	
		return XmlUtilPlayQueue.Decode(xmlString);
	
	}
}
