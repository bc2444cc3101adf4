/*
 * The two methods are inverses: writing a value and reading it back at the same offset gives the
 * value again. offset + 3 must lie within buf, or an ArrayIndexOutOfBoundsException follows.
 */
package com.bravevan.library.utils;

/**
 * Reads and writes the 32-bit integers of the MCU frame header. The speaker's MCU link sends them
 * little-endian (lowest byte first).
 */
public class ByteIntConverter {

	/**
	 * Reads four bytes at offset, lowest byte first; e.g. {0x18, 0x96, 0x18, 0x20} gives
	 * 0x20189618.
	 */
	public static int convertByteArray2Int(byte[] buf, int offset) {
		// Masking with 0xFF stops sign extension: byte 0x96 is -106 and would otherwise set every
		// high bit.
		return (buf[offset] & 0xFF)
				| ((buf[offset + 1] & 0xFF) << 8)
				| ((buf[offset + 2] & 0xFF) << 16)
				| ((buf[offset + 3] & 0xFF) << 24);
	}

	/**
	 * Writes value into four bytes at offset, lowest byte first.
	 */
	public static void convertInt2ByteArray(byte[] buf, int offset, int value) {
		buf[offset] = (byte) value;
		buf[offset + 1] = (byte) (value >>> 8);
		buf[offset + 2] = (byte) (value >>> 16);
		buf[offset + 3] = (byte) (value >>> 24);
	}
}
