package org.lanvalia.mediaserver;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.model.AlbumInfo;
import com.bravevan.library.onlineprotect.utils.IPScanUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.common.util.MimeType;

public class MediaServer {

    /**
     * Serves as the log tag and also as the salt for UDN.uniqueSystemIdentifier, which derives the
     * device's unique name.
     */
    final private static String LOGTAG = "GNaP-MediaServer";

    private static final String deviceType = "MediaServer";

    /**
     * UDADeviceType combines this number with deviceType into the standard MediaServer:1 device
     * type string.
     */
    private static final int version = 1;

    /**
     * Holds a random offset from 0 to 29999, drawn once in the static block.
     */
    private static int portExt = 0;

    /**
     * Falls between 8192 and 38191, for example 9192 when the offset is 1000. Resource URLs and
     * playUri values embed it, so it has to match the port the HTTP server listens on.
     */
    public final static int port;

    /**
     * This field is static but set by each constructor, so getAddress reports the address of the
     * most recently built server.
     */
    private static InetAddress localAddress;

    private UDN udn = UDN.uniqueSystemIdentifier(LOGTAG);

    private LocalDevice localDevice;

    /**
     * Stays null until rescan sets it. While it is null, the URLs built during a scan keep their
     * "#IP_Param#" or "##" placeholder instead of a host.
     */
    private static String localIp = null;

    /**
     * Stays null until the first constructor runs. startHttpServer checks it under the class lock,
     * so only one server binds the port.
     */
    private static HttpServer httpServer;

    static {
        // This block runs once, when the class is first loaded, so every instance shares one port.
        portExt = new Random(System.currentTimeMillis()).nextInt(30000);
        port = 8192 + portExt;
    }

    /**
     * The HTTP server starts with the first media server made, not when the port is read, and every
     * instance shares it.
     */
    private static synchronized void startHttpServer() {
        if (httpServer != null) {
            return;
        }
        try {
            httpServer = new HttpServer(port);
        } catch (IOException ioe) {
            // A bind failure ends the whole process rather than leaving a device whose URLs point
            // at nothing.
            System.err.println("Couldn't start server:\n" + ioe);
            System.exit(-1);
        }
    }

    /**
     * The given address is used only by getAddress. The device description itself carries no
     * address.
     */
    public MediaServer(InetAddress localAddress) throws ValidationException {
        startHttpServer();
        final DeviceType type = new UDADeviceType(deviceType, version);
        // The Math.random suffix gives each instance a different friendly name, and the same text
        // feeds the ssid and uuid detail fields.
        String mName = "Acme android server-" + String.valueOf(Math.random());
        final DeviceDetails details = new DeviceDetails(mName,// 友好的显示名称
                "ssidName-" + mName, // ssid
                "uuid-" + mName,// uuid
                new ManufacturerDetails(android.os.Build.MANUFACTURER),// 生产厂商
                new ModelDetails("GNaP", "GNaP MediaServer for Android", "v1"));

        // Reads the annotated ContentDirectoryService class into a service description. The
        // manager then lets the UPnP stack create the implementation and route incoming actions to
        // it.
        final LocalService service = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);
        service.setManager(new DefaultServiceManager(service, ContentDirectoryService.class));
        // The identity uses this instance's udn, so every MediaServer built carries its own device
        // identity.
        this.localDevice = new LocalDevice(new DeviceIdentity(udn), type, details, service);

        // Writes the shared static field through the instance, replacing any address set by an
        // earlier server.
        this.localAddress = localAddress;

        Log.v(LOGTAG, "MediaServer device created: ");
        Log.v(LOGTAG, "friendly name: " + details.getFriendlyName());
        Log.v(LOGTAG, "manufacturer: " + details.getManufacturerDetails().getManufacturer());
        Log.v(LOGTAG, "model: " + details.getModelDetails().getModelName());
    }

    /**
     * rescan calls this before either search, because both searches read localIp while building
     * their URLs.
     */
    public static void setLocalIp(String ip) {
        localIp = ip;
    }

    public LocalDevice getDevice() {
        return localDevice;
    }

    /**
     * Puts the phone's media server on the network of a UPnP stack that has just started (again
     * after each Wi-Fi reconnect), at the phone's Wi-Fi address, and scans the phone's music and
     * pictures anew into the content tree with that address, on a thread of its own since the scan
     * reads the whole media store.
     */
    public static void publish(Context context, Registry registry) {
        try {
            // The application context is used to look up the Wi-Fi service, so the lookup does not
            // depend on the caller's component.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // WifiInfo reports the address as an int, and int2Ip turns it into text for getByName.
            String ip = IPScanUtils.int2Ip(wifi.getConnectionInfo().getIpAddress());
            final InetAddress address = InetAddress.getByName(ip);
            // The device is registered before the scan thread starts. A browse that arrives early
            // can therefore see empty or partly filled containers.
            registry.addDevice(new MediaServer(address).getDevice());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    rescan(address.getHostAddress());
                }
            }, "MediaServer-scan").start();
        } catch (Exception e) {
            Log.e(LOGTAG, "media server not published", e);
        }
    }

    /**
     * The method is synchronized so scans from two quick publish calls run one after another
     * instead of interleaving on the shared tree and item store.
     */
    private static synchronized void rescan(String ip) {
        Container root = ContentTree.getRootNode().getContainer();
        // Both child lists and the count are cleared because each search adds its container and
        // bumps the root count by one. Without the reset, every reconnect would add another "2"
        // and "3".
        root.getContainers().clear();
        root.getItems().clear();
        root.setChildCount(0);
        // The item map and the cover map are rebuilt from scratch, so entries for deleted media do
        // not survive a rescan.
        ContentItemData.me().clear();
        ContentItemData.me().searchCovers.clear();
        setLocalIp(ip);
        try {
            // Audio runs before images, so the root lists Audios first. An exception thrown from
            // searchAudios skips the image scan.
            searchAudios();
            searchImage();
        } catch (Exception e) {
            Log.e(LOGTAG, "media scan failed", e);
        }
    }

    /**
     * Joins the host with the shared port, giving host:9192 for example, with no scheme.
     */
    public String getAddress() {
        return localAddress.getHostAddress() + ":" + port;
    }

    /**
     * Runs two queries. The first only counts rows with a supported subtype and records that total
     * early, and the second builds the tracks and the AlbumInfo entries.
     */
    public static void searchAudios() throws Exception {
        ContentNode rootNode = ContentTree.getRootNode();
        Cursor cursor = null;
        // Like the image container, this one is attached to the root and registered in the tree, and
        // the tracks go into it, so browsing id "2" finds them.
        Container container = new Container("2", "0", "Audios", "GNaP MediaServer", new DIDLObject.Class("object.container"),
                0);
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        rootNode.getContainer().addContainer(container);
        rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
        ContentTree.addNode("2", new ContentNode("2", container));
        final String[] audioColumns = new String[] {AudioColumns._ID, AudioColumns.TITLE, AudioColumns.DATA, AudioColumns.ARTIST, AudioColumns.MIME_TYPE, AudioColumns.SIZE, AudioColumns.DURATION, AudioColumns.ALBUM, AudioColumns.ALBUM_ID};
        Cursor audioCursor = null;
        try {
            // The counting pass needs only the id and the MIME type, so it asks the media store
            // for those two columns alone.
            final String[] audioColumns_mimeType_ID = new String[] {AudioColumns._ID, AudioColumns.MIME_TYPE};
            audioCursor = WiimuUpnpApplication.instance.getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns_mimeType_ID, null, null, null);
            if (audioCursor != null && audioCursor.moveToFirst()) {
                int audioSize = 0;
                do {
                    // accept file types
                    String mimeType = "";
                    String mtype = "UNKNOWN";
                    String subType = "UNKNOWN";
                    // A value such as "audio/mpeg" splits into the type "audio" and the subtype
                    // "mpeg". A null value or one without a slash leaves the subtype "UNKNOWN",
                    // which the filter rejects.
                    mimeType = audioCursor.getString(audioCursor.getColumnIndexOrThrow(AudioColumns.MIME_TYPE));
                    if (mimeType != null && mimeType.contains("/")) {
                        mtype = mimeType.substring(0, mimeType.indexOf("/"));
                        try {
                            subType = mimeType.substring(mimeType.indexOf("/") + 1);
                        } catch (Exception e) {
                        }
                    }
                    if (isSupportedSubType(subType)) {
                        audioSize++;
                    }
                } while (audioCursor.moveToNext());
                // 更新总歌曲数.
                ContentItemData.me().setAudioSize(audioSize);
            }
        } catch (Exception e) {
        } finally {
            if (audioCursor != null) {
                audioCursor.close();
            }
        }

        // The second pass reads the full column set. Exceptions in this pass are printed and end
        // the loop, keeping whatever items were already added.
        try {
            cursor = WiimuUpnpApplication.instance.getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioColumns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final List<AlbumInfo> contentItemList = new ArrayList<AlbumInfo>();
                do {
                    // The album id is read only to look up the album art below.
                    int albumId = cursor.getInt(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
                    // An id such as "audio-item-42" serves as the DIDL item id, the tree key and
                    // the URL path. Rows therefore stay distinct because the media store _ID
                    // differs per row.
                    String id = "audio-item-" + cursor.getInt(cursor.getColumnIndex(AudioColumns._ID));
                    int fileId = cursor.getInt(cursor.getColumnIndex(AudioColumns._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE));
                    String creator = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.DATA));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.MIME_TYPE));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.SIZE));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.DURATION));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM));
                    // When there is no slash, mtype keeps the whole MIME string, but the subtype
                    // stays "UNKNOWN", so such a row is skipped.
                    String mtype = mimeType;
                    String subType = "UNKNOWN";
                    if (mimeType != null && mimeType.contains("/")) {
                        mtype = mimeType.substring(0, mimeType.indexOf("/"));
                        try {
                            subType = mimeType.substring(mimeType.indexOf("/") + 1);
                        } catch (Exception e) {
                        }
                    }
                    // 只有支持的音频格式才显示在手机上
                    if (isSupportedSubType(subType)) {
                        String mediaServer = "http://#IP_Param#";
                        if (localIp != null) {
                            mediaServer = mediaServer.replace("#IP_Param#", localIp);
                        }
                        final MimeType mimetype = new MimeType(mtype, subType);
                        final Res desc = new Res(mimetype, size, mediaServer + ":" + port + "/" + id);
                        // Converts the media store duration in milliseconds to h:m:s without zero
                        // padding. For example, 3725000 ms gives hour 1, minu 125000/60000 = 2 and
                        // second 5, so the string is "1:2:5".
                        long hour = duration / 3600000;
                        long minu = (duration % 3600000) / 60000;
                        long second = duration % 60000 / 1000;
                        desc.setDuration(hour + ":" + minu + ":" + second);
                        // The parent id "2" ties the track to the Audios container created above.
                        final MusicTrack track = new MusicTrack(id, "2", title, creator, album, new PersonWithRole(creator, "Performer"), desc);
                        container.addItem(track);
                        container.setChildCount(container.getChildCount() + 1);
                        // The node keeps the file path next to the track, keyed by the same id
                        // that appears in the resource URL.
                        final ContentNode node = new ContentNode(id, track, filePath);
                        ContentTree.addNode(id, node);
                        final AlbumInfo contentItem = new AlbumInfo();
                        // The "unkown" default replaces a null album, artist or title only in the
                        // AlbumInfo copy. The track built above keeps the raw values.
                        String DefVal = "unkown";
                        if (album == null) {
                            album = DefVal;
                        }
                        contentItem.album = album;
                        contentItem.albumArtURI = DefVal;
                        if (creator == null) {
                            creator = DefVal;
                        }
                        contentItem.creator = creator;
                        contentItem.artist = contentItem.creator;
                        // playUri has the same shape as the resource URL but uses its own "##"
                        // placeholder.
                        contentItem.playUri = "http://##:" + MediaServer.port + "/" + id;
                        if (localIp != null) {
                            contentItem.playUri = contentItem.playUri.replace("##", localIp);
                        }
                        if (title == null) {
                            title = DefVal;
                        }
                        contentItem.title = title;
                        contentItem.fileId = fileId;
                        contentItem.filePath = filePath;
                        // Stores the parent directory and the last folder name, for example
                        // "/sdcard/Music" and "Music" for "/sdcard/Music/a.mp3".
                        contentItem.firDir = getFileDir(filePath);
                        contentItem.folderName = getFolderName(filePath);
                        String albumArtBmp = null;
                        try {
                            // A failed art lookup is printed and treated as no art, so the track
                            // is still added.
                            albumArtBmp = queryAlbumArt(albumId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (albumArtBmp != null) {
                            try {
                                String[] param = new String[] {albumArtBmp, id};
                                // Hands over the art path together with the item id, so the copied
                                // image is tied to this track.
                                ImageSaveTask.copyImageByMedia(param);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        contentItemList.add(contentItem);
                        // Setting sourceType after the list add still reaches the listed entry,
                        // because both hold the same object.
                        contentItem.sourceType = IPlayQueueType.ExtLocalQueue;
                        ContentItemData.me().addItem(id, contentItem);
                    }
                } while (cursor.moveToNext());
                // 更新总歌曲数.
                ContentItemData.me().setAudioSize(contentItemList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns everything before the last slash. "/sdcard/Music/a.mp3" gives "/sdcard/Music", while
     * "/a.mp3", a path with no slash, a null path and an empty path all give "".
     */
    private static String getFileDir(String filePath) {
        String SlashString = "/";
        String desPath = "";
        if (filePath != null && filePath.length() > 0) {
            int tmpIndex = filePath.lastIndexOf(SlashString);
            if (tmpIndex == -1) {
                desPath = "";
            } else {
                desPath = filePath.substring(0, tmpIndex);
                if (desPath == null || desPath.length() <= 0) {
                    desPath = "";
                }
            }
        }
        return desPath;
    }

    /**
     * Returns the name between the last two slashes. "/sdcard/Music/a.mp3" gives "Music", while
     * "/a.mp3" and "Music/a.mp3" give "" because no second slash precedes the file name.
     */
    private static String getFolderName(String filePath) {
        String SlashString = "/";
        String desPath = "";
        if (filePath != null && filePath.length() > 0) {
            int tmpIndex = filePath.lastIndexOf(SlashString);
            if (tmpIndex == -1) {
                desPath = "";
            } else {
                String tmpFolderPath = "";
                tmpFolderPath = filePath.substring(0, tmpIndex);
                if (tmpFolderPath != null && tmpFolderPath.length() > 0) {
                    tmpIndex = tmpFolderPath.lastIndexOf(SlashString);
                    if (tmpIndex == -1) {
                        desPath = "";
                    } else {
                        desPath = tmpFolderPath.substring(tmpIndex + 1);
                        if (desPath == null || desPath.length() <= 0) {
                            desPath = "";
                        }
                    }
                } else {
                    desPath = "";
                }
            }
        }
        return desPath;
    }

    /**
     * Matches substrings case-insensitively, so "x-flac", "MP4" and "x-ms-wma" all pass. A null
     * subtype and "UNKNOWN" fail. The do/while(false) serves only as a block that break can leave.
     */
    private static boolean isSupportedSubType(String subType) {
        boolean isMusicFormat = false;
        do {
            if (subType == null) {
                break;
            }
            subType = subType.toLowerCase();
            if (subType.contains("aac") || subType.contains("m4a") || subType.contains("mp3") || subType.contains("flac") || subType.contains("ape")
                    || subType.contains("wma") || subType.contains("mpeg") || subType.contains("mp4") || subType.contains("ogg")
                    || subType.contains("wav") || subType.contains("monkeys")) {
                isMusicFormat = true;
                break;
            }
        } while (false);
        return isMusicFormat;
    }

    /**
     * Ids of zero or less skip the query. Otherwise the method reads the album_art column of that
     * album's row and returns null when the album has no row.
     */
    private static String queryAlbumArt(int album_id) throws Exception {
        String album_art = null;
        if (album_id > 0) {
            String mUriAlbums = "content://media/external/audio/albums";
            String[] projection = new String[] {"album_art"};
            Cursor cur = WiimuUpnpApplication.instance.getContentResolver()
                    .query(Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)), projection, null, null, null);
            if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
                // The cursor starts before the first row, so one moveToNext lands on the first
                // row.
                cur.moveToNext();
                album_art = cur.getString(0);
            }
            cur.close();
        }
        return album_art;
    }

    /**
     * Unlike the audio scan, this one applies no format filter: every image row becomes an
     * ImageItem under container "3".
     */
    public static void searchImage() throws Exception {
        final ContentNode rootNode = ContentTree.getRootNode();
        // Like the audio container, this one is attached to the root and registered in the tree, so
        // browsing id "3" finds it.
        Container container = new Container("3", "0", "Images", "GNaP MediaServer", new DIDLObject.Class("object.container"),
                0);
        container.setRestricted(true);
        container.setWriteStatus(WriteStatus.NOT_WRITABLE);
        rootNode.getContainer().addContainer(container);
        rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
        final ContentNode node = new ContentNode("3", container);
        ContentTree.addNode("3", node);
        final String[] imageColumns = new String[] {ImageColumns._ID, ImageColumns.TITLE, ImageColumns.DATA, ImageColumns.MIME_TYPE, ImageColumns.SIZE};
        Cursor cursor = null;
        try {
            cursor = WiimuUpnpApplication.instance.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = "image-item-" + cursor.getInt(cursor.getColumnIndex(ImageColumns._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.TITLE));
                    String creator = "unkown";
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATA));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.MIME_TYPE));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(ImageColumns.SIZE));
                    String mtype = mimeType;
                    // "jpeg" is the subtype only when the MIME type has no slash. Otherwise the
                    // real subtype replaces it.
                    String subType = "jpeg";
                    if (mimeType.contains("/")) {
                        mtype = mimeType.substring(0, mimeType.indexOf("/"));
                        try {
                            subType = mimeType.substring(mimeType.indexOf("/") + 1);
                        } catch (Exception e) {
                        }
                    }
                    final MimeType mimetype = new MimeType(mtype, subType);
                    // A null localIp keeps the "#IP_Param#" placeholder as the host.
                    final Res desc = new Res(mimetype, size, "http://" + (localIp != null ? localIp : "#IP_Param#") + ":" + port + "/" + id);
                    final ImageItem track = new ImageItem(id, "3", title, creator, desc);
                    container.addItem(track);
                    container.setChildCount(container.getChildCount() + 1);
                    final ContentNode contentNode = new ContentNode(id, track, filePath);
                    ContentTree.addNode(id, contentNode);
                    // 保存搜索到的封面信息
                    if (!filePath.contains("MediaServerPics")) {
                        continue;
                    }
                    ContentItemData.me().searchCovers.put(title, "http://##:" + port + "/" + id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
