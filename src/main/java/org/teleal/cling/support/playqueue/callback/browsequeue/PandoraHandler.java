/*
 * Fills a SourceItemPandora from one XML string by acting as the SAX handler that the inherited
 * parse() drives. startElement records the name of the tag just opened. characters appends text to
 * one shared buffer while that name is a known tag. endElement copies the trimmed buffer into the
 * matching field and starts a fresh buffer. Name, Source, Quality and the other common fields go
 * to the base item, while proxy, login, station, search-mark and picture values go to the
 * Pandora-specific item. Callers construct it with the XML and then call parse() to get the filled
 * item.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import android.util.Log;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Pandora的XML Parse的标签专属实体model
 */
public class PandoraHandler extends SimpleTotalQueueParseHandler {

	/**
	 * Sets the inherited sourceItem to a SourceItemPandora before any parsing, so the casts in
	 * endElement apply and parse() returns this subtype.
	 */
	public PandoraHandler(String source) {
		super(source);
		sourceItem = new SourceItemPandora();
	}

	/**
	 * Name of the most recently opened tag; it is not cleared when a tag closes, so whitespace
	 * after a closing tag still lands in the buffer, which is why every stored value is trimmed.
	 */
	String qName = null;
	/**
	 * One buffer shared by every tag; endElement replaces it after each copied value so one tag's
	 * text does not run into the next tag's value.
	 */
	StringBuffer sb = null;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (qName != null) {
			// SAX may split one element's text across several calls, so pieces are appended rather
			// than assigned, e.g. "Sta" then "tion" give "Station".
			String Value = new String(ch, start, length);
			if (qName.equals("Name")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("ListName")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);

			} else if (qName.equals("ListInfo")) {

			} else if (qName.equals("Source")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("SearchUrl")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("Quality")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("UpdateTime")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("LastPlayIndex")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("TrackNumber")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("Http_proxy")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("Login_username")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("Login_password")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("StationID")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("MarkSearch")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			} else if (qName.equals("PicUrl")) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				sb.append(Value);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Here qName is the parameter, the tag now closing, which shadows the field. sb is null
		// only before the first text arrives; after that, an empty known tag stores an empty
		// string.
		if (qName != null) {
			if (qName.equals("Name")) {
				if (sb != null) {
					// Example: " Pandora Radio " is stored as "Pandora Radio", and the new buffer
					// keeps it out of the following tag's value.
					sourceItem.Name = sb.toString().trim();
					sb = new StringBuffer();
				}
			} else if (qName.equals("ListName")) {
				if (sb != null) {
					sourceItem.Name = sb.toString().trim();
					sb = new StringBuffer();
				}
			} else if (qName.equals("ListInfo")) {

			} else if (qName.equals("Source")) {
				if (sb != null) {
					sourceItem.Source = sb.toString().trim();
					sb = new StringBuffer();
				}
			} else if (qName.equals("SearchUrl")) {
				if (sb != null) {
					sourceItem.SearchUrl = sb.toString().trim();
					sb = new StringBuffer();
				}
			} else if (qName.equals("Quality")) {
				if (sb != null) {
					sourceItem.Quality = sb.toString().trim();
					sb = new StringBuffer();
				}
			} else if (qName.equals("UpdateTime")) {
				if (sb != null) {
					sourceItem.UpdateTime = sb.toString().trim();
					sb = new StringBuffer();
				}
			} else if (qName.equals("LastPlayIndex")) {
				if (sb != null) {
					sourceItem.LastPlayIndex = sb.toString().trim();
					sb = new StringBuffer();
				}
			} else if (qName.equals("TrackNumber")) {
				if (sb != null) {
					sourceItem.TrackNumber = sb.toString().trim();
					sb = new StringBuffer();
				}
			} else if (qName.equals("Http_proxy")) {
				if (sb != null) {
					// The constructor installs a SourceItemPandora, so this check passes unless
					// sourceItem was reassigned; the buffer is reset either way.
					if (sourceItem instanceof SourceItemPandora) {
						((SourceItemPandora) sourceItem).Http_proxy = sb
								.toString().trim();
					}
					sb = new StringBuffer();
				}
			} else if (qName.equals("Login_username")) {
				if (sb != null) {
					if (sourceItem instanceof SourceItemPandora) {
						((SourceItemPandora) sourceItem).Login_username = sb
								.toString().trim();
					}
					sb = new StringBuffer();
				}
			} else if (qName.equals("Login_password")) {
				if (sb != null) {
					if (sourceItem instanceof SourceItemPandora) {
						((SourceItemPandora) sourceItem).Login_password = sb
								.toString().trim();
					}
					sb = new StringBuffer();
				}
			} else if (qName.equals("StationID")) {
				if (sb != null) {
					if (sourceItem instanceof SourceItemPandora) {
						((SourceItemPandora) sourceItem).StationID = sb
								.toString().trim();
					}
					sb = new StringBuffer();
				}
			} else if (qName.equals("MarkSearch")) {
				if (sb != null) {
					if (sourceItem instanceof SourceItemPandora) {
						((SourceItemPandora) sourceItem).MarkSearch = sb
								.toString().trim();
					}
					// Logs the raw, untrimmed MarkSearch text at warning level before the buffer
					// is replaced.
					Log.w("Pandora", "-------MarkSearch==" + sb.toString());
					sb = new StringBuffer();
				}
			}

			else if (qName.equals("PicUrl")) {
				if (sb != null) {
					if (sourceItem instanceof SourceItemPandora) {
						((SourceItemPandora) sourceItem).PicUrl = sb
								.toString().trim();
					}
					sb = new StringBuffer();
				}
			}

		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Only records the tag name; text is gathered in characters and stored in endElement.
		this.qName = qName;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Logs the filled item through its toString once the parser reaches the end of the input.
		Log.e("label", "parse ok----------" + sourceItem);
	}
}
