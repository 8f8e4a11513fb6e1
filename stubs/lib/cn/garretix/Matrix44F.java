// Stand-in for the GarreTix AR engine (native, keyed, not available here): a 4x4 matrix, column-major as OpenGL takes it.
package cn.garretix;

public class Matrix44F {
    public final float[] data;

    public Matrix44F(float[] data) {
        this.data = data;
    }
}
