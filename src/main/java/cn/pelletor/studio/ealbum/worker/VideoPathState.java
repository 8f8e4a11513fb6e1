/*
 * Keeps one shared LiveData string for the whole process, created on first use inside a lock;
 * classes in this package set it through setState, and observers read it through getState.
 */
package cn.pelletor.studio.ealbum.worker;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class VideoPathState {

    private static VideoPathState instance;
    private MutableLiveData<String> state = new MutableLiveData<>();

    private VideoPathState() {
    }

    public static synchronized VideoPathState getInstance() {
        if (instance == null) {
            instance = new VideoPathState();
        }
        return instance;
    }

    public LiveData<String> getState() {
        return state;
    }

    /**
     * postValue makes this callable from any thread, but it delivers only the latest value once
     * the main thread runs.
     */
    void setState(String taskName){
        Log.d("Video Path","UPDATE_STATE : "+taskName);
        state.postValue(taskName);
    }
}
