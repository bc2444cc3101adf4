/*
 * Builds the XML strings sent to a player to create, back up or extend a play queue, plus a SOAP
 * envelope that starts a queue at a given index. Each queue builder writes a PlayList root with a
 * ListName, a ListInfo block of queue-level fields and, when tracks exist, a Tracks block whose
 * children are numbered Track1, Track2 and so on. Every track carries a URL and a Metadata element
 * filled by XmlAlbumInfo, and text values pass through XmlUtilPlayQueue helpers, mostly
 * getCommonStr and then Encode. Each builder ends by handing its result to saveQueueXml, which
 * writes a copy only when asked.
 */
package org.teleal.cling.support.playqueue.callback;

import android.util.Log;

import com.bravevan.library.model.AlbumInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class PlayQueueXmlCreator {
	/**
	 * Thin wrapper over XmlUtilPlayQueue, so callers, including PlayQueueXmlParser, reach the
	 * encode and decode routines through this class.
	 */
	public abstract static class XMLUtil {
		public static String Encode(String xml) {
			return XmlUtilPlayQueue.Encode(xml);
		}

		public static String Decode(String xml) {
			return XmlUtilPlayQueue.Decode(xml);
		}
	}

	/**
	 * Renders one Track element with a URL and Metadata but no Source. The index is zero-based, so
	 * index 0 yields Track1.
	 */
	private static StringBuffer getTrackIndex(int index, AlbumInfo m) {
		StringBuffer sb = new StringBuffer();
		int trackIndex = index + 1;

		sb.append("<Track" + trackIndex + ">");
		sb.append("<URL>"
				+ (XmlUtilPlayQueue.getCommonStr(m.playUri))
				+ "</URL>");
		sb.append("<Metadata>");
		try {
			String track = XmlAlbumInfo.convert2Xml(m);
			sb.append(track);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("tracklist", "error:tracklist:" + index + ";" + m.title + m.playUri);
			sb.append("");
		}

		sb.append("</Metadata>");
		sb.append("</Track" + trackIndex + ">");
		return sb;
	}

	/**
	 * Builds the XML for a new queue from a plain list of tracks. A null or empty list still
	 * yields a PlayList with TrackNumber 0 and no Tracks element; for three tracks, TrackNumber is
	 * 3 and the children run from Track1 to Track3.
	 */
	public static String createXml4CreateQueue(String listName, String sourceName, String queueUrl, List<AlbumInfo> mList) {
		StringBuffer sb = new StringBuffer();
		String Radio = "0";
		sb.append("<?xml version=\"1.0\" ?>");
		sb.append("<PlayList>");
		sb.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(listName)) + "</ListName>");

		sb.append("<ListInfo>");
		// Radio is 1 only when the source name is recognised as an external tune radio source;
		// otherwise it stays 0.
		if (IPlayQueueTypeImpl.isExtTuneRadio(sourceName))
			Radio = "1";
		sb.append("<Radio>" + Radio + "</Radio>");

		int trackNumer = mList == null ? 0 : mList.size();
		// A null search URL becomes an empty string; otherwise it is encoded here, before
		// getCommonStr is applied when the element is written.
		if (queueUrl == null)
			queueUrl = "";
		else
			queueUrl = XMLUtil.Encode(queueUrl);
		sb.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceName)) + "</SourceName>");
		sb.append("<TrackNumber>" + String.valueOf(trackNumer) + "</TrackNumber>");
		sb.append("<SearchUrl>" + XmlUtilPlayQueue.getCommonStr(queueUrl) + "</SearchUrl>");
		sb.append("</ListInfo>");

		if (mList != null && mList.size() > 0) {
			sb.append("<Tracks>");
			for (int i = 0; i < mList.size(); i++) {
				// Track elements are numbered from one, so list position i becomes Track(i+1).
				int index = i + 1;
				AlbumInfo m = mList.get(i);
				StringBuffer sbTrack = new StringBuffer();

				sbTrack.append("<Track" + index + ">");
				// Each track's own sourceType fills its Source element.
				sbTrack.append("<Source>" + XmlUtilPlayQueue.getCommonStr(m.sourceType) + "</Source>");
				sbTrack.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(m.playUri)) + "</URL>");
				sbTrack.append("<Metadata>");
				// If metadata conversion throws, the track keeps an empty Metadata element, so the
				// number of Track elements still matches TrackNumber.
				try {
					String track = XmlAlbumInfo.convert2Xml(m);
					sbTrack.append(track);
				} catch (Exception e) {
					e.printStackTrace();
					sbTrack.append("");
				}
				sbTrack.append("</Metadata>");
				sbTrack.append("</Track" + index + ">");
				sb.append(sbTrack.toString());
			}
			sb.append("</Tracks>");
		}

		sb.append("</PlayList>");
		// Passing false makes saveQueueXml return at once, so only the string is produced.
		saveQueueXml(false, sb.toString());
		return sb.toString();
	}

	/**
	 * Builds the XML for appending a single track. It shares the queue-level fields with
	 * createXml4CreateQueue but always reports TrackNumber 1 and names the track Track1.
	 */
	public static String createXml4AppendTracksInQueueEx(String listName, String sourceName, String queueUrl, AlbumInfo m) {
		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" ?>");
		sb.append("<PlayList>");
		sb.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(listName)) + "</ListName>");

		sb.append("<ListInfo>");
		String Radio = "0";
		if (IPlayQueueTypeImpl.isExtTuneRadio(sourceName))
			Radio = "1";
		sb.append("<Radio>" + Radio + "</Radio>");

		int trackNumer = 1;
		if (queueUrl == null)
			queueUrl = "";
		else
			queueUrl = XMLUtil.Encode(queueUrl);
		sb.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceName)) + "</SourceName>");
		sb.append("<TrackNumber>" + String.valueOf(trackNumer) + "</TrackNumber>");
		sb.append("<SearchUrl>" + XmlUtilPlayQueue.getCommonStr(queueUrl) + "</SearchUrl>");
		sb.append("</ListInfo>");

		// With a null track, no Tracks element is written.
		if (m != null) {
			sb.append("<Tracks>");
			StringBuffer sbTrack = new StringBuffer();
			String trackIndex = "1";

			sbTrack.append("<Track" + trackIndex + ">");
			sbTrack.append("<Source>" + XmlUtilPlayQueue.getCommonStr(m.sourceType) + "</Source>");
			sbTrack.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(m.playUri)) + "</URL>");
			sbTrack.append("<Metadata>");
			try {
				String track = XmlAlbumInfo.convert2Xml(m);
				sbTrack.append(track);
			} catch (Exception e) {
				e.printStackTrace();

				sbTrack.append("");
			}
			sbTrack.append("</Metadata>");
			sbTrack.append("</Track" + trackIndex + ">");
			sb.append(sbTrack.toString());
			sb.append("</Tracks>");
		}

		sb.append("</PlayList>");
		saveQueueXml(false, sb.toString());
		return sb.toString();
	}

	/**
	 * When toSaveFile is true, writes the XML to a fixed file on external storage, creating the
	 * folder and file if they are absent and overwriting earlier content with bytes in the
	 * platform default charset. Errors are printed and swallowed, so a failed write never reaches
	 * the caller; when the flag is false it does nothing, and the builders in this class pass
	 * false.
	 */
	private static void saveQueueXml(boolean toSaveFile, String xml) {
		if (!toSaveFile)
			return;

		File file = new File("/mnt/sdcard/m");
		if (!file.exists()) {
			try {
				// 按照指定的路径创建文件夹
				file.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File temp = new File("/mnt/sdcard/m/a.txt");
		if (!temp.exists()) {
			try {
				// 创建新建文件
				temp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream stream;
		try {
			stream = new FileOutputStream(temp);
			try {
				stream.write(xml.getBytes());// 将数据写入文件
				stream.flush();
				stream.close();// 关闭文件流
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the XML used to back up a queue described by a ListInfoItem, taking its name, source
	 * and search URL from that item. Compared with createXml4CreateQueue, it omits Radio and adds
	 * Quality, LastPlayIndex, CurrentPage and TotalPages from the item. It also applies
	 * getCommonStr to the search URL before encoding rather than after, and does not replace null
	 * with an empty string first.
	 */
	public static String createXml4CreateTTPODBackQueue(ListInfoItem queueInfo, List<AlbumInfo> mList) {
		String listName = queueInfo.Name;
		String sourceName = queueInfo.Source;
		String queueUrl = queueInfo.SearchUrl;

		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" ?>");
		sb.append("<PlayList>");
		sb.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(listName)) + "</ListName>");

		sb.append("<ListInfo>");
		int trackNumer = mList == null ? 0 : mList.size();
		sb.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceName)) + "</SourceName>");
		sb.append("<TrackNumber>" + String.valueOf(trackNumer) + "</TrackNumber>");
		sb.append("<SearchUrl>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(queueUrl)) + "</SearchUrl>");

		sb.append("<Quality>" + queueInfo.Quality + "</Quality>");
		sb.append("<LastPlayIndex>" + queueInfo.LastPlayIndex + "</LastPlayIndex>");
		sb.append("<CurrentPage>" + queueInfo.currPage + "</CurrentPage>");
		sb.append("<TotalPages>" + queueInfo.totalPage + "</TotalPages>");
		sb.append("</ListInfo>");

		if (mList != null && mList.size() > 0) {
			int totlen = mList.size();
			sb.append("<Tracks>");
			// Logs the track count under the MTrack tag, then a success or error line for each
			// track by its zero-based position.
			Log.e("MTrack", "totlen:" + totlen);

			for (int i = 0; i < mList.size(); i++) {
				int index = i + 1;
				AlbumInfo m = mList.get(i);
				StringBuffer sbTrack = new StringBuffer();

				sbTrack.append("<Track" + index + ">");
				// Here Source is the queue's source name for every track, not each track's own
				// sourceType.
				sbTrack.append("<Source>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceName)) + "</Source>");
				sbTrack.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(m.playUri)) + "</URL>");
				sbTrack.append("<Metadata>");
				try {
					String track = XmlAlbumInfo.convert2Xml(m);
					sbTrack.append(track);
					Log.e("MTrack", "success:tracklist:" + i);
				} catch (Exception e) {
					Log.e("MTrack", "error:tracklist:" + i);
					e.printStackTrace();
					sbTrack.append("");
				}
				sbTrack.append("</Metadata>");
				sbTrack.append("</Track" + index + ">");
				sb.append(sbTrack.toString());
			}
			sb.append("</Tracks>");
		}

		sb.append("</PlayList>");
		saveQueueXml(false, sb.toString());
		return sb.toString();
	}

	/**
	 * Builds backup XML for a custom list. ListInfo has a fixed Group_name and no SearchUrl, and
	 * each track also carries an Id and a search Key built from its title and artist. As in the
	 * other builders, a null or empty list gives TrackNumber 0 and no Tracks element.
	 */
	public static String createXml4CreateOtherCustomBackQueue(ListInfoItem queueInfo, List<AlbumInfo> mList) {
		String listName = queueInfo.Name;
		String sourceName = queueInfo.Source;

		StringBuffer sb = new StringBuffer();

		String Group_name = "WiimuCustomList";

		sb.append("<?xml version=\"1.0\" ?>");
		sb.append("<PlayList>");
		sb.append("<ListName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(listName)) + "</ListName>");

		sb.append("<ListInfo>");
		int trackNumer = mList == null ? 0 : mList.size();
		sb.append("<SourceName>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(sourceName)) + "</SourceName>");
		sb.append("<Group_name>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(Group_name)) + "</Group_name>");
		sb.append("<TrackNumber>" + String.valueOf(trackNumer) + "</TrackNumber>");

		sb.append("<Quality>" + queueInfo.Quality + "</Quality>");
		sb.append("<LastPlayIndex>" + queueInfo.LastPlayIndex + "</LastPlayIndex>");
		sb.append("<CurrentPage>" + queueInfo.currPage + "</CurrentPage>");
		sb.append("<TotalPages>" + queueInfo.totalPage + "</TotalPages>");
		sb.append("</ListInfo>");

		if (mList != null && mList.size() > 0) {
			sb.append("<Tracks>");

			for (int i = 0; i < mList.size(); i++) {
				int index = i + 1;
				AlbumInfo m = mList.get(i);
				StringBuffer sbTrack = new StringBuffer();

				sbTrack.append("<Track" + index + ">");
				sbTrack.append("<URL>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(m.playUri)) + "</URL>");
				sbTrack.append("<Source>" + XMLUtil.Encode(XmlUtilPlayQueue.getCommonStr(m.sourceType)) + "</Source>");
				sbTrack.append("<Id>" + m.song_id + "</Id>");
				// The key is a search query URL with title and artist joined by a space. For the
				// title Hey Jude and the artist Beatles, the query part reads q=Hey Jude
				// Beatles&page=1&size=10 before the steps below.
				String tmpSearchKey = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&page=1&size=10", m.title, m.artist);
				try {
					// Decoding turns any percent escapes or plus signs already in the string into
					// plain characters, and every space is then written as %20, so q=Hey Jude
					// Beatles becomes q=Hey%20Jude%20Beatles.
					tmpSearchKey = URLDecoder.decode(tmpSearchKey, "UTF-8");
					tmpSearchKey = tmpSearchKey.replaceAll(" ", "%20");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
					tmpSearchKey = tmpSearchKey.replaceAll(" ", "%20");
				}
				// The finished key is XML-encoded like the other text fields.
				sbTrack.append("<Key>" + XMLUtil.Encode(tmpSearchKey) + "</Key>");
				sbTrack.append("<Metadata>");
				try {
					String track = XmlAlbumInfo.convert2Xml(m);
					sbTrack.append(track);
				} catch (Exception e) {
					e.printStackTrace();
					sbTrack.append("");
				}
				sbTrack.append("</Metadata>");
				sbTrack.append("</Track" + index + ">");
				sb.append(sbTrack.toString());
			}
			sb.append("</Tracks>");
		}

		sb.append("</PlayList>");
		saveQueueXml(false, sb.toString());
		return sb.toString();
	}

	/**
	 * Builds a complete SOAP request for the PlayQueueWithIndex action, asking the player to start
	 * the named queue at Index. The queue name passes through getCommonStr, the index is written
	 * as a decimal integer, and the buffer is returned rather than a string.
	 */
	public static StringBuffer createXml4PlayQueueWithIndex(String QueueName, int Index) {
		StringBuffer sb = new StringBuffer();
		sb.append("<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" ");
		sb.append("xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sb.append("<s:Body>");
		sb.append("<u:PlayQueueWithIndex xmlns:u=\"urn:schemas-wiimu-com:service:PlayQueue:1\">");
		sb.append("<QueueName>" + XmlUtilPlayQueue.getCommonStr(QueueName) + "</QueueName>");
		sb.append("<Index>" + Index + "</Index>");
		sb.append("</u:PlayQueueWithIndex>");
		sb.append("</s:Body>");
		sb.append("</s:Envelope>");
		return sb;
	}

}
