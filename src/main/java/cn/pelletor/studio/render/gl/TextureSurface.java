/*
 * Creates an external OES texture and wraps it in a SurfaceTexture and a Surface, so a producer
 * can draw frames into the Surface that GL code samples by texture id. The constructor and release
 * issue GL calls and need a current GL context on the calling thread.
 */
package cn.pelletor.studio.render.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.util.Log;
import android.view.Surface;

import javax.microedition.khronos.opengles.GL10;

public class TextureSurface {

    int textureId = -1;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public TextureSurface(int width, int height) {
        Log.d("Lottie", "Lottie->" + width + " : Text Height" + height);
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);

        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        textureId = textures[0];

        surfaceTexture = new SurfaceTexture(textureId);
        // Sets the default size of the image buffers the Surface hands to its producer.
        surfaceTexture.setDefaultBufferSize(width, height);
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        // Deletion sets textureId to 0, so a repeated release skips glDeleteTextures; the null
        // checks likewise release each surface object once.
        if (textureId != 0) {
            GLES30.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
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
