/*
 * Issues the TTPOD catalogue requests for a given speaker device. Every method returns void and
 * delivers the body or the error to the HttpResponseHandler passed last. The paged requests take
 * page and size, and the singer picture, singer album and album song requests take the same
 * arguments as the IMusicSourceTTPOD builders with matching names.
 */
package com.bravevan.library.musicsource.ttpod;

import com.bravevan.library.net.HttpResponseHandler;
import org.teleal.cling.model.meta.Device;

/**
 * Requests of this music source's catalogue; a null speaker device is refused through the handler.
 */
public interface INetRequestTTPOD {
	void getTTPODRankList(Device mediaRender, HttpResponseHandler responseHandler);
	void getTTPodRankDetailList(Device mediaRender, String rankId, HttpResponseHandler responseHandler);
	void getTTPodTagList(Device mediaRender, HttpResponseHandler responseHandler);
	void getTTPodTagDetailList(Device mediaRender, String tagId, int page, int size, HttpResponseHandler responseHandler);
	/**
	 * This is the only request here that takes a free search key; page and size page its results.
	 */
	void searchTTPodWithKey(Device mediaRender, String searchKey, int page, int size, HttpResponseHandler responseHandler);
	void getTTPodSingerTypeList(Device mediaRender, HttpResponseHandler responseHandler);
	void getTTPodSingerTypeDetailList(Device mediaRender, String singerTypeId, int page, int size, HttpResponseHandler responseHandler);
	void getTTPodSingerSongList(Device mediaRender, String singerId, int page, int size, HttpResponseHandler responseHandler);
	void getTTPodSingerPic(Device mediaRender, String singerName, HttpResponseHandler responseHandler);
	void getTTPodSingerAlbum(Device mediaRender, String singerName, int page, int size, HttpResponseHandler responseHandler);
	void getTTPodAlbum_SongList(Device mediaRender, String albumID, HttpResponseHandler responseHandler);
}
