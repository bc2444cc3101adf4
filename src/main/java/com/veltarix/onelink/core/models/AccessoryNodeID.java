/*
 * Holds a two-byte node ID that converts to and from a byte pair, an array or a big-endian short.
 */
package com.veltarix.onelink.core.models;

import java.nio.ByteBuffer;

public class AccessoryNodeID {
    public byte highByte;
    public byte lowByte;
    private byte mUniqueID;

    public AccessoryNodeID(byte high, byte low) {
        highByte = high;
        lowByte = low;
    }

    public byte getUniqueID() {
        return (byte)(lowByte & 0x1F);
    }

    public void setUniqueID(byte value) {
        // Keeps lowByte's top three bits and replaces the low five: lowByte 0xE5 with value 3
        // gives 0xE3, and values over 31 lose their high bits.
        lowByte = (byte) ((lowByte & 0xE0) | (value & 0x1F));
    }

    public AccessoryNodeID(short number) {
        ByteBuffer dbuf = ByteBuffer.allocate(2);
        dbuf.putShort(number);
        byte[] bytes = dbuf.array();

        highByte = bytes[0];
        lowByte = bytes[1];

    }

    public AccessoryNodeID(byte[] bytes) {
        highByte = bytes[0];
        lowByte = bytes[1];
    }

    public byte[] bytes() {
        byte[] bytes =   { highByte, lowByte };
        return bytes;
    }

    /**
     * Inverse of the short constructor: high 0x01 and low 0x02 give 258, and a high byte of 0x80
     * or more gives a negative value.
     */
    public short number() {
        byte[] arr=new byte[]{ highByte, lowByte };
        ByteBuffer wrapped = ByteBuffer.wrap(arr); // big-endian by default
        short num = wrapped.getShort();
        return num;
    }
}
