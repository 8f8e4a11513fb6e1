/*
 * Robolectric tests of ScanPhotoActivity. With stored photos, the activity requests the camera and
 * then places a ScanView in its container; with none, it shows a toast and finishes. The first
 * test also drives ScanRenderer by hand on the test thread, feeding it the stored rows, and checks
 * the renderer's log lines.
 */
package cn.pelletor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.pelletor.studio.data.PhotoDetail;
import cn.pelletor.studio.data.PhotoDetailsDatabase;

import com.pelletor.ealbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanPhotoActivityTest {

    /**
     * Inserts one video-target row for album 42 in which only the photo path varies; the video is
     * marked not downloaded and its URL points at port 1 of localhost.
     */
    private static void addPhoto(String photoPath) {
        PhotoDetail row = new PhotoDetail();
        row.setAlbumId("42");
        row.setPhotoPath(photoPath);
        row.setVideoPath("http://127.0.0.1:1/clip.mp4");
        row.setVideoLocalPath("/nowhere/clip.mp4");
        row.setVideoDownloaded("N");
        row.setAllowZoom("N");
        row.setAutoZoom("N");
        row.setTargetType("video");
        row.setUniqueCode("");
        new PhotoDetailsDatabase(RuntimeEnvironment.getApplication()).insertPhotoDetail(row);
    }

    @Test
    public void asksForTheCameraThenScansWithEachStoredPhotoAsTarget() throws Exception {
        // Two rows are stored, one pointing at a readable 80x60 PNG and one at a file that does
        // not exist; the log checks at the end count exactly one success line and one failure
        // line.
        File photo = File.createTempFile("print", ".png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
        addPhoto(photo.getPath());
        addPhoto("/nowhere/missing.jpg");

        ScanPhotoActivity activity = Robolectric.buildActivity(ScanPhotoActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting only changes the shadow's permission state, so the result callback is called
        // directly, with request code 100.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((ViewGroup) activity.findViewById(R.id.scanContainer)).getChildAt(0) instanceof ScanView);

        // What ScanView does on the GL thread once its surface exists.
        ScanRenderer renderer = new ScanRenderer(new PhotoDetailsDatabase(activity).getAllPhotoDetails(),
                (LinearLayout) activity.findViewById(R.id.llScanHint), activity);
        renderer.startPipeline();
        assertTrue(renderer.startCamera());
        // Ten frames of 480x640, spaced 40 ms apart; stopCamera and then release tear down in the
        // reverse order of startPipeline and startCamera.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(40);
            renderer.drawFrame(480, 640, 0);
        }
        renderer.stopCamera();
        renderer.release();

        assertEquals(1, ShadowLog.getLogsForTag("ScanPhotoAR").stream().filter(l -> l.msg.startsWith("load target (true): 1 ")).count());
        assertEquals(1, ShadowLog.getLogsForTag("ScanPhotoAR").stream().filter(l -> l.msg.startsWith("target create failed")).count());
    }

    @Test
    public void withNoStoredPhotosItSaysSoAndCloses() {
        // The camera is granted before creation, so the permission request is skipped and the
        // empty photo table is what the screen reacts to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanPhotoActivity activity = Robolectric.buildActivity(ScanPhotoActivity.class).setup().get();
        assertEquals(activity.getString(R.string.please_verify_barcode), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
