/*
 * Creates a directory on shared storage. It tries plain mkdirs first. If that fails, it inserts a
 * media store image row whose path lies inside the wanted directory, opens and closes an empty
 * stream for it, and deletes the row again. Afterwards only isDirectory decides the result.
 */
package org.lanvalia.mediaserver;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file or directory on the phone's shared storage, created through the file system and, when
 * that is refused, through the media store.
 */
public class MediaFile {

	private final ContentResolver contentResolver;
	private final File file;

	public MediaFile(ContentResolver contentResolver, File file) {
		this.contentResolver = contentResolver;
		this.file = file;
	}

	/**
	 * Makes the directory with its parents. Where the storage refuses a direct mkdirs, an empty
	 * image is written inside it through the media store, which creates the path, and is then
	 * deleted again.
	 */
	public boolean mkdir() throws IOException {
		if (file.isDirectory() || file.mkdirs()) {
			return true;
		}
		// The row's DATA path names a file inside the wanted directory, for example
		// <dir>/temp.jpg, so the insert is aimed at that directory.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, new File(file, "temp.jpg").getAbsolutePath());
		Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri != null) {
			try {
				OutputStream out = contentResolver.openOutputStream(uri);
				if (out != null) {
					out.close();
				}
			} finally {
				// Deleting in finally removes the row even when opening or closing the stream
				// throws.
				contentResolver.delete(uri, null, null);
			}
		}
		// The file system alone decides success. A null insert, or a store that left the path
		// missing, ends in IOException, so this method never returns false.
		if (!file.isDirectory()) {
			throw new IOException("cannot make directory " + file.getAbsolutePath());
		}
		return true;
	}
}
