/*
 * Runs a multi-screen accessory onboarding flow from one process-wide instance that holds an
 * ordered list of sequence items built from the chosen product, tracks the current and previous
 * item, and starts a fragment activity for each view, whose fragment retrieveView builds. Data
 * passed between views is merged into the shared onboardingData map, and each move to a view
 * queues any new product configuration operations on a single-thread executor. After Wi-Fi
 * credentials reach the prime, a chain of calls reads its access token, waits until it reports
 * ready, reads its serial number, adds it to the current home, stores its credentials, registers
 * it with the server and then advances a view. Failures in that chain retry with growing delays
 * posted to the UI thread and end in cancelOnBoarding, which moves on carrying the error. The
 * instance keeps counters and state between runs until resetInstance clears them.
 */
package com.veltarix.onelink.Managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.veltarix.onelink.Helpers.DB.DBAccessory;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.interfaces.CompletionHandlerCallback;
import com.veltarix.onelink.Managers.structs.AccessoryOnboardingViewSequenceItem;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.Products.PrimeHardwire;
import com.veltarix.onelink.Products.PrimeJrBattery;
import com.veltarix.onelink.Products.PrimeJrHardwire;
import com.veltarix.onelink.Products.operations.OnboardingBaseOperation;
import com.veltarix.onelink.ViewControllers.AccessoryOnboardingFragmentActivity;
import com.veltarix.onelink.Views.Onboarding.ActivateAccessoryView.ActivateAccessoryFragment;
import com.veltarix.onelink.Views.Onboarding.Alexa.WorkWithAlexaFragment;
import com.veltarix.onelink.Views.Onboarding.CreateYourSpaceView.OnboardingSetupCreateYourSpaceFragment;
import com.veltarix.onelink.Views.Onboarding.FeedbackFragment;
import com.veltarix.onelink.Views.Onboarding.GenericImageTable.GenericImageTableFragment;
import com.veltarix.onelink.Views.Onboarding.InstallHelpView.InstallationHelpFragment;
import com.veltarix.onelink.Views.Onboarding.PairingView.NetworkPasswordFragment;
import com.veltarix.onelink.Views.Onboarding.PairingView.WiFiAccessPointsListFragment;
import com.veltarix.onelink.Views.Onboarding.PairingView.WiFiNetworkSelectFragment;
import com.veltarix.onelink.Views.Onboarding.SelectProduct.SelectProductFragment;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.Views.Onboarding.SuccessView.SuccessFragment;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryPrimeOnboarding;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.OneLinkDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.WiFiNetwork;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;
import com.veltarix.onelink.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements both delegate interfaces so the paired accessory and the current home can call back
 * into this one instance; of the two callbacks here, only accessoryChanged does any work.
 */
public class AccessoryOnboardingController implements OneLinkDataModel.OneLinkHomeAccessoryDelegate, OneLinkHomeDataModel.OneLinkHomeDataModelDelegate {
    /**
     * Checked by retriesExceededTellingPrimeWifiAndPassword. With the counter reset to 0 and
     * raised once per failed send, failures at counts 0, 1 and 2 retry and the failure at count 3
     * cancels, so the credentials are sent at most four times.
     */
    static final int MAX_ATTEMPTS_TELLING_PRIME_WIFI_AND_PASSWORD = 3;

    /**
     * Created on the first getInstance call and then kept; resetInstance clears its fields in
     * place instead of replacing it.
     */
    private static AccessoryOnboardingController instance;

    /**
     * Serves as the limit for both the inner readiness counter and the outer cycle counter. Each
     * cycle asks at counts 0, 1 and 2, and cycles run at outer counts 0, 1 and 2, so the prime is
     * asked up to nine times before onboarding is cancelled.
     */
    private static final int NUMBER_OF_ACCESS_TOKEN_READY_RETRIES = 2;

    /**
     * Must be set through setConnectedPrime before retrieveAccessToken, since every step of the
     * token chain dereferences it; its cryptoKey, accessToken and serialNumber are overwritten as
     * the chain progresses.
     */
    OneLinkAccessoryPrimeOnboarding connectedPrime;
    /**
     * Stored by startSetupAccessory; used to join the home network after the credentials are sent
     * and to restore the connect button in checkForNextAction.
     */
    NetworkPasswordFragment networkPasswordFragment;

    /**
     * Becomes true in pairHomeKitAccessory once the accessory's values are saved;
     * checkForNextAction advances only while it is true.
     */
    boolean isAccessoryPaired = false;
    /**
     * Counts readiness cycles that used up all inner retries; compared with
     * NUMBER_OF_ACCESS_TOKEN_READY_RETRIES in transitionAfterReadyFailure.
     */
    int outerRetryCycleFails = 0;
    /**
     * Inner readiness counter shared by the failed-request and not-yet-uploaded branches, and set
     * back to 0 at the start of each new cycle.
     */
    int askIfReadyToRetrieveAccessTokenFails = 0;
    /**
     * A failure seen while this is 5 cancels, so the token is requested up to six times, with
     * retry delays of 6 s, 7 s, 8 s, 9 s and 10 s between them.
     */
    int retrieveAccessTokenFails = 0;
    /**
     * Works like retrieveAccessTokenFails: six requests at most, with delays growing from 6 s to
     * 10 s.
     */
    int retrieveSerialNumberFails = 0;
    /**
     * Copied from onboardingData by setRoom and applied to the paired accessory model in
     * pairHomeKitAccessory; stays empty when setRoom has not run or the key is absent.
     */
    String roomName = "";
    /**
     * Raised before each resend and compared against MAX_ATTEMPTS_TELLING_PRIME_WIFI_AND_PASSWORD;
     * it also sets the sleep length in incrRetryNumberTellingPrimeWifiAndPasswordAndWait.
     */
    int retryNumberTellingPrimeWifiAndPassword = 0;

    // These enums are used for keys in the Map<String, Object> onboardingData dict to pass data to between views.  These items are not intended to be used / displayed to the user.
    public enum OnboardingDataKeys {
        /**
         * Each constant is used through toString(), which gives the constant's name, so
         * onboardingData holds keys such as "homeName" and "roomName" as plain strings, next to
         * literal keys such as "onBoardingError".
         */
        spokenRoomLocation,
        homeName,
        roomName,
        voiceServicesPrefix,
        selectedNetwork,
        initialNetworkSSID,
        primeOnboarding
    }

    // Manages if prime has been paired to OneLink
    public OneLinkAccessoryDataModel pairedAccessory;

    /**
     * Returns the network last passed to retrieveAccessToken, or null after resetInstance.
     */
    public WiFiNetwork getSelectedNetwork() {
        return selectedNetwork;
    }

    /**
     * Clears per-run state on the single instance and returns it. Collections are replaced with
     * new empty ones instead of cleared, and the data manager is fetched again.
     * onboardingSequence, products, productsList and operationQueue are left as they are;
     * setProduct or a total resetOnboardingController rebuilds the sequence.
     */
    public static AccessoryOnboardingController resetInstance() {
        getInstance().initiatingController = null;
        getInstance().currentProduct = null;
        getInstance().currentSequenceItem = null;
        getInstance().previousSequenceItem = null;
        // Assigns a new map, so a fragment that already holds the earlier map through
        // setOnboardingData keeps the earlier contents.
        getInstance().onboardingData = new HashMap<>();
        getInstance().onboardingOperations = new ArrayList<>();
        // With the recorded keys emptied, writeCharacteristics treats every onboarding data key as
        // new again in the next run.
        getInstance().operationsDataKeys = new ArrayList<>();
        getInstance().pairedAccessory = null;
        getInstance().retryWAC = true;
        getInstance().dataManager = OneLinkDataManager.getInstance();

        getInstance().writeCharacteristicsAttempted = false;
        getInstance().writeCharacteristicsIssuesFound = false;
        getInstance().isAccessoryPaired = false;
        getInstance().outerRetryCycleFails = 0;
        getInstance().askIfReadyToRetrieveAccessTokenFails = 0;
        getInstance().retrieveAccessTokenFails = 0;
        getInstance().retrieveSerialNumberFails = 0;
        getInstance().product = null;

        getInstance().connectedPrime = null;
        getInstance().roomName = "";
        getInstance().networkPasswordFragment = null;
        // Goes through the method instead of assigning the field, so the reset is also logged.
        getInstance().resetRetryNumberTellingPrimeWifiAndPassword();

        getInstance().selectedNetwork = null;

        return getInstance();
    }

    public static AccessoryOnboardingController getInstance() {
        if (instance == null) {
            instance = new AccessoryOnboardingController();
        }

        return instance;
    }

    /**
     * Called by resetInstance; sets the counter to 0 so the next send starts a fresh budget of
     * retries.
     */
    public void resetRetryNumberTellingPrimeWifiAndPassword() {
        OnboardingManager.getInstance().genericMessage("Resetting retry count to 0, about to attempt telling Prime AccessPoint and password to connect to.");
        retryNumberTellingPrimeWifiAndPassword = 0;
    }

    /**
     * Raises the counter, then blocks the calling thread for one second plus one second per retry:
     * 2000 ms after the first failure, then 3000 ms and 4000 ms. If the sleep is interrupted, the
     * error is logged and the method returns, so the caller's retry still goes ahead.
     */
    public void incrRetryNumberTellingPrimeWifiAndPasswordAndWait() {
        retryNumberTellingPrimeWifiAndPassword = retryNumberTellingPrimeWifiAndPassword + 1;
        OnboardingManager.getInstance().genericMessage("Incremented retry count to " + String.valueOf(retryNumberTellingPrimeWifiAndPassword) + ", about to re-attempt telling Prime AccessPoint and password to connect to.");

        try {
            OnboardingManager.getInstance().genericMessage("Sleeping...");
            Thread.sleep(1000 + retryNumberTellingPrimeWifiAndPassword * 1000);
            OnboardingManager.getInstance().genericMessage("Done sleeping.");
        } catch (InterruptedException e) {
            OnboardingManager.getInstance().generalError("InterruptedException sleeping in incrRetryNumberTellingPrimeWifiAndPasswordAndWait. " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the counter has reached the maximum and logs which way it decided; it does
     * not change the counter.
     */
    public boolean retriesExceededTellingPrimeWifiAndPassword() {
        boolean rval = false;
        if (retryNumberTellingPrimeWifiAndPassword >= MAX_ATTEMPTS_TELLING_PRIME_WIFI_AND_PASSWORD) {
            OnboardingManager.getInstance().genericMessage("Retry count (" + String.valueOf(retryNumberTellingPrimeWifiAndPassword) + ") equals/exceeds max. Will abort attempts to tell Prime AccessPoint and password.");
            rval = true;
        } else {
            OnboardingManager.getInstance().genericMessage("Retry count (" + String.valueOf(retryNumberTellingPrimeWifiAndPassword) + ") below max. Will re-attempt to tell Prime AccessPoint and password.");
        }
        return rval;
    }

    /**
     * Returns null when the map is null or empty, when the key is absent, or when the stored value
     * is not a String, since the ClassCastException is caught and ignored.
     */
    public String homeName() {
        String returnVal = null;

        if (onboardingData != null && !onboardingData.isEmpty()) {
            if (!onboardingData.containsKey(OnboardingDataKeys.homeName.toString()))
                return returnVal;

            try {
                String name = (String) onboardingData.get(OnboardingDataKeys.homeName.toString());
                returnVal = name;
            } catch (Exception ex) {
            }
        }

        return returnVal;
    }

    /**
     * Same lookup as homeName for the room key; this reads the map directly and does not use the
     * roomName field that setRoom fills.
     */
    public String roomName() {
        String returnVal = null;

        if (onboardingData != null && !onboardingData.isEmpty()) {
            if (!onboardingData.containsKey(OnboardingDataKeys.roomName.toString()))
                return returnVal;

            try {
                String room = (String) onboardingData.get(OnboardingDataKeys.roomName.toString());
                returnVal = room;
            } catch (Exception ex1) {
            }
        }

        return returnVal;
    }

    /**
     * Does nothing when the data model reports the home of an accessory.
     */
    @Override
    public void home(Object home, OneLinkAccessoryDataModel accessory) {

    }

    /**
     * Expects a non-null accessory, because its delegate list is used at once. Registering this
     * object makes the accessory's change reports reach accessoryChanged; the cloud connection
     * starts right after.
     */
    public void setPairedAccessory(OneLinkAccessoryDataModel accessory) {
        pairedAccessory = accessory;

        // Now that we have a new accessory, and have told system how to access accessory
        // via home, let's tell accessory how to call us back, via this dataModel
        pairedAccessory.mAccessoryDelegate.add(this);

        connectAccessory();
    }

    // Define a product as a accessory of a certain type
    // The accessory type will be populated once it's available
    public OneLinkProduct currentProduct;
    private Activity initiatingController;

    // The products represent a type of onelink accessory and holds metadata for the onboarding process
    private Map<OneLinkAccessoryType, OneLinkProduct> products =
            new HashMap<OneLinkAccessoryType, OneLinkProduct>() {
                {
                    // One product object per accessory type, created with the instance and reused
                    // by every run, so values set on currentProduct, such as
                    // useExistingAccessoryMount and accessory, stay on that object across runs.
                    put(OneLinkAccessoryType.prime, new PrimeHardwire());
                    put(OneLinkAccessoryType.primeJrBattery, new PrimeJrBattery());
                    put(OneLinkAccessoryType.primeJrHardwire, new PrimeJrHardwire());
                }
            };

    /**
     * Returns null for an accessory type that has no entry in products.
     */
    public OneLinkProduct getProduct(OneLinkAccessoryType named) {
        return products.get(named);
    }

    /**
     * Rebuilds the sequence as the select-product item followed by the product's own items. An
     * unmapped type leaves currentProduct null and a one-item sequence. currentSequenceItem still
     * points at the old select-product item, but getOnboardingIndex matches by viewMapping, so it
     * resolves to index 0 of the new list and moveToNextView goes to index 1.
     */
    public void setProduct(OneLinkAccessoryType named) {
        currentProduct = this.products.get(named);
        onboardingSequence = new ArrayList<AccessoryOnboardingViewSequenceItem>(Arrays.asList(new AccessoryOnboardingViewSequenceItem(AccessoryOnboardingViewSequenceType.selectProduct)));

        if (currentProduct != null)
            onboardingSequence.addAll(currentProduct.generateOnboardingSequence());
    }

    public OneLinkProduct getCurrentProduct() {
        return currentProduct;
    }

    /**
     * The list handed to SelectProductFragment; it offers only prime, though products maps three
     * types.
     */
    public List<OneLinkAccessoryType> productsList = new ArrayList<>(Arrays.asList(OneLinkAccessoryType.prime));

    /**
     * Writes through onboardingData, so the value also reaches writeCharacteristics under the key
     * "initialNetworkSSID"; getInitialNetworkSSID returns null until it is set.
     */
    public void setInitialNetworkSSID(String SSID) {
        onboardingData.put(OnboardingDataKeys.initialNetworkSSID.toString(), SSID);
    }

    public String getInitialNetworkSSID() {
        return (String) onboardingData.get(OnboardingDataKeys.initialNetworkSSID.toString());
    }

    // The views that can be shown during onboarding
    public enum AccessoryOnboardingViewMapping {
        /**
         * moveToView picks the first sequence item with the matching value, retrieveView turns it
         * into a fragment, and createAndPushNewViewController sends its toString() name as the
         * "accessoryOnboardingViewMapping" extra.
         */
        SelectProductView,
        WhatYouNeedView,
        PairingView,
        LegacyPairingProcessView,
        WiFiAccessPointsListView,
        WifiNetworkSelectView,
        NetworkPasswordView,
        SuccessView,
        CreateYourSpaceView,
        SiriCommandsView,
        ActivateAccessoryView,
        ChooseInstallLocationView,
        InstallationHelpView,
        MountInstructionsView,
        ExistingMountInstructionView,
        PluginInstructionsView,
        NotificationsView,
        InstallModeTableView,
        ImportantWarningView,
        SecureAccessoryView,
        AlexaNeedsView,
        WorkWithAlexaView,
        AmazonLoginView,
        AlexaSuccessView,
        FeedbackView,
        None
    }

    // Define the different type of seqeunce items that may occur on an onboarding sequence
    public enum AccessoryOnboardingViewSequenceType {
        /**
         * Passed to the AccessoryOnboardingViewSequenceItem constructor; this class then reads the
         * item's viewMapping, viewTitle, secondaryAction and hideContinueButton, and never the
         * type itself.
         */
        selectProduct,
        whatYoullNeed,
        chooseLocation,
        mountBracket,
        existingBracketMount,
        pluginInstructionsView,
        enviroROI,
        pairing,
        legacyPairing,
        wifiAccessPointsList,
        wifiNetworkSelect,
        networkPassword,
        siriCommands,
        onboardingComplete,
        createYourSpace,
        needInstallHelp,
        activateAccessory,
        notifications,
        installMode,
        importantWarning,
        secureAccessory,
        alexaNeeds,
        workWithAlexa,
        amazonLogin,
        alexaSuccess,
        feedback,
    }

    /**
     * Navigation is by position: next is index + 1 and previous is index - 1. Items are found by
     * viewMapping, so when two items share a mapping only the first can be reached.
     */
    public List<AccessoryOnboardingViewSequenceItem> onboardingSequence = new ArrayList<>(Arrays.asList(new AccessoryOnboardingViewSequenceItem(AccessoryOnboardingViewSequenceType.selectProduct)));
    /**
     * The item whose view was last started; moveToView and backButtonPushedFromView update it, and
     * a total reset points it at the lone select-product item.
     */
    public AccessoryOnboardingViewSequenceItem currentSequenceItem = null;
    /**
     * The item that was current before the last move; after a back step it is recomputed from the
     * sequence position instead.
     */
    AccessoryOnboardingViewSequenceItem previousSequenceItem = null;

    // Manage the app state
    private OneLinkDataManager dataManager = OneLinkDataManager.getInstance();

    // Data collected across the onboarding views
    private Map<String, Object> onboardingData = new HashMap<>();
    /**
     * Keeps every operation generated in this run, for checkForOperationErrors to walk.
     */
    private List<OnboardingBaseOperation> onboardingOperations = new ArrayList<>();
    /**
     * Keys already handed to generateProductConfigurationOperations. Each key is passed once per
     * run, so a later new value under the same key produces no new operations.
     */
    private List<String> operationsDataKeys = new ArrayList<>();

    boolean retryWAC = true;
    /**
     * Becomes true the first time writeCharacteristics queues at least one operation.
     */
    public boolean writeCharacteristicsAttempted = false;
    /**
     * Set by checkForOperationErrors when it finds a stored operation.
     */
    public boolean writeCharacteristicsIssuesFound = false;

    /**
     * One worker thread, so submitted operations run one at a time in the order submitted;
     * resetInstance keeps it.
     */
    ExecutorService operationQueue = Executors.newSingleThreadExecutor();

    /**
     * Stores the starting activity, which later serves as the fallback launcher and the return
     * target, then starts the product selection view.
     */
    public void initiateOnboardingFrom(Activity controller) {
        initiatingController = controller;
        moveToView(AccessoryOnboardingViewMapping.SelectProductView, null);
    }

    // Get the linear index of a sequnce item
    int getOnboardingIndex(AccessoryOnboardingViewSequenceItem cItem) {
        // Returns the position of the first item whose viewMapping equals cItem's, or -1 for null
        // or no match. Matching by mapping rather than by object lets an item from an older list
        // resolve in a rebuilt sequence.
        int rval = -1;

        if (cItem == null) {
            return rval;
        }

        for (AccessoryOnboardingViewSequenceItem item : onboardingSequence) {
            if (item.viewMapping == cItem.viewMapping) {
                rval = onboardingSequence.indexOf(item);
                break;
            }
        }

        return rval;
    }

    /**
     * Only moves the tracked items; no view is started here. For a sequence [select, A, B, C] at C
     * with B as previous, back makes B current and A previous. Back from A, whose previous is the
     * select-product item, or with no previous item, fully resets.
     */
    public void backButtonPushedFromView(AccessoryOnboardingViewMapping viewName) {
        if (viewName == AccessoryOnboardingViewMapping.LegacyPairingProcessView) {
            resetLegacyPairingDelegates();
        }

        if (previousSequenceItem != null && previousSequenceItem.viewMapping  != AccessoryOnboardingViewMapping.SelectProductView) {
            currentSequenceItem = previousSequenceItem;
            previousSequenceItem = getPreviousSequenceItem(currentSequenceItem);

            if (viewName == AccessoryOnboardingViewMapping.PairingView
                    || viewName == AccessoryOnboardingViewMapping.LegacyPairingProcessView) {
                // Leaving a pairing view clears onboardingData but keeps the product and its
                // sequence.
                resetOnboardingController(false, true);
            }
        } else {
            // Drops the product and returns to a one-item sequence, so the next retrieveView call
            // can only build the product selection view.
            resetOnboardingController();
        }
    }

    /**
     * Returns null for a null item, an item not in the sequence, or the first item, whose index is
     * 0.
     */
    AccessoryOnboardingViewSequenceItem getPreviousSequenceItem(AccessoryOnboardingViewSequenceItem currentItem) {
        AccessoryOnboardingViewSequenceItem previousItem = null;
        Integer index = getOnboardingIndex(currentItem);
        if (currentItem != null && index > 0) {
            previousItem = onboardingSequence.get(index - 1);
        }

        return previousItem;
    }

    public void moveToNextView() {
        moveToNextView(null);
    }

    /**
     * Does nothing when there is no current item, it is not in the sequence, or it is the last
     * one: with 5 items and the current at index 4, 4 + 1 < 5 fails, so exchangeData is not merged
     * either.
     */
    public void moveToNextView(Map<String, Object> exchangeData) {
        int index = getOnboardingIndex(currentSequenceItem);

        if (currentSequenceItem != null && index != -1 && (index + 1) < onboardingSequence.size())
            moveToView(onboardingSequence.get(index + 1).viewMapping, exchangeData);
    }

    public void moveToView(AccessoryOnboardingViewMapping viewName) {
        moveToView(viewName, null);
    }

    // Move to the desired view, initiate a flow change, fire off configuration
    // operations as needed and track state internally
    public void moveToView(AccessoryOnboardingViewMapping viewName, Map<String, Object> exchangeData) {
        // handleDataMoveToView returns true in every case here, so the steps below always run.
        boolean shouldContinue = handleDataMoveToView(viewName, exchangeData);

        if (shouldContinue) {
            // Runs after the merge and before the item switch, so any operations are built from
            // the data this move just brought in.
            writeCharacteristics();

            // If no item carries viewName, currentSequenceItem keeps its old value, previous now
            // equals it, and that same view is started again.
            previousSequenceItem = currentSequenceItem;

            for (AccessoryOnboardingViewSequenceItem item : onboardingSequence) {
                if (item.viewMapping == viewName) {
                    currentSequenceItem = item;
                    break;
                }
            }

            if (currentSequenceItem != null) {
                createAndPushNewViewController(currentSequenceItem.viewTitle, currentSequenceItem.viewMapping);
            }
        }
    }

    // Handle any data transfer as needed after a paged view to retrieve
    // information done in a previous view.  This data is basically "cached"
    // and used when creating text and preparing the view
    boolean handleDataMoveToView(AccessoryOnboardingViewMapping viewName, Map<String, Object> exchangeData) {
        // Copies each exchange entry into onboardingData, overwriting earlier values under the
        // same key; null values are stored as well.
        if (exchangeData != null) {
            Map<String, Object> entrySet = exchangeData;
            for (Map.Entry<String, Object> data : entrySet.entrySet()) {
                String dataKey = data.getKey();
                Object dataValue = data.getValue();

                onboardingData.put(dataKey, dataValue);
            }
        }

        switch (viewName) {
            case LegacyPairingProcessView:
                // Registers this object as the current home's delegate, and only when a current
                // home exists.
                if (dataManager.getCurrentHome() != null)
                    dataManager.getCurrentHome().homeDataModelDelegate = this;

                resetLegacyPairingDelegates();
                break;
            default:
                break;
        }

        return true;
    }

    void createAndPushNewViewController(String title, AccessoryOnboardingViewMapping onboardingView) {
        // Starts from the top activity when there is one, otherwise from the activity onboarding
        // began from. The new activity receives only the title and the mapping name as strings.
        Activity activity = LifeCycleManager.getInstance().topActivity != null ? LifeCycleManager.getInstance().topActivity : initiatingController;
        Intent intent = new Intent(activity, AccessoryOnboardingFragmentActivity.class);
        intent.putExtra("navTitle", title);
        intent.putExtra("accessoryOnboardingViewMapping", onboardingView.toString());
        activity.startActivity(intent);
    }


    /**
     * Builds the fragment for a view from currentProduct. With no product set, only
     * SelectProductView yields a fragment; with a product set, SelectProductView and any mapping
     * without a case, such as PairingView, return null.
     */
    public Fragment retrieveView(AccessoryOnboardingViewMapping viewName) {
        Fragment fragment = null;

        if (currentProduct != null) {
            switch (viewName) {
                case WhatYouNeedView:
                    fragment = GenericImageTableFragment.newInstance(currentProduct.generateWhatYouNeedModel());
                    break;
                case CreateYourSpaceView:
                    fragment = OnboardingSetupCreateYourSpaceFragment.newInstance(currentProduct);
                    break;
                case WiFiAccessPointsListView:
                    fragment = WiFiAccessPointsListFragment.newInstance(currentProduct);
                    break;
                case WifiNetworkSelectView:
                    WiFiNetworkSelectFragment wifiNetworkSelectFragment = new WiFiNetworkSelectFragment();
                    wifiNetworkSelectFragment.setProduct(currentProduct);
                    wifiNetworkSelectFragment.setOnboardingData(onboardingData);
                    fragment = wifiNetworkSelectFragment;
                    break;
                case NetworkPasswordView:
                    fragment = new NetworkPasswordFragment();
                    break;
                case MountInstructionsView:
                    // Both mount cases use the same generator and set useExistingAccessoryMount
                    // first to choose which instructions it builds; the flag stays on the product
                    // afterwards.
                    currentProduct.useExistingAccessoryMount = false;
                    fragment = GenericImageTableFragment.newInstance(currentProduct.generateAccessoryMountInstructionModel());
                    break;
                case ExistingMountInstructionView:
                    currentProduct.useExistingAccessoryMount = true;
                    fragment = GenericImageTableFragment.newInstance(currentProduct.generateAccessoryMountInstructionModel());
                    break;
                case PluginInstructionsView:
                    fragment = GenericImageTableFragment.newInstance(currentProduct.generateAccessoryPluginInstructionModel());
                    break;
                case SuccessView:
                    // Hands the paired accessory to the product, which is null here if
                    // finishedOnboarding has already cleared it.
                    currentProduct.accessory = pairedAccessory;
                    fragment = SuccessFragment.newInstance(currentProduct, onboardingData);
                    break;
                case ActivateAccessoryView:
                    fragment = ActivateAccessoryFragment.newInstance(currentProduct);
                    break;
                case ChooseInstallLocationView:
                    // Changes the current item itself, so the secondary action or the visible
                    // continue button remains when this item is shown again.
                    if(currentProduct.productType.isPrimeFamily() && currentSequenceItem != null){
                        currentSequenceItem.secondaryAction = true;
                    }else if (currentSequenceItem != null){
                        currentSequenceItem.hideContinueButton = false;
                    }
                    fragment = GenericImageTableFragment.newInstance(currentProduct.generateAccessoryInstallLocationModel());
                    break;
                case InstallationHelpView:
                    fragment = InstallationHelpFragment.newInstance(currentProduct);
                    break;
                case AlexaNeedsView:
                    // These cases all reuse generateAccessoryInstallLocationModel for their
                    // content.
                    fragment = GenericImageTableFragment.newInstance(currentProduct.generateAccessoryInstallLocationModel());
                    break;
                case WorkWithAlexaView:
                    fragment = WorkWithAlexaFragment.newInstance();
                    break;
                case AmazonLoginView:
                    fragment = GenericImageTableFragment.newInstance(currentProduct.generateAccessoryInstallLocationModel());
                    break;
                case AlexaSuccessView:
                    fragment = GenericImageTableFragment.newInstance(currentProduct.generateAccessoryInstallLocationModel());
                    break;
                case FeedbackView:
                    fragment = FeedbackFragment.newInstance();
                    break;
                default:
                    break;
            }
        } else if (viewName == AccessoryOnboardingViewMapping.SelectProductView) {
            fragment = SelectProductFragment.newInstance(productsList);
        }

        return fragment;
    }

    void resetOnboardingController() {
        resetOnboardingController(true, false);
    }

    void resetOnboardingController(boolean totalReset) {
        resetOnboardingController(totalReset, false);
    }

    /**
     * totalReset brings back a lone select-product item and makes it current. onboardingData is
     * replaced in every case, but operationsDataKeys is not.
     */
    void resetOnboardingController(boolean totalReset, boolean accessoryFailure) {
        if (totalReset) {
            currentProduct = null;
            previousSequenceItem = null;
            onboardingSequence = new ArrayList<>(Arrays.asList(new AccessoryOnboardingViewSequenceItem(AccessoryOnboardingViewSequenceType.selectProduct)));
            currentSequenceItem = onboardingSequence.get(0);
        }

        onboardingData = new HashMap<>();
    }

    /**
     * Reached through the delegate list that setPairedAccessory adds this object to, so the
     * product follows the latest accessory model.
     */
    @Override
    public void accessoryChanged(OneLinkAccessoryDataModel accessory) {
        // To help onboarding get latest updated accessory object
        // be sure to set it as the reference on the product
        if (currentProduct != null) {
            currentProduct.updateModel(accessory);
        }
    }

    /**
     * Starts the cloud connection with the flag set to true and ignores the result; with no paired
     * accessory it only logs.
     */
    void connectAccessory() {

        if (pairedAccessory != null) {
            pairedAccessory.connectAccessoryToCloud(true, new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                @Override
                public void completionHandler(Map<String, Object> response, Error error) {
                }
            });
        } else { Log.d("ajhdsj", "connectAccessory: Paired Accessory is nil"); }
    }

    /**
     * Copies the room from onboardingData into the field that pairHomeKitAccessory later applies;
     * assumes the stored value is a String.
     */
    public void setRoom(){
        if(onboardingData != null && onboardingData.containsKey(OnboardingDataKeys.roomName.toString())){
            roomName = (String)onboardingData.get(OnboardingDataKeys.roomName.toString());
        }
    }

    /**
     * Returns the map itself, so callers read and change the same data that writeCharacteristics
     * and the views use.
     */
    public Map<String, Object> getOnboardingData() {
        return onboardingData;
    }

    public OneLinkAccessoryPrimeOnboarding getConnectedPrime() { return connectedPrime; }

    /**
     * Sends the chosen network and password to the prime at its IP, port and crypto key. On
     * failure it either cancels or waits, checks that the phone is on the prime's own network,
     * then calls itself again, passing the network's SSID as connectingSSID. On success the
     * fragment joins connectingSSID after hex decoding.
     */
    public void startSetupAccessory(NetworkPasswordFragment npf, OneLinkAccessoryPrimeOnboarding prime, WiFiNetwork selectedNetwork, String connectingSSID, String password) {
        // The network object keeps the password, so later token steps that verify Wi-Fi through
        // selectedNetwork can read it when the same object is passed to retrieveAccessToken.
        selectedNetwork.setPassword(password);
        networkPasswordFragment = npf;

        // Runs the send on a new thread rather than on the caller's thread.
        new Thread(() -> {
            OneLinkAccessoryDataModel.setupNetworkOnAccessory(selectedNetwork, password, prime.getIpAddress(), prime.getPort(), prime.getCryptoKey(), (val, error) -> {
                if (error != null) {
                    if (AccessoryOnboardingController.getInstance().retriesExceededTellingPrimeWifiAndPassword()) {
                        AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error(error.toString()));
                    } else {
                        AccessoryOnboardingController.getInstance().incrRetryNumberTellingPrimeWifiAndPasswordAndWait();
                        Utils.verifyWifiBeforeAction(AppManager.getInstance().getApplicationContext(), prime.getSsid(), null, "", () -> {
                            AccessoryOnboardingController.getInstance().startSetupAccessory(networkPasswordFragment, prime, selectedNetwork, selectedNetwork.getSSID(), password);
                        });
                    }
                } else {
                    networkPasswordFragment.connectToWiFi(OneLinkString.convertFromHex(connectingSSID), password);
                }
            });
        }).start();
    }

    /**
     * Must run before retrieveAccessToken, since the whole token, readiness and serial chain reads
     * this object.
     */
    public void setConnectedPrime(OneLinkAccessoryPrimeOnboarding connectedPrime) {
        this.connectedPrime = connectedPrime;
    }

    /**
     * Set by retrieveAccessToken(WiFiNetwork) and reused by the no-argument retries; each later
     * step verifies Wi-Fi with its decoded SSID, password and security.
     */
    WiFiNetwork selectedNetwork;

    // Read the crypto key and access token from the prime
    public void retrieveAccessToken() {
        retrieveAccessToken(selectedNetwork);
    }

    /**
     * Starts the steps after provisioning: confirm the phone's Wi-Fi, then request the token from
     * the prime. A null value or an error retries up to five times before cancelling; on success
     * the returned keys are stored and the readiness check begins.
     */
    public void retrieveAccessToken(WiFiNetwork wifiNetwork) {
        selectedNetwork = wifiNetwork;
        OnboardingManager.getInstance().gettingAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey);
        SpinnerUtility.getInstance().displaySpinner("Reading credentials from device");

        Utils.verifyWifiBeforeAction(AppManager.getInstance().getApplicationContext(), selectedNetwork.getUnHexEncodedSSID(), selectedNetwork.getPassword(), selectedNetwork.getSecurity(), () -> {
            OneLinkAccessoryDataModel.retrieveAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.getCryptoKey(), (val, error) -> {
                if (val == null || error != null) {
                    if (retrieveAccessTokenFails == 5) {
                        OnboardingManager.getInstance().failureGettingAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey);
                        AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error("Failed to retrieve access token"));
                    } else {
                        retrieveAccessTokenFails = retrieveAccessTokenFails + 1;
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                Handler handler = new Handler();
                                // The Handler is made inside runOnUiThread, so it binds to the
                                // main looper. this::retrieveAccessToken has to be a Runnable,
                                // which selects the no-argument overload using the stored network.
                                // No retry is scheduled when there is no top activity.
                                handler.postDelayed(this::retrieveAccessToken, 5000 + retrieveAccessTokenFails * 1000);
                            });
                        }
                    }
                } else {
                    Map<String, String> data = (Map<String, String>) val;
                    // The crypto key the prime returns replaces the one used so far, and every
                    // later request uses it.
                    connectedPrime.cryptoKey = data.get("cryptoKey");
                    connectedPrime.accessToken = data.get("accessToken");

                    OnboardingManager.getInstance().successfullyGotAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey, connectedPrime.accessToken);
                    askPrimeIfReadyToServeAccessToken();
                }
            });
        });
    }

    // Asked Async Endpoint / WebServer if ready
    void askPrimeIfReadyToServeAccessToken() {
        // Checks whether the prime has finished its upload. A failed request and a
        // not-yet-uploaded reply share one counter and the same 5 s plus 1 s per failure delay;
        // once the counter hits the limit, a new outer cycle is started through
        // transitionAfterReadyFailure.
        OnboardingManager.getInstance().askingPrimeIfReadyToServeAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey);

        Utils.verifyWifiBeforeAction(AppManager.getInstance().getApplicationContext(), selectedNetwork.getUnHexEncodedSSID(), selectedNetwork.getPassword(), selectedNetwork.getSecurity(), () -> {
            OneLinkAccessoryDataModel.askPrimeIfReadyToServeAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.getCryptoKey(), (val, error) -> {
                if (val == null || error != null) {
                    if (askIfReadyToRetrieveAccessTokenFails == NUMBER_OF_ACCESS_TOKEN_READY_RETRIES) {
                        OnboardingManager.getInstance().failureAskingPrimeIfReadyToServeAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey);
                        transitionAfterReadyFailure();
                    } else {
                        askIfReadyToRetrieveAccessTokenFails = askIfReadyToRetrieveAccessTokenFails + 1;
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                Handler handler = new Handler();
                                handler.postDelayed(this::askPrimeIfReadyToServeAccessToken, 5000 + askIfReadyToRetrieveAccessTokenFails * 1000);
                            });
                        }
                    }
                } else {
                    // Stays false when the reply is not a map or "uploaded" is not a Boolean,
                    // because the cast exception is caught; a missing key gives null, which counts
                    // as not ready.
                    Boolean isReady = false;

                    try {
                        Map<String, Object> data = (Map<String, Object>) val;
                        isReady = (Boolean) data.get("uploaded");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (isReady == null || !isReady) {
                        if (askIfReadyToRetrieveAccessTokenFails == NUMBER_OF_ACCESS_TOKEN_READY_RETRIES) {
                            OnboardingManager.getInstance().failureAskingPrimeIfReadyToServeAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey);
                            transitionAfterReadyFailure();
                        } else {
                            askIfReadyToRetrieveAccessTokenFails = askIfReadyToRetrieveAccessTokenFails + 1;
                            Activity activity = LifeCycleManager.getInstance().topActivity;
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    Handler handler = new Handler();
                                    handler.postDelayed(this::askPrimeIfReadyToServeAccessToken, 5000 + askIfReadyToRetrieveAccessTokenFails * 1000);
                                });
                            }
                        }
                    } else {
                        OnboardingManager.getInstance().primeIsReadyToServeAccessToken(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey);
                        retrieveSerialNumber();
                    }
                }
            });
        });
    }

    /**
     * Ends one readiness cycle. Below the outer limit it confirms receipt of the token to the
     * prime and starts another round of asking at inner count 0, whatever the confirmation
     * returns. At outer count 2 it cancels, after three cycles of three asks each.
     */
    private void transitionAfterReadyFailure() {
        askIfReadyToRetrieveAccessTokenFails = 0;

        if (outerRetryCycleFails == NUMBER_OF_ACCESS_TOKEN_READY_RETRIES) {
            OnboardingManager.getInstance().cantEverGetTrueFromPrimeCloudTokenStatus();
            AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error("Failed to retrieve confirmation that access token was ready."));
        } else {
            outerRetryCycleFails = outerRetryCycleFails + 1;
            askIfReadyToRetrieveAccessTokenFails = 0;

            // Confirm receipt of the access token to the prime, then ask again whether it is ready
            OneLinkAccessoryDataModel.confirmAccessTokenReceipt(connectedPrime.getFullIpAddressWithPort(), connectedPrime.getCryptoKey(), connectedPrime.accessToken, (v, e) -> {
                askPrimeIfReadyToServeAccessToken();
            });
        }
    }

    // Ask prime to send over the serial number
    void retrieveSerialNumber() {
        // Same pattern as retrieveAccessToken with its own counter. On success the serial number
        // is stored, and a reachable DBAccessory named after the prime is passed on for pairing.
        OnboardingManager.getInstance().gettingSerialNumber(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey);
        SpinnerUtility.getInstance().displaySpinner("Reading serial number from device");

        Utils.verifyWifiBeforeAction(AppManager.getInstance().getApplicationContext(), selectedNetwork.getUnHexEncodedSSID(), selectedNetwork.getPassword(), selectedNetwork.getSecurity(), () -> {
            OneLinkAccessoryDataModel.retrieveSerialNumber(connectedPrime.getFullIpAddressWithPort(), connectedPrime.getCryptoKey(), (val, error) -> {
                if (val == null || error != null) {
                    if (retrieveSerialNumberFails == 5) {
                        OnboardingManager.getInstance().failureGettingSerialNumber(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey);
                        AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error("Failed to retrieve serial number."));
                    } else {
                        retrieveSerialNumberFails = retrieveSerialNumberFails + 1;
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                Handler handler = new Handler();
                                handler.postDelayed(this::retrieveSerialNumber, 5000 + retrieveSerialNumberFails * 1000);
                            });
                        }
                    }
                } else {
                    // Treats the reply as a String; it also becomes the thing name in
                    // pairHomeKitAccessory.
                    connectedPrime.serialNumber = (String) val;
                    OnboardingManager.getInstance().successfullyGotSerialNumber(connectedPrime.getFullIpAddressWithPort(), connectedPrime.cryptoKey, connectedPrime.serialNumber);

                    DBAccessory accessory = new DBAccessory();
                    accessory.name = connectedPrime.getName();
                    accessory.isReachable = true;
                    pairHomeKitAccessory(accessory);
                }
            });
        });
    }

    /**
     * Adds the accessory to the current home and cancels on error. On success it refreshes the
     * home, wraps the returned DBAccessory, applies roomName and makes it the paired accessory,
     * then saves type, power type, serial, cloud key, token and IP, and finally starts the mesh
     * and server steps.
     */
    void pairHomeKitAccessory(DBAccessory accessory) {
        OneLinkDataManager.getInstance().addAccessoryToCurrentHomeLegacy(accessory, (v, error) -> {
           if (error != null) {
               AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error(error.toString()));
           } else {
               OneLinkHomeDataModel home = OneLinkDataManager.getInstance().getCurrentHome();
               if (home != null) {
                   home.updateHomeData();
               }

               DBAccessory dbAccessory = (DBAccessory) v;

               OneLinkAccessoryDataModel pairedAccessoryDataModel = new OneLinkAccessoryDataModel(dbAccessory);
               pairedAccessoryDataModel.setRoomName(roomName);
               // Must come before addDeviceToServer, which reads pairedAccessory and does nothing
               // when it is null.
               AccessoryOnboardingController.getInstance().setPairedAccessory(pairedAccessoryDataModel);

               pairedAccessoryDataModel.saveStringValue(KeychainStringSuffixMapping.deviceType, pairedAccessoryDataModel.mAccessoryType.toString(), null);
               pairedAccessoryDataModel.saveStringValue(KeychainStringSuffixMapping.devicePowerType, pairedAccessoryDataModel.getAccessoryType(true).toString(), null);

               pairedAccessoryDataModel.saveStringValue(KeychainStringSuffixMapping.serialNumber, connectedPrime.serialNumber, null);
               pairedAccessoryDataModel.saveStringValue(KeychainStringSuffixMapping.cloudKey, connectedPrime.cryptoKey, null);
               pairedAccessoryDataModel.saveStringValue(KeychainStringSuffixMapping.accessToken, connectedPrime.accessToken, null);

               String ip = connectedPrime.getIpAddress();
               ip = String.format("http://%s", ip);
               pairedAccessoryDataModel.saveStringValue(KeychainStringSuffixMapping.ip, ip, null);

               pairedAccessoryDataModel.setThingName(connectedPrime.serialNumber);

               pairedAccessoryDataModel.setupAWSIoT(true);
               // Set before the mesh and server steps; checkForNextAction advances only once this
               // is true.
               isAccessoryPaired = true;

               // Runs without blocking: addDeviceToServer is called right after, not from this
               // callback, so the two proceed independently, and a mesh error cancels on its own.
               MeshManager.getInstance().performMesh(pairedAccessoryDataModel, true, err -> {
                   if (err != null) {
                       OnboardingManager.getInstance().generalError("Error Setting Mesh / Node IDs. " + err);
                       AccessoryOnboardingController.getInstance().cancelOnBoarding(new Error("Error Setting Mesh / Node IDs."));
                   } else {
                       OnboardingManager.getInstance().genericMessage("Mesh / Node IDs successfully set.");
                   }
               });

               addDeviceToServer();
           }
        });
    }

    /**
     * Filled in by checkForNextAction with the current product each time it runs.
     */
    OneLinkProduct product;
    /**
     * Both branches do the same thing, remove the spinner, restore the connect button and advance
     * on the UI thread, but only when isAccessoryPaired is true and a top activity exists;
     * otherwise nothing happens.
     */
    void checkForNextAction() {
        product = AccessoryOnboardingController.getInstance().getCurrentProduct();
        if (product != null && product.productType.isPrimeFamily() && isAccessoryPaired) {
            Activity activity = LifeCycleManager.getInstance().topActivity;
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    SpinnerUtility.getInstance().removeSpinner();
                    if (networkPasswordFragment != null) {
                        networkPasswordFragment.connectButtonBackToDefaultState();
                    }
                    AccessoryOnboardingController.getInstance().moveToNextView();
                });
            }
        } else {
            if (isAccessoryPaired) {
                Activity activity = LifeCycleManager.getInstance().topActivity;
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        SpinnerUtility.getInstance().removeSpinner();
                        if (networkPasswordFragment != null) {
                            networkPasswordFragment.connectButtonBackToDefaultState();
                        }
                        AccessoryOnboardingController.getInstance().moveToNextView();
                    });
                }
            }
        }
    }

    // If the addDevice API call was successful, we MAY also need to call addSub.

    public void addDeviceToServer() {
        // Reads pairedAccessory once so both callbacks work on the same accessory; with none
        // paired, nothing is shown or sent and onboarding does not advance from here.
        OneLinkAccessoryDataModel acc = pairedAccessory;

        if (acc != null) {
            SpinnerUtility.getInstance().displaySpinner("Attaching device to Onelink server");

            // Progress only continues through checkForNextAction. On success with addSub enabled,
            // this happens once addSub succeeds, or straight away when no push token exists.
            DeviceListManager.getInstance().addDevice(acc, new CompletionHandlerCallback() {
                @Override
                public void completionHandler(Map<String, Object> response, Error error) {
                    if (error != null) {
                        OnboardingManager.getInstance().generalError("addDevice completion handler had error result.");

                        AccessoryOnboardingController.this.cancelOnBoarding(new Error("Failed to add device to Onelink cloud."));
                    } else {
                        if (!AppManager.getInstance().blockAddSubAfterAddDevice()) {
                            OnboardingManager.getInstance().genericMessage("Calling addSub after successful addDevice...");

                            String token = OnelinkNotificationManager.getInstance().token();

                            OnboardingManager.getInstance().genericMessage("push token = \"" + token + "\"");

                            if (token != null && !token.isEmpty()) {
                                SpinnerUtility.getInstance().displaySpinner("Registering for notifications");

                                DeviceListManager.getInstance().addSub(acc, new CompletionHandlerCallback() {
                                    @Override
                                    public void completionHandler(Map<String, Object> response, Error error) {
                                        if (error != null) {
                                            OnboardingManager.getInstance().generalError("addSub completion handler had error result.");

                                            AccessoryOnboardingController.this.cancelOnBoarding(new Error("Failed to register for notifications."));
                                        } else {
                                            OnboardingManager.getInstance().genericMessage("addSub completion handler had success result.");

                                            AccessoryOnboardingController.this.checkForNextAction();
                                        }
                                    }
                                });
                            } else {
                                AccessoryOnboardingController.this.checkForNextAction();
                            }
                        } else {
                            OnboardingManager.getInstance().genericMessage("NOT calling addSub after successful addDevice. User has configured this off in Home settings.");

                            AccessoryOnboardingController.this.checkForNextAction();
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes the spinner on the UI thread when a top activity exists, then advances one view with
     * the error under "onBoardingError". That entry is merged into onboardingData, where
     * SuccessFragment, which receives the map, can read it. At the last item nothing moves.
     */
    public void cancelOnBoarding(Error exception) {
        OnboardingManager.getInstance().genericMessage("Cancelling onboarding in NetworkPasswordFragment.");

        Activity activity = LifeCycleManager.getInstance().topActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                SpinnerUtility.getInstance().removeSpinner();
                OnboardingManager.getInstance().genericMessage(exception.getMessage());
            });
        }

        Map<String, Object> data = new HashMap<>();

        data.put("onBoardingError", exception);

        Log.e("AccessoryOnboardingController", "Error during OnBoarding: " + exception.getLocalizedMessage());

        AccessoryOnboardingController.getInstance().moveToNextView(data);
    }

    public void finishedOnboarding() {
        finishedOnboarding(null);
    }

    /**
     * Clears pairedAccessory, then either advances or, at the end of the sequence, returns to the
     * starting activity. new Handler() uses the calling thread's looper, so the method must be
     * called on a thread that has one, such as the UI thread; one second later the data manager's
     * delegate is notified.
     */
    public void finishedOnboarding(Error onboardingException) {
        if (onboardingException != null || pairedAccessory == null) {
        }

        retryWAC = true;

        pairedAccessory = null;

        // Repeats moveToNextView's test so it can pick between moving on and returning to the
        // starting activity.
        int index = getOnboardingIndex(currentSequenceItem);
        if (currentSequenceItem != null && index != -1 && (index + 1) < onboardingSequence.size())
            moveToNextView(null);
        else returnToInitiatingController();

        if (writeCharacteristicsAttempted) {

        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (OneLinkDataManager.getInstance().managerDelegate != null)
                    OneLinkDataManager.getInstance().managerDelegate.dataManagerUpdate();
            }
        }, 1000);
    }

    /**
     * Does nothing once initiatingController is null, as it is after resetInstance.
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an existing instance of the
     * starting activity; a total reset follows.
     */
    public void returnToInitiatingController() {
        if (initiatingController != null) {
            Activity activity = LifeCycleManager.getInstance().topActivity != null ? LifeCycleManager.getInstance().topActivity : initiatingController;
            Intent intent = new Intent(activity, initiatingController.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

            resetOnboardingController(true);
        }
    }

    /**
     * Has no body, so the calls from backButtonPushedFromView and handleDataMoveToView change
     * nothing.
     */
    void resetLegacyPairingDelegates() {

    }

    /**
     * Returns early until both a product and a paired accessory exist, and keys are only recorded
     * after that check, so data gathered before pairing is still passed along on the first move
     * after it.
     */
    void writeCharacteristics() {
        // If there is no product selected, return
        OneLinkProduct currentProd = currentProduct;
        OneLinkAccessoryDataModel accessory = pairedAccessory;

        if (currentProd == null || accessory == null) {
            return;
        }

        // Gives the product the paired accessory before its configuration operations are
        // generated.
        currentProd.accessory = accessory;

        // We should not care if onboarding data is empty, there is onboarding that occurs after the device is connected
        // So generateProductConfigurationOperations MUST BE able to handle and empty onboardingData

        // Filter our our items already considered as operations
        Map<String, Object> tempOnboardingData = new HashMap<>();

        // Passes only keys not seen before. For example, the first call with roomName and homeName
        // passes both; a later call after selectedNetwork is added passes only selectedNetwork,
        // even if roomName's value has changed.
        for (Map.Entry<String, Object> data : onboardingData.entrySet()) {
            String dataKey = data.getKey();
            Object dataValue = data.getValue();

            if (!operationsDataKeys.contains(dataKey)) {
                OnboardingManager.getInstance().genericMessage("ADDING operationsDataKey: " + dataKey);

                operationsDataKeys.add(dataKey);
                tempOnboardingData.put(dataKey, dataValue);
            }
        }

        // Generate operations
        List<OnboardingBaseOperation> tempOperations = currentProd.generateProductConfigurationOperations(tempOnboardingData);

        // Every generated operation is kept for checkForOperationErrors, including ones already
        // run.
        for (OnboardingBaseOperation operation : tempOperations)
            onboardingOperations.add(operation);

        // Invoke same time if there are items to configure
        if (tempOperations.size() > 0) {
            if (!writeCharacteristicsAttempted)
                writeCharacteristicsAttempted = true;
            // submit returns at once, so moveToView does not wait on the caller's thread; the
            // single-thread executor runs the operations one at a time in list order.
            for (OnboardingBaseOperation operation : tempOperations)
                operationQueue.submit(operation);
        }
    }

    /**
     * Each non-null stored operation sets the issues flag, is added to the returned list and is
     * submitted again unless SuccessView is showing. Nothing is removed from onboardingOperations,
     * so later calls find the same operations.
     */
    List<OnboardingBaseOperation> checkForOperationErrors() {
        List<OnboardingBaseOperation> ops = new ArrayList<>();

        for (OnboardingBaseOperation operation : onboardingOperations) {
            if (operation != null) {
                // There is a problem with running this operation
                writeCharacteristicsIssuesFound = true;
                ops.add(operation);

                // Only re-run if we are not viewing success
                if (!(currentSequenceItem != null && currentSequenceItem.viewMapping == AccessoryOnboardingViewMapping.SuccessView)) {
                    operationQueue.submit(operation);
                }
            }
        }

        return ops;
    }

    /**
     * Returns true in every case, whatever the state of the run.
     */
    public boolean isOnboardingSuccessful() {
        return true;
    }
}
