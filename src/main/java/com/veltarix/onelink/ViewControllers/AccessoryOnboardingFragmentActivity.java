/*
 * Hosts a single step of accessory onboarding for the shared onboarding controller. The step's
 * mapping name and title arrive in the intent, and the controller supplies the fragment to show.
 * The controller's current sequence item sets up the continue button and is given a reference back
 * to this activity. Continue gathers data from the onboarding fragments on the back stack and
 * passes the merged map to the controller. Back and close hand control back to the controller, and
 * the Success and Feedback steps block the back buttons.
 */
package com.veltarix.onelink.ViewControllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.structs.AccessoryOnboardingViewSequenceItem;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.AccessoryOnboardingFragment;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AccessoryOnboardingFragmentActivity extends FragmentActivity  {

    public OLHButton backButton;
    public OLHButton closeButton;
    OLHButton continueButton;
    FrameLayout viewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_onboarding_view_mapping);

        continueButton = findViewById(R.id.continueButton);
        backButton = findViewById(R.id.back_btn);
        closeButton = findViewById(R.id.close_btn);
        OLHTextView title_menu_fragment = findViewById(R.id.onBoardingTitle);
        viewContainer = findViewById(R.id.fragment_layout);

        // The on-screen back button follows the same rules as system back, except that it is
        // hidden on the final steps.
        backButton.setOnClickListener(v -> {
            backToPreviousView();
        });

        // Close leaves the onboarding for the screen that started it.
        closeButton.setOnClickListener(v -> onboardingController.returnToInitiatingController());

        // Walks the back stack oldest first and finds each fragment by its entry name, which
        // setFragment also uses as the tag. Keys from later fragments overwrite earlier ones, so
        // if two fragments both return a key, the newer value is used.
        continueButton.setOnClickListener(v -> {
            int c = getSupportFragmentManager().getBackStackEntryCount();
            Map<String, Object> subviewData = new HashMap<String, Object>();
            for (int i = 0; i < c; i++) {
                FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(i);
                String tag = backEntry.getName();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                // Only fragments whose direct superclass is AccessoryOnboardingFragment are read,
                // so deeper subclasses are skipped.
                if(Objects.equals(
                        fragment.getClass().getSuperclass().getSimpleName(), "AccessoryOnboardingFragment")){
                    AccessoryOnboardingFragment accessoryOnboardingFragment = (AccessoryOnboardingFragment) fragment;
                    Map<String, Object> data = accessoryOnboardingFragment.getDataToContinue();
                    // A fragment that returns null adds nothing to the merged map.
                    if(data != null) {
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            subviewData.put(entry.getKey(),entry.getValue());
                        }
                    }
                }
            }
            onboardingController.moveToNextView(subviewData);
        });

        // Get Data that was passed in the intent and create the proper fragment
        Intent intent = getIntent();
        // Both extras are required. Enum valueOf throws if the mapping name is missing or matches
        // no constant.
        navTitle = intent.getStringExtra("navTitle");
        accessoryOnboardingViewMapping = AccessoryOnboardingController.AccessoryOnboardingViewMapping
                .valueOf(intent.getStringExtra("accessoryOnboardingViewMapping"));
        title_menu_fragment.setText(navTitle);

        // if null then this is first time creation - do not re-create the fragment if already
        // created - this can happen if user hits back button
        if (savedInstanceState == null) {
            // The fragment is created only on first creation. After recreation the fragment
            // manager restores the existing one.
            Fragment fragment = onboardingController.retrieveView(accessoryOnboardingViewMapping);
            if (fragment != null) {
                // Finally create the fragment in the container
                switch (accessoryOnboardingViewMapping) {
                    // The Success and Feedback steps clear the back stack and hide the back
                    // button, so the completed flow cannot be revisited.
                    case SuccessView:
                    case FeedbackView:
                        setFragment(fragment,true);
                        backButton.setVisibility(View.GONE);
                        break;
                    default:
                        setFragment(fragment,false);
                        backButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        // The sequence item is read from the controller on each creation and gets this activity so
        // it can refresh or customise the view later.
        currentSequenceItem = onboardingController.currentSequenceItem;
        if(currentSequenceItem != null) {
            continueButton.setText(currentSequenceItem.continueButtonText);
            // set the view controller, this will be used if we need to refresh the view and create
            // a custom layout from the sequence item
            currentSequenceItem.viewController = this;
        }

        // The continue button is hidden when there is no sequence item or when the item asks for
        // it to be hidden.
        if(currentSequenceItem != null && currentSequenceItem.hideContinueButton) {
            hideContinueButton();
        } else if(currentSequenceItem == null){
            hideContinueButton();
        }

    }

    /**
     * When the back button pressed, we won't allow further navigation if we've finished onboarding
     */
    @Override
    public void onBackPressed() {
        // System back is ignored on the Success and Feedback steps. Every other step goes back
        // through the controller, just as the back button does.
        switch (accessoryOnboardingViewMapping) {
            case SuccessView:
            case FeedbackView:
                break;
            default:
                backToPreviousView();
                break;
        }
    }

    void setFragment(Fragment targetFragment)
    {
        setFragment(targetFragment,false);
    }

    // Sets the fragment in the container
    void setFragment(Fragment targetFragment, boolean reset)
    {
        // Reset pops from the bottom entry inclusive, which empties the stack. With no entries the
        // name is null, and the inclusive pop has nothing to remove.
        if(reset) {
            // clear the backstack so we don't have any history (used when navigating to first or last screen in onboarding flow)
            int c = getSupportFragmentManager().getBackStackEntryCount();
            String toScreen = null;
            if(c >  0)
                toScreen = getSupportFragmentManager().getBackStackEntryAt(0).getName();
            getSupportFragmentManager().popBackStack(toScreen, FragmentManager.POP_BACK_STACK_INCLUSIVE); // first param here is tag, can be null
        }
        // The fragment's simple class name serves as both its tag and its back stack name, which
        // is how the continue handler finds it again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, targetFragment,targetFragment.getClass().getSimpleName())
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).
                addToBackStack(targetFragment.getClass().getSimpleName()).commit();
    }

    /**
     * Set when the activity is constructed, before onCreate, so the listeners and the intent
     * handling can rely on it.
     */
    private AccessoryOnboardingController onboardingController = AccessoryOnboardingController.getInstance();
    AccessoryOnboardingViewSequenceItem currentSequenceItem;
    AccessoryOnboardingController.AccessoryOnboardingViewMapping accessoryOnboardingViewMapping;
    String navTitle;

    /**
     * Disabled as well as hidden, so it cannot fire while gone.
     */
    public void hideContinueButton() {
        continueButton.setEnabled(false);
        continueButton.setVisibility(View.GONE);
    }

    public void showContinueButton() {
        continueButton.setEnabled(true);
        continueButton.setVisibility(View.VISIBLE);
    }

    public void backToPreviousView() {
        // While the spinner is showing on the three Wi-Fi steps, back requests are ignored and the
        // step stays open.
        if(SpinnerUtility.getInstance().isDisplayed &&
                (accessoryOnboardingViewMapping == AccessoryOnboardingController.AccessoryOnboardingViewMapping.NetworkPasswordView
                        || accessoryOnboardingViewMapping == AccessoryOnboardingController.AccessoryOnboardingViewMapping.WiFiAccessPointsListView
                        || accessoryOnboardingViewMapping == AccessoryOnboardingController.AccessoryOnboardingViewMapping.WifiNetworkSelectView))
            return;

        // The controller is told which step was left before this activity finishes.
        onboardingController.backButtonPushedFromView(accessoryOnboardingViewMapping);
        this.finish();
    }
}
