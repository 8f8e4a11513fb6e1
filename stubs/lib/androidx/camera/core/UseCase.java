// Stand-in for CameraX (the served 1.5.x needs a newer androidx than this build links; no camera here): what a camera is bound to.
package androidx.camera.core;

public abstract class UseCase {
}
