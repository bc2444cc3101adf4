/*
 * Exercises the screen that links the accessory's voice assistant to an Amazon account, and the
 * request calls the app makes to the accessory's speaker module. setUp signs in with one accessory
 * and sets it as the current accessory. open starts the screen outside onboarding and waits for
 * the sign-in state the accessory reports. The sign-in test walks a code through the web page to a
 * stored access token and signs out. It then expects a reused code and an offline phone both to
 * fail with a toast. call turns each listener-based request into a blocking result, so the
 * module's answers can be asserted in order.
 */
package com.veltarix.onelink.ViewControllers;

import android.content.Intent;
import android.webkit.WebView;

import com.amazonaws.standin.AmazonSignIn;
import com.amazonaws.standin.Internet;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.host.AppProcess;
import com.veltarix.onelink.host.DetailHost;
import com.veltarix.onelink.host.HomeHost;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.PhoneNetwork;
import com.veltarix.standin.StandInAccessory;
import com.zentalia.alexa.action.AlexaRequestAction;
import com.zentalia.alexa.listener.AmazonAlexaRequestListener;
import com.zentalia.alexa.model.AlexaLoginItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linking the accessory's voice assistant to the user's account, against the accessory's speaker module. */
@RunWith(RobolectricTestRunner.class)
public class AmazonAccountFragmentActivityTest {
    private Host host;
    private StandInAccessory alarm;
    private OneLinkAccessoryDataModel accessory;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        new PhoneNetwork(host);
        host.everyIdle(HomeHost::startRequestedServices);
        alarm = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
        accessory = DetailHost.signedInWith(host, alarm);
        // as the Accounts menu does for the only accessory
        OneLinkDataManager.getInstance().setCurrentAccessory(accessory);
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    /** Opens the screen and waits until it shows what the accessory answered about its sign-in. */
    private void open(String shows) {
        // isOnboarding is passed as false, the case outside onboarding.
        host.start(new Intent(RuntimeEnvironment.getApplication(), AmazonAccountFragmentActivity.class).putExtra("isOnboarding", false));
        // Waiting for the given text means the accessory's sign-in state has come back before the
        // test taps anything.
        host.waitUntil(() -> host.describe().contains(shows));
    }

    @Test
    public void aCodeFromTheSignInPageLinksTheAccessoryOnceAndOnlyOnline() {
        signInWithCode("PLOVER-2291-KT");
        // The web view's last loaded URL is the sign-in page request, which the asserts below
        // inspect.
        String url = shadowOf((WebView) host.top().findViewById(com.veltarix.onelink.R.id.webView)).getLastLoadedUrl();
        // built from the profile that the speaker module gave over its client-checked HTTPS
        assertTrue(url, url.contains("client_id=amzn1.application-oa2-client.standin") && url.contains("OneLinkSafeSound")
                && url.contains("deviceSerialNumber%22%3A%22SN0001"));
        host.waitUntil(() -> host.describe().contains("Things to Try"));
        assertTrue(host.describe().contains("Done"));
        // The code must have been exchanged for a token stored on the speaker module, equal to the
        // one the sign-in service issued for that code.
        assertNotNull(alarm.speakerHttps().accessToken());
        assertEquals(AmazonSignIn.issuedFor("PLOVER-2291-KT"), alarm.speakerHttps().accessToken());
        // The accessory's alexaLogin flag turns true along with the stored token.
        assertEquals(true, alarm.get("alexaLogin"));

        host.tap("Done");
        // Done must close the screen before open can start it again.
        host.waitUntil(() -> !(host.top() instanceof AmazonAccountFragmentActivity));
        open("Sign Out");
        host.tap("Sign Out");
        // Sign out must both clear the module's token and close the screen.
        host.waitUntil(() -> alarm.speakerHttps().accessToken() == null && !(host.top() instanceof AmazonAccountFragmentActivity));
        // the same code a second time is refused
        signInWithCode("PLOVER-2291-KT");
        assertSignInFails();
        // a new code while the phone is offline does not get through
        Internet.setPhoneOnline(false);
        signInWithCode("WREN-4410-QX");
        assertSignInFails();
        // After both failures the token is still empty, and alexaLogin stays false from the
        // earlier sign-out.
        assertNull(alarm.speakerHttps().accessToken());
        assertEquals(false, alarm.get("alexaLogin"));
    }

    /** Opens the screen, taps its sign-in, and is sent back from the sign-in page with the code. */
    private void signInWithCode(String code) {
        open("Sign in with Amazon");
        host.tap("Sign in with Amazon");
        host.waitUntil(() -> DetailHost.signInCode(host, code));
    }

    private void assertSignInFails() {
        // The failure shows as this toast, and Things to Try must not appear.
        host.waitUntil(() -> "Error while attempting Amazon Login.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Error while attempting Amazon Login.", ShadowToast.getTextOfLatestToast());
        assertFalse(host.describe().contains("Things to Try"));
        // Resets the toast so the next failure check cannot pass on this one.
        ShadowToast.reset();
    }

    @Test
    public void aSignedInAccessoryShowsThingsToTryAndSignsOutThroughTheAccessory() {
        // alexaLogin is set on the accessory before opening, so the screen opens already signed
        // in.
        alarm.set("alexaLogin", true);
        open("Things to Try");
        assertTrue(host.describe().contains("Things to Try"));

        host.tap("Sign Out");
        // Sign out goes through the accessory: its alexaLogin turns false and the screen closes.
        host.waitUntil(() -> Boolean.FALSE.equals(alarm.get("alexaLogin")) && !(host.top() instanceof AmazonAccountFragmentActivity));
        assertEquals(false, alarm.get("alexaLogin"));
        assertFalse(host.top() instanceof AmazonAccountFragmentActivity);
    }

    @Test
    public void theSpeakerModuleTakesTokensLanguageAndSoundStateOverHttps() throws Exception {
        // Strips the scheme to get the bare address that the request calls take.
        String ip = accessory.currentIPAddress(false).replace("http://", "");
        AlexaLoginItem tokens = new AlexaLoginItem();
        tokens.access_token = "Atza-1";
        tokens.refresh_token = "Atzr-1";
        // Each call blocks until the listener answers; setting the tokens turns alexaLogin on.
        assertEquals("OK", call(l -> AlexaRequestAction.setAmazonAlexaToken(host.top(), ip, tokens, l)));
        assertEquals(true, alarm.get("alexaLogin"));
        assertEquals("OK", call(l -> AlexaRequestAction.setDeviceAlexaLanguage(ip, "de-DE", l)));
        // Each setter is followed by its getter to show the module kept the value.
        assertEquals("de-DE", call(l -> AlexaRequestAction.getDeviceAlexaLanguage(ip, l)));
        assertEquals("OK", call(l -> AlexaRequestAction.setSoundState(ip, "0", l)));
        assertEquals("0", call(l -> AlexaRequestAction.getSoundState(ip, l)));
        assertEquals("OK", call(l -> AlexaRequestAction.userLogout(ip, l)));
        assertEquals(false, alarm.get("alexaLogin"));
        // an unknown command fails and says so
        assertTrue(call(l -> AlexaRequestAction.setAmazonAlexaToken(host.top(), ip, null, l)).startsWith("failed"));
    }

    /**
     * Lets a test pass one request as a lambda that receives the listener.
     */
    private interface Call {
        void run(AmazonAlexaRequestListener listener);
    }

    private static String call(Call call) throws InterruptedException {
        // With capacity one only the first answer is kept, since offer returns false instead of
        // waiting when the queue is full.
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        call.run(new AmazonAlexaRequestListener() {
            @Override
            public void onSuccess(String s) {
                answer.offer(s);
            }

            @Override
            public void onFailure(Exception e) {
                // Failures become text starting with failed, so one String carries either outcome.
                answer.offer("failed " + e);
            }
        });
        // Returns null after 10 s without an answer, so the caller's assertion fails rather than
        // hanging.
        return answer.poll(10, TimeUnit.SECONDS);
    }
}
