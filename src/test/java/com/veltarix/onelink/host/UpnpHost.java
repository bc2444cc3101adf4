/*
 * Provides the phone's side of the app's speaker SDK. start stops any earlier service, creates a
 * Cling UPnP service and registers its binder for bindService. It then fakes a connected Wi-Fi on
 * the loopback address, broadcasts the change and marks the app's process as foreground. stop
 * destroys the service and closes the SDK's MCU UART links. The other helpers serve tests: a free
 * loopback address for a speaker, waits on the app's browse listener for a device to come online
 * or go, and blocking wrappers for SDK callbacks and control-point actions, each limited to 10
 * seconds.
 */
package com.veltarix.onelink.host;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.mcu.SendCmdManagerImpl;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.WiimuUpnpBrowseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the app's speaker SDK: the Cling Android service that the app binds (one
 * running at a time; the one of an earlier app is stopped), and the Wi-Fi connectivity broadcast,
 * sticky on a phone, so the app hears it as it starts and binds the service.
 */
public final class UpnpHost {
    /**
     * This holds the one running service controller, or null when none runs.
     */
    private static ServiceController<AndroidUpnpServiceImpl> running;

    private UpnpHost() {
    }

    /** Wires the UPnP service for binding and tells the app that Wi-Fi is connected. */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        // stop runs first, so at most one service exists and the MCU links are cleared even when
        // the app is not a WiimuUpnpApplication.
        stop();
        if (!(app instanceof WiimuUpnpApplication)) return;
        // The service reads its max age when it is created, which the app sets before it binds.
        AndroidUpnpServiceImpl.setMaxAgeSecons(((WiimuUpnpApplication) app).getRegisterItemMaintainMaxAgeSeconds());
        // create() runs the service's onCreate, which reads the max age set just above; reversing
        // the two would leave that value unread.
        running = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        ComponentName name = new ComponentName(app, AndroidUpnpServiceImpl.class);
        // Every bindService to this component gets the binder from this one instance's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(name, running.get().onBind(new Intent(app, AndroidUpnpServiceImpl.class)));
        wifiConnected(app);
        // The app is in the foreground while the host drives it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The app's process becomes the only running process, with foreground importance.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
    }

    /**
     * Stops the running UPnP service: its stack leaves the stand-in network, and the SDK's MCU links
     * of that app end with it (left running, they would retry their speakers on the SDK's thread pool).
     */
    public static void stop() {
        if (running != null) running.destroy();
        running = null;
        // Each link is closed before the map is cleared, so the next start begins with no links.
        for (com.bravevan.library.mcu.thread.MCUUartThread link : SendCmdManagerImpl.uartThreadMap.values()) link.close();
        SendCmdManagerImpl.uartThreadMap.clear();
    }

    private static void wifiConnected(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This marks Wi-Fi (TYPE_WIFI, subtype 0) as connected and available.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Connection info is replaced only when it is missing or has address 0; an SSID already
        // set is kept.
        if (wifi.getConnectionInfo() == null || wifi.getConnectionInfo().getIpAddress() == 0) {
            // The phone's address on the local network is this machine's loopback address.
            WifiInfo info = ShadowWifiInfo.newInstance();
            if (wifi.getConnectionInfo() != null) shadowOf(info).setSSID(wifi.getConnectionInfo().getSSID());
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
            shadowOf(wifi).setConnectionInfo(info);
        }
        // The broadcast goes out after the state is set, so receivers read a connected Wi-Fi.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A loopback address of this machine whose MCU port (8899) is free, for a speaker of a test;
     * the others may be taken by the speakers of other runs on this machine.
     */
    public static String speakerAddress() {
        // first is a random start from 100 to 249.
        int first = 100 + new java.util.Random().nextInt(150);
        for (int i = 0; i < 150; i++) {
            // The scan wraps around 100–249 and tries each address once: with first = 240 and i =
            // 20, (140 + 20) % 150 = 10, giving 127.0.0.110.
            String address = "127.0.0." + (100 + (first - 100 + i) % 150);
            // try-with-resources closes the probe on return, so port 8899 on that address is free
            // again for the speaker to bind.
            try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
                probe.bind(new java.net.InetSocketAddress(InetAddress.getByName(address), 8899));
                return address;
            } catch (java.io.IOException e) {
                // taken: the next one
            }
        }
        // This is reached only when all 150 addresses already have 8899 bound.
        throw new IllegalStateException("no free loopback address for a speaker");
    }

    /** The app's browse listener. */
    public static WiimuUpnpBrowseListener browseListener() {
        return ((WiimuUpnpApplication) RuntimeEnvironment.getApplication()).getWiimuUpnpBrowseListener();
    }

    /** Waits (the main thread turning) until the speaker of that UDN is online, or null when it is not. */
    public static RemoteDevice waitOnline(Host host, UDN udn) {
        // The result of waitUntil is not used; the fresh lookup below returns null if the device
        // never came online.
        host.waitUntil(() -> browseListener().getOnlineDevice(udn.toString()) != null);
        return browseListener().getOnlineDevice(udn.toString());
    }

    /** Waits until the speaker of that UDN is no longer online; true if it went. */
    public static boolean waitOffline(Host host, UDN udn) {
        return host.waitUntil(() -> browseListener().getOnlineDevice(udn.toString()) == null);
    }

    /** One SDK call, answered through its callback. */
    public interface Call {
        void run(IWiimuActionCallback callback) throws Exception;
    }

    /** Makes the call and waits for its answer: the output map, or the failure (a Throwable). */
    public static Object answer(Call call) throws Exception {
        // A one-element array carries the answer out of the anonymous callback, which may run on
        // another thread. The latch's countDown and await make the write visible here.
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        call.run(new IWiimuActionCallback() {
            public void success(Map<String, ?> data) {
                result[0] = data;
                done.countDown();
            }

            public void failure(Throwable e) {
                result[0] = e;
                done.countDown();
            }
        });
        // With no success or failure within 10 seconds, the call fails with an AssertionError.
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("no answer");
        // The result is either the success map or the Throwable; out() tells them apart.
        return result[0];
    }

    /** Runs a callback on the app's control point, as WiimuUpnpActionCaller does, and waits for it. */
    public static ActionInvocation execute(ActionCallback callback) throws Exception {
        ((Future<?>) WiimuUpnpApplication.upnpservice.getControlPoint().execute(callback)).get(10, TimeUnit.SECONDS);
        // The control point's execute result is taken as a Future and awaited for up to 10
        // seconds, so the invocation's outputs are filled in by now; a timeout propagates.
        return callback.getActionInvocation();
    }

    /** The value of one output of an answer, as text. */
    public static String out(Object answer, String name) {
        // A failure answer, a Throwable, fails the caller with that Throwable in the message.
        if (!(answer instanceof Map)) throw new AssertionError("failed: " + answer);
        Object v = ((Map<?, ?>) answer).get(name);
        // Cling argument values are unwrapped to their value. A missing name gives null, which
        // String.valueOf turns into "null".
        if (v instanceof org.teleal.cling.model.action.ActionArgumentValue) v = ((org.teleal.cling.model.action.ActionArgumentValue) v).getValue();
        return String.valueOf(v);
    }
}
