/*
 * Tests StoryTemplateListActivity against a local HttpServer that lists one story template and
 * serves its zip, which holds a single story1/story1.json entry. writeAlbum builds an album folder
 * of JPEG pages plus a JSON index, and open starts the activity on it. The tests check that pages
 * are prepared into the album's images folder and the template list fills, that tapping the
 * template unpacks it and opens StoryPreviewActivity, that a four-page album is refused with a
 * toast, and that a failed zip download shows a retry toast and opens nothing.
 */
package cn.pelletor.studio.movie;

import static cn.pelletor.studio.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.model.RenderSettings;

import com.pelletor.ealbum.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoryTemplateListActivityTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port can be read before start because create with an address already binds it, so
        // base can go into the handler bodies.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Width and height arrive as strings, 800 wide and 533 high, and zipfile names the folder
        // story1 the zip unpacks to.
        server.createContext("/creation/services/getStoryTemplates", exchange -> send(exchange,
                ("[{\"id\":\"1\",\"template_name\":\"Classic Story\",\"preview_image\":\"" + base + "/p.png\","
                        + "\"template_path\":\"" + base + "/story1.zip\",\"zipfile\":\"story1\","
                        + "\"width\":\"800\",\"height\":\"533\",\"price\":\"0\"}]").getBytes(StandardCharsets.UTF_8)));
        // The zip is rebuilt on every request from one entry holding "{}".
        server.createContext("/story1.zip", exchange -> {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("story1/story1.json"));
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
            send(exchange, zip.toByteArray());
        });
        server.start();
        System.setProperty("ealbum.server", base);
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // Reads the request body out before replying, so any posted form is consumed first.
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServer() {
        // Clearing the property keeps this server's port out of the next test.
        server.stop(0);
        System.clearProperty("ealbum.server");
    }

    /** An album of the given pages: a front cover, the inner pages and a back cover. */
    static AlbumInfo writeAlbum(Context context, String code, int pages) throws Exception {
        // The folder is named by the album code, and its index is code + ".json" next to the
        // pages.
        File folder = new File(AppUtils.getAlbumFolderPath(context), code);
        folder.mkdirs();
        StringBuilder images = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            // Every page is the same blank 80x53 bitmap saved as JPEG at quality 90.
            Bitmap page = Bitmap.createBitmap(80, 53, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(folder, "p" + i + ".jpg"))) {
                page.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Keys are the page numbers: for 3 pages the object reads
            // "0":"p0.jpg","1":"p1.jpg","2":"p2.jpg", the comma going before every entry but the
            // first.
            images.append(i == 0 ? "" : ",").append("\"").append(i).append("\":\"p").append(i).append(".jpg\"");
        }
        File json = new File(folder, code + ".json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write(("{\"Width\":1600,\"Height\":533,\"Images\":{" + images + "}}").getBytes(StandardCharsets.UTF_8));
        }
        AlbumInfo album = new AlbumInfo();
        album.code = code;
        album.jsonPath = json.getPath();
        return album;
    }

    /** The story template list opened on such an album. */
    private static StoryTemplateListActivity open(Context context, String code, int pages) throws Exception {
        // Builds the album first, then passes it in the data extra that the activity reads on
        // start.
        return Robolectric.buildActivity(StoryTemplateListActivity.class, new Intent(context,
                StoryTemplateListActivity.class).putExtra("data", writeAlbum(context, code, pages))).setup().get();
    }

    @Test
    public void preparesPagesListsTemplatesAndTapDownloadsTheTemplate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Eight pages: a front cover, six inner pages and a back cover.
        StoryTemplateListActivity activity = open(context, "STORY1", 8);
        File images = new File(AppConfig.getVideoDir(context), "STORY1/images");

        RecyclerView list = activity.findViewById(R.id.rvTemplates);
        // Waits both for the one listed template and for the page-preparing task to finish, since
        // the images folder is checked next.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && activity.storyTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // The eight pages yield 30 files in images, the last named img_29.jpg.
        assertEquals(30, images.list().length);
        assertTrue(new File(images, "img_29.jpg").exists());

        // Measuring and laying out the list by hand makes it bind the view holder at position 0 so
        // the tap can reach it.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvImage).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryPreviewActivity.class.getName(), started.getComponent().getClassName());
        RenderSettings template = (RenderSettings) started.getSerializableExtra("template");
        assertEquals("story1", template.getFolderName());
        assertEquals("Classic Story", template.getName());
        assertEquals("STORY1", ((AlbumInfo) started.getSerializableExtra("data")).code);
        // The tapped template is unpacked under the video directory as story1/story1.json.
        assertTrue(new File(AppConfig.getVideoDir(context), "story1/story1.json").exists());
    }

    @Test
    public void anAlbumOfTooFewPagesIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Four pages are too few: the activity shows a toast and finishes.
        StoryTemplateListActivity activity = open(context, "SMALL", 4);

        waitFor(activity::isFinishing);
        assertEquals("Sorry! Cant create video for this album", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlbumOf27InnerPagesGetsItsLastPageAndAFailedTemplateDownloadOpensNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 29 pages: a front cover, 27 inner pages and a back cover, the last prepared page being
        // img_28.jpg.
        StoryTemplateListActivity activity = open(context, "FULL", 29);
        RecyclerView list = activity.findViewById(R.id.rvTemplates);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && activity.storyTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertTrue(new File(AppConfig.getVideoDir(context), "FULL/images/img_28.jpg").exists());
        assertFalse(activity.isFinishing());

        // Without this context the zip URL gets a 404, so the template download fails.
        server.removeContext("/story1.zip");
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvImage).performClick();
        waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no started activity behind the toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
