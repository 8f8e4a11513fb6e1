/*
 * Mutable model of one photodetails row: its id, album id, photo and video paths, local video
 * path, download flag, zoom flags, target type and unique code. It also carries an index that is
 * not a table column; getAllPhotoDetails fills it with the row's place in the loaded list. Flags
 * are held as strings, and markVideoDownloaded writes "Y" to the download column.
 */
package cn.pelletor.studio.data;

public class PhotoDetail {

    String id;
    String albumId;
    String photoPath;
    String videoPath;

    String videoLocalPath;
    /**
     * Holds the text read from isvideodownloaded, which is "Y" after markVideoDownloaded and
     * otherwise whatever was inserted or null.
     */
    String videoDownloaded;
    /**
     * Zero-based position in the list built by getAllPhotoDetails, which orders rows by id; the
     * first loaded row gets 0.
     */
    int index;
    String allowZoom;
    String autoZoom;
    String targetType;
    String uniqueCode;


    public PhotoDetail() {
    }

    /**
     * videoLocalPath and videoDownloaded are not parameters, so they stay null, and
     * insertPhotoDetail then stores NULL in those columns.
     */
    public PhotoDetail(String id, String albumId, String photoPath, String videoPath, int index, String allowZoom
            , String autoZoom, String targetType, String uniqueCode) {
        this.id = id;
        this.photoPath = photoPath;
        this.albumId = albumId;
        this.videoPath = videoPath;
        this.index = index;
        this.allowZoom = allowZoom;
        this.autoZoom = autoZoom;
        this.targetType = targetType;
        this.uniqueCode = uniqueCode;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAllowZoom() {
        return allowZoom;
    }

    public String getAutoZoom() {
        return autoZoom;
    }

    public String getId() {
        return id;
    }

    public String getVideoDownloaded() {
        return videoDownloaded;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getIndex() {
        return index;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAllowZoom(String allowZoom) {
        this.allowZoom = allowZoom;
    }

    public void setAutoZoom(String autoZoom) {
        this.autoZoom = autoZoom;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVideoDownloaded(String videoDownloaded) {
        this.videoDownloaded = videoDownloaded;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
