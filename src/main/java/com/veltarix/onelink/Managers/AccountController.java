/*
 * Drives the account screens and account requests. transition records a request type, then shows
 * the welcome or main content screen, or opens SignupActivity from the top activity with the type
 * as an extra. submit runs the matching UserManager call behind a spinner. When the callback
 * returns, it builds a dialog from R.layout.dialog on whatever activity is on top, showing either
 * a success text or the error's message. Success often moves on to the next screen, such as sign
 * in after sign-up, update password after reset, or main content after sign in. requestType and
 * initiatingController are state shared across calls on the single instance.
 */
package com.veltarix.onelink.Managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltarix.onelink.Helpers.ControllerNavigation.ControllerDispatcher;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.Views.SignupActivity;

import java.util.Objects;

/**
 * manages account related states
 */
public class AccountController {
    /**
     * transition and submit each act on only some of these values; the rest fall through to a
     * default branch.
     */
    public enum AccountRequestType {
        createNamedUser,
        signIn,
        signOut,
        skipSignIn,
        verifyEmail,
        resetPassword,
        updatePassword,
        resendVerificationLink,
        welcome
    }

    /**
     * The type most recently passed to transition; it starts as createNamedUser and is set before
     * the switch runs.
     */
    AccountRequestType requestType;

    @SuppressLint("StaticFieldLeak")
    private static AccountController instance;

    /**
     * A second direct construction, possible within this package, throws once an instance exists;
     * getInstance is not synchronized, so it relies on being called from one thread.
     */
    AccountController() {
        // default to createNamedUser
        requestType = AccountRequestType.createNamedUser;

        if (instance != null){
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }
    }

    public static AccountController getInstance() {
        if(instance == null) {
            instance = new AccountController();
        }
        return instance;
    }

    /**
     * The activity that was on top when SignupActivity was last launched; only transition's
     * default branch sets it, and moveToMainView reads it.
     */
    private Activity initiatingController;

    public void transition(AccountRequestType accountRequestType) {
        requestType = accountRequestType;

        switch (requestType) {
            case welcome: {
                ControllerDispatcher.showWelcome();
                break;
            }
            // Terms are marked accepted before content is shown, so skipping sign-in still records
            // acceptance.
            case skipSignIn: {
                UserManager.getInstance().markTermsAccepted();
                ControllerDispatcher.showContent();
                break;
            }
            // Only records the type; no screen is shown.
            case verifyEmail:
                break;
            default: {
                // Covers createNamedUser, signIn, signOut, resetPassword, updatePassword and
                // resendVerificationLink. With no top activity, nothing is launched, terms are not
                // marked and initiatingController keeps its old value.
                Activity controller = LifeCycleManager.getInstance().topActivity;

                if (controller != null) {
                    UserManager.getInstance().markTermsAccepted();
                    initiatingController = controller;

                    Intent intent = new Intent(controller, SignupActivity.class);

                    // Enums are Serializable, so the type travels as a serializable extra under
                    // this key.
                    intent.putExtra("accountRequestType", requestType);

                    controller.startActivity(intent);
                }

                break;
            }
        }
    }

    public void submit(AccountRequestType doRequest){
        submit(doRequest, null);
    }

    /**
     * param is read only by updatePassword, where it is cast to String and handed to verifyCode;
     * every other case ignores it.
     */
    public void submit(AccountRequestType doRequest, Object param) {
        switch (doRequest) {
            case createNamedUser: {
                SpinnerUtility.getInstance().displaySpinner();

                // save values to keychain before signing up
                UserManager.getInstance().currentUser.saveValuesToKeychain();
                // A null error means sign-up succeeded; the dialog is built only if an activity is
                // on top when the callback runs.
                UserManager.getInstance().signupWithUser((result, error) -> {

                    Activity activity = LifeCycleManager.getInstance().topActivity;

                    if (activity != null) {
                        // The inflater uses the application context, while the builder uses the
                        // activity so that OLDialogTheme and the window token come from it.
                        Context context = activity.getApplicationContext();

                        if (context != null) {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View v1 = inflater.inflate(R.layout.dialog, null);
                            TextView title = v1.findViewById(R.id.title);
                            TextView message = v1.findViewById(R.id.message);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OLDialogTheme);
                            builder.setCancelable(true);
                            builder.setView(v1);

                            if (error == null) {
                                title.setText(R.string.SIGN_UP_SUCCESSFUL);
                                message.setText(R.string.SIGN_UP_CHECK_EMAIL_FOR_CONFIRMATION);
                            } else {
                                title.setText(R.string.SIGN_UP_FAILED);
                                message.setText(error.getMessage());
                            }

                            builder.setPositiveButton(R.string.OK,
                                    (dialog, id) -> {
                                        dialog.dismiss();
                                        // Only a successful sign-up moves to the sign-in screen
                                        // once the dialog is dismissed; after a failure the user
                                        // stays where they are.
                                        if (error == null) {
                                            ControllerDispatcher.showSignIn();
                                        }
                                    });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            SpinnerUtility.getInstance().removeSpinner();
                        }
                    }
                });
                break;
            }
            case signIn: {
                SpinnerUtility.getInstance().displaySpinner();
                UserManager.getInstance().login(UserManager.getInstance().currentUser, error -> {
                    if (error == null) {
                        // sign in successful
                        UserManager.getInstance().updateUserState();

                        // save user values to keychain
                        UserManager.getInstance().currentUser.saveValuesToKeychain();

                        OneLinkDataManager.getInstance().connectToAWS();

                        moveToMainView();
                    } else {
                        // sign in failed
                        Activity activity = LifeCycleManager.getInstance().topActivity;

                        if (activity == null) {
                            return;
                        }

                        Context context = activity.getApplicationContext();

                        if (context == null) {
                            return;
                        }

                        LayoutInflater inflater = LayoutInflater.from(context);
                        View v1 = inflater.inflate(R.layout.dialog, null);
                        TextView title = v1.findViewById(R.id.title);
                        TextView message = v1.findViewById(R.id.message);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OLDialogTheme);
                        builder.setCancelable(true);
                        builder.setView(v1);

                        title.setText(R.string.SIGN_IN_FAILED);

                        // The error message is matched against exact exception names; anything
                        // else falls to default.
                        switch (error.getMessage()) {
                            case "NotAuthorizedException":
                                message.setText(R.string.INCORRECT_USERNAME_OR_PASSWORD);
                                break;
                            case "UserNotFoundException":
                                message.setText(R.string.USER_DOES_NOT_EXIST);
                                break;
                            case "UserNotConfirmedException":
                                message.setText(R.string.USER_IS_NOT_CONFIRMED);
                                // An unconfirmed user gets an extra button that re-enters submit
                                // with resendVerificationLink, so this dialog shows two buttons.
                                builder.setPositiveButton(R.string.RESEND_VERIFICATION_LINK,
                                        (dialog, id) -> submit(AccountController.AccountRequestType.resendVerificationLink, null));
                                break;
                            default:
                                // Connection failures are recognised by this message prefix and
                                // replaced with a localized text; other messages are shown as they
                                // are.
                                if (error.getMessage().startsWith("Unable to execute HTTP")) {
                                    message.setText(R.string.UNABLE_TO_CONNECT_TO_ONELINK_SERVER);
                                } else {
                                    message.setText(error.getMessage());
                                }
                                break;
                        }

                        AlertDialog alertDialog;

                        builder.setNegativeButton(R.string.OK,
                                (dialog, id) -> dialog.dismiss());

                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                    // Runs after both the success path and a shown failure dialog.
                    SpinnerUtility.getInstance().removeSpinner();
                });
                break;
            }

            case signOut: {
                SpinnerUtility.getInstance().displaySpinner();
                // The spinner is removed whatever the outcome; this case does no navigation.
                UserManager.getInstance().signOut((error) -> SpinnerUtility.getInstance().removeSpinner());
                break;
            }

            case resendVerificationLink: {
                SpinnerUtility.getInstance().displaySpinner();

                // The link is resent for the current user, and the dialog reuses the sign-up
                // confirmation text on success.
                UserManager.getInstance().resendVerificationLink(UserManager.getInstance().currentUser, error -> {
                    Activity activity = LifeCycleManager.getInstance().topActivity;

                    if (activity != null) {
                        Context context = activity.getApplicationContext();

                        if (context != null) {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View v1 = inflater.inflate(R.layout.dialog, null);

                            TextView title = v1.findViewById(R.id.title);
                            TextView message = v1.findViewById(R.id.message);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OLDialogTheme);
                            builder.setCancelable(true);
                            builder.setView(v1);

                            if (error == null) {
                                title.setText(R.string.RESEND_VERIFICATION_LINK_SUCCESSFUL);
                                message.setText(R.string.SIGN_UP_CHECK_EMAIL_FOR_CONFIRMATION);
                            } else {
                                title.setText(R.string.RESEND_VERIFICATION_LINK_FAILED);
                                message.setText(error.getMessage());
                            }

                            builder.setPositiveButton(R.string.OK,
                                    (dialog, id) -> dialog.dismiss());

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            SpinnerUtility.getInstance().removeSpinner();
                        }
                    }
                });
                break;
            }

            case updatePassword: {
                SpinnerUtility.getInstance().displaySpinner();

                // On success only the title is set, so the message view keeps the layout's own
                // text.
                UserManager.getInstance().verifyCode((String) param, (data, error) -> {
                    Activity activity = LifeCycleManager.getInstance().topActivity;

                    if (activity != null) {
                        Context context = activity.getApplicationContext();

                        if (context != null) {
                            LayoutInflater inflater = LayoutInflater.from(context);

                            View v1 = inflater.inflate(R.layout.dialog, null);
                            TextView title = v1.findViewById(R.id.title);
                            TextView message = v1.findViewById(R.id.message);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OLDialogTheme);

                            builder.setCancelable(true);
                            builder.setView(v1);

                            if (error == null) {
                                title.setText(R.string.CHANGE_PASSWORD_SUCCESS);
                            } else {
                                title.setText(R.string.CHANGE_PASSWORD_FAILED);
                                message.setText(error.getMessage());
                            }

                            builder.setPositiveButton(R.string.OK,
                                    (dialog, id) -> {
                                        // After a successful change, OK leads to sign in before
                                        // the dialog is dismissed.
                                        if (error == null) {
                                            ControllerDispatcher.showSignIn();
                                        }
                                        dialog.dismiss();
                                    });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            SpinnerUtility.getInstance().removeSpinner();
                        }
                    }
                });
                break;
            }

            case resetPassword: {
                SpinnerUtility.getInstance().displaySpinner();
                // A successful request sends OK to the update-password screen, whose submit then
                // arrives in the updatePassword case with the code.
                UserManager.getInstance().resetPassword((data, error) -> {
                    Activity activity = LifeCycleManager.getInstance().topActivity;

                    if (activity != null) {
                        Context context = activity.getApplicationContext();

                        if (context != null) {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View v1 = inflater.inflate(R.layout.dialog, null);

                            TextView title = v1.findViewById(R.id.title);
                            TextView message = v1.findViewById(R.id.message);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OLDialogTheme);

                            builder.setCancelable(true);
                            builder.setView(v1);

                            if (error == null) {
                                // Reading the string through resources gives the same text as
                                // passing the resource id to setText.
                                title.setText(context.getResources().getString(R.string.RESET_PASSWORD_REQUESTED));
                                message.setText(context.getResources().getString(R.string.CHECK_EMAIL_FOR_VERIFICATION_CODE));
                            } else {
                                title.setText(context.getResources().getString(R.string.RESET_PASSWORD_REQUEST_FAILED));
                                message.setText(error.getMessage());
                            }

                            builder.setPositiveButton(R.string.OK,
                                    (dialog, id) -> {
                                        if (error == null) {
                                            ControllerDispatcher.showUpdatePassword();
                                        }
                                        dialog.dismiss();
                                    });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            SpinnerUtility.getInstance().removeSpinner();
                        }
                    }
                });
                break;
            }

            // skipSignIn, verifyEmail and welcome do nothing in submit; they are handled only by
            // transition.
            default:
                break;
        }
    }

    /**
     * initiatingController is matched by simple class name, so a null controller, which means
     * SignupActivity was never launched through transition, takes the else branch.
     */
    void moveToMainView() {
        // Both paths currently lead to the main content
        if (initiatingController != null && Objects.equals(initiatingController.getClass().getSimpleName(), "WelcomeActivity")) {
            ControllerDispatcher.showContent();
        } else {
            ControllerDispatcher.showContent();
        }
    }
}
