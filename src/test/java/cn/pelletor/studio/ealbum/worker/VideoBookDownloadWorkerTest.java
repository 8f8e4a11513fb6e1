/*
 * Runs VideoBookDownloadWorker through the test WorkManager against a local HttpServer that serves
 * the album lookup, one generated PNG and a two-part MP4. The lookup handler records the posted
 * form and answers with whatever JSON the test put in reply, so each test sets reply before
 * enqueueing. An observer registered in setUp appends every value DownloadState publishes to
 * states; tests wait on those strings, then check the rows PhotoDetailsDatabase holds, downloaded
 * file contents and the notification. One test calls onUpgrade directly to check rows survive it.
 */
package cn.pelletor.studio.ealbum.worker;

import static cn.pelletor.studio.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import cn.pelletor.studio.data.PhotoDetail;
import cn.pelletor.studio.data.PhotoDetailsDatabase;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VideoBookDownloadWorkerTest {
    private HttpServer server;
    private String base;
    /**
     * JSON the lookup handler returns; read on each request, so it must be set before runWorker.
     */
    private String reply;
    /**
     * Body of the last lookup request, written on the server thread and read only after waitFor.
     */
    private String form;
    private final List<String> states = new ArrayList<>();
    /**
     * Kept in a field so tearDown removes the very instance it added; writing states::add twice
     * would create two distinct observers.
     */
    private final androidx.lifecycle.Observer<String> observer = states::add;
    private Context context;
    private PhotoDetailsDatabase db;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/creation/services/getPhotosByUniqueCode", ex -> {
            // The whole request body is read before replying and kept for the form assertion.
            form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(ex, reply.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/photo.png", ex -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Each request gets a freshly encoded black 40x30 PNG, so the worker stores a real
            // decodable image.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
            send(ex, png.toByteArray());
        });
        server.createContext("/clip.mp4", ex -> {
            // Its last part comes 200 ms after the first, within the 500 ms between the stand-in's progress reports.
            ex.sendResponseHeaders(200, 11);
            try (OutputStream out = ex.getResponseBody()) {
                out.write("video-".getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(200);
                out.write("bytes".getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so the interrupt is wrapped in one.
                throw new java.io.IOException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("ealbum.server", base);
        context = RuntimeEnvironment.getApplication();
        // Installs the test WorkManager that runWorker's enqueue goes to.
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        db = new PhotoDetailsDatabase(context);
        // LiveData hands its current value to a new observer at once, so states is cleared
        // afterwards to keep only what the test's own run publishes.
        DownloadState.getInstance().getState().observeForever(observer);
        states.clear();
    }

    @After
    public void tearDown() {
        // The DownloadState singleton outlives the test, so the observer is removed to stop it
        // feeding this list later.
        DownloadState.getInstance().getState().removeObserver(observer);
        server.stop(0);
        System.clearProperty("ealbum.server");
    }

    private static void send(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * One photo entry whose image and video URLs both point at this server, e.g. video "/clip.mp4"
     * becomes base + "/clip.mp4".
     */
    private String photo(String video) {
        return "{\"photolocation\":\"" + base + "/photo.png\",\"videolocation\":\"" + base + video + "\",\"allowzoom\":\"Y\"}";
    }

    /**
     * Enqueue returns at once; tests learn the outcome from states.
     */
    private void runWorker(String code) {
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(VideoBookDownloadWorker.class)
                .setInputData(new Data.Builder().putString("albumcode", code).build()).build());
    }

    @Test
    public void singlePhotoAlbumStoresThePhotoAndDownloadsItsVideo() throws Exception {
        // A status of 1 with exactly one photo is the case where the worker also downloads the
        // video.
        reply = "{\"status\":1,\"albumid\":\"42\",\"storage\":[],\"data\":[" + photo("/clip.mp4") + "]}";
        runWorker("ab12");

        waitFor(() -> states.contains("end"));
        // The album code reaches the server as the form body uniquecode=ab12.
        assertEquals("uniquecode=ab12", form);
        // Exactly start then end, with start present only in this single-photo case.
        assertEquals(List.of("start", "end"), states);
        List<PhotoDetail> rows = db.getAllPhotoDetails();
        assertEquals(1, rows.size());
        PhotoDetail row = rows.get(0);
        assertEquals("42", row.getAlbumId());
        assertEquals("Y", row.getVideoDownloaded());
        assertEquals("Y", row.getAllowZoom());
        assertEquals("video", row.getTargetType());
        assertTrue(new File(row.getPhotoPath()).length() > 0);
        assertTrue(row.getVideoLocalPath().endsWith(".mp4"));
        // The file holds both parts joined, so the 200 ms pause mid-download did not cut it short.
        assertEquals("video-bytes", new String(Files.readAllBytes(new File(row.getVideoLocalPath()).toPath()), StandardCharsets.UTF_8));
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(123456789);
        assertEquals("Photo's are ready to scan.", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void albumWithSeveralPhotosReplacesItsRowsAndQueuesNoVideo() throws Exception {
        PhotoDetail old = new PhotoDetail();
        old.setAlbumId("42");
        // A row already stored for album 42; afterwards only the two new rows remain, so it was
        // replaced.
        db.insertPhotoDetail(old);
        reply = "{\"status\":1,\"albumid\":\"42\",\"storage\":[],\"data\":[" + photo("/clip.mp4") + "," + photo("/clip.mp4") + "]}";
        runWorker("ab12");

        waitFor(() -> states.contains("end"));
        List<PhotoDetail> rows = db.getAllPhotoDetails();
        assertEquals(2, rows.size());
        // With more than one photo no video is fetched: rows keep N and no start is published.
        assertEquals("N", rows.get(0).getVideoDownloaded());
        assertEquals(List.of("end"), states);
    }

    @Test
    public void storedRowsSurviveADatabaseUpgrade() {
        PhotoDetail row = new PhotoDetail();
        row.setAlbumId("42");
        db.insertPhotoDetail(row);
        // What SQLiteOpenHelper runs on a device that has the table once DATABASE_VERSION is raised.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        // Reading the row back shows the upgrade from 1 to 2 kept it.
        assertEquals("42", db.getAllPhotoDetails().get(0).getAlbumId());
    }

    @Test
    public void refusedCodeEndsAsNoVideo() throws Exception {
        // Status 0 refuses the code: the worker publishes novideo and stores no row.
        reply = "{\"status\":0}";
        runWorker("nope");

        waitFor(() -> states.contains("novideo"));
        assertEquals(0, db.getAllPhotoDetails().size());
    }
}
