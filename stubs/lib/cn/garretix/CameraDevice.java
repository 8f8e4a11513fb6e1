// Stand-in for the GarreTix AR engine (native, keyed, not available here): a camera that sends, about 30 times a second, the picture file named by the setting "ealbum.camera" (a system property), or a grey image of the set size when that is unset.
package cn.garretix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class CameraDevice {
    private final Source<InputFrame> source = new Source<>();
    private int width = 640;
    private int height = 480;
    private Thread thread;

    public boolean openWithPreferredType(int type) {
        return true;
    }

    public boolean setSize(Vec2I size) {
        width = size.data[0];
        height = size.data[1];
        return true;
    }

    public boolean setFocusMode(int focusMode) {
        return true;
    }

    public Source<InputFrame> inputFrameSource() {
        return source;
    }

    public synchronized boolean start() {
        if (thread != null) {
            return true;
        }
        String picture = System.getProperty("ealbum.camera");
        Bitmap bitmap = picture != null ? decode(picture) : null;
        Image image;
        if (bitmap != null) {
            image = toImage(bitmap);
        } else {
            byte[] grey = new byte[width * height * 3];
            Arrays.fill(grey, (byte) 0x80);
            image = new Image(grey, PixelFormat.RGB888, width, height);
        }
        CameraParameters parameters = new CameraParameters(image.width(), image.height());
        thread = new Thread(() -> {
            int index = 0;
            while (!Thread.currentThread().isInterrupted()) {
                source.emit(new InputFrame(image, parameters, index++));
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera");
        thread.start();
        return true;
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void dispose() {
        stop();
    }

    /** Null when the file can't be read or is no picture. */
    static Bitmap decode(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    static Image toImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        return new Image(rgb, PixelFormat.RGB888, w, h);
    }
}
