/*
 * Static helpers that dial fixed phone numbers or open a web page from whichever activity
 * LifeCycleManager reports as topmost. Each call action builds an ACTION_CALL intent from its URI
 * method and starts it only if CALL_PHONE is granted; otherwise it silently does nothing.
 */
package com.veltarix.onelink.core.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import com.veltarix.onelink.LifeCycleManager;

public class PhoneNumberHelper {

    /**
     * Returns true unconditionally and checks neither permission nor hardware.
     */
    public static boolean canCall() {
        return true;
    }


    public static Uri policeCallURL() {
        return Uri.parse("tel:911");
    }

    public static void callPolice() {
        // With no top activity there is nothing to start the intent from, so the call is skipped.
        Activity activity = LifeCycleManager.getInstance().topActivity;
        if (activity != null) {
            // ACTION_CALL places the call directly instead of opening the dialer, which is why
            // CALL_PHONE is checked below.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(policeCallURL());
            // No permission request is made here; if CALL_PHONE is not granted, nothing happens.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(callIntent);
            }
        }
    }

    public static Uri malfunctionCallURL() {
        return Uri.parse("tel:1-800-555-0199");
    }

    /**
     * Same digits as malfunctionCallURL without the tel: scheme, for display.
     */
    public static String malfunctionCallString() {
        return "1-800-555-0199";
    }

    public static void callMalfunction() {
        Activity activity = LifeCycleManager.getInstance().topActivity;
        if (activity != null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(malfunctionCallURL());
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(callIntent);
            }
        }
    }

    /**
     * Same number as malfunctionCallURL.
     */
    public static Uri customerSupportCallURL() {
        return Uri.parse("tel:1-800-555-0199");
    }

    public static void callCustomerSupport() {
        Activity activity = LifeCycleManager.getInstance().topActivity;
        if (activity != null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(customerSupportCallURL());
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(callIntent);
            }
        }
    }

    public static Uri FAQURL() {
        return Uri.parse("http://www.vendor.example/resources/faq");
    }

    public static void openFAQ() {
        Activity activity = LifeCycleManager.getInstance().topActivity;
        if (activity != null) {
            // ACTION_VIEW needs no runtime permission, so unlike the call methods no check is
            // made.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(FAQURL());
            activity.startActivity(sendIntent);
        }
    }

}
