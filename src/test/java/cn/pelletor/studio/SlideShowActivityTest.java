/*
 * Robolectric tests of SlideShowActivity, which turns an album's pages into slide images under
 * AppConfig.getVideoDir and plays the album music. One test gets its album the way the app does,
 * from a test server through a deep link; the others write the album folder directly through
 * start. Together they check three things: Next rebuilds a slide 2700 pixels wide, each animation
 * end moves on exactly one slide, and a missing page file does not stop the show.
 */
package cn.pelletor.studio;

import static cn.pelletor.studio.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import androidx.work.testing.WorkManagerTestInitHelper;

import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.ealbum.AlbumTestServer;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.google.firebase.FirebaseApp;
import com.pelletor.ealbum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    @Test
    public void showsTheAlbumPagesOneByOneWithMusic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // AlbumMainActivity needs Firebase and WorkManager set up; on a device, the libraries'
        // manifest providers do this before the app runs.
        FirebaseApp.initializeApp(context);
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        AlbumTestServer server = new AlbumTestServer();
        Robolectric.buildActivity(AlbumMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.photobook.example/?code=ABC"))).setup();
        File music = new File(AppUtils.getAlbumFolderPath(context), "ABC/sample_music.mp3");
        // Waits for the downloaded music file before stopping the server; waitFor gives up after
        // 500 rounds of about 40 ms each.
        waitFor(music::exists);
        server.stop();
        // Registers the music file with ShadowMediaPlayer as 1000 ms long, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(music.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlbumInfo info = new AlbumInfo();
        info.code = "ABC";
        info.rootPath = AppUtils.getAlbumFolderPath(context);

        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class,
                new Intent(context, SlideShowActivity.class).putExtra("data", info)).setup().get();
        File slide = new File(AppConfig.getVideoDir(context), "images/img_0.jpg");
        assertTrue(slide.exists());
        assertTrue(activity.player.isPlaying());

        // Deleting the first slide and then pressing Next checks that the image is written again
        // rather than left over from before.
        slide.delete();
        activity.findViewById(R.id.btnNext).performClick();
        assertTrue(slide.exists());
        assertTrue(BitmapFactory.decodeFile(slide.getPath()).getWidth() == 2700);
    }

    /** An album of pages 1.jpg..pages.jpg on disk, but for the missing one (0 for none), and its music. */
    private static SlideShowActivity start(String code, int pages, int missing) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(AppUtils.getAlbumFolderPath(context), code);
        folder.mkdirs();
        StringBuilder images = new StringBuilder();
        for (int i = 1; i <= pages; i++) {
            // Builds the Images map in page order: pages 3 gives
            // "1":"1.jpg","2":"2.jpg","3":"3.jpg". The missing page stays listed; only its file is
            // skipped.
            images.append(i == 1 ? "" : ",").append("\"").append(i).append("\":\"").append(i).append(".jpg\"");
            if (i != missing) {
                try (FileOutputStream out = new FileOutputStream(new File(folder, i + ".jpg"))) {
                    Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }
        Files.write(new File(folder, code + ".json").toPath(), ("{\"Images\":{" + images + "}}").getBytes());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(folder + "/sample_music.mp3")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlbumInfo info = new AlbumInfo();
        info.code = code;
        info.rootPath = AppUtils.getAlbumFolderPath(context);
        return Robolectric.buildActivity(SlideShowActivity.class,
                new Intent(context, SlideShowActivity.class).putExtra("data", info)).setup().get();
    }

    @Test
    public void eachAnimationEndShowsTheNextSlideOnly() throws Exception {
        SlideShowActivity activity = start("RUN", 6, 0);
        File animation = new File(AppConfig.getVideoDir(activity), "a.json");
        // A minimal Lottie file with no layers and 6 frames at 60 fps, so each animation run ends
        // after about 0.1 s.
        Files.write(animation.toPath(), "{\"v\":\"5.7.4\",\"fr\":60,\"ip\":0,\"op\":6,\"w\":10,\"h\":10,\"layers\":[]}".getBytes());
        activity.animationFiles = new ArrayList<>(Collections.singletonList(animation.getPath()));

        activity.findViewById(R.id.btnNext).performClick();
        // One main looper task at a time: an animation's end moves one slide on.
        int shown = 1;
        // Runs one main-looper task per round, sleeping 5 ms when none is scheduled so that other
        // threads can post work; stops after 5000 rounds or once the slide index reaches 5.
        for (int i = 0; i < 5000 && shown < 5; i++) {
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            int index = ReflectionHelpers.getField(activity, "imageIndex");
            // imageIndex, read by reflection, may never move more than one past the last value
            // seen: from 1 it may reach 2, never 3.
            assertTrue(index <= shown + 1);
            shown = index;
        }
        assertEquals(5, shown);
    }

    /**
     * Native graphics mode, so the written slide decodes to a real bitmap for the width check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMissingPageDoesNotStopTheSlideShow() throws Exception {
        // Page 1 of 2 has no file, yet pressing Next must still write a 2700-wide first slide.
        SlideShowActivity activity = start("GAP", 2, 1);
        File slide = new File(AppConfig.getVideoDir(activity), "images/img_0.jpg");

        activity.findViewById(R.id.btnNext).performClick();
        assertTrue(BitmapFactory.decodeFile(slide.getPath()).getWidth() == 2700);
    }
}
