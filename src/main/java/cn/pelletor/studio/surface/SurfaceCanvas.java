/*
 * Wraps a Surface for software drawing: acquireCanvas locks the whole surface and returns its
 * canvas, and postCanvas unlocks and posts it, then notifies the listener. Both do nothing without
 * a surface, so setSurface must come first.
 */
package cn.pelletor.studio.surface;

import android.graphics.Canvas;
import android.view.Surface;

public class SurfaceCanvas {

    private Surface surface;
    private FrameListener listener;

    public void postCanvas(Canvas canvas){
        if(surface!=null) {
            if(canvas!=null) {
                surface.unlockCanvasAndPost(canvas);
                if (listener != null) {
                    listener.onFrameRendered();
                }
            }
        }
    }

    public Canvas acquireCanvas(Canvas canvas){
        if (surface!=null) {
           return surface.lockCanvas(null);
        }
        return null;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }
}
