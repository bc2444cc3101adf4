/*
 * Keeps the app's signed-in user and its AWS credentials: it builds a Cognito user pool and a
 * caching credentials provider, and blocks the first getInstance caller until asynchronous session
 * and credential work installs that provider. Login, sign-up, verification, password reset and
 * sign-out each run the Cognito call on a worker thread and report to a callback on the main
 * thread or the top activity. The shared state is currentUser, whose token feeds the provider
 * logins, together with awsCredentialProvider, sessionCredentialsExpiration and currentState. A
 * self-rearming five-minute RxJava timer, and each return to the foreground, refresh the pool
 * session when less than ten minutes of credential life remain.
 */
package com.veltarix.onelink.Managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;
import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.DB.DataStorage;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.enums.UserKeychainKeys;
import com.veltarix.onelink.Managers.enums.UserState;
import com.veltarix.onelink.Managers.interfaces.CompletionCallback;
import com.veltarix.onelink.Managers.interfaces.CompletionHandlerCallback;
import com.veltarix.onelink.Managers.interfaces.LoginCompletionCallback;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.User;
import com.veltarix.onelink.core.models.UserAuthentication;
import com.veltarix.onelink.core.services.AWSConstants;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;
import com.veltarix.onelink.core.services.OneLinkUserManagementRouter;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as a lifecycle listener only at the end of setupUserManager, so foreground
 * refreshes start only after setup.
 */
public class UserManager implements LifeCycleManager.AppLifeCycleListener {

    private static final String LOG_TAG = UserManager.class.getSimpleName();
    /**
     * Ten minutes in milliseconds; a session is refreshed once less than this remains before the
     * credentials expire.
     */
    private static final int COGNITO_USER_REFRESH_WINDOW = 600000;
    /**
     * With the 3-second sleep in setupUserManager, this bounds the setup wait to about 10 × 3 = 30
     * seconds.
     */
    private static final int MAX_RETRIES_FOR_CREDENTIAL_PROVIDER_REFRESH = 10;

    /**
     * Null means the expiry is unknown; userSessionNeedsRefresh then returns false, so the timer
     * does nothing until an expiry is stored.
     */
    private Date sessionCredentialsExpiration = null;
    private CognitoUserPool awsUserPool;
    private CognitoCachingCredentialsProvider awsCredentialProvider;
    private SharedPreferences preferences;

    /**
     * May return null while setup is still running or after the wait ran out; the gap is reported
     * but the null is still returned.
     */
    public CognitoCachingCredentialsProvider getCredentialProvider() {
        if (awsCredentialProvider == null) {
            OnboardingManager.getInstance().awsError("awsCredentialProvider was not yet ready when requested");
        }
        return awsCredentialProvider;
    }

    /**
     * setupUserManager and getInstance poll this field, so installing a provider here is what ends
     * their waits. The expiry is loaded only when unknown, so a caller that already stored it
     * skips the extra network read.
     */
    private void setAwsCredentialProvider(CognitoCachingCredentialsProvider cp) {
        awsCredentialProvider = cp;
        if (sessionCredentialsExpiration == null) loadSessionCredentialsExpiration();
        resetCredentialsRefreshTimer();
    }

    /**
     * Non-null while a check is scheduled; periodicallyCheckCredentials uses it to avoid
     * scheduling a second timer.
     */
    private Disposable refreshTimer = null;
    private void resetCredentialsRefreshTimer() {
        // The pending timer has to be disposed and cleared first, or the guard in
        // periodicallyCheckCredentials would return and the old schedule would stay in place.
        if (refreshTimer != null) { refreshTimer.dispose(); refreshTimer = null; }
        periodicallyCheckCredentials();
    }

    private void periodicallyCheckCredentials() {
        // Without a provider no timer is armed; the next setAwsCredentialProvider call starts the
        // loop.
        if (awsCredentialProvider == null || refreshTimer != null) return;

        // A one-shot five-minute timer on the computation scheduler; each run schedules the next
        // one, so together they form a repeating check.
        refreshTimer = Completable
                .timer(5 * 60 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe(() -> {
                    // Cleared before the rescheduling calls below, because
                    // periodicallyCheckCredentials returns early while this field is set.
                    refreshTimer = null;
                    if (userSessionNeedsRefresh()) {
                        // The next check is armed only after the refresh callable has returned, so
                        // refreshes do not overlap through this loop.
                        refreshUserCurrentSession().subscribe(this::periodicallyCheckCredentials); // subscribe again on completion
                    } else {
                        periodicallyCheckCredentials();
                    }
                });
    }

    /**
     * Non-null while an expiry load is in flight, so at most one load runs at a time through this
     * method; it is cleared in the finally block so a later call can load again.
     */
    private Disposable loadingSessionCredentials = null;
    private void loadSessionCredentialsExpiration() {
        if (loadingSessionCredentials != null) return;
        loadingSessionCredentials = Completable
                .fromCallable(() ->{
                    try {
                        // getCredentials makes sure the provider holds credentials before their
                        // expiration is read; with no provider the stored expiry is left as it is.
                        if (awsCredentialProvider != null) {
                            awsCredentialProvider.getCredentials();
                            setSessionCredentialsExpiration(awsCredentialProvider.getSessionCredentitalsExpiration());
                        }
                    } catch (Exception err) {
                        // A failure is only logged; the previously stored expiry stays, which may
                        // be null.
                        Log.e(LOG_TAG, "loadSessionCredentials", err);
                    } finally {
                        loadingSessionCredentials = null;
                    }
                    return null;
                })
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    private void setSessionCredentialsExpiration(Date expiry) {
        Log.d(LOG_TAG, "session expiration: " + ((expiry == null) ? "<null>" : expiry.toString()));
        sessionCredentialsExpiration= expiry;
    }

    public String priorityUserId() {
        // Null when no current user object exists; otherwise the id may itself still be null
        // before a login.
        return (currentUser != null) ? currentUser.id : null;
    }

    public UserState currentUserState() { return currentState; }
    /**
     * Stays noUserExists until updateUserState runs at the end of setupUserManager.
     */
    private UserState currentState = UserState.noUserExists;

    /**
     * True only for namedUserLoggedIn, which updateUserState sets when both token and id are
     * present.
     */
    public boolean isUserLoggedIn() { return currentState == UserState.namedUserLoggedIn; }

    /**
     * The provider field is nulled first so that getInstance and setupUserManager keep waiting
     * until one of the async paths below installs a provider. Both paths end in
     * setAwsCredentialProvider, either through startNewLogin, through refreshCredentials, or
     * directly when a session refresh fails for another reason than a rejected session.
     */
    private void setupCredentialProvider() {
        Log.d(LOG_TAG, "setting up credentials provider");
        awsCredentialProvider = null;
        // A fresh provider is built on each call, but it is published only by one of the
        // asynchronous paths below.
        CognitoCachingCredentialsProvider acp = createCredentialsProvider();
        CognitoUser cognitoUser = awsUserPool.getCurrentUser();
        String userId = cognitoUser.getUserId();
        // A null user id means the pool has no cached user, so there is no session to refresh and
        // the local user is reset instead.
        if (userId == null) {
            Completable
                    .fromCallable(() -> {
                        try { startNewLogin(acp); } catch (Exception err) { Log.e(LOG_TAG, "startNewLogin", err); }
                        return null;
                    })
                    .subscribeOn(Schedulers.computation())
                    .subscribe();
            // Reported even though the path goes on; startNewLogin still installs an
            // unauthenticated provider.
            OnboardingManager.getInstance().awsError("currentUser is null in setupCredentialProvider()");
        }
        else {
            Log.d(LOG_TAG, "user id: " + userId);
            // A cached pool user exists, so its session is refreshed on a computation thread while
            // setupUserManager polls for the provider.
            Completable
                    .fromCallable(() -> {
                        try { refreshUserSession(acp); } catch (Exception err) { Log.e(LOG_TAG, "refreshUserSession", err); }
                        return null;
                    })
                    .subscribeOn(Schedulers.computation())
                    .subscribe();
        }
    }

    /**
     * Asks the pool for the cached user's session. On success the provider logins are refreshed;
     * when the session is rejected the local user is reset through startNewLogin, which still
     * installs the provider. Other failures install the provider as it stands.
     */
    private void refreshUserSession(CognitoCachingCredentialsProvider acp) {
        Log.d(LOG_TAG, "Refreshing user session...");

        AuthenticationHandler gotUserHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                Log.d(LOG_TAG, "User session success: " + userSession.getIdToken());
                // currentUser is given the new id and token first, because refreshCredentials
                // builds its provider logins from currentUser.token.
                updateUserWithCognitoSession(userSession, currentUser);
                // The credentials refresh calls the network, so it runs on its own computation
                // thread rather than inside the pool callback.
                Completable
                        .fromCallable(() -> { refreshCredentials(acp); return null;})
                        .subscribeOn(Schedulers.computation())
                        .subscribe();
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String s) {
                Log.d("AuthenticationHandler", "getAuthenticationDetails password for userId " + s);
                // When the pool asks for the password, the stored authentication is decoded and
                // its second element is used as the password; with no authentication, or fewer
                // than two elements, no details are set.
                if (currentUser.authentication != null) {
                    UserAuthentication auth = new UserAuthentication(currentUser.authentication);
                    String emailandpassword[] = auth.extractCredentials();
                    if (emailandpassword.length > 1){

                        AuthenticationDetails authDetails = new AuthenticationDetails(s, emailandpassword[1], null);
                        authenticationContinuation.setAuthenticationDetails(authDetails);

                    }
                }
                // The task is continued on every path, with or without details, so the pool can
                // finish with success or failure.
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
                Log.d("AuthenticationHandler", "getMFACode");
                // The MFA step is continued without a code.
                multiFactorAuthenticationContinuation.continueTask();
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation challengeContinuation) {
                Log.d("AuthenticationHandler", "authenticationChallenge");
                // Challenges are continued without an answer.
                challengeContinuation.continueTask();
            }

            @Override
            public void onFailure(Exception exception) {
                OnboardingManager.getInstance().awsError("AuthenticationHandler onFailure");
                OnboardingManager.getInstance().awsError("AuthenticationHandler" + (exception.getClass().getSimpleName()));
                OnboardingManager.getInstance().awsError("AuthenticationHandler" + exception.getMessage());
                Log.e(LOG_TAG, "Error getting user session", exception );
                // Failures other than a rejected session, such as network errors, keep the cached
                // identity and install the provider unchanged; only NotAuthorizedException resets
                // the user through startNewLogin.
                if (!(exception instanceof NotAuthorizedException)) {
                    setAwsCredentialProvider(acp);
                    return;
                }
                Completable
                        .fromCallable(() -> {
                            try { startNewLogin(acp); } catch (Exception err) { Log.e(LOG_TAG, "startNewLogin", err); }
                            return null;
                        })
                        .subscribeOn(Schedulers.computation())
                        .subscribe();
            }
        };

        // The session is asked for the pool's cached current user, not for currentUser.email.
        CognitoUser cognitoUser = awsUserPool.getCurrentUser();
        cognitoUser.getSession(gotUserHandler);
    }

    /**
     * Turns currentUser's token into provider logins and refreshes the provider. Every branch ends
     * by installing acp: directly on success or on a general error, and through startNewLogin on a
     * rejected token.
     */
    private void refreshCredentials(CognitoCachingCredentialsProvider acp) {
        // A null map from currentUserLoginsMap makes the loop below throw, which ends in the
        // general catch, so the provider is installed as it stands.
        Map<String, String> logins = currentUserLoginsMap();

        try {
            OnboardingManager.getInstance().aws("refreshCredentials calling setLogins for logged in user");

            // logging the provider names
            for (Map.Entry<String, String> entry : logins.entrySet()) {
                OnboardingManager.getInstance().aws("providerName: " + entry.getKey());
            }

            // The logins are set before refresh, so the refreshed credentials belong to the
            // authenticated identity. The expiry is stored before installing the provider, so
            // setAwsCredentialProvider does not load it again.
            acp.setLogins(logins);
            // Try to use the tokens, if expired, will throw
            // NotAuthorizedException Exception
            acp.refresh();
            setSessionCredentialsExpiration(acp.getSessionCredentitalsExpiration());
            setAwsCredentialProvider(acp);
            Log.d(LOG_TAG, "credentials refreshed");
        } catch (NotAuthorizedException | com.amazonaws.services.cognitoidentity.model.NotAuthorizedException | com.amazonaws.services.cognitosync.model.NotAuthorizedException e) {
            // Expired or invalid tokens, start a new login
            startNewLogin(acp);
            OnboardingManager.getInstance().awsError("NotAuthorizedException: " + e.getLocalizedMessage());
        } catch (Exception e) {
            // Any other error keeps the provider with whatever credentials it already holds.
            OnboardingManager.getInstance().awsError("Exception: " + e.getLocalizedMessage());
            OnboardingManager.getInstance().awsError("Using default awsCredentialProvider");
            setAwsCredentialProvider(acp);
        }
    }

    /**
     * Signs out the cached pool user, resets currentUser and clears the cached credentials.
     * Because the expiry is set to null first, setAwsCredentialProvider loads a fresh expiry for
     * the now unauthenticated identity.
     */
    private void startNewLogin(CognitoCachingCredentialsProvider acp) {
        CognitoUser cognitoUser = awsUserPool.getCurrentUser();
        String userId = cognitoUser.getUserId();

        // delete any locally stored tokens
        if (userId != null) {
            // Only a cached pool user has local tokens to drop.
            cognitoUser.signOut();
        }
        currentUser.resetUser();
        acp.clearCredentials();
        sessionCredentialsExpiration = null;

        setAwsCredentialProvider(acp);
    }

    /**
     * Each call returns a new provider bound to the application context, the identity pool id and
     * the region.
     */
    private CognitoCachingCredentialsProvider createCredentialsProvider() {
        // Initialize the AWS Credential provider
        CognitoCachingCredentialsProvider acp = new CognitoCachingCredentialsProvider(
                Application.getInstance().getApplicationContext(), // Context
                AWSConstants.CognitoIdentityPoolId(), // COGNITO identity pool id
                AWSConstants.AwsRegion);          // AWS region

        return acp;
    }

    /**
     * Public and replaced by a new object in signOut, so a reference kept elsewhere still points
     * to the old user after sign-out.
     */
    public User currentUser = new User();
    /**
     * Only checked for null in verifyEmail; it is not read anywhere else here.
     */
    public String emailVerificationKey = null;

    /**
     * Only the token's presence is checked, not its expiry: the map has to be non-null, non-empty
     * and hold an Authorization entry.
     */
    private boolean isCurrentUserTokenValid() {
        Map<String, String> tokenMap = currentUser.token;
        boolean isTokenValid = (tokenMap != null) && !tokenMap.isEmpty() && (tokenMap.get("Authorization") != null);
        return isTokenValid;
    }

    /**
     * Returns a one-entry map from the user pool's provider name to the bare token, or null when
     * currentUser has no usable token. For example, an Authorization value of "Token abc" gives a
     * map from "cognito-idp.<region>.amazonaws.com/<pool id>" to "abc".
     */
    private Map<String, String> currentUserLoginsMap() {
        String finalTokenString = null;
        String finalProviderName = null;

        if (isCurrentUserTokenValid()) {
            final String Authorization = "Authorization";
            final String Token = "Token ";
            String tokenString = currentUser.token.get(Authorization);
            // The prefix is stripped only when present, so a value without it is used whole.
            if (tokenString.startsWith(Token)) {
                tokenString = tokenString.substring(Token.length(), tokenString.length());
            }
            finalTokenString = tokenString;

            finalProviderName = "cognito-idp." + AWSConstants.AwsRegion.getName() + ".amazonaws.com/"
                    + awsUserPool.getUserPoolId();

            Log.d(LOG_TAG, "providerName: " + finalProviderName);
        } else {
            // reset provider and token
            finalProviderName = null;
            finalTokenString = null;
            // This branch only reports which check failed (null map, empty map or no Authorization
            // entry); the result is null in each case.
            Map<String, String> tokenMap = currentUser.token;
            if (tokenMap == null) {
                OnboardingManager.getInstance().awsError("tokenMap null in currentUserLoginsMap()");
            } else if (tokenMap.isEmpty()) {
                OnboardingManager.getInstance().awsError("tokenMap.isEmpty in currentUserLoginsMap()");
            } else {
                String authorizationToken = tokenMap.get("Authorization");
                if (authorizationToken == null) {
                    OnboardingManager.getInstance().awsError("tokenMap has no 'Authorization' kvp in currentUserLoginsMap()");
                }
            }
        }

        // Null rather than an empty map marks the case of no logins.
        Map<String, String> logins = null;
        if ((finalTokenString != null) && (finalProviderName != null)) {
            logins = new HashMap<String, String>();
            logins.put(finalProviderName, finalTokenString);
        }
        return logins;
    }

    /**
     * Runs on the thread of the first getInstance caller and blocks it while the provider is set
     * up asynchronously.
     */
    private void setupUserManager() {

        awsUserPool = new CognitoUserPool(
                Application.getInstance().getApplicationContext(),
                AWSConstants.CognitoUserPoolId(), // COGNITO user pool id
                AWSConstants.CognitoUserPoolClientId(), //COGNITO user pool client id,
                AWSConstants.CognitoUserPoolClientSecret(), //COGNITO user pool client secret,
                AWSConstants.AwsRegion);

        // Returns at once; the provider appears later from a computation thread.
        setupCredentialProvider();

        // The count starts at 1 and goes up before each 3-second sleep. For example, a provider
        // that arrives during the second sleep leaves the count at 3. It passes 10 only after the
        // tenth sleep, which brings up the alert.
        int waitLoopCount = 1;
        while ((awsCredentialProvider == null) && (waitLoopCount <= MAX_RETRIES_FOR_CREDENTIAL_PROVIDER_REFRESH)) {
            OnboardingManager.getInstance().aws("Waiting for setupCredentialsProvider() to complete... " + waitLoopCount + ". Waiting 3 seconds...");
            waitLoopCount++;
            try
            {
                Thread.sleep(3000); // wait 3 seconds
            }
            catch(InterruptedException e)
            {
                // An interruption is only printed; the loop goes on and the pass still counts.
                e.printStackTrace();
            }
        }
        OnboardingManager.getInstance().aws("AWS wait loops: " + waitLoopCount);
        if (waitLoopCount > MAX_RETRIES_FOR_CREDENTIAL_PROVIDER_REFRESH) {
            OnboardingManager.getInstance().showAlways("Unable to connect to Onelink server. Please check WiFi. If this problem persists, please restart the app.");
            OnboardingManager.getInstance().awsError("Abandoning wait for setupCredentialsProvider() to complete after " + waitLoopCount + " waits!");
        }

        // clear stored user keys on the first run after install
        if (!completedFirstRun()) {
            clearUserKeychainOnNewInstall();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(UserKeychainKeys.firstRun.toString(), true);
            editor.apply();
        }

        // The state is computed from currentUser after the wait, when the session paths may have
        // filled in its id and token.
        updateUserState();

        // Registered last, so onBecameForeground cannot trigger a refresh before setup ends.
        LifeCycleManager.getInstance().addListener(this);
    }

    /**
     * Set by the first getInstance caller; the creation check itself is not synchronized.
     */
    private static UserManager instance = null;
    /**
     * Volatile because other threads poll it in getInstance; it becomes false once
     * setupUserManager returns, even if no provider was installed.
     */
    private volatile boolean settingUp = true;

    /**
     * Only logs when an instance already exists, then opens the private preferences file whose
     * name is the string resource.
     */
    UserManager() {
        if (null != instance) {
            OnboardingManager.getInstance().generalError("UserManager() called unexpectedly when instance not null. Proceeding with new instance.");
        }

        preferences = Application.getInstance().getApplicationContext().getSharedPreferences(Application.getInstance().getApplicationContext().getString(R.string.PREFERENCE_FILE_KEY), Context.MODE_PRIVATE);
    }

    //Global Access Point
    public static UserManager getInstance() {
        if (instance == null) {
            // The first caller builds and sets up the instance on its own thread, blocking for up
            // to the setup wait.
            instance = new UserManager();
            instance.setupUserManager();
            // Releases the waiting callers below even when the provider is still null after the
            // bounded wait.
            instance.settingUp = false;
        }
        // Callers on other threads wait while the first caller sets up, no longer than its own
        // bounded wait for a provider.
        while (instance.awsCredentialProvider == null && instance.settingUp) {
            try
            {
                // Waiting callers check every half second.
                Thread.sleep(500);
            }
            catch(InterruptedException e)
            {
                OnboardingManager.getInstance().generalError("UserManager getInstance: InterruptedException " + e.getLocalizedMessage());
            }
        }

        return instance;
    }

    /**
     * Sets the termsAccepted flag; signOut sets it back to false.
     */
    public void markTermsAccepted() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(UserKeychainKeys.termsAccepted.toString(), true);
        editor.apply();
    }

    /**
     * False until setupUserManager finishes its first pass after install.
     */
    public boolean completedFirstRun() {
        return preferences.getBoolean(UserKeychainKeys.firstRun.toString(), false);
    }

    /**
     * Deletes each key in the list from the Keychain; the list's name does not change that every
     * listed key is removed.
     */
    private void clearUserKeychainOnNewInstall() {
        ArrayList<UserKeychainKeys> keysToKeep = new ArrayList<>(Arrays.asList(
                UserKeychainKeys.email, UserKeychainKeys.userID, UserKeychainKeys.token, UserKeychainKeys.mobileToken,
                UserKeychainKeys.awsSignupEmail, UserKeychainKeys.awsSubscriptionList,
                UserKeychainKeys.awsDeviceList, UserKeychainKeys.awsRemovedList
        ));

        for (UserKeychainKeys key : keysToKeep)
            Keychain.getInstance().delete(key.toString());
    }

    /**
     * Later checks override earlier ones: token and id give namedUserLoggedIn even without an
     * email. Email and authentication with a null token give namedUserExists, and anything else
     * gives noUserExists.
     */
    void updateUserState(){
        UserState state = UserState.noUserExists;
        if (currentUser.email != null && currentUser.authentication != null){
            state = UserState.namedUserExists;
        }
        if (currentUser.token != null && currentUser.id != null){
            state = UserState.namedUserLoggedIn;
        }
        currentState = state;
    }

    /**
     * Signs up on a new thread, with a random UUID as the pool user name and the email only as an
     * attribute. Both success branches call back with (null, null) on the main looper, but only
     * the unconfirmed branch stores the email and user id in the Keychain.
     */
    public void signupAWS(String email, String password, CompletionHandlerCallback completionHandlerCallback) {
        Thread thread = new Thread(() -> {
            CognitoUserAttributes userAttributes = new CognitoUserAttributes();
            userAttributes.addAttribute("email", email);

            SignUpHandler signupCallback = new SignUpHandler() {
                @Override
                public void onSuccess(CognitoUser user, boolean signUpConfirmationState,
                                      CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
                    // Check signUpConfirmationState to see if the user is already confirmed
                    if (signUpConfirmationState == false) {
                        // User is not confirmed
                        Keychain.getInstance().save(UserKeychainKeys.awsSignupEmail.toString(), email);
                        Keychain.getInstance().save(UserKeychainKeys.userID.toString(), user.getUserId());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            completionHandlerCallback.completionHandler(null, null);
                        });
                    } else {
                        // User is already confirmed
                        new Handler(Looper.getMainLooper()).post(() -> {
                            completionHandlerCallback.completionHandler(null, null);
                        });
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    String message;
                    // Matches on the simple class name; for UsernameExistsException the service's
                    // error message is used, and any other exception reports getMessage.
                    switch (exception.getClass().getSimpleName()) {
                        case "UsernameExistsException":
                            UsernameExistsException e = (UsernameExistsException) exception;
                            message = e.getErrorMessage();
                            break;

                        default:
                            message = exception.getMessage();
                    }
                    new Handler(Looper.getMainLooper()).post(() -> {
                        completionHandlerCallback.completionHandler(null, new Error(message));
                    });
                }
            };
            String randomString = UUID.randomUUID().toString();
            awsUserPool.signUp(randomString, password, userAttributes, null, signupCallback);

        });
        thread.start();
    }

    public void signupWithUser(CompletionHandlerCallback completionHandlerCallback){
        // When AWS login is disabled nothing runs and the callback is never called.
        if (AWSConstants.AWSLoginEnabled()) {
            signupAWS(currentUser.email, currentUser.password, completionHandlerCallback);
        }
    }

    public void verifyEmail(CompletionCallback callback){
        // A missing key answers false at once without a request.
        if (emailVerificationKey == null) callback.completion(false);

    else{
           OneLinkNetworkServices.fireRequest(OneLinkUserManagementRouter.verifyEmail, ((response, error) -> {
               // Any error from the request maps to false; no error maps to true.
               callback.completion(error == null ? true : false);
           }));

        }
    }

    /**
     * Finishes the forgot-password flow that resetPassword starts, taking the mailed code and
     * currentUser.password as the new password for the pool user named by the email.
     */
    public void verifyCode(String code, CompletionHandlerCallback callback){
        CognitoUser cognitoUser = awsUserPool.getUser(currentUser.email);

        if (cognitoUser == null) {
            callback.completionHandler(null, new Error("Unable to find user."));
        } else {
            ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
                @Override
                public void onSuccess() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.completionHandler(null, null);
                    });
                }

                @Override
                public void getResetCode(ForgotPasswordContinuation forgotPasswordContinuation) {
                    // A request for the reset code is also reported as (null, null), the same as
                    // success.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.completionHandler(null, null);
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.completionHandler(null, new Error(e.getMessage()));
                    });
                }
            };

            // confirmPassword makes a network call, so it runs on a new thread; the handlers post
            // their results back to the main looper.
            Thread thread = new Thread(() -> {
                cognitoUser.confirmPassword(code, currentUser.password, forgotPasswordHandler);
            });
            thread.start();
        }
    }

    /**
     * Looks up the pool user by email and starts a session in the background. The password given
     * to the pool comes from the user argument, and the result is reported through
     * loginCompletionCallback.
     */
    public void login(User user, LoginCompletionCallback loginCompletionCallback){
        OnboardingManager.getInstance().aws("Getting CognitoUser using user e-mail: " + user.email);
        CognitoUser cognitoUser = awsUserPool.getUser(user.email);

        AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                Log.d("AuthenticationHandler", "onSuccess");
                // Provider logins are updated on a separate thread because refresh() calls the
                // network. The completion callback runs once that refresh is done, so the caller
                // goes on with the user's credentials.
                // Completion is skipped, not failed, when no activity is on top.
                Runnable complete = () -> {
                    Activity activity = LifeCycleManager.getInstance().topActivity;
                    if (activity != null) activity.runOnUiThread(() -> loginCompletionCallback.completion(null));
                };
                // A session without an ID token skips the user update and the provider logins, and
                // completes with no error.
                if (userSession.getIdToken() != null) {
                    updateUserWithCognitoSession(userSession, user);

                    new Thread(new Runnable() {
                        public void run() {
                            //Add the user credentials to the credentials provider
                            String providerName = "cognito-idp." + AWSConstants.AwsRegion.getName() + ".amazonaws.com/"
                                    + awsUserPool.getUserPoolId();
                            String token = userSession.getIdToken().getJWTToken();


                            Log.d(LOG_TAG, "login onSuccess providerName: " + providerName);

                            OnboardingManager.getInstance().aws("login onSuccess providerName: " + providerName);
                            Map<String, String> logins = new HashMap<String, String>();
                            logins.put(providerName, token);
                            try {
                                // Uses the installed provider field, not a new one; any failure in
                                // setLogins or refresh is only reported, and completion still
                                // runs.
                                awsCredentialProvider.setLogins(logins);
                                // Try to use the tokens, if expired, will throw
                                // NotAuthorizedException Exception
                                awsCredentialProvider.refresh();
                                setSessionCredentialsExpiration(awsCredentialProvider.getSessionCredentitalsExpiration());
                            } catch (Exception e) {
                                OnboardingManager.getInstance().awsError("Exception calling awsCredentialProvider.setLogins(). " + e.getLocalizedMessage());
                            }
                            complete.run();
                        }
                    }).start();
                } else {
                    complete.run();
                }
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String s) {
                Log.d("AuthenticationHandler", "getAuthenticationDetails password for userId " + s);
                // The password comes from the user argument, not from currentUser.
                AuthenticationDetails authDetails = new AuthenticationDetails(s, user.password, null);
                authenticationContinuation.setAuthenticationDetails(authDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
                // Only logs; the continuation is not continued and no callback is made from here.
                Log.d("AuthenticationHandler", "getMFACode");
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation challengeContinuation) {
                // Only logs; the continuation is not continued and no callback is made from here.
                Log.d("AuthenticationHandler", "authenticationChallenge");
            }

            @Override
            public void onFailure(Exception exception) {
                OnboardingManager.getInstance().awsError("AuthenticationHandler onFailure");
                OnboardingManager.getInstance().awsError("AuthenticationHandler" +(exception.getClass().getSimpleName()));
                OnboardingManager.getInstance().awsError("AuthenticationHandler" + exception.getMessage());
                exception.printStackTrace();
                // For example, UserNotFoundException is reported as "UserNotFoundException".
                // Another exception with the message "timeout" is reported as "timeout", and one
                // with a null message falls back to its class name through Objects.toString.
                String message = exception.getClass().getSimpleName();
                // For these three known failures only the class name is reported, so callers can
                // match on it. Other failures report the exception message, or the class name when
                // there is none.
                if (!Objects.equals(message, "NotAuthorizedException") && !Objects.equals(message, "UserNotFoundException") && !Objects.equals(message, "UserNotConfirmedException")) {
                    message = Objects.toString(exception.getMessage(), message);
                }
                String finalMessage = message;
                // Failures post to the main looper, while success goes through the top activity.
                new Handler(Looper.getMainLooper()).post(() -> {
                    loginCompletionCallback.completion(new Error(finalMessage));
                });
            }

        };
        cognitoUser.getSessionInBackground(authenticationHandler);
    }

    /**
     * Puts the ID token into the given user and saves it to the Keychain. The id is set only when
     * AWSConstants.getNamedUserId returns one; otherwise the user's earlier id stays.
     */
    private void updateUserWithCognitoSession(CognitoUserSession userSession, User user) {
        String tokenStr = null;
        String namedId = null;

        tokenStr = userSession.getIdToken().getJWTToken();
        namedId = AWSConstants.getNamedUserId(tokenStr);

        if (namedId != null) {
            user.id = namedId;
            OnboardingManager.getInstance().aws("Got user id on login: " + namedId);
        } else {
            OnboardingManager.getInstance().awsError("Failed to get user id on login!");
        }
        // The token map is built from the raw JWT by User.stringToToken, and currentUserLoginsMap
        // later reads its Authorization entry.
        user.token = user.stringToToken(tokenStr);

        String accToken = userSession.getAccessToken().getJWTToken().toString();
        String refToken = userSession.getRefreshToken().getToken();
        user.saveValuesToKeychain();
    }

    /**
     * Wipes local user data first: accessory keychains, the keychain, the database, the failure
     * list and the terms flag. It then signs out of Cognito and AWS and replaces currentUser. The
     * provider is cleared last and its expiry reloaded as unauthenticated; then the caller is
     * called back.
     */
    public void signOut(LoginCompletionCallback signOffCompletionCallback) {
        OnboardingManager.getInstance().logoutStarted("");

        //Reset the keychain of every accessory
        List<OneLinkAccessoryDataModel> localDevices = OneLinkDataManager.getInstance().getAccessoriesForAllHomes();
        // Each accessory's keychain is reset before the general Keychain clear and the database
        // delete.
        for (OneLinkAccessoryDataModel localDevice : localDevices)
            localDevice.resetKeychain();


        Keychain.getInstance().clear();
        DataStorage.getInstance().deleteThisUsersDatabase();
        CloudAddFailureList.getInstance().deleteListOnLogout();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(UserKeychainKeys.termsAccepted.toString(), false);
        editor.apply();

        // Drops the pool's cached tokens, so the next setupCredentialProvider finds no user id and
        // takes the startNewLogin path.
        awsUserPool.getCurrentUser().signOut();

        OneLinkDataManager.getInstance().disconnectFromAWS();
        OneLinkDataManager.getInstance().deleteKeystoreAlias();
            // Reset the current user
            currentUser.clearKeychain();
            // Replaced after clearKeychain, so updateUserState computes the state from a fresh
            // user object.
            currentUser = new User();
            updateUserState();
            OneLinkDataManager.resetInstance();
        OnboardingManager.getInstance().logoutFinished("");

        // With the expiry unknown and the logins emptied, the provider falls back to an
        // unauthenticated identity. The expiry is reloaded asynchronously and the timer is rearmed
        // for that identity.
        sessionCredentialsExpiration = null;
        awsCredentialProvider.setLogins(new HashMap<String, String>());
        awsCredentialProvider.clearCredentials();
        loadSessionCredentialsExpiration();
        resetCredentialsRefreshTimer();
        // Called synchronously on the caller's thread, before the asynchronous expiry load has
        // finished.
        signOffCompletionCallback.completion(null);
    }

    public void resendVerificationLink(User user, LoginCompletionCallback loginCompletionCallback){
        // Looks the pool user up by email; the resend runs on a new thread and both outcomes post
        // to the main looper.
        CognitoUser cognitoUser = awsUserPool.getUser(user.email);

        VerificationHandler resendConfCodeHandler = new VerificationHandler() {
            @Override
            public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    loginCompletionCallback.completion(null);
                });
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    loginCompletionCallback.completion(new Error(exception.getMessage()));
                });

            }
        };

        Thread thread = new Thread(() -> {
            cognitoUser.resendConfirmationCode(resendConfCodeHandler);
        });
        thread.start();
    }

    /**
     * Success and the request for the mailed code call back with a null error; a failure calls
     * back with its message.
     */
    public void resetPassword(CompletionHandlerCallback completionHandlerCallback){
        CognitoUser cognitoUser = awsUserPool.getUser(currentUser.email);
        ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
            @Override
            public void onSuccess() {
                // Each outcome is delivered through the top activity's UI thread; when no activity
                // is on top, the callback is skipped.
                Activity activity = LifeCycleManager.getInstance().topActivity;
                if (activity != null) activity.runOnUiThread(() -> {
                    completionHandlerCallback.completionHandler(null, null);
                });
            }

            @Override
            public void getResetCode(ForgotPasswordContinuation forgotPasswordContinuation) {
                Activity activity = LifeCycleManager.getInstance().topActivity;
                if (activity != null) activity.runOnUiThread(() -> {
                    completionHandlerCallback.completionHandler(null, null);
                });
            }

            @Override
            public void onFailure(Exception exception) {
                Activity activity = LifeCycleManager.getInstance().topActivity;
                if (activity != null) activity.runOnUiThread(() -> {
                    completionHandlerCallback.completionHandler(null, new Error(exception.getMessage()));
                });
            }
        };

        Thread thread = new Thread(() -> {
            // forgotPassword makes a network call, so it runs on a new thread; verifyCode later
            // completes the flow with the mailed code.
            cognitoUser.forgotPassword(forgotPasswordHandler);
        });
        thread.start();
    }

    /**
     * An unknown expiry or a missing provider means no refresh. For example, 8 minutes left gives
     * 480000 < 600000, so true; 15 minutes left gives 900000, so false; an expiry already past
     * gives a negative value, so true.
     */
    private boolean userSessionNeedsRefresh() {
        if (awsCredentialProvider == null || sessionCredentialsExpiration == null) return false;
        long msecs = sessionCredentialsExpiration.getTime() - new Date().getTime();
        boolean needsRefresh = msecs < COGNITO_USER_REFRESH_WINDOW;
        return needsRefresh;
    }

    /**
     * Cold: nothing runs until subscribed. Each subscription refreshes the session with whatever
     * provider is installed at that moment.
     */
    private Completable refreshUserCurrentSession() {
        return Completable
                .fromCallable(() -> {
                    Log.d(LOG_TAG, "refreshing cognito user");
                    try { refreshUserSession(awsCredentialProvider); } catch (Exception err) { Log.e(LOG_TAG, "startNewLogin", err); }
                    return 0;
                })
                .subscribeOn(Schedulers.computation());
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBecameForeground() {
        // Triggers one refresh on return to the foreground, apart from the timer loop, which keeps
        // its own schedule.
        if (userSessionNeedsRefresh()) refreshUserCurrentSession().subscribe();
    }

    @Override
    public void onBecameBackground() {

    }
}
