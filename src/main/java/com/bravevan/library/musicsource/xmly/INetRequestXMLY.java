/*
 * Issues the XMLY requests for a speaker. Each method mirrors the IMusicSourceXMLY builder with
 * the matching name, for example searchXMLYGenre and getXMLYGenreURL, with the device added first
 * and the handler last. The body or the error goes to the handler; nothing is returned.
 */
package com.bravevan.library.musicsource.xmly;

import com.bravevan.library.net.HttpResponseHandler;
import org.teleal.cling.model.meta.Device;

/**
 * Requests of this music source's catalogue; a null speaker device is refused through the handler.
 */
public interface INetRequestXMLY {
	void searchXMLYEntry(Device mediaRender, HttpResponseHandler responseHandler);
	void searchXMLYGenre(Device mediaRender, long id, HttpResponseHandler responseHandler);
	void searchXMLYGenreAlbumAll(Device mediaRender, long id, int page, int size, HttpResponseHandler responseHandler);
	void searchXMLYGenreAlbumOther(Device mediaRender, long id, String tag, int page, int size, HttpResponseHandler responseHandler);
	void searchXMLYAnchor(Device mediaRender, long id, int page, int size, HttpResponseHandler responseHandler);
	void searchXMLYAnchorAlbum(Device mediaRender, long id, int page, int size, HttpResponseHandler responseHandler);
	void searchXMLYAnchorAlbumDetail(Device mediaRender, long id, int page, int size, HttpResponseHandler responseHandler);
}
