/*
 * Drives the Alexa account screen for a OneLink accessory: it checks whether the device is signed
 * in, shows a sign-in splash or a list of sample phrases, and signs out on request. Outside
 * onboarding, onCreate asks the device for its login state and handleAlexaLoginResponse picks the
 * screen; during onboarding the splash is shown at once. Sign-in runs as a chain of callbacks:
 * loginWithAWS chooses an accessory and requests its Alexa profile, profileListener opens the
 * login page in the WebView, AlexaWebViewClient pulls the code from the redirect, getTokenByCode
 * exchanges it, and setToken pushes the token to the device before the phrase screen appears.
 * Results that arrive on other threads go through runOnUiThread before any view is touched. The
 * fragment fields and isLoggingIn are shared state that decide what the navigation bar's right
 * button does.
 */
package com.veltarix.onelink.ViewControllers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Products.operations.secureAPI.MusicOperation;
import com.veltarix.onelink.Products.operations.secureAPI.SecureAPIGetOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.GenericImageTable.GenericImageTableFragment;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;
import com.veltarix.onelink.utils.MeasureUtils;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;
import com.veltarix.onelink.utils.Utils;
import com.zentalia.alexa.action.AlexaRequestAction;
import com.zentalia.alexa.listener.AmazonAlexaProfileListener;
import com.zentalia.alexa.listener.AmazonAlexaRequestListener;
import com.zentalia.alexa.listener.AmazonAlexaTokenListener;
import com.zentalia.alexa.model.AlexaLoginItem;
import com.zentalia.alexa.model.AlexaProfileInfo;

import java.util.Objects;

public class AmazonAccountFragmentActivity extends FragmentActivity {

    FrameLayout navigationBar;
    Button navigationBarRightButton;
    Button navigationBarBackButton;
    OLHTextView title;
    LinearLayout layoutTop;
    LinearLayout fragmentLayout;
    WebView webView;


    String ipAddress = "";
    /**
     * Read from the "isOnboarding" intent extra. It selects splash-first startup, keeps the Skip
     * button's visibility, and makes loginWithAWS prefer the paired accessory.
     */
    boolean isOnboarding = false;
    /**
     * Becomes true in setToken when a token push starts. From then on the right button finishes
     * the activity instead of signing out, so a fresh sign-in ends with Done rather than a
     * sign-out.
     */
    boolean isLoggingIn = false;
    /**
     * Set in onCreate outside onboarding and again in loginWithAWS. logout and setToken read its
     * IP address, so setToken depends on loginWithAWS having assigned it first.
     */
    OneLinkAccessoryDataModel accessory;

    /**
     * Screen fragments. Each screen loader removes the other screens by tag and sets their fields
     * to null. A non-null thingsTryView therefore means the phrase screen is current, and the
     * right button checks exactly that.
     */
    GenericImageTableFragment splashView;
    GenericImageTableFragment thingsTryView;
    GenericImageTableFragment logoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.amazon_account_view);

        navigationBar = findViewById(R.id.navigation_bar);
        navigationBarRightButton = findViewById(R.id.navigationBarRightButton);
        navigationBarBackButton = findViewById(R.id.navigationBarBackButton);
        title = findViewById(R.id.title);
        layoutTop = findViewById(R.id.layout_top);
        fragmentLayout = findViewById(R.id.fragment_layout);
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        // When the extra is absent this defaults to false, which runs the login-state check.
        isOnboarding = intent.getBooleanExtra("isOnboarding", false);

        // Wired before either branch because both the status-check path and the splash path depend
        // on the button listeners and the bar colour.
        loadCommon();

        if (!this.isOnboarding) {
            // Set the spinner view with a delay of 0.01s
            Handler handler = new Handler();
            handler.postDelayed(() -> SpinnerUtility.getInstance().displaySpinner(),10);
            this.accessory = OneLinkDataManager.getInstance().currentAccessory();
            try {
                // Asks the device whether it is signed in to Alexa, and the answer arrives in
                // handleAlexaLoginResponse. A constructor or main() exception is handled by the
                // catch below.
                SecureAPIGetOperation operation = new SecureAPIGetOperation(accessory, OneLinkNetworkServices.OnelinkSecureAPIKeys.isAlexaLogin, this::handleAlexaLoginResponse);
                operation.main();
            } catch (Exception e) {
                // Cancels the spinner post still pending from 10 ms earlier, so it cannot appear
                // after the failure has been shown. The next line removes a spinner that is
                // already visible.
                handler.removeCallbacksAndMessages(null);
                SpinnerUtility.getInstance().removeSpinner();
                OnboardingManager.getInstance().showAlways("Your Onelink device could not be reached.");
                // Only Back is left, so the user can leave; no splash is loaded in this failure
                // case.
                this.navigationBarRightButton.setVisibility(View.GONE);
                this.navigationBarBackButton.setVisibility(View.VISIBLE);
                this.title.setText(getResources().getString(R.string.Amazon_Alexa));
                e.printStackTrace();
            }
        } else {
            loadSplash();
        }
    }

    /**
     * Picks the screen from the device's login-state answer. An unreachable device leaves a bare
     * bar with Back, any other error falls back to the splash plus a message, and a valid answer
     * chooses between the phrase screen and the splash.
     */
    void handleAlexaLoginResponse(Object response, Error error) {
        runOnUiThread(() -> {
            SpinnerUtility.getInstance().removeSpinner();
            // Reachability failures are recognised by the exception class name appearing in the
            // message text, for example "java.net.SocketTimeoutException: ...".
            if (error != null && (error.getMessage().contains("NoRouteToHostException") || error.getMessage().contains("SocketTimeoutException"))) {
                Log.d("handleAlexaLogin", error.getMessage());
                OnboardingManager.getInstance().showAlways("Your Onelink device could not be reached.");
                this.navigationBarRightButton.setVisibility(View.GONE);
                this.navigationBarBackButton.setVisibility(View.VISIBLE);
                this.title.setText(getResources().getString(R.string.Amazon_Alexa));
            } else if (error != null) {
                loadSplash();
                OnboardingManager.getInstance().genericMessage("Login status error:" + error.getLocalizedMessage());
            } else {
                // A null response keeps this false, so the splash is shown.
                boolean isAlexaLogin = false;
                try {
                    if(response != null) {
                        // A response that is not a Boolean throws ClassCastException here; the
                        // catch below then loads the splash and reports it.
                        isAlexaLogin = (boolean)response;
                    }

                    if (isAlexaLogin) {
                        // Passing true labels the right button Sign out, because the device was
                        // already signed in when the screen opened.
                        showThingsToTry(true);
                    } else {
                        loadSplash();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadSplash();
                    OnboardingManager.getInstance().genericMessage("Login status error:" + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void loadCommon() {
        // With the phrase screen showing and no sign-in in progress the button signs out. On the
        // splash, where thingsTryView is null, it acts as Skip and just finishes.
        this.navigationBarRightButton.setOnClickListener(view -> {
            if (this.thingsTryView != null && !isLoggingIn) {
                logout();
            } else {
                finish();
            }
        });

        this.navigationBarBackButton.setOnClickListener(view -> finish());

        // The bar colour is set again by each screen loader, so this first call covers the time
        // before any screen loads.
        this.navigationBar.setBackgroundColor(ContextCompat.getColor(this, R.color.alexaBlue));
    }

    @SuppressLint("SetTextI18n")
    void loadSplash() {
        this.title.setText(getResources().getString(R.string.Amazon_Alexa));
        this.navigationBarRightButton.setText(getResources().getString(R.string.SKIP_BUTTON_TEXT));
        // Outside onboarding the Skip button is hidden. During onboarding its visibility is left
        // as it already was.
        if(!isOnboarding){
            this.navigationBarRightButton.setVisibility(View.GONE);
        }
        this.navigationBarBackButton.setVisibility(View.VISIBLE);
        this.navigationBar.setBackgroundColor(ContextCompat.getColor(this, R.color.alexaBlue));
        // The setup lambda reads this.splashView, so it relies on running only after newInstance
        // has returned and the field has been assigned.
        this.splashView = GenericImageTableFragment.newInstance(() -> {
            // Banner is the full width, 82 dp tall, with 32 dp above and 48 dp below, and the logo
            // is centred and scaled to fit inside it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                MeasureUtils.getPixelsFromDp(82));
            layoutParams.setMargins(0,
                MeasureUtils.getPixelsFromDp(32),
                0,
                MeasureUtils.getPixelsFromDp(48));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            this.splashView.bannerImage.setImageResource(R.drawable.alexa_logo_blue);
            this.splashView.bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.splashView.bannerImage.setAdjustViewBounds(true);
            this.splashView.bannerImage.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(MeasureUtils.getPixelsFromDp(23.3f),
                0,
                MeasureUtils.getPixelsFromDp(23.3f),
                MeasureUtils.getPixelsFromDp(29.3f));
            this.splashView.titleLabel.setText("Your device includes access to Alexa. Connect your Amazon account to access personalized features.");
            this.splashView.titleLabel.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            this.splashView.titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f);
            // The extra line spacing is the target pitch minus the font's own line height. If
            // getPixelsFromDp(22.7f) gives 68 and the font height is 52, then 16 px are added and
            // lines sit 68 px apart.
            int fontHeight = this.splashView.titleLabel.getPaint().getFontMetricsInt(null);
            this.splashView.titleLabel.setLineSpacing(MeasureUtils.getPixelsFromDp(22.7f) - fontHeight, 1);
            this.splashView.titleLabel.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(MeasureUtils.getPixelsFromDp(23.3f),
                0,
                MeasureUtils.getPixelsFromDp(23.3f),
                0);
            this.splashView.subtitleLabel.setText("Alexa allows you to use your voice to play music and get news, sports scores, weather and more - all hands free.\n" + "All you have to do is ask Alexa.");
            this.splashView.subtitleLabel.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            this.splashView.subtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.7f);
            // The same pitch rule applies to the smaller subtitle, with a 16.7 dp target.
            fontHeight = this.splashView.subtitleLabel.getPaint().getFontMetricsInt(null);
            this.splashView.subtitleLabel.setLineSpacing(MeasureUtils.getPixelsFromDp(16.7f) - fontHeight, 1);
            this.splashView.subtitleLabel.setLayoutParams(layoutParams);

            // Sign-in button is 50.7 dp tall with 23.3 dp margins on every side.
            layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                MeasureUtils.getPixelsFromDp(50.7f));
            layoutParams.setMargins(MeasureUtils.getPixelsFromDp(23.3f),
                MeasureUtils.getPixelsFromDp(23.3f),
                MeasureUtils.getPixelsFromDp(23.3f),
                MeasureUtils.getPixelsFromDp(23.3f));
            this.splashView.topButton.setBackground(ContextCompat.getDrawable(this, R.drawable.alexa_blue_btn));
            this.splashView.topButton.setVisibility(View.VISIBLE);
            this.splashView.topButton.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            this.splashView.topButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f);
            this.splashView.topButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            this.splashView.topButton.setText("Sign in with Amazon");
            this.splashView.topButton.setLayoutParams(layoutParams);

            // secondaryButtonAction is set to loginWithAWS, which starts the sign-in chain.
            this.splashView.secondaryButtonAction = this::loginWithAWS;
        });

        // Drops the other screens by tag and clears their fields, so the right-button check in
        // loadCommon sees the splash as current.
        if (this.thingsTryView != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("thingsTryView");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            this.thingsTryView = null;
        }
        if (this.logoutView != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("logoutView");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            this.logoutView = null;
        }
        setFragment(this.splashView, "splashView");
    }

    @SuppressLint("SetTextI18n")
    void showThingsToTry(Boolean isAlexaLogin) {
        this.title.setText("Things to Try");
        this.navigationBarRightButton.setText(isAlexaLogin ? getResources().getString(R.string.SIGN_OUT_TEXT) : getResources().getString(R.string.DONE));
        this.navigationBarRightButton.setVisibility(View.VISIBLE);
        this.navigationBarBackButton.setVisibility(View.VISIBLE);
        this.navigationBar.setBackgroundColor(ContextCompat.getColor(this,R.color.alexaBlue));

        this.thingsTryView = GenericImageTableFragment.newInstance(() -> {
            // Set from inside the setup lambda, so it takes effect when the fragment runs that
            // lambda.
            this.thingsTryView.shouldShowDoneButton = true;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                MeasureUtils.getPixelsFromDp(82));
            layoutParams.setMargins(0,
                MeasureUtils.getPixelsFromDp(32),
                0,
                MeasureUtils.getPixelsFromDp(48));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            this.thingsTryView.bannerImage.setImageResource(R.drawable.alexa_logo_blue);
            this.thingsTryView.bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.thingsTryView.bannerImage.setAdjustViewBounds(true);
            this.thingsTryView.bannerImage.setLayoutParams(layoutParams);

            // The title label is hidden, and the phrase list takes its place under the banner.
            this.thingsTryView.titleLabel.setVisibility(View.GONE);

            // The banner's parent layout is the container that the phrase list is inserted into.
            LinearLayout parent = (LinearLayout)this.thingsTryView.bannerImage.getParent();
            LinearLayout cases = new LinearLayout(this);
            layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(
                MeasureUtils.getPixelsFromDp(23.3f),
                0,
                MeasureUtils.getPixelsFromDp(23.3f),
                MeasureUtils.getPixelsFromDp(45f));
            cases.setLayoutParams(layoutParams);
            cases.setOrientation(LinearLayout.VERTICAL);
            // Uses the 17.3 dp text size in pixels as the font height instead of measuring the
            // paint. This keeps the 22.7 dp pitch arithmetic the same for every phrase.
            int fontHeight = MeasureUtils.getPixelsFromDp(17.3f);
            // One LayoutParams object is shared by all five phrases, so each phrase gets the same
            // 17.3 dp bottom gap.
            layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, MeasureUtils.getPixelsFromDp(17.3f));

            OLHTextView amazonCase = new OLHTextView(this);
            amazonCase.setText("Alexa, what's the weather today?");
            amazonCase.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            amazonCase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f);
            amazonCase.setLineSpacing(MeasureUtils.getPixelsFromDp(22.7f) - fontHeight, 1);
            amazonCase.setLayoutParams(layoutParams);
            amazonCase.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            cases.addView(amazonCase);

            amazonCase = new OLHTextView(this);
            amazonCase.setText("Alexa, play my Flash Briefing.");
            amazonCase.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            amazonCase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f);
            amazonCase.setLineSpacing(MeasureUtils.getPixelsFromDp(22.7f) - fontHeight, 1);
            amazonCase.setLayoutParams(layoutParams);
            amazonCase.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            cases.addView(amazonCase);

            amazonCase = new OLHTextView(this);
            amazonCase.setText("Alexa, set a timer for 20 minutes.");
            amazonCase.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            amazonCase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f);
            amazonCase.setLineSpacing(MeasureUtils.getPixelsFromDp(22.7f) - fontHeight, 1);
            amazonCase.setLayoutParams(layoutParams);
            amazonCase.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            cases.addView(amazonCase);

            amazonCase = new OLHTextView(this);
            amazonCase.setText("Alexa, add \"Dinner with Mom\" to my calendar.");
            amazonCase.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            amazonCase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f);
            amazonCase.setLineSpacing(MeasureUtils.getPixelsFromDp(22.7f) - fontHeight, 1);
            amazonCase.setLayoutParams(layoutParams);
            amazonCase.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            cases.addView(amazonCase);

            amazonCase = new OLHTextView(this);
            amazonCase.setText("Set an alarm for 6 a.m.");
            amazonCase.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            amazonCase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f);
            amazonCase.setLineSpacing(MeasureUtils.getPixelsFromDp(22.7f) - fontHeight, 1);
            amazonCase.setLayoutParams(layoutParams);
            amazonCase.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            cases.addView(amazonCase);

            // Index 1 places the list directly after the parent's first child.
            parent.addView(cases, 1);

            layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(MeasureUtils.getPixelsFromDp(23.3f),
                MeasureUtils.getPixelsFromDp(23.3f),
                MeasureUtils.getPixelsFromDp(23.3f),
                MeasureUtils.getPixelsFromDp(30f));
            // A transparent background makes the button look like a text link.
            this.thingsTryView.topButton.setBackgroundColor(ContextCompat.getColor(this,android.R.color.transparent));
            this.thingsTryView.topButton.setVisibility(View.VISIBLE);
            this.thingsTryView.topButton.setCustomFont(OLHFont.AMAZON_EMBER_LIGHT);
            this.thingsTryView.topButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.7f);
            this.thingsTryView.topButton.setTextColor(ContextCompat.getColor(this,R.color.light_green));

            String totalStr = "To learn more and access additional features, download the ";
            String appStr = "Amazon Alexa app";
            String periodStr = ".";
            // Only the app name gets the span. totalStr is 59 characters and appStr is 16, so
            // characters 59 to 75 are coloured and the final period at 75 keeps the button's
            // green.
            Spannable spannableStr = new SpannableString(totalStr + appStr + periodStr);
            int clr = ContextCompat.getColor(AppManager.getInstance().getApplicationContext(), R.color.alexaBlue);
            spannableStr.setSpan(new ForegroundColorSpan(clr), totalStr.length(), (totalStr+appStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.thingsTryView.topButton.setText(spannableStr, TextView.BufferType.SPANNABLE);

            this.thingsTryView.topButton.setLayoutParams(layoutParams);

            // Tapping the link opens the companion app, or its store page.
            this.thingsTryView.secondaryButtonAction = this::launchAlexaApp;

            // Builds a 1 dp tall divider with a white fill and a 1 px green stroke, inset by 23.3
            // dp. It is inserted as the first child of the button's parent, so it sits above the
            // controls.
            parent = (LinearLayout)this.thingsTryView.topButton.getParent();
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setColor(ContextCompat.getColor(this,android.R.color.white));
            borderDrawable.setStroke(1, ContextCompat.getColor(this,R.color.light_green));

            LinearLayout topLine = new LinearLayout(this); //just to show view border
            layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                MeasureUtils.getPixelsFromDp(1));
            layoutParams.setMargins(
                MeasureUtils.getPixelsFromDp(23.3f),
                0,
                MeasureUtils.getPixelsFromDp(23.3f),
                0);
            topLine.setLayoutParams(layoutParams);
            topLine.setBackground(borderDrawable);
            parent.addView(topLine, 0);
        });
        // Drops the splash by tag and clears its field, so thingsTryView is the only screen field
        // left set.
        if (this.splashView != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("splashView");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            this.splashView = null;
        }
        if (this.logoutView != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("logoutView");
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            this.logoutView = null;
        }
        setFragment(this.thingsTryView, "thingsTryView");
    }

    /**
     * Signs the device out of Alexa. Nothing happens if there is no accessory or no IP address.
     * The result reaches handleAlexaLogoutResponse, and a failure to start the request is reported
     * here.
     */
    void logout() {
        if (this.accessory != null) {
            String ipAddress = this.accessory.currentIPAddress(false);
            if (ipAddress != null) {
                ipAddress = ipAddress.replace("http://", "");
                OnboardingManager.getInstance().genericMessage("Attempting sign out from Alexa, ip: ");
                SpinnerUtility.getInstance().displaySpinner();
                try {
                    // The callback reports only an error, so the response argument passed on is
                    // always null.
                    MusicOperation operation = new MusicOperation(accessory, OneLinkNetworkServices.OnelinkSecureAPIKeys.alexaLogout, true, new MusicOperation.MusicOperationCallback() {
                        @Override
                        public void callback(Error error) {
                            handleAlexaLogoutResponse(null, error);
                        }
                    });
                    operation.main();
                } catch (Exception e) {
                    // The request never started, so the spinner shown just above is removed here
                    // rather than in the response handler.
                    SpinnerUtility.getInstance().removeSpinner();
                    OnboardingManager.getInstance().showAlways(getResources().getString(R.string.ALEXA_LOGOUT_FAILED));
                    this.navigationBarRightButton.setVisibility(View.GONE);
                    this.navigationBarBackButton.setVisibility(View.VISIBLE);
                    this.title.setText(getResources().getString(R.string.Amazon_Alexa));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An unreachable device gets the failure message, a logged error and a bare bar with Back. Any
     * other error keeps the current screen. Success shows the success message and closes the
     * activity.
     */
    void handleAlexaLogoutResponse(Object response, Error error) {
        runOnUiThread(() -> {
            SpinnerUtility.getInstance().removeSpinner();
            if (error != null && (error.getMessage().contains("NoRouteToHostException") || error.getMessage().contains("SocketTimeoutException"))) {
                Log.d("handleAlexaLogout", error.getMessage());
                // Only the reachability case is also sent to awsError.
                OnboardingManager.getInstance().awsError("handleAlexaLogout" + error.getMessage());
                OnboardingManager.getInstance().showAlways(getResources().getString(R.string.ALEXA_LOGOUT_FAILED));
                this.navigationBarRightButton.setVisibility(View.GONE);
                this.navigationBarBackButton.setVisibility(View.VISIBLE);
                this.title.setText(getResources().getString(R.string.Amazon_Alexa));
            } else if (error != null) {
                OnboardingManager.getInstance().showAlways(getResources().getString(R.string.ALEXA_LOGOUT_FAILED));
                OnboardingManager.getInstance().genericMessage("Logout status error:" + error.getLocalizedMessage());
            } else {
                try {
                    OnboardingManager.getInstance().showAlways(getResources().getString(R.string.ALEXA_LOGOUT_SUCCEEDED));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    OnboardingManager.getInstance().genericMessage("Logout status error:" + e.getLocalizedMessage());
                    OnboardingManager.getInstance().showAlways(getResources().getString(R.string.ALEXA_LOGOUT_FAILED));
                }
            }
        });
    }

    /**
     * Starts sign-in by picking an accessory and requesting its Alexa profile. Accessory order is
     * the paired accessory during onboarding, then the current accessory, then the current home's
     * first accessory (outside onboarding only). If none applies the method returns without any
     * message.
     */
    void loginWithAWS() {
        OneLinkHomeDataModel home = OneLinkDataManager.getInstance().currentHome();
        OneLinkAccessoryDataModel pairedAccessory = AccessoryOnboardingController.getInstance().pairedAccessory;
        if (isOnboarding && pairedAccessory != null) {
            accessory = pairedAccessory;
        } else if (OneLinkDataManager.getInstance().currentAccessory() != null) {
            accessory = OneLinkDataManager.getInstance().currentAccessory();
        } else if (home != null) {
            if(!this.isOnboarding) {
                if (home.accessories.size() > 0) {
                    accessory = home.accessories.get(0);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // The check uses the no-argument currentIPAddress, while the address that is sent uses the
        // false overload.
        if(!Objects.equals(accessory.currentIPAddress(), "")) {
            ipAddress = accessory.currentIPAddress(false).replace("http://", "");
            Log.d("loginWithAWS", ipAddress);

            String serial = accessory.getSerialNumber();
            // Without a serial number no request is made and no message is shown.
            if (serial != null && !Objects.equals(serial, "")) {
                Log.d("loginWithAWS", "** loginWithAWS creating WiimuAlexaWebView");
                OnboardingManager.getInstance().setSendingAlexaRequestForLoginForm("ipAddress: " + ipAddress + ", serial: " + serial);
                // The outcome arrives in profileListener.
                AlexaRequestAction.getAlexaProfile(this, ipAddress, serial, profileListener);
            }
        } else {
            OnboardingManager.getInstance().genericMessage("Cannot get device IP address");
        }
    }

    /**
     * Handles the device's Alexa profile. When the name, client id, client secret and URL are all
     * present, it swaps the screen for the WebView and loads the login URL. Otherwise it reports
     * that no profile was available.
     */
    AmazonAlexaProfileListener profileListener = new AmazonAlexaProfileListener() {
        @Override
        public void onSuccess(AlexaProfileInfo info) {
            if (info != null && !TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.client_id) && !TextUtils.isEmpty(info.client_secret) && !TextUtils.isEmpty(info.url)) {
                runOnUiThread(() -> {
                    // The bar and fragment area are hidden so the WebView fills the screen until a
                    // code arrives.
                    layoutTop.setVisibility(View.GONE);
                    fragmentLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    WebSettings settings = webView.getSettings();
                    // JavaScript and DOM storage are switched on for the login page, and zoom is
                    // allowed.
                    settings.setJavaScriptEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setSupportZoom(true);
                    settings.setBuiltInZoomControls(true);
                    webView.requestFocus();

                    webView.setWebViewClient(new AlexaWebViewClient(new AmazonAlexaRequestListener() {
                        @Override
                        public void onSuccess(String code) {
                            // The normal layout is restored before the token exchange, so the
                            // spinner and the later phrase screen appear over the usual views.
                            layoutTop.setVisibility(View.VISIBLE);
                            fragmentLayout.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            getTokenByCode(info, code);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            OnboardingManager.getInstance().genericMessage(e.getMessage());
                        }
                    }));
                    // The login URL is built from the profile, and nothing is loaded when it comes
                    // back empty.
                    String url = AlexaRequestAction.getLoginUrl(info);
                    if(!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                });
            } else {
                OnboardingManager.getInstance().showAlways("Cannot get Alexa profile info");
            }
        }

        @Override
        public void onFailure(Exception e) {
            e.printStackTrace();
            OnboardingManager.getInstance().genericMessage(e.getMessage());

            // Toasts must be shown on the UI thread, and the listener may call back on another
            // thread.
            AmazonAccountFragmentActivity.this.runOnUiThread(() -> {
                Toast.makeText(AmazonAccountFragmentActivity.this,
                    "Error while attempting Amazon Login.",
                    Toast.LENGTH_SHORT).show();
            });
        }
    };

    /**
     * Swaps the authorization code for tokens. The spinner stays up until setToken succeeds; a
     * failure removes it and tells the user.
     */
    private void getTokenByCode(AlexaProfileInfo info, String code) {
        runOnUiThread(() -> SpinnerUtility.getInstance().displaySpinner("Alexa configuring"));
        // Success moves to the UI thread before setToken runs. Failure goes to signInFailed, which
        // moves to the UI thread itself.
        AlexaRequestAction.getAmazonAlexaTokenByCode(info, code, new AmazonAlexaTokenListener() {
            @Override
            public void onTokenSuccess(AlexaLoginItem loginItem) {
                AmazonAccountFragmentActivity.this.runOnUiThread(() -> setToken(loginItem));
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                OnboardingManager.getInstance().genericMessage(e.getMessage());
                signInFailed();
            }
        });
    }

    private void setToken(AlexaLoginItem loginItem) {
        String ip = this.accessory.currentIPAddress(false).replace("http://", "");
        // Set before the request, so when the phrase screen appears the right button finishes
        // instead of signing out.
        isLoggingIn = true;
        AlexaRequestAction.setAmazonAlexaToken(this, ip, loginItem, new AmazonAlexaRequestListener() {
            @Override
            public void onSuccess(String s) {
                AmazonAccountFragmentActivity.this.runOnUiThread(() -> {
                    SpinnerUtility.getInstance().removeSpinner();
                    showThingsToTry(false);
                });
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                OnboardingManager.getInstance().genericMessage(e.getMessage());
                signInFailed();
            }
        });
    }

    /**
     * Shared failure path for the token exchange and the token push. It can be called from any
     * thread.
     */
    void signInFailed() {
        runOnUiThread(() -> {
            SpinnerUtility.getInstance().removeSpinner();
            Toast.makeText(this, "Error while attempting Amazon Login.", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Puts the fragment in the container under the tag that the screen loaders later use to find
     * and remove it. It also pushes a back-stack entry with the same name.
     */
    void setFragment(Fragment targetFragment, String tag) {
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_layout, targetFragment, tag)
            .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .addToBackStack(tag)
            .commit();
    }

    /**
     * Opens the companion app by package name. If Utils.openApp returns false, it opens the store
     * page for that package instead.
     */
    void launchAlexaApp() {
        String packageName = "com.amazon.dee.app";
        if (!Utils.openApp(AppManager.getInstance().getApplicationContext(), packageName)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(browserIntent);
        }
    }

    /**
     * Watches the login redirect for an authorization code. Being static, it reaches the activity
     * only through the listener it is given.
     */
    private static final class AlexaWebViewClient extends WebViewClient {
        String strCode = "code=";
        String strScope = "&scope";
        boolean bHasCode = false;
        AmazonAlexaRequestListener listener;

        AlexaWebViewClient(AmazonAlexaRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The code is read once. After bHasCode is set, later pages whose URL contains "code="
            // are ignored.
            if (url.contains(strCode)) {
                if (!bHasCode) {
                    bHasCode = true;
                    // The code is the text between "code=" and "&scope". For
                    // "...?code=ABC&scope=x", start points at "code=", and adding its 5 characters
                    // gives "ABC".
                    int start = url.indexOf(strCode);
                    int end = url.indexOf(strScope);
                    String code = url.substring(start + strCode.length(), end);
                    if (listener != null) {
                        listener.onSuccess(code);
                    }
                    super.onPageFinished(view, url);
                }
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("Amazon Login SSL Error", error.toString());
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
