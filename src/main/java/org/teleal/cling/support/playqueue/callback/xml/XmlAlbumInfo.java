/*
 * Converts track metadata between AlbumInfo and a DIDL-Lite string. convert2Xml builds the
 * document by string concatenation, passing each field through XmlUtilPlayQueue.Encode and then
 * the whole result. convert2AlbumInfo reads a document back by finding tags with indexOf and one
 * regular expression rather than an XML parser, and convertQplayMeta2AlbumInfo reads a JSON form
 * instead. Both readers turn durations into numbers through praseLong, and as static synchronized
 * methods they share the class lock, so only one of them runs at a time.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import com.bravevan.library.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.model.ModelUtil;

public class XmlAlbumInfo {
	public interface IAlbumInfoXmlConvert {
		public  void onFinish(AlbumInfo track);
	}
	public static String convert2Xml(AlbumInfo track) {
		String xmlstr = "";
		xmlstr += "<DIDL-Lite ";
		xmlstr += "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ";
		xmlstr += "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" ";
		xmlstr += "xmlns:song=\"www.vendor.example/song/\" ";
		xmlstr += "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"> ";

		xmlstr += "<upnp:class>object.item.audioItem.musicTrack</upnp:class> ";
		xmlstr += "<item> ";
		
		String currSource = track.getSourceType();
		boolean isRadio = false;
		// A null source type fails both tests, so that track is treated as not a radio; radio
		// tracks get no bitrate or id elements.
		isRadio = (IPlayQueueTypeImpl.isExtTuneRadio(currSource) || IPlayQueueTypeImpl.isExtIHeartRadio(currSource));
		
		if(!isRadio) {
			xmlstr += "<song:bitrate>"+track.bitrate+"</song:bitrate> ";
			xmlstr += "<song:id>"+track.song_id+"</song:id>";
			xmlstr += "<song:singerid>"+track.Singer_ID+"</song:singerid>";
			xmlstr += "<song:albumid>"+track.album_id+"</song:albumid>";
		}

		String strDuration = "";
		// Only a duration of exactly 1 is rewritten, to 0; any other value, 0 included, is written
		// unchanged, so 215000 stays "215000".
		if (track.duration != 1) {
			strDuration = track.duration + "";
		} else {
			strDuration = "0";
		}
		xmlstr += "<res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;\" duration=\"" + strDuration + "\">" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(track.playUri)) + "</res>";
		xmlstr += "<dc:title>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(track.title)) + "</dc:title> ";
		// toUpperCase is called on artist and album, so both must be non-null; a value containing
		// "<unknown>" in any case is written as empty text.
		xmlstr += "<upnp:artist>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr((track.artist.toUpperCase().contains("<UNKNOWN>")) ? "" : track.artist)) + "</upnp:artist> ";
		xmlstr += "<upnp:album>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr((track.album.toUpperCase().contains("<UNKNOWN>")) ? "" : track.album)) + "</upnp:album> ";
		xmlstr += "<upnp:albumArtURI>" + XmlUtilPlayQueue.Encode(XmlUtilPlayQueue.getCommonStr(track.albumArtURI)) + "</upnp:albumArtURI> ";
		xmlstr += "</item> ";
		xmlstr += "</DIDL-Lite> ";
		// The field text has already been through Encode, and Encode is applied again to the whole
		// document. XmlCurrentQueue decodes the Metadata text once before calling
		// convert2AlbumInfo, which then decodes each field.
		return XmlUtilPlayQueue.Encode(xmlstr);
	}
	
	public synchronized static AlbumInfo convert2AlbumInfo(String xml) throws Exception {
		
		// 需要统一处理一下<upnp:albumArtURI 这样的标签
		try {
			// Removes attributes from the artist start tag so the plain indexOf search below can
			// find it. Without DOTALL, (.*) stops at a line break. If the replacement throws, the
			// text is left as it was.
			xml = xml.replaceAll("<upnp:artist\\s*[^>]*>(.*)</upnp:artist>", "<upnp:artist>$1</upnp:artist>");
		}catch(Exception e) {
			
		}
		try {
			xml = xml.replaceAll("<upnp:albumArtURI\\s*[^>]*>(.*)</upnp:albumArtURI>", "<upnp:albumArtURI>$1</upnp:albumArtURI>");
		}catch(Exception e) {
			
		}
		AlbumInfo track = new AlbumInfo();
		int iStart = 0;
		int iEnd = 0;
		String title = "";
		String artist = "";
		String album = "";
		String albumArtURI = "";
		String duration = "";		
		
		iStart = xml.indexOf("<dc:title>");
		iEnd = xml.indexOf("</dc:title>");
		// Title is required: if either tag is missing, indexOf returns -1 and substring throws to
		// the caller. Example: for "<dc:title>Song</dc:title>", iStart is 0 and iEnd is 14, giving
		// "<dc:title>Song", which becomes "Song".
		title = xml.substring(iStart, iEnd).replace("<dc:title>", "");
		
		try {
			iStart = xml.indexOf("<upnp:artist>");
			iEnd = xml.indexOf("</upnp:artist>");
			artist = xml.substring(iStart, iEnd).replace("<upnp:artist>", "");				
		} catch(Exception e) {
			try {
				// Reached only when the upnp:artist lookup throws; if dc:creator is also absent,
				// artist stays empty.
				iStart = xml.indexOf("<dc:creator>");
				iEnd = xml.indexOf("</dc:creator>");
				artist = xml.substring(iStart, iEnd).replace("<dc:creator>", "");				
			} catch(Exception ex) {
				
			}
		}

		try {
			// "<upnp:album>" cannot match inside "<upnp:albumArtURI>", because the closing bracket
			// comes right after "album".
			iStart = xml.indexOf("<upnp:album>");
			iEnd = xml.indexOf("</upnp:album>");
			album = xml.substring(iStart, iEnd).replace("<upnp:album>", "");				
		} catch(Exception e) {
			
		}		
		
		try {
			iStart = xml.indexOf("<upnp:albumArtURI>");
			iEnd = xml.indexOf("</upnp:albumArtURI>");
			albumArtURI = xml.substring(iStart, iEnd).replace("<upnp:albumArtURI>", "");				
		} catch(Exception e) {
			
		}

		// Only group 2, the duration attribute, is used; playUri is not read here, so the caller
		// sets it, as XmlCurrentQueue does from its URL element. With no match, duration stays
		// empty and praseLong gives 0.
		String PatternFormat = "<res protocolInfo=\"(.*)\" duration=\"(.*)\">(.*)</res>";
		Pattern pattern  = null;
		Matcher matcher = null;
		pattern = Pattern.compile(PatternFormat, Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		matcher = pattern.matcher(xml);
		if(matcher.find()) {
			duration = matcher.group(2);
		}
		
		// Each field is decoded and its CDATA markers are removed; creator gets the same value as
		// artist.
		track.title = XmlUtilPlayQueue.Decode(title).replace("<![CDATA[", "").replace("]]>", "");
		track.artist = XmlUtilPlayQueue.Decode(artist).replace("<![CDATA[", "").replace("]]>", "");
		track.album = XmlUtilPlayQueue.Decode(album).replace("<![CDATA[", "").replace("]]>", "");
		track.albumArtURI = XmlUtilPlayQueue.Decode(albumArtURI).replace("<![CDATA[", "").replace("]]>", "");
		track.creator = track.artist;		
		track.duration = praseLong(duration);
		
		return track;
	}
	
	/**
	 * Null or blank text gives 0. Text containing a colon goes through ModelUtil.fromTimeString,
	 * which returns seconds, times 1000, so "0:03:35" gives 215 × 1000 = 215000. Other text goes
	 * untrimmed to Long.parseLong, so " 12" or "abc" throws NumberFormatException.
	 */
	private static long praseLong(String strDuration) {
		long duration = 0L;
		if(strDuration != null && strDuration.trim().length() > 0)  {
			if (strDuration.contains(":")) {
				duration = ModelUtil.fromTimeString(strDuration) * 1000;
			} else {
				duration = Long.parseLong(strDuration);
			}
		}
		return duration;
	}
	
	
	/**
	 * Any failure outside the inner try blocks, including a bad duration, makes the result null. A
	 * bad songID or trackURIs entry is swallowed and only leaves that field unset.
	 */
	public static synchronized AlbumInfo convertQplayMeta2AlbumInfo(String jsonMetadata) {
		try {
			JSONObject jo = new JSONObject(jsonMetadata);
			AlbumInfo trackInfo = new AlbumInfo();
			if(jo.has("songID")) {
				try {
					trackInfo.song_id = jo.getLong("songID");
				}catch(Exception e) {
					
				}
			}
			if(jo.has("duration")) {
				trackInfo.duration = praseLong(jo.getString("duration"));
			}
			if(jo.has("title")) {
				trackInfo.title = jo.getString("title");
			}
			if(jo.has("albumArtURI")) {
				trackInfo.albumArtURI = jo.getString("albumArtURI");
			}
			if(jo.has("album")) {
				trackInfo.album = jo.getString("album");
			}			
			if(jo.has("creator")) {
				trackInfo.artist = jo.getString("creator");
				trackInfo.creator = trackInfo.artist;
			}
			
			if(jo.has("trackURIs")) {
				try {
					JSONArray jarr = jo.getJSONArray("trackURIs");
					// Only the first URI is kept; an empty array leaves playUri unset.
					if(jarr.length() > 0)
					trackInfo.playUri = jarr.getString(0);
				}catch(Exception e) {
					
				}
			}
			return trackInfo;
		}catch(Exception e) {
			return null;
		}
	}

	public static AlbumInfo convertTTPODAlbumInfo(String trackSource, String metadata) {
		AlbumInfo p = null;
		if(trackSource == null || metadata == null) return p;
		if(IPlayQueueTypeImpl.isExtTianTianMusic(trackSource)) {
			
		}
		
		return p;
	}
}
