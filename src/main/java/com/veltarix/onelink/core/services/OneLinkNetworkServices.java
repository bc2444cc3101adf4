/*
 * Sends the app's HTTP requests, both to a cloud service whose paths come from ServiceConstants
 * and to a speaker on the local network reached by its address. The main path starts with an
 * OnelinkAPIMapping constant. getAPIModel turns it into a GeneralNetworkModel holding the method,
 * URL and headers, and the Rx form of fireRequest then runs that request, optionally encrypting
 * the body and decrypting the reply with EncryptionBoss. The path-based and router-based forms run
 * a ready request on a plain thread and report through a callback instead. Every form turns a
 * successful reply into a map the same way. Headers come from getFullHeaders, which reads the
 * current user from UserManager, and OnelinkSecureAPIKeys builds the JSON bodies of device
 * commands.
 */
package com.veltarix.onelink.core.services;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.core.helpers.EncryptionBoss;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.models.User;
import com.veltarix.onelink.utils.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NoRouteToHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static except defaultHeaders, which is reached through the lazily created
 * sharedInstance.
 */
@SuppressWarnings("WeakerAccess")
public class OneLinkNetworkServices {
    private static final String LOG_TAG = OneLinkNetworkServices.class.getSimpleName();
    /**
     * Plain JSON request bodies use JSON, while encrypted bodies are sent as TEXT, because the
     * ciphertext string is not JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    public static String jardenPlanId() {
        return ServiceConstants.Tokens.planId();
    }

    public static String onelinkToken() {
        return ServiceConstants.Tokens.onelinkToken();
    }

    private static OneLinkNetworkServices instance;

    /**
     * Synchronized so that two threads racing on the first call cannot each create an instance and
     * end up holding different ones.
     */
    public static synchronized OneLinkNetworkServices sharedInstance() {
        if (instance == null) {
            instance = new OneLinkNetworkServices();
        }
        return instance;
    }

    /**
     * Copies every entry of the current user's token map, then sets Content-Type last so it wins
     * over any Content-Type entry in the token. With no signed-in user the result holds only
     * Content-Type.
     */
    Map<String, Object> defaultHeaders() {
        Map<String, Object> base = new HashMap<>();
        User user = UserManager.getInstance().currentUser;

        if (user != null) {
            base.putAll(user.token);
        }

        base.put("Content-Type", "application/json");

        return base;
    }

    /**
     * A JSONException is only printed, so the object comes back holding whatever keys were set
     * before the failure. The mobile token is read from the Keychain at each call rather than
     * cached.
     */
    public static JSONObject createOneLinkBaseCoder() {
        JSONObject params = new JSONObject();
        try {
            params.put("onelink-token", ServiceConstants.Tokens.onelinkToken());
            params.put("mobile_token", Keychain.getInstance().loadString("MobileToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    public interface PrimeServiceResolvedCallback {
        boolean completionHandler(Map<String, String> data, Error error);
    }

    /**
     * Receives either parsed data with a null error or null data with an error. The Rx form of
     * fireRequest invokes it on the main thread, while the thread-based forms invoke it on their
     * background thread.
     */
    public interface OneLinkNetworkRequestCallback {
        void completionHandler(Map<String, Object> data, Error error);
    }

    /**
     * Needs a non-null callback. An empty or null path is reported at once on the caller's thread,
     * and every other outcome is reported on the worker thread started below, so UI work in the
     * callback must switch threads itself.
     */
    public static void fireRequest(String path,
                                   final Map<String, String> headers,
                                   final String method,
                                   final JSONObject params,
                                   final OneLinkNetworkRequestCallback callback) {
        if (path == null || Objects.equals(path, "")) {
            callback.completionHandler(null, new Error("URL is not valid"));
            return;
        }

        // A fresh client with OkHttp's default timeouts is created for each call.
        final OkHttpClient client = new OkHttpClient();

        // addHeader appends rather than replaces, so a Content-Type entry in headers is sent as a
        // second value next to this one.
        Request.Builder requestBuilder = new Request.Builder()
                .url(path)
                .addHeader("Content-type", "application/json");

        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }

        // Any method other than GET, compared case-insensitively, gets a body, while a null method
        // falls back to GET. OkHttp's method() rejects a null body for POST, PUT and PATCH, so
        // those need non-null params.
        if (method != null && !method.equalsIgnoreCase("get")) {
            RequestBody body = null;

            if (params != null) {
                body = RequestBody.create(JSON, params.toString());
            }

            requestBuilder.method(method, body);
        } else {
            requestBuilder.get();
        }

        final Request request = requestBuilder.build();

        // execute() blocks, which is why the call runs on its own thread rather than the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response clientResponse = client.newCall(request).execute();

                    if (clientResponse != null) {
                        int statusCode = clientResponse.code();
                        Log.d(LOG_TAG, "Status code " + statusCode);

                        String responseStr = null;

                        // If the body cannot be read, responseStr stays null, and a successful
                        // status is then reported as an empty map.
                        try {
                            responseStr = clientResponse.body().string();
                            Log.w(LOG_TAG, "Got responseStr " + responseStr + " from server");
                        } catch (Exception ignored) {
                        }

                        if (clientResponse.isSuccessful()) {
                            Map<String, Object> dataObject = new HashMap<>();

                            if (responseStr == null) {
                                callback.completionHandler(dataObject, null);
                            } else {
                                Gson gson = new Gson();

                                try {
                                    // Gson reads JSON numbers into Object slots as Double, so
                                    // {"vol":30} arrives as vol=30.0.
                                    dataObject = gson.fromJson(responseStr, new TypeToken<Map<String, Object>>() {
                                    }.getType());

                                    callback.completionHandler(dataObject, null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                    // Runs when the text is not a JSON object. For example, [1,2]
                                    // becomes {success=[1.0, 2.0]}, and plain text such as OK
                                    // falls through to the next catch and becomes {success=OK}.
                                    try {
                                        List<Object> dataArray = gson.fromJson(responseStr, new TypeToken<List<Object>>() {
                                        }.getType());

                                        // dataObject is still the empty map from above, because
                                        // the failed assignment left it untouched.
                                        dataObject.put("success", dataArray);

                                        callback.completionHandler(dataObject, null);
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();

                                        dataObject.put("success", responseStr);

                                        callback.completionHandler(dataObject, null);
                                    }
                                }
                            }
                        } else {
                            Log.w(LOG_TAG, "Got error " + responseStr + " from server");

                            // The response text itself becomes the error message, so an empty body
                            // gives an Error with an empty message. Only an unreadable body falls
                            // back to the status code.
                            if (responseStr != null) {
                                callback.completionHandler(null, new Error(responseStr));
                            } else {
                                callback.completionHandler(null, new Error("Got error code " + statusCode + " from server"));
                            }
                        }
                    } else {
                        Log.e(LOG_TAG, "Unable to execute request");
                        callback.completionHandler(null, new Error("Unable to execute request"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.completionHandler(null, new Error(e));
                }
            }
        });

        thread.start();
    }

    /**
     * Describes one request. The shorter constructors default to POST, no extra headers, JSON
     * encoding and the "json" return type.
     */
    static class GeneralNetworkModel {
        String method;
        String path;
        Map<String, String> headers;
        MediaType encoding;
        String returnType;

        public GeneralNetworkModel(String method, String path, Map<String, String> headers, MediaType encoding, String returnType) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.encoding = encoding;
            this.returnType = returnType;
        }

        public GeneralNetworkModel(String path) {
            this("POST", path, null, JSON, "json");
        }

        public GeneralNetworkModel(String method, String path) {
            this(method, path, null, JSON, "json");
        }

        public GeneralNetworkModel(String path, Map<String, String> headers) {
            this("POST", path, headers, JSON, "json");
        }

        public GeneralNetworkModel(String method, String path, Map<String, String> headers) {
            this(method, path, headers, JSON, "json");
        }

        public GeneralNetworkModel(String method, String path, Map<String, String> headers, MediaType encoding) {
            this(method, path, headers, encoding, "json");
        }
    }

    /**
     * Each shorter overload passes null for what it omits. A null key sends plain JSON, a null
     * timeout keeps OkHttp's defaults, and a null callback leaves subscribing to the caller.
     */
    public static Single<Map<String, Object>> fireRequest(final JSONObject params,
                                                          final String macAddress,
                                                          final OnelinkAPIMapping reqType,
                                                          final String encryptionKey) {
        return fireRequest(params, macAddress, reqType, encryptionKey, null);
    }

    public static Single<Map<String, Object>> fireRequest(final JSONObject params,
                                                          final String macAddress,
                                                          final OnelinkAPIMapping reqType,
                                                          final OneLinkNetworkRequestCallback callback) {
        return fireRequest(params, macAddress, reqType, null, callback);
    }

    public static Single<Map<String, Object>> fireRequest(final JSONObject params,
                                                          final String macAddress,
                                                          final OnelinkAPIMapping reqType,
                                                          final String encryptionKey,
                                                          final OneLinkNetworkRequestCallback callback) {
        return fireRequest(params, macAddress, reqType, encryptionKey, null, callback);
    }

    /**
     * Returns a cold Single, which builds and sends the request on a new thread each time it is
     * subscribed and delivers the result on the main thread. When a callback is given, the method
     * subscribes once itself, so subscribing to the returned Single as well sends the request a
     * second time.
     */
    public static Single<Map<String, Object>> fireRequest(final JSONObject params,
                                                          final String macAddress,
                                                          final OnelinkAPIMapping reqType,
                                                          final String encryptionKey,
                                                          final Integer timeout,
                                                          final OneLinkNetworkRequestCallback callback) {
        // The model is taken now: the mapping's parameters (its string, say) are shared by every
        // request of that mapping, and the next caller may set them before this request runs.
        GeneralNetworkModel type = getAPIModel(reqType, macAddress);
        Single<Map<String, Object>> single = Single.fromCallable(() -> {
            String path = type.path;
            Map<String, String> headers = type.headers;
            String method = type.method;

            // The error is thrown inside the callable, so it reaches subscribers and the callback
            // through onError rather than escaping to the caller.
            if (path == null || Objects.equals(path, "")) {
                throw new Error("URL is not valid");
            }

            // Device setup requests go through the wifi network
            Network primeNetwork = null;
            // Only the two setup requests look for a Wi-Fi network. On older SDKs, or when no
            // Wi-Fi network is found, the default route is used.
            if ((reqType == OnelinkAPIMapping.passCredentialsToDevice || reqType == OnelinkAPIMapping.getListOfWifiNetworks) && Build.VERSION.SDK_INT >= 22) {
                ConnectivityManager connectivityManager = Application.getConnectivityManager();
                // When several Wi-Fi networks are listed, the last one in the loop is the one
                // kept.
                for (Network network : connectivityManager.getAllNetworks()) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        primeNetwork = network;
                        Log.d("Wifi Network", networkInfo.toString());
                    }
                }
            }

            // One timeout value, in seconds, is applied to connecting, reading and writing alike,
            // so a timeout of 5 allows up to 5 seconds for each phase.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            if (timeout != null) {
                clientBuilder.connectTimeout(timeout, TimeUnit.SECONDS);
                clientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
                clientBuilder.writeTimeout(timeout, TimeUnit.SECONDS);
            }
            if (primeNetwork != null && Build.VERSION.SDK_INT >= 22) {
                // Sockets made by this factory are bound to the chosen network, so the request
                // goes to the device over Wi-Fi even while another network is the default route.
                clientBuilder.socketFactory(primeNetwork.getSocketFactory());
            }
            final OkHttpClient client = clientBuilder.build();

            Request.Builder requestBuilder = new Request.Builder();

            try {
                // OkHttp throws for a malformed URL or for one without an http or https scheme,
                // and that failure is rethrown here as an Error carrying the same message.
                requestBuilder.url(path);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new Error(ex.getLocalizedMessage());
            }

            requestBuilder.addHeader("Content-type", "application/json");

            if (headers != null) {
                for (String key : headers.keySet()) {
                    requestBuilder.addHeader(key, headers.get(key));
                }
            }

            if (method != null && !method.equalsIgnoreCase("get")) {
                RequestBody body = null;

                if (params != null) {
                    // An InvalidKeyException aborts the request, but an encoding or cipher failure
                    // still sends the request, with an empty text body.
                    if (encryptionKey != null) {
                        EncryptionBoss.SecretKeys secretKeys = null;
                        try {
                            secretKeys = EncryptionBoss.keys(encryptionKey);
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                            throw new Error(e);
                        }

                        try {
                            EncryptionBoss.CipherTextIvMac cryptedData = EncryptionBoss.encrypt(params.toString(), secretKeys);
                            Log.w(LOG_TAG, "original mes length: " + params.toString().length());
                            Log.w(LOG_TAG, "crypted mes: " + cryptedData.toString());
                            // The body is the string form of CipherTextIvMac, the same form the
                            // reply is parsed from further below.
                            body = RequestBody.create(TEXT, cryptedData.toString());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();

                            body = RequestBody.create(TEXT, "");
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();

                            body = RequestBody.create(TEXT, "");
                        }
                    } else {
                        body = RequestBody.create(JSON, params.toString());
                    }
                }

                requestBuilder.method(method, body);
            } else {
                requestBuilder.get();
            }

            Log.w(LOG_TAG, "url: " + path);
            Log.w(LOG_TAG, "method: " + method);
            Log.w(LOG_TAG, "headers: " + headers);

            Request request = requestBuilder.build();

            try {
                Response clientResponse = client.newCall(request).execute();

                if (clientResponse != null) {
                    int statusCode = clientResponse.code();
                    Log.d(LOG_TAG, "Status code " + statusCode);
                    // Every request except the player status poll is logged to OnboardingManager.
                    // Parameters are logged only when they were sent unencrypted.
                    if (path != null & !path.contains("getPlayerStatus")) {
                        OnboardingManager.getInstance().genericMessage("HTTP status code: " + statusCode + " for " + method + ", URL: " + path);
                        if (params != null && encryptionKey == null) {
                            OnboardingManager.getInstance().genericMessage("params: " + params.toString());
                        }
                    }

                    String responseStr = null;

                    try {
                        responseStr = clientResponse.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The toast and the onboarding error are issued before the Error is thrown, so
                    // they appear even if nothing subscribes for errors.
                    if (!clientResponse.isSuccessful()) {
                        Log.w(LOG_TAG, "Got error " + responseStr + " from server");
                        ToastManager.show("Got error from device http server. statusCode " + statusCode + ", response: " + responseStr);
                        OnboardingManager.getInstance().generalError("Got error from device http server. statusCode " + statusCode + ", response: " + responseStr);

                        // Any 4xx status gives the generic message, so a 404 becomes "Got error
                        // code 404 from server". Other codes use the body text when it is
                        // non-empty, so a 500 with body "boom" becomes Error("boom").
                        if (statusCode >= 400 && statusCode <= 499) {
                            throw new Error("Got error code " + statusCode + " from server");
                        } else if (responseStr != null && !responseStr.isEmpty()) {
                            throw new Error(responseStr);
                        } else {
                            throw new Error("Got error code " + statusCode + " from server");
                        }
                    } else {
                        Map<String, Object> dataObject = new HashMap<>();

                        if (responseStr != null && !responseStr.isEmpty()) {

                            Log.w(LOG_TAG, "before isJSONValid");
                            // A reply that is not JSON is treated as ciphertext when a key was
                            // given, and as an error otherwise. The decrypted text is checked only
                            // for logging, so text that is still not JSON flows into the Gson
                            // fallbacks below and ends up under "success".
                            if (!JsonUtil.isJSONValid(responseStr)) {
                                Log.w(LOG_TAG, "after isJSONValid");
                                Log.w(LOG_TAG, "cryptoKey: " + (encryptionKey != null ? "set" : "null"));
                               if (encryptionKey != null) {
                                    EncryptionBoss.CipherTextIvMac cipherTextIvMac = new EncryptionBoss.CipherTextIvMac(responseStr);
                                    EncryptionBoss.SecretKeys secretKeys = null;
                                    try {
                                        secretKeys = EncryptionBoss.keys(encryptionKey);
                                    } catch (InvalidKeyException e) {
                                        e.printStackTrace();
                                        throw new Error(e);
                                    }

                                    String decryptedString = null;
                                    try {
                                        decryptedString = EncryptionBoss.decryptString(cipherTextIvMac, secretKeys);
                                    } catch (GeneralSecurityException e) {
                                        e.printStackTrace();
                                        throw new Error(e);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        throw new Error(e);
                                    }

                                    if (JsonUtil.isJSONValid(decryptedString)) {
                                        Log.w(LOG_TAG, "json valid");
                                    } else {
                                        Log.w(LOG_TAG, "json invalid");
                                    }

                                    responseStr = decryptedString;

                                }else{
                                    throw new Error("Response it not JSON or Missed crypto key");
                                }
                            }

                            // Parses the reply with the same fallback order as the thread-based
                            // forms: object first, then array under "success", then the raw string
                            // under "success".
                            Gson gson = new Gson();

                            try {
                                dataObject = gson.fromJson(responseStr, new TypeToken<Map<String, Object>>() {
                                }.getType());

                                return  dataObject;
                            } catch (Exception ex) {
                                OnboardingManager.getInstance().genericMessage("OnelinkNetworkServices.fireRequest attempted parsing as object: " + ex.getLocalizedMessage());

                                try {
                                    List<Object> dataArray = gson.fromJson(responseStr, new TypeToken<List<Object>>() {
                                    }.getType());

                                    dataObject.put("success", dataArray);

                                    return  dataObject;
                                } catch (Exception ex2) {
                                    OnboardingManager.getInstance().genericMessage("OnelinkNetworkServices.fireRequest attempted parsing as array: " + ex2.getLocalizedMessage());

                                    dataObject.put("success", responseStr);

                                    return  dataObject;
                                }
                            }
                        }
                        // A null or empty successful body yields an empty map rather than an
                        // error.
                        return dataObject;
                    }
                } else {
                    Log.e(LOG_TAG, "Unable to execute request");
                    ToastManager.show("Unable to execute HTTP request");
                    throw new Error("Unable to execute request");
                }
            } catch (NoRouteToHostException e) {
                Log.e(LOG_TAG, "NoRouteToHostException");
                OnboardingManager.getInstance().generalError("NoRouteToHostException");
                throw new Error(e);

            } catch (IOException e) {
                Log.e(LOG_TAG, "fire request error:" + e);
                throw new Error(e);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

        if (callback != null) {
            // Errors thrown in the callable arrive here as they are, and any other Throwable is
            // wrapped in an Error so the callback keeps one signature.
            single.subscribe(d -> callback.completionHandler(d, null), e -> callback.completionHandler(null, e instanceof Error ? (Error) e : new Error(e)));
        }

        return single;
    }

    /**
     * The router builds the request on the caller's thread. Sending it and parsing the reply
     * happen on a new thread, following the same rules as the path-based form, with the callback
     * invoked on that thread.
     */
    public static void fireRequest(final OneLinkUserManagementRouter router,
                                   final OneLinkNetworkRequestCallback callback) {
        final Request request = router.asRequest();

        Thread thread = new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                client.newBuilder().addInterceptor(new LoggingInterceptor());

                Response clientResponse = client.newCall(request).execute();

                if (clientResponse != null) {
                    int statusCode = clientResponse.code();
                    Log.d(LOG_TAG, "Status code " + statusCode);

                    String responseStr = null;

                    try {
                        responseStr = clientResponse.body().string();
                        Log.w(LOG_TAG, "Got responseStr " + responseStr + " from server");
                    } catch (Exception ignored) {
                    }

                    if (clientResponse.isSuccessful()) {
                        Map<String, Object> dataObject = new HashMap<>();

                        if (responseStr == null) {
                            callback.completionHandler(dataObject, null);
                        } else {
                            Gson gson = new Gson();

                            try {
                                dataObject = gson.fromJson(responseStr, new TypeToken<Map<String, Object>>() {
                                }.getType());

                                callback.completionHandler(dataObject, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();

                                try {
                                    List<Object> dataArray = gson.fromJson(responseStr, new TypeToken<List<Object>>() {
                                    }.getType());

                                    dataObject.put("success", dataArray);

                                    callback.completionHandler(dataObject, null);
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();

                                    dataObject.put("success", responseStr);

                                    callback.completionHandler(dataObject, null);
                                }
                            }
                        }
                    } else {
                        Log.w(LOG_TAG, "Got error " + responseStr + " from server");

                        if (responseStr != null) {
                            callback.completionHandler(null, new Error(responseStr));
                        } else {
                            callback.completionHandler(null, new Error("Got error code " + statusCode + " from server"));
                        }
                    }
                } else {
                    Log.e(LOG_TAG, "Unable to execute request");
                    callback.completionHandler(null, new Error("Unable to execute request"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.completionHandler(null, new Error(e));
            }
        });

        thread.start();
    }

    /**
     * Logs each request's URL, connection and headers, then the reply's headers and elapsed time.
     * The nanosecond difference is divided by 1e6, so 12,345,678 ns prints as 12.3ms. For an
     * application interceptor, OkHttp passes a null connection.
     */
    static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            Log.d("OkHttp", String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            Log.d("OkHttp", String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

    /**
     * Each constant carries mutable user, string and number fields. Because enum constants are
     * single shared objects, these values stay until overwritten and are seen by every thread, so
     * set them right before calling fireRequest. The setters return the constant for chaining,
     * except setBody.
     */
    public enum OnelinkAPIMapping {
        signUpUser,
        getUserData,
        getUserToken,
        retrievePassword,
        resetPassword,
        createUserPortal,
        getUserPortal,
        getPortalDetails,
        getSubscriptionDataItems,
        saveSubscriptionDataItems,
        putUserPreferences,
        getUserLinkage,
        postUserLink,
        verifyEmail,
        deviceAccess,
        deviceData,
        deviceSetData,
        pushSubscribe,
        pushUnSubscribe,
        setBadgeCount,
        zentaLiaGetPlayerStatus,
        zentaLiaResume,
        zentaLiaPause,
        zentaLiaTogglePlayPause,
        zentaLiaNextTrack,
        zentaLiaPreviousTrack,
        zentaLiaSeekPosition,
        zentaLiaStopTrack,
        zentaLiaSetVolume,
        zentaLiaEnableWifiMode,
        zentaLiaEnableBluetoothMode,
        zentaLiaEnableMasterServer,
        zentaLiaAttachSlave,
        getListOfWifiNetworks,
        passCredentialsToDevice,
        getAccessTokenFromDevice,
        passAmazonTokenToDevice,
        postSecurePrimeAPICommand,
        getSecurePrimeAPICommand,
        otaStatus,
        applyOtaUpdate;

        private User user;
        private String str;
        private int num;
        private Map<String, Object> body;

        public User getUser() {
            return user;
        }

        public OnelinkAPIMapping setUser(User user) {
            this.user = user;
            return this;
        }

        public String getString() {
            return str;
        }

        public OnelinkAPIMapping setString(String str) {
            this.str = str;
            return this;
        }

        public int getNum() {
            return num;
        }

        public OnelinkAPIMapping setNum(int num) {
            this.num = num;
            return this;
        }

        public Map<String, Object> getBody() {
            return body;
        }

        public void setBody(Map<String, Object> body) {
            this.body = body;
        }
    }

    /**
     * Cloud requests take their paths from ServiceConstants, and device requests build their URLs
     * from ipAddress. getUserData, getUserToken and putUserPreferences need the mapping's user to
     * be set, and every getFullHeaders(true) case needs a signed-in current user. A constant
     * without a case yields null, and the Rx fireRequest then fails when reading type.path inside
     * its callable.
     */
    static GeneralNetworkModel getAPIModel(OnelinkAPIMapping type, String ipAddress) {
        GeneralNetworkModel result;
        switch (type) {
            case signUpUser:
                type.getUser();
                Map<String, String> headers = new HashMap<>();
                result = new GeneralNetworkModel(ServiceConstants.Paths.user(), headers);
                break;
            case getUserData:
                User user2 = type.getUser();
                // The email is appended directly to the accounts path without encoding.
                result = new GeneralNetworkModel("GET", ServiceConstants.Paths.accounts() + user2.email, getFullHeaders(user2.authentication));
                break;
            case getUserToken:
                User user3 = type.getUser();
                result = new GeneralNetworkModel("GET", ServiceConstants.Paths.usersToken(user3.id), getFullHeaders(user3.authentication));
                break;
            case retrievePassword:
                result = new GeneralNetworkModel(ServiceConstants.Paths.resetPassword());
                break;
            case resetPassword:
                result = new GeneralNetworkModel("PUT", ServiceConstants.Paths.resetPassword());
                break;
            case createUserPortal:
                result = new GeneralNetworkModel(ServiceConstants.Paths.thisPortals(), getFullHeaders(true));
                break;
            case getUserPortal:
                result = new GeneralNetworkModel("GET", ServiceConstants.Paths.thisPortals(), getFullHeaders(true));
                break;
            case getPortalDetails:
                String id = type.getString();
                result = new GeneralNetworkModel("GET", ServiceConstants.Paths.portalByID(id), getFullHeaders(true));
                break;
            case getSubscriptionDataItems:
                String sourceID = type.getString();
                int count = type.getNum();
                result = new GeneralNetworkModel("GET", ServiceConstants.Paths.dataSourceByID(sourceID, count), getFullHeaders(true));
                break;
            case saveSubscriptionDataItems:
                String sourceId = type.getString();

                result = new GeneralNetworkModel("GET", ServiceConstants.Paths.saveListToDataSource(sourceId), getFullHeaders(true), JSON);
                break;
            case putUserPreferences:
                User user4 = type.getUser();
                result = new GeneralNetworkModel("PUT", ServiceConstants.Paths.updateUserPreferences(user4.id), getFullHeaders(user4.authentication));
                break;
            case getUserLinkage:
                result = new GeneralNetworkModel("GET", ServiceConstants.Paths.mapUsers(), null);
                break;
            case postUserLink:
                result = new GeneralNetworkModel(ServiceConstants.Paths.mapUsers());
                break;
            case verifyEmail:
                result = new GeneralNetworkModel(ServiceConstants.Paths.users());
                break;
            case deviceAccess:
                result = new GeneralNetworkModel(ServiceConstants.Paths.users(), getFullHeaders(true));
                break;
            case deviceData:
                result = new GeneralNetworkModel(ServiceConstants.Paths.Devices.getData(), getFullHeaders(true));
                break;
            case deviceSetData:
                result = new GeneralNetworkModel(ServiceConstants.Paths.Devices.setData(), getFullHeaders(true));
                break;
            case pushSubscribe:
                result = new GeneralNetworkModel(ServiceConstants.Paths.Devices.subscribe(), getFullHeaders(true));
                break;
            case pushUnSubscribe:
                result = new GeneralNetworkModel(ServiceConstants.Paths.Devices.unsubscribe(), getFullHeaders(true));
                break;
            case setBadgeCount:
                result = new GeneralNetworkModel(ServiceConstants.Paths.Devices.setBadgeCount(), getFullHeaders(true));
                break;
            case zentaLiaGetPlayerStatus:
                result = new GeneralNetworkModel("GET", oneLinkApiURL(ipAddress, "getPlayerStatus"));
                break;
            case zentaLiaResume:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "setPlayerCmd:resume"));
                break;
            case zentaLiaPause:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "setPlayerCmd:pause"));
                break;
            case zentaLiaTogglePlayPause:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "setPlayerCmd:onepause"));
                break;
            case zentaLiaNextTrack:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "setPlayerCmd:next"));
                break;
            case zentaLiaPreviousTrack:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "setPlayerCmd:prev"));
                break;
            case zentaLiaSeekPosition:
                int position = type.getNum();
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, String.format("setPlayerCmd:seek:%d", position)));
                break;
            case zentaLiaStopTrack:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "setPlayerCmd:stop"));
                break;
            case zentaLiaSetVolume:
                int volume = type.getNum();
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, String.format("setPlayerCmd:vol:%d", volume)));
                break;
            case zentaLiaEnableWifiMode:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "setPlayerCmd:switchmode:wifi"));
                break;
            case zentaLiaEnableBluetoothMode:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "setPlayerCmd:switchmode:bluetooth"));
                break;
            case zentaLiaEnableMasterServer:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "wpsservermode"));
                break;
            case zentaLiaAttachSlave:
                result = new GeneralNetworkModel("GET", zentaLiaURL(ipAddress, "wpsclientmode"));
                break;
            case getListOfWifiNetworks:
                result = new GeneralNetworkModel("GET", oneLinkApiURL(ipAddress, "scanwifi"));
                break;
            case passCredentialsToDevice:
                result = new GeneralNetworkModel("POST", oneLinkApiURL(ipAddress, "wifi"));
                break;
            case getAccessTokenFromDevice:
                result = new GeneralNetworkModel("GET", oneLinkApiURL(ipAddress, "accessToken"));
                break;
            case otaStatus:
                result = new GeneralNetworkModel("GET", oneLinkApiURL(ipAddress, "otaStatus"));
                break;
            case applyOtaUpdate:
                result = new GeneralNetworkModel("POST", oneLinkApiURL(ipAddress, "applyUpdate"));
                break;
            case passAmazonTokenToDevice:
                result = new GeneralNetworkModel("POST", oneLinkApiURL(ipAddress));
                break;
            case postSecurePrimeAPICommand:
                type.getString();
                // ipAddress is used as it stands, without getDevURL, so the caller must pass it
                // with its scheme.
                result = new GeneralNetworkModel("POST", String.format("%s/onelinkapi", ipAddress));
                break;
            case getSecurePrimeAPICommand:
                String command = type.getString();
                // The command is inserted into the query string without URL encoding.
                result = new GeneralNetworkModel("GET", String.format("%s/onelinkapi?command=%s", ipAddress, command), null, JSON, "string");
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    static Map<String, String> getFullHeaders() {
        return getFullHeaders(null, false);
    }

    static Map<String, String> getFullHeaders(String authentication) {
        return getFullHeaders(authentication, false);
    }

    static Map<String, String> getFullHeaders(boolean useToken) {
        return getFullHeaders(null, useToken);
    }

    /**
     * With useToken, the returned map is the current user's token map itself, and Content-Type is
     * written into it, so callers must treat the result as owned by that user. Otherwise a new map
     * gets an Authorization entry, which is an empty string when authentication is null.
     */
    static Map<String, String> getFullHeaders(String authentication, boolean useToken) {
        Map<String, String> fullHeaders = new HashMap<>();

        if (useToken) {
            fullHeaders = UserManager.getInstance().currentUser.token;
        } else {
            fullHeaders.put("Authorization", authentication == null ? "" : authentication);
        }

        fullHeaders.put("Content-Type", "application/json");

        return fullHeaders;
    }

    static String getDevURL(String ipAddress) {
        Log.d(LOG_TAG, "Prime IP = " + ipAddress);
        if (ipAddress.contains("http")) {
            return ipAddress;
        }
        return "http://" + ipAddress;
    }

    static String zentaLiaURL(String ipAddress, String cmd) {
        return String.format("%s/%s", getDevURL(ipAddress), "httpapi.asp?command=" + cmd);
    }

    static String oneLinkApiURL(String ipAddress) {
        return String.format("%s/onelinkapi", getDevURL(ipAddress));
    }

    static String oneLinkApiURL(String ipAddress, String cmd) {
        return String.format("%s/%s", getDevURL(ipAddress), "onelinkapi?command=" + cmd);
    }

    /**
     * Each constant holds the string sent to the device, and toString returns that string rather
     * than the constant's name, so speakerMode prints as "a2dp". The equals overload compares
     * these wire strings instead of overriding Object.equals.
     */
    public enum OnelinkSecureAPIKeys {
        interrupt("interrupt"),
        reset("reset"),
        mute("mute"),
        none("none"),
        play("play"),
        pause("pause"),
        next("next"),
        prev("prev"),
        speakerMode("a2dp"),
        volume("volume"),
        loopMode("loopmode"),
        isAlexaLogin("isAlexaLogin"),
        alexaLogout("alexaLogout"),
        diagnostics("diagnostics"),;

        private final String mValue;

        OnelinkSecureAPIKeys(String value) {
            mValue = value;
        }

        public boolean equals(OnelinkSecureAPIKeys apiKey) {
            return mValue.equals(apiKey.toString());
        }

        @Override
        public String toString() {
            return mValue;
        }

        /**
         * Builds the command body for this key. With value 30, volume gives {"volume":30}. play,
         * pause, next and prev ignore the value, so play gives {"setPlayerCmd":"play"}, and
         * loopMode with 2 gives {"setPlayerCmd":"loopmode:2"}. none and isAlexaLogin return null,
         * and for the keys that use value, a null value leaves the object empty, because
         * org.json's put removes the key.
         */
        public JSONObject getAPICommand(Object value) {
            JSONObject command = new JSONObject();
            try {
                switch (this) {
                    case interrupt:
                    case reset:
                    case mute:
                    case speakerMode:
                    case volume:
                        command.put(toString(), value);
                        break;
                    case play:
                    case pause:
                    case next:
                    case prev:
                        command.put("setPlayerCmd", toString());
                        break;
                    case loopMode:
                        command.put("setPlayerCmd", toString() + ":" + value);
                        break;
                    case diagnostics:
                        command.put("selfDiag", value);
                        break;
                    case alexaLogout:
                        command.put(toString(), value);
                        break;
                    default:
                        command = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return command;
        }

        /**
         * Both play and pause map to musicPlay, and both next and prev map to musicBrowse. Keys
         * without a case map to none rather than null.
         */
        public OneLinkCharacteristicMapping getShadowMapping() {
            OneLinkCharacteristicMapping mapping;
            switch (this) {
                case interrupt:
                    mapping = OneLinkCharacteristicMapping.alexaInterrupt;
                    break;
                case reset:
                    mapping = OneLinkCharacteristicMapping.factoryReset;
                    break;
                case mute:
                    mapping = OneLinkCharacteristicMapping.alexaEnabled;
                    break;
                case speakerMode:
                    mapping = OneLinkCharacteristicMapping.speakerMode;
                    break;
                case volume:
                    mapping = OneLinkCharacteristicMapping.volume;
                    break;
                case play:
                case pause:
                    mapping = OneLinkCharacteristicMapping.musicPlay;
                    break;
                case next:
                case prev:
                    mapping = OneLinkCharacteristicMapping.musicBrowse;
                    break;
                default:
                    mapping = OneLinkCharacteristicMapping.none;
            }

            return mapping;
        }

        /**
         * Only isAlexaLogin names a key to read from the reply payload, and every other constant
         * returns null.
         */
        public String getResponsePayloadKey() {
            String key;
            switch (this) {
                case isAlexaLogin:
                    key = "alexaLogin";
                    break;
                default:
                    key = null;
            }

            return key;
        }

        /**
         * Holds the field names read from device replies, and toString returns those names.
         */
        public enum Response {
            success("success"),
            mode("mode"),
            status("status");

            private final String mValue;

            Response(String value) {
                mValue = value;
            }

            public boolean equals(OnelinkSecureAPIKeys apiKey) {
                return mValue.equals(apiKey.toString());
            }

            @Override
            public String toString() {
                return mValue;
            }
        }
    }
}
