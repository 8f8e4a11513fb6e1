/*
 * Opens ShareStoryActivity on an empty MP4 in the download folder and checks its share buttons:
 * WhatsApp gets an ACTION_SEND aimed at that package with a stream URI from the app's provider,
 * and Instagram opens InstaSquareVideoActivity with the file name and a size taken from the
 * RenderSettings. It then recreates the activity and waits for the old player's playback thread to
 * end.
 */
package cn.pelletor.studio.movie;

import static cn.pelletor.studio.TestWaits.deviceStorage;
import static cn.pelletor.studio.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.videostatus.activity.InstaSquareVideoActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.pelletor.ealbum.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareStoryActivityTest {

    @Test
    public void sharesTheVideoToWhatsappAndInstagram() throws Exception {
        // Called before the download folder is looked up.
        deviceStorage();
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(UiUtils.getDownloadDir(context), "ALBUM4_story1.mp4");
        // An empty file is enough: only its path and name are checked, never its contents.
        video.createNewFile();
        RenderSettings template = new RenderSettings();
        template.setInputPath(video.getPath());
        template.setName("Classic Story");
        template.setWidth(533);
        template.setHeight(800);
        ActivityController<ShareStoryActivity> controller = Robolectric.buildActivity(ShareStoryActivity.class,
                new Intent(context, ShareStoryActivity.class).putExtra("template", template)).setup();
        ShareStoryActivity activity = controller.get();

        activity.findViewById(R.id.llWhatsapp).performClick();
        // Takes the intent the WhatsApp tap started, removing it so the next take sees the
        // Instagram one.
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        Uri stream = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelletor.ealbum.provider", stream.getAuthority());

        activity.findViewById(R.id.llInstagram).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstaSquareVideoActivity.class.getName(), instagram.getComponent().getClassName());
        assertEquals("ALBUM4_story1.mp4", instagram.getStringExtra("FileName"));
        // The width extra reads 800, the value set as height, not the 533 set as width.
        assertEquals(800, instagram.getIntExtra("width", 0));

        // A screen recreated on rotation releases its player.
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "player");
        // The player is read by reflection before recreate, since the new instance holds its own;
        // the wait below polls until the old one's playback thread has stopped.
        controller.recreate();
        waitFor(() -> !player.getPlaybackLooper().getThread().isAlive());
    }
}
