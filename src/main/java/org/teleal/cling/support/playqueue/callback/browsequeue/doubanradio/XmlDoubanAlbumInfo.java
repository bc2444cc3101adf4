/*
 * Turns one Douban item XML string into a DoubanAlbumInfo. The shared AlbumInfo fields come from
 * XmlAlbumInfo, then the station id, song id and like flag are cut out of the raw text, decoded
 * with XmlUtilPlayQueue.Decode and stripped of CDATA markers.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import com.bravevan.library.model.AlbumInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * 豆瓣歌曲信息的解析
 * 
 */
public class XmlDoubanAlbumInfo {
	
	public static synchronized DoubanAlbumInfo convert2AlbumInfo(String instr) throws Exception{
		DoubanAlbumInfo DoubanItemInfo = new DoubanAlbumInfo();
		//从源中转换成专辑信息
		AlbumInfo SrcAlbumInfo = XmlAlbumInfo.convert2AlbumInfo(instr);
		DoubanItemInfo.parse(SrcAlbumInfo);
		//从源中转换得到额外信息
		String StationID = "";
		String SongID = "";String Songlike = "";
		 // The id group stops at the first closing quote and the loop keeps the last matching item id;
		 // with no match StationID stays empty.
		 Pattern p = Pattern.compile("<item([' ']+)id=\"([^\"]*)\">");
	     Matcher m = p.matcher(instr);
	     while(m.find()){
	    	 StationID = m.group(2);	    	
	     }
	    // Cuts from the opening tag to the closing tag and then deletes the opening tag, so
	    // "<song:id>42</song:id>" gives "42"; if either tag is absent, indexOf yields -1 and
	    // substring throws, which leaves the method through its throws clause.
	    SongID = instr.substring(instr.indexOf("<song:id>"), instr.indexOf("</song:id>")).replace("<song:id>", "");
		Songlike = instr.substring(instr.indexOf("<song:like>"), instr.indexOf("</song:like>")).replace("<song:like>", "");
	    DoubanItemInfo.SongID = XmlUtilPlayQueue.Decode(SongID).replace("<![CDATA[", "").replace("]]>", "");
	    DoubanItemInfo.Songlike = XmlUtilPlayQueue.Decode(Songlike).replace("<![CDATA[", "").replace("]]>", "");
	    DoubanItemInfo.StationID = XmlUtilPlayQueue.Decode(StationID).replace("<![CDATA[", "").replace("]]>", "");
		return  DoubanItemInfo;
	}
	
	public static String convert2Xml(DoubanAlbumInfo albuminfo) {	
		return null;
	}
}
