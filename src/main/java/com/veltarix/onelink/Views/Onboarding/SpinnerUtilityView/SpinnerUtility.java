/*
 * Keeps one lazily created spinner overlay and shows it over the current top activity's content
 * view, blocking touches on that window while it is up. displaySpinner and removeSpinner post
 * their work to the top activity's UI thread. The internal methods then attach or detach the view,
 * set or clear FLAG_NOT_TOUCHABLE, run the fades and report each change to the onboarding manager.
 * isDisplayed decides whether a display call attaches the overlay or only changes its text.
 */
package com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OnboardingManager;

public class SpinnerUtility {
    private static SpinnerUtility instance;

    public boolean isDisplayed = false;

    Activity rootViewController;

    private SpinnerUtilityView spinner;

    /**
     * Throws if an instance already exists, so getInstance is the only way to get one.
     */
    private SpinnerUtility() {
        if (instance != null) {
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }

        loadViewFromNib();
    }

    /**
     * The first call creates the instance, which builds its spinner view with the application
     * context.
     */
    public static SpinnerUtility getInstance() {
        if (instance == null) {
            instance = new SpinnerUtility();
        }
        return instance;
    }

    void loadViewFromNib() {
        spinner = new SpinnerUtilityView(Application.getInstance().getApplicationContext());
    }

    /**
     * The view is removed from the previous activity's content layout first, since a view can have
     * only one parent. It is then added full size to the current top activity, raised above its
     * siblings and set to alpha 0 so that fadeIn starts from invisible.
     */
    void addToRootViewController() {
        if (rootViewController != null) {
            FrameLayout rootLayout = rootViewController.findViewById(android.R.id.content);
            rootLayout.removeView(spinner);
        }
        rootViewController = LifeCycleManager.getInstance().topActivity;
        if (rootViewController != null) {
            FrameLayout rootLayout = rootViewController.findViewById(android.R.id.content);
            rootLayout.addView(spinner, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.bringChildToFront(spinner);
            spinner.loadSpinnerView();
        }
    }

    public void displaySpinner() { displaySpinner(null); }
    public void displaySpinner(final String text) {
        // Nothing happens when there is no top activity, because the work must run on its UI
        // thread.
        final Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity != null) {
            topActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    internalDisplaySpinner(text);
                }
            });
        }
    }

    void internalDisplaySpinner(String text) {
        // When the spinner is already shown, only the text changes and the manager gets
        // spinnerTextUpdated; the overlay is not attached or faded in again.
        if (isDisplayed) {
            setText(text);
            OnboardingManager.getInstance().spinnerTextUpdated(text);
        } else {
            isDisplayed = true;
            addToRootViewController();
            if (rootViewController != null) {
                // The window stops receiving touches while the spinner is up;
                // internalRemoveSpinner clears this flag.
                rootViewController.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            spinner.fadeIn();
            setText(text);
            OnboardingManager.getInstance().spinnerDisplayed(text);
        }
    }

    private void setText(String text) {
        // A null text shows an empty label.
        String spinnerText = "";
        if (text != null) {
            spinnerText = text;
        }
        spinner.spinnerTextLabel.setText(spinnerText);
    }

    public void removeSpinner() {
        final Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity != null) {
            topActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    internalRemoveSpinner();
                }
            });
        }
    }

    void internalRemoveSpinner() {
        // The touch flag is cleared at once, but the view is detached only after the 500 ms
        // fade-out ends, from whichever activity is rootViewController at that moment.
        isDisplayed = false;
        if (rootViewController != null) {
            rootViewController.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        spinner.fadeOutWithCompletion(() -> {
            if (rootViewController != null) {
                FrameLayout rootLayout = rootViewController.findViewById(android.R.id.content);
                rootLayout.removeView(spinner);
            }
        });

        // The manager is told right away, before the fade-out has finished.
        OnboardingManager.getInstance().spinnerRemoved();
    }
}
