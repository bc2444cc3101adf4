/*
 * Static helpers for onboarding and account linking: email and password checks, Wi-Fi inspection
 * and joining, a support-email intent, themed dialogs and launching external apps or web pages.
 * verifyWifiBeforeAction compares the SSID from currentWifiSSID with the wanted one. When they
 * differ, it joins through connectToWiFiNetwork on a worker thread before running the caller's
 * action. The dialog and launcher methods read the top activity from LifeCycleManager and do
 * nothing when it is null. linkMusicServiceAlert first asks getListOfPrimes and falls back to
 * noPrimesAlert when the current home has none.
 */
package com.veltarix.onelink.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Tag used for the Log calls in this class.
     */
    final static String LOG_TAG = Utils.class.getSimpleName();

    /**
     * Null or empty input returns false before the platform email pattern is tried.
     */
    public static boolean emailIsValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The whole string must match: each lookahead needs its class at least once anywhere, and
     * .{8,} needs eight or more characters. For example "Abcdef1!" passes, while "abcdef1!" fails
     * for lack of an uppercase letter. The pattern is compiled again on every call.
     */
    public static boolean passwordIsValid(String password) {
        Pattern pattern = Pattern.compile("^"
                + "(?=.*?[A-Z])"            // at least 1 upper case
                + "(?=.*?[a-z])"        // at least 1 lower case
                + "(?=.*?[0-9])"            // at least 1 number
                + "(?=.*?[#?!@$%^&*-])"        // at least 1 special character
                + ".{8,}"                // at least 8 characters
                + "$");
        Matcher matcher = pattern.matcher(password);

        // An empty string could not satisfy .{8,} anyway, so this only short-circuits.
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return matcher.matches();
    }

    public static String normalizeEmailString(String email) {

        //remove leading and trailing whitespace
        email = email.trim();

        //make everything lowercase
        email = email.toLowerCase();

        return email;
    }

    /**
     * Returns null when the context or WifiManager is missing. Otherwise it returns the SSID with
     * every double quote removed, since the platform reports it wrapped in quotes.
     */
    public static String currentWifiSSID(Context context) {
        String currentSSID = null;
        if (context != null) {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                WifiInfo wifiConnectionInfo = manager.getConnectionInfo();
                currentSSID = wifiConnectionInfo.getSSID().replace("\"", "");
            }
        }
        return currentSSID;
    }

    /**
     * If ssid is null or already current (compared case-insensitively), action runs at once on the
     * calling thread. Otherwise it tries to join. On success the action runs after a five-second
     * timer, and on failure it runs immediately anyway. In every path, an exception from action
     * goes to OnboardingManager.generalError instead of being thrown.
     */
    public static void verifyWifiBeforeAction(Context context, final String ssid, final String pwd, String authType, final Action action) {
        String currentSSID = currentWifiSSID(context);
        if (ssid != null && !ssid.equalsIgnoreCase(currentSSID)) {
            Log.d(LOG_TAG, "Connecting to right network: " + ssid);
            OnboardingManager.getInstance().genericMessage("On wrong WiFi network (" + currentSSID + ")... Connecting to right network: " + ssid);
            // These callbacks are invoked from the worker thread started in connectToWiFiNetwork,
            // so the action then runs off the caller's thread.
            connectToWiFiNetwork(context, ssid, pwd, authType, new ConnectToWiFiNetworkCallback() {
                @Override
                public void success(Object result) {
                    Log.d(LOG_TAG, "Successfully connected back to " + ssid);
                    OnboardingManager.getInstance().genericMessage("Successfully connected back to " + ssid);
                    // Completable.timer runs on RxJava's computation scheduler by default, so
                    // action runs there. The subscription is not kept, so the delayed run cannot
                    // be cancelled.
                    Completable.timer(5, TimeUnit.SECONDS).subscribe(() -> {
                        try {
                            action.run();
                        } catch (Exception e) {
                            OnboardingManager.getInstance().generalError("Can't run action1. " + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void fail(Error error) {
                    OnboardingManager.getInstance().genericMessage("Failed to connect back to " + ssid);
                    OnboardingManager.getInstance().genericMessage("Running action anyway.");
                    try {
                        action.run();
                    } catch (Exception e) {
                        OnboardingManager.getInstance().generalError("Can't run action2. " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                action.run();
            } catch (Exception e) {
                OnboardingManager.getInstance().generalError("Can't run action3. " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Open-network overload: a null pwd and empty authType reach the branch that sets only
     * KeyMgmt.NONE.
     */
    public static void connectToWiFiNetwork(Context context, final String ssid, ConnectToWiFiNetworkCallback callback) {
        connectToWiFiNetwork(context, ssid, null, "", callback);
    }

    /**
     * All work runs on a new thread and the method returns immediately. Each exit path of that
     * thread ends with one call to either callback.fail or callback.success.
     */
    public static void connectToWiFiNetwork(Context context, final String ssid, final String pwd, final String authType, ConnectToWiFiNetworkCallback callback) {
        Log.d("Utils", "Connect to Network: " + ssid);
        Thread thread;
        thread = new Thread(() -> {
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // The platform expects the SSID inside double quotes, e.g. Home becomes "Home".
            wifiConfig.SSID = "\"".concat(ssid).concat("\"");

            // authType is matched by substring, so a value like "WPA2-PSK" takes the PSK branch;
            // WEP is checked first. A null pwd falls through to an open configuration.
            if (authType.contains("WEP") && pwd != null) {
                // A quoted key is read by the platform as an ASCII key, not hex.
                wifiConfig.wepKeys[0] = "\"".concat(pwd).concat("\"");
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            } else if (authType.contains("PSK") && pwd != null) {
                wifiConfig.preSharedKey = "\"".concat(pwd).concat("\"");
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            } else {
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            // The configuration is built before this check; with a null context it is discarded
            // and fail is reported.
            if (context == null) {
                callback.fail(new Error("Context not available"));
                return;
            }

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                boolean isConfigured = false;
                WifiConfiguration selectedWifiConfig = null;
                // A saved profile with the same quoted SSID is reused in place of wifiConfig, so
                // pwd and authType are not applied when such a profile exists.
                for (WifiConfiguration config : configuredNetworks) {
                    if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                        isConfigured = true;
                        selectedWifiConfig = config;
                        break;
                    }
                }

                if (isConfigured) {
                    // Passing true disables the other networks, forcing the device onto this one.
                    wifiManager.enableNetwork(selectedWifiConfig.networkId, true);

                } else {
                    int selectedNetworkId = wifiManager.addNetwork(wifiConfig);
                    Log.d(LOG_TAG, "selectedNetworkId = " + selectedNetworkId);
                    // addNetwork returns -1 when the profile cannot be added.
                    if (selectedNetworkId > -1) {
                        wifiManager.enableNetwork(selectedNetworkId, true);
                    } else {
                        callback.fail(new Error("WiFi connection error"));
                        return;
                    }
                }

                // Takes a first sample so the loop below can exit at once if already connected.
                SupplicantState supState;
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                supState = wifiInfo.getSupplicantState();
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supState);

                // waits (30 s at most) until the supplicant reports a completed connection to this network
                long deadline = System.currentTimeMillis() + 30000;
                // Exits only when the state is CONNECTED or OBTAINING_IPADDR, the supplicant is
                // COMPLETED, and the current SSID matches. It polls every 100 ms, so about 300
                // polls fit before the 30 s deadline.
                while (!((detailedState == NetworkInfo.DetailedState.CONNECTED || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) && supState == SupplicantState.COMPLETED && ssid.equalsIgnoreCase(currentWifiSSID(context)))) {
                    if (System.currentTimeMillis() > deadline) {
                        callback.fail(new Error("WiFi connection error"));
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Interruption is reported as the same generic connection error.
                        callback.fail(new Error("WiFi connection error"));
                        return;
                    }
                    wifiInfo = wifiManager.getConnectionInfo();
                    supState = wifiInfo.getSupplicantState();
                    detailedState = WifiInfo.getDetailedStateOf(supState);
                }

                // Success carries no result object.
                callback.success(null);
            } else {
                callback.fail(new Error("Get WiFi manager"));
            }
        });
        thread.start();
    }

    /**
     * EXTRA_EMAIL requires an array even for one address. The attachment is added only when the
     * URI string ends in ".zip". Any other URI gives a plain-text mail with no stream.
     */
    public static Intent getSendSupportEmailIntent(String emailAddress, String subject, String body, Uri attachment) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // build email intent
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        if (attachment.toString().endsWith(".zip")){
            emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
            emailIntent.setType("application/rfc822");
        } else {
            emailIntent.setType("plain/text");
        }

        return emailIntent;
    }

    public static void linkMusicServiceAlert() {
        // getListOfPrimes always returns a list, possibly empty; an empty one shows noPrimesAlert
        // instead of this dialog.
        final ArrayList<OneLinkAccessoryDataModel> primeAccessories = Utils.getListOfPrimes();

        if (primeAccessories == null || primeAccessories.size() == 0) {
            Utils.noPrimesAlert();
            return;
        }

        LifeCycleManager lifeCycleManager = LifeCycleManager.getInstance();
        Activity topActivity = lifeCycleManager.topActivity;
        if (topActivity == null)
            return;

        // The application context only inflates the layout. The builder below uses the activity
        // itself, because a dialog needs an activity window.
        Context context = topActivity.getApplicationContext();
        if (context == null)
            return;

        // No parent is given because the view is handed to the dialog through setView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView message = (TextView) dialogView.findViewById(R.id.message);

        title.setText(R.string.LINK_MUSIC_SERVICE_TITLE);
        message.setText(topActivity.getString(R.string.LINK_MUSIC_SERVICE_MESSAGE));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        // OK opens the external app (or its store page), then dismisses.
        dialogBuilder.setPositiveButton(R.string.OK, (dialog, id) -> {
            Utils.openAlexaMusicServiceAccounts();
            dialog.dismiss();
        });

        dialogBuilder.setNegativeButton(R.string.CANCEL, (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Same dialog layout and theme as linkMusicServiceAlert. Here OK dismisses first and then
     * opens the skill page in a viewer.
     */
    public static void linkOnelinkAccountToAlexaSkill() {
        LifeCycleManager lifeCycleManager = LifeCycleManager.getInstance();
        Activity topActivity = lifeCycleManager.topActivity;
        if (topActivity == null)
            return;

        Context context = topActivity.getApplicationContext();
        if (context == null)
            return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView message = (TextView) dialogView.findViewById(R.id.message);

        title.setText(R.string.LINK_ONELINK_ACCOUNT_TO_ALEXA_SKILL_TITLE);
        message.setText(topActivity.getString(R.string.LINK_ONELINK_ACCOUNT_TO_ALEXA_SKILL_MESSAGE));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(R.string.OK, (dialog, id) -> {
            dialog.dismiss();
            Utils.openAlexaSkillAccounts();
        });

        dialogBuilder.setNegativeButton(R.string.CANCEL, (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Keeps only accessories of type prime from the current home's filtered list. It returns a new
     * list, which is empty when there are none.
     */
    public static ArrayList<OneLinkAccessoryDataModel> getListOfPrimes() {

        ArrayList<OneLinkAccessoryDataModel> primes = new ArrayList<>();

        List<OneLinkAccessoryDataModel> accessories = OneLinkDataManager.getInstance().getFilteredAccessoriesForCurrentHome();
        for (OneLinkAccessoryDataModel accessory : accessories) {
            if (accessory.mAccessoryType == OneLinkAccessoryType.prime) {
                primes.add(accessory);
            }
        }

        return primes;
    }

    /**
     * A single OK button that only dismisses; the dialog can also be cancelled with back.
     */
    public static void noPrimesAlert() {
        LifeCycleManager lifeCycleManager = LifeCycleManager.getInstance();
        Activity topActivity = lifeCycleManager.topActivity;
        if (topActivity == null)
            return;

        Context context = topActivity.getApplicationContext();
        if (context == null)
            return;

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView message = (TextView) dialogView.findViewById(R.id.message);

        title.setText(R.string.NO_PRIMES_ALERT_TITLE);
        message.setText(topActivity.getString(R.string.NO_PRIMES_ALERT_MESSAGE));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(R.string.OK, (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Tries to launch the package's launcher activity. If openApp returns false, it opens the
     * store page for that package with ACTION_VIEW from the top activity.
     */
    public static void openAlexaMusicServiceAccounts() {
        LifeCycleManager lifeCycleManager = LifeCycleManager.getInstance();
        Activity topActivity = lifeCycleManager.topActivity;
        if (topActivity == null)
            return;

        Context context = topActivity.getApplicationContext();
        if (context == null)
            return;

        String packageName = "com.amazon.dee.app";
        if (!openApp(context, packageName)){

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            topActivity.startActivity(browserIntent);
        }
    }

    /**
     * getLaunchIntentForPackage returns null when nothing is installed to launch, giving false.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application context.
     * ActivityNotFoundException is caught and also gives false.
     */
    public static boolean openApp(Context context, String packageName) {
        boolean openSuccess = false;
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i != null) {
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                openSuccess = true;
            }

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return openSuccess;
    }

    /**
     * Opens a fixed web page with ACTION_VIEW from the top activity; no handler check is made
     * before startActivity.
     */
    public static void openAlexaSkillAccounts() {
        LifeCycleManager lifeCycleManager = LifeCycleManager.getInstance();
        Activity topActivity = lifeCycleManager.topActivity;
        if (topActivity == null)
            return;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://skills-store.amazon.com/deeplink/dp/B01M9F44WA"));
        topActivity.startActivity(browserIntent);
    }

    /**
     * Same pattern as openAlexaSkillAccounts, with a different fixed page.
     */
    public static void openGoogleSkillAccounts() {
        LifeCycleManager lifeCycleManager = LifeCycleManager.getInstance();
        Activity topActivity = lifeCycleManager.topActivity;
        if (topActivity == null)
            return;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.vendor.example/api/v1/login"));
        topActivity.startActivity(browserIntent);
    }

    /**
     * Stored names are trimmed and compared case-insensitively, but homeName is used as given. A
     * stored " Home " matches "home" but not " home"; homes with a null name are skipped.
     */
    public static boolean doesHomeNameAlreadyExist(String homeName) {
        List<OneLinkHomeDataModel> homeList = OneLinkDataManager.getInstance().getHomes();
        for (OneLinkHomeDataModel home: homeList) {
            if (home.name != null && home.name.trim().equalsIgnoreCase(homeName)) return true;
        }

        return false;
    }
}
