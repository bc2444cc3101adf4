/*
 * Builds an eight-digit hexadecimal phone identifier once by hashing the joined build properties,
 * then caches it in a static field. Because the method is synchronized, concurrent first calls
 * store a single value.
 */
package org.lanvalia.mediaserver;

import android.os.Build;

import java.util.Locale;

/**
 * A stable identifier of this phone, used to name its local queues (e.g. "Android_1A2B3C4D").
 * It is made from the build properties only, so it needs no context and no permission and stays
 * the same across installs.
 */
public class PhoneUUIDBuilder {

	private static String uuid;

	/**
	 * Eight upper-case hexadecimal digits.
	 */
	public static synchronized String uuidBuild() {
		if (uuid == null) {
			String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
					+ Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
			// FNV-1a over the UTF-16 units keeps the value the same on every run.
			int hash = 0x811C9DC5;
			for (int i = 0; i < seed.length(); i++) {
				hash ^= seed.charAt(i);
				hash *= 0x01000193;
			}
			// %08X prints the int as unsigned and zero-padded, so a negative hash still gives
			// exactly eight digits.
			uuid = String.format(Locale.US, "%08X", hash);
		}
		return uuid;
	}
}
