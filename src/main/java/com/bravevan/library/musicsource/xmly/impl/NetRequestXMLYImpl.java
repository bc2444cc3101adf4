/*
 * Sends HTTP GET requests for the listings whose addresses MusicSourceXMLYImpl builds, on behalf
 * of a media renderer device. Every method follows the same three steps: ask
 * NullDeviceController.forbidNullMediaRender whether to stop and return if it says so, build the
 * address, then hand it with the handler to HTTPUtils.get. The order matters, because building the
 * address before the guard would do work for a request that may never be sent. No state is shared
 * between calls.
 */
package com.bravevan.library.musicsource.xmly.impl;

import com.bravevan.library.musicsource.NullDeviceController;
import com.bravevan.library.musicsource.xmly.INetRequestXMLY;
import com.bravevan.library.net.HTTPUtils;
import com.bravevan.library.net.HttpResponseHandler;

import org.teleal.cling.model.meta.Device;

public class NetRequestXMLYImpl implements INetRequestXMLY {

    public static INetRequestXMLY getInstance() {
        // A new object is returned on every call, which costs little because the class has no
        // fields.
        return new NetRequestXMLYImpl();
    }

    @Override
    public void searchXMLYEntry(Device mediaRender, HttpResponseHandler responseHandler) {
        // When the guard returns true the method exits, and no address is built or requested.
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        // The entry address takes no arguments, so it is only decoded, never formatted.
        final String url = MusicSourceXMLYImpl.getInstance().getXMLYEntryURL();
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void searchXMLYGenre(Device mediaRender, long id, HttpResponseHandler responseHandler) {
        // The guard runs before id is used, so id is ignored when the request is stopped.
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        // id is encoded into the address by getUrl in MusicSourceXMLYImpl.
        final String url = MusicSourceXMLYImpl.getInstance().getXMLYGenreURL(id);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void searchXMLYGenreAlbumAll(Device mediaRender, long id, int page, int size, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        // page and size are passed on without checks; any range rules belong to the remote side.
        final String url = MusicSourceXMLYImpl.getInstance().getXMLYGenreAlbumAllURL(id, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void searchXMLYGenreAlbumOther(Device mediaRender, long id, String tag, int page, int size, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        // A null tag becomes an empty string in the address and does not stop the request.
        final String url = MusicSourceXMLYImpl.getInstance().getXMLYGenreAlbumOtherURL(id, tag, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void searchXMLYAnchor(Device mediaRender, long id, int page, int size, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        // Each call creates a new MusicSourceXMLYImpl just to build the address.
        final String url = MusicSourceXMLYImpl.getInstance().getXMLYAnchorURL(id, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void searchXMLYAnchorAlbum(Device mediaRender, long id, int page, int size, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        // Address building is left entirely to getXMLYAnchorAlbumURL.
        final String url = MusicSourceXMLYImpl.getInstance().getXMLYAnchorAlbumURL(id, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void searchXMLYAnchorAlbumDetail(Device mediaRender, long id, int page, int size, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        final String url = MusicSourceXMLYImpl.getInstance().getXMLYAnchorAlbumDetailURL(id, page, size);
        // The outcome reaches the caller only through responseHandler, because this method returns
        // nothing.
        HTTPUtils.get(url, responseHandler);
    }
}
