package com.veltarix.onelink.Views.Onboarding.PairingView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AccessoryOnboardingFragmentActivity;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.core.models.OneLinkAccessoryPrimeOnboarding;
import com.veltarix.onelink.core.models.WiFiNetwork;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;
import com.veltarix.onelink.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* This class controls the WiFi_Network_Select screen.
* (UI == LabeledListView style screen displaying list of available WiFi networks and asks user
* to choose one)
*
*/
public class WiFiNetworkSelectFragment extends AccessoryOnboardingFragment {

    final String LOG_TAG = WiFiNetworkSelectFragment.class.getSimpleName();
    OneLinkProduct product;

    Map<String, Object> onboardingData; // extra data included by fragment activity

    ListView networksListView;
    WiFiNetworkSelectAdapter networksListViewAdapter;
    private List<WiFiNetwork> networks = new ArrayList<>();

    private Map<String, String> primeServiceData = new HashMap<>();

    String primeSSIDString;                   // Used when scanning
    boolean scanWiFiInProgress = false;
    boolean viewIsActive = false;
    // Schedules the next poll; onStop drops what it still holds.
    final Handler pollHandler = new Handler();

    Integer getListOfWiFiNetworksAttempt = 0;

    public WiFiNetworkSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        OnboardingManager.getInstance().startedView(LOG_TAG);

        // extract extra data
        if ((onboardingData != null) && (onboardingData.containsKey(AccessoryOnboardingController.OnboardingDataKeys.primeOnboarding.toString()))) {
            // Unchecked cast. The value stored under primeOnboarding must be a Map<String, String>
            // holding at least "ip" and "key", which the requests read, and the data from which
            // the prime SSID is taken.
            primeServiceData = (Map<String, String>) onboardingData.get(AccessoryOnboardingController.OnboardingDataKeys.primeOnboarding.toString());
            if (primeServiceData != null) {
                OneLinkAccessoryPrimeOnboarding primeData = new OneLinkAccessoryPrimeOnboarding(primeServiceData);
                if (primeData != null) {
                    primeSSIDString = primeData.getSsid();
                }
            }
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_wi_fi_network_select, container, false);

        // get a reference to the listview
        networksListView = (ListView) view.findViewById(R.id.wifi_select_listview);

        // initialize arrayadapter
        networksListViewAdapter = new WiFiNetworkSelectAdapter(getActivity(), networks);

        // bind adapter and OnItem listener to the listview
        networksListView.setAdapter(networksListViewAdapter);
        networksListView.setOnItemClickListener(networksListViewOnItemClickListener);

        // Making spinner to be shown asynchronously on screen.
        // In this case, spinner will be shown on screen before this screen is shown.
        Handler handler = new Handler();
        // The 1 ms post runs the spinner call after this method returns, so it is shown on top of
        // the newly created screen rather than before it.
        handler.postDelayed(() -> {
            // code for spinner to appear
            SpinnerUtility.getInstance().displaySpinner();
        }, 1);

        // Return the layout
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        viewIsActive = true;

        // Every start begins a fresh retry count, so failures from an earlier visit do not shorten
        // the retry budget.
        getListOfWiFiNetworksAttempt = 0;
        // Request list of available WiFi networks
        getListOfWiFiNetworks();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Scheduled polls are dropped, and a request still pending schedules none while the
        // screen is inactive; onStart begins polling again.
        viewIsActive = false;
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets product.
     * @param product Instance of product being configured.
     */
    public void setProduct(OneLinkProduct product) { this.product = product; }

    /**
     * Extra data included by fragment activity
     * @param onboardingData
     */
    public void setOnboardingData(Map<String, Object> onboardingData) {
        this.onboardingData = onboardingData;
    }

    final AdapterView.OnItemClickListener networksListViewOnItemClickListener = (parent, view, position, id) -> {
        // Clearing this flag makes every poll that is already scheduled do nothing when it runs
        // (see the check in getListOfWiFiNetworks), so polling stops once the user has picked a
        // network.
        viewIsActive = false;

        WiFiNetworkSelectAdapter.ViewHolder holder = (WiFiNetworkSelectAdapter.ViewHolder) view.getTag();

        // get selected network
        WiFiNetwork selectedNetwork = holder.network;

        // message onboarding manager
        String selectedNetworkUnhexEncodedString = selectedNetwork.getUnHexEncodedSSID();
        // The manager receives the decoded SSID, while the next screen receives the whole
        // WiFiNetwork object.
        OnboardingManager.getInstance().setWifiNetworkUserChose(selectedNetworkUnhexEncodedString);

        // prepare data for next screen...
        OneLinkAccessoryPrimeOnboarding onboardingData = new OneLinkAccessoryPrimeOnboarding(primeServiceData);
        Map<String, Object> data = new HashMap<>();
        data.put(AccessoryOnboardingController.OnboardingDataKeys.selectedNetwork.toString(), selectedNetwork);
        // A new prime onboarding object is built from the same service data, so the next screen
        // gets the typed object and not the raw map.
        data.put(AccessoryOnboardingController.OnboardingDataKeys.primeOnboarding.toString(), onboardingData);

        // ...then move to next screen using the onboarding controller
        AccessoryOnboardingController.getInstance().moveToNextView(data);
    };


    /**
     * Fetches the access point list from the prime over HTTP and refreshes the list view. On
     * success it polls again every 10 s. After a failure it retries with a growing delay until the
     * attempt count reaches 5.
     */
    void getListOfWiFiNetworks() {

        Log.d(LOG_TAG, "getListOfWifiNetworks: " + primeServiceData.values());

        // Without a prime SSID no request is sent and nothing is rescheduled, so polling ends
        // here.
        if (primeSSIDString == null || primeSSIDString.isEmpty()) {
            // This should never occur.
            OnboardingManager.getInstance().generalError("No prime SSID string in WiFiNetworkSelectFragment");
            return;
        }

        // Create a new thread to request and handle list of SSIDs
        new Thread(() -> {

            Log.d(LOG_TAG, "start thread");

            // Only one request may be in flight, and only while this screen is active. A poll that
            // fires while a request is pending is dropped, and no retry is scheduled for it.
            if ((scanWiFiInProgress == false) && (viewIsActive == true)) {

                scanWiFiInProgress = true;

                // inform onboarding manager that sending http request to prime
                OnboardingManager.getInstance().setSendingHttpRequestToPrimeAP(primeServiceData.get("ip") + ":8888");

                // strong type these
                OneLinkNetworkServices.OnelinkAPIMapping type = OneLinkNetworkServices.OnelinkAPIMapping.getListOfWifiNetworks;

                // Verify we are connected to Prime before we send our request
                Utils.verifyWifiBeforeAction(getContext(), primeSSIDString, null, "", () -> {

                    // request complete. Perform callback w/ parsed data
                    OneLinkNetworkServices.fireRequest(null, primeServiceData.get("ip") + ":8888", type, primeServiceData.get("key"), (data, error) -> {

                        Log.d(LOG_TAG, "data = " + data);
                        // The flag is cleared before the result is checked, so the next scheduled
                        // poll can proceed whether this one succeeded or failed.
                        scanWiFiInProgress = false;

                        if (data == null) {
                            OnboardingManager.getInstance().setResultOfHttpRequestToPrimeAP("Failed to get list of WiFi access points from Prime http server. data in http response is NULL. (getListOfWiFiNetworksAttempt = " + getListOfWiFiNetworksAttempt + ")");
                        }
                        if (error != null) {
                            OnboardingManager.getInstance().setResultOfHttpRequestToPrimeAP("Failed to get list of WiFi access points from Prime http server. ERROR in http response. (getListOfWiFiNetworksAttempt = " + getListOfWiFiNetworksAttempt + "). Error: " + error.getLocalizedMessage());
                        }

                        // A null body and an error are each logged above, then handled together
                        // here.
                        if ((data == null) || (error != null)) {
                            // no data returned. return.
                            OnboardingManager.getInstance().generalError("Processing error getting list of WiFI networks");
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    // The count is checked before it is incremented. Failures with
                                    // counts 0 to 4 each schedule a retry, and the failure seen at
                                    // count 5 gives up.
                                    if (getListOfWiFiNetworksAttempt == 5) {
                                        // Tried 5 times to get list of WiFi networks from Prime but haven't been successful.
                                        // Stop trying and inform user what happened.
                                        // Then take user back to previous screen.
                                        OnboardingManager.getInstance().generalError("Too many failures trying to get list of WiFi networks. Telling user, and returning user to previous screen.");
                                        // The spinner is removed first so it does not stay over
                                        // the alert or over the previous screen.
                                        SpinnerUtility.getInstance().removeSpinner();
                                        // If no alert can be shown, the user is taken back at
                                        // once, as if 'Ok' had been pressed.
                                        if (alertCantGetListOfWifiNetworks() == false) {
                                            // If unable to pop the alert, processing continues based
                                            // on the 'Ok' action.
                                            actionAfterAlert();
                                        }
                                    } else {
                                        // Try again in a few seconds.
                                        OnboardingManager.getInstance().generalError("Trying again to get list of WiFi networks from Prime in " + (getListOfWiFiNetworksAttempt + 1) + " seconds.");
                                        SpinnerUtility.getInstance().displaySpinner();
                                        // The delay grows by one second per failure: count 0 waits
                                        // 1000 ms, and count 4 waits 5000 ms. This matches the
                                        // "attempt + 1 seconds" message above.
                                        pollHandler.postDelayed(this::getListOfWiFiNetworks, 1000 + getListOfWiFiNetworksAttempt * 1000);
                                        if (error != null) {
                                            error.printStackTrace();
                                            OnboardingManager.getInstance().generalError(error.getLocalizedMessage());
                                        }
                                        // The increment happens after the delay is computed, so
                                        // the delay uses the count from before this failure.
                                        getListOfWiFiNetworksAttempt++;
                                    }
                                });
                            } else {
                                // this should never occur
                                OnboardingManager.getInstance().generalError("Failed to get Activity object in WiFiNetworkSelectFragment.");
                                // Moving back to previous screen to allow user to potentially try again.
                                actionAfterAlert();
                            }
                            return;
                        }

                        // Only a response with data and no error gets this far.
                        OnboardingManager.getInstance().setResultOfHttpRequestToPrimeAP(data.toString());

                        Activity activity = getActivity();
                        if (activity == null) {
                            // this should never occur
                            OnboardingManager.getInstance().generalError("Failed to get Activity object (2) in WiFiNetworkSelectFragment.");
                            return;
                        }

                        activity.runOnUiThread(() -> {
                            if ((data.get("aplist") != null) && (data.get("aplist") instanceof List)) {

                                List<Map<String, String>> listOfNetworks = (List) data.get("aplist");

                                // The list is rebuilt from scratch on every successful poll, so
                                // duplicates are merged only within a single response.
                                networks = new ArrayList<>();
                                for (Map<String, String> n : listOfNetworks) {
                                    String ssid = n.get("ssid");
                                    String security = n.get("auth");
                                    String channel = n.get("channel");
                                    String encry = n.get("encry");
                                    String extch = n.get("extch");
                                    String rssi = n.get("rssi");
                                    // verify enough data present
                                    if ((ssid == null) || (security == null)) {
                                        // SSID or security missing.  Should never occur... but do just in case.
                                        continue;
                                    }
                                    // Verify we haven't already added this SSID to the list.
                                    // The list returned from the prime service is sometimes
                                    // confusing because listed is a WiFi access points with
                                    // mac address of the sender. So if router A is set to
                                    // send SSID 'abc' then it is common for list of access
                                    // points to include 3 or 4 'abc' SSIDs but with different
                                    // mac addresses… So display only once to user
                                    addSsidOnceToNetworksList(new WiFiNetwork(ssid, security, channel, encry, extch, rssi));
                                }
                                // Sort networks
                                sortNetworks();

                                OnboardingManager.getInstance().setResultOfHttpRequestToPrimeAP("Successfully got list of WiFi access points from Prime http server. (network count = " + networks.size() + ")");
                                Log.i(LOG_TAG, "getListOfWiFiNetworks got " + networks.size() + " unique SSIDs");
                                // The adapter is handed the new list. The old list is no longer
                                // referred to by this fragment.
                                networksListViewAdapter.setData(networks);
                                // Schedule another call to the end point in 10 seconds.
                                // We don't need to stop polling because the server was able to return networks.
                                // Polling continues every 10 s while the screen is active, so
                                // newly visible networks appear in the list.
                                pollHandler.postDelayed(this::getListOfWiFiNetworks, 10000);
                                // A success resets the retry budget, so failures must be
                                // consecutive to reach the limit.
                                getListOfWiFiNetworksAttempt =  0;
                                // Remove spinner
                                SpinnerUtility.getInstance().removeSpinner();
                            } else {
                                // There was no wifi access points list key ("aplist") in the data returned from Prime.
                                OnboardingManager.getInstance().setResultOfHttpRequestToPrimeAP("Got http response but no aplist param."); // HTTP Resp: No aplist
                                // A response without an "aplist" key uses the same limit of 5 as
                                // an HTTP failure, but the retry delay here is a fixed 1 s.
                                if (getListOfWiFiNetworksAttempt ==  5) {
                                    // Remove spinner
                                    SpinnerUtility.getInstance().removeSpinner();
                                    if (alertCantGetListOfWifiNetworks() == false) {
                                        // If unable to pop the alert, processing continues based
                                        // on the 'Ok' action.
                                        actionAfterAlert();
                                    }
                                } else {
                                    // No new data arrived, so the list from the previous
                                    // successful poll is re-sorted and shown again.
                                    sortNetworks();
                                    OnboardingManager.getInstance().genericMessage("getListOfWiFiNetworks 2 got " + networks.size() + " unique SSIDs");
                                    networksListViewAdapter.setData(networks);
                                    // Spinner may have been removed because
                                    // at least one valid network in list so
                                    // display spinner again
                                    SpinnerUtility.getInstance().displaySpinner();
                                    // Wait one second before trying again.
                                    pollHandler.postDelayed(this::getListOfWiFiNetworks, 1000);
                                    getListOfWiFiNetworksAttempt++;
                                }
                            }
                        });
                    });
                });
            }
        }).start(); // Start the thread
    }


    /**
     * Attempts to add passed in SSID to the networks list. If an entry in the list
     * with this SSID already exists then the entry with the stronger signal
     * remains in the list.
     * Note: There may be two SSIDs listed in the prime http response with the
     * same SSID value but different mac addresses. We want to make sure that
     * each SSID only shows up once in our list that gets displayed to the user.
     * @param wiFiNetwork The new SSID.
     */
    void addSsidOnceToNetworksList(WiFiNetwork wiFiNetwork) {
        // Comparison uses the decoded SSID, so two entries that decode to the same name count as
        // one network.
        if (false == networks.isEmpty()) {
            String ssid = wiFiNetwork.getUnHexEncodedSSID();
            for (int i = 0; i < networks.size(); i++) {
                WiFiNetwork currentWiFiNetwork = networks.get(i);
                String currentSsid = currentWiFiNetwork.getUnHexEncodedSSID();
                if (ssid.contentEquals(currentSsid)) {
                    // If new network has stronger signal then update/replace existing network
                    // entry with new network entry.
                    if (wiFiNetwork.hasStrongerSignalThan(currentWiFiNetwork) == true) {
                        // The stronger entry is appended at the end rather than put back at index
                        // i. The caller's sortNetworks call restores the order.
                        networks.remove(i);
                        networks.add(wiFiNetwork);
                    }
                    // At most one matching entry can exist, because every add goes through this
                    // method, so the search can stop at the first match.
                    return; // so done searching
                }
            }
        }

        // either no entries in list or this ssid is not already in list so add
        // this one.
        networks.add(wiFiNetwork);
    }


    /**
     * Sorts networks list using the natural ordering of WiFiNetwork.
     */
    private void sortNetworks() {
        if (networks != null) {
            // With fewer than two entries there is nothing to order.
            if (networks.size() < 2) {
                return;
            }
            Collections.sort(networks);
        }
    }


    /**
     * Pops a basic alert to tell user that an error has occurred.
     * Takes user back to previous screen if user selects 'Ok'.
     */
    public boolean alertCantGetListOfWifiNetworks() {
        boolean result = false;
        // The dialog is attached to the top Activity from LifeCycleManager, not to this fragment's
        // Activity, so it can appear even if this fragment has already been detached.
        final Activity topActivity = LifeCycleManager.getInstance().topActivity;
        // Don't try unless there is an Activity (only call that can show an alert) running
        // and available
        if (topActivity != null && (topActivity.getApplicationContext() != null)) {
            // Create the alert to show to the user
            Context context = topActivity.getApplicationContext();

            // Pop update dialog
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog, null);
            TextView title = view.findViewById(R.id.title);
            TextView message = view.findViewById(R.id.message);

            // Add view to alertDialog
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
            // The custom layout supplies the title and message views. The builder adds only the
            // button.
            alertDialogBuilder.setView(view);

            // Configure with custom strings
            title.setText(getResources().getString(R.string.ERROR_CONNECTING));
            // getResources() needs this fragment to be attached even though the dialog uses
            // topActivity.
            message.setText(getResources().getString(R.string.ERROR_GETTING_WIFI_NETWORKS_LIST));

            // The dialog cannot be dismissed by back or by an outside tap, so 'Ok' is the only way
            // forward and always leads to the previous screen.
            alertDialogBuilder.setCancelable(false);

            // Set OK button and callback
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The click callback already runs on the UI thread, so this post only defers
                    // navigation until the click handling has finished.
                    topActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            actionAfterAlert();
                        }
                    });
                }
            });

            // Build and show alert
            final AlertDialog alert = alertDialogBuilder.create();
            if (alert != null) {
                alert.show();
                // True means the alert was shown and navigation waits for 'Ok'. False tells the
                // caller to navigate itself.
                result = true;
            }
        }
        return result;
    }


    /**
     * Called from alert action when user hits 'Ok'.
     */
    void actionAfterAlert() {
        Activity activity = getActivity();
        if (activity != null) {
            ((AccessoryOnboardingFragmentActivity) activity).backToPreviousView();
        }
    }

}
