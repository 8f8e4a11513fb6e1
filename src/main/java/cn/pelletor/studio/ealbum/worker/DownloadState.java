/*
 * Keeps one shared LiveData string for the whole process, created on first use inside a lock; the
 * download worker posts status words such as "start", "end" and "novideo", and observers read them
 * through getState.
 */
package cn.pelletor.studio.ealbum.worker;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class DownloadState {

    private static DownloadState instance;
    private MutableLiveData<String> state = new MutableLiveData<>();

    private DownloadState() {
    }

    public static synchronized DownloadState getInstance() {
        if (instance == null) {
            instance = new DownloadState();
        }
        return instance;
    }

    public LiveData<String> getState() {
        return state;
    }

    /**
     * postValue lets background threads call this; if several posts land before the main thread
     * dispatches, observers see only the last one.
     */
    void setState(String newState){
        Log.d("VideoDownloadLive","UPDATE_STATE : "+newState);
        state.postValue(newState);
    }
}
