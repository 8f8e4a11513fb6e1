// Stand-in for CameraX (the served 1.5.x needs a newer androidx than this build links; no camera here): binds use cases to the one camera, which sends the picture file named by the setting "ealbum.camera" (a system property; a grey picture when unset) ten times a second until the owner is destroyed or unbound.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.FileInputStream;
import java.io.IOException;

public class ProcessCameraProvider {
    private Thread camera;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // A new provider is made on each call, unlike CameraX, which returns one process-wide
        // instance.
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    /**
     * The selector is ignored and earlier use cases are unbound. CameraX throws when no camera
     * matches the selector and keeps earlier bindings.
     */
    public synchronized void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        unbindAll();
        String path = System.getProperty("ealbum.camera");
        Bitmap decoded = null;
        if (path != null) {
            try (FileInputStream in = new FileInputStream(path)) {
                decoded = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                decoded = null;
            }
        }
        Bitmap frame = decoded != null ? decoded : Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        if (decoded == null) {
            frame.eraseColor(Color.GRAY);
        }
        Handler main = new Handler(Looper.getMainLooper());
        camera = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (UseCase useCase : useCases) {
                    if (useCase instanceof Preview && ((Preview) useCase).getSurfaceProvider() != null) {
                        Preview.SurfaceProvider provider = ((Preview) useCase).getSurfaceProvider();
                        main.post(() -> provider.show(frame));
                    } else if (useCase instanceof ImageAnalysis) {
                        ((ImageAnalysis) useCase).deliver(frame);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camerax");
        camera.start();
        // Frames flow from binding until destroy in any lifecycle state. CameraX runs the camera
        // only while the owner is started.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbindAll();
            }
        });
    }

    public synchronized void unbindAll() {
        if (camera != null) {
            camera.interrupt();
            camera = null;
        }
    }
}
