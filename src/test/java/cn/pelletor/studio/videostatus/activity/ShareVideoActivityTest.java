/*
 * Tests the share screen and the Instagram square screen on a real video file in device storage.
 * Sharing to WhatsApp must send a FileProvider content Uri. Sharing to Instagram opens the square
 * screen, whose output is inspected with an ffmpeg process on the host for size and for a blurred,
 * not white, background. "Share as is" must come back through the share screen with the original
 * Uri, and recreating the screen must leave the old player idle. A second test feeds the square
 * screen a file that is not a video and checks the screen recovers.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import cn.pelletor.studio.TestWaits;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.model.RenderSettings;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pelletor.ealbum.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharesThroughTheFileProviderAndSquaresTheVideoForInstagram() throws Exception {
        TestWaits.deviceStorage();
        File video = TestMedia.video(new File(UiUtils.getDownloadDir(app), "Birthday_1.mp4"), 1);
        RenderSettings template = CreateVideoActivityTest.template();
        template.setInputPath(video.getPath());
        ActivityController<ShareVideoActivity> controller = Robolectric.buildActivity(ShareVideoActivity.class,
                new Intent(app, ShareVideoActivity.class).putExtra("template", template)).setup();
        ShareVideoActivity share = controller.get();

        share.findViewById(R.id.llWhatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The file goes out through the app's FileProvider under the "downloads" root, not as a
        // file path.
        assertEquals("content://com.pelletor.ealbum.provider/downloads/eAlbum/Birthday_1.mp4",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        share.findViewById(R.id.llInstagram).performClick();
        Intent instagram = shadowOf(share).getNextStartedActivity();
        assertEquals(InstaSquareVideoActivity.class.getName(), instagram.getComponent().getClassName());
        // The shadow media player accepts only data sources registered beforehand, so the video's
        // file Uri gets a 1000 ms entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        InstaSquareVideoActivity square = Robolectric.buildActivity(InstaSquareVideoActivity.class, instagram)
                .setup().get();
        File squared = new File(square.getExternalCacheDir(), "Birthday_1.mp4");
        squared.delete(); // the device storage outlives the test run; the square is made anew
        square.findViewById(R.id.btn_share).performClick();
        // The square screen finishes once its render is done and the chooser is started.
        TestMedia.waitFor(square::isFinishing);

        Intent chooser = shadowOf(square).getNextStartedActivity();
        Intent toInstagram = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", toInstagram.getPackage());
        assertEquals("content://com.pelletor.ealbum.provider/external_cache/Birthday_1.mp4",
                toInstagram.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The squared file must be a 720x720 video.
        assertEquals("video,720,720", TestMedia.probe(squared));
        // Beside the portrait video lies its blurred copy, not a white plane.
        Process pixel = new ProcessBuilder("ffmpeg", "-v", "error", "-i", squared.getPath(), "-vf",
                "crop=2:2:700:360,format=gray", "-frames:v", "1", "-f", "rawvideo", "-").start();
        int grey = pixel.getInputStream().read();
        assertTrue(grey < 200);

        // "Share as is" hands back to the share screen, which sends the video itself to Instagram.
        Robolectric.buildActivity(InstaSquareVideoActivity.class, instagram).setup().get()
                .findViewById(R.id.btn_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent original = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", original.getPackage());
        // Instagram gets the same content Uri that was sent to WhatsApp.
        assertEquals(sent.getParcelableExtra(Intent.EXTRA_STREAM), original.getParcelableExtra(Intent.EXTRA_STREAM));

        // Turning the device makes a new screen with a player of its own; the old one is released.
        Player old = ((PlayerView) share.findViewById(R.id.pv_video_player)).getPlayer();
        controller.recreate();
        // After recreate, the player taken from the first screen must be back in the idle state.
        assertEquals(Player.STATE_IDLE, old.getPlaybackState());
    }

    @Test
    public void failedSquareRenderGivesTheScreenBack() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.mp4");
        // Text bytes with an .mp4 name; the registered media info lets the player accept it, but
        // the square render fails.
        Files.write(broken.toPath(), "not a video".getBytes());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(broken)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        InstaSquareVideoActivity square = Robolectric.buildActivity(InstaSquareVideoActivity.class,
                new Intent(app, InstaSquareVideoActivity.class).putExtra("FilePath", broken.getPath())
                        .putExtra("FileName", "broken.mp4").putExtra("template", CreateVideoActivityTest.template()))
                .setup().get();
        View share = square.findViewById(R.id.btn_share);
        share.performClick();
        // The share button shows again once the render fails; the extra second lets the screen's
        // remaining posted work run.
        TestMedia.waitFor(() -> share.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, square.findViewById(R.id.btn_crop).getVisibility());
        // The screen is usable again: crop button shown, progress hidden, and back finishes it.
        assertEquals(View.GONE, square.findViewById(R.id.pb_progress).getVisibility());
        square.onBackPressed();
        assertTrue(square.isFinishing());
    }
}
