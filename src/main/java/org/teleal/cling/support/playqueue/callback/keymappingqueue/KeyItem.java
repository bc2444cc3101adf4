/*
 * Holds one key-mapping slot and turns it into the XML fragment that KeyMappingQueueConstants
 * places inside each numbered Key element.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class KeyItem {

	public String Name					= "";
	public String Url					= "";
	public String PicUrl				= "";
	public String Metadata				= "";
	public String Source				= "";

	public boolean isRadioKey = false;

	/**
	 * A null or blank Name gives an empty string, so an unnamed slot becomes an empty Key element.
	 * Otherwise Name, PicUrl and Source are always written, and Url and Metadata are added only
	 * for radio keys.
	 */
	public String getKeyItemXml() {
		String strKeyItemXml = "";
		if (Name == null) {
			return strKeyItemXml;
		}
		if (Name.trim().length()==0) {
			return strKeyItemXml;
		}

		// Each value goes through XmlUtilPlayQueue.Decode before Encode, in the same order for
		// every field.
		strKeyItemXml = strKeyItemXml+"<Name>"+XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(Name))+"</Name>";

		strKeyItemXml = strKeyItemXml+"<PicUrl>"+XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(PicUrl))+"</PicUrl>";

		strKeyItemXml = strKeyItemXml+"<Source>"+XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(Source))+"</Source>";

		// The parser sets isRadioKey when a Key carried a non-empty Url. Without it, Url and
		// Metadata are left out of the output.
		if (isRadioKey) {
			strKeyItemXml = strKeyItemXml+"<Url>"+XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(Url))+"</Url>";
			strKeyItemXml = strKeyItemXml+"<Metadata>"+XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.Decode(Metadata))+"</Metadata>";
		}

		return strKeyItemXml;
	}

	/**
	 * Uses the same null-or-blank test that getKeyItemXml uses to decide whether to write
	 * anything.
	 */
	public boolean hasName() {
		if (Name == null)
			return false;

		if (Name.trim().length() == 0)
			return false;

		return true;
	}

}
