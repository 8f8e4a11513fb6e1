// Stand-in for the GarreTix AR engine (native, keyed, not available here): an image: its bytes, pixel format and size.
package cn.garretix;

public class Image {
    private final byte[] bytes;
    private final int format;
    private final int width;
    private final int height;

    Image(byte[] bytes, int format, int width, int height) {
        this.bytes = bytes;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public Buffer buffer() {
        return new Buffer(bytes);
    }

    public int format() {
        return format;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public void dispose() {
    }
}
