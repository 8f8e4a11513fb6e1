package cn.pelletor.studio.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import cn.pelletor.studio.render.gl.SurfaceTextureFilter;
import cn.pelletor.studio.render.gl.TextureSurface;

import com.airbnb.lottie.LottieDrawable;

/**
 * Draws a LottieDrawable frame by frame into the GL context current on the render thread: each
 * frame is drawn on a SurfaceCanvas over a TextureSurface, then SurfaceTextureFilter draws that
 * texture into the current EGL surface.
 */
public class LottieFrameRenderer implements FrameListener {

    private LottieDrawable drawable;
    private TextureSurface textureSurface;
    private SurfaceCanvas surfaceCanvas;
    private SurfaceTextureFilter filter;

    public LottieFrameRenderer(Context context, boolean hardwareDecoding) {
    }

    /** Keeps the drawable, which already holds the composition, its delegates and its scale. */
    public void load(LottieDrawable drawable, String json) {
        this.drawable = drawable;
    }

    public LottieDrawable getDrawable() {
        return drawable;
    }

    public int getLottieWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getLottieHeight() {
        return drawable.getIntrinsicHeight();
    }

    /** Runs on the render thread with the EGL context current. */
    public void init() {
        textureSurface = new TextureSurface(getLottieWidth(), getLottieHeight());
        surfaceCanvas = new SurfaceCanvas();
        surfaceCanvas.setSurface(textureSurface.getSurface());
        surfaceCanvas.setListener(this);
        filter = new SurfaceTextureFilter(textureSurface.getSurfaceTexture(), textureSurface.getTextureId());
        filter.init();
    }

    public void drawFrame(int frameIndex) {
        drawable.setFrame((int) drawable.getComposition().getStartFrame() + frameIndex);
        Canvas canvas = surfaceCanvas.acquireCanvas(null);
        if (canvas == null) {
            return;
        }
        // lockCanvas hands back an old buffer, so the frame starts from white like the GL clear.
        canvas.drawColor(Color.WHITE);
        drawable.draw(canvas);
        surfaceCanvas.postCanvas(canvas);
    }

    @Override
    public void onFrameRendered() {
        filter.updateFrame(0, 0);
    }

    public void release() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
    }
}
