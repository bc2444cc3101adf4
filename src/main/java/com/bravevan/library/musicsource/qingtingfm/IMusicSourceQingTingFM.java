/*
 * Only getAccessTokenURL takes no access token; every other builder takes the token as a plain
 * string, and the listing builders also take a page number and a page size.
 */
package com.bravevan.library.musicsource.qingtingfm;

/**
 * Builds the request URLs of this music source's catalogue.
 */
public interface IMusicSourceQingTingFM {
	String getAccessTokenURL();
	String getStationsURL(String accessToken);
	String getStationsListDetailsByCategoryIdURL(String accessToken, int curPage, int pageSize, int attrId);
	String getStationBangListDetailsURL(String accessToken);
	String getCategoriesURL(String accessToken);
	String getCategoryDetailsWithCategryIdURL(String accessToken, long categoriesId, int curPage, int pageSize);
	String getCategoriesWithShowDetailsURL(String accessToken, long channel_id, int curPage, int pageSize);
	/**
	 * Keywords come first and the token second here, the reverse of the three search builders
	 * below.
	 */
	String getSearchAllURL(String keywords, String accessToken);
	String getSearchAlbumsURL(String accessToken, String keywords);
	String getSearchStationsURL(String accessToken, String keywords);
	String getSearchProgramsURL(String accessToken, String keywords);
	String getChannelProgramsUrl(String accessToken, long channelId);
}
