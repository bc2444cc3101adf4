/*
 * Contract for sending string commands to a remote UPnP device and attaching a callback per
 * device.
 */
package com.bravevan.library.mcu;

import com.bravevan.library.upnp.IWiimuActionCallback;

import org.teleal.cling.model.meta.RemoteDevice;

public interface ISendCmdManager {
    void setCmdCallback(RemoteDevice remoteDevice, IWiimuActionCallback callback);
    void sendCmd(RemoteDevice remoteDevice,String command);
}
