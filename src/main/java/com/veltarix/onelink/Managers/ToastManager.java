/*
 * Shows short toasts from any thread: show is gated by AppManager's toast setting, showAlways is
 * not, and both build the toast with the application context in display.
 */
package com.veltarix.onelink.Managers;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.core.AppManager;

/**
 * Toasts that may be asked for from any thread; they are always shown on the main thread.
 */
public class ToastManager {

    /**
     * Developer messages, shown only when the build allows toast messages.
     */
    public static void show(String message) {
        if (AppManager.getInstance().allowShowToastMsg()) {
            display(message, Toast.LENGTH_SHORT);
        }
    }

    public static void showAlways(String message) {
        display(message, Toast.LENGTH_SHORT);
    }

    private static void display(final String message, final int duration) {
        Runnable toast = () -> Toast.makeText(Application.getInstance().getApplicationContext(), message, duration).show();
        // On the main thread the toast runs inline; any other thread posts it to a Handler on the
        // main looper, because a Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
