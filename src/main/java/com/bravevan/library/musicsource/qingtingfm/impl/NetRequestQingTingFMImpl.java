/*
 * Sends the HTTP requests for the remote service's API on behalf of a Device from the Cling UPnP
 * library. The request methods first call NullDeviceController.forbidNullMediaRender with the
 * device and the response handler, and return at once when it reports true. Otherwise they take a
 * URL from MusicSourceQingTingFMImpl and post it through HTTPUtils, leaving the reply to
 * responseHandler. getAccessToken is the only call that sends form parameters; the others carry
 * the caller's accessToken inside the URL. Nothing is stored between calls.
 */
package com.bravevan.library.musicsource.qingtingfm.impl;

import com.bravevan.library.musicsource.CharEncoderUtils;
import com.bravevan.library.musicsource.NullDeviceController;
import com.bravevan.library.musicsource.qingtingfm.INetRequestQingTingFM;
import com.bravevan.library.net.HTTPUtils;
import com.bravevan.library.net.HttpResponseHandler;

import java.util.HashMap;

import org.teleal.cling.model.meta.Device;

public class NetRequestQingTingFMImpl implements INetRequestQingTingFM {

    public NetRequestQingTingFMImpl() {

    }

    /**
     * Returns a new object on every call; the class keeps no fields, so callers may keep one
     * object or ask for a new one each time.
     */
    public static INetRequestQingTingFM getInstance() {
        return new NetRequestQingTingFMImpl();
    }


    @Override
    public void getAccessToken(Device mediaRender,
                               HttpResponseHandler responseHandler) {
        // The guard runs before any URL is built. When it returns true, the method ends here, so
        // no URL is decoded and no request is sent.
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        // Unlike the other builders, this URL takes no arguments; the credentials travel in the
        // POST parameters below.
        String url = MusicSourceQingTingFMImpl.getInstance().getAccessTokenURL();
        // 请求接口所需要的参数参数，根据具体接口而定
        HashMap<String, String> params = new HashMap<>(2);
        // Both values are kept in stored form and pass through decodeSecond only at the moment the
        // request is built.
        params.put("client_id", CharEncoderUtils.decodeSecond("LEC0WRDiKB?rKxjhKg.vKUS/JRiwK0WrKB?vLhLjKB?wKEDi"));
        params.put("client_secret", CharEncoderUtils.decodeSecond("KhS.WxLfKBCrKxKxKA.xXEKuJUGwKhCrLkDhKxSwWhG3MRPg"));
        // This three-argument post sends params along with the URL; the other methods use the
        // two-argument form, which carries no parameters.
        HTTPUtils.post(url, params, responseHandler);
    }

    @Override
    public void getStations(Device mediaRender,
                            String accessToken, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceQingTingFMImpl.getInstance().getStationsURL(accessToken);
        // Posted with no body parameters; the token reaches the server only through the URL built
        // above.
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getStationsListDetailsByCategoryId(Device mediaRender,
                                                   String accessToken, int curPage, int pageSize, int attrId,
                                                   HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        // The builder reorders these values to attrId, page, size and token before filling its
        // template, so they must be passed here in the builder's own parameter order.
        String url = MusicSourceQingTingFMImpl.getInstance().getStationsListDetailsByCategoryIdURL(accessToken, curPage, pageSize, attrId);
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getStationBangListDetails(Device mediaRender,
                                          String accessToken, HttpResponseHandler responseHandler) {
    }

    @Override
    public void getCategories(Device mediaRender, String accessToken,
                              HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceQingTingFMImpl.getInstance().getCategoriesURL(accessToken);
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getCategoryDetailsWithCategryId(Device mediaRender,
                                                String accessToken, long categoriesId, int curPage, int pageSize,
                                                HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceQingTingFMImpl.getInstance().getCategoryDetailsWithCategryIdURL(accessToken, categoriesId, curPage, pageSize);
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getCategoriesWithShowDetails(Device mediaRender,
                                             String accessToken, long channel_id, int curPage, int pageSize,
                                             HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceQingTingFMImpl.getInstance().getCategoriesWithShowDetailsURL(accessToken, channel_id, curPage, pageSize);
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getSearchAll(Device mediaRender, String keywords,
                             String accessToken, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        // getSearchAllURL takes keywords before the token, while the three search builders below
        // take the token first; each call here follows its builder's own signature.
        String url = MusicSourceQingTingFMImpl.getInstance().getSearchAllURL(keywords, accessToken);
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getSearchAlbums(Device mediaRender, String accessToken, String keywords, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceQingTingFMImpl.getInstance().getSearchAlbumsURL(accessToken, keywords);
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getSearchStations(Device mediaRender, String accessToken, String keywords, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceQingTingFMImpl.getInstance().getSearchStationsURL(accessToken, keywords);
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getSearchPrograms(Device mediaRender, String accessToken, String keywords, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceQingTingFMImpl.getInstance().getSearchProgramsURL(accessToken, keywords);
        HTTPUtils.post(url, responseHandler);
    }

    @Override
    public void getChannelProgramsUrl(Device mediaRender, String accessToken, long channelId, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler)) {
            return;
        }

        String url = MusicSourceQingTingFMImpl.getInstance().getChannelProgramsUrl(accessToken, channelId);
        // Despite the name it shares with the builder, this method returns nothing; it only posts
        // the built URL.
        HTTPUtils.post(url, responseHandler);
    }

}
