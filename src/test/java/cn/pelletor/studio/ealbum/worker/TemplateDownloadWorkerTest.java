/*
 * Drives TemplateDownloadWorker end to end under Robolectric against a local
 * com.sun.net.httpserver server that answers the template request, the template zip and the album
 * images with fixed bodies. The server's base URL reaches the code under test only through the
 * ealbum.server system property, which is set after the server starts and cleared in stopServer.
 * The success test writes an album folder with its image list and download record, runs doWork on
 * a background thread while pumping the main looper, then follows the notification to the rendered
 * video and the share screen. The failure test gives the worker a server with no handlers, so its
 * template request gets a 404.
 */
package cn.pelletor.studio.ealbum.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.model.RenderSettings;
import cn.pelletor.studio.videostatus.activity.ShareVideoActivity;

import com.pelletor.ealbum.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateDownloadWorkerTest {

    /** The video status template of the server stand-in's data: two image slots, one static input. */
    private static final Path TEMPLATE = Paths.get("stubs/server/data/status/sunset");

    private HttpServer server;

    @After
    public void stopServer() {
        // stop(0) closes the listener without waiting for open exchanges; clearing the property
        // keeps a stopped server's port out of the next test.
        server.stop(0);
        System.clearProperty("ealbum.server");
    }

    /**
     * Answers every request under path with status 200 and the same body; HttpServer matches
     * contexts by prefix, so "/img/" serves both /img/a.png and /img/b.
     */
    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // Giving the exact length sends a Content-Length header, so the whole body must be
            // written before the stream closes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Packs an in-memory zip whose first entry is the folder itself, e.g. sunset/, then
     * sunset/config.json and sunset/frame.png; only these two files go in, whatever else the
     * folder holds.
     */
    private static byte[] zip(Path folder) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder.getFileName() + "/"));
            for (String name : new String[]{"config.json", "frame.png"}) {
                zip.putNextEntry(new ZipEntry(folder.getFileName() + "/" + name));
                zip.write(Files.readAllBytes(folder.resolve(name)));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void rendersTheAlbumStoryVideoAndNotifies() throws Exception {
        // Port 0 lets the system choose a free port, which the next line reads back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every image URL under /img/ gets the bytes of the template's 1.png.
        serve("/img/", Files.readAllBytes(TEMPLATE.resolve("1.png")));
        serve("/files/sunset.zip", zip(TEMPLATE));
        // zip_url points back at this server's /files/sunset.zip, so the worker fetches the zip
        // built above.
        serve("/api/v2/get-template", ("{\"status\":\"true\",\"data\":{\"template\":{\"id\":\"1\",\"title\":\"Sunset\","
                + "\"zip_url\":\"" + base + "/files/sunset.zip\",\"zip\":\"sunset.zip\"}}}").getBytes(StandardCharsets.UTF_8));
        server.start();
        // Set only after start, so the port the worker reads is already listening.
        System.setProperty("ealbum.server", base);

        Context context = RuntimeEnvironment.getApplication();
        File album = new File(AppUtils.getAlbumFolderPath(context), "LAND01");
        album.mkdirs();
        // An image that fails to download is left out; one named without an extension is kept.
        Files.write(new File(album, "LAND01.json").toPath(), ("{\"VideoStatusImages\":{\"Template\":\"1\",\"Images\":[\""
                + base + "/gone/x.png\",\"" + base + "/img/a.png\",\"" + base + "/img/b\"]}}").getBytes(StandardCharsets.UTF_8));
        // The worker writes into this same file: the test later reads story_video_path back from
        // it.
        Files.write(new File(album, "download.json").toPath(), ("{\"noifimages\":4,\"isdownloaded\":true,"
                + "\"albumtitle\":\"Beach Wedding\",\"totalimagesdownloaded\":4}").getBytes(StandardCharsets.UTF_8));

        // doWork is called directly rather than scheduled through WorkManager; a second executor
        // runs it so the test thread stays free to drive the main looper.
        TemplateDownloadWorker worker = TestWorkerBuilder.from(context, TemplateDownloadWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("template_id", "1").putString("albumcode", "LAND01").build())
                .build();
        // The work ends with the export: the result comes once the story video and its notification are there.
        Future<ListenableWorker.Result> result = Executors.newSingleThreadExecutor().submit(worker::doWork);
        // Polls for up to 90 s: each round idles the Robolectric main looper, so anything posted
        // to the main thread runs while doWork is blocked, then sleeps 100 ms.
        long end = System.currentTimeMillis() + 90_000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // result.get() blocks if the deadline passed first; success() equals only a success result
        // with empty output data.
        assertEquals(ListenableWorker.Result.success(), result.get());
        // Runs main-thread work posted just before doWork returned, before the notification is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = shadowOf(manager).getNotification(23134);
        assertNotNull(notification);
        // The saved intent behind the notification carries the RenderSettings whose input path is
        // the rendered video.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        RenderSettings template = (RenderSettings) open.getSerializableExtra("template");
        String video = template.getInputPath();
        assertTrue(new File(video).length() > 0);
        assertEquals(ShareVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video, new JSONObject(new String(Files.readAllBytes(new File(album, "download.json").toPath()),
                StandardCharsets.UTF_8)).getString("story_video_path"));
        // The same path is also published through the VideoPathState singleton.
        assertEquals(video, VideoPathState.getInstance().getState().getValue());

        // Launching the share screen from that intent and tapping WhatsApp checks the video is
        // shared as a content URI of the app's provider under /videos/ and its file name.
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, open).setup().get();
        share.findViewById(R.id.llWhatsapp).performClick();
        assertEquals("content://com.pelletor.ealbum.provider/videos/" + new File(video).getName(),
                shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void aFailedTemplateRequestFailsTheWork() throws Exception {
        // No contexts are registered, so every request, the template one included, gets a 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        System.setProperty("ealbum.server", "http://127.0.0.1:" + server.getAddress().getPort());

        // Runs doWork synchronously on the test thread; failure() equals only a failure result
        // with empty output data.
        assertEquals(ListenableWorker.Result.failure(), TestWorkerBuilder.from(RuntimeEnvironment.getApplication(),
                TemplateDownloadWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("template_id", "1").putString("albumcode", "NONE").build())
                .build().doWork());
    }
}
