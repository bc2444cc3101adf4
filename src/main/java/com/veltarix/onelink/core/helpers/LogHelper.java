/*
 * Assembles a support log string from the app log plus one section per accessory, then hands it to
 * a callback. buildLog seeds logText, starts a one-shot timer and runs LogWorkItem, whose
 * background thread walks the accessories of all homes. Non-prime-family accessories append the
 * context's accessory log directly. Prime-family ones go through getGremlinLog, which chains a
 * diagnostics request and a gremlin request to the accessory's IP and appends the reply
 * asynchronously. accessoryCount tracks accessories not yet finished; the worker polls it each
 * second and, at zero, onPostExecute passes logText on. Cancellation ends in onCancelled, which
 * passes null.
 */
package com.veltarix.onelink.core.helpers;

import android.os.AsyncTask;
import android.util.Log;

import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.models.CustomerSupportContext;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Service that builds a log by looping through all devices making requests for each individual devices log files

public class LogHelper {

    private final static String LOG_TAG = LogHelper.class.getSimpleName();

    /**
     * Current worker. cancelBuildLog treats non-null as a build in progress and clears it, so a
     * repeated cancel does nothing.
     */
    LogWorkItem logWorkItem;
    CustomerSupportContext context;
    /**
     * context and completionHandler are replaced on every buildLog call and read later from the
     * worker thread and the network callbacks.
     */
    LogHelperCallback completionHandler;
    private String logText = "";
    /**
     * Log length seen at the last progress check. The worker sets it when it starts, and the
     * timeout task compares against it.
     */
    private Integer logCharacterCount = 0;
    private Integer timeoutPerDevice = 30; // Seconds
    /**
     * Accessories whose log part has not finished. It is volatile so the worker's wait loop sees
     * decrements made from network callback threads.
     */
    private volatile int accessoryCount;
    private Timer timeoutTimer;


    public void buildLog(CustomerSupportContext context, LogHelperCallback completionHandler) {
        this.context = context;
        this.completionHandler = completionHandler;
        // Reset first so text from an earlier build is not carried into this one.
        logText = "";
        logText += context.generateAppLog();
        // After the app log, the text continues with "Devices:", a newline, "---" and another
        // newline, and accessory sections follow.
        logText += "Devices:" + "\n---\n";

        // Set total timeout
        setupTimeoutTimer();

        // The timer is already running when the worker starts, so its check window covers the
        // whole accessory walk.
        this.logWorkItem = new LogWorkItem();
        this.logWorkItem.execute();
    }

    private void setupTimeoutTimer() {
        timeoutTimer = new Timer();
        // schedule with a delay and no period runs the task once, timeoutPerDevice * 1000 = 30000
        // ms after buildLog.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Progress test: if the log grew since logCharacterCount was recorded, the new
                // length is stored and the build keeps running; otherwise the build is cancelled.
                if (logText.length() > logCharacterCount) {
                    logCharacterCount = logText.length();
                }
                else {
                    // Cancelling the background task leads to onCancelled, which reports null once.
                    cancelBuildLog();
                }
            }
        }, timeoutPerDevice * 1000);
    }

    private void getGremlinLog(OneLinkAccessoryDataModel accessory, LogHelperInternalCallback completion) {
        // Check IP
        String ipAddress = accessory.currentIPAddress();
        // Without an address no request can be made. Calling back with nulls still lets the caller
        // count this accessory as done.
        if (ipAddress == null || ipAddress.isEmpty()) {
            completion.callback(null, null);
            return;
        }

        // check for "api access password"
        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);

        // make api request
        JSONObject param;
        // Diagnostics command body for the secure API. A null here, like a missing cloud key, ends
        // this accessory early with a null result.
        param = OneLinkNetworkServices.OnelinkSecureAPIKeys.diagnostics.getAPICommand(true);

        if (cloudKey == null || cloudKey.isEmpty() || param == null) {
            completion.callback(null, null);
            return;
        }

        // Effectively final copy so the anonymous callbacks can log the request body.
        final JSONObject finalParam = param;
        OneLinkNetworkServices.fireRequest(param, ipAddress, OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand, cloudKey, new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
            @Override
            public void completionHandler(Map<String, Object> successObject, Error error) {
                // An error from the diagnostics POST stops here; the gremlin request is made only
                // after that POST succeeds.
                if (error != null) {
                    String errorString = "Unable to diagnostics " + finalParam.toString() + " Error:" + error;
                    Log.d(LOG_TAG, errorString);
                    completion.callback(null, error);
                } else {
                    // Log success
                    Log.d(LOG_TAG, "diagnostics SUCCESSFUL " + finalParam.toString());

                    // The second request reads the gremlin data with the same IP and key. Its
                    // extra argument is timeoutPerDevice - 3, which is 27 with the default of 30.
                    OneLinkNetworkServices.fireRequest(null, ipAddress, OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand.setString("gremlin"), cloudKey, timeoutPerDevice -3, new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                        @Override
                        public void completionHandler(Map<String, Object> successObject, Error error) {
                            if (error != null) {
                                String errorString = "Unable to gremlin " + " Error:" + error;
                                Log.d(LOG_TAG, errorString);
                                completion.callback(null, error);
                            } else {
                                // Log success
                                Log.d(LOG_TAG, "gremlin SUCCESSFUL ");

                                // TODO: Verify values exists in succesObject

                                // stringify values for now
                                String formattedResult = successObject.toString();
                                // For a map whose toString separates entries with ", ", each entry
                                // lands on its own line; for example, {a=1, b=2} becomes {a=1,
                                // newline, b=2}.
                                formattedResult = formattedResult.replace(", ", ",\n");
                                completion.callback(formattedResult, null);
                            }
                        }
                    });
                }
            }
        });
    }

    public void cancelBuildLog() {
        // Acts only while a worker exists, so a second call, or a call after the build has ended,
        // does nothing.
        if (logWorkItem != null) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }
            // cancel(true) interrupts the worker thread, so a sleep in the wait loop throws and is
            // caught. The task then finishes through onCancelled instead of onPostExecute.
            logWorkItem.cancel(true);
            logWorkItem = null;
            logText = "";
        }
    }

    /**
     * completionString is null when an accessory was skipped or failed; error is set only when a
     * request reported one.
     */
    private interface LogHelperInternalCallback {
        void callback(String completionString, Error error);
    }

    /**
     * Receives the finished log, or null when the build was cancelled.
     */
    public interface LogHelperCallback {
        void callback(String completionString);
    }

    // Create the work item for thread processing

    class LogWorkItem extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Cancelled before the walk began. In that case the callback runs on this
                // background thread, not on the main thread.
                if (isCancelled()) {
                    completionHandler.callback(null); // Cancel out if worker has bee canceled
                }
                else {
                    // Grab accessory list, go through and build string for each items log
                    logCharacterCount = logText.length();
                    List<OneLinkAccessoryDataModel> accessories = OneLinkDataManager.getInstance().getAccessoriesForAllHomes();

                    // Set before any request is fired so that callbacks cannot decrement it first.
                    // An empty list leaves it at 0, the wait loop is skipped, and the log holds
                    // only the app log and header.
                    accessoryCount = accessories.size();

                    for (OneLinkAccessoryDataModel accessoryDataModel : accessories) {
                        // Non-prime-family accessories are logged synchronously, so their count
                        // drops right away.
                        if (!accessoryDataModel.getAccessoryType().isPrimeFamily()) {
                            logText += context.generateAccessoryLog(accessoryDataModel);
                            synchronized (LogHelper.this) {
                                accessoryCount -= 1;
                            }
                        }
                        else {
                            getGremlinLog(accessoryDataModel, new LogHelperInternalCallback() {
                                @Override
                                public void callback(String completionString, Error error) {
                                    // Failed or empty results add nothing, but the count is still
                                    // decremented so the wait loop can end.
                                    if (error != null || completionString == null || completionString.isEmpty()) {
                                        // do nothing
                                    } else {
                                        logText += completionString + " \n";
                                    }

                                    synchronized (LogHelper.this) {
                                        accessoryCount -= 1;
                                    }
                                }
                            });
                        }
                    }

                    // Wait for all devices to finish.
                    while (accessoryCount != 0) {
                        // The loop exits only when every accessory has called back or when
                        // cancellation interrupts the thread.
                        Log.d(LOG_TAG, "sleep");
                        TimeUnit.SECONDS.sleep(1);
                    }
                }
            } catch (Exception e) {
                // An interruption from cancel(true) is caught here, and AsyncTask then routes the
                // result to onCancelled.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread when the background work returns uncancelled. The timer is
            // stopped so that its check cannot cancel a build that has already finished.
            super.onPostExecute(result);

            // Stop the timer
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }

            // Return the newly built log
            completionHandler.callback(logText);
        }

        @Override
        protected void onCancelled() {
            // Runs on the main thread after cancellation. cancelBuildLog may already have cleared
            // the timer, hence the null check.
            super.onCancelled();

            // Stop the timer
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }

            completionHandler.callback(null);
        }
    }
}
