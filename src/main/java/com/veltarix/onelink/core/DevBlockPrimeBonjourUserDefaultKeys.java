package com.veltarix.onelink.core;

/**
 * Purpose of this class is to store dev key to block prime mdns.
 */

public class DevBlockPrimeBonjourUserDefaultKeys {
    // global key used to block prime mdns
    public static String blockPrimeMDNSKey = "dev.block.prime.bonjour.key";
}
