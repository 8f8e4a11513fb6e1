/*
 * Exercises the template-rendering dialog activity under Robolectric in four cases: an album with
 * no images, completing a render with a video that ffmpeg makes on the host, checking which album
 * page each exported frame shows, and checking that a failed export reports only an error. Each
 * activity is launched through intent(), which points it at an album folder under the app's video
 * directory and at the template JSON inside that folder. Tests that need real media call ffmpeg(),
 * which runs an ffmpeg binary from the PATH, so those tests need ffmpeg installed.
 */
package cn.pelletor.studio.movie;

import static cn.pelletor.studio.TestWaits.deviceStorage;
import static cn.pelletor.studio.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.render.gl.VideoExporter;
import cn.pelletor.studio.surface.LottieFrameRenderer;
import cn.pelletor.studio.surface.SurfaceCanvas;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.pelletor.ealbum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TemplateProcessingDialogActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the launch intent. The album code names the folder under AppConfig.getVideoDir, and
     * the template file is story1.json in that folder: album "ALBUM3" gives
     * <videoDir>/ALBUM3/story1.json. An empty audioPath means no music was chosen.
     */
    private Intent intent(String album, String audioPath) {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.code = album;
        RenderSettings template = new RenderSettings();
        template.setFolderName("story1");
        template.setName("Classic Story");
        template.setHeight(800);
        return new Intent(context, TemplateProcessingDialogActivity.class)
                .putExtra("albumData", albumInfo).putExtra("templateDetails", template)
                .putExtra("audioPath", audioPath)
                .putExtra("templateFile", AppConfig.getVideoDir(context) + "/" + album + "/story1.json");
    }

    /**
     * Puts "ffmpeg", "-y" (overwrite outputs) and "-loglevel error" in slots 0 to 3 and copies the
     * caller's arguments after them, so ffmpeg("-i", "x") runs "ffmpeg -y -loglevel error -i x".
     * Output and errors share one stream, and any nonzero exit code fails the test.
     */
    private static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }

    @Test
    public void withoutImagesItSaysSoAndCancelStillCloses() {
        // No NOIMAGES folder is ever created, so setup finds no pictures and shows the toast
        // checked next; pressing back must still finish the activity.
        TemplateProcessingDialogActivity activity = Robolectric.buildActivity(
                TemplateProcessingDialogActivity.class, intent("NOIMAGES", "")).setup().get();
        assertEquals("Unable to find Images", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRenderedVideoGetsTheMusicAndGoesToDownloadsAndTheShareScreen() throws Exception {
        deviceStorage();
        File album = new File(AppConfig.getVideoDir(context), "ALBUM3");
        new File(album, "images").mkdirs();
        File music = new File(album, "music.m4a");
        // Makes a one-second sine tone as the album's music, so the finished video has an audio
        // track to take.
        ffmpeg("-f", "lavfi", "-i", "sine=d=1", music.getPath());
        TemplateProcessingDialogActivity activity = Robolectric.buildActivity(
                TemplateProcessingDialogActivity.class, intent("ALBUM3", music.getPath())).setup().get();

        // The render itself (MediaCodec, EGL) can't run on the host: its output is made here.
        File rendered = new File(album, "tempVideo.mp4");
        // Writes a white 64x64 one-second clip to tempVideo.mp4 in the album folder, the file the
        // completion path reads as the render's output.
        ffmpeg("-f", "lavfi", "-i", "color=c=white:s=64x64:d=1", "-pix_fmt", "yuv420p", rendered.getPath());
        // Robolectric's MediaMetadataRetriever shadow returns only metadata that was registered
        // for a data source, so a 1000 ms duration is registered under the clip's absolute path
        // parsed as a Uri.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(rendered.getAbsolutePath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Setting outputFile by hand and calling onComplete runs the activity's completion path as
        // if its own export had just finished.
        activity.outputFile = rendered;
        new ProcessingListener(activity, album + "/Classic Story.mp4").onComplete();
        // The share screen is started some time after onComplete returns, so waitFor polls until
        // Robolectric records a started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareStoryActivity.class.getName(), share.getComponent().getClassName());
        // The copy in downloads is named from the album code and the template folder joined by an
        // underscore: ALBUM3 and story1 give ALBUM3_story1.mp4.
        String copy = UiUtils.getDownloadDir(context) + "/ALBUM3_story1.mp4";
        assertEquals(copy, ((RenderSettings) share.getSerializableExtra("template")).getInputPath());
        assertTrue(new File(copy).length() > 0);
        // The temporary render must be deleted once it has been copied, and the dialog must be
        // finishing.
        assertFalse(rendered.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExportsFramesShowTheAlbumPageDueAtEachFrame() throws Exception {
        File album = new File(AppConfig.getVideoDir(context), "ALBUM4");
        new File(album, "images").mkdirs();
        // Copies the real story1 template into the album folder, so the activity has a composition
        // to load.
        Files.copy(Paths.get("stubs/server/data/stories/story1/story1.json"), new File(album, "story1.json").toPath());
        // Two solid pages, red then green, written as img_0 and img_1; each frame is later checked
        // against the colour of the page it should show.
        int[] colours = {Color.RED, Color.GREEN};
        for (int i = 0; i < 2; i++) {
            Bitmap page = Bitmap.createBitmap(1600, 533, Bitmap.Config.ARGB_8888);
            page.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(album, "images/img_" + i + ".jpg"))) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        TemplateProcessingDialogActivity activity = Robolectric.buildActivity(
                TemplateProcessingDialogActivity.class, intent("ALBUM4", "")).setup().get();
        // Reads the activity's private lottieDrawable by reflection; the composition loads
        // asynchronously, so the test waits until it is set.
        LottieDrawable drawable = ReflectionHelpers.getField(activity, "lottieDrawable");
        waitFor(() -> drawable.getComposition() != null);

        // The export's renderer, drawing on a Bitmap's Canvas instead of its GL surface.
        Bitmap frame = Bitmap.createBitmap(800, 533, Bitmap.Config.ARGB_8888);
        LottieFrameRenderer renderer = new LottieFrameRenderer(context, false);
        renderer.load(drawable, null);
        // Replaces the renderer's surfaceCanvas so that acquireCanvas returns a Canvas over the
        // frame bitmap; each drawFrame then paints into that one 800x533 bitmap, which is sampled
        // at its centre (400, 266).
        ReflectionHelpers.setField(renderer, "surfaceCanvas", new SurfaceCanvas() {
            @Override
            public Canvas acquireCanvas(Canvas canvas) {
                return new Canvas(frame);
            }
        });
        for (int i = 0; i < 2; i++) {
            // Frame 0 must show page 0 (red) and frame 30 page 1 (green); at the composition's
            // frame numbering the pages are expected 30 frames apart.
            renderer.drawFrame(30 * i);
            assertEquals(colours[i], frame.getPixel(400, 266));
        }
    }

    @Test
    public void aFailedExportReportsItsErrorAndNoCompletion() throws Exception {
        LottieDrawable drawable = new LottieDrawable();
        // A minimal composition: 30 fps, frames 0 to 3, 64x64, with no layers.
        drawable.setComposition(LottieCompositionFactory.fromJsonStringSync(
                "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":3,\"w\":64,\"h\":64,\"layers\":[]}", null).getValue());
        List<String> calls = new ArrayList<>();
        // The host has no video encoder: the export fails.
        new VideoExporter(context, drawable, null, 30, false, new VideoExporter.ExportListener() {
            public void onComplete() {
                calls.add("complete");
            }

            public void onError() {
                calls.add("error");
            }

            public void onProgress(float progress) {
            }
        }, null, null, AppConfig.getVideoDir(context) + "/tempVideo.mp4").run();
        assertEquals(Collections.singletonList("error"), calls);
    }
}
