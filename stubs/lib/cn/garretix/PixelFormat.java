// Stand-in for the GarreTix AR engine (native, keyed, not available here): the pixel layouts of an Image.
package cn.garretix;

public class PixelFormat {
    /** Three bytes a pixel, red, green, blue, rows from the top. */
    public static final int RGB888 = 1;
}
