/*
 * Holds the options for building an album PDF: source paths, page layout, protection, output name
 * and margins. It adds these to ProjectBase's name, visibility, lock and page count. Values are
 * stored as given, with no checks, and the constructor starts the project hidden, unlocked and at
 * zero pages.
 */
package cn.pelletor.studio.ealbum.layout;

import java.util.ArrayList;

public class AlbumSettings extends ProjectBase {

    private String header ;
    private String coverPath;
    private ArrayList<String> images;
    private String label;
    private String musicPath;
    private String pageSize;
    private String imageScaleType;
    private String pageNumberStyle;
    private String password;
    /**
     * This flag is set apart from password; neither setter changes the other.
     */
    private boolean passwordProtected;
    private String quality;
    private String fileName;
    /**
     * The margins start at 0 and change only together, through setMargins.
     */
    private int left = 0;
    private int top = 0;
    private int right = 0;
    private int bottom = 0;

    public AlbumSettings() {
        setVisible(false);
        setLocked(false);
        setPageCount(0);
    }
    public void setHeader(String header) { this.header = header;}

    public String getLabel(){ return label; }

    public ArrayList<String> getImages() {
        return images;
    }

    public int getTop() {
        return top;
    }
    public int getBottom() {
        return bottom;
    }
    public int getRight() {
        return right;
    }
    public int getLeft() {return left;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getHeader() { return header; }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getImages; it is null until this is called.
     */
    public void setImages(ArrayList<String> images) {
        this.images=images;
    }

    /**
     * The arguments go in left, top, right, bottom order, so a caller must pass them in that order
     * rather than left, right, top, bottom.
     */
    public void setMargins(int left, int top,int right,int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPageSize() { return pageSize; }

    public void setPageSize(String pageSize) { this.pageSize = pageSize; }

    public String getImageScaleType() { return imageScaleType; }

    public void setImageScaleType(String imageScaleType) { this.imageScaleType = imageScaleType; }

    public String getPageNumberStyle() { return pageNumberStyle; }

    public void setPageNumberStyle(String pageNumberStyle) { this.pageNumberStyle = pageNumberStyle; }

    public void setPassword(String password) { this.password = password; }

    public void setPasswordProtected(boolean passwordProtected) { this.passwordProtected = passwordProtected; }

    public void setQuality(String quality) { this.quality = quality; }

    /** The PDF's name without ".pdf". */
    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }
}
