// Stand-in for the GarreTix AR engine (native, keyed, not available here): two ints.
package cn.garretix;

public class Vec2I {
    public final int[] data;

    public Vec2I(int x, int y) {
        data = new int[]{x, y};
    }
}
