/*
 * Issues HTTP GET requests for tune-source listings on behalf of a media renderer device. Each
 * public method first calls NullDeviceController.forbidNullMediaRender with the device and
 * handler, returns at once when it reports true, and otherwise passes the handler to
 * HTTPUtils.get. The entry list reuses getTuneDetailList with a decoded fixed address. Search
 * borrows its address builder from MusicSourceTuneImpl rather than from this class's own
 * constants.
 */
package com.bravevan.library.musicsource.tune.impl;

import com.bravevan.library.musicsource.CharEncoderUtils;
import com.bravevan.library.musicsource.NullDeviceController;
import com.bravevan.library.musicsource.tune.INetRequestTUNE;
import com.bravevan.library.net.HTTPUtils;
import com.bravevan.library.net.HttpResponseHandler;

import org.teleal.cling.model.meta.Device;

public class NetRequestTUNEImpl implements INetRequestTUNE {

    /**
     * Returns a new object on every call; the class has no instance fields, so all instances
     * behave the same.
     */
    public static INetRequestTUNE newInstance() {
        return new NetRequestTUNEImpl();
    }

    private static final class ITuneContants {
        private static final String SEARCH_TUNE_URL = CharEncoderUtils.decodeSecond("frrn8--mnkj,p_bgmrgkc,amk-Qc_paf," +
                "_qfv=oscpw;#q$n_prlcpGb;wtaMhtHN");

        public static String getEntryUrlEncode() {
            return "frrn8--mnkj,p_bgmrgkc,amk-@pmuqc,_qfv=n_prlcpGb;wtaMhtHN";
        }

        public static String getEntryUrlDecode() {
            return CharEncoderUtils.decodeSecond(getEntryUrlEncode());
        }

        public static String getSearchTuneUrl() {
            return CharEncoderUtils.decodeSecond("frrn8--mnkj,p_bgmrgkc,amk-Qc_paf,_qfv=oscpw;#q$n_prlcpGb;wtaMhtHN");
        }
    }

    @Override
    public void getTuneEntryList(Device mediaRender, HttpResponseHandler responseHandler) {
        // getTuneDetailList runs the same check again, so on this path the device is examined
        // twice.
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        this.getTuneDetailList(mediaRender, ITuneContants.getEntryUrlDecode(), responseHandler);
    }

    @Override
    public void getTuneDetailList(Device mediaRender, String url, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        // The outcome reaches the caller only through responseHandler, because this method returns
        // nothing.
        HTTPUtils.get(url, responseHandler);
    }

    @Override
    public void searchTune(Device mediaRender, String keyword, HttpResponseHandler responseHandler) {
        if (NullDeviceController.forbidNullMediaRender(mediaRender, responseHandler))
            return;
        // Keyword encoding and null handling happen in MusicSourceTuneImpl.getUrl, not here.
        final String url = MusicSourceTuneImpl.getInstance().getSearchTuneUrl(keyword);
        HTTPUtils.get(url, responseHandler);
    }

}
