/*
 * Shows a feedback step in accessory onboarding with a skip button and two rating buttons. All
 * three buttons make the same call: they ask the shared `AccessoryOnboardingController` to return
 * to the controller that started onboarding. The rating chosen is not stored or sent anywhere
 * here, and `getDataToContinue` is inherited, so it returns null.
 */
package com.veltarix.onelink.Views.Onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.R;

public class FeedbackFragment extends AccessoryOnboardingFragment {

    Button feedbackSkipButton;
    ImageButton feedbackGreatImageButton;
    ImageButton feedbackNotGoodImageButton;
    /**
     * Holds the controller singleton; the click handlers fetch it again through `getInstance()`
     * rather than reading this field.
     */
    private AccessoryOnboardingController onboardingController = AccessoryOnboardingController.getInstance();

    public FeedbackFragment() {
        // Required empty public constructor
    }

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.feedback_view, container, false);

        feedbackSkipButton = (Button)view.findViewById(R.id.FeedbackSkipButton);
        feedbackGreatImageButton = (ImageButton)view.findViewById(R.id.FeedbackGreatImageButton);
        feedbackNotGoodImageButton = (ImageButton)view.findViewById(R.id.FeedbackNotGoodImageButton);

        // Skip, great and not-good all end onboarding the same way.
        feedbackSkipButton.setOnClickListener(v -> AccessoryOnboardingController.getInstance().returnToInitiatingController());

        feedbackGreatImageButton.setOnClickListener(v -> AccessoryOnboardingController.getInstance().returnToInitiatingController());

        feedbackNotGoodImageButton.setOnClickListener(v -> AccessoryOnboardingController.getInstance().returnToInitiatingController());

        return view;
    }


}
