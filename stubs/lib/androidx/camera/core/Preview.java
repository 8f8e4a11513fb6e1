// Stand-in for CameraX (the served 1.5.x needs a newer androidx than this build links; no camera here): shows the camera frames on a surface provider.
package androidx.camera.core;

import android.graphics.Bitmap;

public class Preview extends UseCase {

    public interface SurfaceProvider {
        void show(Bitmap frame);
    }

    private volatile SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
