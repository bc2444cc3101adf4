package com.veltarix.onelink.core;

/**
 * Purpose of this class is to store any dev debug keys here that we collect in one place.
 */

public class DevUserDefaultKeys {

    /**
     * Read by AppManager.allowShowToastMsg; the stored value is ignored while avsCertBuild() is
     * true.
     */
    public static String showToastsKey = "dev.debug.show.toasts.key";

    // turns on/off the ability to view the pmesh and node id for each accessory
    public static String showPmeshKey = "dev.debug.show.pmesh.and.nodeid.keys.key";

    // blocks the finding and populating of devices
    public static String blockDeviceList = "dev.debug.block.device.list.calls.key";

    // confirms device list row removals
    public static String confirmDeviceListRemovals = "dev.debug.confirm.device.list.removals.key";

    // blocks the add sub menu when add device menu was selected
    public static String blockAddSubAfterAddDevice = "dev.debug.block.addSub.after.addDevice.key";

    // skips asking whether prime is ready to serve the access token
    public static String dontAskIfPrimeReadyToServeAccessToken = "dev.debug.dont.ask.if.prime.ready.to.serve.access.token";

}
