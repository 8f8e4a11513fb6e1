/*
 * Exercises StoryPreviewActivity from intents built by startIntent, which lays out a story1
 * template folder and an ALBUM2 images folder under the video directory. Export goes through the
 * dialog's yes button: with no exported video it starts TemplateProcessingDialogActivity, with one
 * already in the export folder it opens ShareStoryActivity, and a shadow that fails every rewarded
 * ad load checks the render still starts. Back presses check that a fresh start just finishes
 * while an open counter of 3 in MyPrefs brings up a rating dialog.
 */
package cn.pelletor.studio.movie;

import static cn.pelletor.studio.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.model.files.PathUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pelletor.ealbum.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoryPreviewActivityTest {

    // Not an animation: the preview restarts at each end, for ever under the host's auto-advancing clock.
    static final String LOTTIE = "no animation";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes story1/story1.json holding LOTTIE, creates ALBUM2/images, and passes album ALBUM2
     * with settings for folder story1, price 0, 533 by 800.
     */
    private Intent startIntent() throws Exception {
        File videoDir = new File(AppConfig.getVideoDir(context));
        File template = new File(videoDir, "story1");
        template.mkdirs();
        Files.write(new File(template, "story1.json").toPath(), LOTTIE.getBytes());
        new File(videoDir, "ALBUM2/images").mkdirs();
        AlbumInfo album = new AlbumInfo();
        album.code = "ALBUM2";
        RenderSettings settings = new RenderSettings();
        settings.setFolderName("story1");
        settings.setPrice("0");
        settings.setWidth(533);
        settings.setHeight(800);
        return new Intent(context, StoryPreviewActivity.class).putExtra("data", album).putExtra("template", settings);
    }

    @Test
    public void exportGoesThroughTheRewardedAdToTheRender() throws Exception {
        StoryPreviewActivity activity = Robolectric.buildActivity(StoryPreviewActivity.class, startIntent()).setup().get();
        File copied = new File(AppConfig.getVideoDir(context), "ALBUM2/story1.json");
        // The render is handed this copy the activity makes in the album folder, so the test waits
        // for it before tapping export.
        waitFor(copied::exists);

        activity.findViewById(R.id.btnExport).performClick();
        // The latest dialog is the one export opened; its yes button goes on through the rewarded
        // ad.
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.cv_yes).performClick();
        // peek leaves the intent queued so it can be taken on the next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent render = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateProcessingDialogActivity.class.getName(), render.getComponent().getClassName());
        assertEquals(copied.getAbsolutePath(), render.getStringExtra("templateFile"));
        assertEquals("ALBUM2", ((AlbumInfo) render.getSerializableExtra("albumData")).code);
        // The dialog is dismissed once the render starts.
        assertFalse(premium.isShowing());
    }

    @Test
    public void anExportedVideoOpensTheShareScreen() throws Exception {
        // An MP4 named album code, underscore and template folder, here ALBUM2_story1.mp4, already
        // in the export folder makes export skip the render.
        File exported = new File(PathUtils.getExportFolder(context), "ALBUM2_story1.mp4");
        exported.createNewFile();
        StoryPreviewActivity activity = Robolectric.buildActivity(StoryPreviewActivity.class, startIntent()).setup().get();

        activity.findViewById(R.id.btnExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_yes).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareStoryActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets that existing file as its input path.
        assertEquals(exported.getPath(), ((RenderSettings) share.getSerializableExtra("template")).getInputPath());
    }

    @Test
    public void backAsksForARatingFromTheThirdOpenUntilRated() throws Exception {
        StoryPreviewActivity first = Robolectric.buildActivity(StoryPreviewActivity.class, startIntent()).setup().get();
        // With the open counter unset, back simply finishes the screen.
        first.onBackPressed();
        assertTrue(first.isFinishing());

        // commit writes synchronously, so the next activity reads 3.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putInt("app_opened_counter", 3).commit();
        StoryPreviewActivity third = Robolectric.buildActivity(StoryPreviewActivity.class, startIntent()).setup().get();
        third.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // Rate now opens the app's store page and leaves the screen open.
        rating.findViewById(R.id.btnRateNow).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.pelletor.ealbum",
                shadowOf(third).getNextStartedActivity().getDataString());
        assertFalse(third.isFinishing());
    }

    /** No ad to be had: the load fails. */
    @Implements(RewardedAd.class)
    public static class NoAd {
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
            // Fails straight from load with code 3 and a no-fill message, so no ad is ever shown.
            callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        }
    }

    @Test
    @Config(shadows = NoAd.class, instrumentedPackages = "com.google.android.gms.ads")
    public void withoutAnAdTheExportStillStarts() throws Exception {
        StoryPreviewActivity activity = Robolectric.buildActivity(StoryPreviewActivity.class, startIntent()).setup().get();

        activity.findViewById(R.id.btnExport).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.cv_yes).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(TemplateProcessingDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Even without an ad the dialog is closed once the render starts.
        assertFalse(premium.isShowing());
    }
}
