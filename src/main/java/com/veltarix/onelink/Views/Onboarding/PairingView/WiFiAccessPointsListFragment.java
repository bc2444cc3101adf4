/*
 * Lists nearby Wi-Fi access points whose SSID contains "Onelink Safe Sound" and pairs with the one
 * the user taps. On start, it rejoins any network saved by an earlier attempt and registers a
 * scan-results receiver. It then either asks for coarse location or prompts for location settings
 * and starts a scan. Each scan result rebuilds the list and requests the next scan, so scanning
 * repeats while the receiver is registered. Tapping a row saves the current SSID, joins the
 * accessory's network, then browses mDNS for a service whose name equals that SSID.
 * primeServiceData is shared on the main thread between the browse callback and the timer checks:
 * non-empty means a match was found and navigation moved on, while still empty after the timers
 * means the attempt failed.
 */
package com.veltarix.onelink.Views.Onboarding.PairingView;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.core.helpers.OneLinkAlertDialog;
import com.veltarix.onelink.core.models.WiFiNetwork;
import com.veltarix.onelink.utils.ConnectToWiFiNetworkCallback;
import com.veltarix.onelink.utils.DebouncedOnItemClickListener;
import com.veltarix.onelink.utils.OLHTextView;
import com.veltarix.onelink.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * One screen of the onboarding flow; product must be set through newInstance or init before
 * onCreateView, or the banner keeps its layout image.
 */
public class WiFiAccessPointsListFragment extends AccessoryOnboardingFragment {
    final String LOG_TAG = WiFiAccessPointsListFragment.class.getSimpleName();

    private ListView networksListView;
    private Button discoveryIssueButton;
    private OneLinkProduct product;
    private OLHTextView titleLabel;
    private OLHTextView subTitleLabel;

    private List<WiFiNetwork> networks = new ArrayList<>();
    private WiFiAccessPointsListAdapter networksListViewAdapter;

    private WifiManager wifiManager;
    /**
     * Built when the fragment is constructed but reads wifiManager, which is assigned only in
     * onCreateView; registering it in onStart, which runs after onCreateView, keeps that order.
     */
    private BroadcastReceiver wifiReceiver = getWiFiReceiver();
    /**
     * Stays empty until the mDNS callback finds the matching device; the timers in
     * scheduleRebootBonjourService test isEmpty to decide whether to retry or give up.
     */
    private Map<String,String> primeServiceData = new HashMap<>();

    /**
     * Lets onRequestPermissionsResult tell this location request apart from any other permission
     * request.
     */
    final int ACCESS_COARSE_LOCATION_PERMISSION_REQUEST_CODE = 1001;

    public static WiFiAccessPointsListFragment newInstance(OneLinkProduct product){
        WiFiAccessPointsListFragment newInstance = new WiFiAccessPointsListFragment();
        newInstance.init(product);
        return newInstance;
    }

    public void init(OneLinkProduct product) {
        this.product = product;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        OnboardingManager.getInstance().startedView(LOG_TAG);

        View view = inflater.inflate(R.layout.wifi_access_points_list_fragment, container, false);

        ImageView banner = view.findViewById(R.id.banner);
        // generatePairingModel is called twice here; when it or product is null, the banner keeps
        // whatever image the layout sets.
        if (product != null && product.generatePairingModel() != null) {
            banner.setImageResource(product.generatePairingModel().heroImage);
        }
        else {
            System.err.println("product.generateWhatYouNeedModel().heroImage would throw NullPointerException");
        }

        titleLabel = view.findViewById(R.id.title_label);
        subTitleLabel = view.findViewById(R.id.subtitle_label);

        discoveryIssueButton = view.findViewById(R.id.discovery_issue_button);
        // Strings come from the application context of the activity tracked by LifeCycleManager;
        // with no tracked activity, the tap does nothing.
        discoveryIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity topActivity = LifeCycleManager.getInstance().topActivity;
                if (topActivity != null) {
                    Context context = topActivity.getApplicationContext();
                    if (context != null) OneLinkAlertDialog.showInformationalDialog(context.getString(R.string.DISCOVERY_ISSUE_TITLE), context.getString(R.string.DISCOVERY_ISSUE_BODY));
                }
            }
        });

        networksListView = view.findViewById(R.id.accessoriesListView);
        networksListViewAdapter = new WiFiAccessPointsListAdapter(getActivity(), networks);
        networksListView.setAdapter(networksListViewAdapter);
        // Row taps reach networksListViewOnItemClickListener through the
        // DebouncedOnItemClickListener wrapper.
        networksListView.setOnItemClickListener(new DebouncedOnItemClickListener(networksListViewOnItemClickListener));

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on only when it is both reported disabled and not in the ENABLED
        // state, because scanning needs the radio on.
        if(wifiManager != null && !wifiManager.isWifiEnabled() && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            wifiManager.setWifiEnabled(true);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fresh list and service map on every start, so an older match cannot satisfy the new
        // timers; the adapter keeps showing its previous list until the next scan result calls
        // setData.
        networks = new ArrayList<>();
        primeServiceData = new HashMap<>();

        // Runs before scanning so a phone left on an accessory's network by an earlier attempt
        // rejoins its original network; nothing happens when no SSID was saved.
        backToInitialNetwork();

        getActivity().registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // From API 23, scan results need location permission. When it is missing, scanning waits
        // for the grant in onRequestPermissionsResult, and on that path the location-settings
        // prompt is not shown.
        if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_COARSE_LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            //Prompt user to enable location services
            displayLocationSettingsRequest(getContext());
            // First scan; the receiver requests each later one after handling results.
            wifiManager.startScan();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the exception is caught and only printed.
        try {
            getActivity().unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) {
        Log.d(LOG_TAG, "grantResults = " + Arrays.toString(grantResults));
        if (requestCode == ACCESS_COARSE_LOCATION_PERMISSION_REQUEST_CODE) {
            // A denial or an empty result from a cancelled request starts no scan, so the list
            // stays empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                wifiManager.startScan();
            }
        }
    }

    /**
     * Timeline from the call: at 20 s, if nothing matched, browsing stops. At 25 s, the Wi-Fi is
     * checked against the selected SSID and browsing restarts. About 20 s later, a still-empty map
     * returns to the initial network, removes the spinner and shows an alert. A match at, say, 10
     * s makes the first check see a non-empty map, so none of the later steps run.
     */
    void scheduleRebootBonjourService(final String selectedNetworkSSID) {
        //Check if Prime is broadcasting mDNS service after 20 seconds and rerun mDNS if not
        //If this fails after one more 20 seconds, show a "could not reach your device message"
            Completable.timer(20, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(() -> {
                    // Read on the main thread, the same thread where the match writes
                    // primeServiceData, so the check sees that write.
                    if (primeServiceData.isEmpty()) {
                        Application.getDnsBrowser().stopBrowsing();
                        Completable.timer(5, TimeUnit.SECONDS).
                                observeOn(AndroidSchedulers.mainThread()).
                                subscribe(() -> {
                                    Utils.verifyWifiBeforeAction(getContext(), selectedNetworkSSID, null, "", () -> {
                                        startSearchForBonjourService(selectedNetworkSSID);

                                        Completable.timer(20, TimeUnit.SECONDS).
                                        observeOn(AndroidSchedulers.mainThread()).
                                        subscribe(() -> {
                                            if (primeServiceData.isEmpty()) {
                                                backToInitialNetwork();
                                                SpinnerUtility.getInstance().removeSpinner();
                                                OnboardingManager.getInstance().showAlways("Your Onelink device could not be reached.");
                                            }
                                            // Browsing stops after the final check, whether or not
                                            // a match arrived.
                                            Application.getDnsBrowser().stopBrowsing();
                                        });
                                    });
                                });
                    }
                });
    }

    /**
     * Uses the SSID saved by the row click listener. On success, the saved SSID is cleared so
     * later starts do not reconnect again. On failure, it stays set, so the next onStart retries,
     * and the error text goes to genericMessage.
     */
    void backToInitialNetwork() {
        String ssid = AccessoryOnboardingController.getInstance().getInitialNetworkSSID();

        if (ssid != null) {
            Log.d(LOG_TAG, "Back to network: " + ssid);
            Utils.connectToWiFiNetwork(getContext(), ssid, new ConnectToWiFiNetworkCallback() {
                @Override
                public void success(Object obj) {
                    AccessoryOnboardingController.getInstance().setInitialNetworkSSID(null);
                }

                @Override
                public void fail(Error error) {
                    OnboardingManager.getInstance().genericMessage(error.getMessage());
                }
            });
        }
    }

    void startSearchForBonjourService(String selectedNetworkSSID) {
        OnboardingManager.getInstance().setGotmDNS("Starting Bonjour from WiFiAccessPointsListFragment. Looking for: " + selectedNetworkSSID);
        // The completion handler receives one response map per found service and returns matched
        // to the browser.
        Application.getDnsBrowser().browseForBonjourServices(true, null, (response, error) -> {
            // true once the matching device was found
            boolean matched = false;
            Log.d(LOG_TAG, "*!* browseForBonjourServices completion handler");

            OnboardingManager.getInstance().setSearchFormDNS("browseForBonjourServices completion handler");
            String name = response.get("name");
            Log.w(LOG_TAG, "Found device with name: " + name);
            Log.w(LOG_TAG, "looking for name: " + selectedNetworkSSID);
            // Two filters apply: the service name must contain the base name, and then must equal
            // the tapped SSID exactly. For example, SSID "Onelink Safe Sound A" matches name
            // "Onelink Safe Sound A", while name "Onelink Safe Sound B" logs a critical error and
            // returns false.
            if (selectedNetworkSSID != null && name != null) {
                String baseName = "Onelink Safe Sound";
                if (name.contains(baseName)) {
                    OnboardingManager.getInstance().setSearchFormDNS("FOUND mDNS for " + name);
                    OnboardingManager.getInstance().setSearchFormDNS("FOUND mDNS response " + response);
                    if (selectedNetworkSSID.contentEquals(name)) {
                        OnboardingManager.getInstance().setGotmDNS("Matched! Moving to next view after WiFiAccessPointsListFragment");
                        // Service data and navigation are changed on the UI thread, where the
                        // timer checks of primeServiceData also run; a detached screen moves on no
                        // further.
                        Activity activity = getActivity();
                        // With no activity, the callback still reports true, but primeServiceData
                        // stays empty, so the pending timers later treat the attempt as failed.
                        if (activity == null) {
                            return true;
                        }
                        activity.runOnUiThread(() -> {
                            // The response map itself becomes the shared map and gains an "ssid"
                            // entry. It is then handed under the primeOnboarding key to
                            // moveToNextView. Being non-empty, it also turns the pending timer
                            // checks into no-ops.
                            primeServiceData = response;
                            primeServiceData.put("ssid", selectedNetworkSSID);
                            SpinnerUtility.getInstance().removeSpinner();
                            //Move to next view
                            Map<String,Object> data = new HashMap<>();
                            data.put(AccessoryOnboardingController.OnboardingDataKeys.primeOnboarding.toString(), primeServiceData);
                            AccessoryOnboardingController.getInstance().moveToNextView(data);
                        });
                        matched = true;
                    } else {
                        OnboardingManager.getInstance().criticalError("Prime name in mDNS does not match WiFi Access Point name it presents. This could be an older, maybe EP 4 device.\nWe should not be seeing mDNS broadcasts for any other Onelink products now. We should be connected to the product which is in WiFi Access Point mode and so it should be the only thing able to mDNS broadcast on this WiFi network. Phone must have switched back to a different WiFi access point.");
                    }

                }
            }
            return matched;
        });
    }

    /**
     * Handles a row tap. It shows a spinner, records the SSIDs before and during the switch, joins
     * the accessory's network, and on success starts the timers and the mDNS search on the UI
     * thread.
     */
    final AdapterView.OnItemClickListener networksListViewOnItemClickListener = (parent, view, position, id) -> {
        // Each row view must carry a WiFiAccessPointsListAdapter.ViewHolder tag holding its
        // network, or this cast and read fail.
        WiFiAccessPointsListAdapter.ViewHolder viewHolder = (WiFiAccessPointsListAdapter.ViewHolder) view.getTag();
        WiFiNetwork selectedNetwork = viewHolder.network;

        SpinnerUtility.getInstance().displaySpinner("Connecting to your Onelink Safe and Sound");
        final String selectedNetworkSSID = selectedNetwork.getSSID();

        // Saved before switching networks so backToInitialNetwork can return the phone to it after
        // a failure or on the next start.
        AccessoryOnboardingController.getInstance().setInitialNetworkSSID(Utils.currentWifiSSID(getContext()));

        OnboardingManager.getInstance().setWiFiSSIDBeforeOnboard(wifiManager.getConnectionInfo().getSSID());
        OnboardingManager.getInstance().setConnectingToPrimeAP("" + selectedNetworkSSID);
        Utils.connectToWiFiNetwork(getContext(), selectedNetworkSSID, new ConnectToWiFiNetworkCallback() {
            @Override
            public void success(Object obj) {
                OnboardingManager.getInstance().setConnectedToPrimeAP("" + selectedNetworkSSID);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // Timers are scheduled before browsing begins, so the 20 s countdown
                        // covers the whole first search.
                        scheduleRebootBonjourService(selectedNetwork.getSSID());
                        startSearchForBonjourService(selectedNetwork.getSSID());
                    });
                } else {
                    OnboardingManager.getInstance().generalError("Cannot get reference to activity, to start Bonjour service after connectToWiFiNetwork");
                }
            }

            @Override
            public void fail(Error error) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        Log.d(LOG_TAG, "*!* Connected to Prime FAIL. SSID: " + selectedNetworkSSID);
                        SpinnerUtility.getInstance().removeSpinner();
                        OnboardingManager.getInstance().showAlways(error.getMessage());
                    });
                } else {
                    // Without an activity, only the spinner is removed; no message is shown to the
                    // user.
                    Log.d(LOG_TAG, "*!* Connected to Prime FAIL. SSID: " + selectedNetworkSSID);
                    SpinnerUtility.getInstance().removeSpinner();
                }
            }
        });
    };

    /**
     * Connects a GoogleApiClient and checks location settings against a high-accuracy request with
     * 10 s and 5 s intervals. SUCCESS and SETTINGS_CHANGE_UNAVAILABLE only log.
     * RESOLUTION_REQUIRED opens the system dialog from the fragment's activity. The result arrives
     * asynchronously, so the scan in onStart starts without waiting for it.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();

        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown instead of allowing the user to skip it.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(result1 -> {
            final Status status = result1.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i(LOG_TAG, "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i(LOG_TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                    try {
                        // Show the dialog by calling startResolutionForResult()
                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i(LOG_TAG, "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.i(LOG_TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                    break;
            }
        });
    }

    /**
     * Request code passed to startResolutionForResult; the dialog's answer comes back to the
     * activity's onActivityResult with this code.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Per scan broadcast, this builds a new list from the scan results. SSIDs already in the list
     * are skipped, and so are SSIDs without "Onelink Safe Sound" or with no characters. Results
     * "Onelink Safe Sound 1", "Home" and "Onelink Safe Sound 1" give one entry. The exception
     * handler swallows a failure on a single result so the loop goes on to the next.
     */
    private BroadcastReceiver getWiFiReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replaces the field's reference; the adapter receives the new list only at
                // setData below.
                networks = new ArrayList<>();
                List<ScanResult> wifiList = wifiManager.getScanResults();

                for(int i = 0; i < wifiList.size(); i++) {
                    try {
                        // The plain SSID and the capability flags of the scan result.
                        String ssid = wifiList.get(i).SSID;
                        String capability = wifiList.get(i).capabilities;
                        boolean toAdd = true;

                        for (WiFiNetwork network : networks) {
                            if (Objects.equals(network.getSSID(), ssid)) {
                                toAdd = false;
                                break;
                            }
                        }

                        // Case-sensitive substring test; "onelink safe sound" would not pass.
                        if (!ssid.contains("Onelink Safe Sound")) toAdd = false;

                        if (ssid.length() != 0 && toAdd) {
                            networks.add(new WiFiNetwork(ssid, capability));
                        }

                    } catch (Exception e) {

                    }
                }

                if (networks.size() > 0) {
                    // Plural suffix passed after the count as the second format argument: one
                    // network gives "y", three give "ies".
                    String s = "y";
                    if (networks.size() > 1) s = "ies";
                    titleLabel.setText(String.format(getString(R.string.ONBOARDING_LEGACY_FOUND_ACCESSORIES), networks.size(), s));
                    subTitleLabel.setText(getString(R.string.ONBOARDING_LEGACY_FOUND_ACCESSORIES_DESCRIPTION));
                }
                else {
                    titleLabel.setText(getString(R.string.LOOKING_FOR_ACCESSORY));
                    subTitleLabel.setText(getString(R.string.ACTIVATE_ACCESSORY_CLOVER_TIP));
                }

                networksListViewAdapter.setData(networks);
                // Requests the next scan at once, so results keep refreshing until onStop
                // unregisters the receiver.
                wifiManager.startScan();
            }
        };
    }

}
