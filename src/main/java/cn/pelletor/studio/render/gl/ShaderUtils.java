package cn.pelletor.studio.render.gl;

import android.opengl.GLES30;

public class ShaderUtils {
    /**
     * Compiles the source as the given shader type and returns a nonzero id. On failure the shader
     * is deleted and a RuntimeException carries the info log, or "none" when no shader object was
     * created.
     */
    public static int compileShader(String vertexSource, int shader) {
        int shaderId = GLES30.glCreateShader(shader);
        String name = "none";
        if (shaderId != 0)
        {
            // pass in the shader source.
            GLES30.glShaderSource(shaderId, vertexSource);

            // compile the shader.
            GLES30.glCompileShader(shaderId);

            // get the compilation status.
            int[] compileStatus = new int[1];
            GLES30.glGetShaderiv(shaderId, GLES30.GL_COMPILE_STATUS, compileStatus, 0);

            // if the compilation failed, delete the shader.
            if (compileStatus[0] == 0)
            {
                name = GLES30.glGetShaderInfoLog(shaderId);
                GLES30.glDeleteShader(shaderId);
                shaderId = 0;
            }
        }
        if (shaderId == 0){
            throw new RuntimeException("failed to compile shader. Reason: " + name);
        }
        return shaderId;
    }

    /**
     * Returns a nonzero program id or throws. The shaders stay attached and remain the caller's to
     * delete, and a failed link gives no log.
     */
    public static int linkProgram(int vertexShaderId, int fragmentShaderId, String[] attributes) {
        int programId = GLES30.glCreateProgram();
        if (programId != 0)
        {
            // attach the vertex shader to the program.
            GLES30.glAttachShader(programId, vertexShaderId);

            // attach the fragment shader to the program.
            GLES30.glAttachShader(programId, fragmentShaderId);

            // bind vertex attribute.
            for (int i = 0; i < attributes.length; i++) {
                // Attribute i gets location i, so array order fixes the locations. Bindings only
                // take effect at link time, so this must come before glLinkProgram.
                GLES30.glBindAttribLocation(programId, i, attributes[i]);
            }

            // link the two shaders together into a program.
            GLES30.glLinkProgram(programId);

            // get the link status.
            int[] linkStatus = new int[1];
            GLES30.glGetProgramiv(programId, GLES30.GL_LINK_STATUS, linkStatus, 0);

            // if the link failed, delete the program.
            if (linkStatus[0] == 0)
            {
                GLES30.glDeleteProgram(programId);
                programId = 0;
            }
        }
        if (programId == 0){
            throw new RuntimeException("failed to link program.");
        }

        // finally return the program object id.
        return programId;
    }
}
