// Stand-in for the GarreTix AR engine (native, keyed, not available here): the bytes of an image.
package cn.garretix;

public class Buffer {
    private final byte[] bytes;

    Buffer(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    public void copyToByteArray(byte[] target) {
        System.arraycopy(bytes, 0, target, 0, Math.min(bytes.length, target.length));
    }

    public void dispose() {
    }
}
