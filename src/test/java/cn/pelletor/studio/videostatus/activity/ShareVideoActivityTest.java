package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.model.RenderSettings;

import com.pelletor.ealbum.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharesThroughTheFileProviderAndSquaresTheVideoForInstagram() throws Exception {
        // Public folders under the storage root, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File video = TestMedia.video(new File(UiUtils.getDownloadDir(app), "Birthday_1.mp4"), 1);
        RenderSettings template = CreateVideoActivityTest.template();
        template.setInputPath(video.getPath());
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class,
                new Intent(app, ShareVideoActivity.class).putExtra("template", template)).setup().get();

        share.findViewById(R.id.llWhatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("content://com.pelletor.ealbum.provider/downloads/eAlbum/Birthday_1.mp4",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        share.findViewById(R.id.llInstagram).performClick();
        Intent instagram = shadowOf(share).getNextStartedActivity();
        assertEquals(InstaSquareVideoActivity.class.getName(), instagram.getComponent().getClassName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        InstaSquareVideoActivity square = Robolectric.buildActivity(InstaSquareVideoActivity.class, instagram)
                .setup().get();
        square.findViewById(R.id.btn_share).performClick();
        TestMedia.waitFor(square::isFinishing);

        Intent chooser = shadowOf(square).getNextStartedActivity();
        Intent toInstagram = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", toInstagram.getPackage());
        assertEquals("content://com.pelletor.ealbum.provider/external_cache/Birthday_1.mp4",
                toInstagram.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("video,720,720", TestMedia.probe(new File(square.getExternalCacheDir(), "Birthday_1.mp4")));

        // "Share as is" hands back to the share screen, which sends the video itself to Instagram.
        Robolectric.buildActivity(InstaSquareVideoActivity.class, instagram).setup().get()
                .findViewById(R.id.btn_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent original = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", original.getPackage());
        assertEquals(sent.getParcelableExtra(Intent.EXTRA_STREAM), original.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
