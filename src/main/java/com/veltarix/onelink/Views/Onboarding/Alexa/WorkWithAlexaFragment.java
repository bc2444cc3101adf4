/*
 * Inflates work_with_alexa_view and fills it in code: the logo image, then a title and a message
 * in the onboarding fonts, with the English text written in the code. It keeps no state and adds
 * no listeners of its own; it only supplies the view.
 */
package com.veltarix.onelink.Views.Onboarding.Alexa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

/**
 * Onboarding step that tells the user the speaker works with Alexa. The step host's buttons
 * (set up now, or the secondary action) decide where onboarding goes next.
 */
public class WorkWithAlexaFragment extends AccessoryOnboardingFragment {

    public WorkWithAlexaFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no Bundle, since the view needs no data.
     */
    public static WorkWithAlexaFragment newInstance() {
        return new WorkWithAlexaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.work_with_alexa_view, container, false);

        ImageView alexaImageView = view.findViewById(R.id.alexaImageView);
        alexaImageView.setImageResource(R.drawable.alexa_logo);

        OLHTextView titleLabel = view.findViewById(R.id.titleLabel);
        titleLabel.setCustomFont(OLHFont.oneLinkMainTitleText());
        titleLabel.setText("Works with Amazon Alexa");

        OLHTextView messageLabel = view.findViewById(R.id.messageLabel);
        messageLabel.setCustomFont(OLHFont.oneLinkMainText());
        messageLabel.setText("Your speaker has Alexa built in. Sign in with your Amazon account to play music, "
                + "get answers and control your home with your voice.");

        return view;
    }
}
