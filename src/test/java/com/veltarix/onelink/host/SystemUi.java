/*
 * Plays the phone's system windows for the app. When an intent is a permission request, requested
 * keeps the asking activity and the intent in static fields and shows an AlertDialog. answer,
 * reached from the dialog's buttons, the back key or the allow and deny commands, grants or denies
 * every requested permission on the shadow application and delivers the result to that activity.
 * Only one request is held at a time, and a new one replaces the last. notifications and open both
 * read the live NotificationManager.
 */
package com.veltarix.onelink.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's own windows over the app: the dialog that asks the user for a permission the app
 * requests (its answer goes back to the activity that asked), and the notification shade.
 */
public final class SystemUi {
    /**
     * requester, request and dialog are set together by requested; request is null when no answer
     * is pending.
     */
    private static Activity requester;
    private static Intent request;
    private static AlertDialog dialog;

    private SystemUi() {
    }

    /** Shows the phone's permission dialog when the intent is the app's permission request; false for any other intent. */
    static boolean requested(Intent intent, Activity top) {
        // With no top activity there is nothing to show the dialog over, so the intent is left to
        // its other handling.
        if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) || top == null) return false;
        requester = top;
        request = intent;
        StringBuilder what = new StringBuilder();
        // Only the last dotted part of each name is shown, joined with " and ":
        // android.permission.CAMERA and android.permission.RECORD_AUDIO read "CAMERA and
        // RECORD_AUDIO".
        for (String p : intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) what.append(what.length() > 0 ? " and " : "").append(p.substring(p.lastIndexOf('.') + 1));
        dialog = new AlertDialog.Builder(top, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setMessage("Allow " + top.getApplicationInfo().loadLabel(top.getPackageManager()) + " to use " + what + "?")
                .setPositiveButton("Allow", (d, w) -> answer(true))
                .setNegativeButton("Don't allow", (d, w) -> answer(false))
                .setOnCancelListener(d -> answer(false)) // the back key
                .show();
        return true;
    }

    /** The user answers the permission dialog that shows; false when none shows. The result goes to the activity that asked. */
    public static boolean answer(boolean allow) {
        if (request == null) return false;
        Intent asked = request;
        // request is cleared before the dialog is dismissed, so any listener that fires during the
        // dismissal calls answer again, finds nothing pending and returns false.
        request = null;
        // The dialog is dismissed only while it still shows, as when the allow and deny commands
        // answer it rather than its buttons.
        if (dialog.isShowing()) dialog.dismiss();
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // results runs parallel to names: every entry is granted, or every entry is denied.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) shadowOf(requester.getApplication()).grantPermissions(names[i]);
            else shadowOf(requester.getApplication()).denyPermissions(names[i]);
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The answer is delivered to the asking activity as the result of that same intent, with
        // the names and results in the extras used for permission results.
        shadowOf(requester).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return true;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications in the shade, numbered from 1: channel, title and text. */
    public static String notifications() {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        // Numbering follows the array order of getActiveNotifications, which open also indexes, so
        // [n] here is notification n there.
        for (StatusBarNotification s : notificationManager().getActiveNotifications()) {
            Notification note = s.getNotification();
            // When the channel is not found, the raw channel id prints instead of its name.
            NotificationChannel channel = notificationManager().getNotificationChannel(note.getChannelId());
            sb.append('[').append(++n).append("] ").append(channel == null ? note.getChannelId() : channel.getName()).append(": ")
                    .append(note.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
                    .append(note.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        // trim removes the trailing newline of the last entry.
        return n == 0 ? "no notifications" : sb.toString().trim();
    }

    /** Taps notification n (from 1) in the shade: it opens what it opens, and goes if it cancels itself. */
    public static boolean open(Host host, int n) {
        StatusBarNotification[] all = notificationManager().getActiveNotifications();
        // n counts from 1, so 0, a negative n or one past the count returns false.
        if (n < 1 || n > all.length) return false;
        Notification note = all[n - 1].getNotification();
        // Auto-cancel notifications are removed by tag and id before their intent is sent.
        if ((note.flags & Notification.FLAG_AUTO_CANCEL) != 0) notificationManager().cancel(all[n - 1].getTag(), all[n - 1].getId());
        try {
            // A notification with no content intent opens nothing but still counts as tapped.
            if (note.contentIntent != null) note.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        // idle lets the main looper run what the sent intent started before the caller continues.
        host.idle();
        return true;
    }
}
