/*
 * Extends AlbumInfo with the three Douban-only strings that XmlDoubanAlbumInfo extracts; each
 * starts empty, so an unfilled field prints blank in toString.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import com.bravevan.library.model.AlbumInfo;

/**
 * 豆瓣专辑，艺术家等信息类
 */
public class DoubanAlbumInfo extends AlbumInfo{
	
	public String SongID = "";
	public String StationID = "";
	public String Songlike = "";
	
	@Override
	public String toString() {
		return "DoubanAlbumInfo [SongID=" + SongID + ", StationID="
				+ StationID + ", Songlike=" + Songlike + "]";
	}
}
