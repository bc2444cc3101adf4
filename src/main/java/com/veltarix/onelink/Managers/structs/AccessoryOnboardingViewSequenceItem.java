/*
 * Turns one onboarding step type into the display settings its screen needs: a title, the view it
 * maps to, whether the continue button shows and what it says, whether a secondary action applies,
 * and whether the step belongs to pairing. The constructor first sets defaults, then a switch on
 * the step type overrides only the fields that differ, so any type without a case keeps every
 * default. OneLinkProduct.generateOnboardingSequence builds one of these per step, in the
 * product's sequence order.
 */
package com.veltarix.onelink.Managers.structs;

import android.content.res.Resources;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.AccessoryOnboardingFragmentActivity;

/**
 * Represents a generic sequence item in the accessory onboarding process.
 *
 */

public class AccessoryOnboardingViewSequenceItem {
    /**
     * Localized screen title. It stays empty for the pairing step, which never assigns it. For the
     * Alexa and Amazon login steps it is a fixed view name such as "AlexaNeedsView" rather than a
     * localized string.
     */
    public String viewTitle;
    /**
     * Which onboarding view presents this step; it stays None when the step type has no case
     * below.
     */
    public AccessoryOnboardingController.AccessoryOnboardingViewMapping viewMapping;
    public boolean hideContinueButton;
    /**
     * Label for the continue button. It defaults to the localized CONTINUE string, and only a few
     * steps replace it, for example DONE for notifications.
     */
    public String continueButtonText;
    public boolean secondaryAction;
    /**
     * True only for the pairing, legacy pairing, Wi-Fi access point list, Wi-Fi network select and
     * network password steps.
     */
    public boolean isPairingItem;
    /**
     * Not assigned here, so it stays null until other code sets it.
     */
    public AccessoryOnboardingFragmentActivity viewController;
    /**
     * Constructor
     *
     * @param sequenceType  Which item in the sequence this data model represents
     */

    public AccessoryOnboardingViewSequenceItem(AccessoryOnboardingController.AccessoryOnboardingViewSequenceType sequenceType ) {
        // Defaults applied to every step before the switch; each case changes only what differs
        // from these.
        isPairingItem = false;
        viewTitle = "";
        viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.None;
        hideContinueButton = false;
        // Resolved through the application-wide context, so the Application singleton must already
        // exist when a sequence item is built.
        continueButtonText = (Application.getInstance().getApplicationContext()).getResources().getString(R.string.CONTINUE);
        // The same Resources object serves every string lookup in the switch below.
        Resources res=(Application.getInstance().getApplicationContext()).getResources();
        secondaryAction = false;

        // A null sequenceType makes this enum switch throw NullPointerException. There is no
        // default branch, so unlisted types keep the defaults.
        switch (sequenceType) {
            case selectProduct:
                viewTitle = res.getString(R.string.ADD_PRODUCT);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.SelectProductView;
                hideContinueButton = true;
                break;

            case whatYoullNeed:
                viewTitle = res.getString(R.string.INSTALLATION);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.WhatYouNeedView;
                // Reassigns the same CONTINUE text as the default, so this step's button matches
                // the default label.
                continueButtonText = res.getString(R.string.CONTINUE);
                break;

            case chooseLocation:
                viewTitle = res.getString(R.string.INSTALLATION);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.ChooseInstallLocationView;
                secondaryAction=false;
                hideContinueButton = true;
                break;

            case mountBracket:
                viewTitle = res.getString(R.string.INSTALLATION);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.MountInstructionsView;
                break;

            case pluginInstructionsView:
                viewTitle = res.getString(R.string.INSTALLATION);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.PluginInstructionsView;
                break;

            case secureAccessory:
                viewTitle = res.getString(R.string.INSTALL);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.SecureAccessoryView;
                break;
            // No viewTitle is set here, so the pairing step keeps the empty default title.
            case pairing:
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.PairingView;
                isPairingItem = true;
                hideContinueButton = true;
                break;


            case legacyPairing:
                viewTitle = res.getString(R.string.PairingV8Pair);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.LegacyPairingProcessView;
                hideContinueButton = true;
                isPairingItem = true;
                break;


            case wifiAccessPointsList:
                viewTitle = res.getString(R.string.PAIR);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.WiFiAccessPointsListView;
                hideContinueButton = true;
                isPairingItem = true;
                break;


            case wifiNetworkSelect:
                viewTitle = res.getString(R.string.SETUP);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.WifiNetworkSelectView;
                hideContinueButton = true;
                isPairingItem = true;
                break;


            case networkPassword:
                // Reads the SETUP string through the application context directly instead of res;
                // it resolves to the same resource.
                viewTitle = (Application.getInstance().getApplicationContext()).getResources().getString(R.string.SETUP);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.NetworkPasswordView;
                isPairingItem = true;
                hideContinueButton = true;
                break;

            case siriCommands:
                viewTitle = res.getString(R.string.SIRI_COMMANDS_TITLE_ONBOARDING);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.SiriCommandsView;
                break;

            case onboardingComplete:
                viewTitle = res.getString(R.string.COMPLETE);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.SuccessView;
                hideContinueButton = true;
                break;

            case createYourSpace:
                viewTitle = res.getString(R.string.SETUP);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.CreateYourSpaceView;
                hideContinueButton = true;
                break;

            // Relabels the continue button with the help-install text and turns on the secondary
            // action, unlike the plain installation steps.
            case needInstallHelp:
                viewTitle = res.getString(R.string.INSTALLATION);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.InstallationHelpView;
                continueButtonText = res.getString(R.string.ONBOARDING_HELP_INSTALL_NEEDED);
                secondaryAction = true;
                break;

            case activateAccessory:
                viewTitle = res.getString(R.string.ACTIVATE_ACCESSORY);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.ActivateAccessoryView;
                break;

            case notifications:
                viewTitle = res.getString(R.string.NOTIFICATIONS);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.NotificationsView;
                continueButtonText = res.getString(R.string.DONE);
                break;
            case existingBracketMount:
                viewTitle = res.getString(R.string.EXISTING_MOUNTING_BRACKET);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.ExistingMountInstructionView;
                break;

            case installMode:
                viewTitle = res.getString(R.string.INSTALL);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.InstallModeTableView;
                hideContinueButton = true;
                break;

            case importantWarning:
                viewTitle = res.getString(R.string.INSTALL);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.ImportantWarningView;
                continueButtonText = res.getString(R.string.CONTINUE);
                secondaryAction = true;
                break;

            // The Alexa and Amazon login steps all use literal view names as titles and turn on
            // secondaryAction. Their hideContinueButton = false only restates the default.
            case alexaNeeds:
                viewTitle = "AlexaNeedsView";
                continueButtonText = res.getString(R.string.CONTINUE);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.AlexaNeedsView;
                secondaryAction = true;
                hideContinueButton = false;
                break;

            case workWithAlexa:
                viewTitle = "WorkWithAlexaView";
                continueButtonText = res.getString(R.string.YES_SET_UP_NOW);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.WorkWithAlexaView;
                secondaryAction = true;
                hideContinueButton = false;
                break;

            case amazonLogin:
                viewTitle = "AmazonLoginView";
                continueButtonText = res.getString(R.string.CONTINUE);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.AmazonLoginView;
                secondaryAction = true;
                hideContinueButton = false;
                break;

            case alexaSuccess:
                viewTitle = "AlexaSuccessView";
                continueButtonText = res.getString(R.string.CONTINUE);
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.AlexaSuccessView;
                secondaryAction = true;
                hideContinueButton = false;
                break;
            // Shares the COMPLETE title with onboardingComplete but maps to FeedbackView; both
            // hide the continue button.
            case feedback:
                viewTitle = res.getString(R.string.COMPLETE);
                hideContinueButton = true;
                viewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping.FeedbackView;
                break;
        }

    }
}
