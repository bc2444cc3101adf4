/*
 * Sends JSON HTTP requests with OkHttp and passes the outcome to a OneLinkNetworkServices
 * callback. The router overload unpacks the URL, method and parameters into the main fireRequest.
 * That method builds the body, runs the call on the current thread, and turns a 2xx reply into a
 * map or any failure into a java.lang.Error. Two token helpers read from ServiceConstants.Tokens,
 * and defaultHeaders builds a header map from the signed-in user.
 */
package com.veltarix.onelink.core.services;

import android.util.Log;

import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.core.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONObject;

public class OneLinkAPIServices {
    /**
     * Log lines here are tagged with the simple name of OneLinkNetworkServices.
     */
    private static final String LOG_TAG = OneLinkNetworkServices.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String jardenPlanId(){
        return ServiceConstants.Tokens.planId();
    }

    public static String onelinkToken(){
        return  ServiceConstants.Tokens.onelinkToken();
    }

    /**
     * Token entries go in first, so any Content-Type key among them is overwritten; with no
     * current user, the map holds only Content-Type.
     */
    Map<String,Object> defaultHeaders(){
        Map<String,Object> base = new HashMap<String, Object>();
        User current = UserManager.getInstance().currentUser;
        if (current != null) {
            base.putAll(current.token);
        }
        base.put("Content-Type", "application/json");
        return base;
    }

    /**
     * Helper method to fire a Request
     * @param accessoryRouter The request to issue
     * @param callback        handle the response
     */
    public static void fireRequest( OneLinkAccessoryRouter accessoryRouter, OneLinkNetworkServices.OneLinkNetworkRequestCallback callback){
        // The router's parameters must not be null, since the main overload calls length() on
        // them.
        fireRequest( accessoryRouter.url, accessoryRouter.requestType, accessoryRouter.parameters, callback);
    }

    public static void fireRequest( String url, String requstType, JSONObject body, OneLinkNetworkServices.OneLinkNetworkRequestCallback callback){
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = null;

        // Only send a body when there are parameters, or when the method must have one (a POST
        // or PUT without parameters sends an empty object)
        if(body.length()!= 0 || HttpMethod.requiresRequestBody(requstType)) {
            requestBody =
                    RequestBody.create(JSON, body.toString());
        }

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-type" ,"application/json")
                .method(requstType,  requestBody)
                .build();

        try {

            // execute blocks until the reply arrives, so on Android this must run off the main
            // thread; network failures throw IOException, which is caught below.
            Response clientResponse = client.newCall(request).execute();

            // if response != null , prints the status code of response.
            if (clientResponse != null) {
                int statusCode = clientResponse.code();
                Log.d(LOG_TAG, "Status code " + statusCode);
                String responseStr = null;
                // If reading the body fails, responseStr stays null: on success the callback gets
                // an empty map, as for an empty body (a 204, say), and on failure it gets the
                // status-code error.
                try {
                    responseStr = clientResponse.body().string();
                    Log.w(LOG_TAG, "Got responseStr " + responseStr + " from server" + clientResponse);
                } catch (Exception e) {}

                //validate the status code 2xx
                if (clientResponse.isSuccessful()) {
                    Map<String, Object> responseMap = new HashMap<>();
                    if (responseStr == null || responseStr.isEmpty()) {
                        callback.completionHandler(responseMap, null);
                    } else {
                        Gson gson = new Gson();
                        try {
                            // Gson reads a JSON object here, and its numbers arrive as Double
                            // values.
                            responseMap = gson.fromJson(responseStr, new TypeToken<Map<String, Object>>(){}.getType());
                            callback.completionHandler(responseMap, null);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            try {
                                // A JSON array goes under the key success, so "[1,2]" yields
                                // {success=[1.0, 2.0]}.
                                List<Object> responseList = gson.fromJson(responseStr, new TypeToken<List<Object>>(){}.getType());
                                responseMap.put("success", responseList);
                                callback.completionHandler(responseMap, null);
                            } catch (Exception listException) {
                                listException.printStackTrace();
                                // Text that is neither an object nor an array, such as ok, is
                                // passed as the raw string under success.
                                responseMap.put("success", responseStr);
                                callback.completionHandler(responseMap, null);
                            }
                        }
                    }
                }
                else{
                    Log.w(LOG_TAG, "Got error " + responseStr + " from server");
                    // Any body that was read, even an empty one, becomes the error message ahead
                    // of the status code.
                    if (responseStr != null)
                    {
                        callback.completionHandler(null, new Error(responseStr));
                    }
                    else {
                        callback.completionHandler(null, new Error("Got error code " + statusCode + " from server"));
                    }

                }

            }
            else{
                Log.e(LOG_TAG, "Unable to execute request");

                callback.completionHandler(null, new Error("Unable to execute request"));
            }
        }
        catch(IOException ex){
            ex.printStackTrace();
            // The IOException becomes the Error's cause.
            callback.completionHandler(null, new Error(ex));
        }
    }

    // The closure to be evaluated when an SDK callback response is received
    public interface OneLinkAPIServicesRequestCallback {


        /**
         * Its error is an Exception, whereas fireRequest reports failures as java.lang.Error
         * objects through the OneLinkNetworkServices callback.
         */
        public void completionHandler(Map<String, Object> response, Exception error);
    }
}
