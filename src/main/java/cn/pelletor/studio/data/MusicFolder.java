/*
 * Parcelable record of one audio entry's metadata plus a list of song strings. The Parcel
 * constructor and writeToParcel must handle the same fourteen strings in the same order, followed
 * by the song list. CREATOR rebuilds objects through that constructor. id, albumId and dateAdded
 * have setters but no getters here, yet they are still carried across the parcel.
 */
package cn.pelletor.studio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MusicFolder implements Parcelable {

    private String id;
    private String albumId;
    private String title;
    private String artist;
    private String coverPath;
    private String duration;
    private String uri;
    private String fileSize;
    private String album;
    private String dateAdded;
    private String thumbnail;
    private String uniqueCode;
    private ArrayList<String> songs;
    private String mimeType;
    private String genre;

    public MusicFolder() {
    }

    /**
     * Reads values in the exact order writeToParcel writes them, because a Parcel has no field
     * names. If uniqueCode and albumId were swapped on only one side, each would receive the
     * other's value and every later field would still line up.
     */
    protected MusicFolder(Parcel in) {
        id = in.readString();
        albumId = in.readString();
        uniqueCode = in.readString();
        coverPath = in.readString();
        artist = in.readString();
        genre = in.readString();
        duration = in.readString();
        fileSize = in.readString();
        uri = in.readString();
        mimeType = in.readString();
        dateAdded = in.readString();
        album = in.readString();
        thumbnail = in.readString();
        title = in.readString();
        // A null songs list written by writeStringList comes back as null here, not as an empty
        // list.
        songs = in.createStringArrayList();
    }

    /**
     * Android looks up this static CREATOR field by name to unmarshal the class from a Parcel.
     */
    public static final Creator<MusicFolder> CREATOR = new Creator<MusicFolder>() {
        @Override
        public MusicFolder createFromParcel(Parcel in) {
            return new MusicFolder(in);
        }

        @Override
        public MusicFolder[] newArray(int size) {
            // The returned array has the requested length and every slot null.
            return new MusicFolder[size];
        }
    };

    /**
     * Keeps the caller's list itself, so later edits to it change this object's songs.
     */
    public void setSongs(ArrayList<String> songs) {
        this.songs = songs;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDuration() {
        return duration;
    }

    public String getUri() {
        return uri;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getAlbum() {
        return album;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public ArrayList<String> getSongs() {
        return songs;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getGenre() {
        return genre;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay identical to the Parcel constructor: id, albumId, uniqueCode,
        // coverPath, artist, genre, duration, fileSize, uri, mimeType, dateAdded, album,
        // thumbnail, title.
        dest.writeString(id);
        dest.writeString(albumId);
        dest.writeString(uniqueCode);
        dest.writeString(coverPath);
        dest.writeString(artist);
        dest.writeString(genre);
        dest.writeString(duration);
        dest.writeString(fileSize);
        dest.writeString(uri);
        dest.writeString(mimeType);
        dest.writeString(dateAdded);
        dest.writeString(album);
        dest.writeString(thumbnail);
        dest.writeString(title);
        // The list goes last, matching the constructor's final createStringArrayList read.
        dest.writeStringList(songs);
    }
}
