/*
 * A serializable bean describing a video template: id, name and price, preview and download URLs,
 * output width and height, string flags for text, music change and watermark, a list of filter
 * names, and local input and thumbnail paths. Getters return the fields as stored, and every field
 * starts as null. No serialVersionUID is declared, so the JVM derives one from the class shape,
 * and changing the fields makes previously serialized data unreadable.
 */
package cn.pelletor.studio.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable details of a template or a made video; every field starts null. id, name, price,
 * folderName, downloadUrl, inputPath and thumbnailPath are package-private, so code in the package
 * can set them without the setters.
 */
public class RenderSettings implements Serializable {
    String id, name, price, folderName, downloadUrl;
    /**
     * These flags are stored as the given text; nothing here parses them into booleans.
     */
    private String hasText, previewUrl, musicChange, watermark;
    /**
     * Width and height are Integer rather than int, so an unset size reads as null, and unboxing
     * it into an int throws NullPointerException.
     */
    private Integer width;
    private Integer height;
    private ArrayList<String> filters;
    String inputPath;
    String thumbnailPath;

    public String getHasText() {
        return hasText;
    }

    public Integer getWidth() {
        return width;
    }

    public String getId() {
        return id;
    }

    public String getMusicChange() {
        return musicChange;
    }

    public String getWatermark() {
        return watermark;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns the list itself, so changes made through it alter this object.
     */
    public ArrayList<String> getFilters() {
        return filters;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHasText(String hasText) {
        this.hasText = hasText;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMusicChange(String musicChange) {
        this.musicChange = musicChange;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setDownloadUrl(String downloadUrl) {

        this.downloadUrl = downloadUrl;
    }

    /** The template's folder: the name of its zip. */
    public String getFolderName() {
        return folderName;
    }

    /** The template zip's URL. */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setJsonUrl(String jsonUrl) {
    }

    public void setOverlay(String isPreviewReady) {

    }

    public void setLogo(String isEnded) {

    }

    public void setSubtitle(String progressBarProcessing) {

    }

    public void setAudioCodec(String audioEncoder) {

    }

    public void setLoop(Boolean isPlaying) {

    }

    public void setMute(Boolean isMute) {
    }

    public void setTrim(String trim) {
    }
}
