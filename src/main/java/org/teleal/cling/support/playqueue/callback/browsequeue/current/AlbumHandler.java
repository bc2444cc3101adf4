/*
 * Turns one <ListRoot> track fragment into an AlbumInfo. parse() runs the fragment through SAX
 * with this object as the handler, and characters collects the URL, Metadata and Source texts into
 * separate buffers. When ListRoot closes, endElement decodes the metadata, merges it into the item
 * and sets playUri and sourceType. CurrentQueueController builds one handler per track slice and
 * keeps the result only if playUri is non-empty.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.bravevan.library.model.AlbumInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 便于UPNP客户端显示对单条music的Meta数据的模型View展示,用来给其他UPNP客户端显示音乐Meta数据使用
 */
public class AlbumHandler extends DefaultHandler {

	/**
	 * Starts from an empty AlbumInfo that endElement fills and parse returns.
	 */
	public AlbumHandler(String source) {
		this.source = source;
		sourceItem = new AlbumInfo();
	}

	String source;

	/**
	 * Separate buffers, created on first text and nulled after each ListRoot, so each field's text
	 * can arrive in pieces without mixing with the others.
	 */
	StringBuffer sbURL = null;
	StringBuffer sbSource = null;
	StringBuffer sbMetadata = null;

	/**
	 * Any parse failure is printed and swallowed; the item is returned as far as it was filled.
	 */
	public AlbumInfo parse() {
		try {
			InputStream in = new ByteArrayInputStream(source.getBytes("utf-8"));
			SAXParserFactory xmlParserFactory = SAXParserFactory.newInstance();
			try {
				xmlParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// 解析器不支持这些特性时照常解析
			}
			SAXParser xmlParser = xmlParserFactory.newSAXParser();

			xmlParser.parse(in, this);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceItem;
	}

	String qName = null;
	StringBuffer sb = null;
	AlbumInfo sourceItem;

	/**
	 * Text is gathered for the currently open tag; text after a closing tag is ignored.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (qName != null) {
			String Value = new String(ch, start, length);
			if (qName.equals("URL")) {
				if (sbURL == null) {
					sbURL = new StringBuffer();
				}
				sbURL.append(Value);

			} else if (qName.equals("Metadata")) {
				if (sbMetadata == null) {
					sbMetadata = new StringBuffer();
				}
				sbMetadata.append(Value);
			} else if (qName.equals("Source")) {
				if (sbSource == null) {
					sbSource = new StringBuffer();
				}
				sbSource.append(Value);
			}

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The field is cleared before the check below, which uses the parameter, the tag that is
		// closing.
		this.qName = null;
		if (qName != null) {
			if (qName.equals("ListRoot")) {
				// Metadata conversion has its own catch, so missing or unreadable metadata leaves
				// the album fields unchanged while playUri and sourceType are still set.
				try {
					AlbumInfo albumInfo = XmlAlbumInfo.convert2AlbumInfo(XmlUtilPlayQueue.Decode(sbMetadata.toString()));
					sourceItem.parse(albumInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the fragment had no URL text, sbURL is null and this throws; the exception
				// reaches the catch in parse, which returns the item without playUri set here.
				sourceItem.playUri = sbURL.toString();
				if(sbSource!=null)
				sourceItem.sourceType = sbSource.toString();
				
				// Buffers are reset so a later ListRoot in the same input starts empty.
				sbMetadata = null;
				sbSource = null;
				sbURL = null;
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		this.qName = qName;
	}

}
