/*
 * Simulates ending and reinstalling the app within one JVM. end first waits for app threads to
 * finish, then nulls each listed singleton's instance field. It also clears two static fields of
 * the accessory list adapter and makes logback read its configuration again. freshInstall
 * additionally resets the cloud services' state before ending. Waiting comes first so that no
 * running thread recreates a singleton or writes to the cloud after the reset.
 */
package com.veltarix.onelink.host;

import com.amazonaws.standin.CognitoService;
import com.amazonaws.standin.DeviceCloud;
import com.amazonaws.standin.IotCloud;
import com.amazonaws.standin.Mailbox;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;
import org.slf4j.LoggerFactory;

/**
 * The app's process as the phone sees it. Under Robolectric the app's classes stay loaded from one
 * test to the next, so the singletons they keep in static fields outlive a test; ending the process
 * drops them, while the app's storage (preferences, keychain, database) stays for its next start.
 */
public final class AppProcess {
    /**
     * A class missing from this list keeps its instance across tests; a name that no longer loads
     * makes end throw with that name.
     */
    private static final String[] SINGLETONS = {
            "com.veltarix.onelink.Managers.UserManager",
            "com.veltarix.onelink.Managers.AccountController",
            "com.veltarix.onelink.Managers.OneLinkDataManager",
            "com.veltarix.onelink.Managers.OnboardingManager",
            "com.veltarix.onelink.Managers.DeviceListManager",
            "com.veltarix.onelink.Managers.CloudAddFailureList",
            "com.veltarix.onelink.Managers.AccessoryOnboardingController",
            "com.veltarix.onelink.Managers.AccessPointManager",
            "com.veltarix.onelink.Managers.MusicManager",
            "com.veltarix.onelink.Managers.FirmwareManager",
            "com.veltarix.onelink.Managers.MeshManager",
            "com.veltarix.onelink.Managers.CognitoDataManager",
            "com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager",
            "com.veltarix.onelink.core.AppManager",
            "com.veltarix.onelink.core.helpers.Keychain",
            "com.veltarix.onelink.core.services.OneLinkNetworkServices",
            "com.veltarix.onelink.core.services.OneLinkAccessoryCloudServices",
            "com.veltarix.onelink.core.services.browsers.TinyDNSBrowser",
            "com.veltarix.onelink.Helpers.DB.DataStorage",
            "com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility",
    };

    private AppProcess() {
    }

    /** Ends the process: every singleton of the app is dropped and made again on its next use. */
    public static void end() {
        awaitAppThreads();
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name);
                // Only static fields whose type is the class itself, the instance fields, are
                // cleared. Other static fields keep their values, and a field that cannot be set
                // fails the test.
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        // the home list's first-run tips: the prompt on show and the accessory that holds the tutorial
        try {
            Class<?> c = Class.forName("com.veltarix.onelink.Views.TableViewItems.AccessoryList.OLHAcceleratorCollectionAdapter");
            // Both fields are looked up by name, so a missing one makes end throw.
            Field prompt = c.getDeclaredField("muteButtonHighlightViewController");
            Field tutorial = c.getDeclaredField("tutorialSerialNumber");
            prompt.setAccessible(true);
            tutorial.setAccessible(true);
            prompt.set(null, null);
            tutorial.set(null, "");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the log's configuration, read again by a new process: under Robolectric each test has its own files dir
        try {
            LoggerContext logging = (LoggerContext) LoggerFactory.getILoggerFactory();
            logging.reset();
            // reset drops the loggers' appenders and levels, and autoConfig finds and applies the
            // configuration file again, as at start-up.
            new ContextInitializer(logging).autoConfig();
        } catch (JoranException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new install on a phone whose cloud is new and empty. */
    public static void freshInstall() {
        awaitAppThreads(); // before the cloud drops the subscriptions of the process that ends
        // The four cloud services are reset before the singletons are cleared, so the new install
        // meets an empty cloud.
        CognitoService.reset();
        Mailbox.clear();
        DeviceCloud.reset();
        IotCloud.reset();
        end();
    }

    /**
     * Waits (up to 20 s) until no other thread runs the app's code. A phone ends the process's threads
     * with it; here they cannot be stopped, and one still at work (an accessory that sets up its shadow
     * subscriptions after a pause, say) would reach the singletons and the cloud of the next process.
     */
    private static void awaitAppThreads() {
        // Polls every 50 ms and gives up silently after 20 s, letting the caller go on even if a
        // thread still runs.
        long end = System.currentTimeMillis() + 20000;
        while (appThreadRuns() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt set for the caller and stops waiting at once.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean appThreadRuns() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped: it runs the tests, whose classes sit in the app's
            // package and would always match.
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                // A thread counts as the app's when any frame, at any depth, belongs to the app's
                // package but lies outside the host helpers' package.
                if (frame.getClassName().startsWith("com.veltarix.onelink.") && !frame.getClassName().startsWith("com.veltarix.onelink.host.")) return true;
            }
        }
        return false;
    }
}
