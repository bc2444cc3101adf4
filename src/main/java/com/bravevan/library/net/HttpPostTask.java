/*
 * Performs one HTTP POST when run: optional parameters are sent as a URL-encoded form body, and
 * the outcome goes to a handler as the response text on status 200 or as an exception otherwise.
 * The url, timeout, parameters and extra headers come from the constructors, setTimeout and
 * addHeader before run. run sets the default headers, then the extra ones, writes the body, checks
 * the status and reads the response, disconnecting any opened connection at the end.
 */
package com.bravevan.library.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpPostTask implements Runnable {


    private String url;
    private HttpResponseHandler responseHandler;
    private Map<String, String> params = new HashMap<String, String>();
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * In milliseconds for both connect and read; 15000 by default.
     */
    int timeout = 15 * 1000;// by default


    public HttpPostTask(String url, HttpResponseHandler responseHandler) {
        super();
        this.url = url;
        this.responseHandler = responseHandler;
    }

    public HttpPostTask(String url, int timeout, HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        this.timeout = timeout;
    }

    public HttpPostTask(String url, Map<String, String> params, HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        // A null map is accepted here, and run then sends no body.
        this.params = params;
    }

    public HttpPostTask(String url, Map<String, String> headers, int timeout,
                        HttpResponseHandler responseHandler) {
        this(url, responseHandler);
        // A null headers argument keeps the default empty map, which run iterates.
        if (headers != null)
            this.headers = headers;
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

            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Accept-Language", makeAcceptLanguage());
            conn.setRequestProperty("Content-Type", "plain/text; charset=UTF-8");
            // This second call replaces the value just set, so the request carries
            // application/x-www-form-urlencoded unless an extra header overrides it.
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            for (Map.Entry<String, String> entity : headers.entrySet()) {
                conn.setRequestProperty(entity.getKey(), entity.getValue());
            }

            //开始写参数
            if (params != null && !params.isEmpty()) {
                // Each pair becomes key=value with both parts UTF-8 URL-encoded and a trailing &,
                // e.g. {q: "a b"} gives "q=a+b&"; String.valueOf turns a null key or value into
                // the text "null".
                StringBuffer sb = new StringBuffer();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8") + "="
                            + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8") + "&");
                }
                // Opening the output stream starts the request; with no params no body is written,
                // and getResponseCode sends the request instead.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // The body is written as UTF-8 bytes, so non-Latin-1 characters in params arrive
                // intact.
                dos.write(sb.toString().getBytes("UTF-8"));
                dos.flush();
                dos.close();
            }

            // getResponseCode sends the request if needed and waits for the reply, so the
            // connect() below finds the connection already open and has no effect.
            int r_code = conn.getResponseCode();
            // Only exactly 200 counts as success; the body of any other status is not read.
            if (r_code != 200) {
                onFailure(new IllegalStateException("responseCode is " + r_code + " ,request failed"));
                return;
            }

            conn.connect();
            String str;
            StringBuffer sb = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // Lines are concatenated without their terminators.
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            onSuccess(sb.toString());
            br.close();

        } catch (IOException e) {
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

    private static boolean isLanguageZH() {
        return Locale.getDefault().getLanguage().endsWith("zh");
    }

    private void onSuccess(String content) {
        if (responseHandler != null)
            responseHandler.onSuccess(content);
    }

    /**
     * With a null handler, both outcomes are dropped; callbacks run on the thread that runs this
     * task, such as a pool thread from HTTPUtils.
     */
    private void onFailure(Throwable e) {
        if (responseHandler != null)
            responseHandler.onFailure(e);
    }
}
