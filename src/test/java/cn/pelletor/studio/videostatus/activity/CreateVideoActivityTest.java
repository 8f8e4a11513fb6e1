/*
 * Drives CreateVideoActivity, which renders a downloaded template with the user's photo and music
 * and exports the result to the downloads folder for the share screen. open() builds a template
 * folder in the "Template" cache directory, containing a preview video, one photo slot and a
 * config.json whose lists are ffmpeg argument fragments, then launches the activity with storage
 * permissions granted. Photos and music arrive through broadcasts, and each broadcast is followed
 * by idling the main looper so its receiver runs. Media is made and probed with TestMedia helpers;
 * a probe lists each stream on its own line, a video stream with its size.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.model.MediaInput;
import cn.pelletor.studio.model.RenderSettings;

import com.pelletor.ealbum.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A 64x96 template with no text and music that can be changed; its size is the "64,96" that
     * every probe of a rendered file expects.
     */
    static RenderSettings template() {
        RenderSettings template = new RenderSettings();
        template.setFolderName("t1");
        template.setName("Birthday");
        template.setWidth(64);
        template.setHeight(96);
        template.setHasText("0");
        template.setMusicChange("1");
        return template;
    }

    /** A downloaded template: its preview, one photo slot, and the ffmpeg recipe in config.json. */
    private CreateVideoActivity open() throws Exception {
        File dir = new File(MediaUtils.getCacheSubDir("Template"), "t1");
        // The preview is made with TestMedia.video and 61; that 61 later comes back as the music
        // window's length.
        TestMedia.video(new File(dir, "output.mp4"), 61);
        TestMedia.picture(new File(dir, "a.png"), "red");
        // The single image entry names a.png, 96 high and 64 wide, looped for 1 second as one
        // input. "k" and "e" turn input 0 into yuv420p labelled [v], "a" takes audio from input 1
        // and stops at the shortest input, and "d" maps [v] at 10 fps encoded with mpeg4.
        Files.write(new File(dir, "config.json").toPath(), ("{\"images\":[{\"name\":\"a.png\",\"h\":\"96\","
                + "\"w\":\"64\",\"prefix\":[\"-loop\",\"1\",\"-t\",\"1\",\"-i\"],\"postfix\":[]}],"
                + "\"static_inputs\":[],\"u\":[\"-{pythoncomplex}\"],\"k\":[\"[0:v]format=yuv420p[v]\"],"
                + "\"e\":[\"[0:v]format=yuv420p[v]\"],\"a\":[\"-map\",\"1:a\",\"-shortest\"],\"a1\":[],"
                + "\"d\":[\"-map\",\"[v]\",\"-r\",\"10\",\"-c:v\",\"mpeg4\"],\"s\":[],\"h\":[]}").getBytes());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(CreateVideoActivity.class,
                new Intent(app, CreateVideoActivity.class).putExtra("template", template())).setup().get();
    }

    private void pickPhoto() throws Exception {
        // The slot's height, width and file name go into name, subtitle and startTime, matching
        // the config's h "96", w "64" and a.png; the new picture is blue, so it differs from the
        // red original.
        MediaInput photo = new MediaInput();
        photo.setName("96");
        photo.setSubtitle("64");
        photo.setStartTime("a.png");
        photo.setPath(TestMedia.picture(new File(app.getCacheDir(), "pick.png"), "blue").getPath());
        app.sendBroadcast(new Intent("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE")
                .putExtra("imagesModels", new ArrayList<>(Collections.singletonList(photo))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rendersWithTheChosenPhotoAndMusicThenExportsToDownloads() throws Exception {
        CreateVideoActivity activity = open();
        // The config lists one image, so the slot list holds one row.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvImages)).getAdapter().getItemCount());
        pickPhoto();
        File music = TestMedia.make(new File(app.getCacheDir(), "song.m4a"), "-f", "lavfi", "-i", "sine=duration=2");
        // seek_pos 0 with a cut value of zero means the song is used from its start.
        app.sendBroadcast(new Intent("com.pelletor.ealbum.activity.BROADCAST_AUDIO_FILE")
                .putExtra("audio_title", "Song").putExtra("audio_path", music.getPath())
                .putExtra("seek_pos", 0L).putExtra("audio_cut_value", "00:00:00.000"));
        shadowOf(Looper.getMainLooper()).idle();

        View panel = activity.findViewById(R.id.llexport);
        // viewall starts the render: the export panel is shown while it runs and hidden once it
        // has finished.
        activity.findViewById(R.id.viewall).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        TestMedia.waitFor(() -> panel.getVisibility() == View.GONE);
        // Gives the callbacks posted after the render 200 ms of main-looper time to run before
        // outputPath is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        File rendered = new File(activity.outputPath);
        // The render must hold an audio stream, from the broadcast song, and a 64x96 video stream.
        assertEquals("audio\nvideo,64,96", TestMedia.probe(rendered));

        // Exporting copies the render into downloads, opens the share screen with the copy's path,
        // and deletes the temporary render.
        activity.findViewById(R.id.exportRL).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        File copy = new File(((RenderSettings) share.getSerializableExtra("template")).getInputPath());
        assertEquals(UiUtils.getDownloadDir(app), copy.getParent());
        assertEquals("audio\nvideo,64,96", TestMedia.probe(copy));
        assertFalse(rendered.exists());
    }

    @Test
    public void backWhileRenderingAsksThenCancelsAndLeaves() throws Exception {
        CreateVideoActivity activity = open();
        pickPhoto();
        activity.findViewById(R.id.viewall).performClick();
        // Back during a render shows a confirmation dialog instead of finishing; confirming with
        // btnYes cancels the render, finishes the activity and hides the panel.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.llexport).getVisibility());
    }

    @Test
    public void musicWindowIsTheTemplateLengthAndRestoreDefaultDropsTheSong() throws Exception {
        CreateVideoActivity activity = open();
        TestMedia.waitFor(() -> false, 20);
        View musicButton = activity.findViewById(R.id.videoNameTxt);
        musicButton.performClick();
        // The music picker is told the template's length, 61, as audio_gap.
        assertEquals(61L, shadowOf(activity).getNextStartedActivity().getLongExtra("audio_gap", -1));

        File music = TestMedia.make(new File(app.getCacheDir(), "song.m4a"), "-f", "lavfi", "-i", "sine=duration=3");
        // seek_pos 1000 and a cut value of 00:00:01.000 start the song 1 second in.
        app.sendBroadcast(new Intent("com.pelletor.ealbum.activity.BROADCAST_AUDIO_FILE")
                .putExtra("audio_title", "Song").putExtra("audio_path", music.getPath())
                .putExtra("seek_pos", 1000L).putExtra("audio_cut_value", "00:00:01.000"));
        shadowOf(Looper.getMainLooper()).idle();
        musicButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_recut_music).performClick();
        Dialog trim = ShadowDialog.getLatestDialog();
        // The trim window runs from the 1 s start over the 61 s template length, so it ends at 62
        // s and shows as 01:02.
        assertEquals("00:01", ((TextView) trim.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("01:02", ((TextView) trim.findViewById(R.id.tv_end_time)).getText().toString());
        trim.findViewById(R.id.btn_confirm).performClick();

        musicButton.performClick();
        // Restoring the default music drops the chosen song, so the next tap opens
        // MusicListActivity directly instead of the music options dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_restore_music).performClick();
        musicButton.performClick();
        assertEquals(MusicListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportWithoutChangesSharesACopyOfTheTemplateVideo() throws Exception {
        // With nothing changed there is no render, and export copies the template's own preview,
        // which has only a video stream.
        CreateVideoActivity activity = open();
        activity.findViewById(R.id.exportRL).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        File copy = new File(((RenderSettings) share.getSerializableExtra("template")).getInputPath());
        assertEquals(UiUtils.getDownloadDir(app), copy.getParent());
        assertEquals("video,64,96", TestMedia.probe(copy));
    }

    @Test
    public void reusedSlotCellsShowOnlyTheirOwnSlot() throws Exception {
        CreateVideoActivity activity = open();
        // Fills the slots with the mixed list from SelectPhotosActivityTest, then scrolls the list
        // and checks that each recycled cell shows only its own slot.
        app.sendBroadcast(new Intent("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE")
                .putExtra("imagesModels", SelectPhotosActivityTest.mixedSlots()));
        shadowOf(Looper.getMainLooper()).idle();
        SelectPhotosActivityTest.scrollAndCheckSlots(activity.findViewById(R.id.rvImages));
    }

    @Test
    public void failedCopyToDownloadsSharesNothing() throws Exception {
        // Replaces the downloads directory with a plain file, so copying the export into it fails
        // and no share screen may be started.
        File downloads = new File(UiUtils.getDownloadDir(app));
        downloads.delete();
        downloads.createNewFile();
        CreateVideoActivity activity = open();
        activity.findViewById(R.id.exportRL).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
