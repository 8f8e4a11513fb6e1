/*
 * Serializable, mutable description of a picked media file. It holds a path, title, duration,
 * width, height, mime type, extension, file size, bucket, album, thumbnail, orientation, tags and
 * a selected flag. Java serialization works because every field is a String, int, boolean or
 * ArrayList of String. No serialVersionUID is declared, so the JVM derives one from the class
 * shape, and adding or removing a field makes earlier serialized forms unreadable.
 */
package cn.pelletor.studio.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoItem implements Serializable {

    private String path;
    private String title;
    /**
     * Stored as an int with no unit set in this class.
     */
    private int duration;
    private int width;
    private int height;
    private String mimeType;
    private String extension;
    /**
     * An int, so sizes above 2,147,483,647 cannot be held.
     */
    private int fileSize;

    private String bucket;
    private String album;
    private String thumbnail;
    /**
     * Defaults to 0 until setOrientation is called.
     */
    private int orientation;

    /**
     * Null until setTags is called, and then the caller's list itself is kept.
     */
    private ArrayList<String> tags;

    /**
     * False by default; only setSelected changes it.
     */
    private boolean selected;

    public int getWidth() {
        return width;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getPath() {
        return path;
    }

    public int getFileSize() {
        return fileSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getExtension() {
        return extension;
    }

    public String getBucket() {
        return bucket;
    }

    public String getAlbum() {
        return album;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    // The value is not stored.
    public void setSeparator(String value) {

    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
