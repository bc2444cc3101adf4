/*
 * Holds a single builder: the URL of a keyword search.
 */
package com.bravevan.library.musicsource.tune;

/**
 * Builds the request URLs of this music source's catalogue.
 */
public interface IMusicSourceTune {
	String getSearchTuneUrl(String keyword);
}
