/*
 * Returns a base directory path and never null: shared external storage when it is mounted,
 * otherwise the app's private files directory, otherwise an empty string while the application
 * instance is not set yet.
 */
package org.lanvalia.mediaserver;

import android.os.Environment;

import com.bravevan.library.app.WiimuUpnpApplication;

import java.io.File;

/**
 * Where the media server keeps its files on the phone.
 */
public class FileUtils {

	/**
	 * The root of the shared external storage when it is mounted, otherwise the application's own
	 * files directory.
	 */
	public static String getSDDirt() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = Environment.getExternalStorageDirectory();
		}
		if (dir == null && WiimuUpnpApplication.instance != null) {
			dir = WiimuUpnpApplication.instance.getFilesDir();
		}
		return dir == null ? "" : dir.getAbsolutePath();
	}
}
