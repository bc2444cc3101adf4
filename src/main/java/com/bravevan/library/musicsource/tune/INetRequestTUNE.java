/*
 * Three requests: an entry list, a detail list fetched from a URL the caller supplies, and a
 * keyword search; each result reaches the handler.
 */
package com.bravevan.library.musicsource.tune;

import com.bravevan.library.net.HttpResponseHandler;
import org.teleal.cling.model.meta.Device;

/**
 * Requests of this music source's catalogue; a null speaker device is refused through the handler.
 */
public interface INetRequestTUNE {
	void getTuneEntryList(Device mediaRender, HttpResponseHandler responseHandler);
	void getTuneDetailList(Device mediaRender, String url, HttpResponseHandler responseHandler);
	void searchTune(Device mediaRender, String keyword, HttpResponseHandler responseHandler);
}
