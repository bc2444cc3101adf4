/*
 * Each builder only returns a URL string. Paged listings take a page number and a size, and singer
 * pictures, single songs and singer albums are looked up by singer name rather than by an ID.
 */
package com.bravevan.library.musicsource.ttpod;

/**
 * Builds the request URLs of this music source's catalogue.
 */
public interface IMusicSourceTTPOD {
	String getUrlBangdan();
	String getUrlBangdanDetails(String bangdanID);
	String getUrlSingerType();
	String getUrlSingerTypeDetails(String singerTypeID, int page, int size);
	String getUrlSingerSongs(String singerID, int page, int size);
	String getUrlClassify();
	String getUrlClassifyDetails(String classifyID, int page, int size);
	String getUrlSingerPic(String singerName);
	String getUrlSingleSongs(String singerName, int page, int size);
	String getTTPodSingerAlbumList(String singerName, int page, int size);
	String getTTPodAlbum_SongList(String albumID);
}
