package cn.pelletor.studio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until work of other threads (requests, tasks, ffmpeg) has come back. */
public class TestWaits {

    /**
     * Public Downloads under the external storage root, as on a device (the host keeps them apart), in one folder for
     * the whole run because FileProvider keeps the roots it first finds.
     */
    public static void deviceStorage() {
        java.nio.file.Path external = new java.io.File(System.getProperty("java.io.tmpdir"), "ealbum-external").toPath();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(external);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(external);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
