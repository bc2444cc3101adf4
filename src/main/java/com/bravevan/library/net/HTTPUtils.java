/*
 * Offers fire-and-forget GET and POST calls: each call wraps its arguments in an HttpGetTask or
 * HttpPostTask, hands it to one shared pool of five threads and returns at once. The result
 * reaches the caller only through the HttpResponseHandler, which is called on a pool thread.
 */
package com.bravevan.library.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTTPUtils {

    /**
     * Shared by every request in the process; while five requests are running, further ones wait
     * in the pool's unbounded queue.
     */
    private static final ExecutorService executorServices = Executors.newFixedThreadPool(5);

    public static ExecutorService getExecutorService() {
        return executorServices;
    }

    public static void get(String url, HttpResponseHandler responseHandler) {
        getExecutorService().execute(new HttpGetTask(url, responseHandler));
    }

    public static void get(String url, int timeout, HttpResponseHandler responseHandler) {
        getExecutorService().execute(new HttpGetTask(url, timeout, responseHandler));
    }

    public static void get(String url, Map<String, String> headers, int timeout, HttpResponseHandler responseHandler) {
        getExecutorService().execute(new HttpGetTask(url, headers, timeout, responseHandler));
    }

    public static void post(String url, HttpResponseHandler responseHandler) {
        getExecutorService().execute(new HttpPostTask(url, responseHandler));
    }

    public static void post(String url, HashMap<String, String> params, HttpResponseHandler responseHandler) {
        getExecutorService().execute(new HttpPostTask(url, params, responseHandler));
    }
}
