package cn.pelletor.studio.ealbum.worker;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.pelletor.studio.ealbum.album.AlbumInfo;

/**
 * Process-wide holder of the album that AlbumDownloadWorker is downloading, with its progress.
 */
public class DownloadTracker {

    private static DownloadTracker instance;
    private MutableLiveData<AlbumInfo> state = new MutableLiveData<>();

    private DownloadTracker() {
    }

    public static synchronized DownloadTracker getInstance() {
        if (instance == null) {
            instance = new DownloadTracker();
        }
        return instance;
    }

    public LiveData<AlbumInfo> getState() {
        return state;
    }

    /**
     * Called from the worker thread, so the value is posted to the main thread.
     */
    void trackAlbum(AlbumInfo albumInfo) {
        state.postValue(albumInfo);
    }
}
