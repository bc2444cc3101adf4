/*
 * Builds the XML that lists download tasks from a list of AlbumInfo, and supplies the text
 * escaping shared with the parsers in this package. Each non-null album becomes a numbered Task
 * element holding its URL, a file name made of the title plus the URL's extension, and a MediaInfo
 * block. XMLUtil forwards to XmlUtilPlayQueue, so creator and parsers use one encode and decode
 * pair.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import com.bravevan.library.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * @description download xml creator
 */
public class DownloadTaskXmlCreator
{
	/**
	 * @funtion:parse the file extension from a play path
	 * @param strPath
	 *
	 * @return extension including the dot, or "" if there is none
	 *
	 */
	private static String parserSongName(String strPath)
	{
		String fileName = "";

		if (strPath != null)
		{

			int index = strPath.indexOf("?");
			if (index != -1)
			{
				fileName = strPath.substring(0, index);
			}
			else
			{
				fileName = strPath;
			}
			index = fileName.lastIndexOf(".");
			if (index != -1)
			{
				fileName = fileName.substring(index, fileName.length());
			}
			else
			{
				fileName = "";
			}
		}

		return fileName;
	}

	
	/**
	 * @funtion:create xml of download task Item
	 * @param albumList
	 *
	 * @return
	 *
	 */
	
	public static String creatorContext2Xml(List<AlbumInfo> albumList)
	{
		StringBuffer contextResult = new StringBuffer();

		// A null list yields an empty string, not an empty TaskList.
		if (null != albumList)
		{

			contextResult.append("<?xml version=\"1.0\" ?>");
			contextResult.append("<TaskList>");
			// Number is the list size, so null entries that add no Task are still counted.
			contextResult.append("<Number>" + albumList.size() + "</Number>");
			contextResult.append("<Tasks>");

			for (int i = 0; i < albumList.size(); i++)
			{
				AlbumInfo albumInfo = albumList.get(i);
				if (albumInfo != null)
				{
					// The numbered tags are turned back into <Task> by the parsers, whatever
					// their number.
					contextResult.append("<Task" + (i + 1) + ">");
					// Tags use i + 1, so a skipped null leaves a gap in the numbering, for example
					// Task1 followed by Task3.
					contextResult.append("<URL>" + XMLUtil.Encode(albumInfo.playUri) + "</URL>");
					contextResult.append("<FileName>" + XMLUtil.Encode((albumInfo.title + parserSongName(albumInfo.playUri))) + "</FileName>");
					contextResult.append("<MediaInfo>");
					contextResult.append("<Album>" + XMLUtil.Encode(albumInfo.album) + "</Album>");
					contextResult.append("<Title>" + XMLUtil.Encode(albumInfo.title) + "</Title>");
					contextResult.append("<Artist>" + XMLUtil.Encode(albumInfo.artist) + "</Artist>");
					contextResult.append("</MediaInfo>");
					contextResult.append("</Task" + (i + 1) + ">");
				}
			}

			contextResult.append("</Tasks>");
			contextResult.append("</TaskList>");

			return contextResult.toString();
		}

		return contextResult.toString();

	}

	public static abstract class XMLUtil
	{
		public static String Encode(String xml)
		{
			return XmlUtilPlayQueue.Encode(xml);
		}

		public static String Decode(String xml)
		{
			return XmlUtilPlayQueue.Decode(xml);

		}
	}

}
