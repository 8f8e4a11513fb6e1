package cn.pelletor.studio;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import cn.garretix.DelayedCallbackScheduler;

/**
 * Plays a video file or URL into a SurfaceTexture on the overlay's texture. Every call comes from
 * the GL thread; the player's callbacks are posted to the scheduler, which the renderer drains on
 * that thread.
 */
public class VideoPlayerHelper {
    private MediaPlayer player;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenReady;
    private volatile boolean frameWaiting;
    private boolean textureAvailable;

    public void open(String path, int texture, DelayedCallbackScheduler scheduler) {
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(st -> frameWaiting = true);
        surface = new Surface(surfaceTexture);
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setLooping(true);
        player.setOnPreparedListener(mp -> scheduler.post(() -> {
            if (player == mp) {
                prepared = true;
                if (playWhenReady) {
                    mp.start();
                }
            }
        }));
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e("VideoPlayerHelper", "cannot play " + path + " (" + what + ", " + extra + ")");
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("VideoPlayerHelper", "cannot open " + path, e);
        }
    }

    public void play() {
        playWhenReady = true;
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Milliseconds played; 0 before the video is ready. */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Latches the newest video frame into the texture. */
    public void updateFrame() {
        if (frameWaiting && surfaceTexture != null) {
            frameWaiting = false;
            surfaceTexture.updateTexImage();
            textureAvailable = true;
        }
    }

    /** True once a video frame is in the texture. */
    public boolean isTextureAvailable() {
        return textureAvailable;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
