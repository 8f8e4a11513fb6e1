/*
 * Uploads an RGB888 camera image into a 2D GL texture and draws it as a full-screen quad through a
 * small textured shader. The constructor makes the texture and program and fills the vertex and
 * texture-coordinate buffers. upload replaces the texture contents, and draw renders them only
 * after at least one upload has succeeded. release deletes both GL objects and zeroes their
 * handles, so a later release call does nothing.
 */
package cn.pelletor.studio;

import android.opengl.GLES20;
import android.util.Log;

import cn.garretix.Matrix44F;
import cn.garretix.PixelFormat;
import cn.pelletor.studio.render.gl.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Keeps the latest camera image in a texture and draws it as the screen's background. Built and
 * used on the GL thread.
 */
public class FrameUploader {
    private static final String VERTEX_SHADER = "uniform mat4 proj;\n"
            + "attribute vec4 coord;\n"
            + "attribute vec2 texcoord;\n"
            + "varying vec2 vtexcoord;\n"
            + "void main() {\n"
            + "    vtexcoord = texcoord;\n"
            + "    gl_Position = proj * coord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vtexcoord;\n"
            + "uniform sampler2D texture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(texture, vtexcoord);\n"
            + "}\n";
    // The image's first row is its top, so the top of the screen quad takes texture row 0.
    private static final float[] QUAD = {-1, -1, 1, -1, 1, 1, -1, 1};
    /**
     * Paired corner by corner with QUAD, which runs bottom-left, bottom-right, top-right,
     * top-left: the two bottom corners take t = 1 and the two top corners t = 0.
     */
    private static final float[] TEXCOORDS = {0, 1, 1, 1, 1, 0, 0, 0};

    private int texture;
    private int program;
    /**
     * Stays false until an RGB888 upload succeeds, so draw shows nothing rather than an empty
     * texture.
     */
    private boolean uploaded;
    /**
     * Direct buffers in native byte order, which glVertexAttribPointer can read from native
     * memory; each float takes 4 bytes, so QUAD needs 32 bytes.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer texcoords = ByteBuffer.allocateDirect(TEXCOORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public FrameUploader() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // draw feeds attribute 0 with the quad and attribute 1 with the texture coordinates,
        // matching the order of these two names.
        program = ShaderUtils.linkProgram(ShaderUtils.compileShader(VERTEX_SHADER, GLES20.GL_VERTEX_SHADER),
                ShaderUtils.compileShader(FRAGMENT_SHADER, GLES20.GL_FRAGMENT_SHADER), new String[]{"coord", "texcoord"});
        // put leaves the position at the end; rewinding to 0 makes GL read from the first float.
        quad.put(QUAD).position(0);
        texcoords.put(TEXCOORDS).position(0);
    }

    /** Puts the camera image into the texture; a pixel format other than RGB888 is skipped. */
    public void upload(int format, int width, int height, ByteBuffer pixels) {
        if (format != PixelFormat.RGB888) {
            Log.e("FrameUploader", "unsupported pixel format " + format);
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // RGB pixels take 3 bytes, so a row need not be a multiple of 4 bytes. With alignment 1, a
        // width of 641 gives 1923-byte rows, read without padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, pixels);
        uploaded = true;
    }

    /** Draws the last uploaded image, placed on the screen by imageProjection. */
    public void draw(Matrix44F imageProjection) {
        if (!uploaded) {
            return;
        }
        // With depth testing off, the background quad neither tests against nor writes the depth
        // buffer, so it cannot cover what is drawn after it. Depth testing is turned back on at
        // the end.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "proj"), 1, false, imageProjection.data, 0);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, texcoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texture"), 0);
        // Four vertices as a triangle fan make two triangles covering the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    public void release() {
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
