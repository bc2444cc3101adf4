/*
 * Wraps Android's Log behind one static switch, so each logX method forwards to the matching Log
 * level only while enableLogged is true. logDUpnp debug-logs under the fixed tag UpnpLog.
 */
package com.bravevan.library.app;

import android.util.Log;

public class WiimuLogger {
    /**
     * Starts true, so logging stays on until setEnableLogged(false) is called.
     */
    private static boolean enableLogged = true;

    public static void setEnableLogged(boolean enableLogged) {
        WiimuLogger.enableLogged = enableLogged;
    }

    public static void logV(String tag, String msg) {
        if (enableLogged)
            Log.v(tag, msg);
    }

    public static void logI(String tag, String msg) {
        if (enableLogged)
            Log.i(tag, msg);
    }

    public static void logD(String tag, String msg) {
        if (enableLogged)
            Log.d(tag, msg);
    }

    public static void logE(String tag, String msg) {
        if (enableLogged)
            Log.e(tag, msg);
    }

    public static void logDUpnp(String msg) {
        logD("UpnpLog", msg);
    }
}
