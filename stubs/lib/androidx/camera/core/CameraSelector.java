// Stand-in for CameraX (the served 1.5.x needs a newer androidx than this build links; no camera here): which camera to use; there is one.
package androidx.camera.core;

public class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
