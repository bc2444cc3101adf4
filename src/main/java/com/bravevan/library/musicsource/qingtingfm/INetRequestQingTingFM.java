/*
 * Each request here pairs with the IMusicSourceQingTingFM builder of the same name without the URL
 * suffix, for example getStations with getStationsURL. It takes that builder's arguments, with the
 * speaker device added first and the handler last. Every method returns void, so the outcome comes
 * back only through the HttpResponseHandler: onSuccess with the body or onFailure with the error.
 */
package com.bravevan.library.musicsource.qingtingfm;

import com.bravevan.library.net.HttpResponseHandler;
import org.teleal.cling.model.meta.Device;

/**
 * Requests of this music source's catalogue; a null speaker device is refused through the handler.
 */
public interface INetRequestQingTingFM {
	void getAccessToken(Device mediaRender, HttpResponseHandler responseHandler);
	void getStations(Device mediaRender, String accessToken, HttpResponseHandler responseHandler);
	void getStationsListDetailsByCategoryId(Device mediaRender, String accessToken, int curPage, int pageSize, int attrId, HttpResponseHandler responseHandler);
	void getStationBangListDetails(Device mediaRender, String accessToken, HttpResponseHandler responseHandler);
	void getCategories(Device mediaRender, String accessToken, HttpResponseHandler responseHandler);
	void getCategoryDetailsWithCategryId(Device mediaRender, String accessToken, long categoriesId, int curPage, int pageSize, HttpResponseHandler responseHandler);
	void getCategoriesWithShowDetails(Device mediaRender, String accessToken, long channel_id, int curPage, int pageSize, HttpResponseHandler responseHandler);
	/**
	 * As in getSearchAllURL, keywords come before the token here, unlike the other three search
	 * requests.
	 */
	void getSearchAll(Device mediaRender, String keywords, String accessToken, HttpResponseHandler responseHandler);
	void getSearchAlbums(Device mediaRender, String accessToken, String keywords, HttpResponseHandler responseHandler);
	void getSearchStations(Device mediaRender, String accessToken, String keywords, HttpResponseHandler responseHandler);
	void getSearchPrograms(Device mediaRender, String accessToken, String keywords, HttpResponseHandler responseHandler);
	void getChannelProgramsUrl(Device mediaRender, String accessToken, long channelId, HttpResponseHandler responseHandler);
}
