/*
 * Builds request URLs for a remote service's API from stored strings. Each URL method turns its
 * stored string into a format template with CharEncoderUtils.decodeSecond and hands it, with its
 * arguments, to getUrl. getUrl URL-encodes every argument and fills the template with
 * String.format. No fields are ever written, so an instance carries no state.
 * NetRequestQingTingFMImpl calls these methods and posts the resulting URLs.
 */
package com.bravevan.library.musicsource.qingtingfm.impl;

import com.bravevan.library.musicsource.CharEncoderUtils;
import com.bravevan.library.musicsource.qingtingfm.IMusicSourceQingTingFM;

import java.net.URLEncoder;

public class MusicSourceQingTingFMImpl implements IMusicSourceQingTingFM {

	/**
	 * Creates a new object on every call; since the class holds no instance state, separate
	 * objects behave identically.
	 */
	public static MusicSourceQingTingFMImpl getInstance() {
		return new MusicSourceQingTingFMImpl();
	}

	/**
	 * With null or no arguments, the template is returned as it is, without going through
	 * String.format. Otherwise every argument is passed through toString and URLEncoder.encode,
	 * which uses the platform default charset. A null argument becomes an empty string, so each
	 * template slot receives a String. Example: the arguments 5 and "a b" become "5" and "a+b"
	 * before formatting.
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

		// Placeholders are filled in the order the arguments arrive, so each caller must pass
		// values in the order its template expects rather than in its own parameter order.
		String url = String.format(url_formatter, encodeArgs);
		return url;
	}

	public static final long attrId_1242 = 1242L;
	public static final long attrId_1243 = 1243L;
	public static final long category_id_5 = 5L;

	@Override
	public String getAccessTokenURL() {
		String url = "frrn8--_ng,mncl,oglergle,dk-_aacqq=$ep_lr]rwnc;ajgclr]apcbclrg_jq";
		// The decoded text has no arguments to fill, so it is returned without formatting.
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		return encodeUrl;
	}

	@Override
	public String getStationsURL(String accessToken) {
		String url = "frrn8--_ng,mncl,oglergle,dk-t4-kcbg_-a_rcempgcq-3-=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		return getUrl(encodeUrl, accessToken);
	}

	@Override
	public String getStationsListDetailsByCategoryIdURL(String accessToken, int curPage, int pageSize,
                                                    int attrId) {
		String url = "frrn8--_ng,mncl,oglergle,dk-t4-kcbg_-a_rcempgcq-3-af_llcjq-mpbcp-.-_rrp-#q-,,,-aspn_ec-#q-n_ecqgxc-#q=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		
		// The order here differs from the parameter list: attrId first, then curPage, pageSize and
		// the token last. Example: attrId 1242, page 1, size 20 and token t fill the template with
		// "1242", "1", "20", "t".
		return getUrl(encodeUrl, attrId, curPage, pageSize, accessToken);
	}

	@Override
	public String getStationBangListDetailsURL(String accessToken) {
		
		return null;
	}

	@Override
	public String getCategoriesURL(String accessToken) {
		String url = "frrn8--_ng,mncl,oglergle,dk-t4-kcbg_-a_rcempgcq=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		return getUrl(encodeUrl, accessToken);
	}

	@Override
	public String getCategoryDetailsWithCategryIdURL(String accessToken,long categoriesId, int curPage, int pageSize) {
		String url = "frrn8--_ng,mncl,oglergle,dk-t4-kcbg_-a_rcempgcq-#q-af_llcjq-mpbcp-.-aspn_ec-#q-n_ecqgxc-#q=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		return getUrl(encodeUrl, categoriesId, curPage, pageSize, accessToken);
	}

	@Override
	public String getCategoriesWithShowDetailsURL(String accessToken,long channel_id, int curPage, int pageSize) {
		String url = "frrn8--_ng,mncl,oglergle,dk-t4-kcbg_-af_llcjmlbck_lbq-#q-npmep_kq-aspn_ec-#q-n_ecqgxc-#q=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		return getUrl(encodeUrl, channel_id, curPage, pageSize, accessToken);
	}

	@Override
	public String getSearchAllURL(String keywords, String accessToken) {
		String url = "frrn8--_ng,mncl,oglergle,dk-qc_paf-#q-rwnc-_jj=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		// Keywords come before the token here and in the three search builders below, even where
		// the method lists the token first. getUrl turns spaces into + and escapes reserved and
		// non-ASCII characters.
		return getUrl(encodeUrl, keywords,accessToken);
	}

	@Override
	public String getSearchAlbumsURL(String accessToken,String keywords) {
		String url = "frrn8--_ng,mncl,oglergle,dk-qc_paf-#q-rwnc-af_llcj]mlbck_lb=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		return getUrl(encodeUrl, keywords,accessToken);
	}

	@Override
	public String getSearchStationsURL(String accessToken,String keywords) {
		String url = "frrn8--_ng,mncl,oglergle,dk-qc_paf-#q-rwnc-af_llcj]jgtc=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		return getUrl(encodeUrl, keywords, accessToken);
	}

	@Override
	public String getSearchProgramsURL(String accessToken,String keywords) {
		String url =  "frrn8--_ng,mncl,oglergle,dk-qc_paf-#q-rwnc-npmep_k]mlbck_lb=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		return getUrl(encodeUrl, keywords,accessToken);
	}

	@Override
	public String getChannelProgramsUrl(String accessToken, long channelId) {
		String url =  "frrn8--_ng,mncl,oglergle,dk-t4-kcbg_-npmep_kq-#q=_aacqq]rmicl;#q";
		String encodeUrl = CharEncoderUtils.decodeSecond(url);
		// Channel id, converted to its decimal text, then the token.
		return getUrl(encodeUrl, channelId, accessToken);
	}
	
}
