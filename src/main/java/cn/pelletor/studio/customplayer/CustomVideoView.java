package cn.pelletor.studio.customplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays a video file from storage, such as a template's alpha overlay video.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An empty or missing path leaves the view empty. */
    public void setVideoFromSD(String path) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        setVideoPath(path);
        start();
    }
}
