// Stand-in for Fetch2 (not served): the HTTP client a Fetch instance hands each transfer to.
package com.tonyodev.fetch2core;

import java.io.File;
import java.io.IOException;

public interface Downloader {

    enum FileDownloaderType { SEQUENTIAL, PARALLEL }

    interface Progress {
        void onProgress(long downloadedBytes, long totalBytes);
    }

    /** Writes the body of url to file, reporting the bytes so far (total -1 when unknown); throws on failure. */
    void download(String url, File file, Progress progress) throws IOException;
}
