/*
 * Gives one shared AppManager that opens the app's private SharedPreferences file, named by a
 * string resource, and reads developer flags from it. Most flags first check avsCertBuild, which
 * returns true, so those return false without reading the file. blockDeviceList reads its key
 * directly and defaults to false.
 */
package com.veltarix.onelink.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;

public class AppManager {

    private static AppManager instance = null;

    private SharedPreferences sharedPreferences;

    //---------------------------------------------------
    // initialize the singleton
    AppManager() {
        // Construction is meant to go through getInstance; constructing again after the instance
        // exists throws.
        if (instance != null) {
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }

        // Needs Application.getInstance() to be ready, so the first getInstance call must come
        // after the application object exists.
        Context ctx = getApplicationContext();
        sharedPreferences = ctx.getSharedPreferences(ctx.getString(R.string.PREFERENCE_FILE_KEY), Context.MODE_PRIVATE);
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }

        return instance;
    }

    public Context getApplicationContext() {
        return Application.getInstance().getApplicationContext();
    }

    //---------------------------------------------------
    // General
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public boolean allowShowToastMsg() {
        return avsCertBuild() ? false : getSharedPreferences().getBoolean(DevUserDefaultKeys.showToastsKey, false);
    }

    public boolean blockDeviceList() {
        return getSharedPreferences().getBoolean(DevUserDefaultKeys.blockDeviceList, false);
    }

    public boolean confirmDeviceListRemovals() {
        return avsCertBuild() ? false : getSharedPreferences().getBoolean(DevUserDefaultKeys.confirmDeviceListRemovals, false);
    }

    public boolean blockAddSubAfterAddDevice() {
        return avsCertBuild() ? false : getSharedPreferences().getBoolean(DevUserDefaultKeys.blockAddSubAfterAddDevice, false);
    }

    public boolean blockFeatureHighlighting () {
        // True below Android 6.0 (API 23), false from 6.0 up.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public boolean avsCertBuild() {
        return true;
    }
}
