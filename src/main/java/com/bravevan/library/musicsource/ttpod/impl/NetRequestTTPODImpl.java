/*
 * Sends GET requests for the second music service on behalf of a Device from the Cling UPnP
 * library. Each request method first asks NullDeviceController.forbidNullMediaRender about the
 * device and handler, and returns when it reports true. Otherwise it gets a URL from the shared
 * MusicSourceTTPODImpl object and passes it, with the handler, to HTTPUtils.get. The class keeps
 * no state between calls, and replies reach the caller only through responseHandler.
 */
package com.bravevan.library.musicsource.ttpod.impl;

import com.bravevan.library.musicsource.NullDeviceController;
import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.net.HTTPUtils;
import com.bravevan.library.net.HttpResponseHandler;

import org.teleal.cling.model.meta.Device;

public class NetRequestTTPODImpl implements INetRequestTTPOD {

    public NetRequestTTPODImpl() {
    }

    /**
     * Builds a new object on every call, unlike MusicSourceTTPODImpl.getInstance, which returns
     * one shared object.
     */
    public static INetRequestTTPOD newInstance() {
        return new NetRequestTTPODImpl();
    }

    @Override
    public void getTTPODRankList(Device mediaRender,
                                 HttpResponseHandler responseHandler) {
        // The check runs before the URL is built, so a rejected device leads to no URL and no
        // network call.
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceTTPODImpl.getInstance().getUrlBangdan();
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodRankDetailList(Device mediaRender,
                                       String rankId, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceTTPODImpl.getInstance().getUrlBangdanDetails(rankId);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodTagList(Device mediaRender,
                                HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceTTPODImpl.getInstance().getUrlClassify();
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodTagDetailList(Device mediaRender,
                                      String tagId, int page, int size,
                                      HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        // page and size are passed in that order here; the builder swaps them so the template gets
        // size first, then page.
        String url = MusicSourceTTPODImpl.getInstance().getUrlClassifyDetails(tagId, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void searchTTPodWithKey(Device mediaRender, String searchKey,
                                   int page, int size, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        // The search key is passed as the builder's singerName argument and is URL-encoded there.
        String url = MusicSourceTTPODImpl.getInstance().getUrlSingleSongs(searchKey, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodSingerTypeList(Device mediaRender,
                                       HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceTTPODImpl.getInstance().getUrlSingerType();
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodSingerTypeDetailList(Device mediaRender,
                                             String singerTypeId, int page, int size,
                                             HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceTTPODImpl.getInstance().getUrlSingerTypeDetails(singerTypeId, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodSingerSongList(Device mediaRender, String singerId, int page,
                                       int size, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceTTPODImpl.getInstance().getUrlSingerSongs(singerId, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodSingerPic(Device mediaRender, String singerName,
                                  HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        // Only the singer name goes into the URL; this request carries no paging values.
        String url = MusicSourceTTPODImpl.getInstance().getUrlSingerPic(singerName);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodSingerAlbum(Device mediaRender, String singerName, int page, int size, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }
        // As with the other paged requests, the builder reorders page and size to size first.
        String url = MusicSourceTTPODImpl.getInstance().getTTPodSingerAlbumList(singerName, page, size);
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void getTTPodAlbum_SongList(Device mediaRender, String albumID, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }
        String url = MusicSourceTTPODImpl.getInstance().getTTPodAlbum_SongList(albumID);
        // The album id reaches the URL in URL-encoded form, and the reply goes only to
        // responseHandler.
        HTTPUtils.get(url, responseHandler);
    }

}
