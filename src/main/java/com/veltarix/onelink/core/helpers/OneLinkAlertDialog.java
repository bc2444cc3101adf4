/*
 * Both dialogs take the activity from LifeCycleManager and build their content with dialogView,
 * which sets the title and message of the shared dialog layout. callSupport reads the support
 * number from PhoneNumberHelper and wires Call to PhoneNumberHelper.callCustomerSupport.
 * showInformationalDialog instead builds and shows its dialog inside one runOnUiThread.
 */
package com.veltarix.onelink.core.helpers;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.R;

/**
 * Alert dialogs shared by several screens. They are built on the activity on top
 * (LifeCycleManager.topActivity) with the common dialog layout.
 */
public class OneLinkAlertDialog {

    /**
     * Builds, without showing it, the dialog that offers to call customer support; Call dials
     * PhoneNumberHelper's support number. The caller must hold the call permission for the call to
     * go through, and shows the dialog itself.
     *
     * @throws IllegalStateException when no activity is on top to build the dialog on
     */
    public static AlertDialog callSupport() {
        Activity topActivity = requireTopActivity();
        // getSchemeSpecificPart drops the URI's scheme and its colon, leaving the part shown in
        // the message.
        String number = PhoneNumberHelper.customerSupportCallURL().getSchemeSpecificPart();

        View dialogView = dialogView(topActivity, topActivity.getString(R.string.call_support),
                "Customer support is available at " + number + ".");

        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setPositiveButton("Call", (dialog, which) -> {
            // The dialog is closed first, so it is gone before the call is started.
            dialog.dismiss();
            PhoneNumberHelper.callCustomerSupport();
        });
        builder.setNegativeButton(R.string.CANCEL, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }

    /**
     * Shows a dialog with a title, a message and an OK button that only closes it. Nothing is shown
     * when no activity is on top.
     */
    public static void showInformationalDialog(String title, String body) {
        // Read once and captured by the Runnable, so the dialog goes on this activity even if
        // another comes on top before the Runnable runs.
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity == null) {
            return;
        }
        // runOnUiThread runs the Runnable at once on the UI thread and posts it otherwise, so this
        // method can be called from any thread.
        topActivity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
            builder.setCancelable(true);
            builder.setView(dialogView(topActivity, title, body));
            builder.setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss());
            builder.create().show();
        });
    }

    private static Activity requireTopActivity() {
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity == null) {
            throw new IllegalStateException("No activity on top to show the dialog on");
        }
        return topActivity;
    }

    private static View dialogView(Activity activity, String title, String message) {
        // Null root because the builder adds the view to the dialog; the layout root's own layout
        // params are therefore not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        return view;
    }
}
