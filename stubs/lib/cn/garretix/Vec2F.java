// Stand-in for the GarreTix AR engine (native, keyed, not available here): two floats.
package cn.garretix;

public class Vec2F {
    public final float[] data;

    public Vec2F(float x, float y) {
        data = new float[]{x, y};
    }
}
