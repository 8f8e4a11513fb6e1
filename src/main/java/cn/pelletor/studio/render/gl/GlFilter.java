package cn.pelletor.studio.render.gl;

import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a full-screen quad with one shader program. Subclasses set the shader sources in their
 * constructor (no GL context is needed there); init() builds the program on the GL thread.
 * Attribute 0 is "position", attribute 1 is "inputTextureCoordinate", and the sampler uniform is
 * "inputImageTexture".
 */
public class GlFilter {

    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDINATES = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected int textureId = -1;
    protected int program;
    protected int textureHandle;
    private int vertexShader;
    private int fragmentShader;
    private String vertexShaderSource;
    private String fragmentShaderSource;
    private final FloatBuffer positionBuffer = toBuffer(POSITIONS);
    private final FloatBuffer textureCoordinateBuffer = toBuffer(TEXTURE_COORDINATES);

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setVertexShader(String source) {
        vertexShaderSource = source;
    }

    public void setFragmentShader(String source) {
        fragmentShaderSource = source;
    }

    /** Builds the program; the GL context must be current on the calling thread. */
    public void init() {
        onInit();
        onInitialized();
    }

    protected void onInit() {
        vertexShader = ShaderUtils.compileShader(vertexShaderSource, GLES30.GL_VERTEX_SHADER);
        fragmentShader = ShaderUtils.compileShader(fragmentShaderSource, GLES30.GL_FRAGMENT_SHADER);
        program = ShaderUtils.linkProgram(vertexShader, fragmentShader, new String[]{"position", "inputTextureCoordinate"});
        textureHandle = GLES30.glGetUniformLocation(program, "inputImageTexture");
    }

    protected void onInitialized() {
    }

    /** Points attributes 0 and 1 at the full-screen quad. */
    protected void prepareDraw() {
        GLES30.glEnableVertexAttribArray(0);
        GLES30.glVertexAttribPointer(0, 2, GLES30.GL_FLOAT, false, 0, positionBuffer);
        GLES30.glEnableVertexAttribArray(1);
        GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, 0, textureCoordinateBuffer);
    }

    protected void onDrawArraysPre() {
        prepareDraw();
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(textureHandle, 0);
    }

    public void draw() {
        GLES30.glUseProgram(program);
        onDrawArraysPre();
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glDisableVertexAttribArray(0);
        GLES30.glDisableVertexAttribArray(1);
    }

    public void destroy() {
        if (program != 0) {
            GLES30.glDeleteProgram(program);
            GLES30.glDeleteShader(vertexShader);
            GLES30.glDeleteShader(fragmentShader);
            program = 0;
        }
    }
}
