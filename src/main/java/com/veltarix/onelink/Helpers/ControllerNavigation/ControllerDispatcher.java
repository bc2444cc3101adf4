/*
 * Starts the app's top-level screens by class, with the task flags each one needs, using the
 * activity the tracker reports as on top as the context. At launch it picks the screen by sign-in
 * state and then closes the launch screen; the other entry points start one screen each.
 */
package com.veltarix.onelink.Helpers.ControllerNavigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.Views.ForgotPasswordActivity;
import com.veltarix.onelink.Views.SigninActivity;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.Views.SplashActivity;
import com.veltarix.onelink.Views.UpdatePasswordActivity;
import com.veltarix.onelink.Views.WelcomeActivity;

/**
 * Moves between the app's top-level screens. The welcome and main screens start a fresh task, so
 * Back never returns to the account screens; the account screens stack on the current one.
 */
public class ControllerDispatcher {

    /**
     * Routing at launch: a signed-in user goes straight to the main screen, anyone else to the
     * welcome screen. The launch screen itself is closed.
     */
    public static void showWithLaunchOptions(Object launchOptions) {
        if (UserManager.getInstance().isUserLoggedIn()) {
            showContent();
        } else {
            showWelcome();
        }
        // Read after the start request: the new screen is created later on the main thread, so the
        // top activity is still the screen that was showing.
        Activity top = LifeCycleManager.getInstance().topActivity;
        if (top instanceof SplashActivity) {
            top.finish();
        }
    }

    public static void showWelcome() {
        show(WelcomeActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void showContent() {
        show(SlideOutMenuActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Returns to a sign-in screen already on the stack (closing those above it) or opens one.
     */
    public static void showSignIn() {
        show(SigninActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static void showForgotPassword() {
        // No flags: the screen is pushed on top of the current one.
        show(ForgotPasswordActivity.class, 0);
    }

    public static void showUpdatePassword() {
        show(UpdatePasswordActivity.class, 0);
    }

    private static void show(Class<? extends Activity> screen, int flags) {
        Activity top = LifeCycleManager.getInstance().topActivity;
        // With no screen on top, the application context is the only one available.
        Context context = (top != null) ? top : Application.getInstance().getApplicationContext();
        Intent intent = new Intent(context, screen);
        intent.addFlags(flags);
        if (top == null) {
            // A start from a context that is not an activity needs a new task, so the flag is
            // added whenever there is no top screen; the welcome and main screens already carry
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
