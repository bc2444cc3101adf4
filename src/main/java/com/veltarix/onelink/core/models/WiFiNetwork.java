/*
 * Holds one Wi-Fi network's SSID, security and radio details as strings, plus a password set
 * afterwards, and ranks networks by their RSSI string. Only the six-argument constructor sets
 * rssi, and the others leave it null, so hasStrongerSignalThan treats such a network as having no
 * reading.
 */
package com.veltarix.onelink.core.models;

import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;

public class WiFiNetwork implements Comparable<WiFiNetwork>{
    private String ssid, security, channel, encry, extch, rssi;
    private String password;

    public WiFiNetwork(String ssid, String security){
        this.ssid = ssid;
        this.security = security;
        this.channel = null;
        this.encry = null;
        this.extch = null;
    }

    public WiFiNetwork(String ssid, String security, String channel, String encry, String extch){
        this.ssid = ssid;
        this.security = security;
        this.channel = channel;
        this.encry = encry;
        this.extch = extch;
    }

    public WiFiNetwork (String ssid, String security, String channel, String encry, String extch, String rssi){
        this.ssid = ssid;
        this.security = security;
        this.channel = channel;
        this.encry = encry;
        this.extch = extch;
        this.rssi = rssi;
    }

    public String getSSID(){
        return this.ssid;
    }

    public String getUnHexEncodedSSID()
    {
        // A null SSID stays null instead of being passed to OneLinkString.convertFromHex.
        return ssid == null ? null : OneLinkString.convertFromHex(this.ssid);
    }

    /**
     * A network without a reading never wins, and one with a reading beats a null or unread other;
     * for "-40" against "-70", 40 < 70 gives true.
     */
    public boolean hasStrongerSignalThan(WiFiNetwork otherNetwork)
    {
        if (rssi == null || rssi.trim().isEmpty()) {
            return false;
        }

        if ((otherNetwork == null) || (otherNetwork.rssi == null || otherNetwork.rssi.trim().isEmpty()))
        {
            return true;
        }

        // Both readings must be decimal integers, or Integer.valueOf throws NumberFormatException.
        int myRssi = Integer.valueOf(rssi);
        int otherRssi = Integer.valueOf(otherNetwork.rssi);

        // Take the absolute value of the rssi:
        myRssi = Math.abs(myRssi);
        otherRssi = Math.abs(otherRssi);

        // A smaller absolute rssi means a stronger signal
        return myRssi < otherRssi;
    }

    public String getSecurity(){
        return this.security;
    }
    public String getChannel() {
        return this.channel;
    }
    public String getEncry() {
        return this.encry;
    }
    public String getExtch() {
        return this.extch;
    }

    /**
     * The password is the only field that can change after construction.
     */
    public void setPassword(String newPassword){
        this.password = newPassword;
    }

    public String getPassword(){
        return this.password;
    }
    // compare networks based on rssi
    @Override
    public int compareTo(WiFiNetwork o) {
        Integer myRssi = Integer.valueOf(this.rssi);
        Integer otherRssi = Integer.valueOf(o.rssi);
        // The arguments are swapped so that sorting gives descending raw values: "-40" sorts
        // before "-70" because -70 compared to -40 is negative.
        return otherRssi.compareTo(myRssi);
    }
}
