/*
 * Shows the last screen of accessory onboarding, as either a success or a failure result.
 * newInstance stores the product and the onboarding data map in fields. onCreateView binds the
 * views and wires both buttons, then calls updateConfigurationUI. That method picks the failure
 * layout when the map holds an "onBoardingError" entry, and otherwise the success layout. On
 * success it loads the optional configuration items that the options button later shows in an
 * action sheet. The close button hands control back to the shared AccessoryOnboardingController.
 */
package com.veltarix.onelink.Views.Onboarding.SuccessView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewControllers.OLHActionSheetViewController.OLHActionItem;
import com.veltarix.onelink.ViewControllers.OLHActionSheetViewController.OLHActionSheetViewController;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuccessFragment extends AccessoryOnboardingFragment {
    /**
     * Passed to OnboardingManager.startedView each time the view is created.
     */
    final String LOG_TAG = com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment.class.getSimpleName();

    OneLinkProduct product;
    /**
     * Shared singleton: the close button calls finishedOnboarding on it, and the success path
     * reads its current product.
     */
    AccessoryOnboardingController onboardingController = AccessoryOnboardingController.getInstance();
    Map<String, Object> onboardingData;

    /**
     * Starts empty and is replaced only when the current product returns a non-null list. The
     * click listener reads this field when tapped, so it always shows the list held at that
     * moment.
     */
    List<OLHActionItem> configurationViewModels = new ArrayList<>();

    OLHTextView label;
    OLHTextView accessoryLabel;
    OLHTextView accessorySubLabel;
    OLHButton closeButton;
    ImageView stateImage;
    OLHButton optionalConfigButton;

    /**
     * Product and data are kept in plain fields set through init, not in the fragment's arguments
     * Bundle.
     */
    public static SuccessFragment newInstance(OneLinkProduct product, Map<String, Object> onboardingData) {
        SuccessFragment fragment = new SuccessFragment();
        fragment.init(product, onboardingData);

        return fragment;
    }

    /**
     * Must run before onCreateView, because updateConfigurationUI reads both fields. A null map is
     * tolerated and only logs a warning, and a null product leaves the accessory label untouched.
     */
    public void init(OneLinkProduct product, Map<String, Object> onboardingData) {
        this.product = product;
        this.onboardingData = onboardingData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports this screen to OnboardingManager under LOG_TAG before any view is built.
        OnboardingManager.getInstance().startedView(LOG_TAG);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.success_view, container, false);

        label = (OLHTextView) view.findViewById(R.id.label);
        accessoryLabel = (OLHTextView) view.findViewById(R.id.accessoryLabel);
        accessorySubLabel = (OLHTextView) view.findViewById(R.id.accessorySubLabel);
        closeButton = (OLHButton) view.findViewById(R.id.closeButton);
        optionalConfigButton = (OLHButton) view.findViewById(R.id.optionalConfigButton);
        stateImage = (ImageView) view.findViewById(R.id.stateImage);

        // The listener is a field created with the fragment, so it exists before the views are
        // bound.
        optionalConfigButton.setOnClickListener(optionalConfigButtonOnClickListener);
        closeButton.setOnClickListener((View v) -> {
            onboardingController.finishedOnboarding();
        });

        // Runs only after every view field is assigned, because it writes to all of them.
        updateConfigurationUI();

        return view;
    }

    final View.OnClickListener optionalConfigButtonOnClickListener = (View v)-> {
        // The product's optional configurations are offered in an action sheet; each item opens
        // its own screen (the Alexa item opens the Amazon account screen from the top activity).
        OLHActionSheetViewController[] sheet = new OLHActionSheetViewController[1];
        // The one-element array lets the cancel lambda refer to the sheet before the sheet exists,
        // because a lambda may capture only effectively final locals. The sheet title reuses the
        // options button's own text.
        sheet[0] = OLHActionSheetViewController.newInstance(getActivity(), optionalConfigButton.getText().toString(),
                configurationViewModels, new OLHActionItem(getString(R.string.CANCEL), () -> sheet[0].dismiss()));
        sheet[0].show(getFragmentManager(), OLHActionSheetViewController.class.getSimpleName());
    };

    /**
     * Hides the sub-label and the options button first, so each branch only reveals what it needs.
     * The failure branch shows the error text, and the success branch shows the options button.
     */
    void updateConfigurationUI() {
        accessorySubLabel.setVisibility(View.GONE);
        optionalConfigButton.setVisibility(View.GONE);

        Error error = null;
        if(onboardingData!= null) {
            // The stored value is cast to java.lang.Error, so any entry under this key that is
            // neither an Error nor null throws ClassCastException.
            error = (Error) onboardingData.get("onBoardingError");
        } else {
            OnboardingManager.getInstance().genericMessage("WARNING: SuccessFragment.onboardingData is null. Proceeding.");
        }

        if(error != null) {
            label.setText(R.string.FAILED);

            String errMsg = error.getMessage();
            if(errMsg != null) {
                // Messages containing "Exception" are logged but not shown. For example, "Wi-Fi
                // password rejected" appears under the label, while "java.io.IOException: timeout"
                // is only logged.
                if (!errMsg.contains("Exception")) {
                    accessorySubLabel.setText(errMsg);
                    accessorySubLabel.setVisibility(View.VISIBLE);
                    OnboardingManager.getInstance().generalError("Onboarding failure reason text displayed in SuccessFragment: " + errMsg);
                } else {
                    OnboardingManager.getInstance().generalError("Onboarding failure reason text (NOT displayed in SuccessFragment though): " + errMsg);
                }
            }

            accessoryLabel.setText(getString(R.string.ONBOARDING_SUCCESS_SETUP_FAIL_LABEL));
            stateImage.setImageResource(R.drawable.pair_failed_x_icon);

            closeButton.setText(getString(R.string.CLOSE));
        } else {
            List<OLHActionItem>configs = null;

            // The configurations come from the controller's current product, which is a separate
            // reference from the product passed to init.
            if(onboardingController.getCurrentProduct() != null) {
                configs = onboardingController.getCurrentProduct().generateOptionalConfigurations();
            }

            if(configs != null) {
                configurationViewModels = configs;
            }

            label.setText(R.string.SUCCESS);

            // If the product or its accessory is null, accessoryLabel keeps the text from the
            // layout.
            if(product != null) {
                if(product.accessory != null) {
                    accessoryLabel.setText(getString(R.string.ONBOARDING_SUCCESS_READY_TO_USE, product.accessory.mName));
                }
            }

            optionalConfigButton.setVisibility(View.VISIBLE);
            closeButton.setText(getString(R.string.GetStarted));
        }

        // A spinner that is still showing gets the tidying-up text; otherwise it is removed
        if(SpinnerUtility.getInstance().isDisplayed) {
            SpinnerUtility.getInstance().displaySpinner(getString(R.string.TIDYING_UP));
        } else {
            SpinnerUtility.getInstance().removeSpinner();
        }
    }
}
