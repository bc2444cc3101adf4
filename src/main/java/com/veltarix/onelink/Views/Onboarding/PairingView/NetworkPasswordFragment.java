/*
 * Collects the WiFi password for the network picked earlier in onboarding and moves the Prime
 * accessory onto that network. View creation reads the selected network and the Prime onboarding
 * object from the controller's shared data map. Connect verifies the phone is on the Prime's own
 * SSID and then hands off to the controller's startSetupAccessory. connectToWiFi switches the
 * phone back to the chosen network, restarts mDNS browsing to find the Prime there, and watches
 * scans for the Prime's access point; seeing it before the Prime appears on mDNS is reported as a
 * wrong password. All timers live in one CompositeDisposable that onResume creates and onPause
 * disposes.
 */
package com.veltarix.onelink.Views.Onboarding.PairingView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.AccessPointManager;
import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;
import com.veltarix.onelink.core.models.OneLinkAccessoryPrimeOnboarding;
import com.veltarix.onelink.core.models.WiFiNetwork;
import com.veltarix.onelink.utils.ConnectToWiFiNetworkCallback;
import com.veltarix.onelink.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class NetworkPasswordFragment extends Fragment implements AccessPointManager.AccessPointsListener {

    /**
     * Used both as the Log tag and as the view name passed to OnboardingManager.startedView.
     */
    final String LOG_TAG = NetworkPasswordFragment.class.getSimpleName();
    EditText networkPassword;
    EditText networkTitle;
    Button connectButton;
    WiFiNetwork selectedNetwork;
    CompositeDisposable disposables;
    /**
     * Set once mDNS finds the Prime on the real network; after that, onAccessPointsChanged ignores
     * the Prime's access point. cancelSetup clears it for the next attempt.
     */
    boolean primeHasBeenSeenOnRealWiFiNetwork = false;
    /**
     * Stays null when the onboarding data lacks the primeOnboarding key, yet the click handler,
     * discovery and scan listener all dereference it.
     */
    OneLinkAccessoryPrimeOnboarding prime;

    //-- Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        OnboardingManager.getInstance().startedView(LOG_TAG);

        View v = inflater.inflate(R.layout.activity_network_password, container, false);
        networkTitle = v.findViewById(R.id.network_title_textview);
        networkPassword = v.findViewById(R.id.network_password_input);
        connectButton = v.findViewById(R.id.network_password_continue_btn);

        Map<String, Object> onboardingData = AccessoryOnboardingController.getInstance().getOnboardingData();
        if (onboardingData != null && onboardingData.containsKey(AccessoryOnboardingController.OnboardingDataKeys.selectedNetwork.toString())) {
            // The stored SSID is hex-encoded, so it is converted only for display; the raw value
            // is still what startSetupAccessory receives.
            selectedNetwork = (WiFiNetwork) onboardingData.get(AccessoryOnboardingController.OnboardingDataKeys.selectedNetwork.toString());

            String decodedSsid = OneLinkString.convertFromHex(selectedNetwork.getSSID());
            networkTitle.setText(decodedSsid);
        }

        if (onboardingData != null && onboardingData.containsKey(AccessoryOnboardingController.OnboardingDataKeys.primeOnboarding.toString())) {
            OnboardingManager.getInstance().genericMessage("NPF has onboardingData and it contains primeOnboarding key.");
            // If the stored value is not the expected type, the cast throws and onboarding is
            // cancelled. The early return skips attaching the Connect listener, so the button
            // stays inert.
            try {
                prime = (OneLinkAccessoryPrimeOnboarding) onboardingData.get(AccessoryOnboardingController.OnboardingDataKeys.primeOnboarding.toString());
            } catch (Exception ex) {
                OnboardingManager.getInstance().generalError("Exception getting primeOnboarding in NPF. " + ex.getLocalizedMessage());
                AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error("Synchronization issue"));
                return v;
            }
        }

        AccessoryOnboardingController.getInstance().setRoom();

        // Disabled so the network name is shown but cannot be edited.
        networkTitle.setEnabled(false);

        // requestFocus returns true only when the field actually takes focus, and only then is the
        // soft keyboard forced visible.
        if (networkPassword.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        connectButton.setOnClickListener(connectButtonPressed);

        connectButtonBackToDefaultState();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh composite is needed on each resume because a disposed CompositeDisposable
        // immediately disposes anything added to it later. Scheduling timers before the first
        // onResume would hit a null field.
        disposables = new CompositeDisposable();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disposing cancels every pending timer chain. Removing the listener stops access point
        // scans from calling cancelSetup while paused.
        disposables.dispose();
        AccessPointManager.getInstance(Objects.requireNonNull(getActivity()).getApplication()).removeListener(this);
    }

    /**
     * Timeline: at 20 s, if the controller still has no connected Prime, browsing stops. At 25 s,
     * discovery restarts on the main thread. At 145 s, if there is still no Prime, onboarding is
     * cancelled. The first and last callbacks run on RxJava's computation scheduler by default;
     * only the middle one is moved to the main thread.
     */
    void scheduleRebootBonjourService() {
        OnboardingManager.getInstance().genericMessage("NetworkPasswordFragment.scheduleRebootBonjourService");
        // If the first attempt to discover new device is unsuccessful, restart NSD service again on phone.
        disposables.add(
                Completable.timer(20, TimeUnit.SECONDS)
                        .subscribe(() -> {

                            OneLinkAccessoryPrimeOnboarding checkPrime = AccessoryOnboardingController.getInstance().getConnectedPrime();
                            if (checkPrime == null) {

                                Application.getDnsBrowser().stopBrowsing();

                                // Each nested timer joins the same composite, so onPause or
                                // cancelSetup stops the chain at whatever stage it has reached.
                                disposables.add(Completable.timer(5, TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(() -> {
                                            startDiscoverDevice();

                                            disposables.add(Completable.timer(120, TimeUnit.SECONDS)
                                                    .subscribe(() -> {
                                                        OneLinkAccessoryPrimeOnboarding innerCheckPrime = AccessoryOnboardingController.getInstance().getConnectedPrime();
                                                        if (innerCheckPrime == null) {
                                                            AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error("Failed to discover device."));
                                                        }
                                                    }));
                                        }));
                            }
                        }));
    }

    void startDiscoverDevice() {
        OnboardingManager.getInstance().genericMessage("NetworkPasswordFragment.startDiscoverDevice");
        // Browsing starts only after the phone is checked against the selected network. The
        // callback returns whether this response matched the expected Prime.
        Utils.verifyWifiBeforeAction(getContext(), selectedNetwork.getUnHexEncodedSSID(), networkPassword.getText().toString(),
                selectedNetwork.getSecurity(), () -> Application.getDnsBrowser().browseForBonjourServices(true, null, (response, error) -> {
                    String name = response.get("name");
                    String ip = response.get("ip");
                    String cryptoKey = response.get("key");

                    // Every response is reported to OnboardingManager before matching, including
                    // ones that turn out not to be the Prime.
                    OnboardingManager.getInstance().mDNSSeenOnWifi();
                    OnboardingManager.getInstance().primeNameFrommDNS(name);
                    OnboardingManager.getInstance().primeIPFrommDNS(ip);
                    OnboardingManager.getInstance().primeEncryptionKeyFrommDNS(cryptoKey);

                    boolean found = false;
                    // A response with a missing or empty name, ip or key is never a match.
                    if (name != null && !name.isEmpty() && ip != null && !ip.isEmpty() && cryptoKey != null && !cryptoKey.isEmpty()) {
                        // Case-insensitive prefix test: an expected name of "Hub" matches an
                        // advertised "hub-7", but not "myhub".
                        if (name.toLowerCase().startsWith(prime.getName().toLowerCase())) {
                            found = true;
                        }

                        if (found) {
                            // Reusing the previous IP only logs a warning; it does not stop the
                            // match.
                            if (ip.equalsIgnoreCase(prime.getIpAddress()))
                            {
                                Log.w(LOG_TAG, "discovered device have same ip address!!!");
                            }

                            Log.w(LOG_TAG, "discovered expected device: " + response);
                            OnboardingManager.getInstance().genericMessage("mDNS discovered expected device on actual WiFi network: " + response);
                            primeHasBeenSeenOnRealWiFiNetwork = true;

                            // A new onboarding object built from the mDNS response becomes the
                            // controller's connected Prime before the access token is requested
                            // for the selected network.
                            OneLinkAccessoryPrimeOnboarding connectedPrime = new OneLinkAccessoryPrimeOnboarding(response);
                            AccessoryOnboardingController.getInstance().setConnectedPrime(connectedPrime);
                            AccessoryOnboardingController.getInstance().retrieveAccessToken(selectedNetwork);
                        }
                    }
                    if (!found) {
                        OnboardingManager.getInstance().genericMessage("Not the Prime we are looking for (" + prime.getName() + ")");
                        // On a mismatch, the WiFi check is re-run with an empty action purely to
                        // keep the phone on the selected network.
                        Utils.verifyWifiBeforeAction(getContext(), selectedNetwork.getUnHexEncodedSSID(), networkPassword.getText().toString(), selectedNetwork.getSecurity(), () -> {
                        });
                    }

                    return found;
                }));
    }

    //-- When user press "Connect" button

    final View.OnClickListener connectButtonPressed = new View.OnClickListener() {

        public void onClick(View v) {

            hideSoftKeyboard();
            SpinnerUtility.getInstance().displaySpinner("Connecting your device to WiFi network");

            // The password is recorded against the decoded SSID, while startSetupAccessory below
            // receives the hex-encoded one from getSSID.
            OnboardingManager.getInstance().setWifiPasswordUserEntered(selectedNetwork.getUnHexEncodedSSID(), networkPassword.getText().toString());

            AccessoryOnboardingController.getInstance().resetRetryNumberTellingPrimeWifiAndPassword();

            //Check if connected to the proper network
            Utils.verifyWifiBeforeAction(getContext(), prime.getSsid(), null, "", () -> AccessoryOnboardingController.getInstance().startSetupAccessory(NetworkPasswordFragment.this, prime, selectedNetwork, selectedNetwork.getSSID(), networkPassword.getText().toString()));
        }
    };

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If nothing has focus, there is no window token to use and the keyboard is left as it is.
        if (imm != null) {
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    //-- AP scan results listener

    @Override
    public void onAccessPointsChanged(List<WiFiNetwork> networks) {

        for (WiFiNetwork network : networks) {
            // Compares raw SSIDs from the scan. Each matching entry seen before the Prime is found
            // on the real network cancels setup and shows the incorrect-password message.
            if (prime.getSsid().equals(network.getSSID())) {
                if (!primeHasBeenSeenOnRealWiFiNetwork) {

                    OnboardingManager.getInstance().sawPrimeAccessPointWhichCouldMeanWiFiPasswordWasWrong(network.getSSID());

                    Log.d(LOG_TAG, "Prime \"" + network.getSSID() + "\"available as access point");

                    cancelSetup();

                    OnboardingManager.getInstance().showAlways("Incorrect password. Please try again.");
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    public void connectToWiFi(final String ssid, final String pwd) {

        OnboardingManager.getInstance().connectingPhoneBackToWiFI("Switching phone back to Access Point \"" + ssid + "\"");

        // After 10 seconds, start listening for the Prime's access point showing up again.
        disposables.add(Completable.timer(10, TimeUnit.SECONDS)
                .doOnDispose(() -> AccessPointManager.getInstance(Objects.requireNonNull(getActivity()).getApplication()).removeListener(this))
                .subscribe(() -> AccessPointManager.getInstance(Objects.requireNonNull(getActivity()).getApplication()).addListener(this)));

        // Falls back to empty security when no network was selected.
        String security = (selectedNetwork != null) ? selectedNetwork.getSecurity() : "";

        Utils.connectToWiFiNetwork(getContext(), ssid, pwd, security, new ConnectToWiFiNetworkCallback() {
            @Override
            public void success(Object object) {
                OnboardingManager.getInstance().successfullyConnectedPhoneBackToWiFI("Successfully switched phone back to Access Point " + ssid);
                if (getActivity() != null) {

                    (new Thread(() -> {
                        Application.getDnsBrowser().removeFromServiceData(prime.getName());
                        Application.getDnsBrowser().stopBrowsing();

                        OnboardingManager.getInstance().genericMessage("Stopped browsing mDNS");
                        OnboardingManager.getInstance().genericMessage("Restarting mDNS on SSID " + ssid);

                        // getActivity() can be null here if the fragment detaches first, so it is
                        // checked again before use.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The Handler is created inside the UI-thread runnable, so it uses the
                        // main looper. Discovery starts 2 s later, while the 20 s check below
                        // starts at once, so that check falls about 18 s after discovery begins.
                        activity.runOnUiThread(() -> (new Handler()).postDelayed(NetworkPasswordFragment.this::startDiscoverDevice, 2000));
                        activity.runOnUiThread(NetworkPasswordFragment.this::scheduleRebootBonjourService);
                    })).start();
                }
            }

            @Override
            public void fail(Error error) {
                OnboardingManager.getInstance().genericMessage("FAILED to switch phone back to Access Point " + ssid);
                // Failing to get the phone back onto the network ends the whole onboarding rather
                // than retrying.
                AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error("Failed to connect to WiFi network \"" + ssid + "\""));
            }
        });
    }

    private void cancelSetup() {
        SpinnerUtility.getInstance().removeSpinner();
        AccessPointManager.getInstance(Objects.requireNonNull(getActivity()).getApplication()).removeListener(this);
        Application.getDnsBrowser().stopBrowsing();
        // Dispose first, then replace: the old composite cancels every timer chain, and the new
        // one lets a later connectToWiFi schedule again. Adding to the disposed composite would
        // cancel new timers immediately.
        disposables.dispose();
        primeHasBeenSeenOnRealWiFiNetwork = false;
        disposables = new CompositeDisposable();
    }

    public void connectButtonBackToDefaultState() {
        connectButton.setEnabled(true);
        // Alpha 1 restores full opacity alongside the enabled state.
        connectButton.setAlpha(1);
    }

}
