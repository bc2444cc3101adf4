/*
 * Parses a current-queue XML reply into a CurrentQueueItem with a SAX parser. Numbered TrackN tags
 * are first renamed to TrackRoot so the handler needs only one name for tracks. The handler then
 * builds the result as elements open and close: PlayList creates the item, a closing ListName
 * creates the ListInfoItem that a closing ListInfo stores, Tracks starts the track list, and
 * inside each TrackRoot the collected URL and Metadata text becomes an AlbumInfo, which is added
 * when the track closes. Any exception during parsing is printed and null is returned.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import android.util.Log;

import com.bravevan.library.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.model.CurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlCurrentQueue {

	public static CurrentQueueItem convert2CurrentQueue(String xml) {
		CurrentQueueItem queueItem = null;
		// Runs outside the try, so xml must not be null. Example:
		// "<Track1>…</Track1><Track2>…</Track2>" becomes two TrackRoot elements; without this, the
		// handler's TrackRoot checks would never match.
		String newXml = xml.replaceAll("<Track[0-9]+>", "<TrackRoot>").replaceAll("</Track[0-9]+>", "</TrackRoot>");
		InputStream inputstream = null;
		try {
			inputstream = new ByteArrayInputStream(newXml.getBytes("UTF-8"));
			SAXParserFactory parseFactory = SAXParserFactory.newInstance();
			try {
				// Turns off resolution of external entities where the parser supports these
				// features; if it does not, the error is ignored and parsing goes on.
				parseFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parseFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			SAXParser parser = parseFactory.newSAXParser();
			CurrentQueueXmlHandler handler = new CurrentQueueXmlHandler();
			parser.parse(inputstream, handler);
			inputstream.close();
			// Reached only when parsing finished without an exception, so a partly built item is
			// never returned.
			queueItem = handler.getCurrentQueueItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queueItem;
	}

	/**
	 * The handler reads text under label, the last opened tag, which is cleared at each closing
	 * tag, so text met after a closing tag is ignored; end tags are matched by their own name.
	 */
	static class CurrentQueueXmlHandler extends DefaultHandler {
		final String TrackRoot = "TrackRoot";
		final String TrackRootStart = "<TrackRoot>";
		final String TrackRootEnd = "</TrackRoot>";
		
		CurrentQueueItem curQueueItem = null;
		ListInfoItem listInfoItem = null;
		AlbumInfo albumInfo = null;

		public CurrentQueueItem getCurrentQueueItem() {
			return curQueueItem;
		}

		StringBuffer metadataBuf = null;
		StringBuffer playURLBuf = null;
		StringBuffer listnameBuf = null;
		String label = null;

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (label == null)
				return;

			// ListName, SearchUrl, URL and Metadata build up across calls, because the parser may
			// deliver one element's text in several pieces; every other field takes the value of
			// the latest call.
			String Value = new String(ch, start, length).trim();
			Log.v("label", label + ";" + length + "," + ch.length + "==>Value:" + Value);

			if (label.equals("ListName")) {
				listnameBuf.append(Value);
			} else if (label.equals("ListInfo")) {

			} else if (label.equals("SourceName")) {
				// listInfoItem exists only after a ListName element has closed, so these list
				// fields must come after ListName in the document.
				listInfoItem.Source = Value;
			} else if (label.equals("SearchUrl")) {
				listInfoItem.SearchUrl += Value;
			} else if (label.equals("TrackNumber")) {
				try {
					// Text that is not an integer sets 0; the same holds for Quality, UpdateTime
					// and LastPlayIndex below.
					listInfoItem.TrackNumber = Integer.parseInt(Value);
				} catch (Exception e) {
					listInfoItem.TrackNumber = 0;
				}
			} else if (label.equals("Quality")) {
				try {
					listInfoItem.Quality = Integer.parseInt(Value);
				} catch (Exception e) {
					listInfoItem.Quality = 0;
				}
			} else if (label.equals("UpdateTime")) {
				try {
					listInfoItem.UpdateTime = Long.parseLong(Value);
				} catch (Exception e) {
					listInfoItem.UpdateTime = 0;
				}
			} else if (label.equals("LastPlayIndex")) {
				try {
					listInfoItem.LastPlayIndex = Integer.parseInt(Value);
				} catch (Exception e) {
					listInfoItem.LastPlayIndex = 0;
				}
			} else if (label.equals("URL")) {
				// The parser splits text at entities, so these are kept whole and trimmed once read.
				playURLBuf.append(ch, start, length);
			} else if (label.equals("Metadata")) {
				metadataBuf.append(ch, start, length);
			}

		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// If no PlayList or Tracks element appeared, curQueueItem or its list is null, so this
			// line throws and convert2CurrentQueue returns null.
			Log.v("label", "end document ListRoot:" + curQueueItem.albumInfoList.size());
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			label = null;
			if (qName.equals("ListName")) {
				// Each closing ListName replaces listInfoItem with a new item, so ListInfo stores
				// the item from the latest ListName.
				listInfoItem = new ListInfoItem();
				listInfoItem.Name = listnameBuf.toString();
			}
			if (qName.equals("ListInfo")) {
				curQueueItem.listInfoItem = listInfoItem;
			} else if (qName.equals("Metadata")) {
				try {
					// playURLBuf is read here, so within a track the URL must come before the end
					// of Metadata. If the conversion throws, the trace is printed and albumInfo
					// keeps its earlier value.
					albumInfo = XmlAlbumInfo.convert2AlbumInfo(XmlUtilPlayQueue.Decode(metadataBuf.toString().trim()));
					albumInfo.playUri = playURLBuf.toString().trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (qName.equals(TrackRoot)) {
				// A track that closes before any Metadata has been converted successfully adds
				// nothing.
				if (albumInfo != null) {
					curQueueItem.albumInfoList.add(albumInfo);
				}
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			label = qName;
			// The result objects are made at their start tags, so compact XML (no text between
			// tags) is read too.
			if (qName.equals("PlayList")) {
				curQueueItem = new CurrentQueueItem();
				listnameBuf = new StringBuffer();
			} else if (qName.equals("Tracks")) {
				curQueueItem.albumInfoList = new ArrayList<AlbumInfo>();
			} else if (qName.equals(TrackRoot)) {
				// New buffers for each track keep one track's URL and metadata text out of the
				// next track.
				playURLBuf = new StringBuffer();
				metadataBuf = new StringBuffer();
			}
		}
	}
}
