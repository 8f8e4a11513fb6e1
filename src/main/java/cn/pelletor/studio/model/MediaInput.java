/*
 * A serializable holder for one input clip: its path, name, start and end time strings, and a
 * subtitle. FfmpegCommandBuilder reads only the path, which it puts in quotes as an input file.
 * path defaults to "", while the other fields start as null.
 */
package cn.pelletor.studio.model;

import java.io.Serializable;

public class MediaInput implements Serializable {
    private String path = "";

    private String name;
    private String startTime;
    private String endTime;
    private String subtitle;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
