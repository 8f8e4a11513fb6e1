package cn.pelletor.studio.ealbum.layout;

import java.util.ArrayList;

/**
 * A new instance starts hidden, unlocked and with zero pages. Other fields stay null or 0 until
 * set.
 */
public class AlbumSettings extends ProjectBase {

    private String header ;
    private String coverPath;
    private ArrayList<String> images;
    private String label;
    private String musicPath;
    /**
     * The four margins default to 0 and change only together, through setMargins.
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

    /**
     * Returns the stored list itself, so changes by the caller show up here. It is null until
     * setImages is called.
     */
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

    public void setImages(ArrayList<String> images) {
        this.images=images;
    }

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
}
