package cn.pelletor.studio.ealbum.album;

import java.io.Serializable;

/** One downloaded album, as the list, the workers and the album screens pass it on. */
public class AlbumInfo implements Serializable {

    /** The album's access code, which is also its folder name. */
    public String code;
    public String title;
    public int imageCount;
    public int downloadedCount;
    public boolean downloaded;
    public boolean expired;
    public boolean singleSided;
    public int progress;
    public String coverPath;
    /** The album root folder that holds the album's folder. */
    public String rootPath;
    public String jsonPath;
    public String modifiedDate;
    public String storyVideoPath;
    public String musicPath;

    public AlbumInfo() {
    }
}
