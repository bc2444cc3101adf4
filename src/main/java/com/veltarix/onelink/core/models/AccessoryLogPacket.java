/*
 * Holds one log packet's fields: a two-byte node ID, CO level and peak arrays, and single-byte
 * readings, all zero or unknown by default.
 */
package com.veltarix.onelink.core.models;

/**
 * Structure: AccessoryLogPacket
 */
public class AccessoryLogPacket {
    byte[] nodeID = new byte[2];
    byte location = 0;
    byte status = 0;
    public byte battery = 0;
    public byte[] COLevel = new byte[2];
    byte[] COPeak = new byte[2];
    public byte malfunction = 0;
    byte Brightness = 0;
    String rawPacket = "";
    OneLinkAccessoryType family = OneLinkAccessoryType.unknown;
}
