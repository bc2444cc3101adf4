/*
 * Every builder except the entry URL keys its URL by a long id. The album-other builder adds a
 * tag, and the paged builders take page and size.
 */
package com.bravevan.library.musicsource.xmly;

/**
 * Builds the request URLs of this music source's catalogue.
 */
public interface IMusicSourceXMLY {
	String getXMLYEntryURL();
	String getXMLYGenreURL(long id);
	String getXMLYGenreAlbumAllURL(long id, int page, int size);
	String getXMLYGenreAlbumOtherURL(long id, String tag, int page, int size);
	String getXMLYAnchorURL(long id, int page, int size);
	String getXMLYAnchorAlbumURL(long id, int page, int size);
	String getXMLYAnchorAlbumDetailURL(long id, int page, int size);
}
