/*
 * Fills a SourceItemTTPod from one XML string as the SAX handler driven by the inherited parse().
 * The tag name saved by startElement decides whether characters appends text to one shared buffer.
 * endElement copies the trimmed text into the matching field of sourceItem and starts a new
 * buffer. Only common base-item fields are set: Name, Source, SearchUrl, Quality, UpdateTime,
 * LastPlayIndex and TrackNumber. Text inside ListInfo and inside unlisted tags is not collected.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import android.util.Log;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemTTPod;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * TTPod的XML Parse的标签专属实体model
 */
public class TTPodHandler extends SimpleTotalQueueParseHandler {

	/**
	 * Sets the inherited sourceItem to a SourceItemTTPod so parse() returns that subtype.
	 */
	public TTPodHandler(String source) {
		super(source);
		sourceItem = new SourceItemTTPod();
	}

	/**
	 * Last opened tag; it is not cleared on close, so whitespace after a closing tag joins the
	 * buffer and is removed later by trim.
	 */
	String qName = null;
	StringBuffer sb = null;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (qName != null) {
			// Pieces from repeated characters calls for one element are appended, e.g. "Track"
			// then "10" give "Track10".
			String Value = new String(ch, start, length);
			if (qName.equals("Name")) {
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
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// qName here is the closing tag passed in, not the field.
		if (qName != null) {
			if (qName.equals("Name")) {
				if (sb != null) {
					// Trim, then reset: "  12 " is stored as "12", and the new buffer keeps it out
					// of the next tag's value.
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
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		this.qName = qName;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		Log.e("label", "parse ok----------" + sourceItem);
	}
}
