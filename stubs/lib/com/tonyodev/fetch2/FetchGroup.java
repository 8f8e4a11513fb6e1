// Stand-in for Fetch2 (not served): the downloads that share one group id.
package com.tonyodev.fetch2;

import java.util.List;

public class FetchGroup {
    private final int id;
    private final List<Download> downloads;

    FetchGroup(int id, List<Download> downloads) {
        this.id = id;
        this.downloads = downloads;
    }

    public int getId() {
        return id;
    }

    public List<Download> getDownloads() {
        return downloads;
    }

    /** The mean progress of the group's downloads, 0 to 100; -1 for an empty group. */
    public int getGroupDownloadProgress() {
        if (downloads.isEmpty()) {
            return -1;
        }
        int sum = 0;
        for (Download download : downloads) {
            sum += Math.max(download.getProgress(), 0);
        }
        return sum / downloads.size();
    }
}
