/*
 * Performs one HTTP GET when run and reports the outcome to a handler: the body text on status
 * 200, or an exception for a bad URL, a non-200 status or an I/O error. The constructors,
 * setTimeout and addHeader set the url, timeout and extra headers, and they take effect only if
 * used before run starts. run sets locale-based Accept-Language and a Content-Type first, then the
 * extra headers, and disconnects any opened connection at the end.
 */
package com.bravevan.library.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpGetTask implements Runnable {
    private String url;
    private HttpResponseHandler responseHandler;
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * In milliseconds and used for both the connect and read timeouts; it stays 15000 unless a
     * constructor or setTimeout changes it.
     */
    int timeout = 15 * 1000;// by default


    public HttpGetTask(String url, HttpResponseHandler responseHandler) {
        super();
        this.url = url;
        this.responseHandler = responseHandler;
    }

    public HttpGetTask(String url, int timeout, HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        this.timeout = timeout;
    }

    public HttpGetTask(String url, Map<String, String> headers, HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        // The given map replaces the default empty one as is, so a later addHeader writes into the
        // caller's map.
        this.headers = headers;
    }

    public HttpGetTask(String url, Map<String, String> headers, int timeout,
                       HttpResponseHandler responseHandler) {
        this(url, headers, responseHandler);
        this.timeout = timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addHeader(String field, String value) {
        if (field != null && value != null)
            headers.put(field, value);
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        URL httpUrl;
        try {
            httpUrl = new URL(url);
        } catch (Exception e) {
            onFailure(e);
            return;
        }
        try {

            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            conn.setRequestProperty("Accept-Language", makeAcceptLanguage());
            conn.setRequestProperty("Content-Type", "plain/text; charset=UTF-8");
            // These are added after the defaults, so an entry with the same name replaces
            // Accept-Language or Content-Type.
            for (Map.Entry<String, String> entity : headers.entrySet()) {
                conn.setRequestProperty(entity.getKey(), entity.getValue());
            }

            conn.connect();
            int r_code = conn.getResponseCode();
            // Any status other than exactly 200, including other 2xx codes, is reported as a
            // failure and the body is not read.
            if (r_code != 200) {
                onFailure(new IllegalStateException("responseCode is " + r_code + " ,request failed"));
                return;
            }

            String str;
            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // readLine drops line terminators, so lines are joined with no separator: a body
            // "a\nb" is delivered as "ab".
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            onSuccess(sb.toString());
            br.close();

        } catch (IOException e) {
            // Only IOException from connecting, reading the status or reading the body is passed
            // to the handler here.
            onFailure(e);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        onFailure(e1);
                    }

                }
            }
        }
    }

    private static String makeAcceptLanguage() {
        return isLanguageZH() ? "zh-cn" : "en-us";
    }

    /**
     * This checks the default locale's language code: "zh" gives zh-cn, and any code not ending in
     * zh gives en-us.
     */
    private static boolean isLanguageZH() {
        return Locale.getDefault().getLanguage().endsWith("zh");
    }

    /**
     * With a null handler, results are dropped silently; callbacks run on whichever thread calls
     * run.
     */
    private void onSuccess(String content) {
        if (responseHandler != null)
            responseHandler.onSuccess(content);
    }

    private void onFailure(Throwable e) {
        if (responseHandler != null)
            responseHandler.onFailure(e);
    }
}
