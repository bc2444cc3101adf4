/*
 * Shows an installation help screen for one product and lets the user skip ahead in onboarding.
 * The static factory stores the product through init, which also picks the skip target. That
 * target is the notifications step by default and the WiFi access point list when the product type
 * reports the Prime family. onCreateView then binds the button, title and image to the setup model
 * that the product generates. The button hands the chosen target to the shared onboarding
 * controller.
 */
package com.veltarix.onelink.Views.Onboarding.InstallHelpView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.Products.structs.AccessorySetupModel;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;

public class InstallationHelpFragment extends AccessoryOnboardingFragment {

    OneLinkProduct product;

    Button noHelpButton;
    TextView titleLabel;
    ImageView helpImageView;

    AccessoryOnboardingController onboardingController = AccessoryOnboardingController.getInstance();
    public AccessoryOnboardingController.AccessoryOnboardingViewMapping skipToView = AccessoryOnboardingController.AccessoryOnboardingViewMapping.NotificationsView;

    public static InstallationHelpFragment newInstance(OneLinkProduct product) {
        InstallationHelpFragment fragment = new InstallationHelpFragment();

        fragment.init(product);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.installation_help_view, container, false);

        noHelpButton = parentView.findViewById(R.id.noHelpButton);
        titleLabel = parentView.findViewById(R.id.titleLabel);
        helpImageView = parentView.findViewById(R.id.helpImageView);

        // The lambda reads skipToView when the button is clicked, not when the listener is set, so
        // a later change to this public field still takes effect.
        noHelpButton.setOnClickListener(v -> onboardingController.moveToView(skipToView));

        // Without a product, the views keep whatever the layout defines and the skip target stays
        // at its default.
        if (product != null) {
            setAccessorySetupModel(product.generateAccessorySetupModel());
        }

        return parentView;
    }

    public void init(OneLinkProduct product) {
        this.product = product;

        // init dereferences product with no null check, so passing null throws here, although
        // onCreateView itself tolerates a null product.
        if (this.product.productType.isPrimeFamily()) {
            skipToView = AccessoryOnboardingController.AccessoryOnboardingViewMapping.WiFiAccessPointsListView;
        }
    }

    private void setAccessorySetupModel(AccessorySetupModel model) {
        // GONE removes the button from layout entirely, so it takes no space instead of leaving a
        // blank gap.
        noHelpButton.setVisibility(model.hideHelpButton ? View.GONE : View.VISIBLE);
        titleLabel.setText(model.title);
        helpImageView.setImageResource(model.setupImage);
    }

}
