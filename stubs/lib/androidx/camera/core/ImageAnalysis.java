// Stand-in for CameraX (the served 1.5.x needs a newer androidx than this build links; no camera here): hands camera frames, one at a time, to an analyzer on its executor.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private boolean busy;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Called by the camera for each frame; a frame that comes while the last is still open is dropped. */
    public synchronized void deliver(Bitmap frame) {
        // Frames arriving while one is open are dropped. CameraX's default keep-only-latest
        // strategy instead holds the newest frame and hands it over once the open one is closed.
        if (busy || analyzer == null) {
            return;
        }
        busy = true;
        ImageProxy proxy = new FrameProxy(frame);
        Analyzer target = analyzer;
        executor.execute(() -> target.analyze(proxy));
    }

    private synchronized void frameClosed() {
        busy = false;
    }

    public static class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    /** A YUV_420_888 image whose luminance plane holds the frame; chroma is neutral. */
    private static class FrameImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        FrameImage(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] luma = new byte[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luma[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
            }
            byte[] chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
            java.util.Arrays.fill(chroma, (byte) 128);
            planes = new Plane[]{plane(luma, width), plane(chroma, (width + 1) / 2), plane(chroma.clone(), (width + 1) / 2)};
        }

        private static Plane plane(byte[] bytes, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(bytes);
                }
            };
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { }
    }

    private class FrameProxy implements ImageProxy {
        private final Image image;
        private boolean closed;

        FrameProxy(Bitmap frame) {
            image = new FrameImage(frame);
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public ImageInfo getImageInfo() {
            // Rotation is always 0 here, unlike CameraX, which reports the frame's rotation
            // relative to the target.
            return () -> 0;
        }

        @Override
        public synchronized void close() {
            if (!closed) {
                closed = true;
                frameClosed();
            }
        }
    }
}
