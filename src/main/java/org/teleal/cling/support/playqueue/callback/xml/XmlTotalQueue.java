/*
 * Parses a play-queue XML string into a PlayQueueItem with a SAX handler. Numbered list tags such
 * as List1 or List12 are first renamed to ListRoot, so the handler matches one tag name for every
 * list entry. The handler's startElement creates the queue object and each list entry. Its
 * characters method copies child-tag text into their fields. Its endElement stores each finished
 * entry in the queue's infoMap, keyed by the entry's name.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.model.PlayQueueItem;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTotalQueue {
	
	/**
	 * Calls are serialised on the class, and each call builds its own parser and handler, so no
	 * parse state carries over between calls.
	 */
	public synchronized static PlayQueueItem convert2TotalQueue(String xmlQueue) {
		// Renames numbered list tags before parsing; for example <List3>...</List3> becomes
		// <ListRoot>...</ListRoot>, the only list tag the handler recognises.
		xmlQueue = xmlQueue.replaceAll("<List[0-9]+>", "<ListRoot>")
				.replaceAll("</List[0-9]+>", "</ListRoot>");
		PlayQueueItem queueItem = null;

		try {
			InputStream is = new ByteArrayInputStream(xmlQueue.getBytes("utf-8"));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			TotalQueueXmlHandler handler = new TotalQueueXmlHandler();

			parser.parse(is, handler);

			is.close();

			queueItem = handler.getPlayQueuItem();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return queueItem;
	}

	/**
	 * Keeps state across callbacks: label is the tag being read, textBuffer collects its text, and
	 * parsedNameCount tells a Name under CurrentPlayList from a Name inside a list entry.
	 */
	public static class TotalQueueXmlHandler extends DefaultHandler {

		String label = null;
		PlayQueueItem playQueuItem = null;
		/**
		 * -1 before CurrentPlayList opens, 0 while its first Name is expected, 1 once that Name
		 * closes; only 0 sends Name text to CurrentPlayListName.
		 */
		int parsedNameCount = -1;

		StringBuilder textBuffer = new StringBuilder();

		ListInfoItem listInfoItem = null;

		final String ListRoot = "ListRoot";
		final String ListRootStart = "<" + ListRoot + ">";
		final String ListRootEnd = "</" + ListRoot + ">";

		public TotalQueueXmlHandler() {

		}

		public PlayQueueItem getPlayQueuItem() {
			return playQueuItem;
		}

		// External entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text between an end tag and the next start tag is skipped, because endElement leaves
			// label null.
			if (label != null) {
				// Value is only this chunk, trimmed, while textBuffer joins every chunk since the
				// start tag; Name and SearchUrl use the joined text, and Source and the numeric
				// fields use the chunk.
				String Value = new String(ch, start, length).trim();
				textBuffer.append(ch, start, length);
				if (label.equals("TotalQueue")) {
					playQueuItem.TotalQueue = Integer.parseInt(Value);
				} else if (label.equals("Name")) {
					// A Name read while parsedNameCount is 0 belongs to CurrentPlayList; any other
					// Name goes to the current list entry and is dropped when no entry has been
					// started.
					if (parsedNameCount == 0) {
						playQueuItem.CurrentPlayListName = textBuffer.toString().trim();
					} else {
						if (listInfoItem != null) {
							listInfoItem.Name = textBuffer.toString().trim();
						}
					}
				} else if (!label.equals("ListInfo")) {
					if (label.equals("Source")) {
						listInfoItem.Source = Value;
					} else if (label.equals("SearchUrl")) {
						listInfoItem.SearchUrl = textBuffer.toString().trim();
					} else if (label.equals("Quality")) {
						// Text that is not a number makes parseInt or parseLong throw, which ends
						// the parse and makes convert2TotalQueue return null.
						listInfoItem.Quality = Integer.parseInt(Value);
					} else if (label.equals("UpdateTime")) {
						listInfoItem.UpdateTime = Long.parseLong(Value);
					} else if (label.equals("LastPlayIndex")) {
						listInfoItem.LastPlayIndex = Integer.parseInt(Value);
					} else if (label.equals("TrackNumber")) {
						listInfoItem.TrackNumber = Integer.parseInt(Value);
					}
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// label holds the closing tag only for the checks below and is cleared afterwards, so
			// text after this tag is not read into a field.
			label = qName;
			if (label.equals("Name") && parsedNameCount == 0) {
				parsedNameCount++;
			}
			// A closing ListRoot stores the entry built since its start tag under the Name read
			// for it.
			if (label.equals(ListRoot)) {
				playQueuItem.infoMap.put(listInfoItem.Name, listInfoItem);
			}
			label = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			label = qName;
			textBuffer.setLength(0);
			// PlayQueue must come before any other handled tag; the later branches write into this
			// object without a null check. Each list element starts a fresh entry; its fields are
			// filled by the following child tags until the matching end tag stores it. Made at the
			// start tags, so compact XML (no text between tags) is read too.
			if (qName.equals("PlayQueue")) {
				playQueuItem = new PlayQueueItem();
			} else if (qName.equals("CurrentPlayList")) {
				parsedNameCount = 0;
			} else if (qName.equals(ListRoot)) {
				listInfoItem = new ListInfoItem();
			}
		}

	}

}
