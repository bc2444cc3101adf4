/*
 * Turns fixed templates into request addresses. Each method decodes its template with
 * CharEncoderUtils.decodeSecond, and every method except the entry one fills the template through
 * getUrl with URL-encoded arguments. Arguments go to getUrl in the order the method receives them,
 * so their order must match the order of the template's specifiers. getInstance creates a new
 * object on each call, and no state is kept.
 */
package com.bravevan.library.musicsource.xmly.impl;

import com.bravevan.library.musicsource.CharEncoderUtils;
import com.bravevan.library.musicsource.xmly.IMusicSourceXMLY;

import java.net.URLEncoder;

public class MusicSourceXMLYImpl implements IMusicSourceXMLY {
    public static final String User_Account = "sample_account";

    public static MusicSourceXMLYImpl getInstance() {
        // Not shared: every call allocates a new object, but with no instance fields all instances
        // behave identically.
        return new MusicSourceXMLYImpl();
    }

    // URL-encodes each argument (null becomes empty) and fills them into the format.
    private static String getUrl(String url_formatter, Object... args) {
        // Skipping String.format when there are no arguments keeps % sequences in the template
        // literal.
        if (args == null || args.length == 0) return url_formatter;
        // Numbers are turned into text before encoding: an id of 42 becomes "42", which URLEncoder
        // leaves as is. Templates therefore need specifiers that accept strings, such as %s,
        // because %d would throw IllegalFormatConversionException.
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null)
                args[i] = URLEncoder.encode(args[i].toString());
            else
                args[i] = "";
        }
        // String.format ignores extra arguments and throws MissingFormatArgumentException when the
        // template has more specifiers than arguments.
        return String.format(url_formatter, args);
    }

    @Override
    public String getXMLYEntryURL() {
        final String encodeUrl = "frrn8--1pb,vgk_j_w_,amk-a_rcempgcq=g]_k;jcwslpsg$slg;vvv";
        // No getUrl step here, so the decoded template is returned exactly as decoded.
        return CharEncoderUtils.decodeSecond(encodeUrl);
    }

    @Override
    public String getXMLYGenreURL(long id) {
        final String url = "frrn8--1pb,vgk_j_w_,amk-a_rcempgcq-#q-r_eq=g]_k;jcwslpsg$slg;vvv";
        final String encodeUrl = CharEncoderUtils.decodeSecond(url);
        // id is boxed to a Long, and getUrl then turns it into its decimal text.
        return getUrl(encodeUrl, id);
    }

    @Override
    public String getXMLYGenreAlbumAllURL(long id, int page, int size) {
        final String url = "frrn8--1pb,vgk_j_w_,amk-a_rcempgcq-#q-fmr]_j`skq=g]_k;jcwslpsg$n_ec;#q$ncp]n_ec;#q$slg;vvv";
        final String encodeUrl = CharEncoderUtils.decodeSecond(url);
        // Argument order is id, page, size, and it must match the order of the specifiers in this
        // template.
        return getUrl(encodeUrl, id, page, size);
    }

    @Override
    public String getXMLYGenreAlbumOtherURL(long id, String tag, int page, int size) {
        final String url = "frrn8--1pb,vgk_j_w_,amk-a_rcempgcq-#q-fmr]_j`skq=g]_k;jcwslpsg$r_e;#q$n_ec;#q$ncp]n_ec;#q$slg;vvv";
        final String encodeUrl = CharEncoderUtils.decodeSecond(url);
        // tag goes second, between id and page; a null tag is substituted as an empty string.
        return getUrl(encodeUrl, id, tag, page, size);
    }

    @Override
    public String getXMLYAnchorURL(long id, int page, int size) {
        final String url = "frrn8--1pb,vgk_j_w_,amk-xfs`m]a_rcempgcq-#q-fmr]xfs`mq=g]_k;jcwslpsg$n_ec;#q$ncp]n_ec;#q$slg;vvv";
        final String encodeUrl = CharEncoderUtils.decodeSecond(url);
        // Same id, page, size order as the genre album address, but with its own template.
        return getUrl(encodeUrl, id, page, size);
    }

    @Override
    public String getXMLYAnchorAlbumURL(long id, int page, int size) {
        final String url = "frrn8--1pb,vgk_j_w_,amk-xfs`m-#q-_j`skq=g]_k;jcwslpsg$n_ec;#q$ncp]n_ec;#q$slg;vvv";
        final String encodeUrl = CharEncoderUtils.decodeSecond(url);
        // Fills the anchor album template in the same id, page, size order.
        return getUrl(encodeUrl, id, page, size);
    }

    @Override
    public String getXMLYAnchorAlbumDetailURL(long id, int page, int size) {
        final String url = "frrn8--1pb,vgk_j_w_,amk-_j`skq-#q-rp_aiq=g]_k;jcwslpsg$ncp]n_ec;#q$gq]_qa;rpsc$n_ec;#q$slg;vvv";
        final String encodeUrl = CharEncoderUtils.decodeSecond(url);
        // Passes id, page and size in that order, so the decoded template must list its specifiers
        // in that order too.
        return getUrl(encodeUrl, id, page, size);
    }
}
