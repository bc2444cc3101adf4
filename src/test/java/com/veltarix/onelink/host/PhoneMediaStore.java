/*
 * Backs the phone's media provider with an in-memory SQLite database that holds a files table and
 * an albums table. Every provider call first turns its uri into a Target, which names the table,
 * the media-kind filter and an optional row id. Target.where then joins those filters with the
 * caller's selection into one WHERE clause and argument list. The static helpers write real bytes
 * under external storage and insert rows through the app's ContentResolver, which reaches this
 * provider under the authority install registers. served browses the running media server's
 * content directory and fetches every address it reports, printing byte counts or the error.
 */
package com.veltarix.onelink.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.model.AlbumInfo;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;

import org.lanvalia.mediaserver.ContentItem;
import org.lanvalia.mediaserver.ContentItemData;
import org.lanvalia.mediaserver.ContentTree;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallbackImpl;
import org.teleal.cling.support.model.container.Container;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The phone's media store (the system's media provider, authority "media") as the host plays it:
 * one table of the files on the phone's storage, seen as audio (external/audio/media), images
 * (external/images/media) or all files (external/file), the albums with their art
 * (external/audio/albums), and a file opened through its row. Music and pictures are put on the
 * phone with addTrack and addPicture: a real file on the phone's storage and its row, as the
 * phone's media scanner would add them.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Values stored in the media_type column. ALL is only a filter meaning "no media_type
     * condition"; insert never stores it, because it replaces ALL with a kind derived from the
     * MIME type.
     */
    private static final int ALL = -1, OTHER = 0, IMAGE = 1, AUDIO = 2;
    /**
     * Set in onCreate and kept for the provider's lifetime; every query, insert, delete and update
     * goes through it.
     */
    private SQLiteDatabase db;

    /** Puts an empty media store on the phone. */
    public static PhoneMediaStore install() {
        return Robolectric.buildContentProvider(PhoneMediaStore.class).create("media").get();
    }

    /** A track: its file under Music, its row, and its album with the art when art is given. Returns the file. */
    public static File addTrack(String title, String artist, String album, byte[] sound, byte[] art) throws IOException {
        ContentValues track = new ContentValues();
        // An album row, and with it album_id, exists only when art is given; otherwise the track's
        // album_id column stays null.
        if (art != null) {
            ContentValues a = new ContentValues();
            a.put("album", album);
            // Non-word characters are stripped from the album name to form the thumbnail file
            // name, e.g. "First Light" becomes "FirstLight".
            a.put("album_art", write("Android/data/com.android.providers.media/albumthumbs/" + album.replaceAll("\\W", ""), art).getPath());
            track.put("album_id", ContentUris.parseId(resolver().insert(Uri.parse("content://media/external/audio/albums"), a)));
        }
        // The title becomes the file name, e.g. "Morning Song" gives Music/Morning Song.mp3 under
        // external storage.
        File file = write("Music/" + title + ".mp3", sound);
        track.put("_data", file.getPath());
        track.put("title", title);
        track.put("artist", artist);
        track.put("album", album);
        // The MIME type is given here, so insert does not guess one; media_type still comes from
        // the audio uri.
        track.put("mime_type", "audio/mpeg");
        track.put("duration", 3723000);
        // This uri's path is external/audio/media, so target marks the row as AUDIO and insert
        // fills in _size from the file just written.
        resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
        return file;
    }

    /** A picture under DCIM with its row. Returns the file. */
    public static File addPicture(String name, byte[] jpeg) throws IOException {
        File file = write("DCIM/" + name + ".jpg", jpeg);
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        // Only _data is given, so insert derives the rest: title "Garden", MIME type guessed from
        // "Garden.jpg", _size 900 and media_type IMAGE from the images uri.
        resolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    /** Two tracks (one with album art) and a picture. */
    public static void addSamples() throws IOException {
        // Only the byte counts matter; they show up as _size and as the byte counts that served
        // prints.
        addTrack("Morning Song", "Ann Lee", "First Light", new byte[48_000], new byte[600]);
        // This track shares the first track's album but gives no art, so it gets no album row and
        // no album_id.
        addTrack("Evening Song", "Ann Lee", "First Light", new byte[52_000], null);
        addPicture("Garden", new byte[900]);
    }

    /**
     * What the phone's media server serves: its content directory as a speaker browses it over DLNA,
     * each item fetched at its address; then each queue-ready track and cover, fetched likewise.
     */
    public static String served() {
        StringBuilder sb = new StringBuilder("content directory:\n");
        try {
            for (LocalDevice d : WiimuUpnpApplication.upnpservice.getRegistry().getLocalDevices()) {
                // Only local devices of type MediaServer are browsed, starting from the content
                // tree's root container.
                if ("MediaServer".equals(d.getType().getType())) browse(d.findService(new UDAServiceId("ContentDirectory")), ContentTree.getRootNode().getContainer(), "  ", sb);
            }
        } catch (Exception e) {
            // A failed browse is recorded inline, and the queue and cover listing below still
            // runs.
            sb.append("  browse failed: ").append(e).append('\n');
        }
        sb.append("queue-ready tracks and covers:\n");
        // The loopback address is the phone's address, as PhoneNetwork.connected sets it, so these
        // are the addresses a speaker on the home network would be given.
        for (AlbumInfo track : ContentItemData.me().getItemsWithIP("127.0.0.1")) {
            sb.append(track.title).append(" (").append(track.artist).append(", ").append(track.album).append(") ")
                    .append(track.playUri).append(fetched(track.playUri)).append('\n');
        }
        for (Map.Entry<String, String> cover : ContentItemData.me().queryImgUrlByIP("127.0.0.1").entrySet()) {
            sb.append("cover ").append(cover.getKey()).append(' ').append(cover.getValue()).append(fetched(cover.getValue())).append('\n');
        }
        // trim drops the final newline.
        return sb.toString().trim();
    }

    /** Browses a container of the content directory, and the containers in it, as a speaker would. */
    private static void browse(Service directory, Container container, String indent, StringBuilder sb) throws Exception {
        // The callback arrives asynchronously; the future hands its item list to this thread.
        CompletableFuture<List<ContentItem>> result = new CompletableFuture<>();
        WiimuUpnpActionCaller.execute(new ContentBrowseActionCallbackImpl(directory, container) {
            @Override
            public void onReceiveCallback(ArrayList<ContentItem> items) {
                result.complete(items);
            }
        });
        // A directory that does not answer within 10 s throws TimeoutException, which ends the
        // whole browse in served's catch.
        for (ContentItem c : result.get(10, TimeUnit.SECONDS)) {
            if (c.isContainer()) {
                sb.append(indent).append(c.getContainer().getTitle()).append('\n');
                // Depth-first: a container's title is printed, then its contents, indented two
                // more spaces.
                browse(directory, c.getContainer(), indent + "  ", sb);
            } else {
                // The item's first resource value is the address a speaker would fetch it from.
                String url = c.getItem().getFirstResource().getValue();
                sb.append(indent).append(c.getItem().getTitle()).append(' ').append(url).append(fetched(url)).append('\n');
            }
        }
    }

    private static String fetched(String url) {
        // try-with-resources closes the stream on both the success and the failure path.
        try (InputStream in = new URL(url).openStream()) {
            long n = 0;
            byte[] buf = new byte[8192];
            // Reads until read returns -1; a 48000-byte track gives " -> 48000 bytes".
            for (int r; (r = in.read(buf)) > 0; ) n += r;
            return " -> " + n + " bytes";
        } catch (IOException e) {
            // A failed fetch is returned as text rather than thrown, so one bad address does not
            // stop the listing.
            return " -> " + e;
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static File write(String path, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates folders such as Music or DCIM on first use; folders that already exist are left
        // alone.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, so adding the same name twice leaves only
        // the new bytes.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        // A null factory gives an in-memory database, so every install starts empty.
        db = SQLiteDatabase.create(null);
        // One table holds every kind of file; media_type tells audio, images and other files
        // apart.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, mime_type TEXT,"
                + " _size INTEGER, duration INTEGER, artist TEXT, album TEXT, album_id INTEGER, media_type INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)");
        return true;
    }

    /** What a uri names: its table, the kind of files it sees, its row id (or null), and its address without the id. */
    private static final class Target {
        /**
         * Defaults mean the files table with no kind filter, which is what external/file uris
         * keep.
         */
        String table = "files";
        int type = ALL;
        String id;
        Uri base;
        /**
         * Arguments are appended in the same order where adds its ? placeholders, so where should
         * run once per Target.
         */
        final List<String> args = new ArrayList<>();

        String where(String selection, String[] selectionArgs) {
            List<String> conditions = new ArrayList<>();
            // Conditions are built in a fixed order: kind, id, then the caller's selection.
            // Example: external/audio/media/5 with selection "title=?" and ["x"] gives
            // "media_type=? AND _id=? AND (title=?)" with args ["2","5","x"].
            if (type != ALL) {
                conditions.add("media_type=?");
                args.add(String.valueOf(type));
            }
            if (id != null) {
                conditions.add("_id=?");
                args.add(id);
            }
            if (selection != null) {
                // The parentheses keep an OR inside the caller's selection from escaping the AND
                // with the uri's own filters.
                conditions.add("(" + selection + ")");
                if (selectionArgs != null) for (String a : selectionArgs) args.add(a);
            }
            // With no conditions the result is null, which selects every row of the table.
            return conditions.isEmpty() ? null : String.join(" AND ", conditions);
        }
    }

    private static Target target(Uri uri) {
        List<String> s = uri.getPathSegments();
        Target t = new Target();
        String a = s.size() > 1 ? s.get(1) : "", b = s.size() > 2 ? s.get(2) : "";
        int n = 3;
        // File uris have one segment less before the id (external/file/7), so the id is at index 2
        // instead of 3; segment 2 is not checked for them.
        if (a.equals("file")) n = 2;
        else if (a.equals("audio") && b.equals("albums")) t.table = "albums";
        else if (a.equals("audio") && b.equals("media")) t.type = AUDIO;
        else if (a.equals("images") && b.equals("media")) t.type = IMAGE;
        else throw new IllegalArgumentException("Unknown URI " + uri);
        // Without a segment after the collection the id is null, and the uri addresses every row
        // it sees.
        t.id = s.size() > n ? s.get(n) : null;
        Uri.Builder base = uri.buildUpon().path(null);
        for (String segment : s.subList(0, n)) base.appendPath(segment);
        t.base = base.build();
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        String where = t.where(selection, selectionArgs);
        // A null projection returns all columns; there is no grouping.
        return db.query(t.table, projection, where, t.args.toArray(new String[0]), null, null, sortOrder);
    }

    /** A file row gets what the scanner reads from the file: its title, MIME type, size and kind. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        // Works on a copy so that the derived columns do not change the caller's ContentValues.
        ContentValues v = new ContentValues(values);
        if (t.table.equals("files")) {
            String path = v.getAsString("_data");
            // A null _data gives an empty name, so the title is "", _size is 0 and no MIME type is
            // guessed.
            String name = path == null ? "" : new File(path).getName();
            // Drops only the last extension: "Morning Song.mp3" gives "Morning Song", and a name
            // without a dot is kept whole.
            if (!v.containsKey("title")) v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            if (!v.containsKey("mime_type")) v.put("mime_type", URLConnection.guessContentTypeFromName(name));
            // File.length is 0 for a missing file, so a row can point at a path that does not
            // exist yet.
            if (!v.containsKey("_size")) v.put("_size", path == null ? 0 : new File(path).length());
            String mime = v.getAsString("mime_type");
            // The uri's kind wins over the MIME type. Only external/file rows take their kind from
            // the MIME type, and an unknown or non-media type gives OTHER.
            v.put("media_type", t.type != ALL ? t.type
                    : mime == null ? OTHER : mime.startsWith("image/") ? IMAGE : mime.startsWith("audio/") ? AUDIO : OTHER);
        }
        long id = db.insert(t.table, null, v);
        return id < 0 ? null : ContentUris.withAppendedId(t.base, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        String where = t.where(selection, selectionArgs);
        // Same filtering as query, so a uri with an id deletes at most that row, and only if its
        // kind matches.
        return db.delete(t.table, where, t.args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        String where = t.where(selection, selectionArgs);
        // The values are written as given; title, MIME type, size and kind are not derived again.
        return db.update(t.table, values, where, t.args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    /** The file of a row, opened as asked. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The query reuses the uri, so its id picks the row; a uri without an id opens the first
        // matching row.
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            // A missing row, or a row without _data, is reported as FileNotFoundException.
            if (c == null || !c.moveToFirst() || c.getString(0) == null) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            // The parent folder is created so that a write mode can create a file whose folder
            // does not exist yet.
            file.getParentFile().mkdirs();
            // parseMode turns strings such as "r", "w" or "rw" into open flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
