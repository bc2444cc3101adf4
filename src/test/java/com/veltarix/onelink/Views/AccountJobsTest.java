package com.veltarix.onelink.Views;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.standin.Mailbox;
import com.veltarix.onelink.Managers.AccountController;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.Managers.enums.UserKeychainKeys;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.activities.JardenLegalTextWebViewActivity;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.UserAuthentication;
import com.veltarix.onelink.core.services.AWSConstants;
import com.veltarix.onelink.host.AppProcess;
import com.veltarix.onelink.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The account jobs as a new user does them: welcome, sign up, verify by the mailed link, sign in,
 * forgot and change password, sign out, and the session refresh at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * It has to pass the sign-up checks; the "short" password in
     * signUpChecksFieldsThenLeadsToSignIn is there to fail them.
     */
    private static final String PASSWORD = "Secret#123";
    private Host host;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
    }

    @Test
    public void welcomeNeedsTermsTickedAndLinksToThem() {
        host.launch();
        assertNotNull(host.waitFor(WelcomeActivity.class, 10000));
        host.tap("welcome_signup_btn");
        see(R.string.AcceptTsAndCs);
        host.tap("OK");
        host.tap("Sign In");
        see(R.string.AcceptTsAndCs);
        host.tap("OK");
        // Both refusals leave the user on the welcome screen; nothing opens until the terms box is
        // ticked.
        assertTrue(host.top() instanceof WelcomeActivity);
        host.tap("Terms");
        assertTrue(host.top() instanceof JardenLegalTextWebViewActivity);
    }

    @Test
    public void signUpChecksFieldsThenLeadsToSignIn() {
        openSignUp();
        // All three fields are wrong at once, so the single screen description must show all three
        // messages together.
        fill("not-an-email", "short", "other");
        host.tap("signup_btn");
        String screen = host.describe();
        assertTrue(screen, screen.contains("Please enter a valid email address")
                && screen.contains("Please enter a valid password") && screen.contains("Passwords do not match"));
        fill(EMAIL, PASSWORD, PASSWORD);
        host.tap("signup_btn");
        see(R.string.SIGN_UP_SUCCESSFUL);
        host.tap("OK");
        assertNotNull(host.waitFor(SigninActivity.class, 2000));
        // A user id is already in the keychain after sign-up, before any sign-in has taken place.
        assertNotNull(Keychain.getInstance().loadString(UserKeychainKeys.userID.toString()));
    }

    @Test
    public void signInOffersResendUntilVerifiedThenChecksPassword() {
        signUp();
        signIn(PASSWORD);
        see(R.string.USER_IS_NOT_CONFIRMED);
        host.tap(string(R.string.RESEND_VERIFICATION_LINK));
        see(R.string.RESEND_VERIFICATION_LINK_SUCCESSFUL);
        host.tap("OK");
        // There are two messages: the one mailed at sign-up and the one the resend produced.
        assertEquals(2, Mailbox.messages().size());
        // Following the latest link confirms the account. Only after that can a right password get
        // past the "not confirmed" answer.
        assertTrue(Mailbox.followLink(Mailbox.latestTo(EMAIL).link()).contains("confirmed"));
        signIn("Wrong#1234");
        see(R.string.INCORRECT_USERNAME_OR_PASSWORD);
        host.tap("OK");
        signIn(PASSWORD);
        assertNotNull(host.waitFor(SlideOutMenuActivity.class, 20000));
        // Reaching the main menu does not prove the cloud link is up, so the test waits for the
        // data manager to report connected.
        host.waitUntil(() -> OneLinkDataManager.getInstance().connectedToAWS() == AWSConstants.AWSConnectionState.connected);
        assertEquals(AWSConstants.AWSConnectionState.connected, OneLinkDataManager.getInstance().connectedToAWS());
    }

    @Test
    public void forgotPasswordMailsCodeThatSetsNewPassword() {
        signUp();
        Mailbox.followLink(Mailbox.latestTo(EMAIL).link());
        host.tap("Password");
        assertNotNull(host.waitFor(ForgotPasswordActivity.class, 2000));
        host.type("email", EMAIL);
        host.tap("send_btn");
        see(R.string.RESET_PASSWORD_REQUESTED);
        host.tap("OK");
        assertNotNull(host.waitFor(UpdatePasswordActivity.class, 2000));
        host.type("verificationCode", Mailbox.latestTo(EMAIL).code());
        host.type("password", "Newer#4567");
        host.type("confirmPassword", "Newer#4567");
        host.tap("change_btn");
        see(R.string.CHANGE_PASSWORD_SUCCESS);
        host.tap("OK");
        assertNotNull(host.waitFor(SigninActivity.class, 2000));
        // The old password must fail after the change, which shows the reset replaced it and did
        // not add a second one.
        signIn(PASSWORD);
        see(R.string.INCORRECT_USERNAME_OR_PASSWORD);
        host.tap("OK");
        signIn("Newer#4567");
        assertNotNull(host.waitFor(SlideOutMenuActivity.class, 20000));
        // The stored credentials, used to renew the session, hold the new password.
        String stored = Keychain.getInstance().loadString(UserKeychainKeys.authentication.toString());
        // Index 1 of the extracted credentials is the password. After a reset it must be the new
        // one, or the next start would renew the session with the old password.
        assertEquals("Newer#4567", new UserAuthentication(stored).extractCredentials()[1]);
    }

    @Test
    public void passwordResetThatFailsSaysSo() {
        // The mailed link is never followed here; that is the only difference from the successful
        // reset flow before the request is sent.
        signUp();
        host.tap("Password");
        host.type("email", EMAIL);
        host.tap("send_btn");
        see(R.string.RESET_PASSWORD_REQUEST_FAILED);
        host.tap("OK");
        assertTrue(host.top() instanceof ForgotPasswordActivity);
    }

    @Test
    public void signOutCallsBackAndNextStartShowsWelcome() {
        signUpVerifyAndSignIn();
        // the identity pool's id for the credentials loaded last, kept where the SDK keeps it
        SharedPreferences identity = RuntimeEnvironment.getApplication().getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE);
        // The SDK writes the identity id asynchronously, so the test waits until the preferences
        // file is non-empty before taking its snapshot.
        assertTrue(host.waitUntil(() -> !identity.getAll().isEmpty()));
        String usersIdentity = identity.getAll().toString();
        AccountController.getInstance().submit(AccountController.AccountRequestType.signOut);
        // Sign-out is submitted directly, without a tap, so a short run of the clock lets it
        // finish before the spinner, login state and stored e-mail are checked.
        host.waitMs(300);
        assertFalse(SpinnerUtility.getInstance().isDisplayed);
        assertFalse(UserManager.getInstance().isUserLoggedIn());
        assertNull(Keychain.getInstance().loadString(UserKeychainKeys.awsSignupEmail.toString()));
        // the credentials loaded after sign-out are a guest's, not the signed-out user's
        assertTrue(host.waitUntil(() -> !usersIdentity.equals(identity.getAll().toString())));
        restart();
        assertNotNull(host.waitFor(WelcomeActivity.class, 10000));
    }

    @Test
    public void nextStartRenewsTheSessionWithoutHoldingTheScreen() {
        signUpVerifyAndSignIn();
        // The 10000 ms limit covers the restart and the session renewal together. The menu has to
        // appear within it, which fails if renewal holds the screen until it finishes.
        long started = System.currentTimeMillis();
        restart();
        assertNotNull(host.waitFor(SlideOutMenuActivity.class, 10000));
        assertTrue(System.currentTimeMillis() - started < 10000);
        assertTrue(UserManager.getInstance().isUserLoggedIn());
        // An expiration is present only once renewed session credentials have been loaded into the
        // provider.
        assertNotNull(UserManager.getInstance().getCredentialProvider().getSessionCredentitalsExpiration());
    }

    // ---- steps ------------------------------------------------------------------------------

    private void openSignUp() {
        host.launch();
        assertNotNull(host.waitFor(WelcomeActivity.class, 10000));
        // Ticking the agreement first is what lets the sign-up button through;
        // welcomeNeedsTermsTickedAndLinksToThem shows the refusal without it.
        host.tap("i_agree");
        host.tap("welcome_signup_btn");
        assertNotNull(host.waitFor(SignupActivity.class, 2000));
    }

    private void fill(String email, String password, String confirm) {
        host.type("email", email);
        host.type("password", password);
        host.type("confirmPassword", confirm);
    }

    private void signUp() {
        openSignUp();
        fill(EMAIL, PASSWORD, PASSWORD);
        host.tap("signup_btn");
        see(R.string.SIGN_UP_SUCCESSFUL);
        host.tap("OK");
        assertNotNull(host.waitFor(SigninActivity.class, 2000));
    }

    /**
     * signIn does not wait for any result, so each caller checks for the dialog or screen it
     * expects next.
     */
    private void signIn(String password) {
        host.type("email", EMAIL);
        host.type("password", password);
        host.tap("signin_btn");
    }

    private void signUpVerifyAndSignIn() {
        signUp();
        Mailbox.followLink(Mailbox.latestTo(EMAIL).link());
        signIn(PASSWORD);
        assertNotNull(host.waitFor(SlideOutMenuActivity.class, 20000));
    }

    /** The app's process ends and the user starts it again from the launcher. */
    private void restart() {
        // The process ends before the new host exists, so nothing from the old run's screens
        // reaches the next launch.
        AppProcess.end();
        host = new Host(new File("target/screens"));
        host.launch();
    }

    private void see(int text) {
        String wanted = string(text);
        // The check is repeated after the wait, so a timeout fails with the wanted text and a dump
        // of the whole screen, not just a bare false.
        host.waitUntil(() -> host.describe().contains(wanted));
        if (!host.describe().contains(wanted)) fail("no \"" + wanted + "\" on\n" + host.describe());
    }

    /**
     * The text is resolved from the application's resources, so it matches whatever string the app
     * itself shows.
     */
    private static String string(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getString(id);
    }
}
