// Stand-in for Fetch2 (not served): one queued request and its state, as Fetch reports it.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

public class Download {
    private final int id;
    private final Request request;
    volatile Status status = Status.QUEUED;
    volatile Error error = Error.NONE;
    volatile long downloaded;
    volatile long total = -1;

    Download(int id, Request request) {
        this.id = id;
        this.request = request;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return request.url;
    }

    public String getFile() {
        return request.file;
    }

    public int getGroup() {
        return request.group;
    }

    public String getTag() {
        return request.tag;
    }

    public Extras getExtras() {
        return request.extras;
    }

    public Status getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    /** 0 to 100; -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
