/*
 * Tests the QR scanning path. QrCodeAnalyzer must close a frame that carries no image, and
 * ScanActivity, once the camera permission is granted, must finish with RESULT_OK and the decoded
 * text in "qr_data". The second test writes a generated QR picture to a temp file and names it in
 * the "ealbum.camera" system property; tearDown clears that property after every test.
 */
package cn.pelletor.studio.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("ealbum.camera");
    }

    @Test
    public void aFrameWithoutAnImageIsClosedSoTheNextOneComes() {
        // A one-element array, because the anonymous ImageProxy can only capture an effectively
        // final variable and still has to record the close.
        boolean[] closed = {false};
        new QrCodeAnalyzer(code -> Unit.INSTANCE).analyze(new ImageProxy() {
            public Image getImage() {
                return null;
            }

            public ImageInfo getImageInfo() {
                return () -> 0;
            }

            public void close() {
                closed[0] = true;
            }
        });
        assertTrue(closed[0]);
    }

    @Test
    public void theFirstQrCodeSeenIsReturnedAsQrData() throws Exception {
        String link = "https://app.example/album?code=AB12";
        // Renders the link as a 240x240 QR matrix and draws it into the left 240 columns of a
        // 320x240 RGB image. Dark modules are 0 (black) and everything else is white, including
        // the 80 columns on the right.
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, x < 240 && matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File picture = File.createTempFile("camera", ".png");
        ImageIO.write(image, "png", picture);
        System.setProperty("ealbum.camera", picture.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Polls up to 200 times, 20 ms apart (about 4 seconds), and idles the main looper each
        // time so that a result posted from the analysis thread gets delivered. The loop stops as
        // soon as the activity is finishing.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(link, shadowOf(activity).getResultIntent().getStringExtra("qr_data"));
    }
}
