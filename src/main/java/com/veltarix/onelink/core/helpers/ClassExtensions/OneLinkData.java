/*
 * Converts between byte arrays and hex text. initFromHexEncodedString is an alias for
 * hexToByteArray, and byteArrayToHex goes the other way.
 */
package com.veltarix.onelink.core.helpers.ClassExtensions;

import java.util.ArrayList;
import java.util.List;

public class OneLinkData {

    public OneLinkData(){}

    public static byte[] initFromHexEncodedString(String value) {
        return hexToByteArray(value);
    }

    private static Byte decodeNibble(int i) {
        if (i >= '0' && i <= '9') {
            return (byte)(i - '0');
        } else if (i >= 'A' && i <= 'F') {
            return (byte)(10 + (i - 'A'));
        } else if (i >= 'a' && i <= 'f') {
            return (byte)(10 + (i - 'a'));
        } else {
            return 0;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, and negative bytes print as their unsigned
     * value, so -1 gives "ff". An empty array gives "".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static byte[] hexToByteArray(String encodedHex) {
        List<Byte> output = new ArrayList<>();
        // Reads two characters at a time. An odd trailing character fails the bounds check and is
        // dropped, so "abc" yields the single byte 0xab.
        for (int i = 0; i < encodedHex.length(); i+=2) {
            if (i + 2 <= encodedHex.length()) {
                String targetString = encodedHex.substring(i, i + 2);
                try {
                    // parseInt accepts a leading sign, so the pair "-1" parses to -1 and is stored
                    // as 0xff rather than being treated as invalid.
                    output.add((byte) Integer.parseInt(targetString, 16));
                }
                catch (Exception e){
                    e.printStackTrace();
                    // '*' marks a pair that is not valid hex
                    output.add((byte) 42);
                }

            }
        }
        // Copies the boxed list into a primitive array of the same length.
        int iter = 0;
        byte[] newOutput = new byte[output.size()];
        for (int i = 0; i < output.size(); i++){
            newOutput[iter] = output.get(i).byteValue();
            iter++;
        }
        return newOutput;
    }
}
