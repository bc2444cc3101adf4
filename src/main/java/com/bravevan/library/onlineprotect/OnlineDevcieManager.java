/*
 * Holds the two background workers and a static map of devices known to be online; startWork
 * creates and starts both workers as daemon threads, and stopWork asks each to stop.
 */
package com.bravevan.library.onlineprotect;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts and stops the background threads that refresh online devices and look for remembered
 * ones that the search missed.
 */
public class OnlineDevcieManager {

    private UpdateDeviceThread updateThread;
    private SearchOffLineDeviceThread deviceSearchThread;

    public void startWork(){
        startUpdateThread();
        startSearchOffLineDeviceThread();
    }

    public void stopWork(){
        stopUpdateThread();
        stopSearchThread();
    }

    private void startUpdateThread(){
        updateThread = new UpdateDeviceThread();
        // Marked daemon, so this thread does not keep the JVM alive.
        updateThread.setDaemon(true);
        updateThread.start();
    }

    private void stopUpdateThread(){
        if(updateThread != null){
            updateThread.stopPingTimer();
            updateThread = null;
        }
    }

    private void startSearchOffLineDeviceThread(){
        deviceSearchThread = new SearchOffLineDeviceThread();
        deviceSearchThread.setDaemon(true);
        deviceSearchThread.start();
    }

    private void stopSearchThread(){
        if (deviceSearchThread != null){
            deviceSearchThread.stopWork();
        }
    }

    /**
     * SearchOffLineDeviceThread reads this map, checking its keys against remembered device IPs
     * and copying every entry into the history file it writes.
     */
    public static ConcurrentHashMap<String, String> onlineDevMap = new ConcurrentHashMap<>();

}
