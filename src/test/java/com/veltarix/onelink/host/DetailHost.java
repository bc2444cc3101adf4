/*
 * Helpers for the accessory detail screen tests, of two kinds. Setup runs onboarded, which posts
 * an addDevice request to the cloud device list, then sign-in, then found, which waits until the
 * app has matched that entry with the accessory on the network. The other helpers either act as
 * the person on screen (holding, tapping list items and tips, sliding, finishing the sign-in page)
 * or change the accessories themselves (firmware status, playback, battery). The accessory helpers
 * look accessories up by serial among all StandInAccessory instances and return false when none
 * matches.
 */
package com.veltarix.onelink.host;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.amazonaws.standin.AmazonSignIn;
import com.amazonaws.standin.DeviceCloud;
import com.veltarix.onelink.Managers.MusicManager;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.standin.StandInAccessory;

import org.json.JSONException;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user with one onboarded accessory on the home network, as the accessory's detail
 * screens start from: the accessory is in the user's cloud device list with its own key and token
 * (as its onboarding left them), and the app has found it on the network.
 */
public final class DetailHost {
    public static final String EMAIL = "dana@example.com";
    public static final String PASSWORD = "Secret#123";

    private DetailHost() {
    }

    /** Signs a new user in with the accessory onboarded in "Home", room "Kitchen"; returns the app's model of it. */
    public static OneLinkAccessoryDataModel signedInWith(Host host, StandInAccessory alarm) {
        // The cloud entry is written before sign-in, so the first device list the app pulls
        // already holds the accessory.
        onboarded(HomeHost.newUser(EMAIL, PASSWORD), alarm, "Home", "Kitchen");
        HomeHost.signIn(host, EMAIL, PASSWORD);
        return found(host, alarm);
    }

    /**
     * Waits until the app has the accessory from the user's cloud list, found on the network at its
     * address, with this install subscribed to its pushes and its shadow read; returns the app's model of it.
     */
    public static OneLinkAccessoryDataModel found(Host host, StandInAccessory alarm) {
        // All of these must hold at once. The model exists, and its address is the accessory's,
        // written as an http URL with the accessory's PORT. The install's push token is saved for
        // it under the apns suffix. Its shadow has a firmware version.
        host.waitUntil(() -> {
            OneLinkAccessoryDataModel a = OneLinkDataManager.getInstance().accessoryWithSerialNumber(alarm.serial());
            String token = OnelinkNotificationManager.getInstance().token();
            return a != null && ("http://" + alarm.address() + ":" + StandInAccessory.PORT).equals(a.currentIPAddress())
                    && token != null && token.equals(a.loadStringValue(KeychainStringSuffixMapping.apns)) && a.accessoryData.has("Firmware_version");
        });
        // The wait's result is not checked: after a timeout this returns whatever the app holds
        // then, which may be null.
        return OneLinkDataManager.getInstance().accessoryWithSerialNumber(alarm.serial());
    }

    /** Puts the accessory into the user's cloud device list with its own key and token, as its onboarding does. */
    public static void onboarded(String userId, StandInAccessory alarm, String home, String room) {
        try {
            // Builds the addDevice body the way onboarding posts it, carrying the accessory's own
            // access token and key.
            JSONObject body = new JSONObject().put("user_id", userId).put("action", "addDevice").put("device_id", alarm.serial())
                    .put("home", home).put("room", room).put("mDNS_name", alarm.name())
                    .put("access_token", alarm.accessToken()).put("crypto_key", alarm.key()).put("model_id", "1039102");
            DeviceCloud.invoke("onelink_user", body.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The person signs in on the voice-assistant sign-in page, which gives out the code for the page's client and sends them back with it. */
    public static boolean signInCode(Host host, String code) {
        View v = host.find("webView");
        // False when the view is not a WebView or has loaded nothing yet.
        String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
        if (url == null) return false;
        WebView page = (WebView) v;
        // The code is handed out for the client_id found in the loaded page's query.
        AmazonSignIn.giveOut(code, Uri.parse(url).getQueryParameter("client_id"));
        // Rather than loading the redirect, this tells the app's WebViewClient that the redirect
        // page finished, with the code and scope in its query; idle then runs the app's response.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://redirect.example/alexa.php?code=" + code + "&scope=alexa%3Aall");
        host.idle();
        return true;
    }

    /** Holds a finger on a view for the given time, then lifts it. */
    public static void hold(Host host, String id, long ms) {
        View v = host.find(id);
        long t = SystemClock.uptimeMillis();
        // Both events are stamped with the clock at their own moment, so the gap between them is
        // the held time; they land at (1,1) inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.waitMs(ms);
        t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        host.idle();
    }

    /** Taps the n-th item (from 0) of a list or grid, by the list's id. */
    public static boolean tapItem(Host host, String id, int n) {
        View v = host.find(id);
        // Only laid-out children count, and n serves as both the child index and the adapter
        // position; these agree while the list shows from its first item. If n is out of range,
        // the method returns false.
        if (!(v instanceof android.widget.AdapterView) || n >= ((android.widget.AdapterView<?>) v).getChildCount()) return false;
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
        list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
        host.idle();
        return true;
    }

    /** Touches the first-run tip shown on the screen, which closes it; returns its text, or null when none shows. */
    public static String tapTip(Host host) {
        View tip = tip(host.topWindow());
        if (tip == null) return null;
        // String.valueOf turns a missing description into the text "null".
        String text = String.valueOf(tip.createAccessibilityNodeInfo().getContentDescription());
        long t = SystemClock.uptimeMillis();
        tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A short tap: the up event comes 50 ms after the down, at the same point; the 1 s wait
        // lets the prompt finish closing.
        tip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        host.waitMs(1000);
        return text;
    }

    private static View tip(View v) {
        // Depth-first: hidden or gone views and their subtrees are skipped, and the first visible
        // view from the tap-target prompt library's package wins.
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v.getClass().getName().startsWith("uk.co.samuelwall.materialtaptargetprompt.")) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = tip(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The accessory's firmware status (FirmwareStatus ids: 1 idle, 2 update available, 5 ready to
     * update, ...), as it answers it and reports it in its shadow; serial null: every accessory on.
     */
    public static boolean firmware(String serial, int status) {
        boolean found = false;
        for (StandInAccessory a : StandInAccessory.all()) {
            // A null serial matches every accessory; otherwise only the one with that serial is
            // changed.
            if (serial != null && !serial.equals(a.serial())) continue;
            a.otaStatus(status);
            found = true;
        }
        // False when no accessory matched, so the caller knows the status went nowhere.
        return found;
    }

    /** The accessory (by serial) plays from a source, by its MusicManager.MusicMode name (e.g. spotify, airPlay). */
    public static boolean play(String serial, String source) {
        StandInAccessory a = accessory(serial);
        // The source must name a MusicMode constant, or valueOf throws; the accessory gets the
        // mode's number as text.
        if (a != null) a.playFrom(String.valueOf(MusicManager.MusicMode.valueOf(source).toInt()));
        return a != null;
    }

    /** The accessory (by serial) plays a track from a source: its title, artist, album and length in seconds. */
    public static boolean play(String serial, String source, String title, String artist, String album, int seconds) {
        StandInAccessory a = accessory(serial);
        // The track is set before the source, which goes through the other play; both steps are
        // skipped when no accessory has the serial.
        if (a != null) a.playTrack(title, artist, album, seconds);
        return play(serial, source);
    }

    /** The accessory's (by serial) battery level goes to a percent, which it reports. */
    public static boolean battery(String serial, int percent) {
        StandInAccessory a = accessory(serial);
        if (a != null) a.battery(percent);
        return a != null;
    }

    private static StandInAccessory accessory(String serial) {
        for (StandInAccessory a : StandInAccessory.all()) {
            // Returns the first accessory with that serial, or null; a null serial throws here,
            // unlike in firmware.
            if (serial.equals(a.serial())) return a;
        }
        return null;
    }

    /** Drags a slider to a value and lets go. */
    public static void slide(Host host, String id, int progress) {
        SeekBar bar = (SeekBar) host.find(id);
        try {
            // SeekBar keeps its listener in a private field with no getter, so reflection reads
            // it. The start and stop calls wrap setProgress as a drag would. A bar with no
            // listener fails with a null pointer.
            java.lang.reflect.Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
            f.setAccessible(true);
            SeekBar.OnSeekBarChangeListener l = (SeekBar.OnSeekBarChangeListener) f.get(bar);
            l.onStartTrackingTouch(bar);
            bar.setProgress(progress);
            l.onStopTrackingTouch(bar);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        host.idle();
    }
}
