/*
 * Builds request URLs for a second remote music service. The nested ITTPODConstants class decodes
 * each stored string into a static template once, when that nested class is first used. The public
 * methods pick a template and pass it with their arguments to getUrl, which URL-encodes the
 * arguments and fills the template with String.format. getInstance returns one shared object,
 * whose methods read only static constants. NetRequestTTPODImpl sends the resulting URLs with GET.
 */
package com.bravevan.library.musicsource.ttpod.impl;

import com.bravevan.library.musicsource.CharEncoderUtils;
import com.bravevan.library.musicsource.ttpod.IMusicSourceTTPOD;

import java.net.URLEncoder;

public class MusicSourceTTPODImpl implements IMusicSourceTTPOD {

    /**
     * Created when MusicSourceTTPODImpl is initialized; getInstance always returns this same
     * object.
     */
    private static final IMusicSourceTTPOD ttpodSource = new MusicSourceTTPODImpl();

    public static IMusicSourceTTPOD getInstance() {
        return ttpodSource;
    }

    /**
     * With null or no arguments, the template is returned untouched. Otherwise each argument
     * becomes URLEncoder.encode of its toString, or "" when null, and the results fill the
     * template through String.format. Example: ("12", 20, 1) turns into "12", "20", "1". The
     * encoded values replace the elements of the array that was passed in.
     */
    private static String getUrl(String url_formatter, Object... args) {
        if (args == null || args.length == 0) {
            return url_formatter;
        }

        //Encode
        Object[] encodeArgs = args;
        for (int i = 0; i < encodeArgs.length; i++) {
            if (encodeArgs[i] != null) {
                encodeArgs[i] = URLEncoder.encode(encodeArgs[i].toString());
            } else {
                encodeArgs[i] = "";
            }
        }

        String url = String.format(url_formatter, encodeArgs);
        return url;
    }

    /**
     * Each field is initialized by calling its own getter, which reads only a local literal. The
     * textual order of fields and getters therefore does not affect initialization. The fields are
     * decoded once, when this class is initialized; calling a getter directly decodes again.
     */
    private static final class ITTPODConstants {

        private static final String SEARCH_TTPOD_BangList_URL = get_SEARCH_TTPOD_BangList_URL();

        public static String get_SEARCH_TTPOD_BangList_URL() {
            // Used with no arguments, so getUrl returns the decoded text unchanged.
            String adaress = "frrn8--t/,_pb,rh,grjgjw,amk-rrnmb-qs`-mi=_;ecrlcurrnmb$gb;06/";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }

        private static final String SEARCH_TTPOD_BangSongList_URL = get_SEARCH_TTPOD_BangSongList_URL();

        public static String get_SEARCH_TTPOD_BangSongList_URL() {
            String adaress = "frrn8--_ng,bmlergle,amk-af_llcj-p_lijgqr-#q-qmleq=n_ec;/";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }

        private static final String SEARCH_TTPOD_ClassifyMain_URL = get_SEARCH_TTPOD_ClassifyMain_URL();

        public static String get_SEARCH_TTPOD_ClassifyMain_URL() {
            String adaress = "frrn8--dk,_ng,rrnmb,amk-af_llcjjgqr=gk_ec]rwnc;02.]0..";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }

        private static final String SEARCH_TTPOD_ClassifySongs_URL = get_SEARCH_TTPOD_ClassifySongs_URL();

        public static String get_SEARCH_TTPOD_ClassifySongs_URL() {
            // Filled by getUrlClassifyDetails with an id, then size, then page.
            String adaress = "frrn8--_ng,bmlergle,amk-af_llcj-af_llcj-#q-qmleq=qgxc;#q$n_ec;#q";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }

        private static final String SEARCH_TTPOD_SEARCH_SiNGLE_MUSIC_URL = get_SEARCH_TTPOD_SEARCH_SiNGLE_MUSIC_URL();

        public static String get_SEARCH_TTPOD_SEARCH_SiNGLE_MUSIC_URL() {
            // Filled by getUrlSingleSongs with the search text, size and page, in that order.
            String adaress = "frrn8--qm,_pb,gwwgl,amk-q-qmle]ugrf]msr=o;#q$qgxc;#q$n_ec;#q";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }

        private static final String SEARCH_TTPOD_SINGER_PIC_URL = get_SEARCH_TTPOD_SINGER_PIC_URL();

        public static String get_SEARCH_TTPOD_SINGER_PIC_URL() {
            String adaress = "frrn8--jn,ksqga,rrnmb,amk-nga-bmul=_prgqr;#q";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }


        private static final String SEARCH_TTPOD_SingerList_URL = get_SEARCH_TTPOD_SingerList_URL();

        public static String get_SEARCH_TTPOD_SingerList_URL() {
            String adaress = "frrn8--t/,_pb,rh,grjgjw,amk-rrnmb=_;ecrlcurrnmb$gb;#q$qgxc;#q$n_ec;#q";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }

        private static final String SEARCH_TTPOD_SingerMain_URL = get_SEARCH_TTPOD_SingerMain_URL();

        public static String get_SEARCH_TTPOD_SingerMain_URL() {
            String adaress = "frrn8--t/,_pb,rh,grjgjw,amk-rrnmb=_;ecrlcurrnmb$gb;24";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }

        private static final String SEARCH_TTPOD_SingerSongs_URL = get_SEARCH_TTPOD_SingerSongs_URL();

        public static String get_SEARCH_TTPOD_SingerSongs_URL() {
            String adaress = "frrn8--_ng,bmlergle,amk-qmle-qglecp-#q-qmleq=qgxc;#q$n_ec;#q";
            String adaress_encode = CharEncoderUtils.decodeSecond(adaress);
            return adaress_encode;
        }

        private static final String SEARCH_TTPOD_SingerAlbum = get_SEARCH_TTPOD_SingerAlbum_URL();
        public static String get_SEARCH_TTPOD_SingerAlbum_URL() {
            String address = "frrn8--_ng,bmlergle,amk-qmle-qglecp-#q-_j`skq=qgxc;#q$n_ec;#q";
            String adaress_encode = CharEncoderUtils.decodeSecond(address);
            return adaress_encode;
        }

        private static final String Search_TTPOD_Album_Song = get_SEARCH_TTPOD_AlbumSongList_URL();
        public static String get_SEARCH_TTPOD_AlbumSongList_URL() {
            // Takes a single argument, the album id.
            String address = "frrn8--_ng,bmlergle,amk-qmle-_j`sk-#q";
            String adaress_encode = CharEncoderUtils.decodeSecond(address);
            return adaress_encode;
        }

    }

    @Override
    public String getUrlBangdan() {
        // No arguments are given, so String.format is not called and a literal percent sign in the
        // decoded text stays as it is.
        return getUrl(ITTPODConstants.SEARCH_TTPOD_BangList_URL);
    }

    @Override
    public String getUrlBangdanDetails(String bangdanID) {
        return getUrl(ITTPODConstants.SEARCH_TTPOD_BangSongList_URL, bangdanID);
    }

    @Override
    public String getUrlSingerType() {
        return getUrl(ITTPODConstants.SEARCH_TTPOD_SingerMain_URL);
    }

    @Override
    public String getUrlSingerTypeDetails(String singerTypeID, int page, int size) {
        // Size is passed before page, so the template receives them in that order. For type "7",
        // page 2 and size 30, the values are "7", "30", "2".
        return getUrl(ITTPODConstants.SEARCH_TTPOD_SingerList_URL, singerTypeID, size, page);
    }

    @Override
    public String getUrlSingerSongs(String singerID, int page, int size) {
        return getUrl(ITTPODConstants.SEARCH_TTPOD_SingerSongs_URL, singerID, size, page);
    }

    @Override
    public String getUrlClassify() {
        return getUrl(ITTPODConstants.SEARCH_TTPOD_ClassifyMain_URL);
    }

    @Override
    public String getUrlClassifyDetails(String classifyID, int page, int size) {
        return getUrl(ITTPODConstants.SEARCH_TTPOD_ClassifySongs_URL, classifyID, size, page);
    }

    @Override
    public String getUrlSingerPic(String singerName) {
        // The singer name is URL-encoded, so a name such as "A B" appears as "A+B".
        return getUrl(ITTPODConstants.SEARCH_TTPOD_SINGER_PIC_URL, singerName);
    }

    @Override
    public String getUrlSingleSongs(String singerName, int page, int size) {
        return getUrl(ITTPODConstants.SEARCH_TTPOD_SEARCH_SiNGLE_MUSIC_URL, singerName, size, page);
    }

    @Override
    public String getTTPodSingerAlbumList(String singerName,int page, int size) {
        // Reads the precomputed field rather than calling the getter, so no decoding happens here.
        String temp = ITTPODConstants.SEARCH_TTPOD_SingerAlbum;
        return getUrl(temp,singerName, size,page);
    }

    @Override
    public String getTTPodAlbum_SongList(String albumID) {
        String temp = ITTPODConstants.Search_TTPOD_Album_Song;
        return getUrl(temp, albumID);
    }

}
