/*
 * Holds one song's or album's metadata as public mutable fields, filled from another AlbumInfo, a
 * Cling MusicTrack, or a generic DIDL Item. The parse overloads copy into an existing instance.
 * The two-argument parse forms run the matching one-argument copy first and then overwrite
 * sourceType, so the supplied type always wins. convertFromItem instead builds a fresh instance
 * and fills in fallback values when the creator or play address is missing. Getters and setters
 * read and write the same public fields, so direct field access and accessor calls see the same
 * state.
 */
package com.bravevan.library.model;

import java.io.Serializable;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

/** 歌曲信息 */
public class AlbumInfo implements Serializable {
    public String title = "";
    public String album = "";
    public String creator = "";
    public String artist = "";
    public String albumArtURI = "";
    public String playUri = "";
    /**
     * Starts at 1 rather than 0. Only setDuration and parse(AlbumInfo) change it; the MusicTrack
     * and Item paths leave it at its current value.
     */
    public long duration = 1;
    public int songCount = 0;
    public String sourceType = "";
    public int pick_count = 0;
    public int bitrate = 0; // 比特率
    public long song_id = 0;
    public long Singer_ID = 0;
    public String Format = "";
    public String Size = "";
    public String Type_Description = ""; // 类型描述
    public int type = 0; // 类型
    public long album_id = 0;
    public String publish_time = "";
    public String song_ids = "";
    public int fileId = 0;
    public String firDir = ""; // 1目录
    public String filePath = ""; // 目录
    public String folderName = ""; // 文件夹名称

    /**
     * Copies field by field from other, which must be non-null. songCount, fileId, firDir,
     * filePath and folderName are not copied, so they keep this instance's values.
     */
    public void parse(AlbumInfo other) {
        title = other.title;
        album = other.album;
        creator = other.creator;
        artist = other.artist;
        albumArtURI = other.albumArtURI;
        playUri = other.playUri;
        duration = other.duration;
        sourceType = other.sourceType;
        pick_count = other.pick_count;
        bitrate = other.bitrate;
        publish_time = other.publish_time;
        song_id = other.song_id;
        Singer_ID = other.Singer_ID;
        Format = other.Format;
        Size = other.Size;
        Type_Description = other.Type_Description;
        type = other.type;
        album_id = other.album_id;
        song_ids = other.song_ids;
    }

    /**
     * The sourceType copied from other is replaced by type straight afterwards.
     */
    public void parse(AlbumInfo other, String type) {
        parse(other);
        sourceType = type;
    }

    /**
     * type is assigned even when track is null, because the null check in parse(MusicTrack) only
     * returns from that call.
     */
    public void parse(MusicTrack other, String type) {
        parse(other);
        sourceType = type;
    }

    /**
     * Every value is read into a local first and assigned only at the end. An exception anywhere
     * during reading is caught and printed, and it leaves this instance unchanged. A null track is
     * ignored.
     */
    public void parse(MusicTrack track) {
        if (track == null) return;
        try {
            String newTitle = track.getTitle();
            String newCreator = track.getCreator();
            String newAlbum = track.getAlbum();
            String newArtist = "";
            String newAlbumArtURI = "";
            PersonWithRole[] persons = track.getArtists();
            if (persons != null && persons.length > 0) {
                // Joins artist names with ';' and adds no trailing separator; for example, two
                // persons named A and B give "A;B".
                for (int i = 0; i < persons.length; i++) {
                    if (i == (persons.length - 1)) {
                        newArtist += persons[i].getName();
                    } else {
                        newArtist += persons[i].getName() + ";";
                    }
                }
            }

            List<DIDLObject.Property> properties = track.getProperties();
            for (DIDLObject.Property property : properties) {
                // The descriptor name is matched case-insensitively and the first match wins. If
                // nothing matches, the URI stays empty.
                if (property.getDescriptorName().toLowerCase().equals("albumarturi")) {
                    newAlbumArtURI = property.getValue().toString();
                    break;
                }
            }
            // A null title, creator or album keeps the old value. newArtist and newAlbumArtURI are
            // never null, so a track without artists or an art property clears artist and
            // albumArtURI to empty strings.
            if (newTitle != null && !newTitle.equals(this.title)) {
                this.title = newTitle;
            }
            if (newCreator != null && !newCreator.equals(this.creator)) {
                this.creator = newCreator;
            }
            if (newAlbum != null && !newAlbum.equals(this.album)) {
                this.album = newAlbum;
            }
            if (newArtist != null && !newArtist.equals(this.artist)) {
                this.artist = newArtist;
            }
            if (newAlbumArtURI != null && !newAlbumArtURI.equals(this.albumArtURI)) {
                this.albumArtURI = newAlbumArtURI;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves out songCount, pick_count, bitrate, song_ids, fileId and the folder fields.
     */
    @Override
    public String toString() {
        return "AlbumInfo [title="
                + title
                + ", album="
                + album
                + ", creator="
                + creator
                + ", artist="
                + artist
                + ", albumArtURI="
                + albumArtURI
                + ", playUri="
                + playUri
                + ", duration="
                + duration
                + ", sourceType="
                + sourceType
                + ", song_id="
                + song_id
                + ", Singer_ID="
                + Singer_ID
                + ", Format="
                + Format
                + ", Size="
                + Size
                + ", publish_time="
                + publish_time
                + ", Type_Description="
                + Type_Description
                + ", type="
                + type
                + ", album_id="
                + album_id
                + "]";
    }

    /**
     * Delegates to Object identity, so two instances with identical field values still compare
     * unequal; only the same reference is equal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumArtURI() {
        return albumArtURI;
    }

    public void setAlbumArtURI(String albumArtURI) {
        this.albumArtURI = albumArtURI;
    }

    public String getPlayUri() {
        return playUri;
    }

    public void setPlayUri(String playUri) {
        this.playUri = playUri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setPick_Count(int pick_count) {
        this.pick_count = pick_count;
    }

    public int getPick_Count() {
        return this.pick_count;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Returns null for a null item. Otherwise artist mirrors creator, with "Unknown" used when the
     * item has no creator, and the album art comes from DIDLContentScanner.
     */
    public static AlbumInfo convertFromItem(Item item) {
        if (null == item) {
            return null;
        }
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.title = item.getTitle();
        albumInfo.creator = item.getCreator();
        albumInfo.creator = albumInfo.creator == null ? "Unknown" : albumInfo.creator;
        albumInfo.artist = albumInfo.creator;

        String playUri = null;
        List<Res> resList = item.getResources();
        // Takes the first resource whose value is not blank and skips whitespace-only values. If
        // no resource qualifies, a fixed placeholder address becomes playUri.
        for (Res r : resList) {
            String protocolInfo = r.getValue();
            if ((protocolInfo == null) || (protocolInfo.trim().length() == 0)) {
                continue;
            }
            playUri = protocolInfo;
            break;
        }

        if (null != playUri) {
            albumInfo.playUri = playUri;
        } else {
            albumInfo.playUri = "http://www.unknown.com/unknown.mp3";
        }
        albumInfo.albumArtURI = DIDLContentScanner.getAlbumArtURI(item);
        return albumInfo;
    }
}
