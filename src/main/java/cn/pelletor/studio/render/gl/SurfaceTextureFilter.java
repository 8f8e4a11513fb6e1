/*
 * Draws an external OES texture fed by a SurfaceTexture through the program set up by GlFilter.
 * The vertex shader multiplies each texture coordinate by the SurfaceTexture's transform matrix,
 * and the fragment shader samples the external texture at the result. updateFrame latches the
 * newest frame with updateTexImage and then draws. onDrawArraysPre binds the texture and uploads
 * the matrix fetched after that latch. matrixLocation is set only in onInit.
 */
package cn.pelletor.studio.render.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import javax.microedition.khronos.opengles.GL10;

public class SurfaceTextureFilter extends GlFilter {

    /**
     * Starts as all zeros and is filled by getTransformMatrix; with no SurfaceTexture it keeps its
     * last contents.
     */
    private float[] transformMatrix = new float[16];
    private int matrixLocation;
    SurfaceTexture surfaceTexture;

    public SurfaceTextureFilter(SurfaceTexture surfaceTexture, int textureId) {
        // Must name a texture usable on the GL_TEXTURE_EXTERNAL_OES target, since that is where it
        // gets bound.
        super.textureId = textureId;
        this.surfaceTexture = surfaceTexture;

        super.setVertexShader("" +
                "uniform mat4 u_Matrix;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "   vec4 texPos = u_Matrix * vec4(inputTextureCoordinate, 1, 1);\n" +
                "   textureCoordinate = texPos.xy;\n" +
                "   gl_Position = position;\n" +
                "}\n");

        super.setFragmentShader("" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n");
    }

    @Override
    protected void onDrawArraysPre() {
        super.prepareDraw();
        // Unit 0 matches the value given to the sampler uniform two lines below.
        GLES30.glActiveTexture(GL10.GL_TEXTURE0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES30.glUniform1i(textureHandle, 0);
        if (null != surfaceTexture) {
            surfaceTexture.getTransformMatrix(transformMatrix);
        }
        // 将纹理矩阵设置进去，这样才能拿到想要的纹理坐标
        GLES30.glUniformMatrix4fv(matrixLocation, 1, false, transformMatrix, 0);
    }

    @Override
    public void destroy() {
        super.destroy();;
        surfaceTexture=null;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
    }

    @Override
    protected void onInit() {
        super.onInit();
        matrixLocation = GLES30.glGetUniformLocation(program, "u_Matrix");
    }

    public void updateFrame(long time,long frameTime){
        try {
            // 调用updateTexImage之后，transformMatrix才会保存该帧数据的矩阵数据
            if(null!=surfaceTexture) {
                // updateTexImage must run on the thread whose GL context owns the texture; a
                // failure is printed and the previous frame is drawn again.
                surfaceTexture.updateTexImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drawing happens even when the update failed or no SurfaceTexture is set.
        super.draw();
    }
}
