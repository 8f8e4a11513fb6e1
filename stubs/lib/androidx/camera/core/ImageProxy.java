// Stand-in for CameraX (the served 1.5.x needs a newer androidx than this build links; no camera here): a camera frame handed to an analyzer; closing it lets the next frame come.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
