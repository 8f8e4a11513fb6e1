/*
 * Tests the photo crop screen with native graphics, so bitmaps hold real pixels that can be
 * compressed, decoded and sampled. photo() writes a banded JPEG, start() opens the screen on it
 * for a 100x100 slot, and result() decodes the file whose path the screen returned. One test crops
 * to the slot's ratio. The other uses the no-crop mode and samples pixels to tell the sharp photo
 * from its blurred background.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.pelletor.ealbum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs AsyncTask bodies inline on the calling thread, so the screen's background loads
        // finish inside the click or setup that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A JPEG in three horizontal bands, red, green and blue from the top. */
    static String photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // Integer band bounds: with height 300 the bands are rows 0–100, 100–200 and 200–300;
            // save and restore keep each clip from narrowing the next.
            canvas.clipRect(0, height * i / 3, width, height * (i + 1) / 3);
            canvas.drawColor(colors[i]);
            canvas.restore();
        }
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the bands close to pure colour, so dominant()'s thresholds hold
            // after JPEG compression.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private Activity start(String path) {
        Intent intent = new Intent(app, PhotoCropActivity.class).putExtra("selected_image_path", path)
                .putExtra("width", 100).putExtra("height", 100);
        Activity activity = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap result(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result must be RESULT_OK; decodeFile returns null if the path under "FilePath"
        // cannot be read.
        return BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("FilePath"));
    }

    /**
     * Channel 0, 1 or 2 means red, green or blue; pure red (255, 0, 0) with channel 0 passes,
     * since red exceeds 180 and the other two are below 90.
     */
    private static boolean dominant(int pixel, int channel) {
        int[] c = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        return c[channel] > 180 && c[(channel + 1) % 3] < 90 && c[(channel + 2) % 3] < 90;
    }

    @Test
    public void cropWritesTheSlotRatio() throws Exception {
        Activity activity = start(photo(400, 200));
        activity.findViewById(R.id.iv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap cropped = result(activity);
        // A 400x200 photo cropped to a 1:1 slot gives the largest square, 200x200, limited by the
        // height.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCropPutsThePhotoOverItsBlurredCopy() throws Exception {
        Activity activity = start(photo(100, 300));
        activity.findViewById(R.id.tv_no_crop).performClick();
        View progress = activity.findViewById(R.id.pbSticker);
        // The no-crop image is built while the progress bar shows; polls up to 200 times at 20 ms
        // (about 4 s), idling the main looper each time.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.iv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = result(activity);
        View box = activity.findViewById(R.id.ll_container_layout);
        // The saved image is a square the width of the container.
        assertEquals(box.getWidth(), saved.getWidth());
        assertEquals(box.getWidth(), saved.getHeight());
        // The sticker is the whole photo fitted to the box height, so its top is red; beside it the
        // copy fills the box, cropped to the photo's middle band, and blurred: at the box's top edge,
        // where the red band ends, red and green are mixed.
        int w = saved.getWidth();
        assertTrue(dominant(saved.getPixel(w / 2, w / 20), 0));
        assertTrue(dominant(saved.getPixel(w / 20, w / 2), 1));
        // Top-left corner of the saved image: the blurred background there mixes the red and green
        // bands.
        int edge = saved.getPixel(w / 20, 0);
        assertTrue(Color.red(edge) > 40 && Color.green(edge) > 40);
    }
}
