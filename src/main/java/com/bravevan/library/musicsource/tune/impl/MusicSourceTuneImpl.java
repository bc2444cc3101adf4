/*
 * Builds the keyword search address for the tune source. A fixed template is turned into a format
 * string by CharEncoderUtils.decodeSecond when ITuneContants is first used, and each argument is
 * URL-encoded and substituted into it by String.format. getInstance always hands out one shared
 * instance, and the class keeps no mutable state.
 */
package com.bravevan.library.musicsource.tune.impl;

import com.bravevan.library.musicsource.CharEncoderUtils;
import com.bravevan.library.musicsource.tune.IMusicSourceTune;

import java.net.URLEncoder;

public class MusicSourceTuneImpl implements IMusicSourceTune {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object.
     */
    private static final IMusicSourceTune tuneSource = new MusicSourceTuneImpl();

    public static IMusicSourceTune getInstance() {
        return tuneSource;
    }

    // URL-encodes each argument (null becomes empty) and fills them into the format.
    private static String getUrl(String url_formatter, Object... args) {
        // With no arguments the template goes back without passing through String.format, so any %
        // sequences in it are left untouched.
        if (args == null || args.length == 0) return url_formatter;
        // Arguments are rewritten in place inside the varargs array, and null becomes an empty
        // string, so it is never formatted as the text "null".
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null)
                args[i] = URLEncoder.encode(args[i].toString());
            else
                args[i] = "";
        }
        // After the loop every argument is already a String, so the template's specifiers receive
        // encoded text rather than the raw value.
        return String.format(url_formatter, args);
    }

    private static final class ITuneContants {
        /**
         * Decoded once, when ITuneContants is initialized on first access to this field.
         */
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
    public String getSearchTuneUrl(String keyword) {
        // A null keyword reaches the template as an empty string through getUrl.
        return getUrl(ITuneContants.SEARCH_TUNE_URL, keyword);
    }

}
