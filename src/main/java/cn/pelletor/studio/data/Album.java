/*
 * Mutable holder for an album's path, cover path, name, thumbnail path and a list of
 * RenderSettings. Each setter stores its value unchanged and each getter returns the stored value.
 */
package cn.pelletor.studio.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.pelletor.studio.model.RenderSettings;

import java.util.ArrayList;

public class Album implements Parcelable {

    private String path;
    private String coverPath;
    private String name;

    private String thumbPath;
    /**
     * Stored as the exact list passed to setItems, so later changes the caller makes to that list
     * show up here.
     */
    private ArrayList<RenderSettings> items;

    public Album() {
    }


    public String getName() {
        return name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getPath() {
        return path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor that would need the parcel flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setItems(ArrayList<RenderSettings> items) {
        this.items = items;
    }
}
