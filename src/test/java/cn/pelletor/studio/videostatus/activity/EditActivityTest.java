/*
 * Checks EditActivity's save action, which returns RESULT_OK with the saved file's path in
 * "cropedImage". With width 3 and height 2, a 400x200 photo is expected back as 300x200, the
 * widest 3:2 area that fits its 200-pixel height (200 × 3 / 2 = 300). Without a ratio, the whole
 * 400-wide image comes back. NATIVE graphics mode gives real bitmap decoding, so the decoded sizes
 * reflect actual pixels.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.pelletor.ealbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    @Test
    public void saveReturnsTheImageCroppedToTheRatio() throws Exception {
        // The ratio is passed as the strings "3" and "2", not as numbers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("selected_image_path", PhotoCropActivityTest.photo(400, 200))
                .putExtra("width", "3").putExtra("height", "2");
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Idling lets work the activity posts at startup finish before the save menu item is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.save_as);
        // The save posts work to the main looper, so it is idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("cropedImage"));
        assertEquals(300, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    @Test
    public void withoutASizeSaveReturnsTheWholeImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("selected_image_path", PhotoCropActivityTest.photo(400, 200));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.save_as);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(400, BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("cropedImage")).getWidth());
    }
}
