// Stand-in for CameraX (the served 1.5.x needs a newer androidx than this build links; no camera here): facts about a frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
