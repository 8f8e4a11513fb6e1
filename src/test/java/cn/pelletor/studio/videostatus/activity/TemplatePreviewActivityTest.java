/*
 * Runs the template preview screen under Robolectric against a local HTTP server that serves a
 * small zip of a template folder and, in one test, a preview video. Each test builds a template
 * whose URLs point at that server and starts the activity with it as the "template" extra. It then
 * either clicks the create button or reads the video player. The tests check four things: the
 * first click downloads and unpacks the zip into the Template cache folder and opens
 * CreateVideoActivity; a second click reuses that folder without another request; a failed
 * download starts nothing; and the preview plays the server's video.
 */
package cn.pelletor.studio.videostatus.activity;

import static cn.pelletor.studio.videostatus.activity.VideoEditorMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.pelletor.studio.filetools.MediaUtils;
import cn.pelletor.studio.model.RenderSettings;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pelletor.ealbum.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewActivityTest {

    /**
     * Binds to a free port on loopback. It is started before each test and stopped after it.
     */
    private HttpServer server;
    /**
     * Counts hits on the zip path. The server's handler threads increment it while the test thread
     * reads it, so it is atomic.
     */
    private final AtomicInteger zipRequests = new AtomicInteger();
    /**
     * Holds the scheme, host and port, and is set in startServer. open builds every URL from it,
     * so open needs startServer to have run first.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        // A zip without folder entries: only the files under wedding/.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory. It must close before bytes.size()
        // is read below, or the served archive would be cut short.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"wedding/config.json", "wedding/output.mp4"}) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry's content is just its own name, which is enough for the test to check
                // that the file exists after unzipping.
                zip.write(name.getBytes());
            }
        }
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/templates/wedding.zip", ex -> {
            zipRequests.incrementAndGet();
            // The content length is the full archive size, so the client reads exactly the zip's
            // bytes.
            ex.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes.toByteArray());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Grants up front every permission that MediaUtils lists for storage, so the screen runs
        // as if the user had already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MediaUtils.getStoragePermissions());
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Builds a 1280x720 template with folder "wedding" whose download URL is the given path on the
     * local server. The preview URL always names wedding.mp4, which only the preview test serves.
     * setup() drives the activity through create, start and resume.
     */
    private Activity open(String zipPath) {
        RenderSettings template = new RenderSettings();
        template.setName("Wedding");
        template.setFolderName("wedding");
        template.setDownloadUrl(base + zipPath);
        template.setPreviewUrl(base + "/templates/wedding.mp4");
        template.setWidth(1280);
        template.setHeight(720);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatePreviewActivity.class).putExtra("template", template);
        return Robolectric.buildActivity(TemplatePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void createDownloadsAndUnzipsTheTemplateThenOpensTheEditorAtOnceNextTime() throws Exception {
        Activity activity = open("/templates/wedding.zip");
        activity.findViewById(R.id.createRL).performClick();
        // Download and unzip finish later, so this polls the main looper until a started activity
        // is recorded. peek leaves it queued for the next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // getNextStartedActivity removes the intent from the queue, so the intent read after the
        // second click is that click's own.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("wedding", ((RenderSettings) started.getSerializableExtra("template")).getFolderName());
        String templates = MediaUtils.getCacheSubDir("Template");
        assertTrue(new File(templates, "wedding/config.json").isFile());
        // Only the unpacked folder may remain; the downloaded zip must be gone.
        assertFalse(new File(templates, "wedding.zip").exists());

        int requests = zipRequests.get();
        activity.findViewById(R.id.createRL).performClick();
        // There is no wait here, so the second click must start the editor synchronously.
        // Otherwise started would be null and the next line would throw.
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateVideoActivity.class.getName(), started.getComponent().getClassName());
        // An unchanged count proves the folder was reused and nothing was downloaded again.
        assertEquals(requests, zipRequests.get());
    }

    @Test
    public void failedDownloadOpensNothingAndLeavesNoTemplateFolder() throws Exception {
        // No context covers this path, so the server answers 404 and the download fails.
        Activity activity = open("/templates/missing.zip");
        activity.findViewById(R.id.createRL).performClick();
        // Waits for the progress dialog to close after the failure.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed download must leave no partial template folder behind.
        assertFalse(new File(MediaUtils.getCacheSubDir("Template"), "wedding").exists());
    }

    @Test
    public void previewBeforeDownloadPlaysTheTemplatesPreviewVideo() throws Exception {
        // Writes a one-second test clip to a temp file and reads it into memory to serve.
        byte[] video = Files.readAllBytes(TestMedia.video(File.createTempFile("wedding", ".mp4"), 1).toPath());
        // Contexts can be added to a running HttpServer, so the preview path is served from here
        // on.
        server.createContext("/templates/wedding.mp4", ex -> {
            ex.sendResponseHeaders(200, video.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(video);
            }
        });
        Activity preview = open("/templates/wedding.zip");
        Player player = ((PlayerView) preview.findViewById(R.id.pv_video_player)).getPlayer();
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // Comparing the current item's URI with the preview URL shows the player loaded the
        // preview, not the template zip.
        assertEquals(base + "/templates/wedding.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
