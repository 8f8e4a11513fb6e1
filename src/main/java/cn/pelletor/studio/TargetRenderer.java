/*
 * Draws a video frame from an external OES texture onto a flat rectangle placed in 3D by a pose
 * and a projection matrix. The constructor creates the texture and the shader program. getTexture
 * hands the texture id to whatever fills it with frames, and draw rebuilds the rectangle's corners
 * from the given size on every call. release deletes both GL objects and zeroes their ids.
 */
package cn.pelletor.studio;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import cn.garretix.Matrix44F;
import cn.garretix.Vec2F;
import cn.pelletor.studio.render.gl.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the video texture as a quad laid on the tracked photo. Built and used on the GL thread.
 */
public class TargetRenderer {
    private static final String VERTEX_SHADER = "uniform mat4 trans;\n"
            + "uniform mat4 proj;\n"
            + "attribute vec4 coord;\n"
            + "attribute vec2 texcoord;\n"
            + "varying vec2 vtexcoord;\n"
            + "void main() {\n"
            + "    vtexcoord = texcoord;\n"
            + "    gl_Position = proj * trans * coord;\n"
            + "}\n";
    /**
     * The texture is bound to GL_TEXTURE_EXTERNAL_OES, the target a SurfaceTexture fills. A plain
     * sampler2D cannot read that target, so the shader needs the external-image extension and
     * samplerExternalOES.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vtexcoord;\n"
            + "uniform samplerExternalOES texture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(texture, vtexcoord);\n"
            + "}\n";
    /**
     * These follow the vertex order used in draw: bottom-left, bottom-right, top-right, top-left.
     * The bottom corners take t = 1 and the top corners t = 0.
     */
    private static final float[] TEXCOORDS = {0, 1, 1, 1, 1, 0, 0, 0};

    private int texture;
    private int program;
    /**
     * Room for four vertices of three floats, 4 bytes each, which makes 48 bytes; draw refills the
     * buffer on every call.
     */
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer texcoords = ByteBuffer.allocateDirect(TEXCOORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public TargetRenderer() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = ShaderUtils.linkProgram(ShaderUtils.compileShader(VERTEX_SHADER, GLES20.GL_VERTEX_SHADER),
                ShaderUtils.compileShader(FRAGMENT_SHADER, GLES20.GL_FRAGMENT_SHADER), new String[]{"coord", "texcoord"});
        texcoords.put(TEXCOORDS).position(0);
    }

    /** The GL texture the video is played into; 0 when none could be made. */
    public int getTexture() {
        return texture;
    }

    /** Draws a quad of the given size, centred on the pose, with the video frame on it. */
    public void draw(Matrix44F projection, Matrix44F pose, Vec2F size) {
        // Half extents put the rectangle's centre at the pose's origin. A size of 2 by 1 gives
        // corners at x = ±1 and y = ±0.5, all in the z = 0 plane.
        float w = size.data[0] / 2;
        float h = size.data[1] / 2;
        vertices.put(new float[]{-w, -h, 0, w, -h, 0, w, h, 0, -w, h, 0}).position(0);
        GLES20.glUseProgram(program);
        // The shader applies trans before proj: the pose moves the rectangle first, and the
        // projection then maps it to the screen.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "trans"), 1, false, pose.data, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "proj"), 1, false, projection.data, 0);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, texcoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture is bound to the external target, which the shader's samplerExternalOES
        // requires.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
    }

    public void release() {
        // A zero id marks an object as already deleted, so release can be called more than once.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
