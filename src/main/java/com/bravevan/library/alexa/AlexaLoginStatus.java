/*
 * Asks a device for the user info of the fixed "ALEXA" account source through the play-queue
 * helper, passing the result to the caller's callback.
 */
package com.bravevan.library.alexa;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;

import org.teleal.cling.model.meta.Device;

public class AlexaLoginStatus {

    private static final String accountSource = "ALEXA";

    public static void getLoginStatus(final Device device, final IWiimuActionCallback callback) throws Exception {

        WiimuUpnpActionCaller.getPlayQueueHelper().getUserInfo(accountSource, device, callback);
    }
}
