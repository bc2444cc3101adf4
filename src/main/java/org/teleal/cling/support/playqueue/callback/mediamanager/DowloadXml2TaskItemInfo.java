/*
 * Turns a download task list in XML into DownloadTaskItemInfo objects with a SAX parse. parse
 * rewrites numbered task tags to plain Task, passes the text to DefaultHandlerTask as UTF-8 bytes
 * and returns that handler's list. The handler keeps one item under construction and one text
 * buffer. A Task start opens a new item, any other start clears the buffer, text is appended as it
 * arrives, and each field's end tag copies the buffer into the current item. Text fields are
 * decoded through DownloadTaskXmlCreator.XMLUtil, and elements such as Number or MediaInfo have no
 * effect.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.mediamanager.model.DownloadTaskItemInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DowloadXml2TaskItemInfo
{
	public static List<DownloadTaskItemInfo> parse(String xmlContent)
	    throws ParserConfigurationException, SAXException, IOException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// Turning off external entities keeps the parser from loading outside resources named
			// in the document; a parser that rejects either feature throws, and the catch lets
			// parsing go on with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// the parser does not support these features
		}
		SAXParser parser = factory.newSAXParser();
		DefaultHandlerTask taskDH = new DefaultHandlerTask();
		// numbered tags like <Task1> are normalized to <Task>
		String s = xmlContent.replaceAll("<Task\\d+>", "<Task>").replaceAll("</Task\\d+>", "</Task>");
		// The rewrite above needs digits right after Task, so <Task12> becomes <Task> while
		// <TaskID> and <Tasks> are kept.
		parser.parse(new ByteArrayInputStream(s.getBytes("utf-8")), taskDH);

		return taskDH.getItems();
	}

	static class DefaultHandlerTask extends DefaultHandler
	{
		/**
		 * Filled in document order, with one entry added at each closing Task tag.
		 */
		private List<DownloadTaskItemInfo> itemList = new ArrayList<DownloadTaskItemInfo>();

		/**
		 * Holds the text of the field being read; it is reset at each non-Task start tag, so it
		 * carries only the latest field's text plus any whitespace after it.
		 */
		StringBuffer sbValue = new StringBuffer();
		private String qName = null;
		DownloadTaskItemInfo itemInfo = null;

		public List<DownloadTaskItemInfo> getItems()
		{
			return itemList;
		}

		@Override
		public void startDocument() throws SAXException
		{
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException
		{
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			super.startElement(uri, localName, qName, attributes);
			// Once set, qName is never cleared, so characters keeps appending after the first
			// element; the reset at the next start tag drops that stray text.
			this.qName = qName;
			if (null != qName)
			{
				if (qName.equals("Task"))
				{
					// A Task start does not clear sbValue; the first field inside the task clears
					// it before its own text arrives.
					itemInfo = new DownloadTaskItemInfo();
				}
				else
				{
					sbValue = new StringBuffer();
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			super.characters(ch, start, length);
			if (null != qName)
			{
				// A parser may split one text node over several calls, so chunks are appended
				// rather than assigned.
				String Value = new String(ch, start, length);
				sbValue.append(Value);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			super.endElement(uri, localName, qName);

			if (null != qName)
			{
				if (qName.equals("Task"))
				{
					itemList.add(itemInfo);
				}
				else if (qName.equals("URL"))
				{
					itemInfo.playURL = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
				}
				else if (qName.equals("TaskID"))
				{
					itemInfo.taskID = sbValue.toString();
				}
				else if (qName.equals("FileName"))
				{
					itemInfo.fileName = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
				}
				else if (qName.equals("Force"))
				{
					// Blank text leaves the field at its default; otherwise the untrimmed text
					// goes to parseInt, so a padded value such as " 5" throws
					// NumberFormatException and ends the parse.
					if (sbValue.toString().trim().length() != 0)
					{
						itemInfo.force = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Status"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						itemInfo.status = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Code"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						itemInfo.code = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Length"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						itemInfo.length = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Context-Length"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						itemInfo.content_length = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Album"))
				{
					itemInfo.album = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
				}
				else if (qName.equals("Title"))
				{
					itemInfo.title = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
				}
				else if (qName.equals("Artist"))
				{
					itemInfo.artist = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
				}
				else if (qName.equals("Duration"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						itemInfo.duration = Integer.parseInt(sbValue.toString());
					}
				}
			}

		}
	}

}
