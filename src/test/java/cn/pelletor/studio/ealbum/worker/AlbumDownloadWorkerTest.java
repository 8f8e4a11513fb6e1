/*
 * Runs AlbumDownloadWorker's doWork directly against a loopback server and checks what it leaves
 * behind: files in the album folder, the download.json status, the shared DownloadTracker and the
 * posted notification. The album json written before each run is the worker's only input besides
 * the albumcode. Its URLs point either at /files/, which echoes the request path as the body, or
 * at /chunked/, which sends a body of unknown length and can break off midway. Success shows as
 * output albumcode Done; a cut download, a json without images or a missing json must give
 * failure.
 */
package cn.pelletor.studio.ealbum.worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumDownloadWorkerTest {

    private Context context;
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // The body is the request path itself, so each saved file shows which URL it came
            // from.
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // a reply of unknown length, whole or cut short
        server.createContext("/chunked/", exchange -> {
            // A length of 0 makes the server send a chunked reply with no declared length.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[100]);
            out.flush();
            if (exchange.getRequestURI().getPath().contains("cut")) {
                // Throwing after the flush ends the exchange without the final chunk, so the
                // client gets 100 bytes and then a broken stream.
                throw new IOException("connection lost");
            }
            out.close();
        });
        server.start();
        // Tests replace files with chunked in this base to reach the other context.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ListenableWorker.Result run(String code) {
        // doWork runs on the calling thread, so its files and result are in place when run
        // returns.
        return TestWorkerBuilder.from(context, AlbumDownloadWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("albumcode", code).build()).build().doWork();
    }

    @Test
    public void downloadsEveryPageAndTheMusicAndMarksTheAlbumDownloaded() throws Exception {
        File folder = new File(AppUtils.getAlbumFolderPath(context), "ABC");
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, "ABC.json"))) {
            // Two pages and a music file, all served by the echoing context.
            writer.write("{\"ProjectTitle\":\"Wedding\",\"SingleSided\":true,\"MusicServer\":\"" + base + "song.mp3\","
                    + "\"ImagesServer\":{\"1\":\"" + base + "a/1.jpg\",\"2\":\"" + base + "a/2.jpg\"}}");
        }

        ListenableWorker.Result result = run("ABC");

        assertEquals("Done", result.getOutputData().getString("albumcode"));
        // Page 1 is saved as cover.jpg, and its content proves it came from a/1.jpg.
        assertArrayEquals("/files/a/1.jpg".getBytes(), Files.readAllBytes(new File(folder, "cover.jpg").toPath()));
        // Page 2 and the music keep their file names.
        assertTrue(new File(folder, "2.jpg").exists() && new File(folder, "song.mp3").exists());
        JSONObject status = new JSONObject(new String(Files.readAllBytes(new File(folder, "download.json").toPath())));
        // Parsing and then printing keeps the key order, so this checks the values and their
        // order: 2 of 2 images, done, the title from ProjectTitle, SingleSided from the json.
        assertEquals("{\"noifimages\":2,\"isdownloaded\":true,\"totalimagesdownloaded\":2,\"albumtitle\":\"Wedding\",\"SingleSided\":true}",
                status.toString());
        // Idling lets the tracker's update reach the main thread before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlbumInfo tracked = DownloadTracker.getInstance().getState().getValue();
        assertEquals("ABC", tracked.code);
        assertTrue(tracked.downloaded);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 321 carries the ready title.
        assertEquals("Album Ready to view", shadowOf(notifications).getNotification(321).extras.getString("android.title"));
    }

    private File album(String code, String json) throws Exception {
        File folder = new File(AppUtils.getAlbumFolderPath(context), code);
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, code + ".json"))) {
            writer.write(json);
        }
        return folder;
    }

    @Test
    public void pagesOfUnknownLengthCompleteTheAlbum() throws Exception {
        // A single page of unknown length must still count as complete.
        album("CHK", "{\"ProjectTitle\":\"Trip\",\"ImagesServer\":{\"1\":\"" + base.replace("files", "chunked") + "1.jpg\"}}");

        assertEquals("Done", run("CHK").getOutputData().getString("albumcode"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Album Ready to view", shadowOf(notifications).getNotification(321).extras.getString("android.title"));
    }

    @Test
    public void aCutDownloadOrABrokenJsonFailsAndLeavesNoPage() throws Exception {
        // The reply breaks off midway; the worker must fail, and no partial page may remain.
        File folder = album("CUT", "{\"ProjectTitle\":\"Trip\",\"ImagesServer\":{\"1\":\"" + base.replace("files", "chunked") + "cut.jpg\"}}");
        assertEquals(ListenableWorker.Result.failure(), run("CUT"));
        assertFalse(new File(folder, "cut.jpg").exists());

        // A json without ImagesServer must fail and write no download.json.
        album("BAD", "{\"ProjectTitle\":\"Trip\"}");
        assertEquals(ListenableWorker.Result.failure(), run("BAD"));
        assertFalse(new File(AppUtils.getAlbumFolderPath(context), "BAD/download.json").exists());
    }

    @Test
    public void albumWithoutItsJsonFails() {
        // No folder or json exists for this code.
        assertEquals(ListenableWorker.Result.failure(), run("NONE"));
    }
}
