/*
 * Parses two kinds of download listing into BaseDownloadTaskItemInfo lists with SAX.
 * parsedownloadtask reads in-progress tasks: numbered Task tags are rewritten to Task, and
 * DownDefaultHandlerTask fills one CurrDownloadTaskItemInfo per task. parsefinishedtask reads
 * finished files: numbered Item tags are rewritten to Item, and FinishedDefaultHandlerTask fills
 * one FinishDownloadTaskItemInfo per item. Both handlers work the same way. A container start tag
 * opens a new item, any other start tag clears a text buffer, text is appended as it arrives, and
 * each field's end tag copies the buffer into the current item, decoding text through
 * DownloadTaskXmlCreator.XMLUtil.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.mediamanager.model.BaseDownloadTaskItemInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.model.CurrDownloadTaskItemInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.model.FinishDownloadTaskItemInfo;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserDowloadXml2ItemInfo
{
	public static List<BaseDownloadTaskItemInfo> parsedownloadtask(String xmlContent)
	    throws ParserConfigurationException, SAXException, IOException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// Turning off external entities keeps the parser from loading outside resources named
			// in the document; if the parser rejects either feature, the catch lets parsing go on
			// with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// the parser does not support these features
		}
		SAXParser parser = factory.newSAXParser();
		DownDefaultHandlerTask taskDH = new DownDefaultHandlerTask();
		// numbered tags like <Task1> are normalized to <Task>
		String s = xmlContent.replaceAll("<Task\\d+>", "<Task>").replaceAll("</Task\\d+>", "</Task>");
		// The rewrite above needs digits right after Task, so <Task3> becomes <Task> while
		// <TaskID> and <Tasks> are kept.
		parser.parse(new ByteArrayInputStream(s.getBytes("utf-8")), taskDH);

		return taskDH.getItems();
	}

	public static List<BaseDownloadTaskItemInfo> parsefinishedtask(String xmlContent)
	    throws ParserConfigurationException, SAXException, IOException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// the parser does not support these features
		}
		SAXParser parser = factory.newSAXParser();
		FinishedDefaultHandlerTask taskDH = new FinishedDefaultHandlerTask();
		// numbered tags like <Item1> are normalized to <Item>
		String s = xmlContent.replaceAll("<Item\\d{1,2}>", "<Item>").replaceAll("</Item\\d{1,2}>", "</Item>");
		// The pattern allows one or two digits, so <Item7> and <Item42> become <Item>, while
		// <Item123> keeps its name and is not collected as an item.
		parser.parse(new ByteArrayInputStream(s.getBytes("utf-8")), taskDH);

		return taskDH.getItems();
	}

	static class DownDefaultHandlerTask extends DefaultHandler
	{
		/**
		 * Every entry created by this handler is a CurrDownloadTaskItemInfo, which the casts in
		 * endElement depend on.
		 */
		private List<BaseDownloadTaskItemInfo> itemList = new ArrayList<BaseDownloadTaskItemInfo>();

		StringBuffer sbValue = new StringBuffer();
		private String qName = null;
		BaseDownloadTaskItemInfo itemInfo = null;

		public List<BaseDownloadTaskItemInfo> getItems()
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
			// qName stays set after the first element, so whitespace between tags is appended too;
			// the reset at the next non-Task start tag discards it.
			this.qName = qName;
			if (null != qName)
			{
				if (qName.equals("Task"))
				{
					itemInfo = new CurrDownloadTaskItemInfo();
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
				// Text may arrive in several chunks, so it is appended rather than assigned.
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
					// An item is added only when its Task closes, after all its fields have been
					// set.
					itemList.add(itemInfo);
				}
				else if (qName.equals("URL"))
				{
					((CurrDownloadTaskItemInfo) itemInfo).playURL = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue
					    .toString());
				}
				else if (qName.equals("TaskID"))
				{
					((CurrDownloadTaskItemInfo) itemInfo).taskID = sbValue.toString();
				}
				else if (qName.equals("FileName"))
				{
					((CurrDownloadTaskItemInfo) itemInfo).fileName = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue
					    .toString());
				}
				else if (qName.equals("Force"))
				{
					// Blank text leaves the field at its default; otherwise the untrimmed text
					// goes to parseInt, so padding such as " 5" throws NumberFormatException and
					// ends the parse.
					if (sbValue.toString().trim().length() != 0)
					{
						((CurrDownloadTaskItemInfo) itemInfo).force = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Status"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						((CurrDownloadTaskItemInfo) itemInfo).status = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Code"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						((CurrDownloadTaskItemInfo) itemInfo).code = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Length"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						((CurrDownloadTaskItemInfo) itemInfo).length = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Context-Length"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						((CurrDownloadTaskItemInfo) itemInfo).content_length = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Album"))
				{
					((CurrDownloadTaskItemInfo) itemInfo).album = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue
					    .toString());
				}
				else if (qName.equals("Title"))
				{
					((CurrDownloadTaskItemInfo) itemInfo).title = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue
					    .toString());
				}
				else if (qName.equals("Artist"))
				{
					((CurrDownloadTaskItemInfo) itemInfo).artist = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue
					    .toString());
				}
				else if (qName.equals("Duration"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						((CurrDownloadTaskItemInfo) itemInfo).duration = Integer.parseInt(sbValue.toString());
					}
				}
			}

		}
	}

	static class FinishedDefaultHandlerTask extends DefaultHandler
	{
		/**
		 * Every entry created by this handler is a FinishDownloadTaskItemInfo, which the casts
		 * below depend on.
		 */
		private List<BaseDownloadTaskItemInfo> itemList = new ArrayList<BaseDownloadTaskItemInfo>();

		StringBuffer sbValue = new StringBuffer();
		private String qName = null;
		BaseDownloadTaskItemInfo itemInfo = null;

		public List<BaseDownloadTaskItemInfo> getItems()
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
			this.qName = qName;
			if (null != qName)
			{
				// Only Item start tags keep the buffer as it is; every field tag, including FileID
				// and Path, starts from an empty one.
				if (qName.equals("Item"))
				{
					itemInfo = new FinishDownloadTaskItemInfo();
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
				if (qName.equals("Item"))
				{
					itemList.add(itemInfo);
				}
				else if (qName.equals("FileID"))
				{
					// FileID is read as an int; blank text leaves the default.
					if (sbValue.toString().trim().length() != 0)
					{
						((FinishDownloadTaskItemInfo) itemInfo).fileID = Integer.parseInt(sbValue.toString());
					}
				}
				else if (qName.equals("Album"))
				{
					((FinishDownloadTaskItemInfo) itemInfo).album = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue.toString());
				}
				else if (qName.equals("Title"))
				{
					((FinishDownloadTaskItemInfo) itemInfo).title = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue
					    .toString());
				}
				else if (qName.equals("Artist"))
				{
					// Blank Artist and Path text leaves those fields unset, while Album and Title
					// are decoded whatever they hold.
					if (sbValue.toString().trim().length() != 0)
					{
						((FinishDownloadTaskItemInfo) itemInfo).artist = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue
						    .toString());
					}
				}
				else if (qName.equals("Path"))
				{
					if (sbValue.toString().trim().length() != 0)
					{
						((FinishDownloadTaskItemInfo) itemInfo).path = DownloadTaskXmlCreator.XMLUtil.Decode(sbValue
						    .toString());
					}
				}
			}
		}
	}
}
